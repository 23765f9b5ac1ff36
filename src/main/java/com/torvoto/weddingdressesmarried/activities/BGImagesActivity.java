/*
 * Lets the user pick a background from a fixed list of drawables shown in a three-column grid. A
 * tap stores the chosen position in prefs, marks AppState as holding a changed image background
 * and closes the screen. When MainApplication reports an interstitial loaded, the ad is shown
 * first and the choice is applied only in its close callback, after which the ad state is reset
 * and a new interstitial is requested. The drawable list is a static field refilled by
 * loadBackgroundIds. If list setup throws, the grid is swapped for a retry label whose click
 * rebuilds the adapter.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.content.Intent;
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
import com.torvoto.weddingdressesmarried.MainApplication;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.adapters.BackgroundAdapter;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Prefs;
import com.torvoto.weddingdressesmarried.widget.itemclick.BaseItemClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class BGImagesActivity extends AppCompatActivity {

    private static final String TAG = "BGImagesActivity";

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds a BackgroundAdapter; replaced on each retry click and cleared in onDestroy.
     */
    private BaseItemClickAdapter adapter;

    private List<Object> items = new ArrayList<>();
    /**
     * Static, so shared by every instance and every caller of loadBackgroundIds; it is cleared and
     * refilled in place, never reassigned, so anything holding this reference sees each refill.
     */
    private static ArrayList<Integer> backgroundIds = new ArrayList<>();

    private TextView retryView;


    /**
     * position is an index into backgroundIds, stored under "background_image"; tapping the first
     * cell stores 0. The AppState fields record that the background now comes from this list and
     * has changed, and the screen then finishes.
     */
    private void selectBackground(int position){
        Prefs.putInt(this,"background_image",position);
        AppState.backgroundSource=AppState.BackgroundSource.BGIMAGE;
        AppState.backgroundChanged=true;
        finish();
    }

    private void setupToolbar(){
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        ((ImageView)toolbar.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar icon only finishes, leaving backgroundChanged as it was, unlike
                // onBackPressed, which clears it and starts MainActivity.
                finish();
            }
        });
        setSupportActionBar(toolbar);
    }
    private void setupList() {
        try{
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Refills the static list before the adapter is built over it.
        loadBackgroundIds();
        adapter = new BackgroundAdapter(this, backgroundIds, new BackgroundAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // With no interstitial loaded, the choice is applied at once.
                if(!MainApplication.getInstance().isInterstitialLoaded()) {
                    selectBackground(position);
                }
                else{
                    // apply the background once the interstitial is closed
                    MainApplication.getInstance().interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            // Detaches this listener and drops the used ad and its request before
                            // asking MainApplication to load another; only after that is the
                            // choice saved and the screen closed.
                            MainApplication.getInstance().interstitialAd.setAdListener(null);
                            MainApplication.getInstance().interstitialAd=null;
                            MainApplication.getInstance().interstitialRequest=null;
                            MainApplication.getInstance().loadInterstitial();
                            selectBackground(position);
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode){
                            super.onAdFailedToLoad(errorCode);
                        }
                        @Override
                        public void onAdLoaded(){
                            super.onAdLoaded();
                        }
                    });
                    // Shown after the listener is attached, so the close event reaches the handler
                    // above.
                    MainApplication.getInstance().interstitialAd.show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
            // The retry handler is installed even when setup succeeds; a click reloads the list
            // and attaches a new adapter with the same tap logic.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadBackgroundIds();
                    adapter = new BackgroundAdapter(BGImagesActivity.this, backgroundIds, new BackgroundAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            if(!MainApplication.getInstance().isInterstitialLoaded()) {
                                selectBackground(position);
                            }
                            else{
                                // apply the background once the interstitial is closed
                                MainApplication.getInstance().interstitialAd.setAdListener(new AdListener(){
                                    @Override
                                    public void onAdClosed(){
                                        super.onAdClosed();
                                        MainApplication.getInstance().interstitialAd.setAdListener(null);
                                        MainApplication.getInstance().interstitialAd=null;
                                        MainApplication.getInstance().interstitialRequest=null;
                                        MainApplication.getInstance().loadInterstitial();
                                        selectBackground(position);
                                    }
                                    @Override
                                    public void onAdFailedToLoad(int errorCode){
                                        super.onAdFailedToLoad(errorCode);
                                    }
                                    @Override
                                    public void onAdLoaded(){
                                        super.onAdLoaded();
                                    }
                                });
                                MainApplication.getInstance().interstitialAd.show();
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
            });
    }catch(Exception ex){
        // Any exception from the setup above lands here and replaces the grid with the retry
        // label.
        ex.printStackTrace();
        showRetry();
    }

}

    /**
     * Clears and refills the static list, then returns that same list. Its 29 entries are in a
     * fixed order, so stored positions run from 0 to 28, and inserting or reordering entries
     * changes which drawable a saved position names.
     */
    public static ArrayList<Integer> loadBackgroundIds(){
        backgroundIds.clear();
        backgroundIds.add(R.drawable.bg1);
        backgroundIds.add(R.drawable.bg2);
        backgroundIds.add(R.drawable.bg3);
        backgroundIds.add(R.drawable.bg4);
        backgroundIds.add(R.drawable.bg5);
        backgroundIds.add(R.drawable.bg6);
        backgroundIds.add(R.drawable.bg6);
        backgroundIds.add(R.drawable.bg7);
        backgroundIds.add(R.drawable.bg8);
        backgroundIds.add(R.drawable.bg11);
        backgroundIds.add(R.drawable.bg12);
        backgroundIds.add(R.drawable.bg13);
        backgroundIds.add(R.drawable.bg14);
        backgroundIds.add(R.drawable.bg14);
        backgroundIds.add(R.drawable.bg15);
        backgroundIds.add(R.drawable.bg16);
        backgroundIds.add(R.drawable.bg18);
        backgroundIds.add(R.drawable.bg19);
        backgroundIds.add(R.drawable.bg20);
        backgroundIds.add(R.drawable.bg21);
        backgroundIds.add(R.drawable.bg22);
        backgroundIds.add(R.drawable.bg23);

        backgroundIds.add(R.drawable.bg25);
        backgroundIds.add(R.drawable.bg26);
        backgroundIds.add(R.drawable.bg27);
        backgroundIds.add(R.drawable.bg28);
        backgroundIds.add(R.drawable.bg29);
        backgroundIds.add(R.drawable.bg30);
        backgroundIds.add(R.drawable.bg31);
        return backgroundIds;
    }

    private void showRetry() {
        // Swaps the grid for the retry label.
        recyclerView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }
    /**
     * Banner setup like the other screens, but the request lists seven test device entries. The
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
    @Override
    public void onBackPressed(){
        // Leaving by the back key opens MainActivity with FLAG_ACTIVITY_NEW_TASK and clears
        // backgroundChanged, so no new background is signalled from this screen.
        Intent i=new Intent(BGImagesActivity.this,MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppState.backgroundChanged=false;
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bgimages);
        loadAd();
        setupToolbar();
        // Both views must be found before setupList, which dereferences them.
        recyclerView=(RecyclerView) findViewById(R.id.rv_bg_view);
        retryView=(TextView)  findViewById(R.id.tv_retry);
        setupList();
        // Requests an interstitial only when MainApplication reports none requested, so reopening
        // the screen does not issue a second request.
        if(!MainApplication.getInstance().isInterstitialRequested()) {
            MainApplication.getInstance().loadInterstitial();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops the view and adapter references once the screen is gone; System.gc only suggests a
        // collection.
        recyclerView=null;
        items.clear();
        adapter=null;
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again each time the screen returns, since the close handler above resets the ad
        // state.
        if(!MainApplication.getInstance().isInterstitialRequested()) {
            MainApplication.getInstance().loadInterstitial();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
