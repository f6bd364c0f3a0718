/*
 * Drives the browsing screens end to end against a real media server that serves a temporary
 * library of blank files. Each test starts MainActivity on that server, taps labels through
 * AppDriver, and reads rows back from the RecyclerView of whichever fragment is in the container.
 * open() ties a tap to a wait for the new fragment's list to fill. The tests undo each level they
 * opened with one back press.
 */
package regin.ua.khalsa;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import regin.ua.khalsa.ui.media.MediaFragment_;
import regin.ua.khalsa.ui.media.adapters.media.BooksAdapter;
import regin.ua.khalsa.ui.media.adapters.media.MovieAdapter;
import regin.ua.khalsa.ui.media.adapters.media.PictureAdapter;
import regin.ua.khalsa.ui.media.adapters.media.VideoAdapter;
import regin.ua.khalsa.ui.start.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaServer server;
    private MainActivity_ activity;

    @Before
    public void startApp() throws IOException {
        Path library = folder.getRoot().toPath();
        // The expected order Classical, Zed, folk is what a case-sensitive String order gives,
        // because upper-case letters sort before lower-case ones.
        for (String file : Arrays.asList("mp3/folk/Songs/River Song.mp3", "mp3/Zed/Live/a.mp3", "mp3/Classical/Piano/b.mp3",
                "video/Talks/Basics/Intro.mp4", "ebook/Stories/Short/Well.txt",
                "picture/City/Bridge.jpg", "picture/City/Tower.jpg", "movie/Talks/Course.mp4")) {
            Files.createDirectories(library.resolve(file).getParent());
            // Each file is 2048 bytes, so readableFileSize picks group 1 and gives 2048 / 1024 =
            // 2, shown as "Size: 2 KB".
            Files.write(library.resolve(file), new byte[2048]);
        }
        // Only folk/Songs gets a cover image, so only that folder's rows have a cover to load.
        Files.copy(AppDriver.LIBRARY.resolve("mp3/Folk/Songs/image.jpg"), library.resolve("mp3/folk/Songs/image.jpg"));
        // serve points the app's HTTP proxy at this server, so every request the app makes reaches
        // this library.
        server = AppDriver.serve(library);
        // setupActivity runs create, start and resume, and MainActivity adds MainFragment because
        // there is no saved state.
        activity = Robolectric.setupActivity(MainActivity_.class);
    }

    @After
    public void stopServer() {
        // Each test starts its own server in startApp, so each one must be stopped here.
        server.stop();
    }

    @Test
    public void twoLevelBrowsingListsCategoriesSecondCategoriesAndMedia() {
        assertEquals(Arrays.asList("Classical", "Zed", "folk"), open("Music"));
        assertEquals(Arrays.asList("Songs"), open("folk"));
        // Music rows show only the name and size, with no Download control, unlike the video and
        // book rows below.
        assertEquals(Arrays.asList("River Song.mp3", "Size: 2 KB"), open("Songs"));
        ImageView cover = list().getChildAt(0).findViewById(R.id.cover);
        // Picasso loads the cover in the background, so the drawable is read only once it is set.
        AppDriver.waitFor(() -> cover.getDrawable() != null);
        assertEquals("PicassoDrawable", cover.getDrawable().getClass().getSimpleName());

        // Three presses undo Songs, folk and Music, which returns to the start screen for the next
        // category.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        open("Videos");
        open("Talks");
        assertEquals(Arrays.asList("Intro.mp4", "Size: 2 KB", "[Download]"), open("Basics"));
        // The adapter is chosen by the top category, so each category is checked with its own
        // adapter class.
        assertTrue(list().getAdapter() instanceof VideoAdapter);

        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        open("Books");
        open("Stories");
        assertEquals(Arrays.asList("Well.txt", "Size: 2 KB", "[Download]"), open("Short"));
        assertTrue(list().getAdapter() instanceof BooksAdapter);
    }

    @Test
    public void picturesAndMoviesOpenTheMediaListFromTheCategory() {
        open("Pictures");
        open("City");
        // Pictures and Movies have a single level of folders, so the second tap already shows the
        // media list.
        assertTrue(shown() instanceof MediaFragment_);
        assertTrue(list().getAdapter() instanceof PictureAdapter);
        // One row for each of Bridge.jpg and Tower.jpg.
        assertEquals(2, list().getChildCount());

        // Two presses are enough here because Pictures only went two screens deep.
        activity.onBackPressed();
        activity.onBackPressed();
        open("Movies");
        assertEquals(Arrays.asList("Course.mp4", "Size: 2 KB", "[Download]"), open("Talks"));
        assertTrue(list().getAdapter() instanceof MovieAdapter);
    }

    @Test
    public void searchFiltersIgnoringCaseAndClosingBringsTheListBack() {
        open("Music");
        // Searching within this fragment's view finds its own Search control rather than another
        // screen's.
        View root = shown().getView();
        EditText search = root.findViewById(R.id.search);
        // The first tap on Search shows the search field.
        AppDriver.tap(root, "Search");
        assertEquals(View.VISIBLE, search.getVisibility());

        // "FO" matches only "folk", which shows that the filter ignores case.
        search.setText("FO");
        // Lets the main looper run the list update before the rows are read.
        AppDriver.pass(Duration.ofMillis(50));
        assertEquals(Arrays.asList("folk"), AppDriver.screen(list()));

        // A second tap hides the field and brings back the full, unfiltered list.
        AppDriver.tap(root, "Search");
        AppDriver.pass(Duration.ofMillis(50));
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(Arrays.asList("Classical", "Zed", "folk"), AppDriver.screen(list()));
    }

    @Test
    public void unreachableServerHidesTheSpinnerAndSaysSo() {
        // Stopping the server before the first request makes the category load fail.
        server.stop();
        AppDriver.tap(activity.getWindow().getDecorView(), "Music");
        AppDriver.waitFor(() -> ShadowToast.showedToast("Internet connection no available"));
        // The spinner must be hidden after a failure as well, not only after a successful load.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void linkButtonsViewTheirOwnAddresses() {
        // Each button label is paired with the address its intent must carry.
        String[][] links = {{"Site", "http://site.example/"}, {"YouTube", "https://www.youtube.com/examplechannel"},
                {"Facebook", "https://www.facebook.com/examplepage"}};
        for (String[] link : links) {
            AppDriver.tap(activity.getWindow().getDecorView(), link[0]);
            // getNextStartedActivity consumes the intent it returns, so each pass of the loop
            // reads only its own tap's intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
    }

    /** Taps the label and returns the rows of the list it opens, once they have loaded. */
    private List<String> open(String label) {
        // The fragment shown before the tap lets the wait tell when the new screen has replaced
        // it.
        Fragment before = shown();
        AppDriver.tap(activity.getWindow().getDecorView(), label);
        // All three conditions are needed: a new fragment, its view created, and at least one row
        // laid out.
        AppDriver.waitFor(() -> shown() != before && shown().getView() != null && list().getChildCount() > 0);
        return AppDriver.screen(list());
    }

    private Fragment shown() {
        // The fragment currently in the container, which is the one whose list the tests read.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        return shown().getView().findViewById(R.id.recyclerView);
    }
}
