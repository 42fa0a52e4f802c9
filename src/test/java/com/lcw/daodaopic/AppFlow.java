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

    /** Clicks the view showing this text in the dialog shown last (a list entry, a button). */
    public static void clickInDialog(CharSequence text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = withText(dialog.getWindow().getDecorView(), text.toString());
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
        idle();
    }

    /** The first view of this type in the dialog shown last (e.g. an input dialog's EditText). */
    public static <T extends View> T inDialog(Class<T> type) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        T found = ofType(dialog.getWindow().getDecorView(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " in the dialog");
        }
        return found;
    }

    private static <T extends View> T ofType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = ofType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs the stand-in server's account in, as the login screen does on success. */
    public static void signIn() {
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder()
                .add("username", "tester@example.com")
                .add("password", "d6f1777c04fc327e87d2d88a84fd78f7").build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(com.lcw.daodaopic.ApiUrls.LOGIN_URL).post(form).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            helper.UserManager.saveLoginEntity(top.tordedor.foundation.utils.GsonUtil.gsonToBean(
                    response.body().string(), com.lcw.daodaopic.entity.LoginEntity.class));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
