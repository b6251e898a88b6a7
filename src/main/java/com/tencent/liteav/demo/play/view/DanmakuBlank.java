/*
 * Offers a FrameLayout with danmaku control methods whose calls change nothing, so it can sit
 * where such a view is expected.
 */
package com.tencent.liteav.demo.play.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A blank view; every method is a no-op.
 * */
public class DanmakuBlank extends FrameLayout {

    public DanmakuBlank(Context context) {
        super(context);
    }
    public void pause() { }
    public void resume() {}
    public void release() {}
    /**
     * Always false, so any readiness check against this view never passes.
     */
    public boolean isPrepared() { return false; }
    public boolean isPaused() { return false; }

    public void toggle(boolean doToggle) {}
}
