// Stand-in for XXPermissions (com.hjq.permissions): a small replacement written from this app's calls, not the maker's code.
package com.hjq.permissions;

import java.util.List;

/**
 * Result of a permission request, on the main thread.
 */
public interface OnPermissionCallback {

    /**
     * @param permissions the permissions that were granted
     * @param all         true when every asked permission was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the permissions that were denied
     * @param never       true when the user blocked the prompt, so only the settings page can grant them
     */
    void onDenied(List<String> permissions, boolean never);
}
