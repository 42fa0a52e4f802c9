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
        // A fresh server world for each test: the account as its data file has it, signed in
        // nowhere (each test runs as a new device).
        StandInServer.resetAccount();
        forgetFileProviderRoots();
        grantStorage();
        ConfigManager.setProtocolAgreed(true);
        ConfigManager.fetchParams();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        return main;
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

    /**
     * FileProvider keeps the folders of its paths in a static cache; each test has new folders,
     * so the cache of an earlier test is dropped.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view showing this text in the latest dialog (a dialog button), once it shows. */
    public static void clickInDialog(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        waitFor(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        found.get(found.size() - 1).performClick();
        idle();
    }

    /** Types text into the first text field of the latest dialog, once it has shown. */
    public static void typeInDialog(String text) {
        idle();
        View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>(List.of(root));
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof android.widget.EditText) {
                ((android.widget.EditText) v).setText(text);
                return;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    queue.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no text field in the dialog");
    }

    /** Taps a row of the main screen's mine tab and returns the Intent it started (null: none). */
    public static Intent tapMine(Activity main, int row) {
        androidx.fragment.app.Fragment mine = ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof fragment.MineFragment).findFirst().get();
        mine.getView().findViewById(row).performClick();
        idle();
        return next(main);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the latest toast says text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Sets the text of a text field of the activity. */
    public static void type(Activity activity, int field, String text) {
        ((android.widget.TextView) activity.findViewById(field)).setText(text);
    }

    /** Signs in as the stand-in server's account through the login screen. */
    public static void signIn(Activity from) {
        com.lcw.daodaopic.activity.LoginActivity.start(from);
        Activity login = launch(next(from));
        ((android.widget.EditText) login.findViewById(R.id.et_email)).setText("tester@example.com");
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText("tester123");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(helper.UserManager::isLoggedIn);
    }

    static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
