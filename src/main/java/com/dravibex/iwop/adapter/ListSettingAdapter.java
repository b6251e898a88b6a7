/*
 * Feeds a settings list of title strings to a ListView, choosing a top, middle, bottom, single or
 * blank spacer layout by position so the rows read as two groups. Captions come from shared state:
 * row 0 shows the current user's getPhoneWithX() value and row 1 shows an upload-mode caption
 * worked out from UserSetting when setDatas runs. setDatas therefore has to be called before the
 * list is shown, or row 1's caption is null.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.general.UserSetting;
import com.dravibex.iwop.models.UserBean;

import java.util.ArrayList;
import java.util.List;

public class ListSettingAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> datas;
    /**
     * Caption for row 1; stays null until setDatas computes it.
     */
    private String mUploadMethod = null;

    private static final int TYPE_FIRST_ITEM = 0;
    private static final int TYPE_SECOND_ITEM = 1;

    public ListSettingAdapter(Context context) {
        this.datas = new ArrayList<>();
        mContext = context;
    }


    /**
     * Refreshes the upload caption before swapping in the list, so the settings are read again on
     * every data change; the given list is kept by reference.
     */
    public void setDatas(ArrayList datas) {
        setTaskState();
        this.datas = datas;
    }

    /**
     * Picks one of three captions: the manual one when auto upload is off, otherwise the one
     * allowing mobile data when isUploadOn3G is set, else the Wi-Fi-only one.
     */
    private void setTaskState() {
        UserSetting mSetting = UserManager.getInstance().getSetting();
        if (!mSetting.isAutoUpload) {
            mUploadMethod = "手动上传";
        } else if (mSetting.isUploadOn3G) {
            mUploadMethod = "自动上传";
        } else {
            mUploadMethod = "自动上传,仅wifi";
        }
    }


    /**
     * The null check comes first so getCount is never called on null data. Rows 0 and 1, negative
     * positions and positions above the count get type 0; the rest get type 1, e.g. with 6 items,
     * positions 2 to 5 are type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (datas == null||position < 0 || position > getCount() || position <= 1) {
            return TYPE_FIRST_ITEM;
        } else {
            return TYPE_SECOND_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call rather than reusing convertView. With more than one item,
     * position 2 is a blank spacer, 0 and 3 open a group, 1 and the last position close one, and
     * the rest are middle rows; e.g. with 6 items, 4 is middle and 5 is bottom. A single item uses
     * the standalone layout.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (datas.size() > 1) {
            if (position == 2) {
                view = View.inflate(mContext, R.layout.list_item_null, null);
            } else if (position == 0 || position == 3) {
                view = View.inflate(mContext, R.layout.list_item_top, null);
            } else if (position == datas.size() - 1 || position == 1) {
                view = View.inflate(mContext, R.layout.list_item_bottom, null);
            } else {
                view = View.inflate(mContext, R.layout.list_item_middle, null);
            }
        } else {
            view = View.inflate(mContext, R.layout.list_item_single, null);
        }
        // The spacer row gets no title, so position 2 is skipped here.
        if (position != 2){
            ((TextView) view.findViewById(R.id.title)).setText(datas.get(position));
        }
        UserBean mUserBean = UserManager.getInstance().getUser();
        // Only the first two rows carry captions; row 0 also hides its image and is made
        // focusable.
        if (position == 0) {
            ((TextView) view.findViewById(R.id.caption)).setText(mUserBean.getPhoneWithX());
            ((ImageView) view.findViewById(R.id.imageView)).setVisibility(View.INVISIBLE);
            view.setFocusable(true);
        } else if (position == 1) {
            ((TextView) view.findViewById(R.id.caption)).setText(mUploadMethod);
        }
        return view;
    }
}
