/*
 * The matrix maps the bitmap onto the view. fit rebuilds the matrix from scratch whenever a bitmap
 * is set or the size changes. onTouchEvent post-concatenates each drag or pinch step onto it, so
 * gestures add up until the next fit. A bitmap set before layout sees a zero size, so it is fitted
 * later by onSizeChanged.
 */
package com.bravezo.gif.usaframes.multitouchtut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one bitmap, fitted and centred at first; one finger drags it, two fingers pinch-zoom it
 * about their midpoint.
 */
public class MultiTouchView extends View {
    /**
     * Package-visible so tests in this package can read the current transform.
     */
    final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private float lastX, lastY, lastSpacing;
    /**
     * Pointers of the last event; 0 after a finger lifts, so the next move only sets a new start.
     */
    private int lastCount;

    public MultiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinchWidget(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio keeps the whole bitmap inside the view: a 100x50 bitmap in a 400x300
        // view gets min(4, 6) = 4, so it is drawn 400x200 and moved down (300 - 200) / 2 = 50.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        // x and y are the first finger's position, or the midpoint of the first two fingers.
        // spacing stays 0 with one finger.
        float x = event.getX(0), y = event.getY(0), spacing = 0;
        if (count > 1) {
            x = (x + event.getX(1)) / 2;
            y = (y + event.getY(1)) / 2;
            spacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        // Deltas apply only to a move with the same pointer count as the last event. Any other
        // event just records a new start, so a second finger landing doesn't jump the image from
        // one finger's position to the midpoint.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastSpacing > 0) {
                // A spacing that grows from 40 to 80 scales by 2 about the midpoint, which stays
                // fixed. The lastSpacing check avoids dividing by zero when both fingers sat on
                // one spot.
                matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastSpacing = spacing;
        lastCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        // Returning true claims the gesture, so the view keeps receiving its later move events.
        return true;
    }
}
