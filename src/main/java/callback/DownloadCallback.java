package callback;

/**
 * Follows a file download. onFinish comes last, after onSuccess or onFailure.
 */
public interface DownloadCallback {

    /**
     * onStart and onFinish do nothing by default, so implementations need only the three outcome
     * methods.
     */
    default void onStart() {
    }

    /**
     * @param progress the share downloaded so far, 0 to 100
     */
    void onProgress(int progress);

    /**
     * @param path the downloaded file
     */
    void onSuccess(String path);

    void onFailure();

    default void onFinish() {
    }
}
