/*
 * Groups every image the MediaStore lists by its bucket and shows one row per bucket with a
 * thumbnail, name and count. loadAlbums fills two parallel lists, names and path lists, that share
 * an index. The adapter and openAlbum both read them by row position, and openAlbum hands the
 * chosen album's paths to AlbumsImagesActivity.
 */
package com.torvoto.weddingdressesmarried.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.activities.AlbumsImagesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the device's photo albums (MediaStore buckets, in order of first appearance). A tap opens
 * the album's images in AlbumsImagesActivity.
 */
public class AlbumsFragment extends Fragment {
    /**
     * The same index in both lists means the same album; loadAlbums replaces both together.
     */
    private ArrayList<String> albumNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> albumImages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // Runs on every view creation, so a recreated view rebuilds the lists from a fresh query.
        loadAlbums();
        RecyclerView recyclerView = view.findViewById(R.id.rcv_albums);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AlbumAdapter());
        return view;
    }

    private void loadAlbums() {
        // LinkedHashMap keeps buckets in the order the query first meets them; the query asks for
        // no sort order, so that is the provider's default.
        LinkedHashMap<String, ArrayList<String>> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        // A null cursor leaves both lists empty, and the list shows no rows.
        if (cursor != null) {
            int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameColumn);
                // A new bucket gets its list just before its first path is added, so no album has
                // an empty list.
                if (!albums.containsKey(name))
                    albums.put(name, new ArrayList<String>());
                // DATA holds the image's file path, which the thumbnails and the album grid load
                // as a File.
                albums.get(name).add(cursor.getString(pathColumn));
            }
            cursor.close();
        }
        albumNames = new ArrayList<>(albums.keySet());
        albumImages = new ArrayList<>(albums.values());
    }

    private void openAlbum(int position) {
        Intent intent = new Intent(getActivity(), AlbumsImagesActivity.class);
        intent.putExtra("album_name", albumNames.get(position));
        intent.putStringArrayListExtra("image_list", albumImages.get(position));
        // Passed on so the image grid knows the albums were opened to pick a background.
        String from = getActivity().getIntent().getStringExtra("activities");
        // Forwarded only when present, so the image grid's check sees the same value as this
        // screen's host.
        if (from != null)
            intent.putExtra("activities", from);
        startActivity(intent);
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            ArrayList<String> images = albumImages.get(position);
            holder.name.setText(albumNames.get(position));
            holder.count.setText(String.valueOf(images.size()));
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            // Every album holds at least one path, so get(0) finds a thumbnail; the 64dp size is
            // 192 pixels at density 3.
            Picasso.with(getActivity()).load(new File(images.get(0))).resize(size, size).centerCrop().into(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return albumNames.size();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        TextView name;
        TextView count;

        AlbumHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_album_thumb);
            name = view.findViewById(R.id.tv_album_name);
            count = view.findViewById(R.id.tv_album_count);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the holder's current position, which indexes both parallel lists.
            openAlbum(getAdapterPosition());
        }
    }
}
