/*
 * A FileProvider subclass that adds no members, so all of its behavior comes from the support
 * library FileProvider.
 */
package com.dravibex.iwop.service;

import android.support.v4.content.FileProvider;

public class XiaoMiFileProvider extends FileProvider {
}
