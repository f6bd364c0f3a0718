/*
 * An abstract RecyclerView adapter that declares methods to set, read and filter a list of Media
 * items.
 */
package regin.ua.khalsa.ui.media.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import regin.ua.khalsa.api.entity.Media;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public abstract void setMediaList(List<Media> mediaList);

    public abstract List<Media> getMediaList();

    public abstract void setMediaFilteredList(List<Media> mediaList);

}
