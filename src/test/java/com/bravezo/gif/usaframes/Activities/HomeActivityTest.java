/*
 * Drives HomeActivity under Robolectric. A click on the pick button must start an image pick, and
 * the result fed back through ShadowActivity.receiveResult decides whether the static bitmap1 is
 * filled and the editor started. bitmap1 outlives each test, so the cancel test clears it first to
 * stay independent of test order.
 */
package com.bravezo.gif.usaframes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bravezo.gif.usaframes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the manifest's launcher, as the app's start does, and shows what its screen says. */
    private HomeActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Casting the activity to HomeActivity on return makes the test fail unless the manifest's
        // launcher is this screen.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views and click
        // listener exist before the click.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(launcher.getSimpleName() + " shows: " + ShadowView.innerText(activity.getWindow().getDecorView()));
        return (HomeActivity) activity;
    }

    @Test
    public void pickedPhotoIsDecodedAndOpensTheEditor() throws Exception {
        HomeActivity home = launch();
        home.findViewById(R.id.button_pick).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File png = folder.newFile("photo.png");
        // A real 30x20 PNG on disk lets the file Uri be opened and decoded through the
        // ContentResolver. The size checks below then prove the bitmap came from this file.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        assertEquals(30, HomeActivity.bitmap1.getWidth());
        assertEquals(20, HomeActivity.bitmap1.getHeight());
        assertEquals(SelectedImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPickChangesNothing() throws Exception {
        HomeActivity.bitmap1 = null;
        HomeActivity home = launch();
        home.findViewById(R.id.button_pick).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent pick = shadow.getNextStartedActivity();
        // Both results must hit the early return: a cancel that still carries data, and an OK with
        // no data at all.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("file:///photo.png")));
        shadow.receiveResult(pick, Activity.RESULT_OK, null);

        assertNull(HomeActivity.bitmap1);
        // The pick intent was already taken by the earlier getNextStartedActivity, so null here
        // means no editor was started.
        assertNull(shadow.getNextStartedActivity());
    }
}
