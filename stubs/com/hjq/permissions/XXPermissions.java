// Stand-in for XXPermissions (com.hjq.permissions): a small replacement written from this app's calls, not the maker's code.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the user for permissions through the Activity's permission API: a headless fragment sends
 * the request and hears the answer. All-files access is asked on its settings page.
 */
public final class XXPermissions {

    private static final int REQUEST_CODE = 0x5A5A;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * Reports at once when everything is already granted; otherwise asks and reports when the
     * user has answered.
     */
    public void request(OnPermissionCallback callback) {
        // An empty permission list returns with no call and no error here, and so does a finishing
        // or destroyed Activity below. The library instead throws in debug builds for both cases,
        // and it also checks that each permission is declared in the manifest, which this stub
        // never does.
        if (permissions.isEmpty() || callback == null) {
            return;
        }
        if (isGrantedPermissions(activity, permissions)) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    public static boolean isGrantedPermission(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            return isGrantedRuntime(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGrantedRuntime(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return isGrantedRuntime(context, permission);
    }

    private static boolean isGrantedPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGrantedPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGrantedRuntime(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the permission is granted from a settings page rather than a runtime prompt. */
    private static boolean isSettingsPagePermission(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Opens the settings page where the user can grant the given permissions by hand. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        if (permissions != null && permissions.size() == 1 && isSettingsPagePermission(permissions.get(0))) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        }
    }

    /**
     * Headless fragment that runs one request: first the settings page for all-files access if
     * needed, then the runtime prompt for the rest, then the callback, then removes itself.
     */
    public static final class PermissionFragment extends Fragment {

        List<String> permissions;
        OnPermissionCallback callback;
        private boolean started;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null || callback == null) {
                // recreated by the system without its request: nothing left to ask
                finish();
                return;
            }
            if (!started) {
                started = true;
                askSettingsPageOrRuntime();
            }
        }

        private void askSettingsPageOrRuntime() {
            for (String permission : permissions) {
                if (isSettingsPagePermission(permission) && !isGrantedPermission(getActivity(), permission)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    try {
                        startActivityForResult(intent, REQUEST_CODE);
                        return;
                    } catch (ActivityNotFoundException e) {
                        break;
                    }
                }
            }
            askRuntime();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                askRuntime();
            }
        }

        private void askRuntime() {
            List<String> runtime = new ArrayList<>();
            for (String permission : permissions) {
                if (isSettingsPagePermission(permission)) {
                    continue;
                }
                if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                    Collections.addAll(runtime, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    runtime.add(permission);
                }
            }
            List<String> missing = new ArrayList<>();
            for (String permission : runtime) {
                if (!isGrantedRuntime(getActivity(), permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                report();
            } else {
                requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode == REQUEST_CODE) {
                report();
            }
        }

        /** Sorts the asked permissions into granted and denied and tells the callback. */
        private void report() {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : permissions) {
                if (isGrantedPermission(activity, permission)) {
                    granted.add(permission);
                    continue;
                }
                denied.add(permission);
                if (!isSettingsPagePermission(permission)) {
                    String asked = Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                            ? Manifest.permission.READ_EXTERNAL_STORAGE : permission;
                    // after a refusal, no rationale means the prompt is blocked for good
                    if (!shouldShowRequestPermissionRationale(asked)) {
                        never = true;
                    }
                }
            }
            OnPermissionCallback target = callback;
            finish();
            if (!granted.isEmpty()) {
                target.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                target.onDenied(denied, never);
            }
        }

        private void finish() {
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
