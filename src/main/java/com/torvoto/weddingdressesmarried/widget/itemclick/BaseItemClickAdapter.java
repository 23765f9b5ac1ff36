/*
 * Gives RecyclerView adapters AdapterView-style item click and long-click callbacks. Each
 * ItemViewHolder registers itself as both listeners on its item view and forwards events to the
 * enclosing adapter, which calls whichever listener is set with a null parent, the item view, the
 * holder's adapter position and its item id.
 */
package com.torvoto.weddingdressesmarried.widget.itemclick;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

/**
 *
 * Simple adapter for recycler view to provide onItemClick/onItemLongClick callback
 *
 */
public abstract class BaseItemClickAdapter extends RecyclerView.Adapter<BaseItemClickAdapter.ItemViewHolder> {

    /**
     * Both listeners are optional; while either is null its events are silently dropped.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    // Lets subclasses receive the item clicks and long clicks dispatched below.
    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) { itemClickListener = listener; }
    protected void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) { itemLongClickListener = listener; }

    private void dispatchItemClick(ItemViewHolder viewHolder) {
        if (itemClickListener != null) {
            // getAdapterPosition can return NO_POSITION (-1) if the item was removed before the
            // click is handled.
            itemClickListener.onItemClick(null, viewHolder.itemView, viewHolder.getAdapterPosition(), viewHolder.getItemId());
        }
    }

    private void dispatchItemLongClick(ItemViewHolder viewHolder) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(null, viewHolder.itemView, viewHolder.getAdapterPosition(), viewHolder.getItemId());
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            dispatchItemClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            dispatchItemLongClick(this);
            // Returning true consumes the long press, so a normal click is not also fired.
            return true;
        }
    }
}
