package regin.ua.khalsa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import regin.ua.khalsa.ui.start.MainActivity_;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the sample library's media server and prints each screen. The taps property
 * lists what to do, comma-separated: a label to tap, "type:<text>" into the shown field, or
 * "Back". Run: mvn -q test -Dtest=Launch -Dtaps="Music,Folk,Songs"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private final Deque<Activity> activities = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        MediaServer server = AppDriver.serve(AppDriver.LIBRARY);
        activities.push(Robolectric.setupActivity(MainActivity_.class));
        print("Started");
        for (String step : System.getProperty("taps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                if (activities.peek().isFinishing()) {
                    System.out.println("== The app closed ==");
                    break;
                }
                print(step.trim());
            }
        }
        server.stop();
    }

    private void perform(String step) {
        Activity activity = activities.peek();
        View root = activity.getWindow().getDecorView();
        ShadowToast.reset();
        if (step.equals("Back")) {
            activity.onBackPressed();
        } else if (step.startsWith("type:")) {
            EditText field = root.findFocus() instanceof EditText ? (EditText) root.findFocus() : null;
            if (field == null) {
                throw new AssertionError("No field has the focus");
            }
            field.setText(step.substring("type:".length()));
        } else {
            AppDriver.tap(root, step);
        }
        for (int i = 0; i < 50; i++) {
            AppDriver.pass(Duration.ofMillis(20));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            activities.push(Robolectric.buildActivity(activityClass(started), started).setup().get());
        } else if (started != null) {
            System.out.println("Asked the system to view " + started.getData() + " as " + started.getType());
        }
        while (activities.size() > 1 && activities.peek().isFinishing()) {
            activities.pop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void print(String step) {
        System.out.println("== " + step + " ==");
        for (String text : AppDriver.screen(activities.peek().getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
    }
}
