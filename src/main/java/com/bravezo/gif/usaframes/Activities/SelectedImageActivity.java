/*
 * Shows a photo under a chosen decorative frame, lets the user pick among fifteen frames, and
 * saves a two-frame animated GIF of the result to external storage. onCreate puts the image into a
 * pinch-zoom view and loads the frame thumbnails. It also starts a background loop that swaps
 * between the two images of the current frame every 300 ms as a preview. Tapping a thumbnail sets
 * selectedPosition, the shared index into the paired FRAMES and FRAMES_GIF arrays. The GIF menu
 * item stops the preview and runs SaveGifAsync, which snapshots the layout once per frame image on
 * the UI thread, encodes the two snapshots in the background through generateGIF, and then opens
 * the gallery screen on the new file.
 */
package com.bravezo.gif.usaframes.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.bravezo.gif.usaframes.AnimatedGifEncoder;
import com.bravezo.gif.usaframes.R;
import com.bravezo.gif.usaframes.multitouchtut.MultiTouchView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SelectedImageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "selectedImageAct";
    MultiTouchView multiTouchView_selectedImage;
    FrameLayout frameLayout;
    /**
     * Shared static list; SaveGifAsync appends the save folder's entries to it on each run and
     * never clears it.
     */
    public static ArrayList<String> imagesFilePathsAL =new ArrayList<>();
    /**
     * Set by SaveGifAsync to the save folder path on external storage.
     */
    public static String imageFolder;
    ImageView imageView_selectedframe;
    HorizontalScrollView scrollView;
    LinearLayout linearLayout;
    /**
     * Layout snapshots taken in SaveGifAsync.onPreExecute, the first with the FRAMES image and the
     * second with the FRAMES_GIF image; generateGIF uses them as the GIF's two frames in that
     * order.
     */
    public static Bitmap bitmap_framelayout1,bitmap_f1;
    public static Bitmap bitmap_framelayout11,bitmap_f11;
    Animation zoomins,zoomouts;
    File gifimage;
    public static final String bannerIDFB = "YOUR_FB_BANNER_PLACEMENT_ID";
    AdView adViewFB;
    /**
     * Index into both FRAMES and FRAMES_GIF, from 0 to 14; it starts at 0 to match the frame image
     * set in onCreate.
     */
    int selectedPosition = 0;
    SaveGifAsync saveGifAsync;
    /**
     * Still frame images. Entry i pairs with FRAMES_GIF[i] as the two states of one animated
     * frame, and the thumbnails and onClick cases follow this same order.
     */
    int FRAMES[]={ R.drawable.imagemarco1 ,R.drawable.imagemarco7,R.drawable.imagemarco6,R.drawable.imagemarco8,
            R.drawable.imagemarco9,R.drawable.imagemarco10,R.drawable.imagemarco12,R.drawable.imagemarco13,
            R.drawable.imagemarco14,R.drawable.imagemarco15,R.drawable.imagemarco11,R.drawable.imagemarco2,
            R.drawable.imagemarco3,R.drawable.imagemarco4,R.drawable.imagemarco5};
    int FRAMES_GIF[]={ R.drawable.imagemarco1_1 ,R.drawable.imagemarco7_7,R.drawable.imagemarco6_6,R.drawable.imagemarco8_8,
            R.drawable.imagemarco9_9,R.drawable.imagemarco10_10,R.drawable.imagemarco12_12,R.drawable.imagemarco13_13,
            R.drawable.imagemarco14_14,R.drawable.imagemarco15_15,R.drawable.imagemarco11_11,R.drawable.imagemarco2_2,
            R.drawable.imagemarco3_3,R.drawable.imagemarco4_4,R.drawable.imagemarco5_5};
    /**
     * Loop flag for RunGifImagesAsync. It is set true in onCreate and false when a save starts or
     * the activity is destroyed, and the background loop checks it once per 300 ms tick.
     */
    boolean runGifImagesAsync = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);
        /*for FB Banner Ad */
        adViewFB = new AdView(this, bannerIDFB, AdSize.BANNER_HEIGHT_50);
        RelativeLayout adContainer = findViewById(R.id.fb_add_banner1);
        adContainer.addView(adViewFB);
        /*Load a advertisement*/
        adViewFB.loadAd();
        frameLayout = findViewById(R.id.framelayout);
        multiTouchView_selectedImage =findViewById(R.id.multitouchview_selectedImage);

        /** Zoom animation in & out for photo on paint board **/
        zoomins = AnimationUtils.loadAnimation(SelectedImageActivity.this, R.anim.zoomin1);
        zoomouts = AnimationUtils.loadAnimation(SelectedImageActivity.this, R.anim.zoomout1);
        // A view holds a single animation set this way, so the zoomouts call replaces zoomins.
        multiTouchView_selectedImage.setAnimation(zoomins);
        multiTouchView_selectedImage.setAnimation(zoomouts);

        /*Set Selected Image on multitouch Scalable Imageview*/
        multiTouchView_selectedImage.setPinchWidget(HomeActivity.bitmap1);
        imageView_selectedframe =findViewById(R.id.image_selectedframe);
        // Frame 0 is shown first, matching the initial value of selectedPosition.
        imageView_selectedframe.setBackgroundResource(R.drawable.imagemarco1);

//        length of FRAMES & FRAMES_GIF arrays must be equal
        runGifImagesAsync =true;
        // The preview loop runs on the thread pool so it doesn't hold the serial executor that
        // SaveGifAsync.execute() uses.
        new RunGifImagesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        scrollView = findViewById(R.id.scrollView);
        linearLayout =findViewById(R.id.linearLayout);
        /*Defining imageviews for all frames*/
        ImageView frame_imageview1 = findViewById(R.id.imagemarco1);
        ImageView frame_imageview2 = findViewById(R.id.imagemarco7);
        ImageView frame_imageview3 = findViewById(R.id.imagemarco6);
        ImageView frame_imageview4 = findViewById(R.id.imagemarco8);
        ImageView frame_imageview5 = findViewById(R.id.imagemarco9);
        ImageView frame_imageview6 = findViewById(R.id.imagemarco10);
        ImageView frame_imageview7 = findViewById(R.id.imagemarco12);
        ImageView frame_imageview8 = findViewById(R.id.imagemarco13);
        ImageView frame_imageview9 = findViewById(R.id.imagemarco14);
        ImageView frame_imageview10 = findViewById(R.id.imagemarco15);
        ImageView frame_imageview11 = findViewById(R.id.imagemarco1_1);
        ImageView frame_imageview12 = findViewById(R.id.frame12);
        ImageView frame_imageview13 = findViewById(R.id.frame13);
        ImageView frame_imageview14 = findViewById(R.id.frame14);
        ImageView frame_imageview15 = findViewById(R.id.frame15);

        // Picasso loads each thumbnail resized to 200 by 200 pixels, so the strip does not hold
        // full-size frame bitmaps; thumbnail k shows FRAMES[k-1].
        Picasso.with(SelectedImageActivity.this).load(FRAMES[0]).resize(200,200).into(frame_imageview1);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[1]).resize(200,200).into(frame_imageview2);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[2]).resize(200,200).into(frame_imageview3);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[3]).resize(200,200).into(frame_imageview4);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[4]).resize(200,200).into(frame_imageview5);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[5]).resize(200,200).into(frame_imageview6);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[6]).resize(200,200).into(frame_imageview7);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[7]).resize(200,200).into(frame_imageview8);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[8]).resize(200,200).into(frame_imageview9);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[9]).resize(200,200).into(frame_imageview10);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[10]).resize(200,200).into(frame_imageview11);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[11]).resize(200,200).into(frame_imageview12);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[12]).resize(200,200).into(frame_imageview13);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[13]).resize(200,200).into(frame_imageview14);
        Picasso.with(SelectedImageActivity.this).load(FRAMES[14]).resize(200,200).into(frame_imageview15);

        /*Set onClick on all imageviews of frames*/
        frame_imageview1.setOnClickListener(this);
        frame_imageview2.setOnClickListener(this);
        frame_imageview3.setOnClickListener(this);
        frame_imageview4.setOnClickListener(this);
        frame_imageview5.setOnClickListener(this);
        frame_imageview6.setOnClickListener(this);
        frame_imageview7.setOnClickListener(this);
        frame_imageview8.setOnClickListener(this);
        frame_imageview9.setOnClickListener(this);
        frame_imageview10.setOnClickListener(this);
        frame_imageview11.setOnClickListener(this);
        frame_imageview12.setOnClickListener(this);
        frame_imageview13.setOnClickListener(this);
        frame_imageview14.setOnClickListener(this);
        frame_imageview15.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest intent rather than
        // the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onClick(View v) {
        // Each thumbnail id maps to its index in FRAMES. For example, tapping R.id.frame13 sets
        // selectedPosition to 12 and shows FRAMES[12]; the preview loop reads selectedPosition on
        // its next tick, so it then alternates FRAMES[12] and FRAMES_GIF[12]. An id not listed
        // here changes nothing but still hides the strip.
        switch (v.getId())
        {
            case R.id.imagemarco1:
                selectedPosition = 0;
                imageView_selectedframe.setBackgroundResource(FRAMES[0]);
                break;
            case R.id.imagemarco7:
                selectedPosition = 1;
                imageView_selectedframe.setBackgroundResource(FRAMES[1]);
                break;
            case R.id.imagemarco6:
                selectedPosition = 2;
                imageView_selectedframe.setBackgroundResource(FRAMES[2]);
                break;
            case R.id.imagemarco8:
                selectedPosition = 3;
                imageView_selectedframe.setBackgroundResource(FRAMES[3]);
                break;
            case R.id.imagemarco9:
                selectedPosition = 4;
                imageView_selectedframe.setBackgroundResource(FRAMES[4]);
                break;
            case R.id.imagemarco10:
                selectedPosition = 5;
                imageView_selectedframe.setBackgroundResource(FRAMES[5]);
                break;
            case R.id.imagemarco12:
                selectedPosition = 6;
                imageView_selectedframe.setBackgroundResource(FRAMES[6]);
                break;
            case R.id.imagemarco13:
                selectedPosition = 7;
                imageView_selectedframe.setBackgroundResource(FRAMES[7]);

                break;
            case R.id.imagemarco14:
                selectedPosition = 8;
                imageView_selectedframe.setBackgroundResource(FRAMES[8]);
                break;
            case R.id.imagemarco15:
                selectedPosition = 9;
                imageView_selectedframe.setBackgroundResource(FRAMES[9]);
                break;
            case R.id.imagemarco1_1:
                selectedPosition = 10;
                imageView_selectedframe.setBackgroundResource(FRAMES[10]);
                break;
            case R.id.frame12:
                selectedPosition = 11;
                imageView_selectedframe.setBackgroundResource(FRAMES[11]);
                break;
            case R.id.frame13:
                Log.d("frame", "onClick:13 ");
                selectedPosition = 12;
                imageView_selectedframe.setBackgroundResource(FRAMES[12]);
                break;
            case R.id.frame14:
                selectedPosition = 13;
                imageView_selectedframe.setBackgroundResource(FRAMES[13]);
                break;
            case R.id.frame15:
                selectedPosition = 14;

                imageView_selectedframe.setBackgroundResource(FRAMES[14]);
                break;

        }
        // Hides the thumbnail strip after any tap; the frames menu item shows it again.
        linearLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Lists the full paths of the entries in the BravezoFramesGif folder, creating the folder if
     * needed; the locals hide the static fields of the same names, so neither static is changed.
     */
    public static ArrayList<String> filestorage() {
        ArrayList<String> imagesFilePathsAL =new ArrayList<>();
        /*Storing/loading localpath of file for sharing*/
        String imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "BravezoFramesGif";
        File dir = new File(imageFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            // File.list returns null when the path is not a readable directory, so the loop then
            // throws; the catch swallows that and the method returns an empty list.
            for (String file : dir.list()) {
                imagesFilePathsAL.add(dir.getAbsolutePath() + File.separator + file);
            }
            Log.d(TAG, "onCreate: " + imagesFilePathsAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagesFilePathsAL;
    }
    /**
     * Saves the current composition as a GIF in three steps. onPreExecute takes the two snapshots
     * on the UI thread, doInBackground encodes them and writes the file, and onPostExecute either
     * reports a failure or opens the gallery screen. It is started with execute() from the GIF
     * menu item.
     */
    class SaveGifAsync extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;

        boolean running = false;

        @Override
        protected Void doInBackground(Void... params) {
            /*Storing/loading localpath of file for sharing*/
            imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "BravezoFramesGif";
            File dir = new File(imageFolder);
            if (!dir.exists()) {
                Log.e("dir","onClick: mkdir");
                dir.mkdirs();
            }
            try{
                // Appends every entry of the folder to the static list, so each save lists the
                // existing files again; a null listing is caught as in filestorage.
                for (String file : dir.list()) {
                    imagesFilePathsAL.add(dir.getAbsolutePath() + File.separator + file);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // The name carries the current time in milliseconds, so each save writes a new file
            // instead of replacing an earlier one.
            gifimage = new File(dir, "BravezoFramesGif"+System.currentTimeMillis()+".gif");
            Log.d(TAG, "onOptionsItemSelected: "+gifimage);
            // A failed write leaves no file, and onPostExecute then opens no gallery.
            try (FileOutputStream outStream = new FileOutputStream(gifimage)) {
                // generateGIF builds the whole GIF in memory, and a single write puts it on disk;
                // try-with-resources closes the stream whether or not the write fails.
                outStream.write(generateGIF());
            } catch (Exception e) {
                e.printStackTrace();
                gifimage.delete();
            }
//                    Scaning media to index gif image in gallery immediately after create
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{gifimage.getPath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;

            progressDialog = ProgressDialog.show(
                    SelectedImageActivity.this,
                    SelectedImageActivity.this.getResources().getString(R.string.gif),
                    SelectedImageActivity.this.getResources().getString(R.string.gif_msg) + "\n"
                            + SelectedImageActivity.this.getResources().getString(R.string.gifmsg) );


            // Views can only be drawn on the UI thread, so the snapshots are taken here, before
            // doInBackground. The layout is captured twice, once with each image of the selected
            // pair set as the frame's background. Each drawing-cache bitmap is copied into its own
            // ARGB_8888 bitmap so the two snapshots stay distinct.
            View v = findViewById(R.id.framelayout);
            v.setDrawingCacheEnabled(true);
            imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
            bitmap_framelayout1 = v.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            imageView_selectedframe.setBackgroundResource(FRAMES_GIF[selectedPosition]);
            bitmap_framelayout11 = v.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();
            // doInBackground deletes the file when the write fails, so a missing file means
            // failure; the user then sees a toast and stays on this screen.
            if (!gifimage.exists()) {
                Toast.makeText(SelectedImageActivity.this, R.string.gif_failed, Toast.LENGTH_LONG).show();
                return;
            }
            Intent i = new Intent(SelectedImageActivity.this,ViewPagerGalleryActivity.class);
            // The gallery screen receives the GIF's path string under the key gifimage.
            i.putExtra("gifimage",gifimage.toString());
            startActivity(i);
        }
    }

    public byte[] generateGIF() {
        // The GIF's frames are the two layout snapshots from onPreExecute: first with the still
        // image, then with its animated partner. They must be set before this runs, which
        // SaveGifAsync ensures by calling it from doInBackground.
        ArrayList<Bitmap> frames = new ArrayList<>();
        bitmap_f1 = BitmapFactory.decodeResource(getResources(), R.drawable.imagemarco1);
        bitmap_f11 = BitmapFactory.decodeResource(getResources(), R.drawable.imagemarco6);
        frames.add(bitmap_framelayout1);
        frames.add(bitmap_framelayout11);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();

        // A repeat count of 1000 is set before start. The encoder then writes into the in-memory
        // stream bos, and finish completes the data before it is returned as a byte array.
        encoder.setRepeat(1000);
        encoder.start(bos);
        for (Bitmap frame : frames) {
            encoder.addFrame(frame);
        }
        encoder.finish();
        return bos.toByteArray();
    }
    /**
     * Drives the live preview. The background loop sleeps 300 ms, flips change and publishes
     * progress; onProgressUpdate then runs on the UI thread and sets the frame's background to the
     * still or animated image at selectedPosition. With two states, each image shows for about 300
     * ms, so one full cycle takes about 600 ms.
     */
    class RunGifImagesAsync extends AsyncTask {
        private boolean change = true;
        @Override
        protected Object doInBackground(Object[] params) {
            while (runGifImagesAsync) {
                try {
                    // An interrupt is only logged and the loop goes on; the loop stops when
                    // runGifImagesAsync is false.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                change = !change;
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            if (change) {
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
            } else {
                imageView_selectedframe.setBackgroundResource(FRAMES_GIF[selectedPosition]);
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*Inflating menu */
        getMenuInflater().inflate(R.menu.gif,menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.frames:
              // Shows the thumbnail strip that onClick hides.
              linearLayout.setVisibility(View.VISIBLE);
              break;
            case R.id.gif:
                // Stopping the preview leaves the frame on whichever image the loop set last.
                // onPreExecute sets each image itself before taking each snapshot, so the GIF does
                // not depend on where the loop stopped. A new task is made for each save because
                // an AsyncTask instance can run only once.
                runGifImagesAsync =false;
                saveGifAsync = new SaveGifAsync();
                saveGifAsync.execute();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // The preview runs only while the editor is open.
        runGifImagesAsync = false;
        // The null check covers the case where the banner was never created.
        if (adViewFB != null) {
            adViewFB.destroy();
        }
        super.onDestroy();
    }
}
