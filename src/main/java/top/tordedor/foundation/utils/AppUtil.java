package top.tordedor.foundation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app (version, debuggable flag) and a restart of its screens.
 */
public class AppUtil {

    private AppUtil() {
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the version name of the app, or "" when it cannot be read
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * @return the version code of the app, or 0 when it cannot be read
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode needs API 28. The cast keeps only the low 32 bits, so any
        // versionCodeMajor part is dropped.
        return info != null ? (int) info.getLongVersionCode() : 0;
    }

    /**
     * @return whether the app was built debuggable
     */
    public static boolean isDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Starts the app's launcher screen in a fresh task, closing every screen of the old one, so
     * settings read at start take effect.
     */
    public static void restartApp(Activity activity) {
        // The launch intent is null when the app has no launcher screen; recreate() then rebuilds
        // only this activity, so the other open screens keep their state.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            activity.recreate();
            return;
        }
        // CLEAR_TASK only has an effect together with NEW_TASK. Together they end every activity
        // of the old task before the launcher screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
