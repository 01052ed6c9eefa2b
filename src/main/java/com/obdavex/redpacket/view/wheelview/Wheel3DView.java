package com.obdavex.redpacket.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel the popups show; it turns and picks as WheelView does.
 */
public class Wheel3DView extends WheelView {

    public Wheel3DView(Context context) {
        super(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
