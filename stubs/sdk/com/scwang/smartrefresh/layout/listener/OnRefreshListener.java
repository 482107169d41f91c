// Stand-in for the pull-to-refresh library's refresh callback (com.scwang.smartrefresh.layout.listener.OnRefreshListener, 1.0.x).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
