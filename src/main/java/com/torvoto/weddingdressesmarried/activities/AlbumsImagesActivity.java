/*
 * Shows the images of one album in a three-column grid. onCreate registers the screen in the
 * static instance field, requests a banner ad, titles the toolbar from the album_name extra and
 * binds the image_list extra to an AlbumImageAdapter. CropImageActivity uses instance to finish
 * this screen once a crop is done, and onDestroy clears it only if it still points here.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvoto.weddingdressesmarried.AdUnits;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.adapters.AlbumImageAdapter;
import com.torvoto.weddingdressesmarried.utils.AppState;

import java.util.ArrayList;

public class AlbumsImagesActivity extends AppCompatActivity {
    private GridLayoutManager layoutManager;
    private AlbumImageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Typed as Activity; assigned before any other setup in onCreate and cleared in onDestroy.
     */
    public static Activity instance=null;

    private void setupRecycler(){
        recyclerView=findViewById(R.id.rcv_album_images);
        // Three columns per row.
        layoutManager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);
        // Null when the intent carries no image_list extra; the reference is handed to the adapter
        // unchanged.
        ArrayList<String> imageList=getIntent().getStringArrayListExtra("image_list");
        adapter=new AlbumImageAdapter(this,imageList);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Same banner setup as the other screens: the ad view goes into layoutViewAdd, which must be a
     * LinearLayout, and the container is shown on load and hidden on failure.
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
    @Override
    public void onBackPressed(){
        // Clears faceChanged so leaving the grid does not carry a face-change state forward.
        AppState.faceChanged=false;
        super.onBackPressed();
        finish();
    }
    private void setupToolbar(){
        // getExtras() returns null when the intent has no extras, which throws here; the catch
        // prints the trace and leaves the toolbar without a title, back handler or action-bar
        // role.
        try{
        String albumName=getIntent().getExtras().getString("album_name");
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        ((TextView)toolbar.findViewById(R.id.tv_title)).setText(albumName);
        ((ImageView)toolbar.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onBackPressed so the toolbar back icon also resets faceChanged.
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumimages);
        // Registered before the ad, toolbar and grid are set up.
        instance=this;
        loadAd();
        setupToolbar();
        setupRecycler();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The identity check keeps a newer grid's registration when an older one is destroyed
        // after it.
        if (instance == this) instance = null;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
