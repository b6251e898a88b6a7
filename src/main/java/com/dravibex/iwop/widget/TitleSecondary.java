/*
 * Builds a secondary title bar by inflating layout_title_secondary into this FrameLayout: back
 * button, title text or title image, and one right-hand item that is either text or an image. The
 * text and image items both forward clicks to the same menu listener, and the setters switch
 * visibility so only one of them shows at a time. A progress view can temporarily take the text
 * item's place. setFit grows the bar under the status bar and restores the height it saved,
 * guarded by whether top padding is zero. The listener interfaces declared here are also used by
 * TitlePageWithNotify.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.boxing_impl.WindowManagerHelper;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

public class TitleSecondary extends FrameLayout{

    private ImageView mIMTitle;

    private View mProgress;
    private View mViewBottomLine;
    private View mIvBack;
    private OnMenuItemClickPwListener mListener;
    private OnMenuImgClickPwListener mImgListener;
    private OnTitleImgClickPwListener mTitleImgListener;

    private OnNavigationBtnClickListener mNavigationClickListener;
    /**
     * Height saved by setFit(true) and restored by setFit(false).
     */
    private int mOriginHeight;
    private Context mContext;
    private TextView mTVRight;
    private ImageView mIMRight;

    public TitleSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
        // Assigned only after init returns, so init and anything it calls must use the context
        // argument instead.
        mContext=context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_title_secondary,this);

        if(getLayoutParams()!=null){
            Logger.i(1,"height:"+getLayoutParams().height);
        }else{
            Logger.i(1,"layoutParams null");
        }

        mIMTitle = (ImageView) findViewById(R.id.iv_title_bar_ic);
        // The title image listener is looked up at click time, so it may be registered after
        // inflation.
        mIMTitle.setOnClickListener(view -> {
            if(mTitleImgListener!=null){
                mTitleImgListener.onClick(view);
            }
        });

        mProgress = findViewById(R.id.progress_bar);
        mViewBottomLine = findViewById(R.id.view_title_bottom_line);

        mIvBack = findViewById(R.id.f_layout_back);
        mIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNavigationClickListener!=null){
                    mNavigationClickListener.onNavigationClick(v);
                }
            }
        });

        mTVRight = (TextView)findViewById(R.id.tv_right);
        // Text and image items share mListener, so one listener serves whichever right item is
        // showing.
        mTVRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onClick(v);
                }
            }
        });

        mIMRight = (ImageView)findViewById(R.id.im_right);

        mIMRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onClick(v);
                }
            }
        });
    }


    public void setTitle(String title){
        if(title!=null){
            TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
            tvTitle.setText(title);
        }
    }

    /**
     * A null text is ignored and leaves the current item; otherwise the text item replaces the
     * image item.
     */
    public void setItemText(String text){
        if(text!=null){
            mIMRight.setVisibility(GONE);
            mTVRight.setVisibility(VISIBLE);
            mTVRight.setText(text);
        }
    }
    public void setTVrightColor(int color){
        mTVRight.setTextColor(color);
    }

    /**
     * Hides the title text and sets the image as the view background; a later setTitle changes the
     * text but does not make it visible again.
     */
    public void setIMTitle(int TitleImgResource) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setVisibility(GONE);
        mIMTitle.setVisibility(View.VISIBLE);
        mIMTitle.setBackgroundResource(TitleImgResource);
    }
    /**
     * The image item replaces the text item, the reverse of setItemText.
     */
    public void setItemImg(int pic){
        mTVRight.setVisibility(GONE);
        mIMRight.setVisibility(VISIBLE);
        mIMRight.setImageResource(pic);
    }


    /**
     * Acts on whichever right item is visible, checking the text first; if both are GONE nothing
     * changes.
     */
    public void setItemEnable(boolean enable){
        if(mTVRight.getVisibility() ==VISIBLE){
            mTVRight.setEnabled(enable);
        }else if(mIMRight.getVisibility() ==VISIBLE){
            mIMRight.setEnabled(enable);
        }
    }
    public boolean isItemEnabled(){
        return mTVRight.isEnabled();
    }

    /**
     * Progress takes the text item's place; hiding it always makes the text item visible, even if
     * the image item was the one in use.
     */
    public void setProgress(boolean show){
        if(show){
            mProgress.setVisibility(VISIBLE);
            mTVRight.setVisibility(GONE);
        }else{
            mProgress.setVisibility(GONE);
            mTVRight.setVisibility(VISIBLE);
        }
    }

    public void disableBottomLine(){
        mViewBottomLine.setVisibility(GONE);
    }

    public void disableBg() {
        View v = findViewById(R.id.title_root);
        v.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnItemClickListener(OnMenuItemClickPwListener listener){
        mListener = listener;
    }

    public void setOnMenuImgClickPwListener(OnMenuImgClickPwListener listener){
        mImgListener = listener;
    }

    public void setOnTitleImgClickPwListener(OnTitleImgClickPwListener listener){
        mTitleImgListener = listener;
    }
    public void setOnNavigationBtnClickListener(OnNavigationBtnClickListener listener){
        mNavigationClickListener = listener;
    }

    /**
     * Shared by the text and image right items here and by the title item in TitlePageWithNotify.
     */
    public interface OnMenuItemClickPwListener{
        void onClick(View v);
    }

    public interface OnMenuImgClickPwListener{
        void onClick(View v);
    }
    public interface OnTitleImgClickPwListener{
        void onClick(View v);
    }


    public interface OnNavigationBtnClickListener{
        void onNavigationClick(View v);
    }

    /**
     * GONE, so the back area also gives up its space in the layout.
     */
    public void disableNavigationBackBtn(){
        mIvBack.setVisibility(GONE);
    }

    // Extends the title under the status bar by growing its height and top padding
    public void setFit(boolean fit){
        int statusHeight = WindowManagerHelper.getStatusBarHeight(getContext().getApplicationContext());
        ViewGroup.LayoutParams params = getLayoutParams();
        if(fit ){
            // Zero top padding means unfitted, so repeating setFit(true) cannot overwrite the
            // saved height.
            if(getPaddingTop()==0){
                mOriginHeight = params.height;
                // Negative heights (MATCH_PARENT, WRAP_CONTENT) are left as they are; a fixed 48px
                // with a 24px status bar becomes 72px.
                if(params.height >= 0){
                    params.height = params.height + statusHeight;
                }
                setLayoutParams(params);
                setPadding(0,statusHeight,0,0);
            }
        }else{
            // Restores only when fitted; setting padding to 0 also clears any left, right or
            // bottom padding.
            if(getPaddingTop()!=0){
                params.height = mOriginHeight;
                setLayoutParams(params);
                setPadding(0,0,0,0);
            }
        }
    }
}
