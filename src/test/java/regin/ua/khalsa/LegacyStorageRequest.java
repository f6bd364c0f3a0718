package regin.ua.khalsa;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's download request, as the platform treats an app that targets an SDK below Q: any
 * public directory may take the download, not only the standard ones. Robolectric checks the
 * standard ones whatever the app targets.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            return super.setDestinationInExternalPublicDir(dirType, subPath);
        }
        // The host's getters read the request through its own field, which is not filled for a subclass.
        ReflectionHelpers.setField(ShadowDownloadManager.ShadowRequest.class, this, "realObject", request);
        File directory = Environment.getExternalStoragePublicDirectory(dirType);
        directory.mkdirs();
        setDestinationFromBase(directory, subPath);
        return request;
    }
}
