/*
 * Bridges requests from a web page to native Android features and reports each outcome to the
 * PageViewCallbackKt it was built with, keyed by the caller's callback id. Some methods answer at
 * once through triggerSuccess or triggerFail. Others hand the work to a helper (BundleManager, the
 * two database managers, UploadTaskContainer, OkHttp, Glide, RecordHandler, location), whose
 * callback later fires the same view methods, so replies can come after the call returns and on
 * other threads. The storage manager is built at construction; the bundle, upload-database and
 * record helpers are built on first use and then kept. release() drops only the record helper.
 * Instances come only from create().
 */
package com.dravibex.iwop.presenter

import android.annotation.TargetApi
import android.app.Activity
import android.app.Fragment
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.boxing.model.entity.impl.VideoMedia
import com.bilibili.boxing.utils.ImageCompressor
import com.bilibili.boxing_impl.WindowManagerHelper
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.bilibili.boxing_impl.ui.BoxingViewActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.daldenix.okhttp.OkHttpUtils
import com.daldenix.okhttp.callback.FileCallBack
import com.daldenix.utils.DifImageUtil
import com.daldenix.utils.DifWorker
import com.daldenix.utils.Logger
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.R
import com.dravibex.iwop.db.SimpleResultCallback2
import com.dravibex.iwop.db.StorageBean
import com.dravibex.iwop.db.TDataStorageDbManager
import com.dravibex.iwop.db.UploadDbManager
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.ResUploadHandler
import com.dravibex.iwop.general.UploadHandler
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.handler.BlockTaskCallback
import com.dravibex.iwop.handler.BundleManager
import com.dravibex.iwop.handler.LocationHandler
import com.dravibex.iwop.handler.UploadTaskContainer
import com.dravibex.iwop.handler.audio.RecordHandler
import com.dravibex.iwop.image_selector.impl.MediaThumbnailLoader
import com.dravibex.iwop.models.WebCallbackBean
import com.dravibex.networking.network.ResHelper
import com.dravibex.iwop.net.TagBox
import com.dravibex.iwop.net.WebCallRequestHandler
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.iwop.utils.FileHandler
import com.dravibex.iwop.utils.ImageHandler
import com.dravibex.iwop.utils.ImageUtils
import com.dravibex.iwop.utils.StringUtils
import com.dravibex.networking.network.RetrofitManager
import com.tencent.map.geolocation.TencentLocation
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.Executors

import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from create(); mViewCallback receives every
 * success, failure and event produced by this presenter.
 */
class PagePresenter private constructor(val mViewCallback: PageViewCallbackKt) {

    /**
     * Stays null until the bundleManager getter first runs.
     */
    private var mBundleManager: BundleManager? = null
    /**
     * Built in init, so setStorage can dereference it with !!; getDBStorage rebuilds it if it is
     * ever null.
     */
    private var mStorageManager: TDataStorageDbManager?
    private var mUploadManager: UploadDbManager? = null

    /**
     * Builds the BundleManager on first access, with a ResultNormalCallback so that its
     * asynchronous results reach mViewCallback. Later calls return the same instance.
     */
    val bundleManager: BundleManager
        get() {
            if (mBundleManager == null) {
                mBundleManager = BundleManager(ResultNormalCallback())
            }
            return mBundleManager!!
        }

    /**
     * Built on demand by initRecordHandler and set back to null by release().
     */
    private var mRecordHandler: RecordHandler? = null

    init {
        // Uses the application context rather than a page context, so the manager does not hold on
        // to a single page.
        mStorageManager = TDataStorageDbManager(ApplicationIWOP.getContext(), ResultNormalCallback())
    }

    /**
     * Turns cookie acceptance on and empties both the session and persistent cookie stores, so
     * that syncCookie2 writes into an empty store.
     */
    fun clearCookie(cookieManager: CookieManager) {
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
    }

    /**
     * Copies the cookies that the OkHttp client holds for the current app's request root (or the
     * base URL) into the WebView CookieManager under url, then flushes them with
     * CookieSyncManager.
     */
    fun syncCookie2(context: Context, url: String?) {
        var httpUrl: HttpUrl? = null
        val app = AppSettingManager.getInstance().currentApp
        // httpUrl stays null when there is no current app or its mRequestRoot is null or empty.
        // HttpUrl.parse also returns null for a root it cannot parse, and either case falls back
        // to the base URL below.
        if (app != null && !app.mRequestRoot.isNullOrEmpty()) {
            httpUrl = HttpUrl.parse(app.mRequestRoot)
        }

        var baseURL = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        // If the base URL fails validation, closeModServerInfo runs and the base URL is read
        // again. The RetrofitManager client is then fetched with that base URL.
        if (!CommonUtils.isBaseUrlValid(baseURL)) {

            AppSettingManager.getInstance().closeModServerInfo()
            baseURL = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }


        val cookieJar = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).client.cookieJar()
        // The fallback parses urlInfo.baseURL; if that also fails to parse, the !! throws.
        val cookies = cookieJar.loadForRequest(httpUrl
                ?: HttpUrl.parse(AppSettingManager.getInstance().urlInfo.baseURL)!!)
        Logger.i(1, "cook1:$cookies")
        // createInstance has to run before the getInstance().sync() call at the end of this
        // method.
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        // The store is emptied before writing, so cookies from an earlier session do not survive
        // next to the new ones.
        clearCookie(cookieManager)
        val ss = ApplicationIWOP.getInstance().urlBean.toString()
        Logger.i(1, "ssss$ss")
        val builder = StringBuilder()

        // Each cookie is first set in its full string form, attributes included. Its bare
        // name=value pair is collected only when both name and value are non-empty.
        for (cookie in cookies) {
            cookieManager.setCookie(url, cookie.toString())
            //保留cookie名称以及对应的值
            val name = cookie.name()
            val value = cookie.value()

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                builder.append(name)
                builder.append("=")
                builder.append(value)
                builder.append(";")
            }
        }

        val cookieLine = builder.toString()
        // The trailing ";" leaves an empty last element that dropLastWhile removes. For example
        // "a=1;b=2;" becomes ["a=1", "b=2"], and each pair is set again as a plain name=value
        // cookie.
        val cookieLines = cookieLine.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (cookiel in cookieLines) {
            Logger.i(1, "cookieValue", cookiel)
            cookieManager.setCookie(url, cookiel)
        }
        CookieSyncManager.getInstance().sync()
    }

    /**
     * Opens the Boxing picker, driven by the params JSON fields "count" and "mediaType". getInt
     * throws when "count" is missing, so a parse failure leaves max at 0 and mediaType at "mix".
     */
    fun goBoxing(context: Context, callbackId: String, params: String, fragment: Fragment) {
        var max = 0
        var mediaType = "mix"
        try {
            val json = JSONObject(params)
            max = json.getInt("count")
            mediaType = json.optString("mediaType", "mix")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // "image" selects MULTI_IMG and "video" selects VIDEO; any other value keeps MIX. Every
        // mode enables GIFs and uses the same max count.
        var config = BoxingConfig(BoxingConfig.Mode.MIX).withMaxCount(max).needGif()
        if (mediaType == "image") {
            config = BoxingConfig(BoxingConfig.Mode.MULTI_IMG).withMaxCount(max).needGif()
        } else if (mediaType == "video") {
            config = BoxingConfig(BoxingConfig.Mode.VIDEO).withMaxCount(max).needGif()
        }
        val requestCode = 2048
        val boxing = Boxing.of(config).withIntent(context, BoxingActivity::class.java)
        // The callbackId and the raw params travel on the picker intent, so the code that handles
        // the picker result can route its answer back to the calling page.
        boxing.intent.putExtra("callbackId", callbackId).putExtra("params", params)
        // Started from the fragment with request code 2048.
        boxing.start(fragment, requestCode)

    }


    /**
     * Opens BoxingViewActivity on a list of ImageMedia whose ids are their list indexes. The start
     * index is the position where current equals the url: for urls [a, b, c] with current b it is
     * 1. With no match it is 0, and if several match, the last one wins. When thumbs is shorter
     * than urls, the remaining entries get a null thumbnail path.
     */
    fun getPreview(context: Context, callbackId: String, urls: List<String>, thumbs: List<String>, current: String?) {
        val medias = ArrayList<BaseMedia>()

        var index = 0
        for (i in urls.indices) {
            if (current != null && urls[i] != null && current == urls[i]) {
                index = i
            }
            val thumbPath = if (thumbs.size > i) thumbs[i] else null
            medias.add(ImageMedia.Builder(i.toString(), urls[i]).setThumbnailPath(thumbPath).build())
        }

        val boxing = Boxing.get().withIntent(context, BoxingViewActivity::class.java, medias, index)
        boxing.intent.putExtra("callbackId", callbackId)
        // Starts with request code 9086; the cast throws if context is not an Activity.
        boxing.start(context as Activity, 9086)
    }

    /**
     * Logs each media path and the app's filesDir path. It also collects the last path segment of
     * each media, so "/a/b/c.jpg" gives "c.jpg".
     */
    fun logMediaFileNames(mContext: Context, medias: ArrayList<BaseMedia>) {
        val ediList = ArrayList<String>()
        for (bm in medias) {
            val pString = bm.path
            val editStrs = pString.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (editStrs.isNotEmpty()) {
                val hash = editStrs[editStrs.size - 1]
                ediList.add(hash)
            }
            Logger.i(1, "media path:" + bm.path)
        }
        val ss = mContext.filesDir
        Logger.i(1, "ppp:" + ss.absolutePath)

    }

    /**
     * Mutates the list in place: an ImageMedia whose compressPath is non-null gets that as its
     * path, and all other items stay as they are.
     */
    fun fixImgMedia(medias: List<BaseMedia>) {
        for (baseMedia in medias) {
            if (baseMedia is ImageMedia) {
                val pathAtt = baseMedia.compressPath
                if (pathAtt != null) {
                    baseMedia.setPath(pathAtt)
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and reports through onBoxingResultCompressed. An
     * image is kept only when compress returns true; it then loses its EXIF data and points at the
     * compressed file. A video is always kept. Media of any other type is left out of the result.
     */
    fun compressBoxingResult(context: Context, callbackId: String, medias: ArrayList<BaseMedia>, isCompress: Boolean) {
        val ediList = ArrayList<BaseMedia>()
        run {
            var i = 0
            val len = medias.size
            while (i < len) {
                val media = medias[i]
                if (media is ImageMedia) {
                    val compressor = ImageCompressor(context, media)
                    val isCompressed = media.compress(compressor, isCompress)
                    if (isCompressed) {
                        media.removeExif()
                        media.setPath(media.compressPath)
                        ediList.add(media)
                        Logger.i(1, "comp path:" + media.compressPath)
                        Logger.i(1, "media size:" + media.size)
                    }
                } else if (media is VideoMedia) {
                    val path = media.path
                    // saveVideoToLocal returns "" when the copy fails, and in that case the video
                    // keeps its original path.
                    val nPath = saveVideoToLocal(path)
                    if (nPath.isNotEmpty()) {
                        media.setPath(nPath)
                    }
                    ediList.add(media)
                }
                i++
            }
        }
        mViewCallback.onBoxingResultCompressed(callbackId, ediList)
    }

    /**
     * Produces {"tempFiles":[{"path","size"}], "tempFilePaths":[...]}, with both arrays in input
     * order and paths converted by fixPathToUrl3. An empty list gives two empty arrays. On a
     * JSONException, whatever was already built is returned.
     */
    fun mediasToJSON(medias: List<BaseMedia>): String {
        val result = JSONObject()
        try {
            val filse = JSONArray()
            val paths = JSONArray()
            for (media in medias) {
                val fxPath = FileHandler.fixPathToUrl3(media.path, true)
                paths.put(fxPath)
                val m = JSONObject()
                Logger.i(1, "path:" + media.path)
                m.put("path", fxPath)
                m.put("size", media.size)
                filse.put(m)
            }
            result.put("tempFiles", filse)

            result.put("tempFilePaths", paths)


            Logger.i(1, "json:$result")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result.toString()
    }

    /**
     * Single-file form of mediasToJSON. The size comes from FileHandler.getFileSize instead of a
     * media object.
     */
    fun pathToJSON(path: String): String {
        val result = JSONObject()
        try {
            val filse = JSONArray()
            val paths = JSONArray()
            val fxPath = FileHandler.fixPathToUrl3(path, true)
            val m = JSONObject()
            paths.put(fxPath)
            m.put("path", fxPath)
            m.put("size", FileHandler.getFileSize(path))
            filse.put(m)
            result.put("tempFiles", filse)
            result.put("tempFilePaths", paths)

            Logger.i(1, "json:$result")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result.toString()
    }


    /**
     * Converts params.filePath from URL form to a local path; the !! throws if the conversion
     * yields null. The path is passed to UploadHandler.getKey as a one-element list, together with
     * the original params.
     */
    fun upLoad(callbackId: String, params: JSONObject, listener: UploadHandler.OnUploadListener) {
        Logger.i(1, "params:" + params)
        val path = FileHandler.fixUrlToPath2(params.optString("filePath"))
        Logger.i(1, "path:" + path!!)
        val temp = ArrayList<String>()
        temp.add(path)
        UploadHandler.getInstance().getKey(callbackId, params, temp, listener)
    }

    /**
     * Resolves the recording's localId to a file path. The upload key is the file name without its
     * extension, plus ".mp3". The listener is set on the shared ResUploadHandler before getKey
     * starts the request.
     */
    fun upLoadVoice(callbackId: String, localId: String, product: String, tenantIgnore: Boolean, listener: UploadHandler.OnUploadListener) {
        val path = FileHandler.fixResUrlToPath(localId)
        val fileName = FileHandler.getFileNameNoEx(path) + ".mp3"
        Logger.i(1, "path:$path")

        ResUploadHandler.getInstance()
                .setListener(listener)
                .getKey(callbackId, ResUploadHandler.ResUploadOption().product(product).path(path).key(fileName).tenantIgnore(tenantIgnore));
    }

    /**
     * Every method carries the callback id, so one listener can serve several downloads at the
     * same time.
     */
    interface DownloadListener {
        fun onDownLoadFailed(id: String, errorCode: String, errorDetails: String)
        fun onDownloadSuccess(id: String, res: String)
        fun inDownloadProgress(id: String, progress: Float, total: Long)
    }

    /**
     * Downloads url into the temp download folder. createFileWithAntiRepeatName picks a name that
     * does not clash with an existing file, and FileCallBack writes to that name. The request is
     * tagged with TagBox(callbackId).
     */
    fun download(context: Context, callbackId: String, url: String, listener: DownloadListener) {
        val targetPath = FileHandler.getTempDownloadPath(context)
        Logger.i(1, "url:" + url)
        var fileName = FileHandler.getFileName(url)
        fileName = StringUtils.getFileNameInUrl(fileName)
        val targetFile = FileHandler.createFileWithAntiRepeatName(targetPath, fileName)
        fileName = targetFile.name
        val fName = fileName

        val build = OkHttpUtils.get()
                .url(url)
                .tag(TagBox(callbackId))
                .build()
        build.execute(object : FileCallBack(targetPath, fName) {
            // A null response is reported as ERR_MSG_NETWORK_ERROR, and a response that is present
            // as ERR_MSG_DOWNLOAD. The e!! throws if no exception was passed.
            override fun onError(call: Call?, e: Exception?, id: Int, response: Response?) {
                super.onError(call, e, id, response)
                Logger.i(1, "error:" + e!!.toString())
                Logger.i(1, "id:$id")
                // 这里需要细分一下错误信息。

                if (response == null) {
                    listener.onDownLoadFailed(callbackId, "ERR_MSG_NETWORK_ERROR", e.toString())
                } else {
                    listener.onDownLoadFailed(callbackId, "ERR_MSG_DOWNLOAD", e.toString())
                }
            }

            // This overload always reports ERR_MSG_DOWNLOAD.
            override fun onError(call: Call, e: Exception, id: Int) {
                listener.onDownLoadFailed(callbackId, "ERR_MSG_DOWNLOAD", e.toString())
            }

            override fun inProgress(progress: Float, total: Long, id: Int) {
                super.inProgress(progress, total, id)
                listener.inDownloadProgress(callbackId, progress, total)
            }

            // Replies with JSON holding the file's URL-form path as tempFilePath, plus its final
            // name, which can differ from the URL's name after the clash check.
            override fun onResponse(response: File, id: Int) {
                Logger.i(1, "file:", response.parent, response.name)

                val tempFilePath = FileHandler.fixPathToUrl(response.absolutePath)
                val res = ResHelper.create().put("tempFilePath", tempFilePath).put("fileName", response.name).JsonStr()
                listener.onDownloadSuccess(callbackId, res)
            }
        })
    }


    /**
     * From API 29 onward the image goes through a MediaStore insert; on older versions it is
     * copied into an "iwop" folder on external storage and then scanned.
     */
    fun saveImageToAlbum(callbackId: String, context: Context, path: String) {
        if (Build.VERSION.SDK_INT >= 29) {
            saveImageToAlbumNew(callbackId, context, path)
        } else {
            saveImageToAlbumOld(callbackId, context, path)
        }

    }

    /**
     * Runs on the caller's thread. It sniffs the image type from the file header to set the MIME
     * type, inserts a row in the primary external images collection, streams the bytes into it and
     * broadcasts a scan. A file that cannot be opened fails with ERR_MSG_SAVE_ALBUM; a null insert
     * fails with ERR_COMMAND_INVOKE.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private fun saveImageToAlbumNew(callbackId: String, context: Context, filePath: String) {
        val path = FileHandler.fixUrlToPath(filePath)
        val resolver = context.contentResolver
        val file = File(path)
        val fis = try {
            FileInputStream(file)
        } catch (e: IOException) {
            mViewCallback.triggerFail(callbackId, "ERR_MSG_SAVE_ALBUM", e.message)
            return
        }
        // Only the header is read, and the stream is closed before the full copy reopens the file.
        // The enum name is used as the MIME subtype exactly as it is, so JPEG gives "image/JPEG".
        val type: ImageHeaderParser.ImageType = ImageUtils.getType(fis)
        fis.close()
        val imgType = type.name
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        if (type != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/$imgType")
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        }
        val external = MediaStore.Images.Media.getContentUri("external_primary")
        val uri = resolver.insert(external, values)
        if (uri != null) {
            // The use blocks close both streams even when copyTo throws.
            resolver.openOutputStream(uri)?.use { os ->
                file.inputStream().use { inputStream ->
                    inputStream.copyTo(os)
                }
            }

            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            mViewCallback.triggerSuccess(callbackId, null as String?)
        } else {
            mViewCallback.triggerFail(callbackId, "ERR_COMMAND_INVOKE", "保存到相册失败")
        }
    }


    /**
     * The work runs on a new single-thread executor, so the file I/O stays off the caller's
     * thread, and the replies come from that thread or from the scanner callback. The storage must
     * be mounted. The save folder is created if missing, and the file is copied under a name that
     * does not clash with an existing one.
     */
    private fun saveImageToAlbumOld(callbackId: String, context: Context, path: String) {
        val filePath = FileHandler.fixUrlToPath(path)
        var fileName = FileHandler.getFileName(filePath)
        val exSingle = Executors.newSingleThreadExecutor()
        exSingle.execute {
            val fileToSave = FileHandler.getFileByPath(filePath)
            try {
                val saveRoot = Environment.getExternalStorageDirectory().toString() + File.separator + "iwop" + File.separator
                if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                    mViewCallback.triggerFail(callbackId, "ERR_COMMAND_INVOKE", "SD卡不存在或者写保护")
                    return@execute
                }
                val saveDir = File(saveRoot)
                if (!saveDir.exists()) {
                    saveDir.mkdirs()
                }
                val fis = FileInputStream(fileToSave)
                val type: ImageHeaderParser.ImageType = ImageUtils.getType(fis)
                fis.close()
                val imgType = type.name
                // fileName is replaced by the name chosen to avoid a clash, so fileCopy writes to
                // that same file.
                val saved = FileHandler.createFileWithAntiRepeatName(saveRoot, fileName)
                fileName = saved.name
                saved.createNewFile()
                FileHandler.fileCopy(fileToSave, saveDir.absolutePath, fileName)
                // Success is reported only from onScanCompleted, after the media scanner has
                // indexed the copied file with its sniffed MIME type.
                MediaScannerConnection.scanFile(context, arrayOf(saved.absolutePath), arrayOf("image/$imgType"), object : MediaScannerConnection.OnScanCompletedListener {
                    override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
                        mViewCallback.triggerSuccess(callbackId, null as String?)
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
                mViewCallback.triggerFail(callbackId, "ERR_MSG_SAVE_ALBUM", e.message)
            }
        }
    }

    /**
     * Copies a video into the temp path as <current millis>.<original last extension>, so
     * "clip.mp4" becomes, say, "12345.mp4". It returns the copied path from res.msg when status is
     * 1, and "" otherwise.
     */
    private fun saveVideoToLocal(url: String): String {
        val f = File(url)
        val name = f.name
        val savePath = FileHandler.getTempPath()
        var saveName = System.currentTimeMillis().toString()
        // The split is on literal dots, and only the last part is used. "a.b.mp4" keeps "mp4",
        // while "noext" splits into one part and gets no extension.
        val nnn = name.split("\\.".toRegex()).toTypedArray()
        if (nnn.size > 1) {
            saveName += "." + nnn[nnn.size - 1]
        }


        val resFile = File(savePath)
        val res = bundleManager.fileCopy(f, resFile.absolutePath, saveName)
        if (res.status == 1) {
            Logger.i(1, "成功")
            val result = JSONObject()
            try {
                result.put("savedFilePath", FileHandler.fixPathToUrl(res.msg))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return res.msg
        } else {
            return ""
        }
    }

    /**
     * Moves a temp file into the app's files folder under a millisecond name with no extension and
     * replies with its URL as savedFilePath. An invalid source fails with ERR_MSG_SAVEFILE_NOTEMP,
     * and a failed copy fails with ERR_MSG_SAVEFILE_MOVE.
     */
    private fun saveFileToLocal(callbackId: String, context: Context, url: String) {
        val fileName = FileHandler.getFileName(url)
        val folderPath = FileHandler.getFilesPath(ApplicationIWOP.getContext())
        // The !! throws if the URL cannot be converted to a path.
        val tempPath = FileHandler.fixUrlToPath(url)!!
        val f = File(tempPath)
        if (!FileHandler.isFileValid(tempPath)) {
            mViewCallback.triggerFail(callbackId, "ERR_MSG_SAVEFILE_NOTEMP", null)
            return
        }

        // The thumbnail and the file are both copied under this name, so a saved file and its
        // thumbnail pair up by name.
        val saveName = System.currentTimeMillis().toString()
        val appFolder = FileHandler.getFilesPath(context)
        if (FileHandler.isFileShouldHaveThumbnail(tempPath)) {
            val thumbnailPath = FileHandler.getThumbnailFilePath(tempPath)!!
            val thumbnailFile = File(thumbnailPath)
            if (FileHandler.isFileValid(thumbnailFile)) {
                // The result of the thumbnail copy is not checked; the main copy runs whether or
                // not this one succeeds.
                bundleManager.fileCopy(thumbnailFile, FileHandler.getThumbnailDir(appFolder), saveName)
            }
        }
        val res = bundleManager.fileCopy(f, appFolder, saveName)
        if (res.status == 1) {
            Logger.i(1, "成功")
            val result = JSONObject()
            try {
                result.put("savedFilePath", FileHandler.fixPathToUrl(res.msg))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            mViewCallback.triggerSuccess(callbackId, result)


        } else {
            Logger.i(1, "失败")

            mViewCallback.triggerFail(callbackId, "ERR_MSG_SAVEFILE_MOVE", null)
        }

    }

    /**
     * Returns the shared storage manager, rebuilding it if it is null. The id does not change
     * which instance comes back.
     */
    fun getDBStorage(id: String): TDataStorageDbManager {
        if (mStorageManager == null) {
            mStorageManager = TDataStorageDbManager(ApplicationIWOP.getContext(), ResultNormalCallback())
        }
        return this.mStorageManager!!
    }

    /**
     * A negative taskId from the container means the task was not added. Otherwise the reply is
     * {"taskId": n}.
     */
    fun addUploadTask(id: String, url: String, data: String, attrs: JSONArray) {
        Logger.i(1, "up attrs:$attrs")
        val taskId = UploadTaskContainer.getInstance().addTask(url, data, attrs)
        if (taskId < 0) {
            mViewCallback.triggerFail(id, "ERR_MSG_ADDUPLOADTASK", null)
        } else {
            val res = ResHelper.create().put("taskId", taskId).JsonStr()
            mViewCallback.triggerSuccess(id, res)
        }
    }

    /**
     * taskIds is passed to the container as it is, null included, and the container's JSON string
     * is returned unchanged.
     */
    fun getUploadTaskList(id: String, taskIds: IntArray?) {
        val tasksStr = UploadTaskContainer.getInstance().getTasksJSON(taskIds)
        mViewCallback.triggerSuccess(id, tasksStr)
    }

    /**
     * The reply comes later, in onBlocked. When isBlocked is true, success carries the callback's
     * taskStr; otherwise the failure carries errorMsg, or "" when errorMsg is null.
     */
    fun removeUploadTask(id: String, taskId: Int) {
        Logger.i(622)
        UploadTaskContainer.getInstance().removeTask(taskId, object : BlockTaskCallback() {
            override fun onBlocked(isBlocked: Boolean, errorMsg: String?,
                                   isDataUploaded: Boolean) {
                if (isBlocked) {
                    val str = taskStr
                    mViewCallback.triggerSuccess(id, str)
                } else {
                    mViewCallback.triggerFail(id, "ERR_MSG_REMOVEUPLOADTASK", errorMsg ?: "")
                }
            }
        })
    }

    /**
     * Follows the same reply pattern as removeUploadTask but calls stopUploadTask and uses its own
     * error code.
     */
    fun stopUploadTask(id: String, taskId: Int) {
        UploadTaskContainer.getInstance().stopUploadTask(taskId, object : BlockTaskCallback() {
            override fun onBlocked(isBlocked: Boolean, errorMsg: String?,
                                   isDataUploaded: Boolean) {
                Logger.i(1, "sss:$taskStr")
                if (isBlocked) {
                    val str = taskStr
                    mViewCallback.triggerSuccess(id, str)
                } else {
                    mViewCallback.triggerFail(id, "ERR_MSG_STOPUPLOADTASK_NOTFOUND", errorMsg ?: "")
                }
            }
        })
    }

    /**
     * Calls clearUploadTask with false. A false result is reported with a null code and a null
     * message.
     */
    fun clearUploadTask(id: String) {
        val res = UploadTaskContainer.getInstance().clearUploadTask(false)
        if (res) {
            mViewCallback.triggerSuccess(id, null as String?)
        } else {
            mViewCallback.triggerFail(id, null, null)
        }
    }

    /**
     * Builds the upload database manager on first use and returns the same instance after that,
     * whatever id is passed.
     */
    fun getDBUpload(id: String): UploadDbManager {
        if (mUploadManager == null) {
            mUploadManager = UploadDbManager(ApplicationIWOP.getContext(), ResultNormalCallback())
        }
        return this.mUploadManager!!
    }

    /**
     * Reads the real display metrics, which include the system bars, and converts every pixel size
     * to dp with the display density. With density 3, 1080 px becomes 360 dp. windowWidth and
     * windowHeight arrive in px from the caller. If defaultDisplay is null, dm keeps its
     * default-constructed values.
     */
    fun getSystemInfo(context: Context, id: String, windowWidth: Int, windowHeight: Int) {
        val result = JSONObject()

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        val d = wm.defaultDisplay
        if (d != null) {
            d.getRealMetrics(dm)
        }
        val r = context.getResources()
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, r.getDisplayMetrics())
        val realRatio = dm.density
        // 所有都是dp为单位
        try {
            result.put("brand", Build.BRAND).put("model", Build.MODEL).put("pixelRatio", realRatio).put("screenWidth", pxToDp(realRatio, dm.widthPixels)).put("screenHeight", pxToDp(realRatio, dm.heightPixels)).put("windowWidth", pxToDp(realRatio, windowWidth)).put("windowHeight", pxToDp(realRatio, windowHeight)).put("statusBarHeight", pxToDp(realRatio, WindowManagerHelper.getStatusBarHeight(context))).put("navigationBarHeight", 55).put("version", "2.0.14").put("system", "Android" + Build.VERSION.RELEASE).put("platform", "Android")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        mViewCallback.triggerSuccess(id, result)
    }


    /**
     * Runs on a DifWorker thread. The stored value is scoped by domain, user id, app id and tenant
     * id, and the reply to id comes through the storage manager's ResultNormalCallback.
     */
    fun setStorage(id: String, key: String, value: String) {
        DifWorker.getInstance().executeTask(object : Runnable {
            override fun run() {
                val user = UserManager.getInstance().user
                val domain = ApplicationIWOP.getInstance().urlBean.domain
                val userId = user.mId
                val appId = AppSettingManager.getInstance().currentAppId
                val tenantId = user.mTenantId.toString()

                val bean = StorageBean(domain, userId, appId, tenantId, key, value)
                mStorageManager!!.addData(id, bean)
            }
        })
    }


    /**
     * Shared adapter for the helpers' results. Success sends bean.res, or null when there is no
     * bean; failure sends the whole bean, so the view can take its error fields from it.
     */
    private inner class ResultNormalCallback : SimpleResultCallback2 {
        override fun onResult(id: String, bean: WebCallbackBean?, success: Boolean) {
            if (success) {
                mViewCallback.triggerSuccess(id, bean?.res)
            } else {
                mViewCallback.triggerFail(id, bean)
            }
        }
    }

    /**
     * Both failure paths send the same message and ignore the offline and needLogin flags.
     */
    fun checkSession(id: String) {
        HandShakeHandler.getInstance()
                .handShake(object : HandShakeHandler.shakeResultCallback() {
                    override fun onSuccess() {
                        mViewCallback.triggerSuccess(id, null as String?)
                    }

                    override fun onCheckFailed(offline: Boolean, needLogin: Boolean) {
                        mViewCallback.triggerFail(id, "session not authenticated", null)
                    }

                    override fun onSessionFailed() {
                        mViewCallback.triggerFail(id, "session not authenticated", null)
                    }
                })
    }

    /**
     * Answers synchronously from the current user and tenant name held by UserManager.
     */
    fun getUserInfo(id: String) {
        val user = UserManager.getInstance().user
        val tn = UserManager.getInstance().tenantName
        val result = ResHelper.create().put("userId", user.mId).put("userName", user.userName).put("userPhone", user.mPhone).put("currentTenantId", user.mTenantId).put("currentTenantName", tn).JSON()
        mViewCallback.triggerSuccess(id, result)
    }

    /**
     * Builds an info object with width, height and an optional base64 dataURL. Negative sizes only
     * decode the header. Otherwise the branches are tried in order: a saved thumbnail, viewType 2,
     * viewType 1, then a Glide load of the image itself. Every branch except the header-only one
     * replies asynchronously or after extra decoding.
     */
    fun getImageInfo(id: String, context: Context, src: String, thumbnailwidth: Int, thumbnailheight: Int) {
        //e.g. file:///下载/sdgfhjycf_topicPic001.jpg
        val path = FileHandler.fixUrlToPath(src)!!
        val file = File(path)
        if (!file.exists() || !file.canRead()) {
            mViewCallback.triggerFail(id, "file not exists!", null)
            return
        }
        // These 200×200 defaults stay in place when no decoder reports a size.
        val res = ResHelper.create().put("width", 200).put("height", 200)

        // If either requested size is negative, only the image bounds are read and no dataURL is
        // sent. For example (-1, 100) takes this path.
        if (thumbnailwidth < 0 || thumbnailheight < 0) {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, opts)
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                res.put("width", opts.outWidth).put("height", opts.outHeight)
            }
            mViewCallback.triggerSuccess(id, res.JSON())
            return
        }

        var w = thumbnailwidth
        var h = thumbnailheight
        var thumbnailWidth = thumbnailwidth
        var thumbnailHeight = thumbnailheight

        // If either size is zero, w and h become Integer.MIN_VALUE, which Glide's override treats
        // as the original size. thumbnailWidth and thumbnailHeight feed only the saved-thumbnail
        // and viewType 1 branches.
        if (w == 0 || h == 0) {
            // 没有指定尺寸时按原始大小加载，缩略图固定为200*200
            w = Integer.MIN_VALUE
            h = Integer.MIN_VALUE
            thumbnailWidth = 200
            thumbnailHeight = 200
        }
        val nn = FileHandler.getExtensionName(path)
        val loader = MediaThumbnailLoader.create()
        val viewType = loader.getViewType(nn)

        // When a saved thumbnail file exists, the dataURL comes from a scaled decode of it, and
        // width and height come from a Glide load of that thumbnail, not of the original file.
        // Success fires only once Glide delivers the bitmap.
        if (FileHandler.isFileShouldHaveThumbnail(path)) {
            val thumbnailPath = FileHandler.getThumbnailFilePath(path)!!
            val thumbnailFile = File(thumbnailPath)
            if (thumbnailFile.exists() && !thumbnailFile.isDirectory()) {
                val bitmap = DifImageUtil.getImageThumbnail(thumbnailPath,
                        thumbnailWidth, thumbnailHeight)
                if (bitmap != null) {
                    val resBase = ImageHandler.BitmapToBase64(bitmap)
                    // The bitmap is recycled after encoding, because nothing else in this branch
                    // uses it.
                    bitmap.recycle()
                    res.put("dataURL", resBase)
                }
                Glide.with(context)
                        .load(thumbnailPath)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                val w1 = resource!!.width
                                val h1 = resource.height
                                res.put("width", w1)
                                        .put("height", h1)


                                mViewCallback.triggerSuccess(id, res.JSON())
                            }
                        })
                return
            }
        }

        // The viewType 2 branch answers synchronously with the sound-wave drawable as its dataURL
        // and keeps the 200×200 default size.
        if (viewType == 2) {
            var voiceBitmap: Bitmap? = null
            val d = context.getDrawable(R.drawable.ic_sound_wave)
            if (d != null) {
                voiceBitmap = DifImageUtil.drawableToBitmap(d)
            }
            if (voiceBitmap != null) {
                val resBase = ImageHandler.BitmapToBase64(voiceBitmap)
                voiceBitmap.recycle()
                res.put("dataURL", resBase)
            }

            mViewCallback.triggerSuccess(id, res.JSON())
            return
        }
        // The viewType 1 branch waits for the loader's thumbnail. If there is none, it falls back
        // to the ic_video drawable, and it omits dataURL only when even that gives no bitmap. The
        // size stays at its defaults.
        if (viewType == 1) {
            loader.getThumbnailAsync(path, thumbnailWidth, thumbnailHeight, object : MediaThumbnailLoader.onThumbnailGetListener {
                override fun onThumbnailGet(thumbnail: Bitmap?) {
                    var videoBitmap: Bitmap? = null
                    if (thumbnail == null) {
                        // 如果没有封面，显示默认封面。
                        val d = context.getDrawable(R.drawable.ic_video)
                        if (d != null) {
                            videoBitmap = DifImageUtil.drawableToBitmap(d)
                        }
                    } else {
                        videoBitmap = thumbnail
                    }
                    var resBase: String? = null
                    if (videoBitmap != null) {
                        resBase = ImageHandler.BitmapToBase64(videoBitmap)
                        videoBitmap.recycle()
                    }

                    if (resBase != null) {
                        res.put("dataURL", resBase)
                    }
                    mViewCallback.triggerSuccess(id, res.JSON())
                }

            })
            return
        }




        // Makes two chained Glide loads. The first decodes the full bitmap only to read its size,
        // recording 0×0 if either side is not positive. The second decodes at (w, h) with
        // centerCrop for the dataURL. Success is sent only after both loads have finished.
        Glide.with(context)
                .load(path)
                .asBitmap()
                .skipMemoryCache(true)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        val w1 = resource!!.width
                        val h1 = resource.height
                        if (w1 > 0 && h1 > 0) {
                            res.put("width", w1)
                                    .put("height", h1)
                        } else {
                            res.put("width", 0)
                                    .put("height", 0)
                        }

                        // This load is nested inside the first callback, so the dataURL is added
                        // to the same res that already holds the size before success is sent.
                        Glide.with(context)
                                .load(path)
                                .asBitmap()
                                .override(w, h)
                                .centerCrop()
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>) {
                                        var resBase: String? = null
                                        if (resource != null) {
                                            resBase = ImageHandler.BitmapToBase64(resource)
                                        }
                                        if (resBase != null) {
                                            res.put("dataURL", resBase)
                                        }

                                        mViewCallback.triggerSuccess(id, res.JSON())

                                    }
                                })


                    }
                })

    }


    /**
     * The callback's own id parameter shadows the outer id, so the reply uses whatever id
     * WebCallRequestHandler passes back.
     */
    fun buildRequest(id: String, url: String, method: String, header: JSONObject?, data: String) {
        WebCallRequestHandler(
                object : SimpleResultCallback2{
                    override fun onResult(id: String, bean: WebCallbackBean?, success: Boolean) {
                        if (success){
                            mViewCallback.triggerSuccess(id, bean?.res);
                        }else{
                            mViewCallback.triggerFail(id, bean);

                        }
                    }

                }
        ).requestRe(id, url, method, header, data);

    }


    /**
     * Uses the application context.
     */
    fun saveFile(id: String, path: String) {
        saveFileToLocal(id, ApplicationIWOP.getContext(), path)
    }

    /**
     * These bundle and file operations pass straight to bundleManager, which answers through
     * ResultNormalCallback.
     */
    fun getSavedFiles(id: String) {
        bundleManager.getSavedFiles(id)
    }

    fun removeSavedFile(id: String, url: String) {
        bundleManager.removeSavedFile(id, url)
    }

    fun unBundleFile(id: String, filePath: String, bundleName: String) {
        bundleManager.unBundleFile(id, filePath, bundleName)
    }

    fun getBundleList(id: String) {
        bundleManager.getBundleList(id)
    }

    fun removeBundle(id: String, bundlePath: String) {
        bundleManager.removeBundle(id, bundlePath)
    }

    fun getFileInfo(id: String, filePath: String, digestAlgorithm: String, isReturnContent: Boolean) {
        bundleManager.getFileInfo(id, filePath, digestAlgorithm, isReturnContent)
    }

    fun getFileInfoInBundle(id: String, bundlePath: String, filePath: String, digestAlgorithm: String, isReturnContent: Boolean) {
        bundleManager.getFileInfoInBundle(id, bundlePath, filePath, digestAlgorithm, isReturnContent)
    }

    /**
     * Maps the location fields to JSON. verticalAccuracy and horizontalAccuracy are always 0. On
     * failure, reason is sent as both the error code and the message, and the numeric error is not
     * sent.
     */
    fun getLocation(context: Context, callbackId: String, type: String) {
        LocationHandler.create(context, type).getLocation(object : LocationHandler.OnLocationGetListener {
            override fun onLocationGet(l: TencentLocation) {
                val res = ResHelper.create()
                        .put("latitude", l.latitude)
                        .put("longitude", l.longitude)
                        .put("speed", l.speed.toDouble())
                        .put("accuracy", l.accuracy.toDouble())
                        .put("altitude", l.altitude)
                        .put("verticalAccuracy", 0)
                        .put("horizontalAccuracy", 0)
                        .JSON()
                mViewCallback.triggerSuccess(callbackId, res)
            }

            override fun onLocationGetFailure(error: Int, reason: String) {
                mViewCallback.triggerFail(callbackId, reason, reason)
            }
        })
    }


    /**
     * Sets a plain-text clip with label "iwop". Success is reported even when the clipboard
     * service is unavailable and nothing was copied.
     */
    fun setDataToClipboard(id: String, context: Context, text: String?) {
        val myClipboard: ClipboardManager?
        myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

        if (myClipboard != null)
            myClipboard.setPrimaryClip(ClipData.newPlainText("iwop", text))

        mViewCallback.triggerSuccess(id, null as String?)


    }

    /**
     * No primary clip fails with null code and message. Only the first item is read, so a clip
     * whose first item has no text replies with a null "text".
     */
    fun getClipboardData(id: String, context: Context) {
        val clipboard = context
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboard.hasPrimaryClip()) {
            mViewCallback.triggerFail(id, null, null)
            return
        }

        val d = clipboard.primaryClip
        var text: String? = null
        if (d != null) {
            val item = d.getItemAt(0)
            if (item != null && item.text != null) {
                text = item.text.toString()
            }
        }

        //转成JSONObject
        val res = ResHelper.create().put("text", text).JSON()
        mViewCallback.triggerSuccess(id, res)

    }


    /**
     * Creates the handler once. Its playback-end and recording-end notices go to the page as
     * triggerEvent events carrying {"localId"}, not as replies to a callback id.
     */
    private fun initRecordHandler() {

        if (mRecordHandler == null) {
            mRecordHandler = RecordHandler(object : RecordHandler.RecordListener {
                override fun onVoicePlayEnd(localId: String) {
                    val res = ResHelper.create().put("localId", localId).JsonStr()
                    mViewCallback.triggerEvent("onVoicePlayEnd", res)
                }

                override fun onVoiceRecordEnd(localId: String) {
                    val res = ResHelper.create().put("localId", localId).JsonStr()
                    mViewCallback.triggerEvent("onVoiceRecordEnd", res)
                }
            })
        }
    }

    /**
     * Success is sent right after startRecord is called; recording-end is reported later as an
     * event.
     */
    fun startRecord(id: String) {
        initRecordHandler();
        mRecordHandler?.startRecord()
        mViewCallback.triggerSuccess(id, null as String?)
    }

    fun stopRecord(id: String) {
        initRecordHandler();
        // The path returned by stopRecord is sent as localId, the same key that playVoice,
        // pauseVoice and stopVoice take.
        val path = mRecordHandler?.stopRecord()
        val res = ResHelper.create().put("localId", path).JSON()
        mViewCallback.triggerSuccess(id, res)
    }

    fun stopVoice(id: String, localId: String) {
        initRecordHandler();
        mRecordHandler?.stopVoice(localId)
        mViewCallback.triggerSuccess(id, null as String?)
    }

    fun pauseVoice(id: String, localId: String) {
        initRecordHandler();
        mRecordHandler?.pauseVoice(localId)
        mViewCallback.triggerSuccess(id, null as String?)
    }

    fun playVoice(id: String, localId: String) {
        initRecordHandler()
        mRecordHandler?.play(localId)
        mViewCallback.triggerSuccess(id, null as String?)
    }

    /**
     * After release, the next voice call creates a new RecordHandler through initRecordHandler.
     */
    fun release() {
        mRecordHandler?.release()
        mRecordHandler = null
    }

    // region utils
    private fun pxToDp(ratio: Float, px: Int): Int {
        // Adds 0.5 before truncating, which rounds to the nearest dp: 1080 / 2.75 = 392.7, plus
        // 0.5 gives 393.2, so the result is 393.
        return (px / ratio + 0.5f).toInt()
    }
    //endregion

    companion object {
        /**
         * The only way to build a presenter; each call returns a new instance bound to the given
         * callback.
         */
        fun create(viewCallback: PageViewCallbackKt): PagePresenter {

            return PagePresenter(viewCallback)
        }
    }

}
