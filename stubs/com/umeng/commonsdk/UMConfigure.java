// Stand-in for the Umeng common SDK (com.umeng.commonsdk): a plain stand-in that records nothing and uses no network.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Analytics set-up; does nothing, since no data is collected.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
