package com.lcw.daodaopic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.activity.NewMainActivity;
import com.lcw.daodaopic.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import event.OpenToolEvent;
import helper.ConfigManager;
import server.StandInServer;

/**
 * Test helpers that drive the app the way a person does: the stand-in server, the main screen's
 * tool router, the media picker, and files made by the test.
 */
public final class AppFlow {

    static {
        StandInServer.start();
    }

    private AppFlow() {
    }

    /** Starts the stand-in server (once) before any app class reads its address. */
    public static void server() {
        StandInServer.start();
    }

    /**
     * Gives the app all-files access, as a person does on the settings page the app opens.
     */
    public static void grantStorage() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.AppOpsManager appOps = app.getSystemService(android.app.AppOpsManager.class);
        shadowOf(appOps).setMode(92, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** The main screen after consent and storage access, with the server's parameters fetched. */
    public static NewMainActivity main() {
        // Signed-in state is cached in a static field, which outlives a test; start signed out.
        helper.UserManager.logout();
        grantStorage();
        ConfigManager.setProtocolAgreed(true);
        ConfigManager.fetchParams();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Signs in the stand-in server's account (never VIP) through the login screen. */
    public static void login() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.lcw.daodaopic.activity.LoginActivity.class);
        Activity login = launch(intent);
        ((android.widget.EditText) login.findViewById(R.id.et_email)).setText("tester@example.com");
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText("tester123");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The stand-in remembers the device of an earlier test's sign-in: take the account over.
        String takeOver = login.getString(R.string.confirm_please);
        waitFor(() -> helper.UserManager.isLoggedIn() || showing(takeOver));
        if (!helper.UserManager.isLoggedIn()) {
            tap(takeOver);
            waitFor(helper.UserManager::isLoggedIn);
        }
    }

    /**
     * The window's view (of the latest dialog when null) whose text is the given text; the last
     * one, so a button wins over a title with the same text.
     */
    public static android.widget.TextView text(View root, CharSequence text) {
        if (root == null) {
            root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        java.util.Collections.reverse(found);
        for (View view : found) {
            if (view instanceof android.widget.TextView
                    && text.toString().contentEquals(((android.widget.TextView) view).getText())) {
                return (android.widget.TextView) view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Whether the latest dialog shows the text. */
    public static boolean showing(CharSequence text) {
        try {
            return text(null, text).isShown();
        } catch (AssertionError | NullPointerException e) {
            return false;
        }
    }

    /** Clicks the view of the latest dialog that shows the text. */
    public static void tap(CharSequence text) {
        text(null, text).performClick();
        idle();
    }

    /** Posts a tool's tag to the router and returns the screen it starts. */
    public static Intent openTool(Activity main, String tag) {
        EventBus.getDefault().post(new OpenToolEvent(tag));
        idle();
        return next(main);
    }

    /** The next Intent the activity started (null when none). */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an Intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ticks the files at the given grid positions of a media picker (waiting for its list to
     * load), confirms, and returns what the picker started (null when it posted the pick).
     */
    public static Intent pick(Activity picker, int... positions) {
        RecyclerView grid = picker.findViewById(R.id.media_picker_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        for (int position : positions) {
            layout(grid);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            holder.itemView.findViewById(R.id.id_7f0901fe).performClick();
            idle();
        }
        picker.findViewById(R.id.media_picker_confirm).performClick();
        idle();
        return next(picker);
    }

    /** Lays a view out at phone size, so a RecyclerView binds its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Runs the main looper until nothing is due now. */
    public static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Runs the main looper and waits, up to 20 s, for work on other threads to make it true. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A width x height picture in one colour with a black square, saved under DCIM. */
    public static File image(String name, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width / 4f, height / 4f, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The MediaFile of a file, as the picker hands it on. */
    public static MediaFile media(File file) {
        return util.MediaFileUtil.fromPath(file.getAbsolutePath());
    }

    /** The files of a folder whose names end with the suffix. */
    public static List<File> filesIn(String dir, String suffix) {
        File[] files = new File(dir).listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? List.of() : List.of(files);
    }

    static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
