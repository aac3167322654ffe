/*
 * Encodes two solid 4x3 frames into memory through start, addFrame and finish. It then reads the
 * bytes back with ImageIO to check the frame count and each frame's colour.
 */
package com.bravezo.gif.usaframes;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, so any pixel shows the frame's colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void framesComeBackInOrderWithTheirColours() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        encoder.addFrame(solid(Color.RED));
        encoder.addFrame(solid(Color.BLUE));
        encoder.finish();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(2, reader.getNumImages(true));
        // (3, 2) is the bottom-right pixel of the 4x3 frame. Red must come back exactly in frame 0
        // and blue in frame 1, so both the order and the colours survive encoding.
        assertEquals(Color.RED, reader.read(0).getRGB(3, 2));
        assertEquals(Color.BLUE, reader.read(1).getRGB(3, 2));
    }
}
