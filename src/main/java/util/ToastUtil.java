/*
 * Each public method passes its own colour and duration to showToast, which switches to the
 * application context and builds a rounded TextView with white 14 sp text. It places that view 64
 * dp above the bottom edge, centred, and shows the toast. The work runs at once when the caller is
 * already on the main looper; otherwise it is posted through the shared main-thread Handler.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen. show is the plain message and showLong stays up
 * longer; showInfo, showSuccess, showWarning and showError only differ in background colour.
 * Any thread may call these: the toast is always made on the main thread. An empty message
 * shows nothing.
 */
public class ToastUtil {

    /**
     * Colours are ARGB, and the top byte E6 (230 of 255) makes each background about 90% opaque.
     */
    private static final int COLOR_NORMAL = 0xE6353A3E;
    private static final int COLOR_INFO = 0xE63F51B5;
    private static final int COLOR_SUCCESS = 0xE6388E3C;
    private static final int COLOR_WARNING = 0xE6FFA900;
    private static final int COLOR_ERROR = 0xE6D50000;

    /**
     * Bound to the main looper once, when the class loads, so tasks posted from any thread run on
     * the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String message) {
        showToast(context, message, COLOR_NORMAL, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        showToast(context, message, COLOR_NORMAL, Toast.LENGTH_LONG);
    }

    public static void showInfo(Context context, String message) {
        showToast(context, message, COLOR_INFO, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(Context context, String message) {
        showToast(context, message, COLOR_SUCCESS, Toast.LENGTH_SHORT);
    }

    public static void showWarning(Context context, String message) {
        showToast(context, message, COLOR_WARNING, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, String message) {
        showToast(context, message, COLOR_ERROR, Toast.LENGTH_SHORT);
    }

    private static void showToast(Context context, final String message, final int color, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context keeps a posted toast from holding on to the calling activity;
        // the caller's own context is used only when getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, message, duration);
                toast.setView(buildView(appContext, message, color));
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(appContext, 64));
                toast.show();
            }
        };
        // On the main thread the toast is shown inline, so it appears without waiting for a later
        // turn of the message queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    private static TextView buildView(Context context, String message, int color) {
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        int h = dp(context, 16);
        int v = dp(context, 10);
        textView.setPadding(h, v, h, v);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 20));
        textView.setBackground(background);
        return textView;
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels with rounding: at density 2.75, 64 dp gives 176 px and 10 dp gives
        // 27.5, which rounds to 28.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
