/*
 * Holds the folder-name strings for each content type, used as URL path segments and switch cases.
 */
package regin.ua.khalsa.api;

public class ContentTypes {

    public static final String songs = "mp3";
    public static final String pictures = "picture";
    public static final String videos = "video";
    public static final String movies = "movie";
    public static final String books = "ebook";

}
