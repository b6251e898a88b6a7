/*
 * Builds a title bar with a back button, a clickable title item and a count badge by inflating
 * layout_title_notify into this FrameLayout and keeping references to the inflated children. Both
 * click handlers read their listener field when a click happens, so listeners can be set before or
 * after inflation and clicks are ignored while they are null. setFit and the saved original height
 * work as a pair: fitting grows the bar under the status bar, and unfitting restores the height
 * captured by the first fit.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.boxing_impl.WindowManagerHelper;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

public class TitlePageWithNotify extends FrameLayout{

    private FrameLayout mFlayoutItem;
    private View mViewBottomLine;
    /**
     * Layout height captured by setFit(true) before it adds the status bar height; setFit(false)
     * writes it back.
     */
    private int mOriginHeight;
    private TitleSecondary.OnMenuItemClickPwListener mListener;
    private TitleSecondary.OnNavigationBtnClickListener mNavigationClickListener;
    private TextView mTvBadge;

    public TitlePageWithNotify(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_title_notify,this);

        // Only logs; nothing below depends on the layout params, which may still be null during
        // construction.
        if(getLayoutParams()!=null){
            Logger.i(1,"height:"+getLayoutParams().height);
        }else{
            Logger.i(1,"layoutParams null");
        }
        mViewBottomLine = findViewById(R.id.view_title_bottom_line);

        View v = findViewById(R.id.f_layout_back);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNavigationClickListener!=null){
                    mNavigationClickListener.onNavigationClick(v);
                }
            }
        });

        mFlayoutItem = (FrameLayout) findViewById(R.id.f_layout_title_item);
        mFlayoutItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onClick(v);
                }
            }
        });
        mTvBadge =  (TextView) findViewById(R.id.tv_notify_badge);
    }


    public void setTitle(String title){
        if(title!=null){
            TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
            tvTitle.setText(title);
        }
    }

    /**
     * The count text is written even when it is hidden; zero or any negative value hides the
     * badge, so 0 leaves text "0" but GONE, while 3 shows "3".
     */
    public void setBadge(int badge) {
        mTvBadge.setText(String.valueOf(badge));
        if (badge <= 0) {
            mTvBadge.setVisibility(View.GONE);
        } else {
            mTvBadge.setVisibility(View.VISIBLE);
        }
    }

    public void disableBottomLine(){
        mViewBottomLine.setVisibility(GONE);
    }

    public void disableBg() {
        View v = findViewById(R.id.title_root);
        v.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnItemClickListener(TitleSecondary.OnMenuItemClickPwListener listener){
        mListener = listener;
    }

    public void setOnNavigationBtnClickListener(TitleSecondary.OnNavigationBtnClickListener listener){
        mNavigationClickListener = listener;
    }

    // Extends the title under the status bar by growing its height and top padding
    public void setFit(boolean fit){
        int statusHeight = WindowManagerHelper.getStatusBarHeight(getContext().getApplicationContext());
        ViewGroup.LayoutParams params = getLayoutParams();
        if(fit ){
            // Zero top padding marks the unfitted state, so a repeated setFit(true) does nothing
            // and cannot overwrite the saved height.
            if(getPaddingTop()==0){
                mOriginHeight = params.height;
                // Only a fixed height grows, e.g. 48px with a 24px status bar becomes 72px;
                // MATCH_PARENT and WRAP_CONTENT are negative and stay unchanged, though the
                // padding is still added.
                params.height = params.height >= 0 ? params.height + statusHeight : params.height;
                setLayoutParams(params);
                // Left, right and bottom padding are set to 0 here as well.
                setPadding(0,statusHeight,0,0);
            }
        }else{
            // Restores only when fitted, so calling setFit(false) on an unfitted bar leaves it
            // untouched.
            if(getPaddingTop()!=0){
                params.height = mOriginHeight;
                setLayoutParams(params);
                setPadding(0,0,0,0);
            }
        }
    }
}
