package com.bravezo.gif.usaframes.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bravezo.gif.usaframes.R;

import java.io.InputStream;

/**
 * Start screen: its one button picks a photo, which is kept in bitmap1 for SelectedImageActivity.
 */
public class HomeActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;
    /**
     * Static, so SelectedImageActivity reads the picked photo from here.
     */
    public static Bitmap bitmap1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.button_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
    }

    /**
     * A cancelled pick, or one with no data, leaves this screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap1 = BitmapFactory.decodeStream(in);
            startActivity(new Intent(HomeActivity.this, SelectedImageActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
