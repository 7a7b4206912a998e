package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a page's playlist, one per track, inflated from the page's row layout
 * ({@code R.layout.audio_list_row_<page>}): the track's title in {@code R.id.audio_row_title}, its
 * description in {@code R.id.audio_row_description} (gone when empty) and, for the playlist's
 * current track, {@code R.id.audio_row_indicator} shown and the row activated. A click plays the
 * row ({@link ItemClickListener}); a long press builds its context menu ({@link ContextMenuListener}).
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /** Told which row the user chose. */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /** Fills the context menu of a row. */
    public interface ContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int layoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
                           ContextMenuListener contextMenuListener, Playlist playlist, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.layoutId = layoutId;
    }

    /** Shows another playlist (or the same one changed). */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The track of a row, or null. */
    public AudioItem getItem(int position) {
        if (playlist == null || position < 0 || position >= playlist.size()) {
            return null;
        }
        return playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        return (playlist == null) ? 0 : playlist.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AudioItem item = getItem(position);
        String title = (item == null) ? "" : item.title;
        String description = (item == null) ? "" : item.description;
        if (holder.title != null) {
            holder.title.setText(title);
        }
        if (holder.description != null) {
            holder.description.setText(description);
            holder.description.setVisibility((description.length() > 0) ? View.VISIBLE : View.GONE);
        }
        boolean current = (item != null) && playlist.isCurrentIndex(position);
        if (holder.indicator != null) {
            holder.indicator.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        }
        holder.itemView.setActivated(current);
    }

    /** One row's views. */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        final TextView title;
        final TextView description;
        final View indicator;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.audio_row_title);
            description = (TextView) view.findViewById(R.id.audio_row_description);
            indicator = view.findViewById(R.id.audio_row_indicator);
            view.setOnClickListener(this);
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(position);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            int position = getAdapterPosition();
            if (contextMenuListener != null && position != RecyclerView.NO_POSITION) {
                contextMenuListener.onCreateContextMenu(menu, position);
            }
        }
    }
}
