// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any registry):
// mangled name of api.RefreshLayout. The layout implements j, so either type reaches the same object.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface j extends RefreshLayout {
}
