package regin.ua.khalsa.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardHelper_
    extends KeyboardHelper
{

    private Context context_;

    private KeyboardHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Every call builds a new instance; none is shared.
     */
    public static KeyboardHelper_ getInstance_(Context context) {
        return new KeyboardHelper_(context);
    }

    private void init_() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = ((InputMethodManager) context_.getSystemService("input_method"));
    }

    /**
     * Switches to a new context and fetches the service from it again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
