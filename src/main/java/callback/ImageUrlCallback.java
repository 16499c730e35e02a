package callback;

/**
 * Receives an image URL; may be called on any thread.
 */
public interface ImageUrlCallback {
    void onImageUrl(String url);
}
