package com.dravibex.iwop.general;

/**
 * 用于返回值的包装
 */
public class ResultBoxWithError {
}
