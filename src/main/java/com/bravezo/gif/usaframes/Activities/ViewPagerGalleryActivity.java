/*
 * Shows saved GIF files in a swipeable pager and lets the user share or delete the page being
 * viewed. onCreate loads the path list from SelectedImageActivity.filestorage() and wires the
 * toolbar buttons. It then builds the pager through updateViewPager and jumps to the index passed
 * in the intent. The inner ImagesAdapter reads the shared imagesAL list for every page, so any
 * change to that list must be followed by notifyDataSetChanged or a new adapter. An interstitial
 * ad is requested at creation and shown as soon as it loads; on failure, the second SDK's ad is
 * shown one second later.
 */
package com.bravezo.gif.usaframes.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.bravezo.gif.usaframes.R;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ViewPagerGalleryActivity extends Activity implements InterstitialAdListener {

    private static final String TAG = "GalleryAct";
    /**
     * Static, so the one adapter instance is shared by the class; it is replaced on every
     * updateViewPager call and must stay in step with imagesAL.
     */
    static ImagesAdapter imagesadapter;

    /**
     * FACEBOOK ADS CODE
     */
    public static final String bannerIDFB = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static final String interstitialIDFB = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    AdView adViewFB;
    private InterstitialAd interstitialAd_fb;

    /**
     * Creates a fresh interstitial with this activity as listener, so onAdLoaded and onError below
     * drive what happens after the request.
     */
    private void loadInterstitialAdFB() {
        // Instantiate an InterstitialAd object.
        interstitialAd_fb = new InterstitialAd(getApplicationContext(), interstitialIDFB);
        interstitialAd_fb.setAdListener(this);
        // Load the ad
        interstitialAd_fb.loadAd();
    }

    @Override
    public void onDestroy() {
        // Both ad objects are created in onCreate, but the null checks let this run even if
        // creation did not get that far.
        if (interstitialAd_fb != null) {
            interstitialAd_fb.destroy();
        }
        if (adViewFB != null) {
            adViewFB.destroy();
        }
        super.onDestroy();
    }

    /**
     * STARTAPP ADS CODE
     */
    StartAppAd startAppAd;

    /**
     * Backing list of absolute file paths; page index N in the pager is element N here, and shared
     * and deleted files are looked up by the current page index.
     */
    ArrayList<String> imagesAL = new ArrayList<>();
    ImageView imageView_share, imageView_arrows, imageView_left, imageView_right;
    RelativeLayout relativeLayout;
    LinearLayout linearLayout;
    /**
     * Starts at 0 and is only set from the intent after the first updateViewPager call, so the
     * first adapter opens on page 0 before setCurrentItem moves it.
     */
    int position;
    ViewPager viewPager;
    ImageView imageView_delete;
    /**
     * Tracks toolbar visibility so each tap on a page can flip it.
     */
    boolean actionBarHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_viewpagergallery);

        startAppAd = new StartAppAd(this); /**STARTAPP ADS CODE*/
        loadInterstitialAdFB(); /**FACEBOOK ADS CODE*/

        /**FACEBOOK ADS CODE*/
        adViewFB = new AdView(this, bannerIDFB, AdSize.BANNER_HEIGHT_50);
        RelativeLayout adsLayout = findViewById(R.id.fb_add_banner2);
        adsLayout.addView(adViewFB);
        adViewFB.loadAd();

        Intent i = getIntent();

        // Replaces the empty list created at the field declaration with the stored paths;
        // everything below indexes into this list.
        imagesAL = SelectedImageActivity.filestorage();


        Log.e("TAG", "onCreate: " + position);

        linearLayout = findViewById(R.id.linear_toolbar);
        imageView_share = findViewById(R.id.imageView_share);
        imageView_delete = findViewById(R.id.imageview_delete);
        imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ViewPagerGalleryActivity.this)//
                        .setMessage("Gif Image can't be shared with some social networking app's. Do you want to share with other app's")//
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                // The shared file is whichever page is visible when the user
                                // confirms, not the page the activity opened on.
                                int pos = viewPager.getCurrentItem();
                                String filePath = imagesAL.get(pos);

                                Log.d(TAG, "onClick:123 " + filePath + "  and " + imagesAL.get(pos));

                                Uri bmpUri = Uri.fromFile(new File(filePath));
                                Log.d(TAG, "onClick: uri" + bmpUri);
                                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                share.putExtra(Intent.EXTRA_TEXT, "\n" + "\n" + "(Shared via - " + getResources().getString(R.string.app_name) + ")" + "\n" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                                startActivity(Intent.createChooser(share, "Select"));
                                dialog.dismiss();
                            }

                        })//
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        })//
                        .setIcon(android.R.drawable.ic_dialog_alert)//
                        .show();

            }
        });

        imageView_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ViewPagerGalleryActivity.this)//
                        .setMessage(getResources().getString(R.string.delete_msg))//
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal is by value, so if the same path appears twice only the
                                // first occurrence is dropped.
                                int pos = viewPager.getCurrentItem();
                                String completeFilePath = imagesAL.get(pos);
                                Log.d(TAG, "onClick: " + completeFilePath);
                                boolean isFileDeleted = deleteFileFromStorage(completeFilePath);
                                imagesAL.remove(completeFilePath);
                                imagesadapter.notifyDataSetChanged();
                                // Rebuilds the adapter and returns to the stored position field,
                                // which is the page the activity opened on rather than the page
                                // just deleted; if that index is now past the end, the pager
                                // clamps it.
                                updateViewPager();
                                // With nothing left to show the activity closes instead of
                                // displaying an empty pager.
                                if (imagesAL.size() <= 0) {
                                    finish();
                                } else {
                                    Log.d(TAG, "onClick: " + isFileDeleted);
                                    dialog.dismiss();
                                    Log.d("TAG", "onClick: ");

                                }
                            }

                        })//
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        })//
                        .show();

            }
        });

        viewPager = findViewById(R.id.pager1);
        setActionBarHidden(false);
        updateViewPager();

        // Defaults to the last index when no extra is given, e.g. 5 paths give page 4.
        position = i.getIntExtra("position", imagesAL.size() - 1);
        viewPager.setCurrentItem(position);
    }

    /**
     * Replaces the adapter rather than only notifying it, which forces every page view to be
     * rebuilt from imagesAL.
     */
    private void updateViewPager() {
        imagesadapter = new ImagesAdapter();
        viewPager.setAdapter(imagesadapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * true hides the toolbar, false shows it.
     */
    private void setActionBarHidden(boolean actionBarHidden) {
        if (actionBarHidden)
            linearLayout.setVisibility(View.GONE);
        else
            linearLayout.setVisibility(View.VISIBLE);
    }

    private void deleteRecordFile(String fName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AnimatedGifLoveFrames" + fName);
        file.delete();
    }

    /**
     * Compresses the bitmap at full JPEG quality into a memory buffer, then inserts the bitmap
     * into the media store under the title "Title" and parses the returned content string as a
     * Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns false when the file could not be removed; the caller still drops the path from the
     * list either way.
     */
    private boolean deleteFileFromStorage(String completeFilePath) {
        return new File(completeFilePath).delete();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then the home screen is started as a new entry.
        super.onBackPressed();
        startActivity(new Intent(ViewPagerGalleryActivity.this, HomeActivity.class));
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d(TAG, "onError: " + adError);
        Log.d(TAG, "onError: adError.getErrorCode() " + adError.getErrorCode());
        Log.d(TAG, "onError: adError.getErrorMessage() " + adError.getErrorMessage());


        // Waits one second before falling back to the other SDK, showing its ad and then loading
        // the next one.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startAppAd.showAd();
                startAppAd.loadAd();
            }
        }, 1000);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the interstitial immediately after it loads, so the ad appears without any user
        // action.
        if (interstitialAd_fb != null) {
            interstitialAd_fb.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    class ImagesAdapter extends PagerAdapter {

        /**
         * Reading the live list size means adding or removing paths changes the page count on the
         * next refresh.
         */
        @Override
        public int getCount() {
            Log.d(TAG, "getCount: " + imagesAL.size());
            return imagesAL.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.d(TAG, "instantiateItem: ");
            // Each page gets its own GifImageView loaded from the file Uri of its path.
            GifImageView gifImageView = new GifImageView(getApplicationContext());
            String filePath = imagesAL.get(position);
            Log.d(TAG, "instantiateItem: filepath" + filePath);
            gifImageView.setImageURI(Uri.fromFile(new File(filePath)));

            /*********ImageView Arrows**/
            imageView_arrows = findViewById(R.id.imageview_arrows);
            // The arrows hint is hidden on its first touch; returning false leaves the touch
            // unconsumed so swiping still reaches the pager.
            imageView_arrows.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    imageView_arrows.setVisibility(View.INVISIBLE);
                    return false;
                }
            });
            container.addView(gifImageView);
            gifImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping any page flips the shared flag, so the toolbar alternates between
                    // shown and hidden across all pages.
                    actionBarHidden = !actionBarHidden;
                    setActionBarHidden(actionBarHidden);
                }
            });
            return gifImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cast matches the view type created in instantiateItem; removing it lets the pager
            // reuse the slot.
            container.removeView((GifImageView) object);
        }

    }
}
