package helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Checks of what this device lets the app do.
 */
public class DeviceCheck {

    private DeviceCheck() {
    }

    /**
     * @return whether the app may read and write shared storage: on Android 11 and later the
     * all-files access (MANAGE_EXTERNAL_STORAGE) the app asks for, before that the read and write
     * storage permissions
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return whether the device id may be read and sent with a sign-in: only once the user has
     * accepted the privacy policy
     */
    public static boolean canGetDeviceId(Context context) {
        return ConfigManager.isProtocolAgreed();
    }
}
