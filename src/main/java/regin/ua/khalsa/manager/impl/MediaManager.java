/*
 * Fetches category and media lists from the server through Retrofit. After injection it creates an
 * implementation of the private API interface from ApiManager's shared adapter. Each public method
 * forwards to one endpoint, subscribes on the IO scheduler so the request runs off the main
 * thread, and delivers results on the Android main thread. Paths are relative to the adapter's
 * base URL, with arguments filling the placeholders.
 */
package regin.ua.khalsa.manager.impl;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import regin.ua.khalsa.api.ApiManager;
import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.manager.IMediaManager;

import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EBean(scope = EBean.Scope.Singleton)
public class MediaManager implements IMediaManager {

    private API api;

    @Bean
    protected ApiManager apiManager;

    /**
     * Runs once apiManager has been injected. Until then api is null, so the load methods must not
     * be called earlier.
     */
    @AfterInject
    protected void afterInject() {
        api = apiManager.getRestAdapter().create(API.class);
    }

    @Override
    public Observable<List<Media>> loadMedia(String contentType, String firstCategory, String secondCategory) {
        // Three-level form: ("mp3", "A", "B") requests /mp3/A/B/fileScan.php. No request goes out
        // until the Observable is subscribed.
        return api.loadMedia(contentType, firstCategory, secondCategory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<Media>> loadMedia(String contentType, String firstCategory) {
        // Two-level form: ("mp3", "A") requests /mp3/A/fileScan.php, with firstCategory filling
        // the categoryPath placeholder.
        return api.loadMedia(contentType, firstCategory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<String>> loadSecondCategory(String contentType, String firstCategory) {
        // ("mp3", "A") requests /mp3/A/secondCategoryScan.php and yields plain name strings.
        return api.loadSecondCategory(contentType, firstCategory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<String>> loadCategories(String contentType) {
        // ("mp3") requests /mp3/categoryScan.php.
        return api.loadCategories(contentType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private interface API {

        @GET("/{contentType}/categoryScan.php")
        Observable<List<String>> loadCategories(@Path("contentType") String contentType);

        @GET("/{contentType}/{firstCategory}/secondCategoryScan.php")
        Observable<List<String>> loadSecondCategory(@Path("contentType") String contentType,
                                                    @Path("firstCategory") String firstCategory);

        @GET("/{contentType}/{categoryPath}/fileScan.php")
        Observable<List<Media>> loadMedia(@Path("contentType") String contentType,
                                          @Path("categoryPath") String categoryPath);

        @GET("/{contentType}/{categoryPath}/{secondCategory}/fileScan.php")
        Observable<List<Media>> loadMedia(@Path("contentType") String contentType,
                                          @Path("categoryPath") String categoryPath,
                                          @Path("secondCategory") String secondCategory);
    }
}
