/*
 * Sends HTTP GET and POST requests through OkGo, either asynchronously with the result handed to a
 * caller callback, or synchronously with the body text or raw OkHttp response returned. Every
 * request method first checks that the URL begins with "http:" or "https:" and otherwise sends
 * nothing, so the synchronous methods return null and the callbacks never fire. The asynchronous
 * methods call isWifiProxy before anything else and stop silently when it reports a proxy; the
 * synchronous ones skip that check. Each request is tagged with its own URL.
 */
package top.tordedor.foundation.utils;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.base.ShowCommonDialogEvent;
import top.tordedor.foundation.listener.BaseHttpCallBack;
import top.tordedor.foundation.listener.StringCallBack;

public class HttpUtil {

    /**
     * Replaces the exception message in the three StringCallBack-based methods when the failed
     * response has code -1.
     */
    private static final String NETWORK_ERROR = "\u7cdf\u7cd5\uff0c\u597d\u50cf\u6ca1\u7f51\u7edc\uff01";

    private static final String[] acceptableSchemes = {"http:", "https:"};

    /**
     * Returns false at once unless the package name of OkGo's context contains a fixed substring,
     * so in other builds no proxy check happens and no dialog is posted.
     */
    public static boolean isWifiProxy() {
        //okGo 上下文 packageName
        boolean isDev = OkGo.getInstance().getContext().getPackageName().contains("daodaopic");
        if (!isDev) {
            return false;
        }
        //检测网络代理
        String proxyHost = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // A missing port becomes -1, which counts as no proxy; a non-numeric value makes parseInt
        // throw NumberFormatException out of this method and out of every asynchronous caller.
        int proxyPort = Integer.parseInt(port != null ? port : "-1");
        boolean isWifiProxy = (!TextUtils.isEmpty(proxyHost) && (proxyPort != -1));

        if (isWifiProxy) {
            // Any subscriber to ShowCommonDialogEvent on the default bus receives this, and every
            // blocked call posts another event.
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
    public void doGet(String url, StringCallback stringCallback) {

        // With a proxy present the method returns before any request, and the callback gets
        // neither success nor failure.
        if (isWifiProxy()) {
            return;
        }

        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                // The URL tag lets OkGo.cancelTag(url) cancel the request; identical URLs share a
                // tag, so one cancel stops all of them.
                GetRequest request = OkGo.get(url).tag(url);
                // The caller's OkGo callback is used directly, so failures reach it without the
                // network-error substitution made by the wrapping overloads.
                request.execute(stringCallback);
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
                PostRequest request = OkGo.post(url).tag(url);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        stringCallBack.onSuccess(response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        // The message may be null if the exception carries none, and onFailed then
                        // receives null unless the code is -1.
                        String errorMsg = response.getException().getMessage();
                        // OkGo reports -1 when no HTTP response arrived, such as no connection or
                        // a timeout, so only those failures get the fixed text; a server 500 keeps
                        // the exception message.
                        if (response.code() == -1) {
                            errorMsg = NETWORK_ERROR;
                        }
                        stringCallBack.onFailed(errorMsg);
                    }
                });
            }
        }
    }

    //同步get请求
    public String doSyncGet(String url, Map<String, String> header) {
        // Blocks the calling thread until the response arrives, so it must not run on the Android
        // main thread; no proxy check is made.
        for (String scheme : acceptableSchemes) {

            if (url.startsWith(scheme)) {
                try {
                    GetRequest request = OkGo.get(url).tag(url);
                    // header must be non-null; an empty map adds no headers of its own.
                    for (String headerName : header.keySet()) {
                        request.headers(headerName, header.get(headerName));
                    }
                    // The status code is not inspected, so the body of a 404 page is returned just
                    // like a 200 one.
                    Response execute = request.execute();
                    ResponseBody body = execute.body();
                    if (body != null) {
                        return body.string();
                    }
                } catch (IOException e) {
                    // The IOException is printed and swallowed; no other scheme can match, so the
                    // method falls through to return null.
                    e.printStackTrace();
                }
            }
        }
        // null covers three cases: an unmatched scheme, an I/O failure, or a response without a
        // body.
        return null;
    }

    //同步带参数的post请求，返回body字符串
    public String doSyncPost(String url, Map<String, String> postParam) {
        for (String scheme : acceptableSchemes) {

            if (url.startsWith(scheme)) {
                try {
                    PostRequest request = OkGo.post(url).tag(url);
                    // The map entries go into the POST body as form fields.
                    request.params(postParam);
                    Response execute = request.execute();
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
                    PostRequest request = OkGo.post(url).tag(url);
                    // upJson makes jsonStr the raw request body with a JSON content type instead
                    // of form fields.
                    request.upJson(jsonStr);
                    Response execute = request.execute();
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
                GetRequest request = OkGo.get(url).tag(url);
                // Wraps the caller's StringCallBack so it receives only the body string or an
                // error message.
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        stringCallBack.onSuccess(response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        String errorMsg = response.getException().getMessage();
                        if (response.code() == -1) {
                            errorMsg = NETWORK_ERROR;
                        }
                        stringCallBack.onFailed(errorMsg);
                    }
                });
            }
        }
    }

    //同步带请求头的get请求
    public Response doGetSync(String url, Map<String, String> headers) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    // Entries are collected into one HttpHeaders and applied in a single call.
                    HttpHeaders httpHeaders = new HttpHeaders();
                    for (String key : headers.keySet()) {
                        httpHeaders.put(key, headers.get(key));
                    }

                    GetRequest request = OkGo.get(url).tag(url);
                    request.headers(httpHeaders);

                    // The OkHttp Response is returned unread; the caller owns it and must close it
                    // or consume its body to free the connection.
                    return request.execute();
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
                    GetRequest request = OkGo.get(url).tag(url);
                    // Same as the overload above but with no extra headers; null on an unmatched
                    // scheme or an IOException.
                    return request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //带参数的post请求
    public void doPost(final String url, final Map<String, String> postParam, final StringCallBack stringCallBack) {

        // As in the other asynchronous methods, a detected proxy means postParam is never sent and
        // stringCallBack is never called.
        if (isWifiProxy()) {
            return;
        }

        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                PostRequest request = OkGo.post(url).tag(url);
                request.params(postParam);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        stringCallBack.onSuccess(response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        String errorMsg = response.getException().getMessage();
                        if (response.code() == -1) {
                            errorMsg = NETWORK_ERROR;
                        }
                        stringCallBack.onFailed(errorMsg);
                    }
                });
            }
        }

    }

    //同步post请求，返回body字符串
    public String doSyncPost(String url) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    PostRequest request = OkGo.post(url).tag(url);
                    // No params or body are set, so the POST is sent empty.
                    Response execute = request.execute();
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
                GetRequest request = OkGo.get(url).tag(url);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        // The HTTP status is passed alongside the body so the caller can tell
                        // successful statuses apart.
                        baseHttpCallBack.onSuccess(response.code(), response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        // Unlike the StringCallBack variants, the code is passed through
                        // unchanged, including -1, together with the raw exception message.
                        baseHttpCallBack.onFailed(response.code(), response.getException().getMessage());
                    }
                });
            }
        }

    }

    //同步的get请求，返回body字符串
    public String doSyncGet(String url) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    GetRequest request = OkGo.get(url).tag(url);
                    Response execute = request.execute();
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
                    PostRequest request = OkGo.post(url).tag(url);
                    request.upJson(json);
                    Response execute = request.execute();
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
                GetRequest request = OkGo.get(url).tag(url);
                // header must be non-null; each entry is added before execute so it goes out with
                // the request.
                for (String headerName : header.keySet()) {
                    request.headers(headerName, header.get(headerName));
                }

                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        baseHttpCallBack.onSuccess(response.code(), response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        baseHttpCallBack.onFailed(response.code(), response.getException().getMessage());
                    }
                });
            }
        }

    }

    //同步post请求
    public String doSyncPost(String url, Map<String, String> header, Map<String, String> postParam) {
        for (String scheme : acceptableSchemes) {
            if (url.startsWith(scheme)) {
                try {
                    PostRequest request = OkGo.post(url).tag(url);
                    // Headers are added first and then the form fields, all on the same request
                    // before it is executed.
                    for (String headerName : header.keySet()) {
                        request.headers(headerName, header.get(headerName));
                    }
                    request.params(postParam);
                    Response execute = request.execute();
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

}
