package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import event.ParamsUpdateEvent;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

/**
 * The app's settings, kept in shared preferences. Two kinds live here: parameters the server
 * hands out (PARAMS_TOOLS_DATA, PARAMS_SPLASH_CONTENT, ...; read with {@link #getParam}, refreshed
 * from {@link ApiUrls#CONFIG_URL}), and choices made on this device (the consent answer, the share
 * password, the WebDAV backup account and folders).
 */
public class ConfigManager {

    private static final String PARAMS_FILE = "ddp_server_params";
    private static final String LOCAL_FILE = "ddp_local_config";

    private static final String KEY_PROTOCOL_AGREED = "PROTOCOL_AGREED";
    private static final String KEY_SHARE_PASSWORD = "SHARE_PASSWORD";
    private static final String KEY_WEB_DAV_URL = "WEB_DAV_URL";
    private static final String KEY_WEB_DAV_ACCOUNT = "WEB_DAV_ACCOUNT";
    private static final String KEY_WEB_DAV_PASSWORD = "WEB_DAV_PASSWORD";
    private static final String KEY_LOCAL_BACKUP_DIR = "LOCAL_BACKUP_DIR";
    private static final String KEY_CLOUD_BACKUP_DIR = "CLOUD_BACKUP_DIR";
    private static final String KEY_WIFI_ONLY_SYNC = "WIFI_ONLY_SYNC";

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private ConfigManager() {
    }

    // ---- server parameters ----

    /** @return the server parameter of that name as last fetched, or null when there is none */
    public static String getParam(String name) {
        return params().getString(name, null);
    }

    /** Fetches the server parameters on a background thread (see {@link #fetchParams()}). */
    public static void refreshParams() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchParams();
            }
        }, "config-params");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Fetches the parameters from the server now, on the calling thread. The answer is
     * {"code":200,"data":{name:value,...}} (possibly encoded, see ResponseDecoder); each value is
     * stored as text, a JSON object or array as its JSON. Parameters not in the answer keep their
     * stored value. A {@link ParamsUpdateEvent} is posted after a successful update.
     *
     * @return whether the parameters were fetched and stored
     */
    public static boolean fetchParams() {
        Request request = new Request.Builder().url(UrlBuilder.build(ApiUrls.CONFIG_URL)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            return storeParams(ResponseDecoder.decode(body.string()));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Stores the parameters of one config answer; see {@link #fetchParams()}. */
    static boolean storeParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return false;
        }
        JsonObject answer = root.getAsJsonObject();
        if (answer.has("code") && answer.get("code").getAsInt() != 200) {
            return false;
        }
        JsonElement data = answer.get("data");
        if (data == null || !data.isJsonObject()) {
            return false;
        }
        SharedPreferences.Editor editor = params().edit();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                editor.remove(entry.getKey());
            } else if (value.isJsonPrimitive()) {
                editor.putString(entry.getKey(), value.getAsString());
            } else {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
        EventBus.getDefault().post(new ParamsUpdateEvent());
        return true;
    }

    // ---- consent ----

    /** @return whether the user accepted the user agreement and privacy policy */
    public static boolean isProtocolAgreed() {
        return local().getBoolean(KEY_PROTOCOL_AGREED, false);
    }

    public static void setProtocolAgreed(boolean agreed) {
        local().edit().putBoolean(KEY_PROTOCOL_AGREED, agreed).apply();
    }

    // ---- sharing ----

    /** @return the password put on shared pictures; the app's default until the user changes it */
    public static String getSharePassword() {
        return local().getString(KEY_SHARE_PASSWORD,
                MApplication.getInstance().getString(R.string.default_share_password));
    }

    public static void setSharePassword(String password) {
        local().edit().putString(KEY_SHARE_PASSWORD, password).apply();
    }

    // ---- WebDAV backup ----

    public static String getWebDavUrl() {
        return local().getString(KEY_WEB_DAV_URL, "");
    }

    public static void setWebDavUrl(String url) {
        local().edit().putString(KEY_WEB_DAV_URL, url).apply();
    }

    public static String getWebDavAccount() {
        return local().getString(KEY_WEB_DAV_ACCOUNT, "");
    }

    public static void setWebDavAccount(String account) {
        local().edit().putString(KEY_WEB_DAV_ACCOUNT, account).apply();
    }

    public static String getWebDavPassword() {
        return local().getString(KEY_WEB_DAV_PASSWORD, "");
    }

    public static void setWebDavPassword(String password) {
        local().edit().putString(KEY_WEB_DAV_PASSWORD, password).apply();
    }

    /** @return the folder on this device that is backed up */
    public static String getLocalBackupDir() {
        return local().getString(KEY_LOCAL_BACKUP_DIR, "");
    }

    public static void setLocalBackupDir(String dir) {
        local().edit().putString(KEY_LOCAL_BACKUP_DIR, dir).apply();
    }

    /** @return the folder on the WebDAV server the backup goes to */
    public static String getCloudBackupDir() {
        return local().getString(KEY_CLOUD_BACKUP_DIR, "");
    }

    public static void setCloudBackupDir(String dir) {
        local().edit().putString(KEY_CLOUD_BACKUP_DIR, dir).apply();
    }

    /** @return whether backups may only run on Wi-Fi */
    public static boolean isWifiOnlySync() {
        return local().getBoolean(KEY_WIFI_ONLY_SYNC, false);
    }

    public static void setWifiOnlySync(boolean wifiOnly) {
        local().edit().putBoolean(KEY_WIFI_ONLY_SYNC, wifiOnly).apply();
    }

    private static SharedPreferences params() {
        return MApplication.getInstance().getSharedPreferences(PARAMS_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences local() {
        return MApplication.getInstance().getSharedPreferences(LOCAL_FILE, Context.MODE_PRIVATE);
    }
}
