/*
 * Abstract StringCallback subtype with no members of its own.
 */
package com.dravibex.iwop.net;

import com.daldenix.okhttp.callback.StringCallback;

public abstract class SyncCallback extends StringCallback {
}
