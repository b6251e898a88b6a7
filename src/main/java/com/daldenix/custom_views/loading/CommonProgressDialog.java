/*
 * Centered loading dialog built from a fixed style and layout. After construction, callers can
 * tint the circular progress bar and change the message text.
 */
package com.daldenix.custom_views.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.daldenix.R;
import com.daldenix.custom_views.progress_bar_circular.ProgressBarCircular;

/** 加载中进度对话框 **/

public class CommonProgressDialog extends Dialog {

  public CommonProgressDialog(Context context) {
    super(context, R.style.Lib_CustomProgressDialog);
    // The content view is set in the constructor, so the findViewById calls in the setters can
    // find their views.
    setContentView(R.layout.activity_base_dialog);

    // Sets gravity on the window attributes so the dialog sits in the middle of the screen.
    getWindow().getAttributes().gravity = Gravity.CENTER;
  }

  /** 设置圆形进度条背景 **/
  public void setBackgroundColor(int color) {
    // Looks the view up again on each call instead of caching it.
    ProgressBarCircular progressBarCircular =
        (ProgressBarCircular) findViewById(R.id.progress_bar);
    progressBarCircular.setBackgroundColor(color);
  }

  /** 设置提示语像 **/
  public void setMessage(String msg) {
    TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
    tvMsg.setText(msg);
  }
}
