package com.dravibex.networking.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daldenix.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class FileHandler {
    /**
     * Codes that pick a folder layout in getBasePath; any other value falls back to the temp
     * layout.
     */
    public static final int PATH_TEMP = 11;
    public static final int PATH_FILES = 12;
    public static final int PATH_BUNDLES = 13;
    public static final int PATH_APPS = 14;
    public static final int PATH_UPLOADS = 15;
    public static final int PATH_RES = 16;

    public static final String EXT_MP3 = ".mp3";

    /**
     * Prefixes tested by fixUrlToPath; each begins with "iwop", so each passes its first check.
     */
    private static final String FILE_PREFIX_TEMP = "iwop://temp/";
    private static final String FILE_PREFIX_FILES = "iwop://files/";
    private static final String FILE_PREFIX_BUNDLES = "iwop://bundles/";
    private static final String FILE_PREFIX_APPS = "iwop://apps/";
    private static final String FILE_PREFIX_UPLOADS = "iwop://uploads/";
    private static final String FILE_PREFIX_RES = "iwop://resourceid/";

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_OTHER = 3;

    public static File getFileByPath(String filePath) {
        // A null or empty path gives null rather than a File for the empty path.
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    /**
     * @return true if already exist or created successful
     */
    public static boolean createFile(String filePath) throws ExecutionException, InterruptedException {
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        // The path is created as a directory, with any missing parents, not as a regular file;
        // true is also returned when a regular file already sits at the path.
        return file.exists() || file.mkdirs();
    }

    /**
     * Creates the parent directories, then the path itself as a directory
     */
    public static boolean createFile(File file) {
        // The file must have a parent part, because getParentFile is used without a null check.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        return file.exists() || file.mkdirs();
    }

    /**
     * @return true if already exist or created successful
     */
    public static boolean createFile(String path, String folderName) throws ExecutionException, InterruptedException {
        if (TextUtils.isEmpty(path))
            return false;
        // Only path is checked for empty; folderName is resolved relative to it.
        File file = new File(path, folderName);
        return file.exists() || file.mkdirs();
    }

    public static String getTempPath(Context context, String username, String fileType, String folderName) {
        // The temp layout ignores username, fileType and folderName, so this always gives
        // <filesDir>/temp.
        return getPathByType(context, PATH_TEMP, null, username, fileType, folderName);
    }

    public static String getUploadPath(Context context, String username, String fileType, String folderName) {
        // As with temp, the uploads layout ignores the other arguments and gives
        // <filesDir>/uploads.
        return getPathByType(context, PATH_UPLOADS, null, username, fileType, folderName);
    }

    private static String getPathByType(Context context, int type, String subFolder, String username, String fileType, String folderName) {
        // moduleName is passed as null; the only callers use PATH_TEMP and PATH_UPLOADS, whose
        // layouts do not read it.
        return getPathByType(context, type, subFolder, null, username, fileType, folderName);
    }

    private static String getPathByType(Context context, int type, String subFolder, String moduleName, String username, String fileType, String folderName) {
        if (context == null)
            return null;
        // Uses the application context's internal files directory; if it is null, no path is
        // returned.
        File cacheFileDir = context.getApplicationContext().getFilesDir();
        if (cacheFileDir == null) {
            Logger.w("cache dir do not exist");
            return null;
        }

        // Example: with files dir "/d/files", type PATH_UPLOADS and subFolder "x", cachePath
        // becomes "/d/files/uploads/x".
        String cachePath = getBasePath(cacheFileDir.getAbsolutePath(), type, moduleName, username, fileType, folderName);
        if (!TextUtils.isEmpty(subFolder)) {
            cachePath += File.separator + subFolder;
        }

        try {
            // The boolean result is not checked, so the path is returned whether or not the
            // directory exists afterwards; only the two checked exceptions lead to null.
            createFile(cachePath);
        } catch (ExecutionException | InterruptedException e) {
            Logger.d("cache dir " + cachePath + " not exist");
            return null;
        }
        Logger.d("cache dir is: " + cachePath);
        return cachePath;
    }

    /**
     * @param rootPath root path of this file system
     * @param type     one of the PATH_ constants
     */
    private static String getBasePath(String rootPath, int type, String moduleName, String username, String fileType, String folder) {
        String basePath;
        // Parts are joined by string concatenation, so a null part appears as "null". Example:
        // PATH_FILES with username "u", fileType "img", moduleName "m" and folder "f" gives root +
        // "/files/u/img/m/f".
        switch (type) {
            case PATH_FILES:
                basePath = File.separator + "files" + File.separator + username + File.separator + fileType +
                        File.separator + moduleName + File.separator + folder;
                break;
            case PATH_BUNDLES:
                basePath = File.separator + "bundles" + File.separator + username + File.separator + fileType +
                        File.separator + moduleName + File.separator + folder;
                break;
            case PATH_APPS:
                basePath = File.separator + "apps" + File.separator + username;
                break;
            case PATH_UPLOADS:
                basePath = File.separator + "uploads";
                break;
            case PATH_TEMP:
                basePath = File.separator + "temp";
                break;
            case PATH_RES:
                basePath = File.separator + "res" + File.separator + username + File.separator + fileType;
                break;
            default:
                //PATH_TEMP
                basePath = File.separator + "temp";
                break;
        }
        return rootPath + basePath;
    }

    public static String fixUrlToPath(String url, String rootPath, String moduleName, String username, String fileType, String folderName) {
        // A null or empty url is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Non-iwop strings, such as http URLs or plain paths, come back unchanged and skip the
        // ".." check.
        if (!url.startsWith("iwop")) {
            return url;
        }
        // The file name is the last "/" segment of the URL.
        String fileName = getFileName(url);
        String filePath;
        boolean shouldAppendFileName = true;
        if (url.startsWith(FILE_PREFIX_TEMP)) {
            filePath = getBasePath(rootPath, PATH_TEMP, moduleName, username, fileType, folderName);
        } else if (url.startsWith(FILE_PREFIX_FILES)) {
            filePath = getBasePath(rootPath, PATH_FILES, moduleName, username, fileType, folderName);
        } else if (url.startsWith(FILE_PREFIX_BUNDLES)) {
            String[] st = url.split("/");
            System.out.println("stAr" + Arrays.toString(st));
            String dir = st[3];
            filePath = getBasePath(rootPath, PATH_BUNDLES, moduleName, username, fileType, folderName) + File.separator + dir;
            if (st.length < 5) {
                shouldAppendFileName = false;
            }
        } else if (url.startsWith(FILE_PREFIX_APPS)) {
            String[] st = url.split("/");
            System.out.println("stAr" + Arrays.toString(st));
            // Same layout as bundles: index 3 is the app directory, and the file name is appended
            // after it only when it is a further segment.
            String dir = st[3];
            // The apps layout uses only username; dir from the URL is added beneath it.
            filePath = getBasePath(rootPath, PATH_APPS, moduleName, username, fileType, folderName) + File.separator + dir;
            if (st.length < 5) {
                shouldAppendFileName = false;
            }
        } else if (url.startsWith(FILE_PREFIX_UPLOADS)) {
            filePath = getBasePath(rootPath, PATH_UPLOADS, moduleName, username, fileType, folderName);
        } else if (url.startsWith(FILE_PREFIX_RES)) {
            filePath = getBasePath(rootPath, PATH_RES, moduleName, username, fileType, folderName);
        } else {
            filePath = getBasePath(rootPath, PATH_TEMP, moduleName, username, fileType, folderName);
        }
        if (shouldAppendFileName) {
            filePath = filePath + File.separator + fileName;
        }
        if (!isBelowRoot(rootPath, filePath)) {
            Logger.w("path leaves root dir: " + url);
            return null;
        }
        return filePath;
    }

    /**
     * @return false if the part of filePath after rootPath refers to a parent directory
     */
    private static boolean isBelowRoot(String rootPath, String filePath) {
        // String.valueOf turns a null root into "null", the same text getBasePath concatenates, so
        // the substring still cuts off exactly the root part.
        String relative = filePath.substring(String.valueOf(rootPath).length());
        // Splits on both "/" and "\" so that ".." is found with either separator.
        for (String part : relative.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    public static String fixUrlToPath2(String url) {
        // url must not be null. Only the last segment is returned, with no mapping to a folder.
        if (!url.startsWith("iwop")) {
            return url;
        }
        String[] urlArray = url.split("/");
        if (urlArray.length > 0) {
            return urlArray[urlArray.length - 1];
        }
        return null;
    }

    /**
     * split url to get file name
     */
    public static String getFileName(String url) {
        String[] urlArray = url.split("/");
        if (urlArray.length > 0) {
            return urlArray[urlArray.length - 1];
        }
        // This is reached when split returns an empty array, as for "/", which is then returned as
        // it is.
        return url;
    }

    public static File createFileWithAntiRepeatName(String saveFilePath, String fileName) {
        File file = new File(saveFilePath, fileName);
        // Example: if "a.txt" exists, "a-1.txt", "a-2.txt" and so on are tried until one is free.
        // Only a File handle is returned; nothing is created on disk.
        for (int i = 0; file.exists(); i++) {
            int number = i + 1;
            String newFileName = getExtendedFileName(fileName, "-" + number);
            file = new File(saveFilePath, newFileName);
        }
        return file;
    }

    public static String getExtendedFileName(String fileName, String extendedInfo) {
        if (extendedInfo == null) {
            return fileName;
        }
        if (fileName == null || fileName.length() == 0) {
            return extendedInfo;
        }
        // The suffix goes before the last dot. "song.mp3" with "-1" gives "song-1.mp3", "README"
        // gives "README-1", and ".cfg" gives "-1.cfg".
        int indexOfExtDot = fileName.lastIndexOf('.');
        if (indexOfExtDot == -1 || indexOfExtDot >= fileName.length()) {
            return fileName + extendedInfo;
        }
        StringBuilder stringBuilder = new StringBuilder(fileName);
        stringBuilder.insert(indexOfExtDot, extendedInfo);
        return stringBuilder.toString();
    }

    public static boolean fileCopy(File srcFile, String destDirName, String destFileName) {
        try {
            // A source that is missing, a directory, empty or unreadable returns false before the
            // destination is touched.
            if (!isFileValid(srcFile)) {
                return false;
            }

            File destFileDir = new File(destDirName); //目标文件夹
            if (!destFileDir.exists()) {    //目标文件所在目录不存在
                // Creates every missing level of the directory.
                destFileDir.mkdirs(); //创建目录
            }

            File destFile = new File(destDirName, destFileName); //目标文件
            FileInputStream fis = new FileInputStream(srcFile); //读取源文件
            byte[] buffer = new byte[1024];
            Log.i("-----", "file ex:" + destFile.exists());

            // Opening the stream this way truncates an existing destination, so its old content is
            // replaced.
            FileOutputStream fos = new FileOutputStream(destFile.getAbsolutePath());
            int length;
            //写入源文件内容
            while ((length = fis.read(buffer)) != -1) {
                // Only the bytes read in each pass are written, so a short last read does not copy
                // stale buffer content.
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.close();

            Log.i("-----", "复制文件成功");
            return true;
        } catch (IOException e) {
            Log.i("-----", "复制文件失败");
            e.printStackTrace();
            return false;
        }
    }

    //判断是否为有效文件
    public static boolean isFileValid(File file) {
        // A zero-length file counts as not valid, so fileCopy refuses to copy empty files.
        return file != null && file.exists() && file.isFile() && file.length() > 0 && file.canRead();
    }
}
