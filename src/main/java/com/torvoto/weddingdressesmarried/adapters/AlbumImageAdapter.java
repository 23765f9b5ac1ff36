/*
 * Shows one album's paths as square thumbnails and acts on a tap. The holder passes the tapped
 * path to onImageClick, which picks one of two routes from the host activity's "activities" extra.
 * With "MainActivity" it stores the path as the photo background and closes both album screens.
 * Otherwise it opens CropImageActivity with the path.
 */
package com.torvoto.weddingdressesmarried.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.activities.AlbumsActivity;
import com.torvoto.weddingdressesmarried.activities.CropImageActivity;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Prefs;

import java.io.File;
import java.util.ArrayList;

/**
 * Square thumbnails of one album's images. A tap opens the image for cropping, or, when the albums
 * were opened from MainActivity to pick a background, makes it the background and returns there.
 */
public class AlbumImageAdapter extends RecyclerView.Adapter<AlbumImageAdapter.ImageHolder> {
    private Context context;
    private ArrayList<String> images;
    private int cellSize;

    public AlbumImageAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
        // Three columns across the screen.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_album_image, parent, false);
        // Fixes the row height to the cell size; on a 1080-pixel-wide screen each cell is 360
        // pixels tall, and Picasso loads thumbnails at 360x360.
        view.getLayoutParams().height = cellSize;
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        Picasso.with(context).load(new File(images.get(position))).resize(cellSize, cellSize).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return images == null ? 0 : images.size();
    }

    private void onImageClick(String path) {
        // The context given to the constructor must be an Activity for this cast.
        Activity activity = (Activity) context;
        if ("MainActivity".equals(activity.getIntent().getStringExtra("activities"))) {
            // Same state MainActivity keeps for a photo background; its onResume loads it.
            Prefs.putString(context, "camera_file", path);
            AppState.backgroundSource = AppState.BackgroundSource.CAMETA;
            AppState.useCache = false;
            // AlbumsActivity.instance can be null, so it is finished only when set; finishing it
            // and this screen takes the user back to MainActivity.
            if (AlbumsActivity.instance != null)
                AlbumsActivity.instance.finish();
            activity.finish();
        } else {
            Intent intent = new Intent(context, CropImageActivity.class);
            // The path travels under the "selected_image" key.
            intent.putExtra("selected_image", path);
            context.startActivity(intent);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_album_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the path at the holder's current adapter position at tap time.
            onImageClick(images.get(getAdapterPosition()));
        }
    }
}
