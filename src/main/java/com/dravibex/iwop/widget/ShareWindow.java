/*
 * Shows a full-screen popup with a bottom sheet of share channels: WeChat, QQ, DingTalk and a
 * cancel button. A channel click passes that channel's tag to OnShareCommandListener, sets
 * mIsGoNext and collapses the sheet. Collapsing reaches the BottomSheetBehavior callback, which
 * dismisses the popup. The dismiss listener then calls onCancel unless a channel was chosen, so
 * taps on the backdrop, the cancel button or the back key all end in onCancel. mIsGoNext persists
 * until resetNextState.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

public class ShareWindow extends PopupWindow {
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

    public ShareWindow(Context c) {
        super(c);
        mContext = c;
        init();
    }

    private void init() {

        setBackgroundDrawable(null);
        setTouchable(true);
        setFocusable(true);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        content = LayoutInflater.from(mContext).inflate(R.layout.layout_share_window, null);
        setContentView(content);
        // mBox must be a direct child of a CoordinatorLayout for BottomSheetBehavior.from below.
        mBox = content.findViewById(R.id.c_layout_box);

        mBlackWall = content.findViewById(R.id.view_black_wall);

        mBlackWall.setOnClickListener(view -> hideBottomSheet());

        mBehavior = BottomSheetBehavior.from(mBox);
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The backdrop fades with the sheet, from 0 when collapsed to 1 when expanded.
                mBlackWall.setAlpha(slideOffset);
            }
        });

        // Runs on every dismissal, including the back key on this focusable popup; mIsGoNext is
        // what tells a chosen channel from a cancel.
        setOnDismissListener(() -> {
            if (!mIsGoNext && mListener != null) {
                mListener.onCancel();
            }
        });

        mViewCancel = content.findViewById(R.id.iv_share_cancel);
        // A null tag makes a click only collapse the sheet, with no callback and mIsGoNext left
        // false.
        mViewCancel.setOnClickListener(new ClickCmd(null));

        content.findViewById(R.id.iv_share_wechat).setOnClickListener(new ClickCmd(TAG_WECHAT));
        content.findViewById(R.id.iv_share_qq).setOnClickListener(new ClickCmd(TAG_QQ));
        content.findViewById(R.id.iv_share_dingding).setOnClickListener(new ClickCmd(TAG_DD));
    }


    /**
     * If the window is reused without resetNextState, a later cancel will not call onCancel,
     * because the flag is still true.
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
        // A height of 0 means layout has not happened yet, so expansion is posted 100 ms later.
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

    public interface OnShareCommandListener {

        void onShareChannelSelected(String tag);

        void onCancel();
    }

    public static final String TAG_CANCEL = "cancel";
    public static final String TAG_WECHAT = "wechat";
    public static final String TAG_QQ = "qq";
    public static final String TAG_DD = "dingding";


    private class ClickCmd implements View.OnClickListener {
        public final String tag;

        public ClickCmd(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // Without a listener, channel clicks do not set mIsGoNext; with no listener, onCancel
            // cannot fire either.
            if (mListener != null && tag != null) {
                mListener.onShareChannelSelected(tag);
                // Set after the callback, so IsGoNext still returns false inside
                // onShareChannelSelected.
                mIsGoNext = true;
            }
            hideBottomSheet();
        }
    }

    public void setListener(OnShareCommandListener listener) {
        mListener = listener;
    }

    private OnShareCommandListener mListener;
}
