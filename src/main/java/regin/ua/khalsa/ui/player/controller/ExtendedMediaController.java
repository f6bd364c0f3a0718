package regin.ua.khalsa.ui.player.controller;

import android.content.Context;
import android.widget.MediaController;

/**
 * The player's controls, kept on screen instead of hiding after the default timeout.
 */
public class ExtendedMediaController extends MediaController {

    public ExtendedMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public void show(int timeout) {
        // 0 keeps the controls up until hide() is called.
        super.show(0);
    }
}
