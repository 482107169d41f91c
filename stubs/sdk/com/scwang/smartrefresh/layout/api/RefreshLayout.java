// Stand-in for the pull-to-refresh library's layout interface (com.scwang.smartrefresh.layout.api.RefreshLayout, 1.0.x).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {

    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    /** Starts a refresh (the listener is called from the UI queue); false when one is already running. */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    /** Ends the refresh running now after delayed ms. */
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadmore();
}
