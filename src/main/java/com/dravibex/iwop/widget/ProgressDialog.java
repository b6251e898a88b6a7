/*
 * Shows a modal loading dialog that reuses the clear-cache dialog layout, stretched across the
 * full width, with its title cleared whenever it starts. A null or empty message falls back to
 * "加载中...".
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.dravibex.iwop.R;

public class ProgressDialog extends BaseDialog {

	private String msg = "";
	public ProgressDialog(@NonNull Context context, String msg) {
		super(context);
		this.msg = msg;
		setMsg(msg);
	}

	@Override
	protected int setLayoutView() {
		return R.layout.dialog_clear_cache;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWidthFullScreen(1.0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears any title on every start, so a title set earlier does not show.
		setTitle("");
	}

	public void setMsg (String message){
		// Both null and "" are replaced by the default loading text.
		if(TextUtils.isEmpty(message)){
			message = "加载中...";
		}
		// The layout is loaded in the constructor, so this works before show().
		TextView tvMsg = (TextView) findViewById(R.id.tv_dialog_content);
		tvMsg.setText(message);
	}
}
