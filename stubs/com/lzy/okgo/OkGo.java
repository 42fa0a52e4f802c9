// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this app's calls, not the maker's code.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point for HTTP requests: builds GET and POST requests that run on one shared OkHttp
 * client and deliver their callbacks on the main thread.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private Handler delivery;
    private Context context;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application application) {
        context = application;
        return this;
    }

    /** The application given to init, or else the running application. */
    public Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("OkGo.getInstance().init(application) was not called", e);
            }
        }
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Handler of the main thread, on which callbacks are delivered. */
    public synchronized Handler getDelivery() {
        if (delivery == null) {
            delivery = new Handler(Looper.getMainLooper());
        }
        return delivery;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
