/*
 * Fills a grid with bundled background images, one per drawable id. It turns
 * BaseItemClickAdapter's AdapterView-style click into a call on the listener given to the
 * constructor.
 */
package com.torvoto.weddingdressesmarried.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.widget.itemclick.BaseItemClickAdapter;

import java.util.ArrayList;

/**
 * Grid adapter for the bundled backgrounds: one square image per drawable id. Clicks arrive
 * through BaseItemClickAdapter and are passed on as (view, position).
 */
public class BackgroundAdapter extends BaseItemClickAdapter {

    /**
     * Receives the tapped cell's view and its position in drawableIds.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private Context context;
    private ArrayList<Integer> drawableIds;

    /**
     * The id list is kept by reference, so changes the caller makes to it show the next time cells
     * are bound.
     */
    public BackgroundAdapter(Context context, ArrayList<Integer> drawableIds, final OnItemClickListener listener) {
        this.context = context;
        this.drawableIds = drawableIds;
        // The listener must not be null, since every click calls it without a check.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.row_background, parent, false));
    }

    /**
     * The row layout must hold an ImageView with id iv_background.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ((ImageView) holder.itemView.findViewById(R.id.iv_background)).setImageResource(drawableIds.get(position));
    }

    @Override
    public int getItemCount() {
        return drawableIds.size();
    }
}
