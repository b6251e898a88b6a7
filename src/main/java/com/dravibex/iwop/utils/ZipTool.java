/*
 * Extracts every entry of a zip file below a target folder, creating folders as needed and copying
 * each file through one reused 8 KB buffer.
 */
package com.dravibex.iwop.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipTool {

    /** 解压 zipFile 到 destDir；条目路径不得跳出 destDir **/
    public static boolean unzipFile(File zipFile, File destDir) throws IOException {
        // The trailing separator keeps a sibling such as "/data/out2" from passing the prefix test
        // for "/data/out".
        String base = destDir.getCanonicalPath() + File.separator;
        byte[] buf = new byte[8192];
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry like "../x" lands outside
                // and aborts extraction with an IOException; files written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for each file because an archive need not list a folder
                // entry before the files inside it.
                out.getParentFile().mkdirs();
                try (InputStream is = zip.getInputStream(entry);
                     OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
            }
        }
        return true;
    }
}
