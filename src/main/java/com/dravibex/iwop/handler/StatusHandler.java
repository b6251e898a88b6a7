package com.dravibex.iwop.handler;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar set-up of a screen: a plain white bar with dark icons, or a transparent bar drawn
 * over the content (the title bar then adds the status bar height itself).
 */
public class StatusHandler {

    /**
     * Drawing the system bar background, with translucent status cleared, is what lets
     * setStatusBarColor below take effect.
     */
    public StatusHandler(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The bar keeps its own space, so content starts below it.
     */
    public void initSimpleStatusBar(Window window) {
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void initNormalStatusBar(Window window) {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays content under the bar. The bar space stays
        // constant, so the title bar can add the status bar height itself.
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
