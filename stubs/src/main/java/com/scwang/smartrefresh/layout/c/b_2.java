// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any registry):
// mangled name of listener.OnLoadMoreListener, whose callback b(j) is onLoadMore. It extends the
// clear type, so the layout calls it through onLoadMore.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public interface b_2 extends OnLoadMoreListener {
    void b(j refreshLayout);

    @Override
    default void onLoadMore(RefreshLayout refreshLayout) {
        b((j) refreshLayout);
    }
}
