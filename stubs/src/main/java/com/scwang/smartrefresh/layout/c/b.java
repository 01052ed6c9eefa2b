// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any registry):
// the other mangled name of listener.OnLoadMoreListener, whose callback b(RefreshLayout) takes the
// clear layout type (GroupMemberFragment). It extends the clear type, so the layout calls it
// through onLoadMore.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public interface b extends OnLoadMoreListener {
    void b(RefreshLayout refreshLayout);

    @Override
    default void onLoadMore(RefreshLayout refreshLayout) {
        b(refreshLayout);
    }
}
