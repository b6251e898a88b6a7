// Stand-in for SmartRefreshLayout's RefreshLayout (1.0.x names): the layout handed to the listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadmore();
}
