package com.torvoto.weddingdressesmarried.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.torvoto.weddingdressesmarried.R;

import java.io.File;
import java.util.List;

/**
 * Shows one saved picture full screen: the file named by EXTRA_IMAGE_PATH, else (as after a save
 * in MainActivity) the newest saved picture.
 */
public class FullScreenImageActivity extends AppCompatActivity {

    static final String EXTRA_IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (path == null) {
            List<File> saved = MyPhotosActivity.savedImages();
            if (!saved.isEmpty()) path = saved.get(0).getAbsolutePath();
        }
        if (path != null) {
            ((ImageView) findViewById(R.id.iv_full_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
