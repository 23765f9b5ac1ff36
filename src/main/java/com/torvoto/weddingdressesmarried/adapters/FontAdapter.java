/*
 * Shows one sample cell per FontItem in that item's typeface and reports taps by position. The
 * click handler reads fontClickListener at tap time, so the listener can be set after
 * construction; taps before that are dropped.
 */
package com.torvoto.weddingdressesmarried.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.models.FontItem;
import com.torvoto.weddingdressesmarried.widget.itemclick.BaseItemClickAdapter;

import java.util.ArrayList;

/**
 * Grid adapter for the text fonts: each cell shows a sample in its asset font (name.ttf, lowercased)
 * and a tap reports the cell's position.
 */
public class FontAdapter extends BaseItemClickAdapter {

    public interface OnFontClickListener {
        void onFontClick(int position);
    }

    private Context context;
    private ArrayList<FontItem> items;
    /**
     * Optional; null until setOnFontClickListener is called.
     */
    private OnFontClickListener fontClickListener;

    public FontAdapter(Context context, ArrayList<FontItem> items) {
        this.context = context;
        this.items = items;
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fontClickListener != null) {
                    fontClickListener.onFontClick(position);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns tap reporting off.
     */
    public void setOnFontClickListener(OnFontClickListener listener) {
        fontClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.row_font, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The asset name comes from the item's name, so "Abc" gives "abc.ttf" at the root of the
        // assets. The row's root view must be a TextView for the cast below.
        String fontFile = items.get(position).getName().toLowerCase() + ".ttf";
        ((TextView) holder.itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), fontFile));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
