/*
 * Checks, without a media server, that the Music button swaps a CategoryFragment titled Music into
 * the container; it clicks the view directly instead of going through AppDriver.
 */
package regin.ua.khalsa;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import regin.ua.khalsa.ui.media.CategoryFragment_;
import regin.ua.khalsa.ui.start.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void musicButtonOpensMusicCategories() {
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
        activity.findViewById(R.id.music).performClick();
        // The fragment transaction commits on the main looper, so the looper must run before the
        // container is read.
        shadowOf(activity.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof CategoryFragment_);
        assertEquals("Music", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
    }
}
