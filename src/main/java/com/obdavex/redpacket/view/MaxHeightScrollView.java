package com.obdavex.redpacket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obdavex.redpacket.utils.DensityUtilsKt;

/**
 * a ScrollView that has a max height
 */
public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The height spec from the parent is replaced, never combined: the content can always grow to
     * 300dp and scrolls beyond that, even where the parent offered less or an exact size.
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets short content stay shorter than 300dp, whereas EXACTLY would always fill
        // 300dp.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(DensityUtilsKt.dpToPx(getContext(), 300f), MeasureSpec.AT_MOST));
    }
}
