// Stand-in for XXPermissions (com.hjq.permissions): a small replacement written from this app's calls, not the maker's code.
package com.hjq.permissions;

/**
 * Names of the permissions callers ask for.
 */
public final class Permission {

    /** All-files access; granted from a settings page on Android 11+, as storage read/write before. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
