/*
 * Feeds a RecyclerView with one row per Media item, showing its filename, a cover image and a
 * readable size. setMediaList supplies the full list and setMediaFilteredList a narrower one. Row
 * count and binding read only the filtered list, while getMediaList returns the full one. Each
 * bind gives the ViewHolder the adapter's listener and the row's Media, so a tap can pass that
 * Media to downloadClicked.
 */
package regin.ua.khalsa.ui.media.adapters.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import regin.ua.khalsa.R;
import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.ui.media.adapters.BaseAdapter;
import regin.ua.khalsa.ui.media.listener.AdapterListener;
import regin.ua.khalsa.utils.SizeUtils;

public class BooksAdapter extends BaseAdapter<BooksAdapter.ViewHolder> {

    /**
     * Full list as last passed to setMediaList; the caller's list object is kept, not copied.
     */
    private List<Media> mediaList;
    /**
     * Rows are drawn from this list. After setMediaList it is the same object as mediaList, until
     * setMediaFilteredList replaces it.
     */
    private List<Media> filtered;

    private final Context context;
    private final AdapterListener callbacks;
    private final String category;
    private final String secondCategory;

    public BooksAdapter(final Context context,
                        final String category,
                        final String secondCategory,
                        final AdapterListener callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.category = category;
        this.secondCategory = secondCategory;
        mediaList = new ArrayList<>();
        filtered = new ArrayList<>();
    }

    /**
     * Points both fields at the new list, which drops any earlier filter, then redraws every row.
     */
    @Override
    public void setMediaList(final List<Media> mediaList) {
        this.mediaList = mediaList;
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the displayed list, so getMediaList still returns the unfiltered data.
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
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position is within filtered's bounds because getItemCount reports filtered.size().
        final Media media = filtered.get(position);
        // The listener and Media are set again on every bind because holders are recycled across
        // positions.
        holder.setCallbacks(callbacks);
        holder.setMedia(media);
        holder.title.setText(media.getFilename());

        // The path is the fixed host plus data//ebook//, category, secondCategory and image.jpg;
        // for categories x and y it ends in data//ebook//x/y/image.jpg. The path does not depend
        // on media, so every row loads the same cover. fit() waits for the ImageView's measured
        // size and centerCrop() fills it.
        Picasso.with(context).load("http://media-host.example/" + "data//ebook//" + category + "/" + secondCategory + "/image.jpg").fit().centerCrop().into(holder.cover);
        holder.size.setVisibility(View.VISIBLE);
        // The formatted size string from SizeUtils is inserted as the argument of the
        // R.string.size format.
        holder.size.setText(context.getString(R.string.size, SizeUtils.readableFileSize(media.getSize())));
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AdapterListener callbacks;
        private Media media;
        private TextView title;
        private ImageView cover;
        private TextView size;

        public ViewHolder(final View view) {
            super(view);
            title = view.findViewById(R.id.title);
            cover = view.findViewById(R.id.cover);
            size = view.findViewById(R.id.size);
            // The lambda reads callbacks and media when the click happens, not when the holder is
            // built, so it reports whichever Media was bound last.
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
