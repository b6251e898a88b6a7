/*
 * Overlay that inflates a watermark chooser with a horizontal RecyclerView and cancel and confirm
 * buttons, and reports choices as list positions to an OnWatermarkSelectedListener. Tapping an
 * item previews it at once: the listener gets the position and the adapter highlights it. Confirm
 * hides the overlay and stores the adapter's last selected index in mSelected. Cancel, or a click
 * on the layout itself, hides it, restores the highlight to mSelected and reports mSelected again.
 * The listener is assigned only in setData.
 */
package com.dravibex.iwop.Camera;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dravibex.iwop.R;
import com.dravibex.iwop.adapter.WatermarkListAdapter;
import com.dravibex.iwop.models.CameraParamsBean;

import java.util.ArrayList;
import java.util.List;

public class WatermarkLayout extends FrameLayout {

    private WatermarkListAdapter mAdapter;
    private RecyclerView mRc;
    private OnWatermarkSelectedListener mOnWatermarkSelectedListener;
    private List<CameraParamsBean.WatermarkBean> mWatermarkBeans;
    /**
     * The committed index; 0 until setToDefault or confirm sets it.
     */
    private int mSelected;//last position
    private View mView;
    private View mContainer;

    public WatermarkLayout(Context context) {
        this(context, null);
    }

    public WatermarkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView() {
        // A FrameLayout skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);
        mWatermarkBeans = new ArrayList<>();
        // Inflating with this as root attaches the layout's views to this view and returns this,
        // so mView is this layout.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_watermark_choose, this);
        mContainer = mView.findViewById(R.id.f_layout_container);
        mRc = (RecyclerView) mView.findViewById(R.id.rv_simple);
        mRc.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the same list instance that setData refills in place, so
        // notifyDataSetChanged is enough to show new data.
        mAdapter = new WatermarkListAdapter(getContext(), mWatermarkBeans);
        mAdapter.setOnItemClickListener((holder, pos) -> {
            mOnWatermarkSelectedListener.onWatermarkSelected(pos);
            mAdapter.setItemChecked(pos); //置底高亮
        });
        mRc.setAdapter(mAdapter);
        setOnClickListener(v -> {
            setVisibility(View.GONE);
            resetToLast();
            mOnWatermarkSelectedListener.onWatermarkSelected(mSelected);
        });
        /*---------------------------------------------------------*/
        mView.findViewById(R.id.btn_watermark_cancel).setOnClickListener(v -> {
            setVisibility(View.GONE);
            resetToLast();
            mOnWatermarkSelectedListener.onWatermarkSelected(mSelected);
        });
        mView.findViewById(R.id.btn_watermark_confirm).setOnClickListener(v -> {
            setVisibility(View.GONE);
            mSelected = mAdapter.getLastSelectedDataIndex();//remember the last selected position
        });

    }

    public void resize(int pxH) {
        // The cast requires mContainer's parent in the inflated layout to be a FrameLayout.
        FrameLayout.LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = pxH;
        mContainer.setLayoutParams(lp);
    }

    /*---------------------------------------------------------*/

    public void setData(List<CameraParamsBean.WatermarkBean> data,
        OnWatermarkSelectedListener listener) {
        // Replaces the contents rather than the list, keeping the adapter's reference valid.
        mWatermarkBeans.clear();
        mWatermarkBeans.addAll(data);
        mOnWatermarkSelectedListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    /*---------------------------------------------------------*/

    public void setToDefault(int id) {
        mSelected = id;
        mAdapter.setItemChecked(id);
        // Scrolls to one past the chosen index: id 3 scrolls to position 4.
        mRc.scrollToPosition(id + 1);
    }

    public void resetToLast() {
        mAdapter.setItemChecked(mSelected); //置底高亮
        mRc.scrollToPosition(mSelected + 1);
    }

    /*---------------------------------------------------------*/

    interface OnWatermarkSelectedListener {
        /**
         * wID is the adapter position of the watermark.
         */
        void onWatermarkSelected(int wID);
    }
}
