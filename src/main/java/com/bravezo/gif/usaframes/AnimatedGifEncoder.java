package com.bravezo.gif.usaframes;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

/**
 * Writes Bitmaps as the frames of an animated GIF, each shown for 300 ms like the editor's
 * preview; the first frame fixes the size. The encoding itself is gifencoder's.
 */
public class AnimatedGifEncoder {
    private final ImageOptions options = new ImageOptions().setDelay(300, TimeUnit.MILLISECONDS);
    private int repeat;
    private OutputStream out;
    private GifEncoder encoder;

    /**
     * The loop count written into the GIF; 0 loops forever.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void start(OutputStream out) {
        this.out = out;
    }

    public void addFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] rgb = new int[width * height];
        frame.getPixels(rgb, 0, width, 0, 0, width, height);
        try {
            if (encoder == null) {
                encoder = new GifEncoder(out, width, height, repeat);
            }
            encoder.addImage(rgb, width, options);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void finish() {
        try {
            encoder.finishEncoding();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
