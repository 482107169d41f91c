// Stand-in for the pull-to-refresh library's refresh + load-more callback (com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener, 1.0.x).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadmoreListener extends OnRefreshListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
