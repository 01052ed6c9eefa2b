// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any registry):
// mangled name of listener.OnRefreshListener, whose callback a(j) is onRefresh. It extends the
// clear type, so the layout calls it through onRefresh.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface d_2 extends OnRefreshListener {
    void a(j refreshLayout);

    @Override
    default void onRefresh(RefreshLayout refreshLayout) {
        a((j) refreshLayout);
    }
}
