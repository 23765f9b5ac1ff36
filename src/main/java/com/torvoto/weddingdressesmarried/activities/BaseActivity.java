/*
 * Gives the compose screen a progress spinner and a banner ad. showProgress and hideProgress pair
 * up around work. loadAd adds the banner to layoutViewAdd and lets the ad's load result decide
 * that layout's visibility.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvoto.weddingdressesmarried.AdUnits;
import com.torvoto.weddingdressesmarried.utils.AppState;

/**
 * Base of the compose screen: the banner in layoutViewAdd and a progress spinner.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void showProgress(Context context, String message) {
        // Each call replaces the kept dialog, so hideProgress dismisses only the latest one.
        progressDialog = AppState.createProgressDialog(context, message);
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing if no dialog was shown or it is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Banner in layoutViewAdd, shown when it loads and gone when it fails.
     */
    public void loadAd() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        final View adLayout = findViewById(com.torvoto.weddingdressesmarried.R.id.layoutViewAdd);
        adView.setAdUnitId(AdUnits.BANNER_ID);
        ((LinearLayout) adLayout).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        // The listener is set after loadAd is called; until a result arrives, the layout keeps
        // whatever visibility it already had.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
