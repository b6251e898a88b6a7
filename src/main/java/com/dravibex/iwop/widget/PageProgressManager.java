/*
 * Overlays a loading spinner or a status message on a container view and switches between them by
 * page state. The constructor builds a full-size FrameLayout with a centred ProgressBar. setUp
 * must then be called once to attach it to the root and record the page name and detail view,
 * before any setPageState call. LOADING shows the root with the spinner. SHOW_CONTENT hides the
 * root and shows the detail view. Any other value inflates or reuses an error view inside the root
 * and shows that state's message. bgColor and the error click listener configure that error view.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravibex.iwop.R;

public class PageProgressManager {

	private final FrameLayout mViewPrg;

	/**
	 * The dependOn views are given the root's translationZ when setUp runs.
	 */
	public static PageProgressManager create(Context parent, View root, View... dependOn) {
		return new PageProgressManager(parent, root, dependOn);
	}

	public static PageProgressManager create(Context parent, View root) {
		return new PageProgressManager(parent, root, new View[0]);
	}

	// 当前page的状态
	// 加载中
	public final static int PAGE_STATE_LOADING = 0x0A;
	// 显示主体内容，包含子项的内容
	public final static int PAGE_STATE_SHOW_CONTENT = 0x0E;
	// 显示网络异常状态
	public final static int PAGE_STATE_NET_ERROR = 0x15;

	// 无数据的情形
	public final static int PAGE_STATE_NO_DATA = 0x16;
	// 服务器数据异常导致的数据异常
	public final static int PAGE_STATE_JSON_ERROR = 0x17;

	// 需要登录
	public final static int PAGE_STATE_NEED_LOGIN = 0x18;
	// 会话超时
	public final static int PAGE_STATE_SESSION_FAILURE = 0x19;
	// 无效的appId、tenantId
	public final static int PAGE_STATE_INVALIDATE_APP_ID = 0x1a;
	// 无效的url数据
	public final static int PAGE_STATE_INVALIDATE_URL = 0x1b;

	private Context mContext;

	private PageProgressManager(Context parent, View root, View... dependOn) {
		mContext = parent;
		mViewsOverlay = dependOn;
		mRootView = (ViewGroup) root;
		mViewPrg = new FrameLayout(mRootView.getContext());
		ViewGroup.LayoutParams lpF = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewPrg.setLayoutParams(lpF);

		ProgressBar prg = new ProgressBar(mRootView.getContext());
		// The size is 120 by 120 raw pixels, not dp, so it renders smaller on denser screens.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(120, 120);
		lp.gravity = Gravity.CENTER;
		prg.setLayoutParams(lp);
		mViewPrg.addView(prg);

	}

	/**
	 * 将进度View加入根View
	 *
	 * @param pageSign
	 *            无数据提示中追加的页面名称
	 * @return
	 */
	public PageProgressManager setUp(String pageSign) {
		setUp(pageSign, null);
		return this;
	}

	private String mPageSign;

	private View mViewDetail;

	public PageProgressManager setUp(String pageName, View showOnRefresh) {

		mPageSign = pageName;

		mViewDetail = showOnRefresh;

		// Call once only: adding mViewPrg a second time throws IllegalStateException because it
		// already has a parent.
		mRootView.addView(mViewPrg);

		if (mViewsOverlay != null && mViewsOverlay.length > 0) {

			for (View v : mViewsOverlay) {
				v.setTranslationZ(mRootView.getTranslationZ());
			}
		}

		return this;
	}

	private View mViewError;
	private int mBgColor;

	/**
	 * Applied only when the error view is first inflated here, so it must be set before the first
	 * error state. A value of 0 keeps the layout's own background.
	 */
	public PageProgressManager bgColor(int color) {
		this.mBgColor = color;
		return this;
	}

	private ViewGroup mRootView;
	private View[] mViewsOverlay;

	/**
	 * Stays -1 until the first setPageState, which matches none of the state constants.
	 */
	private int mPageState = -1;

	private View.OnClickListener mErrorClickListener;

	private View.OnClickListener mViewMoreClickListener;

	public int getPageState() {
		return mPageState;
	}

	public void setPageState(int pageState) {
		this.mPageState = pageState;

		switch (mPageState) {
		// The root is made visible, and any error view is hidden with a transition on its own
		// parent before the spinner appears.
		case PAGE_STATE_LOADING:
			setRootShow(true);
			if (mViewError != null) {
				TransitionManager.beginDelayedTransition((ViewGroup) (mViewError.getParent()));
				mViewError.setVisibility(View.GONE);
			}

			TransitionManager.beginDelayedTransition(mRootView);
			mViewPrg.setVisibility(View.VISIBLE);
			break;

		// The spinner and error view live inside the root, so hiding the root removes both while
		// the detail view is shown.
		case PAGE_STATE_SHOW_CONTENT:
			if (mViewDetail != null) {
				mViewDetail.setVisibility(View.VISIBLE);
			}
			setRootShow(false);
			break;

		default:

			// Looking up by id first means an error view already in the root is reused, not added
			// a second time.
			if (mRootView.findViewById(R.id.view_page_state_error) == null) {

				if (mViewError == null) {
					// Inflating with attachToRoot false gives the view the root's layout params;
					// it is attached explicitly below.
					mViewError = LayoutInflater.from(mViewPrg.getContext()).inflate(R.layout.layout_network_interruption,
							mRootView, false);

					if (mBgColor != 0) {
						mViewError.setBackgroundColor(mBgColor);
					}

					mViewError.setId(R.id.view_page_state_error);
				}

				mRootView.addView(mViewError);
			} else {
				if (mViewError == null) {
					mViewError = mRootView.findViewById(R.id.view_page_state_error);
				}
			}

			if (mViewDetail != null) {
				mViewDetail.setVisibility(View.GONE);
			}
			setRootShow(true);

			// The "more" button is hidden by default and shown only for NO_DATA when a listener
			// exists.
			View viewMore = mViewError.findViewById(R.id.tv_walk_around);
			viewMore.setVisibility(View.GONE);

			viewMore.setOnClickListener(mViewMoreClickListener);

			// The transition runs on the root's parent, so the root must already be attached to a
			// ViewGroup.
			TransitionManager.beginDelayedTransition((ViewGroup) mRootView.getParent());

			mViewPrg.setVisibility(View.GONE);
			mViewError.setVisibility(View.VISIBLE);

			mViewError.setOnClickListener(mErrorClickListener);

			// States without a branch, such as JSON_ERROR, INVALIDATE_APP_ID, INVALIDATE_URL or
			// any unknown value, show empty text. For NO_DATA with page name "订单", the text is the
			// empty-content string followed by "订单".
			String stateStr = "";
			if (pageState == PAGE_STATE_NET_ERROR)
				stateStr = mContext.getString(R.string.page_prg_net_error);
			else if (pageState == PAGE_STATE_NO_DATA) {
				stateStr = mContext.getString(R.string.page_prg_empty_content) + mPageSign;
				// 设置了查看更多的监听时显示该按钮
				if (mViewMoreClickListener != null) {
					viewMore.setVisibility(View.VISIBLE);
				}
			} else if (pageState == PAGE_STATE_NEED_LOGIN) {
				stateStr = mContext.getString(R.string.page_prg_need_login);
			} else if (pageState == PAGE_STATE_SESSION_FAILURE) {
				stateStr = mContext.getString(R.string.page_prg_session_failed);
			}

			TextView tv = (TextView) mViewError.findViewById(R.id.tv_error_text);
			tv.setText(stateStr);

			break;
		}

	}

	private void setRootShow(boolean visible) {
		mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes effect at once if the error view exists; otherwise it is attached the next time an
	 * error state is shown.
	 */
	public void setErrorClickListener(View.OnClickListener mErrorClickListener) {
		this.mErrorClickListener = mErrorClickListener;

		if (mViewError != null) {
			mViewError.setOnClickListener(mErrorClickListener);
		}
	}
}
