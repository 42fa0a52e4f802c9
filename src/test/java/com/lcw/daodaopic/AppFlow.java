package com.lcw.daodaopic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.lcw.daodaopic.activity.NewMainActivity;
import com.lcw.daodaopic.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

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
        // Runs when the class loads, so any test that touches AppFlow has the server running
        // before app classes read its address.
        StandInServer.start();
    }

    private AppFlow() {
    }

    /** Starts the stand-in server (once) before any app class reads its address. */
    public static void server() {
        // Calling this makes sure the static block above has run; it then starts the server again.
        StandInServer.start();
    }

    /**
     * Gives the app all-files access, as a person does on the settings page the app opens.
     */
    public static void grantStorage() {
        // Registers the external storage folder with Robolectric, so files under it count as
        // external storage.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.AppOpsManager appOps = app.getSystemService(android.app.AppOpsManager.class);
        // Set through the shadow for this process's uid and package, so no settings screen has to
        // be driven.
        shadowOf(appOps).setMode(92, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** The main screen after consent and storage access, with the server's parameters fetched. */
    public static NewMainActivity main() {
        // A fresh server world for each test: the account as its data file has it, signed in
        // nowhere (each test runs as a new device), and this device signed out.
        StandInServer.resetAccount();
        // The order matters: the FileProvider cache is cleared before any Uri is built. Sign-out,
        // storage access, consent and parameters are all in place before setup() runs the
        // activity's onCreate.
        forgetFileProviderRoots();
        helper.UserManager.logout();
        grantStorage();
        ConfigManager.setProtocolAgreed(true);
        ConfigManager.fetchParams();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Runs the work that creating the activity posted.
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
        // Clicking login ends one of two ways: signed in directly, or a takeover confirmation
        // shown. The wait returns on either.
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
            // Throws NullPointerException when no dialog has been shown; showing() treats that as
            // not shown.
            root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any text containing the given text, ignoring case. So the list
        // is reversed to let the last view win, and the exact comparison below filters the
        // matches.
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
            // The Intent must name an explicit component; without one, getComponent() is null and
            // this throws.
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
        // The picker fills its list off the main thread, so this waits until the adapter has
        // items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        for (int position : positions) {
            // Laid out again before each tap, because a tap may change the rows. holder is null
            // for a position that is not bound.
            layout(grid);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            holder.itemView.findViewById(R.id.id_7f0901fe).performClick();
            idle();
        }
        picker.findViewById(R.id.media_picker_confirm).performClick();
        idle();
        return next(picker);
    }

    /**
     * Lays a view out at phone size, so a RecyclerView binds its rows; always a new pass, as a
     * view measured before at the same size keeps its old result (a list without rows) otherwise.
     */
    public static void layout(View view) {
        view.forceLayout();
        // Exactly 1080 wide and at most 6000 tall, so many rows are bound in one pass.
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
        // The deadline is on the wall clock. The looper is idled before each check, so results
        // posted from other threads get delivered.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so one that turns true on the last poll
            // still passes.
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
        // The black square fills the top-left quarter; for example, 400x300 gives a 100x75 square.
        canvas.drawRect(0, 0, width / 4f, height / 4f, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A name ending in .png gives PNG; anything else gives JPEG at quality 95.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * A test-pattern video, seconds long at fps, made by ffmpeg (through the app's FFmpegKit) under
     * DCIM. The phone's media framework (Robolectric's MediaMetadataRetriever) is told the video's
     * length, size and bit rate, and its frames every 500 ms, which ffmpeg takes from the file.
     */
    public static File video(String name, int seconds, int width, int height, int fps) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // The frames folder sits beside the video, its name starting with a dot.
        File frames = new File(file.getParentFile(), "." + name + "-frames");
        frames.mkdirs();
        String size = width + "x" + height;
        ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=" + fps,
                "-pix_fmt", "yuv420p", file.getAbsolutePath());
        // fps=2 writes one frame per 500 ms, numbered from 001. The loop below reads frame i+1 for
        // time i*500000 µs. For example, a 3-second video gives 6 frames, at 0, 0.5 ... 2.5 s.
        ffmpeg("-y", "-i", file.getAbsolutePath(), "-vf", "fps=2", frames + "/%03d.png");
        String path = file.getAbsolutePath();
        long durationMs = seconds * 1000L;
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                "" + file.length() * 8000 / durationMs);
        for (int i = 0; i < seconds * 2; i++) {
            Bitmap frame = BitmapFactory.decodeFile(String.format("%s/%03d.png", frames, i + 1));
            ShadowMediaMetadataRetriever.addFrame(path, i * 500000L, frame);
        }
        return file;
    }

    /**
     * A JPEG as a camera writes it: image() with an EXIF orientation tag. Glide reads the
     * orientation from the tag; without one it asks androidx ExifInterface, which the build does
     * not put on the class path (Glide's dependencies are excluded in pom.xml).
     */
    public static File photo(String name, int width, int height, int color) {
        File file = image(name, width, height, color);
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(file.getPath());
            // EXIF orientation 1 is the normal, unrotated orientation.
            exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "1");
            exif.saveAttributes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Runs ffmpeg through the app's FFmpegKit; fails the test when ffmpeg fails. */
    public static void ffmpeg(String... arguments) {
        // executeWithArguments runs ffmpeg to completion before returning.
        FFmpegSession session = FFmpegKit.executeWithArguments(arguments);
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            throw new AssertionError("ffmpeg failed: " + session.getFailStackTrace());
        }
    }

    /** A GIF's header (size and frame count), read with Glide's GIF parser. */
    public static GifHeader gif(File file) {
        try {
            // Reads only the header, which gives the size and frame count; no frame is decoded.
            return new GifHeaderParser().setData(java.nio.file.Files.readAllBytes(file.toPath())).parseHeader();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of the class in the latest dialog (e.g. its EditText). */
    public static <T extends View> T inDialog(Class<T> type) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the dialog");
    }

    /** The MediaFile of a file, as the picker hands it on. */
    public static MediaFile media(File file) {
        return util.MediaFileUtil.fromPath(file.getAbsolutePath());
    }

    /** The files of a folder whose names end with the suffix. */
    public static List<File> filesIn(String dir, String suffix) {
        // listFiles gives null for a missing folder, so that case returns an empty list. The order
        // of the files is not fixed.
        File[] files = new File(dir).listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? List.of() : List.of(files);
    }

    /** Clicks the view showing this text in the latest dialog (a dialog button). */
    public static void clickInDialog(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // This String overload is the one a String argument picks. It waits for a showing dialog,
        // matches text contained in a view ignoring case, and clicks the last match. matches
        // accumulate until the first poll that finds any.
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

    /** Types text into the first text field of the latest dialog. */
    public static void typeInDialog(String text) {
        // Idles first, so a dialog posted just before exists.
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

    /** Signs in as the stand-in server's account through the login screen. */
    public static void signIn(Activity from) {
        com.lcw.daodaopic.activity.LoginActivity.start(from);
        // LoginActivity.start records its Intent on the shadow of from; next() takes that Intent
        // and launch() builds the screen.
        Activity login = launch(next(from));
        ((android.widget.EditText) login.findViewById(R.id.et_email)).setText("tester@example.com");
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText("tester123");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // Unlike login(), there is no takeover step. The test fails on timeout if the server asks
        // for one.
        waitFor(helper.UserManager::isLoggedIn);
    }

    static Looper mainLooper() {
        return Looper.getMainLooper();
    }

    /**
     * A GIF under DCIM of one frame per colour, width x height, each frame's left half in its
     * colour and its right half white (so flips and crops show), 100 ms a frame.
     */
    public static File gif(String name, int width, int height, int... colors) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // Frames are written in the order of colors, each with the delay set below.
        top.tordedor.foundation.utils.AnimatedGifEncoder encoder = new top.tordedor.foundation.utils.AnimatedGifEncoder();
        try (FileOutputStream out = new FileOutputStream(file)) {
            encoder.start(out);
            encoder.setRepeat(0);
            encoder.setDelay(100);
            for (int color : colors) {
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawColor(Color.WHITE);
                android.graphics.Paint paint = new android.graphics.Paint();
                paint.setColor(color);
                canvas.drawRect(0, 0, width / 2f, height, paint);
                encoder.addFrame(frame);
            }
            encoder.finish();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The frames of a GIF file, read with the JDK's GIF reader (full-size, composed frames not needed). */
    public static List<java.awt.image.BufferedImage> gifFrames(File file) {
        try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(file)) {
            // getNumImages(true) scans the whole file to count frames. Each read(i) gives the raw
            // frame, not composed with earlier ones.
            javax.imageio.ImageReader reader = javax.imageio.ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            List<java.awt.image.BufferedImage> frames = new java.util.ArrayList<>();
            for (int i = 0; i < reader.getNumImages(true); i++) {
                frames.add(reader.read(i));
            }
            return frames;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The pure colour (each channel 0 or 255) nearest to an ARGB pixel, to compare lossy output. */
    public static int near(int pixel) {
        // Each channel is cut at 127; for example, 140 becomes 255 and 100 becomes 0. Alpha is
        // dropped, so the result is opaque.
        return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0,
                Color.blue(pixel) > 127 ? 255 : 0);
    }

    /** Clicks the view showing this text in the dialog shown last (a list entry, a button). */
    public static void clickInDialog(CharSequence text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Exact, case-sensitive match, searched depth-first, with no waiting. A dialog must
        // already have been shown.
        View view = withText(dialog.getWindow().getDecorView(), text.toString());
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
        idle();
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
        // Posts the login form straight to LOGIN_URL and saves the answer as the login screen
        // would. This is a blocking call on the calling thread.
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder()
                .add("username", "tester@example.com")
                .add("password", "d6c6716ef0eda58aae042f7d9567c78e").build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(com.lcw.daodaopic.ApiUrls.LOGIN_URL).post(form).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            helper.UserManager.saveLoginEntity(top.tordedor.foundation.utils.GsonUtil.gsonToBean(
                    response.body().string(), com.lcw.daodaopic.entity.LoginEntity.class));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags a finger across a view in the given steps; false when the view ignored the touch. */
    public static boolean drag(View view, float... xy) {
        long t = android.os.SystemClock.uptimeMillis();
        // xy holds x, y pairs and needs at least one pair. The down goes to the first pair, moves
        // to each later pair, and the up to the last pair. Event times rise from t. If the down is
        // not taken, nothing more is sent. For example, drag(v, 0,0, 50,0, 100,0) moves through
        // (50,0) to (100,0).
        boolean taken = view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; taken && i < xy.length; i += 2) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        if (taken) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + xy.length, android.view.MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        }
        idle();
        return taken;
    }

    /** Waits until a file with the suffix lies in the folder, unchanged for a second, and returns it. */
    public static File saved(String dir, String suffix) {
        // last[0] is the length last seen, and last[1] is when it changed. An array is used
        // because the lambda cannot assign locals. Only the first listed file is checked.
        long[] last = {-1, 0};
        waitFor(() -> {
            List<File> files = filesIn(dir, suffix);
            long length = files.isEmpty() ? 0 : files.get(0).length();
            if (length == 0 || length != last[0]) {
                last[0] = length;
                last[1] = System.currentTimeMillis();
            }
            return length > 0 && System.currentTimeMillis() - last[1] > 1000;
        });
        return filesIn(dir, suffix).get(0);
    }

    /**
     * FileProvider keeps the folders of its paths in a static cache; each test has new folders,
     * so the cache of an earlier test is dropped.
     */
    private static void forgetFileProviderRoots() {
        try {
            // Reads FileProvider's private static field by name. If it is absent, the test fails
            // here and does not run with stale roots.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        // With no toast shown yet, this gives the text "null".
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

    /** The items a list's adapter holds (its BaseQuickAdapter data). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(RecyclerView list) {
        // Throws ClassCastException when the adapter is not a BaseQuickAdapter.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    /**
     * Lays the list out (again, while a change to its rows is pending) and taps its row at
     * position.
     */
    public static void tapRow(RecyclerView list, int position) {
        // Lays out again on every poll, since one pass may not bind a row whose change is still
        // pending.
        waitFor(() -> {
            layout(list);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Runs uCrop on the crop Intent the asker started, hands its result back; returns the result. */
    public static Intent crop(Activity asker, Intent cropIntent) {
        com.yalantis.ucrop.UCropActivity crop = launch(cropIntent);
        // Cropping before the crop view has a size would work on an unmeasured image, so this
        // waits for layout.
        waitFor(() -> crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop).getWidth() > 0);
        idle();
        crop.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        // uCrop saves the result off the main thread and finishes only afterwards.
        waitFor(crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        // Delivers the result to the asker through the shadow, matched to the original crop
        // Intent.
        shadowOf(asker).receiveResult(cropIntent, shadowOf(crop).getResultCode(), result);
        idle();
        return result;
    }
}
