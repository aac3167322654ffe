/*
 * Opens SelectedImageActivity on a blank 100x50 photo for each test, then checks its animated
 * preview, its frame strip and its GIF save. The checks read the activity's own fields and the
 * resource behind the shown ImageView's background. The preview test destroys the activity itself,
 * so closeEditor checks isDestroyed first to avoid destroying it twice.
 */
package com.bravezo.gif.usaframes.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bravezo.gif.usaframes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Node;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

@RunWith(RobolectricTestRunner.class)
public class SelectedImageActivityTest {
    private ActivityController<SelectedImageActivity> controller;
    private SelectedImageActivity editor;

    @Before
    public void openEditor() {
        // Set before setup, since the editor takes its photo from this static field.
        HomeActivity.bitmap1 = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        controller = Robolectric.buildActivity(SelectedImageActivity.class).setup();
        editor = controller.get();
    }

    @After
    public void closeEditor() {
        if (!editor.isDestroyed()) {
            controller.destroy();
        }
    }

    private int shownFrame() {
        ImageView frame = editor.findViewById(R.id.image_selectedframe);
        // getCreatedFromResId returns the drawable resource id the background was built from,
        // which can be compared with FRAMES and FRAMES_GIF entries.
        return shadowOf(frame.getBackground()).getCreatedFromResId();
    }

    @Test
    public void previewSwapsFrameWithItsVariant() throws Exception {
        Set<Integer> shown = new HashSet<>();
        // Polls at most 30 times, 50 ms apart (about 1.5 s in all), and stops once two different
        // backgrounds have been seen. The sleep lets real time pass, and idle() runs the tasks due
        // on the main looper.
        for (int i = 0; i < 30 && shown.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(shownFrame());
        }
        // Exactly two resources may appear: the first frame and its variant.
        assertEquals(Set.of(editor.FRAMES[0], editor.FRAMES_GIF[0]), shown);
        controller.destroy();
        // Destroying the activity must clear the flag that keeps the preview swapping.
        assertFalse(editor.runGifImagesAsync);
    }

    @Test
    public void framesItemShowsStripAndThumbnailSetsFrame() {
        View strip = editor.findViewById(R.id.linearLayout);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        shadowOf(editor).clickMenuItem(R.id.frames);
        assertEquals(View.VISIBLE, strip.getVisibility());

        editor.findViewById(R.id.frame13).performClick();
        // The frame13 view selects index 12, as positions count from 0.
        assertEquals(12, editor.selectedPosition);
        assertEquals(editor.FRAMES[12], shownFrame());
        assertEquals(View.INVISIBLE, strip.getVisibility());
    }

    @Test
    public void gifItemWritesTwoFrameGifAndOpensGallery() throws Exception {
        shadowOf(editor).clickMenuItem(R.id.gif);
        assertFalse(editor.runGifImagesAsync);
        // Waits up to 30 s for the background save, then idles the main looper. This makes sure
        // the work posted after the save (dismissing the dialog and starting the gallery) has run
        // before the checks.
        editor.saveGifAsync.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<String> files = SelectedImageActivity.filestorage();
        assertEquals(1, files.size());
        File gif = new File(files.get(0));
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "BravezoFramesGif"), gif.getParentFile());
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        assertEquals(2, reader.getNumImages(true));
        View frameLayout = editor.findViewById(R.id.framelayout);
        assertEquals(frameLayout.getWidth(), reader.getWidth(0));
        assertEquals(frameLayout.getHeight(), reader.getHeight(0));
        Node extension = ((IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0"))
                .getElementsByTagName("ApplicationExtension").item(0);
        // The GIF metadata tree keeps the loop block under ApplicationExtension. Its bytes are 1
        // followed by a 16-bit little-endian loop count, so {1, (byte) 1000, 1000 >> 8} is {1,
        // -24, 3}, a count of 1000.
        assertArrayEquals(new byte[]{1, (byte) 1000, 1000 >> 8}, (byte[]) ((IIOMetadataNode) extension).getUserObject());

        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewPagerGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the saved file's path in the "gifimage" extra.
        assertEquals(gif.getPath(), gallery.getStringExtra("gifimage"));
    }
}
