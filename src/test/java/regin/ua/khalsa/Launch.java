/*
 * Runs the app as a scripted session and prints what each screen shows, for a person to read. It
 * keeps its own stack of activity controllers: perform() applies one step to the top activity,
 * pushes a new controller when that activity starts another of the app's activities, and pops and
 * destroys it once it finishes, resuming the one beneath. Taps search every window of the current
 * activity, so popups such as the player's controls can be tapped as well.
 */
package regin.ua.khalsa;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import regin.ua.khalsa.ui.start.MainActivity_;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the sample library's media server and prints each screen. The taps property
 * lists what to do, comma-separated: a label to tap, "type:<text>" into the focused field, "Back",
 * or "Home" and "Return" to leave the app and come back to it.
 * Run: mvn -q test -Dtest=Launch -Dtaps="Music,Folk,Songs"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * The top of the stack is the activity on screen; an empty stack means the app has closed.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        MediaServer server = AppDriver.serve(AppDriver.LIBRARY);
        activities.push(Robolectric.buildActivity(MainActivity_.class).setup());
        print("Started");
        // An unset property splits into one empty step, which the loop skips.
        for (String step : System.getProperty("taps", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            perform(step.trim());
            // The last activity finished, so there is no screen left to print.
            if (activities.isEmpty()) {
                System.out.println("== The app closed ==");
                break;
            }
            print(step.trim());
        }
        server.stop();
    }

    private void perform(String step) {
        // The activity is captured before the step, so the checks below look at the one the step
        // acted on.
        Activity activity = activities.peek().get();
        // Clearing the toasts means print shows only a toast raised by this step.
        ShadowToast.reset();
        if (step.equals("Back")) {
            activity.onBackPressed();
        } else if (step.equals("Home")) {
            // Home stops the activity as leaving the app would; Return below restarts it in the
            // platform's order.
            activities.peek().pause().stop();
        } else if (step.equals("Return")) {
            activities.peek().restart().start().resume();
        } else if (step.startsWith("type:")) {
            // Typing needs a focused EditText, such as the search field after its button is
            // tapped; otherwise the run fails.
            View focus = activity.getWindow().getDecorView().findFocus();
            if (!(focus instanceof EditText)) {
                throw new AssertionError("No field has the focus");
            }
            ((EditText) focus).setText(step.substring("type:".length()));
        } else {
            AppDriver.tap(windows(), step);
        }
        // An intent naming a component starts one of the app's own activities, so it is built and
        // pushed; any other intent, such as a viewer request, is only printed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            // The current activity is paused before the new one is set up on top of it, as the
            // platform does.
            activities.peek().pause();
            activities.push(Robolectric.buildActivity(activityClass(started), started).setup());
        } else if (started != null) {
            System.out.println("Asked the system to view " + started.getData() + " as " + started.getType());
        }
        // After Back finishes the top activity it is destroyed, and the one beneath is resumed.
        if (activity.isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().resume();
            }
        }
        // 100 passes of 20 ms give two seconds of main-looper time, each with a short real sleep,
        // so background loads and delayed posts settle before the screen is printed.
        for (int i = 0; i < 100; i++) {
            AppDriver.pass(Duration.ofMillis(20));
        }
    }

    /** The current activity's window, and those it shows above it, such as the player's controls. */
    private List<View> windows() {
        // Windows that share the activity's application window token are its own decor and the
        // popups it shows.
        View decor = activities.peek().get().getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.getApplicationWindowToken() == decor.getApplicationWindowToken()) {
                windows.add(root);
            }
        }
        return windows;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component names a class of this app, so it loads on the test's classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Prints every window's texts, then the latest toast, then each notification's title and text.
     */
    private void print(String step) {
        System.out.println("== " + step + " ==");
        for (View window : windows()) {
            for (String text : AppDriver.screen(window)) {
                System.out.println("  " + text);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("  (notification) " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
