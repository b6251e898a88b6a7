// Stand-in for WCDB's com.tencent.wcdb.DatabaseErrorHandler (the app passes null; Android's default handler applies).
package com.tencent.wcdb;

public interface DatabaseErrorHandler {
}
