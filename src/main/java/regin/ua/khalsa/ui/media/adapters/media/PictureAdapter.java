/*
 * Fills a RecyclerView grid or list with one image per Media item, loaded from a path that ends in
 * that item's filename. A full list and a filtered list are kept. Count and binding read the
 * filtered one, and setMediaList makes both the same list. Tapping an image sends its bound Media
 * to AdapterListener.downloadClicked.
 */
package regin.ua.khalsa.ui.media.adapters.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import regin.ua.khalsa.R;
import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.ui.media.adapters.BaseAdapter;
import regin.ua.khalsa.ui.media.listener.AdapterListener;

public class PictureAdapter extends BaseAdapter<PictureAdapter.ViewHolder> {

    private List<Media> mediaList;
    /**
     * Displayed rows; aliases mediaList after setMediaList, replaced by setMediaFilteredList.
     */
    private List<Media> filtered;
    private final Context context;
    private final AdapterListener callbacks;
    private final String category;

    public PictureAdapter(final Context context,
                          final String category,
                          final AdapterListener callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.category = category;
        mediaList = new ArrayList<>();
        filtered = new ArrayList<>();
    }

    /**
     * Stores the caller's list in both fields, clearing any filter, then redraws.
     */
    @Override
    public void setMediaList(final List<Media> mediaList) {
        this.mediaList = mediaList;
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Narrows what is shown; getMediaList keeps returning the full list.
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
        // Uses the picture row layout, which only needs an ImageView, not the title and size views
        // of item_media.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Media media = filtered.get(position);
        holder.setCallbacks(callbacks);
        holder.setMedia(media);
        // Unlike the other adapters, the path differs per row: host, data//picture//, category and
        // the Media's filename, e.g. category x and file a.jpg end in data//picture//x/a.jpg.
        // Picasso cancels any earlier load on a recycled ImageView.
        Picasso.with(context).load("http://media-host.example/" + "data//picture//" + category + "/" + media.getFilename()).fit().centerCrop().into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    public interface Callbacks{
        public void playClicked(String url);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AdapterListener callbacks;
        private Media media;
        private ImageView imageView;

        public ViewHolder(final View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            // media and callbacks are read when tapped, so a recycled holder reports the Media
            // bound most recently.
            view.setOnClickListener(v -> callbacks.downloadClicked(media));
        }

        public void setMedia(final Media media) {
            this.media = media;
        }

        public void setCallbacks(final AdapterListener callbacks) {
            this.callbacks = callbacks;
        }
    }
}
