/*
 * Shows a full-screen popup with a bottom sheet of image-source choices over a dimmed backdrop.
 * setTypes fills the sheet with one row per action string, followed by a divider and the cancel
 * row. Clicking a row sets mIsGoNext, calls the matching OnChannelSelectedListener method and
 * collapses the sheet. Collapsing, whether from a row click or a tap on the backdrop, reaches
 * BottomSheetBehavior's callback, which dismisses the popup. After dismissal, callers read
 * IsGoNext to tell a real choice from a cancel, and call resetNextState before reusing the window.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldenix.utils.DifViewUtils;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

import java.util.List;

public class ImgSelectorWindow extends PopupWindow {
	private Context mContext;
	View content;
	private View mViewPic;
	private View mViewTakePhoto;
	private View mViewRecord;
	private View mViewCancel;
	private String mType;
	private String mID;
	private View mBox;
	private View mBlackWall;
	private BottomSheetBehavior mBehavior;
	private boolean mIsGoNext = false;

	public static final int action_cmd_reply = 0x0B;
	public static final int action_cmd_copy = 0x0C;
	public static final int action_cmd_report = 0x0D;
	public static final int action_cmd_cancel = 0x0E;

	public ImgSelectorWindow(Context c) {
		super(c);
		mContext = c;
		init();
	}

	private void init() {

		// With no background and MATCH_PARENT in both directions, the popup covers the screen, so
		// the backdrop view receives taps outside the sheet; focusable lets the back key dismiss
		// it.
		setBackgroundDrawable(null);
		setTouchable(true);
		setFocusable(true);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		content = LayoutInflater.from(mContext).inflate(R.layout.layout_img_sel_window, null);
		setContentView(content);
		mBox = content.findViewById(R.id.l_layout_box);

		mBlackWall = content.findViewById(R.id.view_black_wall);

		mBlackWall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBottomSheet();
			}
		});

		// BottomSheetBehavior.from requires mBox to be a direct child of a CoordinatorLayout in
		// the inflated layout, and throws IllegalArgumentException otherwise.
		mBehavior = BottomSheetBehavior.from(mBox);
		mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// Collapsing is the only close path inside the window: hideBottomSheet sets
				// COLLAPSED, and this callback turns that into dismiss.
				if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
					dismiss();
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				// slideOffset runs from 0 when collapsed to 1 when expanded, so the backdrop fades
				// with the sheet; halfway up gives an alpha of 0.5.
				mBlackWall.setAlpha(slideOffset);
			}
		});

		mViewCancel = content.findViewById(R.id.tv_cmd_cancel);
		// The cancel view carries no String tag, so ClickCmd takes its default branch and leaves
		// mIsGoNext false.
		mViewCancel.setOnClickListener(new ClickCmd());
	}

	/**
	 * 设置要显示的数据内容
	 *
	 * @param actions
	 *            要显示的类型列表
	 */
	public void setTypes(List<String> actions) {

		// This is the same view as mBox. Clearing it also removes the cancel row, which is
		// re-added last.
		LinearLayout box = (LinearLayout) content.findViewById(R.id.l_layout_box);
		box.removeAllViews();
		// For example, ["camera", "album"] produces the rows "拍照" and "从相册选择", then the divider,
		// then cancel. Each row's tag keeps the raw action string for ClickCmd.
		for (String action : actions) {
			View view = LayoutInflater.from(content.getContext()).inflate(R.layout.item_img_selecte_window_item, null);
			TextView v = view.findViewById(R.id.tv_cmd_item);
			String itemName = getItemText(action);
			v.setText(itemName);
			view.setTag(action);
			view.setOnClickListener(new ClickCmd());
			box.addView(view);

		}
		box.addView(getWidthDivider());
		box.addView(mViewCancel);
	}

	// 添加分割线
	private View getWidthDivider() {
		View vSpace = new View(content.getContext());
		// A full-width strip 5 dp tall that separates the choices from cancel.
		vSpace.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DifViewUtils.dp2px(content.getContext(), 5)));
		vSpace.setBackgroundColor(Color.parseColor("#F5F5F5"));
		return vSpace;
	}

	/**
	 * Any unknown action gets the generic label "选择", and ClickCmd then treats a click on it like
	 * cancel.
	 */
	private String getItemText(String action) {
		if (action.equals("album")) {
			return "从相册选择";
		}
		if (action.equals("camera")) {
			return "拍照";
		}
		if (action.equals("audio")) {
			return "录音";
		}
		return "选择";
	}

	/**
	 * True only after an album, camera or audio row was clicked, and stays true until
	 * resetNextState.
	 */
	public boolean IsGoNext() {
		return mIsGoNext;
	}

	public void resetNextState() {
		mIsGoNext = false;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	public void show() {
		showAtLocation(mBlackWall, Gravity.TOP, 0, 0);
		// A height of 0 means the popup has not been laid out yet, so expanding the sheet is
		// posted 100 ms later to let layout happen first.
		if (mBlackWall.getHeight() > 0) {
			showUp();
		} else {
			mBlackWall.postDelayed(new Runnable() {
				@Override
				public void run() {
					showUp();
					Logger.i(1, "showUpDelay");
				}
			}, 100);

		}
	}

	private void hideWall() {
		dismiss();
	}

	private void showUp() {
		mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	private void hideBottomSheet() {
		mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	public interface OnChannelSelectedListener {
		void onTakePhotoGo();

		void onRecord();

		void onGalleryGo();
	}

	private class ClickCmd implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Starting from "" instead of null keeps the string switch from throwing
			// NullPointerException on untagged views, which fall to the default branch.
			String tag = "";
			Object obj = v.getTag();
			if (obj != null && obj instanceof String) {
				tag = (String) obj;
			}
			// Set before the listener call, so IsGoNext already reads true inside the callback;
			// the default branch clears it again.
			mIsGoNext = true;
			String type = tag;
			switch (type) {
			case "audio":
				if (mListener != null) {
					mListener.onRecord();
				}
				break;
			case "camera":
				if (mListener != null) {
					mListener.onTakePhotoGo();
				}
				break;
			case "album":
				if (mListener != null) {
					mListener.onGalleryGo();
				}
				break;
			default:
				mIsGoNext = false;
				break;
			}
			// Every click collapses the sheet, which then dismisses the popup through the behavior
			// callback.
			hideBottomSheet();
		}
	}

	public void setOnChannelListener(OnChannelSelectedListener listener) {
		mListener = listener;
	}
	
	/**
	 * If null, choices still set mIsGoNext and close the sheet, but no one is notified.
	 */
	private OnChannelSelectedListener mListener;
}
