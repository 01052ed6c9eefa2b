// Stand-in for Matisse 0.5 (com.zhihu.matisse; not served by any registry): one media item, as a
// Filter receives it.
package com.zhihu.matisse.internal.entity;

public class Item {
}
