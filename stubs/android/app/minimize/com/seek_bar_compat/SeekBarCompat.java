/*
 * Stand-in for the seek bar compat library, which no registry here serves: the framework's
 * SeekBar, under the name the layouts and PlayerActivity use.
 */
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
