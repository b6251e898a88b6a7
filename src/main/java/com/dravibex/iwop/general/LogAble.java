package com.dravibex.iwop.general;

import com.dravibex.iwop.handler.LogCreator;

/**
 * Lets a class shape its own log entry from the given message parts, returning the holder to emit.
 */
public interface LogAble {
    /**
     * 用于实现对日志形成的个性化操作
     *   example :
     *   LogHolder LogGo(main) {
     *            return new LogHolder(tag, msg).offsetLine(++offset);
     *       }
     */
    LogCreator.LogHolder LogGo(String...msgs);
}
