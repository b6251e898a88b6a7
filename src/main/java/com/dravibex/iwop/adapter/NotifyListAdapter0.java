/*
 * Shows notifications in a RecyclerView, where each row has a date header, one article block per
 * article and a sliding menu with delete and mark-read actions. getItemViewType encodes a row's
 * article count as 10 plus that count. onCreateViewHolder reads that number back and inflates that
 * many article blocks, so a row is only recycled into rows with the same count. onBindViewHolder
 * fills the blocks and routes every click to one OnItemClickListener, with bindWarning setting the
 * unread dot, the link and, for the "warning" template, a coloured mark. The adapter also
 * remembers one open SlidingMenu so callers can close it before acting on a row.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldenix.utils.DifDateUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.dravibex.iwop.R;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.slidingmenu.SlidingMenu;
import com.dravibex.iwop.widget.RoundShapeDrawable;

import java.util.List;

public class NotifyListAdapter0 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed at construction and never null, because the constructor substitutes an empty string;
     * bindWarning switches on it, and a switch on a null String would throw NullPointerException.
     */
    private final String mTemplate;
    private final Context mContext;
    private List<NotifyBean> mList;
    private OnItemClickListener mOnItemClickDifListener;
    private List<String> mData;
    /**
     * The one sliding menu recorded through holdOpenMenu; closeOpenMenu closes it and drops the
     * reference.
     */
    private SlidingMenu mOpenMenu;
    private SlidingMenu mScrollingMenu;

    public SlidingMenu getScrollingMenu() {
        return mScrollingMenu;
    }

    public void setScrollingMenu(SlidingMenu mScrollingMenu) {
        this.mScrollingMenu = mScrollingMenu;
    }

    public void holdOpenMenu(SlidingMenu openMenu) {
        mOpenMenu = openMenu;
    }

    /**
     * The held menu is closed and forgotten only if it is still open; a held menu that is already
     * closed stays referenced until the next holdOpenMenu.
     */
    public void closeOpenMenu() {
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }

    public NotifyListAdapter0(Context context, List<NotifyBean> notifyBeans, String template) {
        mTemplate = template != null ? template : "";
        mContext = context;
        mList = notifyBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext)
                .inflate(R.layout.item_notify, parent, false);
        ArticleHolder articleHolder = new ArticleHolder(root);
        View contentView = root.findViewById(R.id.content);
        //viewType 减去 10 即为文章数量
        int addCount = viewType - 10;
        // Example: a notification with 3 articles has view type 13, so 3 article blocks are added;
        // type 10 (no articles) and type 0 (null notification or null article list) give zero or a
        // negative count and add none.
        if (addCount > 0) {
            for (int i = 0; i < addCount; i++) {
                // The root is passed only so the inflated block gets matching layout params;
                // attachToRoot is false, and the block is added to the content view instead.
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_notify_article_warning, (ViewGroup) root, false);
                ((ViewGroup) contentView).addView(view);
            }
        }
        return articleHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        if (holder instanceof ArticleHolder) {
            // Counts the children of the row's root view and excludes the first, then reads
            // article j as child j + 1.
            int i1 = ((ViewGroup) holder.itemView).getChildCount();
            final int count = i1 - 1;
            //判断是否需要显示日期
            boolean b = i == 0;
            // The header shows on the first row and on any row whose creation day (MMdd) differs
            // from the previous row's. Example: rows created on 0312 and 0313 both show it, while
            // a second row on 0312 hides it.
            if (!b) {
                String date = DifDateUtils.unixTimestampToDate(mList.get(i - 1).mCreateTime, "MMdd");
                String date2 = DifDateUtils.unixTimestampToDate(mList.get(i).mCreateTime, "MMdd");
                b = !date.equals(date2);
            }
            TextView tvTime = (TextView) ((ViewGroup) holder.itemView).findViewById(R.id.tv_notify_date);
            if (b) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(DifDateUtils.unixTimestampToDate(mList.get(i).mCreateTime, "yyyy年MM月dd日"));
                // Resets the header background, because a recycled row keeps whatever was set on
                // it before.
                tvTime.setBackgroundColor(Color.TRANSPARENT);
            } else {
                tvTime.setVisibility(View.GONE);
            }
            for (int j = 0; j < count; j++) {
                // Blocks beyond this notification's article count are skipped and keep their
                // previous content.
                if (j < mList.get(i).mArticles.size()) {
                    final NotifyBean.ArticlesBean bean = mList.get(i).mArticles.get(j);
                    final View view = ((ViewGroup) holder.itemView).getChildAt(j + 1);
                    final TextView tvTitle = (TextView) view
                            .findViewById(R.id.tv_title);
                    TextView tvSubTitle = (TextView) view
                            .findViewById(R.id.tv_sub_title);
                    tvTitle.setText(bean.mTitle);
                    // The subtitle view is always hidden; the title shows the subtitle only when
                    // the title is empty and the subtitle is not.
                    tvSubTitle.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(bean.mTitle);
                    if (TextUtils.isEmpty(bean.mTitle) && !TextUtils.isEmpty(bean.mSubtitle)) {
                        tvTitle.setText(bean.mSubtitle);
                    }
                    TextView alert = (TextView) view
                            .findViewById(R.id.tv_alert);
                    TextView link = (TextView) view
                            .findViewById(R.id.tv_link);
                    alert.setText(bean.mContent);
                    // A click on the whole block reports isLink false and a click on the link view
                    // reports true. Both capture the adapter position at bind time.
                    setItemClick(view, holder.getAdapterPosition(), j, false);
                    setItemClick(link, holder.getAdapterPosition(), j, true);
                    ArticleHolder articleHolder = (ArticleHolder) holder;
                    // Both menu listeners are set again for each article, so the ones left in
                    // place come from the last bound block. Delete reports only the row position
                    // i.
                    articleHolder.menuDelete.setOnClickListener(v -> {
                        closeOpenMenu();
                        if (mOnItemClickDifListener != null) {
                            mOnItemClickDifListener.onMenuClick(i, true);
                        }
                    });
                    articleHolder.menuRead.setOnClickListener(v -> {
                        closeOpenMenu();
                        if (mOnItemClickDifListener != null) {
                            // The unread dot is hidden only when a listener is registered, just
                            // before onMenuClick(i, false) runs.
                            view.findViewById(R.id.dot_unread).setVisibility(View.GONE);
                            mOnItemClickDifListener.onMenuClick(i, false);
                        }
                    });
                    // Receives the whole notification because the read state (mState) is kept per
                    // notification, not per article.
                    bindWarning(view, mList.get(i), bean);
                    final int index = j;
                    // This is also replaced for each article, so a tap on the sliding menu reports
                    // the index of the last bound article.
                    articleHolder.slidingMenu.setCustomOnClickListener(() -> {
                        if (mOnItemClickDifListener != null) {
                            mOnItemClickDifListener.onItemClick(view, i, index, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * mState 0 hides the unread dot and any other value shows it; the creation time is shown as
     * hours and minutes.
     */
    private void bindNormal(View view, NotifyBean bean, NotifyBean.ArticlesBean articlesBean) {
        View dot = view.findViewById(R.id.dot_unread);
        dot.setVisibility(bean.mState == 0 ? View.GONE : View.VISIBLE);
        TextView tv_time = (TextView) view
                .findViewById(R.id.tv_time);
        tv_time.setText(
                DifDateUtils.unixTimestampToDate(bean.mCreateTime, "HH:mm"));
    }

    /**
     * mState 0 hides the dot and removes the title padding; any other state shows the dot and sets
     * a 50 px right padding on the title. A recycled view needs both branches.
     */
    private void bindWarning(View view, NotifyBean bean, NotifyBean.ArticlesBean articlesBean) {
        View dot = view.findViewById(R.id.dot_unread);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        dot.setVisibility(bean.mState == 0 ? View.GONE : View.VISIBLE);
        if (bean.mState == 0) {
            tvTitle.setPadding(0, 0, 0, 0);
        } else {
            tvTitle.setPadding(0, 0, 50, 0);
        }
        TextView tvLink = (TextView) view.findViewById(R.id.tv_link);
        if (!TextUtils.isEmpty(articlesBean.mUrl)) {
            tvLink.setVisibility(View.VISIBLE);
            tvLink.setText(articlesBean.mUrl);
        } else {
            tvLink.setVisibility(View.GONE);
        }
        // Only the "warning" template draws marks; any other value, including the empty default,
        // leaves the mark layout untouched.
        switch (mTemplate) {
            case "warning":
                setMarks(view, articlesBean.mMarks);
                break;
            default:
                break;
        }
    }

    /**
     * Marks from a recycled row are removed first; an empty or null mark list then returns.
     */
    private void setMarks(View view, List<NotifyBean.ArticleMarkBean> marks) {
        FlexboxLayout flexboxLayout = (FlexboxLayout) view.findViewById(R.id.flex_marks);
        flexboxLayout.removeAllViews();
        if (marks == null || marks.size() == 0) {
            return;
        }
        // If density reports zero, 2 is used so the sizes below are not all zero.
        float scaleDen = view.getContext().getResources().getDisplayMetrics().density;
        if (scaleDen == 0) {
            scaleDen = 2;
        }
        for (NotifyBean.ArticleMarkBean mark : marks) {

            TextView textView = new TextView(view.getContext());
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 2 dp to pixels with rounding: at density 2 this is 4.5, which truncates to
            // 4 px; at density 1.5 it is 3.5, which gives 3 px.
            lp.topMargin = (int) (2 * scaleDen + 0.5f);
            lp.rightMargin = (int) (2 * scaleDen + 0.5f);
            lp.bottomMargin = (int) (2 * scaleDen + 0.5f);
            lp.leftMargin = (int) (2 * scaleDen + 0.5f);
            textView.setLayoutParams(lp);
            // A non-empty colour string goes to Color.parseColor; an unparseable value keeps the
            // primary colour.
            int bgColor = ContextCompat.getColor(view.getContext(), R.color.colorPrimary);
            if (!TextUtils.isEmpty(mark.color)) {
                try {
                    bgColor = Color.parseColor(mark.color);
                } catch (IllegalArgumentException e) {
                    // keep the primary colour
                }
            }
            // Corner radius of 9 dp, truncated without rounding, for example 18 px at density 2.
            RoundShapeDrawable drawable = new RoundShapeDrawable((int) (9 * scaleDen), bgColor);
            textView.setBackground(drawable);
            textView.setText(mark.text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(10);
            // Padding of 8 dp left and right and 2 dp top and bottom, each truncated to whole
            // pixels.
            textView.setPadding((int) (8 * scaleDen), (int) (2 * scaleDen), (int) (8 * scaleDen), (int) (2 * scaleDen));
            flexboxLayout.addView(textView);
            // Leaving the loop after the first entry means a row shows at most one mark, however
            // long the list is.
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a notification with 2 articles returns 12. A null notification or a null
        // article list returns 0, which onCreateViewHolder treats as zero blocks.
        NotifyBean notification = mList.get(position);
        if (notification != null && notification.mArticles != null) {
            return 10 + notification.mArticles.size();
        }
        return 0;
    }

    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    /**
     * The listener field is read when the click happens, so a listener set after binding still
     * receives clicks.
     */
    private void setItemClick(final View view, final int i, final int j, final boolean isLink) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickDifListener != null) {
                    mOnItemClickDifListener.onItemClick(view, i, j, isLink);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickDifListener) {
        mOnItemClickDifListener = onItemClickDifListener;
    }

    /**
     * In onItemClick, data is the article index within the row. In onMenuClick, isDelete is true
     * for the delete action and false for mark-read.
     */
    public interface OnItemClickListener {
        void onItemClick(final View view, final int position, final int data, boolean isLink);

        void onMenuClick(final int position, boolean isDelete);
    }

    /**
     * Looks up the sliding menu and its two action views once for each inflated row, so binding
     * does not search for them again.
     */
    private class ArticleHolder extends RecyclerView.ViewHolder {

        TextView menuDelete;
        TextView menuRead;
        SlidingMenu slidingMenu;

        public ArticleHolder(View itemView) {
            super(itemView);
            slidingMenu = (SlidingMenu) itemView.findViewById(R.id.slidingMenu);
            menuDelete = (TextView) itemView.findViewById(R.id.tv_menu_delete);
            menuRead = (TextView) itemView.findViewById(R.id.tv_menu_read);
        }
    }
}
