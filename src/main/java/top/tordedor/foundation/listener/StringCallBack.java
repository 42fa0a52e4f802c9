package top.tordedor.foundation.listener;

/**
 * Result of an asynchronous request of HttpUtil, delivered on the main thread: the response body,
 * or a message saying why it failed.
 */
public interface StringCallBack {

    /**
     * Unlike BaseHttpCallBack, no status code is passed, only the body or the reason.
     */
    void onSuccess(String result);

    void onFailed(String msg);
}
