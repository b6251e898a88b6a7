/*
 * Abstract callback holding a task string; subclasses must implement onBlocked, while onNotContain
 * does nothing unless overridden.
 */
package com.dravibex.iwop.handler;

public abstract class BlockTaskCallback {
    private String mTaskStr;
    //观察者在有阻断任务后，才执行此回调哦
    public abstract void onBlocked(boolean isNow, String againStr, boolean dialogShowed);

    //默认的什么都不做
    public void onNotContain(){
    }
    public String getTaskStr() {
        return mTaskStr;
    }
    public void setTaskStr(String str) {
        this.mTaskStr = str;
    }
}
