/*
 * Callback pair that tells a listener which Media item the user chose to download or to play.
 */
package regin.ua.khalsa.ui.media.listener;

import regin.ua.khalsa.api.entity.Media;

public interface AdapterListener {
    void downloadClicked(Media media);
    void playClicked(Media media);
}
