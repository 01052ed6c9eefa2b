// Stand-in for Matisse 0.5 (com.zhihu.matisse; not served by any registry): a rule an item must
// pass to be picked. Android's picker applies no such rule, so filters are not called.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);
}
