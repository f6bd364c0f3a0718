/*
 * Shows a list of Media as tappable rows with filename, size and a cover image, where tapping the
 * row asks to play the item. The adapter keeps a full list and a filtered list. Every count and
 * bind reads the filtered one, and setMediaList makes both the same list. Each bind copies the
 * listener and Media into the recycled ViewHolder, whose two click handlers forward that Media to
 * playClicked or downloadClicked. The cover path comes from two category strings, with a bundled
 * drawable shown if loading fails.
 */
package regin.ua.khalsa.ui.media.adapters.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import regin.ua.khalsa.R;
import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.ui.media.adapters.BaseAdapter;
import regin.ua.khalsa.ui.media.listener.AdapterListener;
import regin.ua.khalsa.utils.SizeUtils;

public class MusicAdapter extends BaseAdapter<MusicAdapter.ViewHolder> {

    private List<Media> mediaList;
    /**
     * Source of displayed rows; the same object as mediaList until setMediaFilteredList supplies
     * another list.
     */
    private List<Media> filtered;
    private final Context context;
    private final AdapterListener callbacks;

    /**
     * The two category strings form the cover path and are fixed for the adapter's life.
     */
    private final String firstCategory;
    private final String secondCategory;

    public MusicAdapter(final Context context,
                        final String firstCategory,
                        final String secondCategory,
                        final AdapterListener callbacks){
        this.context = context;
        this.callbacks = callbacks;
        this.firstCategory = firstCategory;
        this.secondCategory = secondCategory;
        mediaList = new ArrayList<>();
        filtered = new ArrayList<>();
    }

    /**
     * Resets the filtered view to the full list and redraws; the list is stored by reference.
     */
    @Override
    public void setMediaList(final List<Media> mediaList){
        this.mediaList = mediaList;
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Only the displayed rows change; getMediaList still returns the full list.
     */
    @Override
    public void setMediaFilteredList(final List<Media> mediaList) {
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    @Override
    public List<Media> getMediaList() {
        return mediaList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The index refers to filtered, matching getItemCount.
        final Media media = filtered.get(position);
        // Rebinding the listener and Media on every call keeps a recycled holder's click handlers
        // tied to its current row.
        holder.setCallbacks(callbacks);
        holder.setMedia(media);
        holder.title.setText(media.getFilename());

        // Path: host, data//mp3//, firstCategory, secondCategory, image.jpg; with x and y it ends
        // in data//mp3//x/y/image.jpg. Every row in one adapter shares this cover.
        Picasso.with(context).load("http://media-host.example/" + "data//mp3//" + firstCategory + "/" + secondCategory + "/image.jpg").fit().centerCrop().into(holder.cover, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // A failed load shows the blankart drawable instead of a stale or empty cover.
                holder.cover.setImageResource(R.drawable.blankart);
            }
        });
        // The download view is set to GONE on every bind, so it takes no space in the row.
        holder.download.setVisibility(View.GONE);
        holder.size.setVisibility(View.VISIBLE);
        // The readable size from SizeUtils fills the R.string.size format.
        holder.size.setText(context.getString(R.string.size, SizeUtils.readableFileSize(media.getSize())));
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    /**
     * Holds the row's views and the state its click handlers read later.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private AdapterListener callbacks;
        private Media media;
        private TextView title;
        private ImageView download;
        private TextView size;
        private ImageView cover;

        public ViewHolder(final View view){
            super(view);
            title = view.findViewById(R.id.title);
            download = view.findViewById(R.id.download);
            size = view.findViewById(R.id.size);
            cover = view.findViewById(R.id.cover);
            // Both listeners read callbacks and media at click time, not at construction, so they
            // follow whatever was last bound.
            download.setOnClickListener(v -> callbacks.downloadClicked(media));
            // A tap on the whole row plays the item, unlike the other media adapters, whose row
            // tap calls downloadClicked.
            view.setOnClickListener(v -> callbacks.playClicked(media));
        }

        public void setMedia(final Media media) {
            this.media = media;
        }

        public void setCallbacks(final AdapterListener callbacks) {
            this.callbacks = callbacks;
        }
    }
}
