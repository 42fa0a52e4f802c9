package com.huawei.hms.videoeditor.ai.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.hms.videoeditor.ai.HVEAIApplication;
import com.huawei.hms.videoeditor.ai.p.ErrorUtil;
import com.huawei.hms.videoeditor.ai.p.LogUtil;

/**
 * It is used to obtain APP application information, such as the package name and version number of 
 * the current application.
 */
@KeepOriginal
public final class PackageUtils {

    public static final String TAG = "PackageUtils";

    /**
     * Get package name
     * 
     * @return packageName
     */
    @KeepOriginal
    public static String getPackageName() {
        // Without an application context this gives an empty string, not null.
        Context context = HVEAIApplication.appContext;
        if (context != null) {
            return context.getPackageName();
        } else {
            return "";
        }
    }

    /**
     * Get version code.
     * 
     * @return versionCode
     */
    @KeepOriginal
    public static int getVersionCode() {
        // Returns 0 when the version code cannot be read.
        return getVersionCode(0);
    }

    /**
     * Get version code.
     * 
     * @param failReturnValue fail return value
     * @return versionCode
     */
    @KeepOriginal
    public static int getVersionCode(int failReturnValue) {
        return getVersionCode(getPackageName(), failReturnValue);
    }

    /**
     * Get version code.
     * 
     * @param packName packName
     * @param failReturnValue fail return value
     * @return versionCode
     */
    @KeepOriginal
    public static int getVersionCode(String packName, int failReturnValue) {
        // Only null is rejected here; an empty name still goes on to the package lookup.
        if (packName == null) {
            LogUtil.e(TAG, "want to get current version code but no get packageName!");
            return failReturnValue;
        }
        Context context = HVEAIApplication.appContext;
        // Every failure path below leaves this as failReturnValue.
        int versionCode = failReturnValue;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    // An unknown package and any runtime error from the package manager are both
                    // logged and give failReturnValue, never an exception.
                    versionCode = packageManager.getPackageInfo(packName, 16384).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.w(TAG, "not find version for the package name:" + packName);
                } catch (RuntimeException e) {
                    LogUtil.w(TAG, ErrorUtil.newMessage("RuntimeException, e=").append(e.getMessage()).toString());
                }
            } else {
                LogUtil.e(TAG, "want to get current version code but no get package manager!");
            }
        } else {
            LogUtil.e(TAG, "want to get current version code but no get application context!");
        }
        return versionCode;
    }
}
