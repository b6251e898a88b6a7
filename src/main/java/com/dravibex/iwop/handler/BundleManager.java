/*
 * Carries out the file work behind web-side calls: unzipping app packages and bundles, listing and
 * deleting bundles and saved files, and reporting a file's size, digest and optional content,
 * including a file inside a zip. Every public method except fileCopy reports through the
 * SimpleResultCallback2 given to the constructor, passing the caller's callback id, a
 * WebCallbackBean or null, and a success flag. fileCopy instead returns a ResultBox. Incoming
 * URL-style strings become file paths through FileHandler.fixUrlToPath, and paths sent back go the
 * other way through fixPathToUrl.
 */
package com.dravibex.iwop.handler;

import android.text.TextUtils;
import android.util.Log;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.db.SimpleResultCallback2;
import com.dravibex.iwop.general.ResultBox;
import com.dravibex.iwop.models.WebCallbackBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.iwop.utils.StringUtils;
import com.dravibex.iwop.utils.ZipTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleManager {
    private SimpleResultCallback2 mCallback;

    public BundleManager(SimpleResultCallback2 callback) {
        mCallback=callback;
    }

    public void unBundleApp(String localUrl, String appId){
        String zipFileLoc = FileHandler.fixUrlToPath(localUrl);
        File zipFile = new File(zipFileLoc);
        String filePath = FileHandler.getAppsPath(ApplicationIWOP.getInstance(),appId);
        File file = new File(filePath);
        boolean isOk=false;
        try {
            isOk = ZipTool.unzipFile(zipFile, file);
            Logger.i(1,"isOk:"+isOk);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String appStr = FileHandler.fixPathToUrl(filePath);
        // The callback id is empty here, and the directory URL is sent even when unzipping failed
        // or threw, with isOk false in that case.
        mCallback.onResult("",WebCallbackBean.create().res(appStr),isOk);

    }

    /**
     * unzip the bundle file into the bundles dir
     */
    public void unBundleFile(String callbackId, String localUrl, String fileName) {
        String zipFileLoc = FileHandler.fixUrlToPath(localUrl);
        File zipFile = new File(zipFileLoc);
        // Without an explicit name, the bundle directory is named from the zip's own file name
        // passed through StringUtils.removeSuffix.
        if(TextUtils.isEmpty(fileName))fileName=StringUtils.removeSuffix(zipFile.getName());
        boolean isOk = false;
        boolean success = false;
        WebCallbackBean callbackBean = WebCallbackBean.create();
        String filePath = FileHandler.getBundlesPath(ApplicationIWOP.getInstance(),fileName);
        File file = new File(filePath);
        try {
            // An IOException records an error code but does not stop the method; the result JSON
            // below is still built.
            isOk = ZipTool.unzipFile(zipFile, file);
            Logger.i(1,"isOk:"+isOk);
        } catch (IOException e) {
            e.printStackTrace();
            callbackBean.errorCode("ERR_MSG_UNBUNDLEFILE_UNZIP")
                    .errorDetails(e.toString());
        }

        JSONObject object=new JSONObject();
        String returnUrl=FileHandler.fixPathToUrl(filePath);
        try {
            object.put("bundlePath",returnUrl);
            // size is taken from the File of the unpacked directory, not from the zip.
            object.put("size",file.length());
            callbackBean.res(object.toString());
            // success is true only when the unzip returned true and the JSON was built; an unzip
            // that returns false without throwing gives false with no error code.
            success = isOk;
        } catch (JSONException e) {
            e.printStackTrace();
            callbackBean.errorCode("ERR_MSG_UNBUNDLEFILE_UNZIP")
                    .errorDetails(e.toString());
        }
        mCallback.onResult(callbackId, callbackBean,
                success);
    }

    private boolean unBundleToTemp(File zipFile,String tempPathStr){
        //临时目录以压缩包的摘要命名，已存在则直接使用
        String filePath = FileHandler.getTempPath(tempPathStr);
        File file = new File(filePath);
        // A directory that already passes FileHandler.isFileValid is reused without unzipping
        // again, so repeated reads from the same bundle unpack it only once.
        if(FileHandler.isFileValid(file)){
            return true;
        }
        boolean isOk = false;
        try {
            isOk = ZipTool.unzipFile(zipFile, file);
            Logger.i(1,"isOk:"+isOk);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing, so a name like
     * "a/../../x" is judged by where it really points. The separator is appended so a sibling such
     * as "/tmp/ab2" does not count as inside "/tmp/ab". A path equal to the directory itself
     * counts as inside, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * remove zipFile / savedFile
     */
    public void removeSavedFile(String callbackId, String localUrl) {
        String realPath = FileHandler.fixUrlToPath(localUrl);
        // A thumbnail path is derived only for file types FileHandler marks as having one;
        // deleteOnExit schedules its removal for when the VM exits rather than at once.
        if(FileHandler.isFileShouldHaveThumbnail(localUrl)){
            //若是支持，就删除缩略图
            new File(FileHandler.getThumbnailFilePath(localUrl)).deleteOnExit();
        }
        File file = new File(realPath);
        boolean isOk = false;
        // A file that is missing or fails isFileValid counts as already removed, so isOk is true.
        if(FileHandler.isFileValid(file)){
            isOk = file.delete();
        }else {
            isOk = true;
        }
        mCallback.onResult(callbackId, null, isOk);

    }

    /**
     * get zipFile list of ZipFiles
     */
    public void getBundleList(String callbackId){
        String bundlesZipPath=FileHandler.getBundlesPath(ApplicationIWOP.getContext(),null);
        File file = new File(bundlesZipPath);
        File []files=file.listFiles();
        JSONArray array=new JSONArray();
        // bundleList is set before the loop and again after each entry, so the result carries the
        // key even when the directory is empty or unreadable.
        JSONObject object=ResHelper.create().put("bundleList",array).JSON();
        // listFiles returns null when the path is not a readable directory, the only case reported
        // as failure; an empty directory succeeds with an empty list.
        boolean success=files!=null;
        for(File file1:success?files:new File[0]){
            JSONObject obj=new JSONObject();
            try {
                obj.put("bundlePath",FileHandler.fixPathToUrl(file1.getAbsolutePath()));
                obj.put("size",file1.length());
                array.put(obj);
                object.put("bundleList",array);
                success=true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.i(1,"rrr:"+object.toString());
        mCallback.onResult(callbackId,WebCallbackBean.create().res(object.toString()),success);
    }

    /**
     * remove zipFile by path
     */
    public void removeBundle(String callbackId, String localUrl) {
        String path = FileHandler.fixUrlToPath(localUrl);
        File file = new File(path);
        boolean isSuc=false;
        // A missing path counts as removed; directories are emptied through
        // FileHandler.clearTempDir and plain files deleted, and that outcome becomes the flag.
        if(!file.exists()){
            isSuc=true;
        }else{
            isSuc=file.isDirectory()?FileHandler.clearTempDir(file):file.delete();
        }
        mCallback.onResult(callbackId, null,
                isSuc);

    }

    /**
     * 返回文件大小和文件摘要
     */
    public void getFileInfo(String callbackId, String localUrl, String digestMethod, boolean includeData) {
        String filePath = FileHandler.fixUrlToPath(localUrl);
        File f = new File(filePath);
        Logger.i(1,"");
        WebCallbackBean bean = WebCallbackBean.create();
        if(!f.exists()){
            //检测文件用的api不区分压缩包和普通文件
            bean.errorCode("ERR_MSG_FILEPATH_NOFOUND");
            mCallback.onResult(callbackId, bean,
                    false);
            return;
        }

        // size and digest are always returned, the digest using the caller's digestMethod; content
        // is added only when includeData is set, read as a string by FileHandler.readFile2String.
        String digest = FileHandler.getFileDigest(f, digestMethod);
        ResHelper.JSONBodyCreator creator = ResHelper.create()
                .put("size", f.length())
                .put("digest", digest);
        if (includeData) {
            //这里应当是读取的文件内容str
            String fileStr = FileHandler.readFile2String(f, null);
            creator.put("content",fileStr);
        }
        bean.res(creator.JsonStr());
        mCallback.onResult(callbackId, bean, true);
    }
    /**
     * 返回文件大小和文件摘要
     */
    public void getFileInfoInBundle(String callbackId, String localUrl, String inBundlePath,String digestMethod, boolean includeData) {
        String filePath = FileHandler.fixUrlToPath(localUrl);
        File f = new File(filePath);
        WebCallbackBean bean = WebCallbackBean.create();
        if(!f.exists()){
            bean.errorCode("ERR_MSG_FILEPATH_NOFOUND");
            mCallback.onResult(callbackId, bean,
                    false);
            return;
        }

        // The zip's digest, taken with FileHandler's default method rather than digestMethod,
        // names the temp directory that unBundleToTemp fills or reuses.
        String digest = FileHandler.getFileDigest(f);
        if(!unBundleToTemp(f,digest)){
            bean.errorCode("ERR_MSG_UNBUNDLEFILE_UNZIP");
            mCallback.onResult(callbackId, bean,
                    false);
            return;
        }
        String tempDir = FileHandler.getTempPath(digest);
        File inBundleFile = new File(tempDir);
        // If the temp directory is missing, inBundleFile keeps pointing at it and fails the exists
        // check below. Otherwise "img/a.png" becomes "/img/a.png", slashes switch to
        // File.separator, and the result is appended to tempDir.
        if(inBundleFile.exists()){
            //这里再来
            if(!inBundlePath.startsWith("/")){
                inBundlePath="/"+inBundlePath;
            }
            inBundlePath=inBundlePath.replace("/", File.separator);
            inBundleFile = new File(tempDir + inBundlePath);
        }
        // The containment check rejects names that escape the unpacked directory, such as
        // "../other", with the same not-found error as a missing file.
        if(!inBundleFile.exists() || !isInsideDir(new File(tempDir), inBundleFile)){
            bean.errorCode("ERR_MSG_FILEPATH_NOFOUND");
            mCallback.onResult(callbackId, bean,
                    false);
            return;
        }else {

            // Only the requested entry is digested, this time with the caller's digestMethod.
            String digest2 = FileHandler.getFileDigest(inBundleFile, digestMethod);
            ResHelper.JSONBodyCreator creator = ResHelper.create()
                    .put("size", inBundleFile.length())
                    .put("digest", digest2);
            if (includeData) {
                //这里应当是读取的文件内容str
                String fileStr = FileHandler.readFile2String(inBundleFile, null);
                creator.put("content",fileStr);
            }
            bean.res(creator.JsonStr());
            mCallback.onResult(callbackId, bean, true);
        }
    }


    /**
     * @param source 文件
     * @param aimDir  目标目录
     */
    public ResultBox fileCopy(File source, String aimDir) {
        //找到目标文件
        return fileCopy(source, aimDir, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * @param source 文件
     * @param aimDir  目标目录
     * @param stamp 时间戳
     */
    public ResultBox fileCopy(File source, String aimDir, String stamp) {
        //找到目标文件
        try {
            // An invalid source gives code -1 with no path, any IOException also gives -1, and a
            // finished copy gives code 1 with the target's absolute path.
            if (!FileHandler.isFileValid(source))
                return new ResultBox(-1, null);
            File fileFolder = new File(aimDir);
            // mkdir creates only the last directory level, so aimDir's parent must already exist.
            if(!fileFolder.exists()){
                //文件夹不存在，创建
                fileFolder.mkdir();
            }
            // The target name comes from FileHandler.getExtendedFileName with the source name and
            // the stamp, a null stamp treated as ""; the two-argument fileCopy passes the current
            // time in milliseconds.
            String aimName = FileHandler.getExtendedFileName(source.getName(), (stamp == null) ? "" : stamp);
            File aimFile = new File(aimDir, aimName);
            if (!aimFile.exists()) {
                aimFile = new File(aimDir, aimName);
            }
            //文件输入字节流
            FileInputStream fis = new FileInputStream(source);
            byte[] b = new byte[1024];
            Log.i("-----", "file ex:" + aimFile.exists());
            //文件输出字节流
            FileOutputStream fos = new FileOutputStream(aimFile.getAbsolutePath());
            int len;
            while ((len = fis.read(b)) != -1) {
                fos.write(b, 0, len); // 写入数据
            }
            //关闭输入流
            fis.close();
            //关闭输出流
            fos.close();
            Log.i("-----", "复制文件成功");
            return new ResultBox(1,aimFile.getAbsolutePath());
        } catch (IOException e) {
            Log.i("-----", "复制文件失败");
            e.printStackTrace();
            return new ResultBox(-1, null);
        }
    }

    /*
    * 获取保存的文件列表
    * */
    public void getSavedFiles(String callBackId) {
        //扫描保存文件的目录
        String filesPath = FileHandler.fixUrlToPath(FileHandler.getFilesPath(ApplicationIWOP.getContext()));
        Logger.i(1, "path:" + filesPath);
        File filesDir = new File(filesPath);
        //需要看一下文件中各自的信息
        JSONObject datas = new JSONObject();
        try {
            JSONArray fileList = new JSONArray();
            File[] filesDirs = filesDir.listFiles();
            for (File f : filesDirs) {
                if (f.isDirectory())
                {
                    //找到文件夹就不往里层寻找了
                    continue;
                }
                String filePath = f.getAbsolutePath();
                Logger.i(1, "childPath:" + filePath);
                //获取了文件的绝对路径
                JSONObject fileInfoList = new JSONObject();
                fileInfoList.put("filePath",FileHandler.fixPathToUrl(filePath));
                fileInfoList.put("size",f.length());
                fileList.put(fileInfoList);

            }
            datas.put("fileList", fileList);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The callback always reports success; a JSONException only leaves fileList out of the
        // result.
        mCallback.onResult(callBackId,WebCallbackBean.create().res(datas.toString()),true);
    }
}
