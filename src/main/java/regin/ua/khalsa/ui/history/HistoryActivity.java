/*
 * Lists the Media records stored in the local database, with a toolbar that toggles a filename
 * search. After the views are bound, it loads every row through DBService into HistoryAdapter.
 * Typing filters the adapter's full list by case-insensitive substring and passes the result back
 * as the filtered list. Play opens the record's local file in an outside viewer, using a MIME type
 * picked from its content type. Back closes the search first and leaves the screen only after
 * that.
 */
package regin.ua.khalsa.ui.history;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import regin.ua.khalsa.R;
import regin.ua.khalsa.api.ContentTypes;
import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.manager.impl.DBService;
import regin.ua.khalsa.ui.BaseActivity;
import regin.ua.khalsa.ui.history.adapter.HistoryAdapter;
import regin.ua.khalsa.utils.KeyboardHelper;

@EActivity(R.layout.activity_music)
public class HistoryActivity extends BaseActivity

        implements HistoryAdapter.Callbacks {

    private HistoryAdapter adapter;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.title)
    protected TextView titleView;
    @ViewById(R.id.search)
    protected EditText searchView;
    @ViewById(R.id.historyHint)
    protected View historyHintView;

    @ViewById(R.id.searchIcon)
    protected ImageView searchIconView;

    @Bean
    protected KeyboardHelper keyboardHelper;

    @Bean
    protected DBService dbService;

    @AfterViews
    protected void afterViews() {
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null, so the up arrow is enabled only when a bar exists.
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        // The toolbar's navigation icon just finishes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());
        // The hint view is made visible each time the views are set up.
        historyHintView.setVisibility(View.VISIBLE);
        // RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new HistoryAdapter(this, this);
        recyclerView.setAdapter(adapter);
        titleView.setText(R.string.downloads);
        // queryForAll throws SQLException; any failure is shown in a dialog and the adapter gets
        // no data.
        try {
            updateMediaData(dbService.getMediaDao().queryForAll());
        } catch (Exception e) {
            handleError(e);
        }
    }

    public void handleError(Throwable e) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(e.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void updateMediaData(List<Media> data) {
        adapter.setMediaList(data);
    }

    @Override
    public void playClicked(Media media) {
        File file = new File(media.getLocalPath());
        Intent intent = new Intent();
        switch (media.getContentType()) {
            case ContentTypes.pictures:
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                break;
            case ContentTypes.movies:
            case ContentTypes.videos:
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                break;
            case ContentTypes.songs:
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                break;
            case ContentTypes.books:
                intent.setDataAndType(Uri.fromFile(file), "text/*");
                break;
        }

        // ACTION_VIEW lets the system choose an app able to show the given URI and MIME type.
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    @Click(R.id.searchIcon)
    protected void searchIconClicked() {
        searchMode();
    }

    @AfterTextChange(R.id.search)
    protected void afterSearchTextChanged() {
        // Filters the full list, not the previous result, so deleting characters widens the match
        // again. For example, "Ab" keeps "cab.mp3". Empty text matches every entry, since every
        // string contains the empty string.
        List<Media> filteredList = Stream.of(adapter.getMediaList())
                .filter(m -> m.getFilename().toLowerCase().contains(searchView.getText().toString().toLowerCase()))
                .collect(Collectors.toList());
        adapter.setMediaFilteredList(filteredList);
    }

    /**
     * Search state is read from the field's visibility: GONE means off. The return value reports
     * the new state; the callers shown ignore it.
     */
    private boolean searchMode() {
        boolean searchIsActive;
        if (searchView.getVisibility() == View.GONE) {
            //start search and show views
            searchView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            searchIconView.setImageResource(R.drawable.ic_close_white_48dp);
            searchIsActive = true;
            // The field takes focus before the keyboard is shown, so typed input goes into it.
            searchView.requestFocus();
            keyboardHelper.showKeyboard(searchView);
        } else {
            //stop search and hide views
            searchIsActive = false;
            // The keyboard is hidden while the field is still visible and attached to it.
            keyboardHelper.hideKeyboard(searchView);
            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // Clearing the text triggers afterSearchTextChanged, which resets the filtered list to
            // every entry.
            searchView.setText("");
            searchIconView.setImageResource(R.drawable.ic_search_white_48dp);
        }

        return searchIsActive;
    }

    @Override
    public void onBackPressed() {
        // While the search field is shown, back closes the search instead of leaving the screen.
        if (searchView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            searchMode();
        }
    }
    
}
