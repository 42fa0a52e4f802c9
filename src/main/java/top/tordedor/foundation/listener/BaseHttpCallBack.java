package top.tordedor.foundation.listener;

/**
 * Result of an asynchronous request of HttpUtil with the HTTP status code, delivered on the main
 * thread. The code is -1 when no response arrived at all.
 */
public interface BaseHttpCallBack {

    void onSuccess(int code, String body);

    /**
     * code is either an HTTP status or -1 when nothing arrived.
     */
    void onFailed(int code, String msg);
}
