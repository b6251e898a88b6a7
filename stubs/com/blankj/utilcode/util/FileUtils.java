// Stand-in for blankj AndroidUtilCode (only PlayerHelper calls it).
package com.blankj.utilcode.util;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
