/*
 * Lets the user type a caption, pick one of the bundled TTF fonts from a three-column grid and
 * choose a text color, then renders the result as a bitmap sticker for the main editing screen.
 * onCreate runs setupAd, initViews and setupContent in that order, so views are looked up before
 * setupContent attaches listeners to them. Results are passed through the shared AppState fields:
 * currentText, fontName, textColor, itemType, selectedSticker, restoreText and isEditingText. The
 * done button calls createTextBitmap to turn the styled EditText into a BitmapDrawable, and
 * whether MainActivity is started depends on AppState.isEditingText.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvoto.weddingdressesmarried.AdUnits;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.adapters.FontAdapter;
import com.torvoto.weddingdressesmarried.models.FontItem;
import com.torvoto.weddingdressesmarried.utils.AppState;

import java.util.ArrayList;

public class FontActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText textInput;
    private ImageView colorButton;
    private ImageView doneButton;
    private ImageView moreButton;
    private RecyclerView fontList;
    private LinearLayout fontColorLayout;
    private FontAdapter fontAdapter;
    private Toolbar toolbar;
    private boolean isResumed;
    private ArrayList<FontItem> fontItems = new ArrayList<>();
    /**
     * Grid position N maps to fontNames[N], so the order here is the order shown in the grid. Each
     * name, lowercased, plus ".ttf" must be an asset file name, for example "font3" becomes
     * "font3.ttf".
     */
    private String[] fontNames = {"1", "2", "3", "4", "5", "6", "font3", "font6", "font10", "font16", "font20", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22"};

    /**
     * Builds an off-screen TextView from row_bitmap, styles it and draws it into an ARGB_8888
     * bitmap sized exactly to the measured text. The borderColor argument is not read here.
     */
    public static Bitmap createTextBitmap(Context mCtx, String mText, int textColor, int borderColor, Typeface font) {

        LayoutInflater inflate = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bitmapView = inflate.inflate(R.layout.row_bitmap, null);
        TextView tv = (TextView) bitmapView.findViewById(R.id.tv_custom_text1);

        // Break the text into lines of at most 50 characters
        int max_len = 50;
        // For a 120-character text, i=0 sets characters 0-50, i=50 (at most 70) appends a newline
        // and 50-100, and i=100 (over 70) appends a newline and the last 20, giving three lines.
        // For a 30-character text the else branch sets the whole text at once. For an empty text
        // the loop never runs, so the TextView keeps whatever text the layout gives it.
        for (int i = 0; i < mText.length(); i = i + max_len) {
            if (mText.length() >= max_len) {
                if (i <= (mText.length() - max_len)) {
                    if (i == 0) {
                        tv.setText(mText.substring(0, max_len));
                    } else {
                        tv.append("\n");
                        tv.append(mText.substring(i, i + max_len));
                    }
                } else {
                    tv.append("\n");
                    tv.append(mText.substring(i, mText.length()));
                }
            } else {
                tv.setText(mText);
            }
        }


        tv.setTextColor(textColor);
        tv.setTypeface(font);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bitmapView.setLayoutParams(lp);

        // UNSPECIFIED specs with size 0 let the view take its natural content size, which becomes
        // the bitmap size. A zero-sized result would make createBitmap throw.
        int iWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int iHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bitmapView.measure(iWidthMeasureSpec, iHeightMeasureSpec);
        // The layout call gives the view and its child their bounds so that draw renders at the
        // measured size.
        bitmapView.layout(0, 0, bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(bitmapView.getMeasuredWidth(), bitmapView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        bitmapView.draw(c);
        return b;

    }


    private void initViews() {
        textInput = (EditText) findViewById(R.id.et_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        fontColorLayout = (LinearLayout) findViewById(R.id.ll_font_color);
        colorButton = (ImageView) findViewById(R.id.iv_color);
        doneButton = (ImageView) findViewById(R.id.iv_done);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        fontList = (RecyclerView) findViewById(R.id.rv_font);
        // The font grid shows three fonts per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        fontList.setLayoutManager(mLayoutManager);
        // The list height is the screen height minus the toolbar and color bar heights, which are
        // measured only by the first layout pass.
        fontList.post(new Runnable() {
            @Override
            public void run() {
                // For example, a 1920-pixel screen with a 168-pixel toolbar and a 144-pixel color
                // bar leaves the list 1608 pixels tall.
                fontList.getLayoutParams().height = AppState.screenHeight - toolbar.getHeight() - fontColorLayout.getHeight();
                fontList.requestLayout();
            }
        });


        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on the Done action. Returning false leaves any default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    private void setupContent() {
        colorButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);


        // When restoreText is set, the earlier text, font and color are put back and the flag is
        // cleared so that the restore happens once. The cursor is placed at the end of the
        // restored text.
        if (AppState.restoreText) {
            AppState.restoreText = false;
            textInput.setText(AppState.currentText);
            int position = AppState.currentText.length();
            textInput.setSelection(position);

            // AppState.fontName is stored lowercased by the font click handler, so it matches the
            // asset name built there.
            Typeface t = Typeface.createFromAsset(getAssets(), AppState.fontName + ".ttf");
            textInput.setTypeface(t);
            textInput.setTextColor(AppState.textColor);
        }
        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Clearing the list first keeps the items from being duplicated if setupContent runs again
        // on this instance.
        fontItems.clear();

        for (int i = 0; i < fontNames.length; i++) {
            FontItem item = new FontItem();
            item.setName(fontNames[i]);
            fontItems.add(item);
        }
        fontAdapter = new FontAdapter(this, fontItems);
        fontList.setAdapter(fontAdapter);
        fontAdapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
            @Override
            public void onFontClick(int fontPosition) {
                // The font is applied right away, and its lowercased name is saved for a later
                // restore. The color is saved separately by the color dialog.
                AppState.fontName = fontNames[fontPosition].toLowerCase();
                Typeface t = Typeface.createFromAsset(getAssets(), fontNames[fontPosition].toLowerCase() + ".ttf");
                textInput.setTypeface(t);
            }
        });

    }

    /**
     * Adds a banner ad to layoutViewAdd. The listener hides the container when loading fails and
     * shows it when an ad loads, and the other callbacks only call through to the superclass.
     */
    public void setupAd() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);

        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.layoutViewAdd);
        adView.setAdUnitId(AdUnits.BANNER_ID);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("EAB084D3071E8E4E9A5F3FFF0F04A95C")
                .addTestDevice("5CCFF6A0E18DB2A49C41BC56ABB0C94A")
                .addTestDevice("6EBDEC7FBC42F2BEF5DA2F25DEAC65D5")
                .addTestDevice("28A99DFB298BBC5377501E1C5A90E2EE")
                .addTestDevice("3C61AA36003C407DBAE9DF4532246C29")
                .addTestDevice("79B8E876A8F384F41C9E69420F0BDC81")

                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // If an existing text sticker was being edited, the edit is abandoned by clearing the
        // text, the editing flag and the selected sticker. Otherwise MainActivity is opened. In
        // both cases this screen finishes with the back slide animation.
        if (AppState.isEditingText) {
            AppState.currentText = "";
            AppState.isEditingText = false;
            AppState.selectedSticker = null;
        } else {
            Intent intent = new Intent(FontActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        // The color dialog only updates the text color when the positive button is pressed, and it
        // stores that color in AppState.textColor so that a later restore reuses it.
        if (v == colorButton) {
            ColorPickerDialogBuilder.with(FontActivity.this)
                    .setTitle("أختر لون نص")
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int i) {

                        }
                    })
                    .setPositiveButton("حسنا", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int color, Integer[] allColors) {

                            textInput.setTextColor(color);
                            AppState.textColor = color;
                            Log.e("TAG", "حدد لون :" + AppState.textColor);

                        }
                    })
                    .setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .build()
                    .show();
        } else {
            if (v == doneButton) {
                // stickerState and restoreText are set before the empty-text check, so they stay
                // set even when the toast is shown and the screen stays open.
                AppState.stickerState = 1;
                AppState.restoreText = true;
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(this, "ادخل نصا", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // In both branches the text is stored and rendered with the EditText's current
                    // color and typeface, and the result becomes AppState.selectedSticker. Only
                    // the non-editing branch starts MainActivity. When editing, this screen just
                    // finishes.
                    if (AppState.isEditingText) {
                        AppState.isEditingText = false;

                        AppState.itemType = "Text";
                        AppState.isEditingText = false;

                        AppState.currentText = textInput.getText().toString();
                        Bitmap b = createTextBitmap(getApplicationContext(), textInput.getText().toString(), textInput.getCurrentTextColor(), 0, textInput.getTypeface());
                        AppState.selectedSticker = new BitmapDrawable(getResources(), b);

                    } else {

                        AppState.itemType = "Text";
                        AppState.currentText = textInput.getText().toString();
                        Bitmap b = createTextBitmap(getApplicationContext(), textInput.getText().toString(), textInput.getCurrentTextColor(), 0, textInput.getTypeface());
                        AppState.selectedSticker = new BitmapDrawable(getResources(), b);
                        Intent intent = new Intent(FontActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } else if (v != moreButton) {
                return;
            }
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupAd and initViews look up views, and initViews must
        // run before setupContent, which uses the fields it assigns.
        setContentView(R.layout.activity_font);
        setupAd();
        initViews();
        setupContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isResumed is true only between onResume and the next onStop or onDestroy.
        isResumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }



}
