/*
 * Keeps text items and a selected index: onDraw paints the selected row with one neighbour above
 * and below, and onTouchEvent turns vertical drags into whole-row steps and, on release with a
 * listener set, posts a LoopRunnable.
 */
package com.lanlelia.nvchuang.common;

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
 * A looping wheel of text items: the selected item is drawn in the middle with its neighbours
 * above and below; dragging up or down moves the selection one item per row height, wrapping
 * around at either end, and lifting the finger reports the selection to loopListener.
 */
public class LoopView extends View {

    LoopListener loopListener;
    List<String> arrayList = new ArrayList<String>();
    private int selectedIndex;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private float lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 36 * density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    static int getSelectedIndex(LoopView loopView) {
        return loopView.selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        for (int row = -1; row <= 1; row++) {
            // Wraps negatives too: selected 0, row -1, size 5 gives (-1 % 5 + 5) % 5 = 4, the last
            // item.
            int index = ((selectedIndex + row) % size + size) % size;
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centres each text vertically on its row
            // line.
            canvas.drawText(arrayList.get(index), getWidth() / 2f, middle + row * rowHeight - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = arrayList.size();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what lets the later move and up events reach this
                // view.
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up makes this positive and moves to later items; the cast drops partial
                // rows.
                int rows = (int) ((lastY - event.getY()) / rowHeight);
                if (rows != 0 && size > 0) {
                    selectedIndex = ((selectedIndex + rows) % size + size) % size;
                    // Only the rows used are taken off: with 36 px rows, an 80 px drag moves 2
                    // rows and keeps 8 px toward the next step.
                    lastY -= rows * rowHeight;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (loopListener != null && size > 0) {
                    // Posted so it runs after this touch event returns, not inside it.
                    post(new LoopRunnable(this));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
