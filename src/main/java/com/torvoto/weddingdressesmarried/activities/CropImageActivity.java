/*
 * Hosts image cropping. It reads the chosen image path from the intent into AppState, adds the
 * fragment from CropFragmentFactory on first creation and shows a banner ad. onImageCropped takes
 * the cropped bitmap, saves it through AppState and opens ImageEditorActivity1 with the saved
 * path. It then closes this screen and any registered album image grid. AppState is updated so the
 * editor starts from an empty item list and sees whether a face change is in progress.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvoto.weddingdressesmarried.AdUnits;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.fragments.CropFragmentFactory;
import com.torvoto.weddingdressesmarried.utils.AppState;

public class CropImageActivity extends AppCompatActivity {
    /**
     * Path of the image being cropped; null when the intent carries neither extra.
     */
    String imagePath;
    /**
     * Banner setup: the ad view goes into layoutViewAdd, which must be a LinearLayout, and the
     * container is shown on load and hidden on failure.
     */
    public void loadAd() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        final View adLayout = findViewById(R.id.layoutViewAdd);
        mAdView.setAdUnitId(AdUnits.BANNER_ID);
        ((LinearLayout) adLayout).addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("EAA12DC21F528DB96F58BC191A31B40A")
                    .addTestDevice("5C32C489C9B4B5D3C7FC9D552B5293FC")
                    .addTestDevice("6E208D529DFBDE3E3E98F0E51EBB0758")
                    .addTestDevice("280D2317F9F8A4D8902398869A80B9E5")
                    .addTestDevice("3CFD553BE12A3F91EBDB0880ADC909A5")
                    .addTestDevice("793654FCB0DB96F1208853352E55BEEF")
                    .build();

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Hide the ad
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Show the ad
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });
    }
    private void readImagePath() {
        // selected_image wins when present; otherwise selected_phone_image is read, which gives
        // null if it is also absent.
        if (getIntent().hasExtra("selected_image"))
            imagePath = getIntent().getExtras().getString("selected_image");
        else
            imagePath = getIntent().getStringExtra("selected_phone_image");

        // Copied into AppState so the path can be read without this activity's intent.
        AppState.selectedImagePath = imagePath;
    }

    public void onImageCropped(Bitmap bitmap) {
        // Earlier editor items are cleared so the editor opens with none.
        AppState.editorItems.clear();
        // faceChanged is only raised here, in change-face mode; otherwise it keeps its current
        // value.
        if (AppState.changeFaceMode)
            AppState.faceChanged = true;
        // The path returned by AppState.saveBitmap is what the editor receives under "cropfile".
        String outputPath = AppState.saveBitmap(this, bitmap);
        Intent i = new Intent(CropImageActivity.this, ImageEditorActivity1.class);
        i.putExtra("cropfile", outputPath);
        startActivity(i);
        // Finishes the album grid if one is registered, so backing out of the editor does not land
        // on it.
        if (AlbumsImagesActivity.instance != null)
            AlbumsImagesActivity.instance.finish();
        // Placed right after startActivity so the slide animation applies to this switch.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }
    @Override
    public void onBackPressed(){
        // Clears faceChanged before leaving, as the album screens do.
        AppState.faceChanged=false;
        super.onBackPressed();
        finish();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        loadAd();
        // The path is stored before the crop fragment is added.
        readImagePath();
        // After recreation the fragment manager restores the crop fragment itself; adding it again
        // would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, CropFragmentFactory.newInstance()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
