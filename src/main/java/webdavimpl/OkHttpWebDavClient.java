/*
 * Every call builds its request through newRequest, which adds the stored Basic Authorization
 * header when credentials were set. The request runs synchronously on the injected OkHttpClient,
 * and try-with-resources closes the response so the connection is released. Status codes decide
 * each outcome: exists maps 404 to false and any 2xx to true, createDirectory accepts 2xx or 405,
 * and put accepts only 2xx.
 */
package webdavimpl;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import webdav.WebDavClient;

/**
 * {@link WebDavClient} over OkHttp: PROPFIND (depth 0) to test for a resource, MKCOL to make a
 * folder and PUT to store a file. Answers outside the expected codes throw an IOException naming
 * the method, code and URL.
 */
public class OkHttpWebDavClient implements WebDavClient {

    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * exists reads only the status code, so the body asks for just the resourcetype property.
     */
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:resourcetype/></d:prop></d:propfind>";

    private final OkHttpClient client;
    /**
     * Null means requests are sent without an Authorization header.
     */
    private String authorization;

    public OkHttpWebDavClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void setCredentials(String username, String password) {
        // A null username clears the credentials. A null password is sent as empty, so user "a"
        // with no password is encoded as "a:".
        authorization = username == null ? null : Credentials.basic(username, password == null ? "" : password);
    }

    @Override
    public boolean exists(String url) throws IOException {
        // Depth 0 limits the answer to the resource itself, not its children.
        Request request = newRequest(url)
                .header("Depth", "0")
                .method("PROPFIND", RequestBody.create(XML, PROPFIND_BODY))
                .build();
        try (Response response = client.newCall(request).execute()) {
            int code = response.code();
            if (code == 404) {
                return false;
            }
            if (response.isSuccessful()) {
                return true;
            }
            throw failure("PROPFIND", code, url);
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        // MKCOL carries no body here, so null is passed as the request body.
        Request request = newRequest(url).method("MKCOL", null).build();
        try (Response response = client.newCall(request).execute()) {
            int code = response.code();
            // 405: a resource is already there.
            if (!response.isSuccessful() && code != 405) {
                throw failure("MKCOL", code, url);
            }
        }
    }

    @Override
    public void put(String url, byte[] data) throws IOException {
        Request request = newRequest(url).put(RequestBody.create(OCTET_STREAM, data)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw failure("PUT", response.code(), url);
            }
        }
    }

    private Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        return builder;
    }

    private static IOException failure(String method, int code, String url) {
        return new IOException(method + " " + code + " " + url);
    }
}
