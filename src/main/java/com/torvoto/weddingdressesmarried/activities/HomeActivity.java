/*
 * Runs the app's home screen. It wires the gallery, camera, saved-photos, privacy and rate buttons
 * and shows a banner ad. Each tap goes either straight to the next activity or through the shared
 * interstitial ad, whose close callback does the navigation. Taps that need storage or camera
 * access first call checkPermissions(), which fills missingPermissions; if anything is missing,
 * the tap's label goes into pendingAction and onRequestPermissionsResult() resumes that action
 * later. Every onResume() starts a DatabaseCopyTask that copies the bundled database asset when
 * the local file is absent, and a back press opens an exit dialog instead of leaving at once.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mvc.imagepicker.ImagePicker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvoto.weddingdressesmarried.AdUnits;
import com.torvoto.weddingdressesmarried.BuildConfig;
import com.torvoto.weddingdressesmarried.MainApplication;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.database.DatabaseFileCopier;
import com.torvoto.weddingdressesmarried.database.DatabaseHelper;
import com.torvoto.weddingdressesmarried.device.DisplayUtils;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Prefs;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Click targets registered in initViews(); onClick() tells them apart by reference comparison
     * against the clicked view.
     */
    private LinearLayout galleryLayout, cameraLayout, myPhotoLayout,privacyLayout,rateLayout;
    TextView galleryText, cameraText, photosText;

    /**
     * Set true in onResume() and false in onStop() and onDestroy(), so it tracks whether the
     * activity is between resume and stop.
     */
    boolean isVisible;

    /**
     * Shared between checkPermissions(), which rebuilds it on each call, onClick(), which requests
     * exactly these permissions, and onRequestPermissionsResult(), which expects one grant result
     * per entry.
     */
    private List<String> missingPermissions = new ArrayList<String>();
    /**
     * Passed to requestPermissions(); onRequestPermissionsResult() does not compare requestCode
     * against it.
     */
    private int permissionRequestCode = 23;
    /**
     * Holds one of the three action label literals set in onClick(); onRequestPermissionsResult()
     * compares it with == against the same literals, which matches because identical string
     * literals are interned to one object.
     */
    private String pendingAction = "";

    /**
     * Built at field initialisation with this activity as context, before onCreate() runs;
     * DatabaseCopyTask calls createDatabase() and openDatabase() on it.
     */
    final DatabaseHelper database = new DatabaseHelper(this);

    /**
     * Assigned only inside DatabaseCopyTask.onPreExecute() when the database file is missing, so
     * on runs where the file already exists it keeps whatever value it had before, null on a fresh
     * process.
     */
    public static InputStream databaseStream;


    /**
     * Raw AsyncTask that is started from onResume() each time the activity resumes; the real
     * copying work sits in onPreExecute(), which AsyncTask runs on the calling UI thread before
     * doInBackground().
     */
    public class DatabaseCopyTask extends AsyncTask {


        /**
         * Reports success as true whenever the try block completes, and the block holds no work,
         * so the background step returns true.
         */
        protected Boolean checkDatabase(String... params) {
            Boolean result = false;

            try {

                result = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Receives the unboxed result from onPostExecute() and passes it to the base AsyncTask
         * implementation.
         */
        protected void finishPostExecute(Boolean result) {
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Casts the raw Object[] parameters to String[]; onResume() passes a one-element
            // String array, so the cast holds for that caller.
            return checkDatabase((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The Boolean cast matches what doInBackground() returns through checkDatabase().
            finishPostExecute((Boolean) result);
        }

        // Copies the bundled database from the assets on first run
        @SuppressLint("SdCardPath")
        @Override
        protected void onPreExecute() {

            try {

                // Builds the absolute path of the app's private databases folder from the package
                // name, so the existence check below targets the file the copy produces.
                String destPath =
                        "/data/data/" + getPackageName() + "/databases/Suitdb.sql";
                File f = new File(destPath);
                Log.e("File of Local DataBase", "f  : " + f);
                // Copy only when the file is absent; once it exists, later resumes skip the whole
                // block and just log the path.
                if (!f.exists()) {
                    try {
                        // Create and open the helper's database before the asset stream is opened
                        // and copied; any exception here or in the copy is printed and swallowed,
                        // so a failed copy leaves the app running and is retried on the next
                        // resume while the file is still missing.
                        database.createDatabase();
                        database.openDatabase();
                        System.out.println("Database is copying.....");
                        // databaseStream is static and is assigned just before copy() runs, so it
                        // holds the bundled asset stream at that moment.
                        databaseStream = getAssets().open("Suitdb.sql");
                        DatabaseFileCopier.copy();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Must run after setContentView() in onCreate(), since findViewById() returns views only from
     * the inflated home_layout; the five layouts all route to this activity's onClick().
     */
    private void initViews() {

        galleryText = (TextView) findViewById(R.id.txt_gallery);
        cameraText = (TextView) findViewById(R.id.txt_camera);
        photosText = (TextView) findViewById(R.id.txt_photos);

        galleryLayout = (LinearLayout) findViewById(R.id.iv_gallery);
        cameraLayout = (LinearLayout) findViewById(R.id.iv_camera);
        myPhotoLayout = (LinearLayout) findViewById(R.id.iv_myphoto);
        privacyLayout = (LinearLayout) findViewById(R.id.privacypolicy);
        rateLayout = (LinearLayout) findViewById(R.id.rateapp);


        galleryLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        myPhotoLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);



    }

    /**
     * Returns true only when read storage, write storage and camera are all granted; otherwise it
     * leaves the denied ones in missingPermissions for the request that onClick() makes next. For
     * example, with only camera denied, the list holds one entry and the method returns false.
     */
    private boolean checkPermissions() {

        // Cleared first so permissions granted since the last call are not requested again.
        missingPermissions.clear();
        int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);

        }

        if (!missingPermissions.isEmpty()){
            return false;
        }

        return true;
    }

    /**
     * Creates the banner view in code and adds it to the layoutViewAdd container, which must be a
     * LinearLayout for the cast to succeed; the container's visibility is then driven by the ad
     * callbacks.
     */
    public void loadBannerAd(){
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        final View adLayout = findViewById(R.id.layoutViewAdd);
        adView.setAdUnitId(AdUnits.BANNER_ID);
        ((LinearLayout)adLayout).addView( adView );
        // The builder marks a fixed set of devices as test devices before the request is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice( "EAA12DC21F528DB96F58BC191A31B40A" ).addTestDevice("5C32C489C9B4B5D3C7FC9D552B5293FC")
                .addTestDevice("6E208D529DFBDE3E3E98F0E51EBB0758")
                .addTestDevice("280D2317F9F8A4D8902398869A80B9E5")
                .addTestDevice("3CFD553BE12A3F91EBDB0880ADC909A5")
                .addTestDevice("793654FCB0DB96F1208853352E55BEEF")
                .build();
        adView.loadAd( adRequest );

        // Only the failure and load callbacks do work: a failed load hides the whole container so
        // it takes no space, and a successful load shows it again.
        adView.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        } );
    }

    /**
     * Handles the ImagePicker result started from the camera tap or from
     * onRequestPermissionsResult(); any result other than RESULT_OK is ignored after logging.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "resultCode :" + String.valueOf(resultCode));
        if (resultCode == Activity.RESULT_OK) {

            // ImagePicker turns the result into a Uri; a null Uri skips both the log and the
            // hand-off.
            Uri uri = ImagePicker.getImageUriFromResult(this, requestCode, resultCode, data);
            if (uri != null) {
                Log.e(TAG, "captureUri  " + uri.getPath());
            }
            if (uri != null) {
                File imageFile = new File(uri.getPath());

                // The Uri path is treated as a file path, and only an existing file is passed on,
                // as an absolute path in the selected_phone_image extra for CropImageActivity.
                if (imageFile.exists()) {
                    Intent intent = new Intent(HomeActivity.this,
                            CropImageActivity.class);
                    intent.putExtra("selected_phone_image",
                            imageFile.getAbsolutePath());

                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Replaces the default back behaviour: the activity closes only through the dialog's no-thanks
     * button, and any exception while building the dialog is caught, so back does nothing in that
     * case.
     */
    @Override
    public void onBackPressed() {

        try{
            Log.e("TAG", "onBackPressed: " );
            final Dialog exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.dlg_exit);

            // Sets the dialog width to the screen width minus 50 pixels, with height fitted to
            // content; this is done after setContentView() on the dialog.
            exitDialog.getWindow()
                    .setLayout(DisplayUtils.getScreenWidth() - 50,  ViewGroup.LayoutParams.WRAP_CONTENT);

            // Back can dismiss the dialog, but a touch outside it cannot.
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();

            LinearLayout rateUs = (LinearLayout) exitDialog.findViewById(R.id.rateus);
            LinearLayout shareApp = (LinearLayout) exitDialog.findViewById(R.id.shareapp);
            LinearLayout noThanks = (LinearLayout) exitDialog.findViewById(R.id.nothnks);

            rateUs.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i;


                    // Tries the store app through the market scheme first; if no activity can
                    // handle it, ActivityNotFoundException triggers the web store URL with the
                    // same package id instead.
                    try {

                        i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + getPackageName()));
                         startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName()));
                        startActivity(i);


                    }

                }
            });

            // Builds a plain-text share message from a title line, a recommendation line and the
            // store link built from BuildConfig.APPLICATION_ID, then opens a chooser and dismisses
            // the dialog; any exception is swallowed and the dialog stays open.
            shareApp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.this
                                .getString(R.string.app_name));
                        String shareMessage = "Photo Editor"+"\n\n";
                        shareMessage += "اسمحوا لي أن أوصيك هذا التطبيق"+"\n\n";
                        shareMessage = shareMessage
                                + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID
                                + "\n\n";
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(sendIntent, "اختر واحدة"));
                        exitDialog.dismiss();
                    } catch (Exception e) {
                    }

                }
            });

            // Cancels the dialog and then runs the framework back handling through
            // HomeActivity.super, which bypasses this class's override and so does not reopen the
            // dialog, followed by finish().
            noThanks.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    exitDialog.cancel();

                    HomeActivity.super.onBackPressed();
                    finish();
                }
            });
        }catch (Exception e){
         e.getMessage();
        }

    }
    /**
     * Dispatches all five buttons. Rate and privacy are handled by the first two if blocks and
     * then fall into the final else, which returns before any permission request. Camera, gallery
     * and my-photos return early when permissions are granted; otherwise they record their label
     * and fall through to request missingPermissions.
     */
    @Override
    public void onClick(View v) {
        String action = "";
        // The positive button opens the store page, using the same market-then-web fallback as the
        // exit dialog; the negative button only closes the dialog, and the dialog cannot be
        // dismissed any other way.
        if(v == rateLayout){
            //create dialog for rate app

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("قم بمكتابة تعليق مذا تريد اضافة الى تطبيق")
                    .setCancelable(false)
                    .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

                            dialog.cancel();

                                    Intent i;
                                    try {

                                        i = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id="
                                                        + getPackageName()));
                                        startActivity(i);
                                    } catch (ActivityNotFoundException anfe) {
                                        i = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id="
                                                        + getPackageName()));
                                        startActivity(i);
                                    }

                        }
                    })
                    .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();

                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // When showInterstitial() returns false the privacy screen opens at once; when it returns
        // true, navigation is deferred to the ad's close callback.
        if(v == privacyLayout){
            // open interstitial ad if show ad , then open privacy policy activity
            if(!MainApplication.getInstance().showInterstitial()) {
                startActivity( new Intent( this, PrivacyPolicyActivity.class ) );
            }else {
                MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // On close, the listener is detached and the shared ad and request fields
                        // are cleared before loadInterstitial() is called, and only then does the
                        // privacy activity start.
                        MainApplication.getInstance().interstitialAd.setAdListener( null );
                        MainApplication.getInstance().interstitialAd = null;
                        MainApplication.getInstance().interstitialRequest = null;
                        MainApplication.getInstance().loadInterstitial();

                        Intent intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });

            }
        }

        // Both image flags are reset on every camera tap, whether or not permission is granted,
        // before any picker opens.
        if (v == cameraLayout) {

            AppState.imageChosen=false;
            AppState.imageLoaded=false;

            // With permissions granted, the picker is launched at once and the method returns;
            // without them, the same label is stored further down so onRequestPermissionsResult()
            // can reopen the picker.
            if (checkPermissions()) {
                pendingAction = "كاميرا";

                ImagePicker.pickImage(this, "اختر صورتك");

                return;
            }

            action = "كاميرا";

        } else if (v == galleryLayout) {
            // The label is set before the permission check so that, when it fails, the
            // fall-through to requestPermissions() records the gallery action.
            action = "معرض الصور";
            AppState.imageChosen = false;
            AppState.imageLoaded = false;

            if (checkPermissions()) {
                // The label is stored in both branches, before starting AlbumsActivity directly or
                // inside the ad close callback, so pendingAction reflects the last gallery
                // navigation.
                if (!MainApplication.getInstance().showInterstitial()) {
                    pendingAction = "معرض الصور";

                    Intent in = new Intent( this, AlbumsActivity.class );
                    startActivity( in );

                    return;
                }else {
                    MainApplication.getInstance().interstitialAd.setAdListener( new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();


                            // Same reset order as the privacy path: detach the listener, null the
                            // shared ad and request, start a new load, then navigate.
                            MainApplication.getInstance().interstitialAd.setAdListener( null );
                            MainApplication.getInstance().interstitialAd = null;
                            MainApplication.getInstance().interstitialRequest = null;
                            MainApplication.getInstance().loadInterstitial();

                            pendingAction = "معرض الصور";

                            Intent in = new Intent( HomeActivity.this, AlbumsActivity.class );
                            startActivity( in );
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad( i );
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    } );
                    return;
                }
            }
        } else if (v == myPhotoLayout) {


            // pendingAction is set before choosing between a direct start and an ad-deferred
            // start; the slide animation is applied after startActivity() on the direct path and
            // before it on the deferred path.
            if (checkPermissions()) {
                pendingAction = "صورة";
                if(!MainApplication.getInstance().showInterstitial()) {
                    Intent in = new Intent( this, MyPhotosActivity.class );
                    startActivity( in );
                    overridePendingTransition( R.anim.slide_down, R.anim.slide_up );
                    return;
                }else{
                    MainApplication.getInstance().interstitialAd.setAdListener( new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();


                            // Resets the interstitial the same way as the other buttons before
                            // opening MyPhotosActivity.
                            MainApplication.getInstance().interstitialAd.setAdListener( null );
                            MainApplication.getInstance().interstitialAd = null;
                            MainApplication.getInstance().interstitialRequest = null;
                            MainApplication.getInstance().loadInterstitial();

                            Intent in = new Intent( HomeActivity.this, MyPhotosActivity.class );
                            overridePendingTransition( R.anim.slide_down, R.anim.slide_up );
                            startActivity( in );
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad( i );
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    } );
                    return;
                }
            }
            // Reached only when checkPermissions() failed, so missingPermissions holds the
            // permissions to request for this action.
            action = "صورة";

        } else {
            return;
        }

        // Records the tapped action and asks for exactly the permissions that checkPermissions()
        // found missing; the answer arrives in onRequestPermissionsResult().
        pendingAction = action;
        ActivityCompat.requestPermissions(this, missingPermissions.toArray(
                new String[missingPermissions.size()]), permissionRequestCode);

    }

    /**
     * Called when the activity is first created.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The no-title feature request has to come before setContentView(), which is why the
        // window setup precedes inflating home_layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.home_layout);

        // The banner is attached after the layout is inflated, since loadBannerAd() looks up the
        // layoutViewAdd container by id.
        loadBannerAd();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Stores the display size in pixels in the static AppState fields for other screens to
        // read.
        AppState.screenHeight = display.getHeight();
        AppState.screenWidth = display.getWidth();


        // Resets two stored preferences on each creation of the home screen: showface is set to
        // false and background_image is removed.
        Prefs.putString(this,"showface","false");
        Prefs.remove(this,"background_image");


        initViews();

        // Starts an interstitial load only when none is loaded, so a ready ad is kept; onResume()
        // repeats this check.
        if(!MainApplication.getInstance().isInterstitialLoaded()) {
            MainApplication.getInstance().loadInterstitial();
        }
        // Finishes the editor activities through their static references if they are set, so
        // returning here closes them.
        if (ImageEditorActivity1.activity != null)
            ImageEditorActivity1.activity.finish();
        if (MainActivity.activity != null)
            MainActivity.activity.finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

    @Override
    public void onPause() {

        super.onPause();


    }

    /**
     * Treats an empty result array, as when the request is interrupted, as a denial; otherwise
     * every entry must be granted and the count must equal missingPermissions.size(). For example,
     * three requested permissions with two granted and one denied show the toast and return.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        boolean isPermissionGranted = grantResults.length > 0;

        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED){
                isPermissionGranted = false;
                break;
            }
        }

        if (!isPermissionGranted || grantResults.length != missingPermissions.size()){
            Toast.makeText(this, "عفوًا ، لقد رفضت إذن وصول لصورك", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent;
        String action = pendingAction;
        // Replays the stored action: camera reopens the picker and returns, gallery resets the
        // image flags and opens AlbumsActivity, my-photos opens MyPhotosActivity with the slide
        // animation, and any other label does nothing.
        if (action == "كاميرا"){
            AppState.imageChosen = false;
            AppState.imageLoaded = false;

            ImagePicker.pickImage(this, "Select your image:");

            return;
        } else if (action == "معرض الصور"){
            AppState.imageChosen = false;
            AppState.imageLoaded = false;
            intent = new Intent( this, AlbumsActivity.class );
        } else if (action == "صورة"){
            intent = new Intent( this, MyPhotosActivity.class );
            overridePendingTransition( R.anim.slide_down, R.anim.slide_up );
        } else {
            return;
        }
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates a new task on every resume, because an AsyncTask instance can run only once; the
        // copy inside happens only while the database file is missing.
        final DatabaseCopyTask databaseCopyTask = new DatabaseCopyTask();
        databaseCopyTask.execute( new String[]{""} );
        isVisible = true;

        // Reloads the interstitial on return from another screen when the previous one was used or
        // never loaded.
        if(!MainApplication.getInstance().isInterstitialLoaded()) {
            MainApplication.getInstance().loadInterstitial();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }
}
