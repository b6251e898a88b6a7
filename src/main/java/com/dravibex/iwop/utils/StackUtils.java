/*
 * Holds one call-stack level constant and no other members.
 */
package com.dravibex.iwop.utils;

public class StackUtils {
    /** 调用栈层数：当前方法的调用者 **/
    public static final int LEVEL_CURRENT_1 = 1;
}
