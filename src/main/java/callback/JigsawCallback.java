package callback;

/**
 * Follows a background image job (split, jigsaw, border, PDF). Its calls may come from a worker
 * thread.
 */
public interface JigsawCallback {

    /**
     * @param progress how far the job is, e.g. the number of images done
     */
    void onProgress(int progress);

    /**
     * @param path the file or folder written
     */
    void onSuccess(String path);

    /**
     * @param message what went wrong
     */
    void onError(String message);
}
