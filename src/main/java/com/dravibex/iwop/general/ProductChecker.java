/*
 * Static product flags whose checks each return a constant: isIwop is true and every other check
 * is false, so isCrPlatform, which ORs isCrssg and isCrcc, is false too.
 */
package com.dravibex.iwop.general;

/**
 * 产品版本特征库
 */

public class ProductChecker {
    public static boolean isIwop() {
        return true;
    }

    public static boolean isCrPlatform() {
        return isCrssg() || isCrcc();
    }

    public static boolean isCrssg() {
        return false;
    }

    public static boolean isCrcc() {
        return false;
    }

    public static boolean isCr11gcsgd() {
        return false;
    }

    public static boolean isCrtg() {
        return false;
    }
}
