/*
 * A RecyclerView adapter for category strings that keeps the full list and the currently shown
 * subset. Rows are built from the subset, and a tap on a row passes that row's string to the
 * Callbacks.
 */
package regin.ua.khalsa.ui.media.adapters.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import regin.ua.khalsa.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * mediaList is the full set and filtered is what is displayed. Both start empty, so
     * getItemCount returns 0 until data is set.
     */
    private List<String> mediaList;
    private List<String> filtered;
    private final Callbacks callbacks;

    public CategoryAdapter(Context context, Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        mediaList = new ArrayList<>();
        filtered = new ArrayList<>();
    }

    public void setMediaList(List<String> mediaList) {
        this.mediaList = mediaList;
        // Both fields point to the same list, so the full list is shown until a filter is applied.
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    public void setMediaFilteredList(List<String> mediaList) {
        // Replaces only the shown list and keeps the full list for later searches.
        this.filtered = mediaList;
        notifyDataSetChanged();
    }

    public List<String> getMediaList() {
        return mediaList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String media = filtered.get(position);
        // Holders are recycled, so the callbacks and media are reset on every bind and a click
        // reports the row's current string.
        holder.setCallbacks(callbacks);
        holder.setMedia(media);
        holder.title.setText(media);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private String media;
        private CategoryAdapter.Callbacks callbacks;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);

            // The listener reads the media and callbacks fields when the click happens, so it
            // relies on onBindViewHolder having set them.
            view.setOnClickListener(v -> callbacks.categoryClicked(media));
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public void setCallbacks(CategoryAdapter.Callbacks callbacks) {
            this.callbacks = callbacks;
        }
    }

    public interface Callbacks {

        void categoryClicked(String category);

    }

}
