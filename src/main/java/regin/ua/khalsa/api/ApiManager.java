/*
 * Builds one shared Retrofit RestAdapter over an OkHttp client, aimed at the media server root
 * with full logging, and exposes per-content-type base URLs. Each URL is the root plus a
 * ContentTypes folder name and a slash.
 */
package regin.ua.khalsa.api;

import com.squareup.okhttp.OkHttpClient;

import org.androidannotations.annotations.EBean;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

@EBean(scope = EBean.Scope.Singleton)
public class ApiManager {

    public static final String BASE_URL = "http://media-server.example/data/";

    /**
     * For example, the songs value "mp3" gives BASE_URL + "mp3/".
     */
    public static final String MUSIC_BASE_URL = BASE_URL + ContentTypes.songs + "/";
    public static final String MOVIES_BASE_URL = BASE_URL + ContentTypes.movies + "/";
    public static final String PICTURES_BASE_URL = BASE_URL + ContentTypes.pictures + "/";
    public static final String VIDEO_BASE_URL = BASE_URL + ContentTypes.videos + "/";
    public static final String BOOKS_BASE_URL = BASE_URL + ContentTypes.books + "/";

    private final RestAdapter restAdapter;

    public ApiManager() {
        // FULL log level writes the headers and bodies of every call to the log.
        restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(BASE_URL)
                .build();
    }

    public RestAdapter getRestAdapter() {
        return restAdapter;
    }

}
