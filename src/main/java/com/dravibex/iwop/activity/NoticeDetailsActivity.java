/*
 * Shows one notification as a column of article cards and lets the user delete it from the title
 * bar. The actionStart variants pick the source through intent extras: a plain title and content,
 * a parcelled article, or a message id. Title/content and article entries are drawn once in
 * initView. A message id is fetched from the server by getMsg, which falls back to the local
 * notification database when the request fails, and onResume fetches it again. Every source ends
 * in addItem, which inflates a card into mLLayoutContentBox; deletion goes through
 * NotifyPresenter, whose callback closes the screen on success.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldenix.utils.DifDateUtils;
import com.daldenix.utils.DifViewUtils;
import com.daldenix.utils.Logger;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.db.NotifyDBManager;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.presenter.NotifyPresenter;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.widget.RoundShapeDrawable;
import com.dravibex.iwop.widget.TitleSecondary;
import com.dravibex.networking.network.RetrofitManager;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class NoticeDetailsActivity extends AppBaseActivity {
    /**
     * Holds one inflated card per article; addContents clears it before each redraw, so a refetch
     * replaces the cards instead of appending to them.
     */
    private LinearLayout mLLayoutContentBox;

    /**
     * Created in initVar with ViewCallback; of its callbacks only onDeleteMsg does anything on
     * this screen.
     */
    private NotifyPresenter mPresenter;

    public static void actionStart(Context context, String title, String content) {
        Intent i = new Intent(context, NoticeDetailsActivity.class);
        i.putExtra("title", title);
        i.putExtra("content", content);
        context.startActivity(i);
    }

    public static void actionStart(Context context, NotifyExtraBean bean) {
        Intent i = new Intent(context, NoticeDetailsActivity.class);
        i.putExtra("msgId", bean.mMsgId);
        context.startActivity(i);
    }

    /**
     * The groupId argument is stored as "position" and bean.mGroup as "groupId". The type argument
     * becomes "index", which getMsg uses to show a single article instead of all of them.
     */
    public static void actionStart(Context context, NotifyExtraBean bean, int type, int groupId) {
        Intent i = new Intent(context, NoticeDetailsActivity.class);
        i.putExtra("msgId", bean.mMsgId);
        i.putExtra("groupId", bean.mGroup);
        i.putExtra("mTenantId", bean.mTenantId);
        i.putExtra("index",type);
        i.putExtra("position",groupId);
        context.startActivity(i);
    }

    public static void actionStart(Context context, NotifyBean.ArticlesBean bean) {
        Intent i = new Intent(context, NoticeDetailsActivity.class);
        // The cast needs ArticlesBean to implement Parcelable or it throws at run time; initView
        // reads it back with getParcelableExtra.
        i.putExtra("article", (Parcelable) bean);
        context.startActivity(i);
    }

    public static void actionStartNewTask(Context context, NotifyExtraBean bean) {
        Intent i = new Intent(context, NoticeDetailsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("msgId", bean.mMsgId);
        context.startActivity(i);
    }

    @Override
    protected void initVar() {
        mPresenter = NotifyPresenter.create(mContext, new ViewCallback());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notice_details);

        TitleSecondary  titleSecondary = initTitleSecondary("消息详情");
        // The right-hand title item, labelled and tinted as a delete action, is the only way to
        // delete from this screen.
        titleSecondary.setItemText("删除");
        titleSecondary.setTVrightColor(0xFFF57A79);
        titleSecondary.setItemEnable(true);

        Intent i = getIntent();

        String title = i.getStringExtra("title");
        String content = i.getStringExtra("content");
        String msgId = i.getStringExtra("msgId");
        int position = i.getIntExtra("position", 0);
        int groupId = i.getIntExtra("groupId", 0);
        // groupId and position fall back to 0 when the intent lacks them; the presenter receives
        // position and hands it back through onDeleteMsg.
        titleSecondary.setOnItemClickListener(view ->{
            mPresenter.deleteMsgById(String.valueOf(groupId), msgId, UserManager.getInstance().getUser().mId,position);
        });

        NotifyBean.ArticlesBean article = i.getParcelableExtra("article");



        mLLayoutContentBox = (LinearLayout) findViewById(R.id.l_layout_content_box);

        // Priority is fixed: a title wins over an article, and only when both are absent is the
        // message fetched by id. content may be null, which leaves the body text empty.
        if (title != null) {
            addItem(title, content);
        } else if (article != null) {
            addItem(article, 0, -1);
        } else {
            getMsg();
        }
    }

    /**
     * onResume中刷新数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only a message opened by id is fetched again; the title/content and article entries have
        // nothing to fetch and keep what initView showed.
        if (getIntent().getStringExtra("msgId") != null) {
            getMsg();
        }
    }

    private void getMsg() {
        String msgId = getIntent().getStringExtra("msgId");
        int index = getIntent().getIntExtra("index", -1);

        // The base URL is re-read on every fetch, so a server change in settings applies to the
        // next call.
        String baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // baseURL无效时关闭自定义服务器配置, 并重新获取baseURL
        if (!CommonUtils.isBaseUrlValid(baseURL_SERPARATOR)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseURL_SERPARATOR, ApplicationIWOP.getContext())
                .createReq(LoginApi.class)
                .getHistoryMsg(msgId)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject j) {
                        NotifyBean bean = new Gson().fromJson(j.toString(), NotifyBean.class);
                        if (bean != null) {
                            addContents(bean, index);
                        }
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String message) {
                        Logger.i(1, "dataError:", code, message);
                        // 从缓存获取消息
                        NotifyBean bean = loadMsgFromDb(msgId);
                        if (bean != null) {
                            addContents(bean, index);
                        } else {
                            toastGo("获取详情失败,请稍后重试:" + code + "-" + message);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "fail:" + t.toString());
                        // 从缓存获取消息
                        NotifyBean bean = loadMsgFromDb(msgId);
                        if (bean != null) {
                            addContents(bean, index);
                        } else {
                            toastGo("网络不畅,请稍后重试");
                        }
                    }
                });
    }

    /**
     * Returns null when the database has no row for msgId or the stored JSON does not parse; the
     * parse error is printed and not rethrown.
     */
    private NotifyBean loadMsgFromDb(String msgId) {
        JSONObject data = (new NotifyDBManager(mContext)).getMsg(msgId);
        NotifyBean bean = null;
        if(data != null) {
            try {
                bean = new Gson().fromJson(data.toString(), NotifyBean.class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        return bean;
    }

    private void addContents(NotifyBean bean, int index) {
        // Clearing first keeps repeated calls, such as one from each onResume, from stacking
        // duplicate cards.
        mLLayoutContentBox.removeAllViews();
        // A message without articles leaves the box empty.
        if(bean.mArticles == null){
            return;
        }
        // index -1, the default when no "index" extra was given, draws every article numbered from
        // 0, so only the first hides its top divider. Any other index must be inside mArticles,
        // and that one card gets count 0.
        if (index == -1) {
            for (int i = 0; i < bean.mArticles.size(); i++) {
                NotifyBean.ArticlesBean article = bean.mArticles.get(i);
                addItem(article, i, bean.mCreateTime);
            }
        } else {
            addItem(bean.mArticles.get(index), 0, bean.mCreateTime);
        }
    }

    /**
     * count 0 marks the first card, which hides its top divider. A createTime of -1 hides the date.
     */
    private void addItem(NotifyBean.ArticlesBean bean, int count, long createTime) {
        if (bean == null) {
            return;
        }
        // Inflated against the box for its layout params but not attached, so addView at the end
        // appends it after any earlier cards.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_notice_details_box, mLLayoutContentBox, false);
        //处理顶部分割线
        v.findViewById(R.id.line_top).setVisibility(count == 0? View.GONE : View.VISIBLE);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        setTextOrDisable(tvTitle, bean.mTitle);

        TextView tvLink = (TextView) v.findViewById(R.id.tv_link);
        String t = null;
        // The link row is built only for a non-empty URL; otherwise t stays null and
        // setTextOrDisable hides the row.
        if(bean.mUrl != null && bean.mUrl.length() > 0) {
            t = "插了链接：" + bean.mUrl;
        }
        setTextOrDisable(tvLink, t);
        if(t != null && t.length() > 0) {
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.__record_blue_color));
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(t);
            stringBuilder.setSpan(span, 5, t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLink.setText(stringBuilder);
            // The whole card opens the page only when there is a link.
            setItemClick(v,bean);
        }
        TextView tvDate = (TextView) v.findViewById(R.id.tv_notify_date_top);
        // Callers pass -1 for entries that carry no message time, which hides the date row.
        setTextOrDisable(tvDate, createTime < 0 ? null : DifDateUtils.unixTimestampToDate(createTime, "MM月dd日 HH:mm"));
        TextView tvSubtitle = (TextView) v.findViewById(R.id.tv_subtitle);
        setTextOrDisable(tvSubtitle, bean.mSubtitle);
        // When the title is empty but a subtitle exists, the subtitle moves up: title "" and
        // subtitle "Update" show "Update" in the title slot and hide the subtitle row.
        if (!TextUtils.isEmpty(bean.mSubtitle) && TextUtils.isEmpty(bean.mTitle)) {
            setTextOrDisable(tvTitle, bean.mSubtitle);
            setTextOrDisable(tvSubtitle, null);
        }
        TextView tvCaption = (TextView) v.findViewById(R.id.tv_caption);
        setTextOrDisable(tvCaption, bean.mCaption);
        TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
        // Unlike the other rows, content is set directly and its view stays visible even when the
        // text is null or empty.
        tvContent.setText(bean.mContent);

        FlexboxLayout flexboxLayout = (FlexboxLayout) v.findViewById(R.id.flex_marks);
        setMarks(flexboxLayout, bean.mMarks);

        mLLayoutContentBox.addView(v);
    }

    private void setItemClick(View mView, NotifyBean.ArticlesBean mItem) {

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tenant id is read when the card is clicked, and only the four-argument
                // actionStart supplies it; the default 0 means none, so the extra is left off.
                long tenantId = getIntent().getLongExtra("mTenantId",0);
                Intent intent = new Intent(mContext, PageActivity.class);
                if (tenantId > 0) {
                    intent.putExtra("tenantId", tenantId);
                }
                intent.putExtra("url",mItem.mUrl);

                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Wraps the plain title/content entry in an article bean so it uses the same card layout,
     * without a date and without a divider.
     */
    private void addItem(String title, String content) {
        NotifyBean.ArticlesBean bean = new NotifyBean.ArticlesBean();
        bean.mTitle = title;
        bean.mContent = content;

        addItem(bean, 0, -1);
    }

    private void setMarks(FlexboxLayout flexboxLayout, List<NotifyBean.ArticleMarkBean> marks) {
        // With no marks the flexbox keeps whatever the layout inflated.
        if (marks == null || marks.size() == 0) {
            return;
        }
        flexboxLayout.removeAllViews();
        // Only the first mark is shown, as one rounded label.
        if (marks.size() > 0) {
            NotifyBean.ArticleMarkBean mark = marks.get(0);
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.layout_details_mark, flexboxLayout, false);
            tv.setText(mark.text);
            int color = ContextCompat.getColor(mContext, R.color.colorPrimary);
            // The mark colour is parsed with Color.parseColor; an empty or unparseable value keeps
            // colorPrimary.
            if (!TextUtils.isEmpty(mark.color)) {
                try {
                    color = Color.parseColor(mark.color);
                } catch (IllegalArgumentException e) {
                    // keep the primary colour
                }
            }

            // 15 dp is converted to pixels and used as the label's corner radius.
            tv.setBackground(new RoundShapeDrawable(DifViewUtils.dp2px(mContext,15.0F), color));
            flexboxLayout.addView(tv);
        }
    }

    /**
     * Defaults to GONE, so empty rows collapse and take no space in the card.
     */
    private void setTextOrDisable(TextView view, String text) {
        setTextOrDisable(view, text, false);
    }

    /**
     * 设置TextView的值或隐藏
     * @param view 操作的view
     * @param text 使用text设置TextView, 如果值为空, 使用disable来状态
     * @param disableAsInvisible  如果为true, disable状态使用View.INVISIBLE, 否则使用View.GONE状态
     */
    private void setTextOrDisable(TextView view, String text, boolean disableAsInvisible) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            if (disableAsInvisible) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    private class ViewCallback implements NotifyPresenter.ViewCallback {

        @Override
        public void onNotifyListGet(List<NotifyBean> json) {

        }

        @Override
        public void onLoadMoreNotifyList(List<NotifyBean> list, boolean hasWriteBack) {

        }

        @Override
        public void onCachedGroupGet(List<NotifyGroupBean> list) {

        }

        @Override
        public void onCachedNotifyListGet(List<NotifyBean> model) {

        }

        @Override
        public void onCachedNotifyListUpdate(List<NotifyBean> modelList) {

        }

        @Override
        public void onGroupGet(List<NotifyGroupBean> json) {

        }

        @Override
        public void onDeleteMsg(boolean deleted, String message, int position) {
            // On success the screen closes; otherwise the presenter's message is shown and the
            // screen stays open.
            if (deleted) {finish();} else {toastGo(message);}
        }

        @Override
        public void onFinishLoadMore() {

        }

        @Override
        public void onFinishRefresh() {

        }

        @Override
        public void onSetLoadMoreFinish(boolean isFinishing) {

        }
    }
}
