/*
 * Task that can run, or be blocked through a BlockTaskCallback, returning a boolean.
 */
package com.dravibex.iwop.handler;

public interface ITask {
    void run();

    boolean block(BlockTaskCallback callback);
}
