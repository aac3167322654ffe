/*
 * Fills the editor's save folder with small GIFs and opens ViewPagerGalleryActivity on them. The
 * tests check the start page, paging, the toolbar and arrows, share and delete behind a
 * confirmation dialog, the back key, and getImageUri. The paths come back from
 * SelectedImageActivity.filestorage, and the tests index them as the gallery's pages. Dialog
 * buttons are pressed through answer, which clicks the latest AlertDialog's button and then idles
 * the main looper.
 */
package com.bravezo.gif.usaframes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bravezo.gif.usaframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerGalleryActivityTest {
    /** Writes count GIFs into the folder that the editor saves to, and returns their paths. */
    private static List<String> writeGifs(int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BravezoFramesGif");
        // mkdirs first so the writes succeed when the folder does not exist yet.
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Each file is an 8x6 GIF named BravezoFramesGif0.gif, BravezoFramesGif1.gif and so
            // on.
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "BravezoFramesGif" + i + ".gif"));
        }
        // Returns the app's own listing rather than the written names, so the paths come in the
        // app's order.
        return SelectedImageActivity.filestorage();
    }

    private static ViewPagerGalleryActivity open(Intent intent) {
        return Robolectric.buildActivity(ViewPagerGalleryActivity.class, intent).setup().get();
    }

    /** Clicks a button of the dialog that the last click opened. */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's click posted to the main looper before the test checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAtLastOrGivenPageAndTapTogglesToolbar() throws Exception {
        writeGifs(3);
        ViewPagerGalleryActivity gallery = open(new Intent());
        ViewPager pager = gallery.findViewById(R.id.pager1);
        assertEquals(3, pager.getAdapter().getCount());
        // With no position extra the gallery opens on the last page, index 2 of 3. The next line
        // shows that a position extra of 0 opens the first page instead.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, open(new Intent().putExtra("position", 0)).viewPager.getCurrentItem());

        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // The pager's first child is expected to be an ImageView that already holds a drawable.
        View page = pager.getChildAt(0);
        assertNotNull(((ImageView) page).getDrawable());
        View toolbar = gallery.findViewById(R.id.linear_toolbar);
        // Each tap on the page flips the toolbar between GONE and VISIBLE.
        page.performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        View arrows = gallery.findViewById(R.id.imageview_arrows);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. This is one
        // finger going down at (1, 1), which must hide the arrows hint.
        arrows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, arrows.getVisibility());
    }

    @Test
    public void shareAsksThenSendsTheCurrentFile() throws Exception {
        List<String> files = writeGifs(2);
        ViewPagerGalleryActivity gallery = open(new Intent().putExtra("position", 0));
        gallery.imageView_share.performClick();
        // The negative button must start nothing. Sharing only happens after the positive one.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(gallery).getNextStartedActivity());

        gallery.imageView_share.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Its stream is the file Uri of
        // page 0, the first listed path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(files.get(0))), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(gallery.getString(R.string.app_name)));
    }

    @Test
    public void deleteAsksThenRemovesTheCurrentFileAndClosesWhenNoneAreLeft() throws Exception {
        List<String> files = writeGifs(2);
        // The gallery opens on page 1, so the second file is the one deleted. A negative answer
        // keeps both files. The first positive answer removes only that file and shrinks the pager
        // to one page. Deleting the last file closes the gallery.
        ViewPagerGalleryActivity gallery = open(new Intent().putExtra("position", 1));
        gallery.imageView_delete.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, SelectedImageActivity.filestorage().size());

        gallery.imageView_delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(files.get(1)).exists());
        assertEquals(1, gallery.viewPager.getAdapter().getCount());
        assertFalse(gallery.isFinishing());

        gallery.imageView_delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // List equality compares elements across implementations, so an empty ArrayList matches
        // any empty listing.
        assertEquals(new ArrayList<String>(), SelectedImageActivity.filestorage());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void backReturnsHome() throws Exception {
        writeGifs(1);
        ViewPagerGalleryActivity gallery = open(new Intent());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    /** The media store that Robolectric lacks: it hands out one Uri and takes the image's bytes. */
    public static class MediaProvider extends ContentProvider {
        /**
         * insert returns this fixed Uri for any values, which is what getImageUri must hand back.
         */
        static final Uri IMAGE = Uri.parse("content://media/external/images/media/7");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return IMAGE;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Writes go to /dev/null, so the image bytes are accepted and discarded.
            return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_WRITE_ONLY);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void getImageUriReturnsTheMediaStoreUri() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the gallery's media store calls to
        // MediaProvider. It must happen before getImageUri is called.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        writeGifs(1);
        ViewPagerGalleryActivity gallery = open(new Intent());
        assertEquals(MediaProvider.IMAGE, gallery.getImageUri(gallery, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
