// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any registry):
// mangled name of api.RefreshFooter.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public interface f extends RefreshFooter {
}
