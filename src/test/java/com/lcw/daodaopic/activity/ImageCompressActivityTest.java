/*
 * Drives the compress tool "5-1" from the main screen through the media picker, then checks what
 * is written and what the result screen shows. It covers quality compression, compression to a
 * size target as PNG with the original deleted, and keeping a PNG source a PNG. It also covers the
 * sign-in and VIP gates on the keep-pixel and keep-EXIF switches, and confirming the picker with
 * nothing chosen. Helpers sign in through HTTP, click dialog entries by their text, and write a
 * noisy JPEG. Every test builds its source picture before opening the tool, so the picker has
 * something at index 0.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.RangeSeekBar;
import com.lcw.daodaopic.entity.LoginEntity;

import helper.UserManager;
import top.tordedor.foundation.utils.MD5;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import top.tordedor.foundation.utils.GsonUtil;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressActivityTest {

    /**
     * Kept as a field because the waitFor lambda below assigns it, and a lambda may not assign a
     * captured local variable.
     */
    private Intent result;

    /**
     * Taps start and polls AppFlow.next until the screen has launched its next intent, returning
     * that intent (the batch result screen on success).
     */
    private Intent runCompress(ImageCompressActivity screen) {
        screen.findViewById(R.id.btn_start_task).performClick();
        AppFlow.waitFor(() -> (result = AppFlow.next(screen)) != null);
        return result;
    }

    @Test
    public void compressByQualityWritesASmallerImageOfTheSameSize() {
        File source = image("a.jpg", 800, 600, Color.rgb(200, 120, 40));
        // Goes from the main screen to the picker for tag "5-1", picks the first item, then
        // launches the compress screen the pick returned.
        ImageCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "5-1")), 0));
        Intent done = runCompress(screen);
        assertEquals(ImageBatchActionResultActivity.class.getName(), done.getComponent().getClassName());
        // The output paths come back as a JSON string list under "COMPRESS_IMAGE_LIST". Only the
        // first path is read.
        List<String> out = GsonUtil.gsonToList(done.getStringExtra("COMPRESS_IMAGE_LIST"), String.class);
        Bitmap bitmap = BitmapFactory.decodeFile(out.get(0));
        assertEquals(800, bitmap.getWidth());
        assertEquals(600, bitmap.getHeight());
        // Pixel size is unchanged, so the smaller file can only come from the quality setting.
        assertTrue(new File(out.get(0)).length() < source.length());
        ImageBatchActionResultActivity result = launch(done);
        RecyclerView list = result.findViewById(R.id.result_recycler_view);
        // RecyclerView builds view holders only on layout. Without it,
        // findViewHolderForAdapterPosition below would return null.
        AppFlow.layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView caption = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_bottom);
        assertTrue(caption.getText().toString().endsWith("800 x 600"));
    }

    @Test
    public void compressToASizeAsPngShrinksTheImageAndDeletesTheOriginal() throws Exception {
        // A seeded noise JPEG compresses far worse than a flat colour, so reaching the size target
        // needs real shrinking.
        File source = noise("n.jpg", 600, 400);
        ImageCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "5-1")), 0));
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Tab index 1 switches to the size mode. The next line checks that its panel appears.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_panel_size).getVisibility());
        ((RangeSeekBar) screen.findViewById(R.id.seekbar_size)).setProgress(41);
        // The size bar is set to 41 and then tapped down once. The output must later be at most 40
        // × 1024 bytes.
        screen.findViewById(R.id.btn_size_subtract).performClick();
        screen.findViewById(R.id.delete_original_layout).performClick();
        screen.findViewById(R.id.output_format_layout).performClick();
        // The output-format choice opens a dialog, and its "png" entry is clicked by its text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.png));
        Intent done = runCompress(screen);
        String out = GsonUtil.gsonToList(done.getStringExtra("COMPRESS_IMAGE_LIST"), String.class).get(0);
        assertTrue(out.endsWith(".png"));
        assertTrue(new File(out).length() <= 40 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, bounds);
        assertEquals("image/png", bounds.outMimeType);
        // PNG is lossless, so Bitmap.compress ignores quality for it. Meeting the size target
        // shows up as a width below the source's 600.
        assertTrue(bounds.outWidth < 600);
        assertFalse(source.exists());
    }

    @Test
    public void sameAsOriginalKeepsAPngSourceAPng() {
        // The PNG source checks that "same as original" follows the input format rather than a
        // fixed one.
        image("p.png", 300, 200, Color.rgb(200, 120, 40));
        ImageCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "5-1")), 0));
        screen.findViewById(R.id.output_format_layout).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.same_as_original));
        String out = GsonUtil.gsonToList(runCompress(screen).getStringExtra("COMPRESS_IMAGE_LIST"), String.class).get(0);
        assertTrue(out.endsWith(".png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, bounds);
        assertEquals("image/png", bounds.outMimeType);
    }

    @Test
    public void keepPixelStaysOffBehindTheSignInAndVipGates() throws Exception {
        image("a.jpg", 100, 100, Color.RED);
        ImageCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "5-1")), 0));
        SwitchCompat keepPixel = screen.findViewById(R.id.keep_pixel_switch);
        // Signed out, the keep-pixel row opens the sign-in screen instead of turning its switch
        // on.
        screen.findViewById(R.id.keep_pixel_layout).performClick();
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
        signIn();
        // Once signed in without VIP, the keep-EXIF row opens the VIP screen and shows its toast.
        // The checks then confirm that neither switch was turned on.
        screen.findViewById(R.id.keep_exif_layout).performClick();
        assertEquals(OpenVipActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
        assertEquals(screen.getString(R.string.open_vip_tip4), ShadowToast.getTextOfLatestToast());
        assertFalse(keepPixel.isChecked());
        assertFalse(((SwitchCompat) screen.findViewById(R.id.keep_exif_switch)).isChecked());
    }

    @Test
    public void confirmingWithNothingPickedStaysInThePicker() {
        image("a.jpg", 100, 100, Color.RED);
        MediaPickerActivity picker = launch(openTool(AppFlow.main(), "5-1"));
        // With no index given, pick confirms an empty selection and gets no intent back. The
        // picker stays open with a toast.
        assertEquals(null, pick(picker));
        assertEquals(picker.getString(R.string.start_select_file), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    /** Signs the stand-in server's (non-VIP) account in, as the login screen stores it. */
    static void signIn() throws Exception {
        // The password goes through md5To32 twice before it is posted as a form field.
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder()
                .add("username", "tester@example.com").add("password", MD5.md5To32(MD5.md5To32("tester123"))).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(server.StandInServer.start() + "api/user/login").post(form).build()).execute()) {
            // The response JSON is parsed into a LoginEntity and saved through UserManager, which
            // is what makes isLoggedIn true below. try-with-resources closes the response.
            UserManager.saveLoginEntity(GsonUtil.gsonToBean(response.body().string(), LoginEntity.class));
        }
        assertTrue(UserManager.isLoggedIn());
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text
     * exactly. It goes on after a match, so duplicate labels are all clicked.
     */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        // Runs on every recursive call, so pending main-thread work settles after each view is
        // visited.
        AppFlow.idle();
    }

    private static File noise(String name, int width, int height) throws Exception {
        // Seed 1 makes the noise, and so the file size, the same on every run.
        java.util.Random random = new java.util.Random(1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // nextInt(0xFFFFFF) gives any RGB value up to 0xFFFFFE. OR-ing in 0xFF000000 makes
            // each pixel opaque.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // Creates DCIM on external storage if it is missing, so the stream below can open the
        // file.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
