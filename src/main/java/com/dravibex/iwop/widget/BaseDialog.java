/*
 * Base for dialogs whose subclass names a layout resource; the layout is set in the constructor,
 * and a helper sizes the window width as a share of the screen.
 */
package com.dravibex.iwop.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：构造时即装入布局，show() 之前就能找到其中的控件
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
        // This runs before the subclass constructor body, so setLayoutView must not depend on
        // subclass fields, which are still unset.
        setContentView(setLayoutView());
    }

    protected abstract int setLayoutView();

    protected void setWidthFullScreen(double ratio) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width changes: ratio 0.8 on a 1080-pixel display gives 864 pixels.
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * ratio);
            window.setAttributes(lp);
        }
    }
}
