/*
 * Opens SelectedImageActivity on a 100x50 photo and finds its MultiTouchView. It checks the matrix
 * after the fit, a one-finger drag and a two-finger pinch, each fed as synthetic MotionEvents.
 * Expected values come from the view's laid-out size, so the test holds for whatever size the
 * layout gives it.
 */
package com.bravezo.gif.usaframes.multitouchtut;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bravezo.gif.usaframes.Activities.HomeActivity;
import com.bravezo.gif.usaframes.Activities.SelectedImageActivity;
import com.bravezo.gif.usaframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchViewTest {
    private static void touch(MultiTouchView view, int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // In this obtain overload, the 1, 1 are the x and y precision. The zeros are meta state,
        // button state, device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] values(MultiTouchView view) {
        float[] values = new float[9];
        view.matrix.getValues(values);
        // Keeps only the X scale and the two translations, since the fit and the pinch scale both
        // axes alike.
        return new float[]{values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void photoIsFittedThenDraggedAndPinched() {
        HomeActivity.bitmap1 = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        ActivityController<SelectedImageActivity> controller = Robolectric.buildActivity(SelectedImageActivity.class).setup();
        MultiTouchView view = controller.get().findViewById(R.id.multitouchview_selectedImage);
        // Same arithmetic as fit, using the view's actual size.
        float scale = Math.min(view.getWidth() / 100f, view.getHeight() / 50f);
        float left = (view.getWidth() - 100 * scale) / 2, top = (view.getHeight() - 50 * scale) / 2;
        assertEquals(scale, values(view)[0], 1e-3);
        assertEquals(left, values(view)[1], 1e-3);
        assertEquals(top, values(view)[2], 1e-3);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from (10, 10) to (30, 40) must shift the image by (20, 30).
        touch(view, MotionEvent.ACTION_MOVE, 30, 40);
        touch(view, MotionEvent.ACTION_UP, 30, 40);
        assertEquals(left + 20, values(view)[1], 1e-3);
        assertEquals(top + 30, values(view)[2], 1e-3);

        // A new single-finger down only records a start. The pointer-down that follows changes the
        // count to 2, so neither event moves the image.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The shifted bits name pointer index 1 as the one going down. The spacing starts at 140 -
        // 100 = 40.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        // The fingers move apart symmetrically, so the spacing goes from 40 to 80 while the
        // midpoint stays put.
        touch(view, MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
        // Twice the spacing about the midpoint (120, 100): the midpoint stays where it was.
        assertEquals(2 * scale, values(view)[0], 1e-3);
        // Scaling by 2 about x = 120 maps an old offset t to 120 + 2 * (t - 120), here with t =
        // left + 20 after the drag.
        assertEquals(120 + 2 * (left + 20 - 120), values(view)[1], 1e-3);
        assertEquals(100 + 2 * (top + 30 - 100), values(view)[2], 1e-3);
        controller.destroy();
    }
}
