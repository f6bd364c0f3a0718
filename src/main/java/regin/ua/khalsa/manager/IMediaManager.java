/*
 * Declares asynchronous lookups of the remote catalogue: category names, second-level names under
 * a category, and media lists at either depth.
 */
package regin.ua.khalsa.manager;

import java.util.List;

import regin.ua.khalsa.api.entity.Media;

import rx.Observable;

public interface IMediaManager {

        Observable<List<Media>> loadMedia(String contentType, String firstCategory, String secondCategory);

        Observable<List<Media>> loadMedia(String contentType, String firstCategory);

        Observable<List<String>> loadSecondCategory(String contentType, String firstCategory);

        Observable<List<String>> loadCategories(String contentType);

}
