/*
 * Hosts the album browser screen: onCreate inflates activity_face, titles the toolbar, places the
 * fragment built by FragmentFactory into simpleFrameLayout and requests a banner ad. After the
 * fragment transaction is committed, the running screen is published through the static instance
 * field, and onDestroy withdraws it. Both back paths reset AppState.faceChanged before the screen
 * closes.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvoto.weddingdressesmarried.AdUnits;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.fragments.FragmentFactory;
import com.torvoto.weddingdressesmarried.utils.AppState;

public class AlbumsActivity extends AppCompatActivity {

    /**
     * Title label inside the toolbar, filled with the Photo string in setupToolbar.
     */
    private TextView titleView;

    /**
     * Set in setupContent after the first fragment is shown, and cleared when that screen is
     * destroyed.
     */
    public static AlbumsActivity instance=null;

    /**
     * Puts the given fragment into simpleFrameLayout using the fragment open transition.
     */
    private void showFragment(Fragment fragment){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so any fragment already in the frame is removed and only one is
        // shown.
        transaction.replace(R.id.simpleFrameLayout,fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Returns null before setupContent has run and after the registered screen is destroyed.
     */
    public static AlbumsActivity getInstance(){
        return instance;
    }

    private void setupToolbar(){
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        titleView=toolbar.findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.Photo));
        setSupportActionBar(toolbar);
    }

    private void setupContent(){
        showFragment(FragmentFactory.newInstance());
        // Set after commit, which only schedules the transaction, so the fragment may not be
        // attached yet when instance becomes non-null.
        instance=this;
    }
    /**
     * Builds a banner AdView, appends it to layoutViewAdd and requests an ad. The listener shows
     * the container when an ad arrives and hides it when loading fails. layoutViewAdd must be a
     * LinearLayout, or the cast throws.
     */
    public void loadAd() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        final View adLayout = findViewById(R.id.layoutViewAdd);
        mAdView.setAdUnitId(AdUnits.BANNER_ID);
        ((LinearLayout) adLayout).addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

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
    /**
     * Takes a View so it can serve as a click handler; clears faceChanged and closes the screen
     * directly.
     */
    public void onBackFace(View v){
        AppState.faceChanged=false;
        finish();
    }

    @Override
    public void onBackPressed(){
        // The flag is cleared before the back press is handled, so it is already false when the
        // screen goes away.
        AppState.faceChanged=false;
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        setupToolbar();
        setupContent();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer screen's registration when an older instance is
        // destroyed after it.
        if (instance == this) instance = null;
    }
}
