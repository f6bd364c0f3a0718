package regin.ua.khalsa.manager.impl;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import regin.ua.khalsa.api.ApiManager_;

/**
 * Singleton built on first getInstance_ from the application context.
 */
public final class MediaManager_ extends MediaManager {

    private Context context_;
    private static MediaManager_ instance_;

    private MediaManager_(Context context) {
        context_ = context;
    }

    public static MediaManager_ getInstance_(Context context) {
        if (instance_ == null) {

            // The notifier is cleared while the bean is built and then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MediaManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // apiManager must be set before afterInject runs, because afterInject dereferences it to
        // build the API.
        apiManager = ApiManager_.getInstance_(context_);
        afterInject();
    }

}
