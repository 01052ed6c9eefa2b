package com.obdavex.redpacket.view.wheelview;

/**
 * Told when a wheel settles on another entry.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldIndex, int newIndex);
}
