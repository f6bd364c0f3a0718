/*
 * Stand-in for the circular progress bar library, which no registry here serves: the framework's
 * indeterminate ProgressBar, under the name the layouts use.
 */
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
