package com.obdavex.redpacket.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdavex.redpacket.R;

/**
 * 消息提示view
 */
public class RedSpot extends View {

    private int textSize = 25;
    private String text = "";
    private RectF bounds;
    private Paint paint;
    private int textColor = Color.WHITE;
    private int circleColor = Color.RED;
    private Rect textBounds;

    /**
     * The delegated constructor already sets up the paint; this second call replaces it with a
     * fresh one.
     */
    public RedSpot(Context context) {
        this(context, null);
        initPaint();
    }

    public RedSpot(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RedSpot);
        textSize = typedArray.getInteger(R.styleable.RedSpot_rs_text_size, 25);
        textColor = typedArray.getColor(R.styleable.RedSpot_rs_text_color, Color.WHITE);
        text = typedArray.getString(R.styleable.RedSpot_rs_text);
        if (text == null) {
            text = "";
        }
        circleColor = typedArray.getColor(R.styleable.RedSpot_rs_circle_color, Color.RED);
        typedArray.recycle();

        initPaint();
    }

    public RedSpot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        textBounds = new Rect();
        bounds = new RectF();
        paint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(circleColor);

        // draw the shape of 'circle'
        int len;// border of length
        // The smaller side is used for both the width and the height of the circle's box, which is
        // centred in the view like the text.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            len = getMeasuredWidth();
        } else {
            len = getMeasuredHeight();
        }

        // 画外面的圆圈
        bounds.set(getPaddingLeft(), getPaddingTop(),
                len - getPaddingRight(), len - getPaddingBottom());
        bounds.offset((getWidth() - len) / 2f, (getHeight() - len) / 2f);
        // A 360 degree arc drawn with a FILL paint gives a filled circle.
        canvas.drawArc(bounds, 0F, 360F, false, paint);

        // 画里面的文字
        paint.setAntiAlias(true);
        paint.setColor(textColor);

        paint.setTextSize(textSize);

        paint.getTextBounds(text, 0, text.length(), textBounds);

        // The text is centred horizontally, and its baseline sits half the text height below the
        // middle of the view.
        canvas.drawText(text, getWidth() / 2 - textBounds.width() / 2,
                getHeight() / 2 + textBounds.height() / 2,
                paint);
    }

    /**
     * setting the msg cnt
     */
    public RedSpot setCount(int size) {
        // A count of 0 or less hides the view and leaves the old text in place. Counts above 99
        // are shown as "99+". The method returns this so calls can be chained.
        setVisibility(View.VISIBLE);
        if (size > 99) {
            text = "99+";
        } else if (size <= 0) {
            setVisibility(View.GONE);
        } else {
            text = String.valueOf(size);
        }
        invalidate();
        return this;
    }

}
