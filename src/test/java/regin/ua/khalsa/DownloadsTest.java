/*
 * Covers downloads from the lists through to the downloads screen. A tap on a listed file queues a
 * DownloadManager request and saves a Media row, and HistoryActivity lists, filters and opens the
 * saved rows. Every test begins with AppDriver.newProcess, so the DBService singleton and helper
 * left by an earlier test are dropped and this test opens its own database. save() writes rows
 * straight through the DAO, in the shape the server's listing gives, so the screen tests need no
 * server.
 */
package regin.ua.khalsa;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.manager.impl.DBService;
import regin.ua.khalsa.manager.impl.DBService_;
import regin.ua.khalsa.ui.history.HistoryActivity_;
import regin.ua.khalsa.ui.start.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaServer server;

    @Before
    public void newProcess() {
        // Without this step, DBService_ would keep the helper bound to the previous test's
        // application, and the tests' reads of the rows would depend on that test's state.
        AppDriver.newProcess();
    }

    @After
    public void stopServer() {
        // Only the first test starts a server; the others leave this field null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void tapOnAListRowQueuesTheDownloadAndSavesTheItem() throws IOException, SQLException {
        // The space in the name checks the two encodings at once: it becomes %20 in the download
        // URL but stays a plain space in the local path.
        Path file = folder.getRoot().toPath().resolve("video/Talks/Basics/My Intro.mp4");
        Files.createDirectories(file.getParent());
        Files.write(file, new byte[10]);
        server = AppDriver.serve(folder.getRoot().toPath());
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
        // tapInTurn waits for each label before tapping it; the last tap, on the file's row,
        // starts the download.
        AppDriver.tapInTurn(activity, "Videos", "Talks", "Basics", "My Intro.mp4");

        assertTrue(ShadowToast.showedToast("Downloading started"));
        // onlyRequest also checks that the tap queued exactly one request.
        DownloadManager.Request request = onlyRequest(activity);
        // The URL joins the content type and the folder path with doubled slashes and encodes the
        // space.
        assertEquals("http://media-host.example/data//video//Talks/Basics/My%20Intro.mp4",
                shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Media/My Intro.mp4"));
        // The row is the only one in the table, because newProcess gave this test a fresh
        // database.
        Media saved = dbService().getMediaDao().queryForAll().get(0);
        // The content type is the top-level folder, "video".
        assertEquals("video", saved.getContentType());
        assertTrue(saved.getLocalPath().endsWith("/Media/My Intro.mp4"));
        // The cover link points at image.jpg in the file's own folder although this library has no
        // such image, so the link is built from the path and not checked against the server.
        assertEquals("http://media-host.example/data//video//Talks/Basics/image.jpg", saved.getCoverLink());
    }

    @Test
    public void downloadsButtonOpensTheDownloadsScreen() {
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
        // No server runs in this test; the Downloads button works without one.
        AppDriver.tap(activity.getWindow().getDecorView(), "Downloads");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity_.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void downloadsScreenListsSearchesAndOpensEntries() throws SQLException {
        // The rows are saved before the activity starts, so its first load already shows them.
        save("Bridge.jpg", "picture");
        save("Intro.mp4", "video");
        HistoryActivity_ activity = Robolectric.setupActivity(HistoryActivity_.class);
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Lets the list load and lay out its rows before they are read.
        AppDriver.pass(Duration.ofMillis(50));
        // The picture row shows image_layout and hides media_layout, while the video row shows
        // media_layout.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image_layout).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.media_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.media_layout).getVisibility());
        assertTrue(AppDriver.screen(root).containsAll(Arrays.asList("Downloads", "Bridge.jpg", "Intro.mp4")));

        AppDriver.tap(root, "Search");
        ((EditText) activity.findViewById(R.id.search)).setText("INTRO");
        AppDriver.pass(Duration.ofMillis(50));
        // "INTRO" matches Intro.mp4 whatever the case; the remaining row reads as an undescribed
        // image and then the name.
        assertEquals(Arrays.asList("[image]", "Intro.mp4"), AppDriver.screen(list));
        // With search open, the first Back closes the search field instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.search).getVisibility());
        assertTrue(!activity.isFinishing());
        AppDriver.pass(Duration.ofMillis(50));
        // Closing the search brings back both rows.
        assertEquals(2, list.getChildCount());

        AppDriver.tap(root, "Bridge.jpg");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("/Media/Bridge.jpg"));

        // With search closed, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetEmptiesTheDownloadsAndSavingWorksAfter() throws SQLException {
        save("Before.mp4", "video");
        // reset must empty the table and leave it usable for new rows, which the next steps check.
        dbService().reset();
        assertEquals(0, dbService().getMediaDao().countOf());
        save("After.mp4", "video");
        List<Media> all = dbService().getMediaDao().queryForAll();
        assertEquals(1, all.size());
        // Only the row saved after the reset remains.
        assertEquals("After.mp4", all.get(0).getFilename());
    }

    private static DownloadManager.Request onlyRequest(Context context) {
        // Robolectric's DownloadManager records requests without downloading anything.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        return downloads.getRequest(0);
    }

    private static DBService dbService() {
        // This is the same singleton the app's screens use, so rows written here are the rows they
        // read.
        return DBService_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /** Saves an item as a download from a list does, with the fields the server's listing gives. */
    private static void save(String filename, String contentType) throws SQLException {
        // listed fills only the filename and size, through Gson; the fields set below are the ones
        // the app sets before saving.
        Media media = AppDriver.listed(filename);
        media.setContentType(contentType);
        media.setLocalPath("/sdcard/Media/" + filename);
        media.setCoverLink("http://media-host.example/data//" + contentType + "//Talks/" + filename);
        dbService().getMediaDao().create(media);
    }
}
