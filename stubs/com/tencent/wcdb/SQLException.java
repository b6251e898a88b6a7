// Stand-in for WCDB's com.tencent.wcdb.SQLException: carries Android's SQLite errors under WCDB's name.
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
