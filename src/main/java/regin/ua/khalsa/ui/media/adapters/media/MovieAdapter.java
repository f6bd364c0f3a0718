/*
 * Binds a list of Media into RecyclerView rows with a title, a size label and a cover image that
 * falls back to a bundled drawable when loading fails. A full list and a filtered view of it are
 * kept. Only the filtered one drives counting and binding, and setMediaList resets the filter.
 * Tapping a row sends the bound Media to the shared AdapterListener's downloadClicked.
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

public class MovieAdapter extends BaseAdapter<MovieAdapter.ViewHolder> {

    private List<Media> mediaList;
    /**
     * Shares the caller's list object with mediaList after setMediaList; holds a separate list
     * only after setMediaFilteredList.
     */
    private List<Media> filtered;

    private final Context context;
    private final AdapterListener callbacks;
    private final String category;

    public MovieAdapter(final Context context,
                        final String category,
                        final AdapterListener callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.category = category;
        mediaList = new ArrayList<>();
        filtered = new ArrayList<>();
    }

    /**
     * Both fields get the same list, so a new full list clears any active filter before
     * notifyDataSetChanged redraws.
     */
    @Override
    public void setMediaList(final List<Media> mediaList) {
        this.mediaList = mediaList;
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Changes what is shown without touching the list that getMediaList returns.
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
        // Index into the filtered list, whose size getItemCount returns.
        final Media media = filtered.get(position);
        holder.setCallbacks(callbacks);
        holder.setMedia(media);
        holder.title.setText(media.getFilename());

        // The cover path uses only one category level: host, then data//video//, category and
        // image.jpg, e.g. category x ends in data//video//x/image.jpg. Picasso replaces any
        // earlier request on a recycled ImageView.
        Picasso.with(context).load("http://media-host.example/" + "data//video//" + category + "/image.jpg").fit().centerCrop().into(holder.cover, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // On a failed load the placeholder drawable is shown so the row doesn't keep a
                // previous item's image; onSuccess needs no action.
                holder.cover.setImageResource(R.drawable.blankart);
            }
        });
        // Visibility is set explicitly on every bind instead of relying on the inflated layout's
        // state.
        holder.size.setVisibility(View.VISIBLE);
        holder.size.setText(context.getString(R.string.size, SizeUtils.readableFileSize(media.getSize())));
    }

    /**
     * Counts filtered rows, so an empty filter result shows no rows.
     */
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
            // callbacks and media are read at click time; onBindViewHolder sets both before the
            // row can be tapped.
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
