// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any registry):
// marks a view that the layout shows at its top while a refresh runs.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
