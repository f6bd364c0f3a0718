package regin.ua.khalsa;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import mediaserver.MediaServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.manager.impl.DBService_;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts around the app: the media server behind the proxy settings, the device's
 * media info for a stream, the passing of time, and a user's taps and reading of the screen.
 */
public final class AppDriver {

    public static final Path LIBRARY = Paths.get("stubs/media-server/library");

    /** The last stream the player asked the device about. */
    public static String lastStream;

    private AppDriver() {
    }

    /**
     * Serves the library and points the app's HTTP at it. A stream the server has gets three
     * minutes of media info and prepares a second after it is opened; one it lacks gets none, so
     * the player fails to open it.
     */
    public static MediaServer serve(Path library) throws IOException {
        MediaServer server = MediaServer.start(library, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            lastStream = ReflectionHelpers.getField(source, "dataSource");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(lastStream).openConnection();
                return connection.getResponseCode() == 200 ? new ShadowMediaPlayer.MediaInfo(180_000, 1000) : null;
            } catch (IOException e) {
                return null;
            }
        });
        return server;
    }

    /**
     * Forgets the database singletons of the test before, so this test's app opens its own
     * database, as a new process would.
     */
    public static void newProcess() {
        if (ReflectionHelpers.getStaticField(DBService_.class, "instance_") != null) {
            OpenHelperManager.releaseHelper();
            ReflectionHelpers.setStaticField(DBService_.class, "instance_", null);
        }
    }

    /** Lets the main thread and the background loads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            pass(Duration.ofMillis(10));
        }
    }

    /** Lets the given time pass on the main thread, and a little real time for the background. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees, in screen order; an image shows its description, or "image", in brackets. */
    public static List<String> screen(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            texts.add("[image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A media item as the server's listing gives it, by Gson as Retrofit hands it over. */
    public static Media listed(String filename) {
        return new Gson().fromJson("{\"filename\":\"" + filename + "\",\"size\":10}", Media.class);
    }

    /** Taps each label in turn, once the screen shows it. */
    public static void tapInTurn(Activity activity, String... labels) {
        View root = activity.getWindow().getDecorView();
        for (String label : labels) {
            waitFor(() -> screen(root).contains(label));
            tap(root, label);
        }
    }

    /** Taps the first thing that shows the label as screen() reads it, as a finger on it would. */
    public static void tap(View root, String label) {
        tap(Collections.singletonList(root), label);
    }

    /** Taps the label in the first of the windows that shows it. */
    public static void tap(List<View> windows, String label) {
        View view = null;
        for (int i = windows.size() - 1; view == null && i >= 0; i--) {
            view = find(windows.get(i), label);
        }
        if (view == null) {
            throw new AssertionError("Nothing shows " + label);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        List<String> shown = view instanceof ViewGroup ? new ArrayList<>() : screen(view);
        if (shown.contains(label) || shown.contains("[" + label + "]")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
