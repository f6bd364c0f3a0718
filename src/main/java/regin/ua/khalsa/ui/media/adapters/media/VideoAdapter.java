/*
 * Adapts a list of Media to RecyclerView rows showing a filename, a size and a cover image, with a
 * fallback drawable when the cover fails to load. setMediaList sets both the full and filtered
 * lists to the given list, and setMediaFilteredList replaces only the filtered one. Row count and
 * binding use the filtered list. The cover path is built from two category strings, so all rows
 * share one image. A row tap passes the bound Media to downloadClicked.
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

public class VideoAdapter extends BaseAdapter<VideoAdapter.ViewHolder> {
    private List<Media> mediaList;
    /**
     * List the rows come from; same object as mediaList until a filtered list is supplied.
     */
    private List<Media> filtered;

    private final Context context;
    private final AdapterListener callbacks;
    /**
     * category and secondCategory are fixed for the adapter's life and only used in the cover
     * path.
     */
    private final String category;
    private final String secondCategory;

    public VideoAdapter(final Context context,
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
     * Keeps the caller's list by reference in both fields, discarding any filter, then redraws
     * every row.
     */
    @Override
    public void setMediaList(final List<Media> mediaList) {
        this.mediaList = mediaList;
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the displayed list; getMediaList returns the full one.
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
        // Valid because position is below filtered.size(), which getItemCount returns.
        final Media media = filtered.get(position);
        // Set on every bind because a holder can be reused for a different Media.
        holder.setCallbacks(callbacks);
        holder.setMedia(media);
        holder.title.setText(media.getFilename());

        // Path: host, data//video//, category, secondCategory, image.jpg; with x and y it ends in
        // data//video//x/y/image.jpg. The media item doesn't affect it, so every row shows the
        // same cover. fit() and centerCrop() scale the image to fill the ImageView.
        Picasso.with(context).load("http://media-host.example/" + "data//video//" + category + "/" + secondCategory + "/image.jpg").fit().centerCrop().into(holder.cover, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // On load failure the blankart drawable replaces the cover so a recycled row shows
                // no leftover image.
                holder.cover.setImageResource(R.drawable.blankart);
            }
        });
        // Set on every bind rather than trusting the inflated layout's default visibility.
        holder.size.setVisibility(View.VISIBLE);
        holder.size.setText(context.getString(R.string.size, SizeUtils.readableFileSize(media.getSize())));
    }

    @Override
    public int getItemCount() {
        // An empty filtered list gives zero rows.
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
            // The click reads callbacks and media from the holder at tap time, so it uses the
            // values from the latest onBindViewHolder.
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
