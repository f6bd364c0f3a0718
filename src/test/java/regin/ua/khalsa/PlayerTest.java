/*
 * Tests the player screen against a media server that serves two blank tracks under mp3/Folk, with
 * a cover image only in Songs. A track is opened either by tapping through the lists or by open(),
 * which builds the player's intent directly with a Media listed through Gson. AppDriver's
 * media-info provider gives a served stream three minutes of media and prepares it a second after
 * it is opened, so tests wait for getDuration() to turn positive before relying on playback. The
 * tests cover streaming, controls, cover fallback, volume, the now-playing notification and
 * downloading.
 */
package regin.ua.khalsa;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.manager.impl.DBService_;
import regin.ua.khalsa.ui.player.PlayerActivity_;
import regin.ua.khalsa.ui.start.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaServer server;

    @Before
    public void startServer() throws IOException {
        // The download test reads the first saved row, so each test needs a database that no
        // earlier test has written to.
        AppDriver.newProcess();
        Path library = folder.getRoot().toPath();
        for (String file : Arrays.asList("mp3/Folk/Songs/River Song.mp3", "mp3/Folk/Dances/Circle Dance.mp3")) {
            Files.createDirectories(library.resolve(file).getParent());
            Files.write(library.resolve(file), new byte[10]);
        }
        // Songs gets a cover but Dances does not, so the two folders test the loaded cover and the
        // fallback.
        Files.copy(AppDriver.LIBRARY.resolve("mp3/Folk/Songs/image.jpg"), library.resolve("mp3/Folk/Songs/image.jpg"));
        server = AppDriver.serve(library);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tapOnATrackStreamsItWithControlsThatStayUp() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        AppDriver.tapInTurn(main, "Music", "Folk", "Songs", "River Song.mp3");
        // The tap only records the intent, so the player is built from that recorded intent.
        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Before preparation completes the duration reads 0 and nothing plays.
        assertEquals(0, player.getDuration());
        assertFalse(player.isPlaying());

        AppDriver.waitFor(() -> player.getDuration() > 0);
        // The stream URL has the doubled slash after the content type and %20 for the space.
        assertTrue(AppDriver.lastStream.endsWith("/data//mp3//Folk/Songs/River%20Song.mp3"));
        assertEquals("River Song.mp3", player.getSupportActionBar().getTitle());
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
        // The controller is a private field of the player, so it is read by reflection.
        MediaController controller = ReflectionHelpers.getField(player, "mediaController");
        // Five seconds is longer than MediaController's default timeout, yet the controls stay up
        // because ExtendedMediaController always shows them with timeout 0.
        AppDriver.pass(Duration.ofSeconds(5));
        assertTrue(controller.isShowing());

        player.start();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        // 60 s lies inside the provider's 180 s duration, so the seek is not clamped.
        player.seekTo(60_000);
        // The seek completes on the main looper, so the looper runs before the position is read.
        shadowOf(player.getMainLooper()).idle();
        assertEquals(60_000, player.getCurrentPosition());
        ImageView album = player.findViewById(R.id.imageView);
        AppDriver.waitFor(() -> album.getDrawable() != null);
        assertEquals("PicassoDrawable", album.getDrawable().getClass().getSimpleName());
    }

    @Test
    public void albumImageFallsBackToBlankart() {
        PlayerActivity_ player = open("Dances", "Circle Dance.mp3").get();
        ImageView album = player.findViewById(R.id.imageView);
        AppDriver.waitFor(() -> album.getDrawable() != null);
        // Dances has no image.jpg, so the album view falls back to the blankart resource.
        assertEquals(R.drawable.blankart, shadowOf(album.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void volumeBarShowsAndSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set before the player opens, so the bar's starting progress must read it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        SeekBar volume = open("Songs", "River Song.mp3").get().findViewById(R.id.seekBar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(4, volume.getProgress());

        // The bar was set from code, not by a user, yet the music volume still follows it.
        volume.setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void leavingThePlayerPostsNowPlayingUntilItIsBackOrClosed() {
        ActivityController<PlayerActivity_> player = open("Songs", "River Song.mp3");
        NotificationManager notifications = (NotificationManager) player.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing the player posts the now-playing notification with the track's name.
        player.pause();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Now playing:", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("River Song.mp3", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Resuming removes the notification, and destroying the player leaves none posted.
        player.resume();
        assertEquals(0, shadowOf(notifications).size());
        player.pause().stop().destroy();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void nowPlayingReopensTheLastTrackAfterThePlayerIsGone() {
        // The first player is fully destroyed, so the notification checked next must belong to the
        // Dances track.
        open("Songs", "River Song.mp3").pause().stop().destroy();
        ActivityController<PlayerActivity_> player = open("Dances", "Circle Dance.mp3").pause();
        NotificationManager notifications = (NotificationManager) player.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent is taken before the player is destroyed, and must still reopen it
        // afterwards.
        PendingIntent nowPlaying = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        player.stop().destroy();

        // The saved intent alone carries what the player needs, since no earlier player is still
        // alive.
        PlayerActivity_ reopened = Robolectric.buildActivity(PlayerActivity_.class,
                shadowOf(nowPlaying).getSavedIntent()).setup().get();
        assertEquals("Circle Dance.mp3", reopened.getSupportActionBar().getTitle());
        AppDriver.waitFor(() -> reopened.getDuration() > 0);
        assertTrue(AppDriver.lastStream.endsWith("/data//mp3//Folk/Dances/Circle%20Dance.mp3"));
    }

    @Test
    public void downloadButtonSavesTheTrackAndQueuesIt() throws SQLException {
        PlayerActivity_ player = open("Songs", "River Song.mp3").get();
        // The download button saves the current track and queues it, as a tap on a list row does.
        player.findViewById(R.id.download).performClick();

        assertTrue(ShadowToast.showedToast("Downloading started"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("/data//mp3//Folk/Songs/River%20Song.mp3"));
        // The content type is the top-level folder, "mp3", and the cover link points at the Songs
        // folder's image.
        Media saved = DBService_.getInstance_(player).getMediaDao().queryForAll().get(0);
        assertEquals("mp3", saved.getContentType());
        assertTrue(saved.getLocalPath().endsWith("/Media/River Song.mp3"));
        assertTrue(saved.getCoverLink().endsWith("/data//mp3//Folk/Songs/image.jpg"));
    }

    /** Opens the player as the music list does, for a track the server lists. */
    private static ActivityController<PlayerActivity_> open(String secondCategory, String filename) {
        // The stream and cover paths are built from the category, second category and filename, so
        // these must match the served folders.
        Intent intent = PlayerActivity_.intent(RuntimeEnvironment.getApplication())
                .media(AppDriver.listed(filename)).category("Folk").secondCategory(secondCategory).get();
        return Robolectric.buildActivity(PlayerActivity_.class, intent).setup();
    }
}
