/*
 * Runs a fixed set-up sequence for support fragments inside onCreateView. The context and the
 * inflated layout are stored first, then the arguments, field, view and data hooks run in that
 * order, so each step can rely on the ones before it. Hide/show changes and pager visibility hints
 * both feed one onVisibilityChange hook.
 */
package com.dravibex.iwop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldenix.utils.WeakHandler;

/**
 * support Fragment 基类：initArguments → initVar → initView → loadData
 */
public abstract class AppBaseV4Fragment extends Fragment implements WeakHandler.IHandler {

    protected View mView;
    protected Context mContext;
    protected WeakHandler mHandler = new WeakHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        mView = inflater.inflate(getLayoutId(), container, false);
        // Receives the fragment's arguments bundle, which is null when none were set.
        initArguments(getArguments());
        initVar(mContext);
        initView(savedInstanceState);
        loadData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChange(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before onCreateView, so overrides of onVisibilityChange may see mView and
        // mContext still null.
        onVisibilityChange(isVisibleToUser);
    }

    protected abstract int getLayoutId();

    protected abstract void initArguments(Bundle savedInstanceState);

    protected abstract void initVar(Context context);

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void onVisibilityChange(boolean visible);

    protected abstract void loadData();

    @Override
    public void handleMessage(Message msg) {
    }
}
