/*
 * Lists the categories of one content type, which is passed in as a fragment argument. After the
 * views are bound, it sets up the toolbar with an up arrow, attaches a CategoryAdapter, and picks
 * a title for the type. It then subscribes to mediaManager.loadCategories and requests a banner
 * ad. Loaded categories are sorted and handed to the adapter, and a load failure hides the
 * progress bar and shows a toast. The search icon switches between the title and a search field,
 * and each text change filters the adapter's full list. Tapping a category opens either a second
 * category level or the media list, depending on the type.
 */
package regin.ua.khalsa.ui.media;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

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
import regin.ua.khalsa.manager.IMediaManager;
import regin.ua.khalsa.manager.impl.MediaManager;
import regin.ua.khalsa.ui.BaseFragment;
import regin.ua.khalsa.ui.media.adapters.category.CategoryAdapter;
import regin.ua.khalsa.ui.start.MainActivity;
import regin.ua.khalsa.utils.KeyboardHelper;

import rx.Subscription;

@EFragment(R.layout.fragment_category)
public class CategoryFragment extends BaseFragment implements CategoryAdapter.Callbacks {

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.recyclerView)
    protected RecyclerView recyclerView;

    /**
     * Set through the generated builder and read by the title choice, the category load and the
     * click routing; the switches below handle "mp3", "video", "ebook", "picture" and "movie".
     */
    @FragmentArg
    protected String contentType;

    @ViewById(R.id.title)
    protected TextView titleView;

    @ViewById(R.id.search)
    protected EditText searchView;

    @ViewById(R.id.searchIcon)
    protected ImageView searchIconView;

    @ViewById(R.id.progressBar)
    protected CircularProgressBar progressBar;

    @ViewById(R.id.adView)
    protected AdView adView;

    @Bean(MediaManager.class)
    protected IMediaManager mediaManager;

    @Bean
    protected KeyboardHelper keyboardHelper;

    private CategoryAdapter adapter;

    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    private Subscription subscription;

    @AfterViews
    protected void afterViews() {
        final MainActivity mainActivity = getMainActivity();
        mainActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(v -> mainActivity.onBackPressed());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        // An unlisted type matches no case, so the title keeps whatever the layout gives it.
        switch (contentType) {
            case "mp3":
                titleView.setText(R.string.music_category);
                break;
            case "video":
                titleView.setText(R.string.videos_category);
                break;
            case "ebook":
                titleView.setText(R.string.books_category);
                break;
            case "picture":
                titleView.setText(R.string.pictures_category);
                break;
            case "movie":
                titleView.setText(R.string.movies_category);
                break;
        }

        // Both paths hide the progress bar: results go to updateCategoryData and errors go to
        // handleError.
        subscription = mediaManager.loadCategories(contentType)
                .subscribe(o -> updateCategoryData(o),
                        o -> handleError(o));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is assigned only in afterViews, so it is checked for null, and it is
        // left alone if it has already finished.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void handleError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), "Internet connection no available", Toast.LENGTH_SHORT).show();
    }

    final void updateCategoryData(List<String> list) {
        progressBar.setVisibility(View.GONE);
        // Sorts the list in place in natural String order, which is case-sensitive; for example
        // "Zen" comes before "apple" because uppercase letters sort before lowercase.
        Collections.sort(list);
        adapter.setMediaList(list);
    }

    @Override
    public void categoryClicked(String category) {
        // "mp3", "video" and "ebook" go to a second category level, while "picture" and "movie"
        // open the media list for the category straight away.
        switch (contentType) {
            case "mp3":
            case "video":
            case "ebook": {
                getMainActivity().switchFragment(SecondCategoryFragment_
                        .builder()
                        .firstCategory(category)
                        .contentType(contentType)
                        .build()
                );
                break;
            }
            case "picture":
            case "movie": {
                getMainActivity().switchFragment(MediaFragment_
                        .builder()
                        .category(category)
                        .contentType(contentType)
                        .build()
                );
            }
            // Ends the picture and movie group; any other type leaves the click with no effect.
            break;
        }
    }

    @Click(R.id.searchIcon)
    protected void searchIconClicked() {
        searchMode();
    }

    @AfterTextChange(R.id.search)
    protected void afterSearchTextChanged() {
        // Filters the adapter's full list every time, not the previous result, so deleting
        // characters widens the matches again. Both sides are lowercased, so the query "Kir"
        // matches "kirtan". An empty query matches every entry, because contains("") is true.
        List<String> filteredList = Stream.of(adapter.getMediaList())
                .filter(media -> media.toLowerCase().contains(searchView.getText().toString().toLowerCase()))
                .collect(Collectors.toList());
        adapter.setMediaFilteredList(filteredList);
    }

    /**
     * Uses the search field's visibility to decide the direction: GONE opens search, anything else
     * closes it. Returns true when search has just been opened.
     */
    private boolean searchMode() {
        boolean show;
        if (searchView.getVisibility() == View.GONE) {
            searchView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            show = true;
            searchIconView.setImageResource(R.drawable.ic_close_white_48dp);
            searchView.requestFocus();
            // Focus is requested before showing the keyboard so that typing goes into the search
            // field.
            keyboardHelper.showKeyboard(searchView);
        } else {
            show = false;
            keyboardHelper.hideKeyboard(searchView);
            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // Clearing the text triggers afterSearchTextChanged with an empty query, which puts
            // the full category list back in the adapter.
            searchView.setText("");
            searchIconView.setImageResource(R.drawable.ic_search_white_48dp);
        }
        return show;
    }
}
