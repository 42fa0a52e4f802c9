package top.tordedor.foundation.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.base.ShowCommonDialogEvent;
import top.tordedor.foundation.listener.BaseHttpCallBack;
import top.tordedor.foundation.listener.StringCallBack;

/**
 * HTTP GET and POST with OkHttp, synchronous or with callbacks on the main thread. Only http and
 * https URLs are sent; each request is tagged with its URL.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** One client for every request, so connections and threads are shared. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private static final String NETWORK_ERROR = "\u7cdf\u7cd5\uff0c\u597d\u50cf\u6ca1\u7f51\u7edc\uff01";

    private static final String[] acceptableSchemes = {"http:", "https:"};

    /**
     * Only apps whose package name contains "daodaopic" are checked; any other package always gets
     * false, with no proxy lookup and no dialog.
     */
    public static boolean isWifiProxy() {
        // The process name is the package name (with a suffix in a secondary process).
        String processName = Application.getProcessName();
        boolean isDev = processName != null && processName.contains("daodaopic");
        if (!isDev) {
            return false;
        }
        //检测网络代理
        String proxyHost = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // A missing proxy port becomes -1, so a host with no port counts as no proxy; a
        // non-numeric port property throws NumberFormatException here.
        int proxyPort = Integer.parseInt(port != null ? port : "-1");
        boolean isWifiProxy = (!TextUtils.isEmpty(proxyHost) && (proxyPort != -1));

        // A proxy is detected only when the host is non-empty and the port is not -1; the caller
        // then drops the request, so the posted dialog is the only feedback.
        if (isWifiProxy) {
            EventBus.getDefault().post(new ShowCommonDialogEvent(
                    "\u63d0\u793a",
                    "\u8bf7\u4e0d\u8981\u4f7f\u7528\u7f51\u7edc\u4ee3\u7406\u8bbf\u95ee\u8f6f\u4ef6",
                    false,
                    true,
                    false
            ));
            return true;
        }
        return false;
    }

    //get请求
    public void doGet(String url, Callback callback) {

        // While a proxy is detected the request is never sent and the callback never fires, so
        // callers waiting on it get nothing.
        if (isWifiProxy()) {
            return;
        }

        // The prefix check is case-sensitive and exact, so "HTTP:" or a URL with leading spaces is
        // skipped silently with no callback. The schemes do not overlap, so at most one request is
        // sent.
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                // The URL is also the tag, so requests to the same URL share a tag and can be
                // cancelled together.
                Request request = new Request.Builder().url(url).tag(url).build();
                CLIENT.newCall(request).enqueue(callback);
            }
        }
    }

    //post请求
    public void doPost(final String url, final StringCallBack stringCallBack) {

        if (isWifiProxy()) {
            return;
        }

        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                Request request = new Request.Builder().url(url).tag(url).post(formBody(null)).build();
                enqueue(request, stringCallBack);
            }
        }
    }

    //同步get请求
    public String doSyncGet(String url, Map<String, String> header) {
        for (String scheme : acceptableSchemes) {

            if (url.startsWith(scheme)) {
                try {
                    Request.Builder request = new Request.Builder().url(url).tag(url);
                    for (String headerName : header.keySet()) {
                        request.header(headerName, header.get(headerName));
                    }
                    Response execute = CLIENT.newCall(request.build()).execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        // string() reads and closes the body, so this Response cannot be read
                        // again.
                        return body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //同步带参数的post请求，返回body字符串
    public String doSyncPost(String url, Map<String, String> postParam) {
        for (String scheme : acceptableSchemes) {

            if (url.startsWith(scheme)) {
                try {
                    Request request = new Request.Builder().url(url).tag(url).post(formBody(postParam)).build();
                    Response execute = CLIENT.newCall(request).execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        return body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //同步post json 请求，返回body字符串
    public String doSyncPost4Json(String url, String jsonStr) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    Request request = new Request.Builder().url(url).tag(url).post(RequestBody.create(JSON, jsonStr)).build();
                    Response execute = CLIENT.newCall(request).execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        return body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //get请求
    public void doGet(String url, final StringCallBack stringCallBack) {

        if (isWifiProxy()) {
            return;
        }

        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                Request request = new Request.Builder().url(url).tag(url).build();
                enqueue(request, stringCallBack);
            }
        }
    }

    //同步带请求头的get请求
    public Response doGetSync(String url, Map<String, String> headers) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    // A null headers map throws before any request is made.
                    Request.Builder request = new Request.Builder().url(url).tag(url);
                    for (String key : headers.keySet()) {
                        request.header(key, headers.get(key));
                    }

                    return CLIENT.newCall(request.build()).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //同步get请求，返回response
    public Response doGetSync(String url) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    Request request = new Request.Builder().url(url).tag(url).build();
                    return CLIENT.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //带参数的post请求
    public void doPost(final String url, final Map<String, String> postParam, final StringCallBack stringCallBack) {

        if (isWifiProxy()) {
            return;
        }

        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                Request request = new Request.Builder().url(url).tag(url).post(formBody(postParam)).build();
                enqueue(request, stringCallBack);
            }
        }

    }

    //同步post请求，返回body字符串
    public String doSyncPost(String url) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    Request request = new Request.Builder().url(url).tag(url).post(formBody(null)).build();
                    Response execute = CLIENT.newCall(request).execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        return body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    //get请求，回调中带有服务器返回状态码
    public void doGet(String url, final BaseHttpCallBack baseHttpCallBack) {

        if (isWifiProxy()) {
            return;
        }

        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                Request request = new Request.Builder().url(url).tag(url).build();
                enqueue(request, baseHttpCallBack);
            }
        }

    }

    //同步的get请求，返回body字符串
    public String doSyncGet(String url) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    Request request = new Request.Builder().url(url).tag(url).build();
                    Response execute = CLIENT.newCall(request).execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        return body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //同步的post请求
    public String doSyncPost(String url, String json) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    Request request = new Request.Builder().url(url).tag(url).post(RequestBody.create(JSON, json)).build();
                    Response execute = CLIENT.newCall(request).execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        return body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //带请求头的get请求，回调中带有服务器返回状态码
    public void doGet(String url, Map<String, String> header, final BaseHttpCallBack baseHttpCallBack) {

        if (isWifiProxy()) {
            return;
        }

        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                Request.Builder request = new Request.Builder().url(url).tag(url);
                for (String headerName : header.keySet()) {
                    request.header(headerName, header.get(headerName));
                }

                enqueue(request.build(), baseHttpCallBack);
            }
        }

    }

    //同步post请求
    public String doSyncPost(String url, Map<String, String> header, Map<String, String> postParam) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    Request.Builder request = new Request.Builder().url(url).tag(url).post(formBody(postParam));
                    for (String headerName : header.keySet()) {
                        request.header(headerName, header.get(headerName));
                    }
                    Response execute = CLIENT.newCall(request.build()).execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        return body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * @return a form body of the params; a null map gives an empty form, and null names or
     * values are left out
     */
    private static RequestBody formBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Sends the request and hands the body to the callback on the main thread. When no response
     * arrived at all the message is NETWORK_ERROR; otherwise it is the failure's own text.
     */
    private static void enqueue(Request request, final StringCallBack stringCallBack) {
        enqueue(request, new BaseHttpCallBack() {
            @Override
            public void onSuccess(int code, String body) {
                stringCallBack.onSuccess(body);
            }

            @Override
            public void onFailed(int code, String msg) {
                stringCallBack.onFailed(code == -1 ? NETWORK_ERROR : msg);
            }
        });
    }

    /**
     * Sends the request and hands the status code and body to the callback on the main thread.
     * A status outside 200-299 is a failure; code -1 means no response arrived, and the message
     * is then the exception's (possibly null).
     */
    private static void enqueue(Request request, final BaseHttpCallBack baseHttpCallBack) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        baseHttpCallBack.onFailed(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final boolean successful = response.isSuccessful();
                final String message = "HTTP " + code + " " + response.message();
                String text;
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : "";
                } catch (final IOException e) {
                    onFailure(call, e);
                    return;
                }
                final String bodyText = text;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (successful) {
                            baseHttpCallBack.onSuccess(code, bodyText);
                        } else {
                            baseHttpCallBack.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
