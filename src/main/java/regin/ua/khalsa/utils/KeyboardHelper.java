/*
 * Hides or shows the soft keyboard for a given view through the InputMethodManager that
 * AndroidAnnotations injects into this bean.
 */
package regin.ua.khalsa.utils;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean
public class KeyboardHelper {

    @SystemService
    InputMethodManager inputMethodManager;

    public boolean hideKeyboard(View view) {
        // Returns true only if the keyboard was actually hidden.
        return inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        inputMethodManager.showSoftInput(view, 0);
    }
}
