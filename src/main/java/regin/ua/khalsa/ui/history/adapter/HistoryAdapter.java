/*
 * Shows a list of Media items in a RecyclerView and keeps two lists: the full list set by
 * setMediaList and the displayed subset set by setMediaFilteredList. Callers read the full list
 * through getMediaList, filter it, and pass the result back. Each row shows an image layout for
 * "picture" content or a media layout for anything else, loads the cover with Picasso, and titles
 * the row with the filename. A row tap reports that row's Media through Callbacks.playClicked.
 */
package regin.ua.khalsa.ui.history.adapter;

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

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {


    private final Context context;
    /**
     * Full, unfiltered list; getMediaList returns it so callers can filter from the whole set each
     * time.
     */
    private List<Media> mediaList;
    /**
     * The list actually displayed; positions and item count always refer to this list.
     */
    private List<Media> filtered;
    private final Callbacks callbacks;

    public HistoryAdapter(Context context, Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.mediaList = new ArrayList<>();
        this.filtered = new ArrayList<>();
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
        // Both fields now point to the same list object, so any earlier filter is dropped;
        // notifyDataSetChanged then rebinds every visible row.
        this.filtered = mediaList;
        notifyDataSetChanged();
    }
    /**
     * Replaces only the displayed list; the full list is kept, so the next filter can start from
     * it again.
     */
    public void setMediaFilteredList(List<Media> mediaList) {
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the filtered list, not mediaList.
        Media media = filtered.get(position);
        // Holders are recycled across positions, so the callbacks and media are set on every bind;
        // a click then reports the row currently shown.
        holder.setCallbacks(callbacks);
        holder.setMedia(media);

        // Only the exact "picture" type uses the image layout; any other value, such as "mp3" or
        // "video", shows the media layout with the placeholder cover.
        if(media.getContentType().equals("picture")) {
            holder.imageMode.setVisibility(View.VISIBLE);
            holder.mediaMode.setVisibility(View.GONE);
            Picasso.with(context).load(media.getCoverLink()).fit().centerCrop().into(holder.imageView);
        } else {
            holder.imageMode.setVisibility(View.GONE);
            holder.mediaMode.setVisibility(View.VISIBLE);

            // blankart is shown while the cover loads.
            Picasso.with(context).load(media.getCoverLink()).placeholder(R.drawable.blankart).fit().centerCrop().into(holder.cover);
        }

        holder.title.setText(media.getFilename());
    }

    @Override
    public int getItemCount() {
        // Counting the filtered list keeps this in step with filtered.get(position) in
        // onBindViewHolder.
        return filtered.size();
    }

    public interface Callbacks {
        void playClicked(Media media);
    }

    /**
     * Looks up the row's views once per inflated item; media and callbacks are filled in later by
     * each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView cover;
        private Media media;
        private Callbacks callbacks;
        private View imageMode;
        private View mediaMode;
        private ImageView imageView;


        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            cover = itemView.findViewById(R.id.cover);
            imageMode = itemView.findViewById(R.id.image_layout);
            mediaMode = itemView.findViewById(R.id.media_layout);
            imageView = itemView.findViewById(R.id.imageView);

            // The lambda reads the media and callbacks fields when the tap happens, not when the
            // holder is built, so it uses the values from the latest bind.
            itemView.setOnClickListener(v -> callbacks.playClicked(media));
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public void setCallbacks(Callbacks callbacks) {
            this.callbacks = callbacks;
        }
    }


}
