// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this app's calls, not the maker's code.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Receives the outcome of an asynchronous request. convertResponse runs on the network thread;
 * onSuccess and onError run on the main thread.
 */
public abstract class Callback<T> {

    /** Turns the HTTP response into the result handed to onSuccess. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** Called when no response arrived, the status was not 2xx, or conversion failed. */
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (exception != null) {
            exception.printStackTrace();
        }
    }
}
