/*
 * Stateless text helpers: random alphanumeric strings drawn from one shared SecureRandom, and two
 * cutters for file names and URL segments.
 */
package com.dravibex.iwop.utils;

import java.security.SecureRandom;

public class StringUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 随机字符串，只含字母和数字 **/
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits; length 0 gives ""
            // and a negative length throws from the StringBuilder.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** 去掉扩展名：a.zip -> a **/
    public static String removeSuffix(String name) {
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name whose only dot is first, so ".hidden" stays whole, while
        // "a.tar.gz" becomes "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** 去掉 url 末段里的 ?查询 和 #片段 **/
    public static String getFileNameInUrl(String name) {
        int end = name.length();
        int q = name.indexOf('?');
        int h = name.indexOf('#');
        if (q >= 0) end = q;
        // The earlier of ? and # ends the name, so "a.zip#x?y" gives "a.zip".
        if (h >= 0 && h < end) end = h;
        return name.substring(0, end);
    }
}
