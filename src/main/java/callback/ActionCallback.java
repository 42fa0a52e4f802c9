package callback;

/**
 * The action to run once AdLoader is done (the ad was shown, skipped or not needed).
 */
public interface ActionCallback {

    /**
     * Runs on the thread that called AdLoader.load, before load returns.
     */
    void onAction();
}
