/*
 * Shows the second-level categories under one first category for a content type, and opens the
 * media list for the category the user taps. After views are bound, it subscribes to the media
 * manager's category stream, sorts each result and hands it to a CategoryAdapter, whose row clicks
 * return through categoryClicked. The search icon toggles a text field in place of the title, and
 * every text change filters the adapter's full list. The subscription made in afterViews is kept
 * until onDestroy releases it.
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
public class SecondCategoryFragment extends BaseFragment implements CategoryAdapter.Callbacks {

    /**
     * contentType and firstCategory arrive as fragment arguments and are passed unchanged both to
     * the manager query and to the MediaFragment opened on a click.
     */
    @FragmentArg
    protected String contentType;
    @FragmentArg
    protected String firstCategory;
    @ViewById(R.id.title)
    protected TextView titleView;
    @ViewById(R.id.adView)
    protected AdView adView;
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.progressBar)
    protected CircularProgressBar progressBar;
    @ViewById(R.id.recyclerView)
    protected RecyclerView recyclerView;

    /**
     * The annotation injects a MediaManager instance behind the IMediaManager interface.
     */
    @Bean(MediaManager.class)
    protected IMediaManager mediaManager;
    @Bean
    protected KeyboardHelper keyboardHelper;
    @ViewById(R.id.search)
    protected EditText searchView;
    @ViewById(R.id.searchIcon)
    protected ImageView searchIconView;

    /**
     * Kept so onDestroy can unsubscribe and stop results from reaching this fragment's views after
     * it is destroyed.
     */
    private Subscription subscription;
    private CategoryAdapter adapter;

    @AfterViews
    protected void afterViews() {
        MainActivity mainActivity = getMainActivity();
        // The toolbar becomes the activity's action bar so the up arrow can show, and tapping it
        // runs the activity's back handling.
        mainActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> mainActivity.onBackPressed());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before the subscription starts, because updateCategoryData writes
        // into it.
        adapter = new CategoryAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        titleView.setText(firstCategory);

        // Results go to updateCategoryData and errors go to handleError, and both hide the
        // progress bar.
        subscription = mediaManager.loadSecondCategory(contentType, firstCategory)
                .subscribe(this::updateCategoryData, this::handleError);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscription.unsubscribe();
    }

    public void handleError(Throwable t) {
        // Hiding the spinner stops it from running forever after a failure, and the list keeps
        // whatever it showed before, which is empty on first load.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), "Internet connection no available", Toast.LENGTH_SHORT).show();
    }

    final void updateCategoryData(List<String> mediaList) {
        progressBar.setVisibility(View.GONE);
        // Sorts the received list in place in natural String order, which is case-sensitive, so
        // "Zeta" comes before "alpha".
        Collections.sort(mediaList);
        // The adapter keeps this same list as both its full list and its shown list.
        adapter.setMediaList(mediaList);
    }

    @Override
    public void categoryClicked(String category) {
        // The first category, the content type and the tapped entry, as the second category, go
        // into the new MediaFragment.
        getMainActivity().switchFragment(MediaFragment_.builder().category(firstCategory).contentType(contentType).secondCategory(category).build());
    }

    @Click(R.id.searchIcon)
    protected void searchIconClicked() {
        searchMode();
    }

    @AfterTextChange(R.id.search)
    protected void afterSearchTextChanged() {
        // Filters the adapter's full list, not the current filtered one, so deleting characters
        // widens the results again. The match is a case-insensitive substring, so "morn" matches
        // "Morning", and an empty query matches every entry.
        List<String> mediaList = Stream.of(adapter.getMediaList()).filter(media -> media.toLowerCase().contains(searchView.getText().toString().toLowerCase())).collect(Collectors.toList());
        adapter.setMediaFilteredList(mediaList);
    }

    /**
     * Toggles between search and title mode and returns true only when search has just been
     * opened.
     */
    private boolean searchMode() {
        boolean searchShown = false;
        if (searchView.getVisibility() == View.GONE) {
            searchView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            searchIconView.setImageResource(R.drawable.ic_close_white_48dp);
            searchView.requestFocus();
            keyboardHelper.showKeyboard(searchView);
            searchShown = true;
        } else {
            keyboardHelper.hideKeyboard(searchView);
            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // Clearing the text fires afterSearchTextChanged with an empty query, which restores
            // the full list.
            searchView.setText("");
            searchIconView.setImageResource(R.drawable.ic_search_white_48dp);
        }
        return searchShown;
    }
}
