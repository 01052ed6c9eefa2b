package com.obdavex.redpacket.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text entries: the middle row is the current one, a drag turns the wheel and
 * it settles on the nearest entry when released.
 */
public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    private final List<CharSequence> entries = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentIndex;
    private float dragOffset;
    private float lastY;
    private OnWheelChangedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setEntries(List<? extends CharSequence> list) {
        entries.clear();
        entries.addAll(list);
        if (currentIndex >= entries.size()) {
            setCurrentIndex(Math.max(entries.size() - 1, 0), false);
        }
        invalidate();
    }

    public CharSequence getItem(int index) {
        return entries.get(index);
    }

    public String getCurrentItem() {
        return entries.get(currentIndex).toString();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Moves to the entry at index and tells the listener when that changes the current entry.
     */
    public void setCurrentIndex(int index, boolean animated) {
        int old = currentIndex;
        currentIndex = Math.max(0, Math.min(index, entries.size() - 1));
        dragOffset = 0;
        invalidate();
        if (old != currentIndex && listener != null) {
            listener.onChanged(this, old, currentIndex);
        }
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < entries.size(); i++) {
            float y = centerY + (i - currentIndex) * row + dragOffset;
            if (y < -row || y > getHeight() + row) {
                continue;
            }
            boolean middle = Math.abs(y - centerY) < row / 2;
            paint.setColor(middle ? Color.BLACK : Color.GRAY);
            canvas.drawText(entries.get(i).toString(), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps = Math.round(dragOffset / rowHeight());
                setCurrentIndex(currentIndex - steps, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
