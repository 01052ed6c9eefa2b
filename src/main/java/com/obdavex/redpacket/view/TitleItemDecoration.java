package com.obdavex.redpacket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.obdavex.redpacket.bean.ContactBean;

import java.util.List;

/**
 * 悬浮 字母分组 item
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * This list must hold the adapter's items in the same order, because layout positions are used
     * directly as indices into it.
     */
    private List<ContactBean> contacts;
    private Paint paint;
    private Rect textBounds;
    private int headerHeight;

    private static int dividerColor = Color.parseColor("#FFDFDFDF");
    private static int textColor = Color.parseColor("#FF000000");
    private static int textSize;

    public TitleItemDecoration(Context context, List<ContactBean> contacts) {
        this.contacts = contacts;
        paint = new Paint();
        textBounds = new Rect();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30, context.getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16, context.getResources().getDisplayMetrics());

        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        // A header is drawn for position 0 and wherever an item's letters differ from the previous
        // item's. Items whose letters are null get no header.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();// 获取position

            if (position > -1) {
                if (position == 0) {
                    drawHeader(c, left, right, child, params, position);
                } else if (contacts.get(position).getLetters() != null && // 判空验证
                        !contacts.get(position).getLetters().equals(contacts.get(position - 1).getLetters())) {
                    drawHeader(c, left, right, child, params, position);
                }
            }
        }
    }

    private void drawHeader(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        paint.setColor(dividerColor);
        // The header fills the headerHeight gap that getItemOffsets reserved above the child,
        // ending at the child's top edge minus its top margin.
        c.drawRect(left, child.getTop() - params.topMargin - headerHeight,
                right, child.getTop() - params.topMargin, paint);

        paint.setColor(textColor);

        paint.getTextBounds(contacts.get(position).getLetters(), 0,
                contacts.get(position).getLetters().length(), textBounds);

        c.drawText(contacts.get(position).getLetters(),
                child.getPaddingLeft(),
                child.getTop() - params.topMargin - (headerHeight / 2 - textBounds.height() / 2), paint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The RecyclerView must use a LinearLayoutManager, or this cast fails.
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (pos == -1) {
            return;
        }
        String tag = contacts.get(pos).getLetters();

        View child = parent.findViewHolderForLayoutPosition(pos).itemView;

        boolean shifted = false;

        // When the first visible item is the last of its group and its bottom rises above
        // headerHeight, the sticky header is pushed up by that overlap. For example, headerHeight
        // 90 and a child bottom at 60 shift it by -30.
        if ((pos + 1 < contacts.size()) && (tag != null && !tag.equals(contacts.get(pos + 1).getLetters()))
                && (child.getHeight() + child.getTop() < headerHeight)) {
            c.save();
            shifted = true;
            //开始位移 每次位移的距离为顶部距离
            c.translate(0, child.getHeight() + child.getTop() - headerHeight);
        }

        paint.setColor(dividerColor);
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + headerHeight, paint);

        paint.setColor(textColor);
        paint.getTextBounds(tag, 0, tag.length(), textBounds);

        c.drawText(tag, child.getPaddingLeft(),
                parent.getPaddingTop() + headerHeight - (headerHeight / 2 - textBounds.height() / 2), paint);

        // This restore is paired only with the save above, so the canvas stack stays balanced.
        if (shifted) {
            c.restore();// 恢复画布到之前保存的状态
        }
    }

    /**
     * These offsets must match the header conditions in onDraw. Otherwise headers are drawn over
     * items, or gaps are left empty.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        int position = params.getViewLayoutPosition();

        if (position > -1) {
            if (position == 0) {
                outRect.set(0, headerHeight, 0, 0);
            } else {
                if (contacts.get(position).getLetters() != null &&
                        !contacts.get(position).getLetters().equals(contacts.get(position - 1).getLetters())) {

                    outRect.set(0, headerHeight, 0, 0);

                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }
}
