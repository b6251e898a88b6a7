// Stand-in for WCDB's com.tencent.wcdb.Cursor: Android's own Cursor interface under WCDB's name.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
