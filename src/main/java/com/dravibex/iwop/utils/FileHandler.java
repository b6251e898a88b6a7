package com.dravibex.iwop.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class FileHandler {
    /**
     * Appended by fixResUrlToPath, so a resource URL with no extension maps to a ".mp3" file.
     */
    public static final String EXT_MP3 = ".mp3";

    /**
     * URL prefixes, one per storage kind. fixUrlToPath checks them in order temp, files, bundles,
     * apps, uploads, resourceid, and any other "iwop" URL is treated as temp.
     */
    private static final String FILE_PREFIX_APPS = "iwop://apps/";
    private static final String FILE_PREFIX_BUNDLES = "iwop://bundles/";
    private static final String FILE_PREFIX_FILES = "iwop://files/";
    private static final String FILE_PREFIX_RES = "iwop://resourceid/";
    private static final String FILE_PREFIX_TEMP = "iwop://temp/";
    private static final String FILE_PREFIX_UPLOADS = "iwop://uploads/";

    /**
     * Codes that pick a directory layout in getBasePath. Any other value falls back to the temp
     * layout, and fixPathToUrl uses -1 for a folder it does not know.
     */
    public static final int PATH_TEMP = 11;
    public static final int PATH_FILES = 12;
    public static final int PATH_BUNDLES = 13;
    public static final int PATH_APPS = 14;
    public static final int PATH_UPLOADS = 15;
    public static final int PATH_RES = 16;

    /**
     * Codes for createFileName. Any value other than 1 or 2 gets the "obj_" prefix and no
     * extension.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_OTHER = 3;

    public static File getFileByPath(String filePath) {
        // Null or empty input gives null, which createOrExistsFile(File) then reports as false.
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    /**
     * Creates the directory at the given path if it does not exist yet.
     * @param path
     * @return
     */
    public static boolean createFile(String path) throws ExecutionException, InterruptedException {
        // The body throws neither declared checked exception, yet callers such as getPathByType
        // must still catch them.
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        // Returns true for any existing path, even a regular file. Otherwise mkdirs creates this
        // directory and every missing parent.
        boolean result = file.exists() || file.mkdirs();
        return result;
    }
    //递归创建文件夹
    public static boolean createFile2(File dirFile) {
        // The parent levels are made first, so only the last level is left for the branch below.
        File parentFile = dirFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (dirFile.exists()) {
            return true;
        } else {
            boolean result = false;
            try {
                if (dirFile.isDirectory()) {
                    result = dirFile.mkdirs();
                } else {
                    // Creates an empty regular file. An IOException is printed and the result
                    // stays false.
                    result = dirFile.createNewFile();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Makes the parent, then makes the file itself as a directory. True if the path already exists
     * in any form.
     */
    public static boolean createFile(File file) {
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) parentFile.mkdirs();
        boolean result = file.exists() || file.mkdirs();
        return result;
    }

    public static boolean createFile(String path, String fileName) throws ExecutionException, InterruptedException {
        if (TextUtils.isEmpty(path)) return false;
        // The directory made is fileName inside path, and every missing level is created with it.
        File file = new File(path, fileName);
        boolean result = file.exists() || file.mkdirs();
        return result;
    }

    /**
     * Goes by the code, not the name: it creates missing parent directories and then an empty
     * regular file at dir itself.
     */
    public static boolean createDirs(String dir){
        File file = new File(dir);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) parentFile.mkdirs();
        // The same path, rebuilt from parent and name.
        File fileRecord = new File(file.getParent(), file.getName());
        try {
            if(!fileRecord.exists())
                fileRecord.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns true on every path. An IOException is only printed.
        return true;
    }


    /**
     * Create a file if it doesn't exist, otherwise do nothing.
     *
     * @param file The file.
     * @return {@code true}: exists or creates successfully<br>{@code false}: otherwise
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // An existing path counts as success only when it is a regular file, so an existing
        // directory gives false.
        if (file.exists()) return file.isFile();
        // A bare relative name has a null parent, and createOrExistsDir(null) returns false, so
        // such a name is never created here.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            // createNewFile returns false if the file appeared since the exists check above.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Return whether the directory exists.
     * <p>If the directory does not exist, then create it.</p>
     *
     * @param file The file.
     * @return {@code true}: exists or creates successfully<br>{@code false}: otherwise
     */
    public static boolean createOrExistsDir(final File file) {
        // Null gives false. An existing non-directory gives false. Otherwise the result is that of
        // mkdirs, which creates the missing parents as well.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }



    /**
     * 删除单个文件
     * @param   sPath    被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        // Only regular files are removed. A directory or a missing path gives false after logging.
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Logger.i("删除单个文件"+sPath+"成功！");
                flag = true;
            } else {
                Logger.i("删除单个文件"+sPath+"失败！");
                flag = false;
            }
        } else {
            Logger.i("删除单个文件失败："+sPath+"不存在！");
            flag = false;
        }
        return flag;
    }


    /**
     * 删除目录（文件夹）以及目录下的文件
     * @param   sPath 被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static boolean clearTempDir(File sPath) {
        // Deletes depth first: each child file or subtree is removed, then the directory itself,
        // because File.delete fails on a directory that still has entries. The first failure stops
        // the loop and leaves the remaining entries in place.
        boolean flag = true;
        if (!sPath.exists() || !sPath.isDirectory()) {
            System.out.println("删除目录失败："+sPath + "不存在！");
            return false;
        } else {
            //删除目录下所有文件
            File[] files = sPath.listFiles();
            for (File file : files) {
                //删除子目录
                if (file.isDirectory()) {
                    // The recursive call removes the whole subtree, including the subdirectory
                    // itself.
                    flag = clearTempDir(file);
                    if (!flag) break;
                }
                //删除子文件
                else {
                    flag = deleteFile(file.getAbsolutePath());
                    if (!flag) break;
                }
            }
            if (!flag) {
                System.out.println("删除目录失败！");
                return false;
            }
            //删除当前目录
            if (sPath.delete()) {
                System.out.println("删除目录"+sPath+"成功！");
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * @param   sPath 被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static boolean clearTempDir(String sPath) {

        // Same depth-first removal as the File overload, working on absolute path strings.
        boolean flag = true;
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // java.io.File drops a trailing separator when it normalises the path, so this still
            // names the same directory.
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败："+sPath+"不存在！");
            return false;
        }
        else {
            //删除目录下所有文件
            File[] files = dirFile.listFiles();
            // Entries that are neither regular files nor directories are skipped.
            for (File file : files) {
                //删除子文件
                if (file.isFile()) {
                    flag = deleteFile(file.getAbsolutePath());
                    if (!flag) break;
                }
                //删除子目录
                else if (file.isDirectory()) {
                    flag = clearTempDir(file.getAbsolutePath());
                    if (!flag) break;
                }
            }
            if (!flag) {
                System.out.println("删除目录失败！");
                return false;
            }
            //删除当前目录
            if (dirFile.delete()) {
                System.out.println("删除目录"+sPath+"成功！");
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Create a file if it doesn't exist, otherwise do nothing.
     *
     * @param filePath The path of file.
     * @return {@code true}: exists or creates successfully<br>{@code false}: otherwise
     */
    public static boolean createOrExistsFile(final String filePath) {
        // A null or empty path gives a null File and so false.
        return createOrExistsFile(getFileByPath(filePath));
    }

    public static String getTempPath(){
        // Uses the application context. Getting the path also creates the temp directory.
        return FileHandler.getPathByType(ApplicationIWOP.getContext(), PATH_TEMP,null );
    }

    public static String getTempPath(String path){
        // Only the temp directory is created; the appended path is not.
        return FileHandler.getPathByType(ApplicationIWOP.getContext(), PATH_TEMP,null)+ File.separator+path;
    }

    public static String getFilesPath(final Context context) {
        // The files directory is scoped by domain, user, tenant and app, and is created by the
        // call.
        String path = getPathByType(context,PATH_FILES,null );
        return path;
    }


    public static String getBundlesPath(final Context context, String iwopUrl) {
        // Adds iwopUrl as one more level under the bundles directory and creates it, e.g. bundleId
        // "B" gives .../bundles/<domain>/<user>/<tenant>/<app>/B.
        return getPathByType(context, PATH_BUNDLES,iwopUrl );
    }

    public static String getAppsPath(final Context context, String iwopUrl) {
        // The apps directory is scoped by domain only, not by user, tenant or app.
        return getPathByType(context,PATH_APPS,iwopUrl );
    }

    /**
     * 上传的文件路径
     * @param context
     * @return
     */
    public static String getUploadPath(final Context context) {
        // The uploads directory sits directly under the files directory and is shared by all
        // users.
        String path = getPathByType(context, PATH_UPLOADS,null );
        return path;
    }

    /**
     * A null tenantId makes getBasePath use the current user's tenant.
     */
    private static String getPathByType(final Context context , int type, String iwopUrl)
    {
        return getPathByType(context, type, iwopUrl,null );
    }

    private static String getPathByType(final Context context , int type, String iwopUrl,String tenantId)
    {
        // Returns null when there is no context, or when the files directory or the directory
        // creation is unavailable.
        if (context == null) return null;

        String path;
        // getFilesDir is the app's private internal storage, the root of every layout in this
        // class.
        File cacheFile = context.getApplicationContext().getFilesDir();

        if (cacheFile == null) {
            Logger.w("cache dir do not exist");
            return null;
        }

        String iwopPath = cacheFile.getAbsolutePath();

        path = getBasePath(iwopPath,type,tenantId);
        // A null or empty iwopUrl adds no extra level.
        if (!TextUtils.isEmpty(iwopUrl)) {
            path = path + File.separator + iwopUrl;
        }

        try {
            // Calls createFile to make the directory and its missing parents. Only the declared
            // exceptions turn into a null result.
            createFile(path);
        } catch (ExecutionException e) {
            Logger.d("cache dir " + path + " not exist" );
            return null;
        } catch (InterruptedException e) {
            Logger.d("cache dir " + path + " not exist" );
            return null;
        }

        Logger.d("cache dir is: " + path);

        return path;
    }

    /**
     * Uses the current user's tenant id.
     */
    private static String getBasePath(String iwopPath,int type)
    {
        return getBasePath(iwopPath,type,null);
    }

    /**
     * Builds the directory for a type from root, e.g. root "R", domain "d", user "u", tenant "t",
     * app "a" and PATH_FILES give R/files/d/u/t/a. Nothing is created here.
     */
    private static String getBasePath(String iwopPath,int type,String tenantId)
    {
        String basePath ="";

        // These session values are read on every call, even for the temp and uploads types that do
        // not use them.
        String url=ApplicationIWOP.getInstance().getUrlBean().domain;
        String userId = UserManager.getInstance().getUser().mId;
        if (tenantId==null) {
            tenantId = String.valueOf(UserManager.getInstance().getUser().mTenantId);
        }

        String appId = AppSettingManager.getInstance().getCurrentAppId();

        switch (type)
        {
            case PATH_APPS:
                basePath= iwopPath + File.separator + "apps" + File.separator + url;
                break;
            case PATH_BUNDLES:
                // Bundles share the files layout: domain, user, tenant, app.
                basePath= iwopPath + File.separator + "bundles" + File.separator + url+File.separator+userId+File.separator+tenantId+File.separator+appId;
                break;
            case PATH_RES:
                // Resources are scoped only by domain and user.
                basePath= iwopPath+File.separator+"res"+File.separator+url+File.separator+userId;
                break;
            case PATH_FILES:
                basePath = iwopPath + File.separator + "files"+ File.separator+url + File.separator + userId+File.separator+tenantId+File.separator+appId;
                break;
            case PATH_UPLOADS:
                basePath = iwopPath + File.separator + "uploads";
                break;
            case PATH_TEMP:
                basePath = iwopPath + File.separator + "temp";
                break;
            default:
                // An unknown type is treated as temp.
                basePath = iwopPath + File.separator + "temp";
                break;
        }

        return basePath;
    }

    public static String getResPath(final Context context, String iwopUrl) {

        // Unlike getPathByType, this adds iwopUrl with no emptiness check, and that last level is
        // not created.
        if (context == null) {
            return null;
        }

        final Context context1 = context.getApplicationContext();

        String path;
        File cacheFile = context1.getFilesDir();

        if (cacheFile == null) {
            Logger.d("cache dir do not exist." );
            return null;
        }

        // getPathByType creates the res directory; the appended iwopUrl level is left to the
        // caller.
        path = getPathByType(context1,PATH_RES,null );
        path = path + File.separator + iwopUrl;

        return path;
    }

    public static String getPicDirPath(final Context context) {
        // A fixed folder outside the session-scoped layouts. It is not created here.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "picture";

        return path;
    }

    public static String getLocalPicDirPath(final Context context) {
        // A subfolder of the picture folder, also not created here.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "picture"+ File.separator + "local";

        return path;
    }

    public static void getPicTempPath(final Context context) {
    }

    public static String getTempDownloadPath(final Context context) {
        // Checks the context and files directory, then returns the temp directory, created by
        // getPathByType.
        if (context == null) {
            return null;
        }

        final Context context1 = context.getApplicationContext();

        String path;
        File cacheFile = context1.getFilesDir();

        if (cacheFile == null) {
            Logger.d("cache dir do not exist." );
            return null;
        }
        path = getPathByType(context1, PATH_TEMP,null );
        return path;

    }

    /**
     * A "download" folder directly under the files directory, not scoped by user, created here.
     */
    public static String getLocalDownloadPath(final Context context) {
        if (context == null) {
            return null;
        }

        final Context context1 = context.getApplicationContext();
        File cacheFile = context1.getFilesDir();

        if (cacheFile == null) {
            Logger.d("cache dir do not exist." );
            return null;
        }

        String path= cacheFile.getAbsolutePath()+File.separator+"download";
        try {
            createFile(path);

        } catch (ExecutionException | InterruptedException e) {
            Logger.d("cache dir " + path + " not exist" );
            return null;
        }
        Logger.d("cache dir is: " + path);

        return path;
    }

    /**
     * Names come from the millisecond clock, e.g. TYPE_PICTURE at time 1234 gives
     * "picture_1234.jpg". Two calls in the same millisecond give the same name.
     */
    public static String createFileName(int type)
    {
        String extension="";
        String prefix;

        switch (type){
            case TYPE_PICTURE:
                prefix = "picture_";
                extension=".jpg";
                break;
            case TYPE_VIDEO:
                prefix = "video_";
                extension=".mp4";
                break;
            case TYPE_OTHER:
            default:
                prefix = "obj_";
                break;
        }

        String fileName = prefix+System.currentTimeMillis()+extension;
        return fileName;
    }

    /**
     * -1 for a missing path or a directory, 0 for an empty file, otherwise the length in bytes.
     */
    public static long getFileSize(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            return file.length();
        }

        return -1;
    }

    public static String fixPathToUrl3(String localPath,boolean isTemp){
        if (localPath.startsWith("iwop"))
            return localPath;

        String result = null;
        String[] sts = localPath.split("/");
        if (sts.length>0){
            String fileName = sts[sts.length-1];
            if (isTemp){
                result = FILE_PREFIX_TEMP+fileName;
            } else{
                result = FILE_PREFIX_FILES+fileName;
            }
        }
        return result;
    }

    /**
     * Works out the storage kind from the first folder under the files directory, and builds the
     * URL from the fixed prefix plus the file name or the bundle or app id.
     */
    public static String fixPathToUrl(String localPath){

        String rootPath = ApplicationIWOP.getContext().getFilesDir().getAbsolutePath();
        if (localPath.startsWith("iwop"))
            return localPath;

        // The remainder starts with a separator, so sss[0] is empty and sss[1] is the top folder,
        // e.g. R/files/d/u/t/a/x.jpg gives ["", "files", "d", "u", "t", "a", "x.jpg"].
        String subs = localPath.replaceFirst(rootPath,"");
        System.out.println("subs:" + subs);
        String[] sss= subs.split("/");
        System.out.println("sss:" + Arrays.toString(sss));
        File file = new File(localPath);

        int typeFile=0;
        String result = null;
        switch(sss[1]){
            case "temp":
                typeFile = PATH_TEMP;
                break;
            case "files":
                typeFile = PATH_FILES;
                break;
            case "bundles":
                typeFile = PATH_BUNDLES;
                break;
            case "apps":
                typeFile = PATH_APPS;
                break;
            case "res":
                typeFile = PATH_RES;
                break;
            case "uploads":
                typeFile = PATH_UPLOADS;
                break;
            default:
                // An unknown folder leaves result null, and null is returned.
                typeFile = -1;

        }

        boolean hasFileName = true;
        switch (typeFile){
            case PATH_TEMP:
                result = "iwop://temp";
                break;
            case PATH_FILES:
                result = "iwop://files";
                break;
            case PATH_BUNDLES:

                if (sss.length>=7){
                    result = FILE_PREFIX_BUNDLES+sss[6];
                }
                break;
            case PATH_APPS:
                if (sss.length>3){
                    String appId = sss[3];
                    result = FILE_PREFIX_APPS+appId;
                }
                break;
            case PATH_RES:
                // Resource URLs carry the file name without its extension; fixResUrlToPath adds
                // ".mp3" back.
                hasFileName = false;
                result = FILE_PREFIX_RES;
                break;
            case PATH_UPLOADS:
                result = "iwop://uploads";
                break;
        }

        String fileName = file.getName();

        System.out.println("result:" + result);

        if (!hasFileName){
            return result+"/"+getFileNameNoEx(localPath);
        }
        else if (result!=null&&(file.getName().contains(".")||typeFile==PATH_TEMP||typeFile==PATH_FILES||typeFile==PATH_UPLOADS)){
            return result+"/"+fileName;
        }

        return result;

    }

    /**
     * 上面的变形，包含各种文件
     *
     * @param path
     * @return
     */
    public static String fixUrlToPath(String path){
        // The reverse of fixPathToUrl. Null, empty and non-"iwop" input come back unchanged, and
        // the directory comes from the current session, so it is only right for the session the
        // URL was made in.
        if (TextUtils.isEmpty(path))
        {
            return path;
        }
        if (!path.startsWith("iwop"))
        {
            return path;
        }

        // Only the last URL segment is kept as the file name.
        String fileName  = getFileName(path);
        String filePath="";
        String rootPath = ApplicationIWOP.getContext().getFilesDir().getAbsolutePath();

        boolean hasFileName=true;
        if(path.startsWith(FILE_PREFIX_TEMP))
        {
            filePath = getBasePath(rootPath,PATH_TEMP);
        }else if(path.startsWith(FILE_PREFIX_FILES))
        {
            filePath = getBasePath(rootPath,PATH_FILES);
        }else if(path.startsWith(FILE_PREFIX_BUNDLES))
        {
            String[] sss= path.split("/");

            System.out.println("stAr"+ Arrays.toString(sss));
            String bundleId = sss[3];

            filePath = getBasePath(rootPath, PATH_BUNDLES)+ File.separator+bundleId;
            if (sss.length<5)
                hasFileName=false;
        }else if(path.startsWith(FILE_PREFIX_APPS))
        {
            String[] sss= path.split("/");

            System.out.println("stAr"+ Arrays.toString(sss));
            String appId = sss[3];
            filePath = getBasePath(rootPath,PATH_APPS)+ File.separator+appId;
            if (sss.length<5)
                hasFileName=false;
        }else if(path.startsWith(FILE_PREFIX_UPLOADS))
        {
            filePath = getBasePath(rootPath,PATH_UPLOADS);
        }else if(path.startsWith(FILE_PREFIX_RES))
        {
            filePath = getBasePath(rootPath,PATH_RES);
        }else{
            filePath = getBasePath(rootPath,PATH_TEMP);
        }

        if (hasFileName){
            filePath = filePath + File.separator + fileName;
        }

        return filePath;
    }

    /**
     * 取 iwop 地址中的文件名
     *
     * @param path
     * @return
     */
    public static String fixUrlToPath2(String path){
        if (!path.startsWith("iwop"))
        {
            return path;
        }
        String[] paths = path.split("/");
        int length = paths.length;
        String fileName = null;
        if (length>0){
            fileName = paths[length-1];
        }
        return fileName;
    }

    public static String fixResUrlToPath(String path){
        if (!path.startsWith("iwop"))
        {
            return path;
        }
        return FileHandler.fixUrlToPath(path+EXT_MP3);
    }

    public static String getUploadurlByName(String name){
        // The name is used as given, with no check for separators.
        return FILE_PREFIX_UPLOADS+name;
    }

    public static File fileNameFix(File file) {
        // if filename is wrong, rename the filename
        String[] fileInfo = FileHandler.getFileInfo(file);
        String filenametemp = fileInfo[0];
        String fileend = fileInfo[1];
        file = createOrRenameFile(file, filenametemp, fileend);
        return file;
    }

    /**
     * 获取路径中的文件名
     *
     * @param filepath
     * @return
     */
    public static String getFileName(String filepath) {
        // Splits on "/" only. Trailing empty segments are dropped, so "a/b/" gives "b". A string
        // made only of slashes splits to nothing and is returned as is.
        String[] paths = filepath.split("/");
        if (paths.length>0){
            return paths[paths.length - 1];
        }

        return filepath;
    }

    public static String getExtensionName(String filepath) {
        if ((filepath != null) && (filepath.length() > 0)) {
            // Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". Gives "" when there
            // is no dot or the dot is the last character.
            int dot = filepath.lastIndexOf('.');
            if ((dot >-1) && (dot < (filepath.length() - 1))) {
                return filepath.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * 获取路径中的文件名(无扩展名)
     *
     * @param filepath
     * @return
     */
    public static String getFileNameNoEx(String filepath) {
        // Strips the text from the last dot of the last segment, e.g. "x/a.tar.gz" gives "a.tar"
        // and ".rc" gives "".
        String filename = getFileName(filepath);
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }


    /**
     * Inserts the increment before the extension of the file name.
     * @param filename Name of the file.
     * @param increment Increment of the filename.
     * @param cutSufixLength Number of trailing characters to cut when the name has no extension.
     * @return The extended name, or the increment if the file name is empty.
     */
    public static String getExtendedFileName(String filename, String increment, int cutSufixLength)
    {
        if (increment == null)
        {
            return filename;
        }
        String name = filename;
        if ((filename == null) || (filename.length() == 0))
        {
            return increment;
        }
        int dot = filename.lastIndexOf('.');
        if ((dot == -1) || (dot >= filename.length()))
        {
            // For a name without a dot, the trailing characters are cut before the increment is
            // added, e.g. "report", "-1", 2 gives "repo-1".
            if (cutSufixLength>0)
                name = filename.substring(0, name.length() - cutSufixLength);

            return name+increment;
        }
        else
        {
            StringBuilder buf = new StringBuilder(filename);
            if (cutSufixLength>0)
                buf.subSequence(0, buf.length() - cutSufixLength);

            buf.insert(dot, increment);
            return buf.toString();
        }
    }


    /**
     * Tries "a.jpg", then "a-1.jpg", "a-2.jpg" and so on until a name is free. It only returns the
     * File and creates nothing on disk.
     */
    public static File createFileWithAntiRepeatName(String dirname, String filename) {
        File file = new File(dirname, filename);
        int count = 0;
        while (file.exists()) {
            count++;
            String extendedName = getExtendedFileName(filename, "-"+count);
            file = new File(dirname, extendedName);
        }
        return file;
    }


    /**
     * Renames a file.
     * @param f The file to rename.
     * @param filename The new filename to set.
     * @param fileend
     * @return The renamed file or the same file if error.
     */
    public static File createOrRenameFile(File f, String filename, String fileend)
    {
        // mkdir creates just one missing level, not the whole chain.
        File parentDir = f.getParentFile();
        if (!parentDir.exists())
        {
            if (parentDir.mkdir())
            {
                Logger.i(1, "Created directory " + parentDir.getAbsolutePath());
            }
        }

        File newf = new File(parentDir, filename + fileend);
        int count = 1;
        // Counts upward from 1, e.g. "a", ".txt" tries "a.txt", then "a(1).txt", "a(2).txt".
        while (newf.exists() && count < Integer.MAX_VALUE)
        {
            newf = new File(parentDir, filename + "(" + count + ")" + fileend);
            count++;
        }
        // On failure the original File is returned, so callers can compare it with their input to
        // detect this.
        if (!f.renameTo(newf))
        {
            Logger.w(1, "Couldn't rename file to " + newf.getAbsolutePath());
            return f;
        }
        else
        {
            return newf;
        }

    }

    /**
     * Inserts the increment before the extension of the file name.
     * @param filename Name of the file.
     * @param increment Increment of the filename.
     * @return The extended name, or the increment if the file name is empty.
     */
    public static String getExtendedFileName(String filename, String increment)
    {
        // Inserts the increment before the last dot, e.g. "a.jpg", "-1" gives "a-1.jpg". A name
        // with no dot gets it at the end. A null increment returns the name, and an empty name
        // returns the increment.
        if (increment == null)
        {
            return filename;
        }

        if ((filename == null) || (filename.length() == 0))
        {
            return increment;
        }
        int dot = filename.lastIndexOf('.');
        if ((dot == -1) || (dot >= filename.length()))
        {
            return filename+increment;
        }
        else
        {
            StringBuilder buf = new StringBuilder(filename);
            buf.insert(dot, increment);
            return buf.toString();
        }
    }


    /**
     * Complete file copy
     *
     * @param sourcefile
     *            The source file, source file must exist
     * @param destDirectory
     *            Target directory
     * @param destfileName
     *            Target file name
     * @return {@code true}: the file is copied successfully<br> {@code false } : The file failed to copy
     */
    public static boolean fileCopy(File sourcefile, String destDirectory,
                            String destfileName) {

        FileInputStream input ;
        FileOutputStream output ;
        try {
            // isFileValid also rejects an empty or unreadable source, so a zero-byte file cannot
            // be copied.
            if(!isFileValid(sourcefile)){
                return false;
            }
            // Every missing directory level is created here, and an existing destination file is
            // overwritten.
            File directory = new File(destDirectory);
            if (!directory.exists()){
                directory.mkdirs();
            }
            File destFile = new File(destDirectory, destfileName);
            int BUFFER = 1024;
            input = new FileInputStream(sourcefile);
            byte data[] = new byte[BUFFER];
            int len = 0;
            Log.i("-----","file ex:"+destFile.exists());
            // FileOutputStream truncates an existing destination, so it is overwritten.
            output = new FileOutputStream(destFile.getAbsolutePath());

            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((len = input.read(data)) != -1) {
                output.write(data, 0, len);
            }
            input.close();
            output.close();
            Log.i("-----","复制文件成功");
            return true;
        } catch (IOException e) {
            Log.i("-----","复制文件失败");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Complete file copy
     *
     * @param sourcefile
     *            The source file, source file must exist
     * @param destDirectory
     *            Target directory
     * @return {@code true}: the file is copied successfully<br> {@code false } : The file failed to copy
     */
    public static boolean fileCopy(File sourcefile, String destDirectory) {

        FileInputStream input ;
        FileOutputStream output ;
        try {
            // Same as the overload above, but keeps the source file's name in the destination
            // directory.
            if(!isFileValid(sourcefile)){
                return false;
            }
            File directory = new File(destDirectory);
            if (!directory.exists()){
                directory.mkdirs();
            }
            File destFile = new File(destDirectory,sourcefile.getName());
            int BUFFER = 1024;
            input = new FileInputStream(sourcefile);
            byte data[] = new byte[BUFFER];
            int len = 0;
            Log.i("-----","file ex:"+destFile.exists());
            output = new FileOutputStream(destFile.getAbsolutePath());

            while ((len = input.read(data)) != -1) {
                output.write(data, 0, len);
            }
            input.close();
            output.close();
            Log.i("-----","复制文件成功");
            return true;
        } catch (IOException e) {
            Log.i("-----","复制文件失败");
            e.printStackTrace();
            return false;
        }
    }
    /**
     * copy a file from assets to the given directory
     *
     * @param context
     * @param filePathInAssets
     * file path in assets dir
     * @param fileSavePath
     *            Target directory
     * @param fileName
     *            Target file name
     * @throws Exception
     */
    public static void copyAssetsFile(Context context, String filePathInAssets, String fileSavePath,
                               String fileName) throws Exception {

        // Find the assets directory files
        if (TextUtils.isEmpty(filePathInAssets) || TextUtils.isEmpty(fileSavePath)) {
            // Returns quietly, with nothing copied, when the asset path or target directory is
            // empty.
            return;
        }

        // fileSavePath and its parents are created, and the file itself is written inside
        // fileSavePath under fileName.
        File fBackup = new File(fileSavePath);
        File fParent = fBackup.getParentFile();
        if (!fBackup.exists()) {
            fBackup.mkdirs();
        }

        Exception excetion = null;

        try{
            int BUFFER = 1024;
            // AssetManager.open throws IOException for a missing asset; it is caught below and
            // rethrown wrapped in Exception.
            InputStream is = new BufferedInputStream(context.getAssets().open(filePathInAssets));
            byte data[] = new byte[BUFFER];
            File destFile = new File(fileSavePath, fileName);
            FileOutputStream output = new FileOutputStream(destFile.getAbsolutePath());
            int len = 0;
            while ((len = is.read(data)) != -1) {
                output.write(data, 0, len);
            }
            is.close();
            output.close();
            Log.i("-----","复制文件成功");
        } catch (IOException e) {
            // The IOException is wrapped and thrown after the try block.
            excetion = new Exception(e);
        }

        if (excetion!=null){
            throw excetion;
        }
    }

    public static String[] getFileInfo(File filename)
    {
        String name = filename.getName();
        String extension;

        // Splits on the last dot, and the extension keeps the dot: "a.txt" gives ["a", ".txt"],
        // "a" gives ["a", ""], ".x" gives ["", ".x"]. createOrRenameFile rebuilds names by plain
        // concatenation, so the dot must stay.
        int dot = name.lastIndexOf(".");

        if (dot == -1)
        {
            extension = "";
        }
        else
        {
            name = name.substring(0, dot);
            extension = filename.getName().substring(dot, filename.getName().length());
        }

        return new String[]{name, extension};
    }

    public static String[] getFileType(String iwopUrl){
        String[] sss= iwopUrl.replaceFirst("iwop://","").split("/");

        Logger.i(1,"sasa:"+ Arrays.toString(sss));
        return sss;
    }


    public static boolean isFileShouldHaveThumbnail(String fileName){
        boolean result= false;

        // Only "iwop" URLs or paths under the files directory qualify, and then only with the
        // exact, case-sensitive extension "mp3".
        if (fileName.startsWith("iwop")
                ||fileName.startsWith(ApplicationIWOP.getContext().getFilesDir().getAbsolutePath())){
            String fex = getExtensionName(fileName);
            if("mp3".equals(fex)){
                result=true;
            }
        }
        return result;
    }

    public static boolean isThumbnailFile(String fileName){
        boolean result= false;

        if (fileName.startsWith("iwop")
                ||fileName.startsWith(ApplicationIWOP.getContext().getFilesDir().getAbsolutePath())){
            // The suffix is 14 characters long, so a match at length minus 14 means the name ends
            // with it.
            if(fileName.lastIndexOf("-thumbnail.png")==fileName.length()-14){
                result=true;
            }
        }
        return result;
    }

    public static String getThumbnailDir(String origin){
        // The same "__thumb" subfolder that getThumbnailFilePath builds.
        return origin+File.separator+"__thumb";
    }

    public static String getThumbnailFilePath(String fileName){
        // e.g. ".../song.mp3" gives ".../__thumb/song.jpg". Null when isFileShouldHaveThumbnail
        // rejects the name.
        String thumbnailName = getFileNameNoEx(fileName)+".jpg";

        String result = null;
        if (isFileShouldHaveThumbnail(fileName)){
            String thumbnailDir = fileName.substring(0,fileName.lastIndexOf(File.separator));
            result = thumbnailDir+File.separator+"__thumb"+File.separator+thumbnailName;
        }

        return result;
    }

    public static String readFile2String(File file, String encoding) {
        if (file == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            // An empty encoding uses the platform default charset. An unsupported name throws an
            // IOException subclass, so the result is null.
            if (TextUtils.isEmpty(encoding)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line ending, of whatever kind in the file, becomes "\r\n". A trailing line
                // break in the file is therefore lost after the last separator is removed.
                sb.append(line).append("\r\n");
            }
            // Each line adds at least two characters, so a length under 2 means the file had no
            // lines and "" is returned.
            if (sb.length() < 2) {
                return sb.toString();
            }
            // delete last separate ...\r\n
            return sb.delete(sb.length() - 2, sb.length()).toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the reader is always released.
            closeIO(reader);
        }
        return null;
    }
    /**
     * Get the file's MD5
     *
     * @param file the file
     * @return 文件摘要
     */
    public static String getFileDigest(final File file) {
        return getFileDigest(file, "MD5");
    }

    /**
     * Get the file's digest, MD5 by default
     *
     * @param file      the file
     * @param algorithm algorithm
     * @return 文件摘要
     */
    public static String getFileDigest(final File file, final String algorithm) {
        String algorithm1 = algorithm;
        // A null or empty algorithm falls back to MD5.
        if (TextUtils.isEmpty(algorithm1)) {
            algorithm1 = "MD5";
        }

        // Directories and missing paths give null.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;

        try {
            // An unknown algorithm name throws NoSuchAlgorithmException, caught below, so the
            // result is null.
            digest = MessageDigest.getInstance(algorithm1);
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Lowercase hex, two characters per byte, so an MD5 digest gives 32 characters.
        return bytesToHexString(digest.digest());
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not "".
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. -1 becomes 255 and gives "ff".
            // Values below 16 get a leading 0, e.g. 10 gives "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

    public static boolean isFileValid(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        final File file = new File(fileName);
        return isFileValid(file);
    }

    public static boolean isFileValid(File file) {
        // Valid means an existing, readable regular file with at least one byte.
        return file != null && file.exists() && file.isFile() && file.length() > 0 && file.canRead();
    }

    /**
     * Close IO.
     *
     * @param closeables the closeables
     */
    public static void closeIO(final Closeable... closeables) {

        // Null entries are skipped, and an IOException is printed, not thrown.
        if (closeables == null) {
            return;
        }
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
