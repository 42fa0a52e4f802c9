package callback;

/**
 * Receives the address of an image that UploadUtil has uploaded.
 */
public interface UploadCallback {

    /**
     * @param url the uploaded image's address
     */
    void onUploaded(String url);
}
