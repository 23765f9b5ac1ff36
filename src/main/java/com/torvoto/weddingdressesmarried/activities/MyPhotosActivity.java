/*
 * Lists the picture files in AppState.imageFolder, newest first, in a three-column grid, and opens
 * a tapped one in FullScreenImageActivity. savedImages builds the list once in onCreate. The
 * adapter's binding and the click handler both look items up by the same position in it.
 * FullScreenImageActivity calls savedImages too and takes its first entry as the newest picture.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.widget.itemclick.BaseItemClickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the pictures the app has saved, newest first. Tapping one shows it full screen.
 */
public class MyPhotosActivity extends AppCompatActivity {

    /**
     * Snapshot taken in onCreate; pictures saved later appear only when the screen is created
     * again.
     */
    private List<File> photos;

    /**
     * Regular files in AppState.imageFolder, newest first. The hidden .tempImage folder is not a
     * file, so it is skipped.
     */
    static List<File> savedImages() {
        List<File> list = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read; the list then stays
        // empty.
        File[] files = new File(AppState.imageFolder).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) list.add(f);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Reversed order: an older a (1000 ms) against a newer b (2000 ms) gives a
                // positive value, so the newer file comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        photos = savedImages();
        RecyclerView photoList = (RecyclerView) findViewById(R.id.rv_my_photos);
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        photoList.setAdapter(new PhotoAdapter());
        // The empty-state text shows only when no picture was found.
        findViewById(R.id.tv_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class PhotoAdapter extends BaseItemClickAdapter {

        PhotoAdapter() {
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MyPhotosActivity.this, FullScreenImageActivity.class);
                    // The absolute path lets the full-screen screen decode that exact file instead
                    // of falling back to the newest one.
                    intent.putExtra(FullScreenImageActivity.EXTRA_IMAGE_PATH, photos.get(position).getAbsolutePath());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(MyPhotosActivity.this).inflate(R.layout.row_my_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Loaded at 200x200 pixels and cropped to fill the cell, so the grid does not hold
            // full-size bitmaps.
            Picasso.with(MyPhotosActivity.this).load(photos.get(position)).resize(200, 200).centerCrop()
                    .into((ImageView) holder.itemView.findViewById(R.id.iv_photo));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
