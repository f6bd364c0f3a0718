/*
 * Acts as the home menu. Five content buttons each open a CategoryFragment built with one type
 * string: "mp3", "video", "movie", "picture" or "ebook". The downloads button starts the history
 * screen as a separate activity. Three link buttons open fixed web addresses with an ACTION_VIEW
 * intent, so the system chooses an app that can show the URL.
 */
package regin.ua.khalsa.ui.media;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import regin.ua.khalsa.R;
import regin.ua.khalsa.ui.BaseFragment;
import regin.ua.khalsa.ui.history.HistoryActivity_;

@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    @Click(R.id.music)
    protected void onMusicButtonClick() {
        // The type string has to match a case in CategoryFragment's switches, or that screen shows
        // no type title and category taps do nothing.
        Fragment fragment = CategoryFragment_.builder().contentType("mp3").build();
        getMainActivity().switchFragment(fragment);
    }

    @Click(R.id.videos)
    protected void onVideoButtonClick() {
        Fragment fragment = CategoryFragment_.builder().contentType("video").build();
        getMainActivity().switchFragment(fragment);
    }

    @Click(R.id.movies)
    protected void onMoviesButtonClick() {
        Fragment fragment = CategoryFragment_.builder().contentType("movie").build();
        getMainActivity().switchFragment(fragment);
    }

    @Click(R.id.picture)
    protected void onPictureButtonClick() {
        Fragment fragment = CategoryFragment_.builder().contentType("picture").build();
        getMainActivity().switchFragment(fragment);
    }

    @Click(R.id.books)
    protected void onBooksButtonClick() {
        Fragment fragment = CategoryFragment_.builder().contentType("ebook").build();
        getMainActivity().switchFragment(fragment);
    }

    @Click(R.id.downloads)
    protected void onDownloadsButtonClick() {
        // Starts a new activity instead of swapping a fragment inside the main activity.
        HistoryActivity_.intent(this).start();
    }

    @Click(R.id.site_link)
    protected void onSiteButtonClick() {
        String url = "http://site.example/";
        // An implicit ACTION_VIEW intent with an http(s) Uri lets the system resolve which
        // installed app handles the address.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Click(R.id.youtube_link)
    protected void onYoutubeButtonClick() {
        String url = "https://www.youtube.com/examplechannel";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Click(R.id.facebook_link)
    protected void onFacebookButtonClick() {
        String url = "https://www.facebook.com/examplepage";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
