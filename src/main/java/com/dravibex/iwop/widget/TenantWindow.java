/*
 * Shows a full-screen popup inflated from layout_tenant_window and reports through its own
 * OnShareCommandListener. When the popup is dismissed, for example by the back key on this
 * focusable window, onCancel is called unless mIsGoNext is set. ClickCmd sets mIsGoNext only after
 * passing a non-null tag to onShareChannelSelected. The flag persists until resetNextState.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;

public class TenantWindow extends PopupWindow {
    private Context mContext;
    View content;
    private View mViewCancel;
    private View mBox;
    private ViewGroup mTenantBox;
    private View mBlackWall;
    private boolean mIsGoNext = false;

    public TenantWindow(Context c) {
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

        content = LayoutInflater.from(mContext).inflate(R.layout.layout_tenant_window, null);
        setContentView(content);
        mBox = content.findViewById(R.id.c_layout_box);
        // Container for the tenant rows; addApps clears it.
        mTenantBox = (ViewGroup) content.findViewById(R.id.l_layout_tenant_box);

        mBlackWall = content.findViewById(R.id.view_black_wall);

        mBlackWall.setOnClickListener(view -> hideBottomSheet());
        // Fires on any dismissal; mIsGoNext suppresses onCancel once a tag has been chosen.
        setOnDismissListener(() -> {
            if (!mIsGoNext && mListener != null) {
                mListener.onCancel();
            }
        });
    }


    private void addApps() {
        AppSettingManager.getInstance().getTenantList(mContext);
        mTenantBox.removeAllViews();


    }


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
        // With NO_GRAVITY at 0, 0, the full-screen popup sits at the window origin.
        showAtLocation(mBlackWall, Gravity.NO_GRAVITY, 0, 0);
        // A height of 0 means the popup is not laid out yet, so showUp is posted 100 ms later.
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
    }

    private void hideBottomSheet() {
    }

    public interface OnShareCommandListener {

        void onShareChannelSelected(String tag);

        void onCancel();

    }


    private class ClickCmd implements View.OnClickListener {
        public final String tag;

        public ClickCmd(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null && tag != null) {
                mListener.onShareChannelSelected(tag);
                // Set after the callback, so IsGoNext still reads false inside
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
