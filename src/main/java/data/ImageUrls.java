package data;

/**
 * Base of the picture paths that credit and movie data carry (a path starts with '/'). The app
 * may point it at another image host.
 */
public final class ImageUrls {
    public static String imageBaseUrl = "https://image.tmdb.org/t/p/w185";

    private ImageUrls() {
    }
}
