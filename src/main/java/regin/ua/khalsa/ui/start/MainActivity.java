package regin.ua.khalsa.ui.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.androidannotations.annotations.EActivity;

import regin.ua.khalsa.R;
import regin.ua.khalsa.ui.BaseActivity;
import regin.ua.khalsa.ui.media.MainFragment_;

/**
 * Hosts the browsing screens in one container, starting with MainFragment.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager brings back the shown fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MainFragment_.builder().build())
                    .commit();
        }
    }

    /**
     * Shows the fragment in place of the current one; Back returns to the previous screen.
     */
    public void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
