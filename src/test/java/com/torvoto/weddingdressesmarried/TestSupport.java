package com.torvoto.weddingdressesmarried;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.torvoto.weddingdressesmarried.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: running background work (AsyncTask, Picasso's dispatcher) to its end,
 * real image files, and screenshots under target/screens.
 */
public class TestSupport {

    /**
     * Alternates real time for worker threads with main-looper time, so AsyncTask results and
     * Picasso's batched deliveries (200 ms) arrive.
     */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static File writePng(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves what the activity's window shows as target/screens/name.png.
     */
    public static Bitmap screenshot(Activity activity, String name) throws IOException {
        Bitmap screen = draw(activity.getWindow().getDecorView());
        writePng(new File("target/screens/" + name + ".png"), screen);
        return screen;
    }

    /**
     * What the host does when a screen above the stopped compose screen starts it: the manifest
     * makes MainActivity singleTask, so the existing one restarts, gets the intent and resumes.
     */
    public static MainActivity returnTo(ActivityController<MainActivity> main, Intent intent) throws Exception {
        ActivityInfo info = main.get().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        main.restart().newIntent(intent).resume();
        settle();
        return main.get();
    }

    /**
     * An interstitial that the ad service has loaded: shown, it closes at once.
     */
    public static void loadedInterstitial() {
        MainApplication.getInstance().interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication()) {
            AdListener listener;

            @Override
            public void setAdListener(AdListener adListener) {
                listener = adListener;
            }

            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                listener.onAdClosed();
            }
        };
    }
}
