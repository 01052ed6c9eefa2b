// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any registry):
// the layout as its refresh and load-more callbacks see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
