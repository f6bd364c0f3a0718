package regin.ua.khalsa.manager.impl;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DBService_ extends DBService {


    private static DBService_ instance_;


    private DBService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * The first call builds the only instance from the application context, so no activity is
     * retained.
     */
    public static DBService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DBService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    private Context context_;

}
