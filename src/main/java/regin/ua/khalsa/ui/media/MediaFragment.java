/*
 * Shows the media items of one content type and category, loads them through the media manager,
 * and lets the user filter, play or download entries. afterViews sets up the toolbar and list,
 * then picks a loader and adapter from contentType; the load's callbacks go to updateMediaData on
 * success or handleError on failure, and onDestroy cancels the load if it is still running. The
 * adapter is shared state: load results, search filtering and the play and download callbacks all
 * read or write it. Downloads are queued with the system DownloadManager, and the item is then
 * saved to the database with its local path and cover link.
 */
package regin.ua.khalsa.ui.media;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.dao.Dao;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import regin.ua.khalsa.R;
import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.manager.IMediaManager;
import regin.ua.khalsa.manager.impl.DBService;
import regin.ua.khalsa.manager.impl.MediaManager;
import regin.ua.khalsa.ui.BaseFragment;
import regin.ua.khalsa.ui.media.adapters.BaseAdapter;
import regin.ua.khalsa.ui.media.adapters.media.BooksAdapter;
import regin.ua.khalsa.ui.media.adapters.media.MovieAdapter;
import regin.ua.khalsa.ui.media.adapters.media.MusicAdapter;
import regin.ua.khalsa.ui.media.adapters.media.PictureAdapter;
import regin.ua.khalsa.ui.media.adapters.media.VideoAdapter;
import regin.ua.khalsa.ui.media.listener.AdapterListener;
import regin.ua.khalsa.ui.player.PlayerActivity_;
import regin.ua.khalsa.ui.start.MainActivity;
import regin.ua.khalsa.utils.KeyboardHelper;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

@EFragment(R.layout.fragment_category)
public class MediaFragment extends BaseFragment implements AdapterListener{
    /**
     * Chooses the loader, adapter, play behaviour and download URL layout; the switches handle
     * "mp3", "ebook", "video", "picture" and "movie".
     */
    @FragmentArg
    protected String contentType;
    @FragmentArg
    protected String category;
    /**
     * Passed to the loads and adapters for "mp3", "ebook" and "video" only, and always shown as
     * the toolbar title.
     */
    @FragmentArg
    protected String secondCategory;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.title)
    protected TextView titleView;
    @ViewById(R.id.progressBar)
    protected CircularProgressBar progressBar;
    @ViewById(R.id.search)
    protected EditText searchView;
    @ViewById(R.id.searchIcon)
    protected ImageView searchIconView;

    /**
     * AndroidAnnotations injects the MediaManager implementation behind the IMediaManager
     * interface.
     */
    @Bean(MediaManager.class)
    protected IMediaManager mediaManager;
    @Bean
    protected DBService dbService;
    @Bean
    protected KeyboardHelper keyboardHelper;

    @ViewById(R.id.adView)
    protected AdView adView;

    /**
     * Set once in afterViews; updateMediaData, the search filter and the listener callbacks all
     * use this same instance.
     */
    private BaseAdapter adapter;
    /**
     * Kept so that onDestroy can cancel the load that afterViews started.
     */
    private Subscription subscription;

    /**
     * Runs after AndroidAnnotations has injected the views, so toolbar, recyclerView and the other
     * view fields are set by this point.
     */
    @AfterViews
    protected void afterViews() {
        final MainActivity mainActivity = getMainActivity();
        mainActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar's up arrow calls the activity's back handling, so pressing it has the same
        // effect as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // "mp3", "ebook" and "video" load with the three-argument form that includes
        // secondCategory, while "picture" and "movie" use the two-argument form and adapters that
        // take no secondCategory.
        switch (contentType) {
            case "mp3":
                Observable<List<Media>> loadMusicMediaObservable = mediaManager.loadMedia(contentType, category,secondCategory);
                subscription = loadMusicMediaObservable.subscribe(new Action1<List<Media>>() {
                    @Override
                    public void call(List<Media> mediaList) {
                        updateMediaData(mediaList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
                adapter = new MusicAdapter(getContext(), category, secondCategory, this);

                break;
            case "ebook":
                Observable<List<Media>> booksMediaObservable = mediaManager.loadMedia(contentType, category,secondCategory);
                subscription = booksMediaObservable.subscribe(new Action1<List<Media>>() {
                    @Override
                    public void call(List<Media> mediaList) {
                        updateMediaData(mediaList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
                adapter = new BooksAdapter(getContext(), category, secondCategory, this);
                break;
            case "video":
                Observable<List<Media>> videoMediaObservable = mediaManager.loadMedia(contentType, category,secondCategory);
                subscription = videoMediaObservable.subscribe(new Action1<List<Media>>() {
                    @Override
                    public void call(List<Media> mediaList) {
                        updateMediaData(mediaList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
                adapter = new VideoAdapter(getContext(), category, secondCategory, this);
                break;
            case "picture":
                Observable<List<Media>> pictureMediaObservable = mediaManager.loadMedia(contentType, category);
                subscription = pictureMediaObservable.subscribe(new Action1<List<Media>>() {
                    @Override
                    public void call(List<Media> mediaList) {
                        updateMediaData(mediaList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
                adapter = new PictureAdapter(getContext(), category, this);
                break;
            case "movie":
                Observable<List<Media>> movieObservable = mediaManager.loadMedia(contentType, category);
                subscription = movieObservable.subscribe(new Action1<List<Media>>() {
                    @Override
                    public void call(List<Media> mediaList) {
                        updateMediaData(mediaList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
                adapter = new MovieAdapter(getContext(), category, this);
                break;
        }
        titleView.setText(secondCategory);
        recyclerView.setAdapter(adapter);

        // Requests a default ad for the banner at the bottom of the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load that is still running no longer reaches this fragment's views.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Hides the spinner and shows a short toast. It is called for load failures and also for
     * database write failures in downloadClicked.
     */
    public void handleError(Throwable error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), "Internet connection no available", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the spinner first, then sorts the emitted list in place by Media's natural ordering
     * before passing it to the adapter. The sort therefore changes the list object the observable
     * delivered.
     */
    final void updateMediaData(List<Media> mediaList) {
        progressBar.setVisibility(View.GONE);
        Collections.sort(mediaList);
        adapter.setMediaList(mediaList);
    }

    /**
     * Only "mp3" items open the player; for other types the switch has no matching case and the
     * click does nothing. Both category values go with the intent, so the player knows which list
     * the item came from.
     */
    @Override
    public void playClicked(Media media) {
        switch (contentType){
            case "mp3":
                PlayerActivity_.intent(this).media(media).category(category).secondCategory(secondCategory).start();
                break;
        }
    }

    /**
     * Sets the content type and a local path on the item, queues the download, sets a cover link,
     * and then saves the item with createOrUpdate. Types with no case here, such as "mp3", skip
     * the download and the cover link but are still saved.
     */
    @Override
    public void downloadClicked(Media media){
        String url;
        media.setContentType(contentType);
        // The local path is the external storage root, then "/Media/", then the filename. This is
        // the same file that downloadMedia writes to through
        // setDestinationInExternalPublicDir("/Media", filename).
        media.setLocalPath(Environment.getExternalStorageDirectory()+"/Media/"+media.getFilename());
        Dao<Media, Long> mediaDao = dbService.getMediaDao();
        switch (contentType) {
            case "picture":
                // Example: with category "Nature" and filename "sea view.jpg", the URL ends in
                // "/picture//Nature/sea view.jpg". downloadMedia later turns the space into %20.
                url = "http://media-host.example/data//picture//"+category+"/"+media.getFilename();
                downloadMedia(url,media.getFilename());
                media.setCoverLink("http://media-host.example/data//picture//"+category+"/"+media.getFilename());
                break;
            case "video":
                url = "http://media-host.example/data//video//"+category+"/"+secondCategory+"/"+media.getFilename();
                downloadMedia(url,media.getFilename());
                // For video and ebook, the cover is a fixed image.jpg in the item's secondCategory
                // folder, not a per-file image.
                media.setCoverLink("http://media-host.example/data//video//"+category+"/"+secondCategory+"/image.jpg");
                break;
            case "ebook":
                url = "http://media-host.example/data//ebook//"+category+"/"+secondCategory+"/"+media.getFilename();
                downloadMedia(url,media.getFilename());
                media.setCoverLink("http://media-host.example/data//ebook//"+category+"/"+secondCategory+"/image.jpg");
                break;
            case "movie":
                url = "http://media-host.example/data//movie//"+category+"/"+media.getFilename();
                downloadMedia(url,media.getFilename());
                media.setCoverLink("http://media-host.example/data//video//"+category+"/image.jpg");
                break;
        }
        // A failed save is reported through the same toast as a load failure; by then the download
        // has already been queued.
        try {
            mediaDao.createOrUpdate(media);
        } catch (SQLException e) {
            handleError(e);
        }
    }

    /**
     * Each click toggles the search field open or closed through searchMode.
     */
    @Click(R.id.searchIcon)
    protected void searchIconClicked() {
        searchMode();
    }

    /**
     * Filters the adapter's full list by a case-insensitive substring match on the filename and
     * hands the result to the adapter's filtered list. The full list is kept, so deleting
     * characters widens the results again. An empty query matches every item, because contains("")
     * is true.
     */
    @AfterTextChange(R.id.search)
    protected void afterSearchTextChanged (){
        List<Media> mediaList = adapter.getMediaList();
        List<Media> filteredList = Stream.of(mediaList).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media value) {
                return value.getFilename().toLowerCase().contains(searchView.getText().toString().toLowerCase());
            }
        }).collect(Collectors.toList());
        adapter.setMediaFilteredList(filteredList);
    }

    /**
     * Returns true when this call opened the search field and false when it closed it.
     */
    private boolean searchMode(){
        boolean isShow = false;
        if (searchView.getVisibility() == View.GONE) {
            searchView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            searchIconView.setImageResource(R.drawable.ic_close_white_48dp);
            // Focusing the field before showing the keyboard sends the keyboard's input to the
            // search box.
            searchView.requestFocus();
            keyboardHelper.showKeyboard(searchView);
            isShow = true;
        } else {
            keyboardHelper.hideKeyboard(searchView);
            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // Clearing the text fires afterSearchTextChanged with an empty query, so closing
            // search brings back the whole list.
            searchView.setText("");
            searchIconView.setImageResource(R.drawable.ic_search_white_48dp);
        }
        return isShow;
    }

    /**
     * Queues a single file with the system download service; this method does not wait for the
     * download or check its result.
     */
    public void downloadMedia(String url, String filename) {
        Toast.makeText(getContext(), "Downloading started", Toast.LENGTH_SHORT).show();

        url = url.replace(" ", "%20");  //To be able to download files with space in filename

        //Get download service and enqueue file
        DownloadManager manager = (DownloadManager) getMainActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // The download is not allowed over roaming, its notification stays after it finishes, and
        // the file goes to the public external "Media" directory under the given filename.
        request.setAllowedOverRoaming(false)
                .setTitle("Downloading media: " + filename)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                        "/Media", filename);
        manager.enqueue(request);
    }
}
