package top.tordedor.foundation.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device, sent to the server with sign-in.
 */
public class DeviceUtil {

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceUtil() {
    }

    /**
     * @return the device's ANDROID_ID, or, where there is none, a random id made once and kept in
     * the app's preferences
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty on some devices and emulators, which is why the stored
        // id is the fallback.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            // This gives 32 hex digits. apply() writes in the background, but later reads in this
            // process already see the value. The id is lost when the app's data is cleared.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
