// Stand-in for Matisse 0.5 (com.zhihu.matisse; not served by any registry): why a Filter refuses
// an item.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
}
