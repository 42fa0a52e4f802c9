/*
 * Checks the tool that rewrites image files to new MD5 digests. Tags 5-6 and 5-7 are gated: a
 * guest is sent to LoginActivity, and a signed-in member without VIP is sent to OpenVipActivity
 * with a toast. The third test starts the picker with TYPE_IMAGE_MD5, picks two coloured images,
 * and checks that each row shows an original digest as old and a different one as new. Saving must
 * then yield two files whose digests are the new ones shown and whose decoded pixels equal the
 * originals.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Set;

import helper.ImageCountUtil;
import top.tordedor.foundation.utils.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class UpdateMd5ActivityTest {

    @Test
    public void changeMd5AsksAGuestToSignInAndAMemberToOpenVip() {
        NewMainActivity main = AppFlow.main();
        // The same main activity is used before and after signIn, so only the sign-in state
        // changes where 5-6 leads.
        assertEquals(LoginActivity.class.getName(), openTool(main, "5-6").getComponent().getClassName());
        AppFlow.signIn();
        assertEquals(OpenVipActivity.class.getName(), openTool(main, "5-6").getComponent().getClassName());
        assertEquals("toast_vip_change_md5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoZipStaysBehindTheVipGate() {
        NewMainActivity main = AppFlow.main();
        AppFlow.signIn();
        assertEquals(OpenVipActivity.class.getName(), openTool(main, "5-7").getComponent().getClassName());
        assertEquals("toast_zip_pro_tip", ShadowToast.getTextOfLatestToast());
    }

    /** Behind the gate (the router's own call once a member is VIP; this account is not). */
    @Test
    public void listsOldAndNewMd5AndSavesCopiesWithTheSamePixels() throws Exception {
        NewMainActivity main = AppFlow.main();
        File red = AppFlow.image("red.png", 64, 48, Color.RED);
        File blue = AppFlow.image("blue.png", 48, 64, Color.BLUE);
        MediaPickerActivity.start(main, 4, "TYPE_IMAGE_MD5", ImageCountUtil.getMaxCount());
        // Positions 0 and 1 are picked in the launched picker, and the intent it produces opens
        // the MD5 screen.
        UpdateMd5Activity screen = AppFlow.launch(AppFlow.pick(AppFlow.launch(AppFlow.next(main)), 0, 1));

        RecyclerView list = screen.findViewById(R.id.rv_medias);
        // Layout is forced inside the poll, because rows become children only after the adapter is
        // filled and a layout pass runs; waitFor retries until both rows are attached.
        AppFlow.waitFor(() -> {
            AppFlow.layout(list);
            return list.getChildCount() == 2;
        });
        // The md5 helper gives lowercase hex, and the shown text is lowercased before each compare
        // so letter case cannot cause a mismatch.
        Set<String> originals = Set.of(md5(red), md5(blue));
        Set<String> shown = new java.util.HashSet<>();
        // Rows are checked against sets, not by position, so the order in which the screen lists
        // the two images does not matter.
        for (int row = 0; row < 2; row++) {
            android.view.View item = list.getChildAt(row);
            String oldMd5 = ((TextView) item.findViewById(R.id.tv_old_md5)).getText().toString();
            String newMd5 = ((TextView) item.findViewById(R.id.tv_new_md5)).getText().toString();
            assertTrue(originals.contains(oldMd5.toLowerCase()));
            assertFalse(originals.contains(newMd5.toLowerCase()));
            shown.add(newMd5.toLowerCase());
        }

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        Intent[] done = new Intent[1];
        // Saving ends by starting another screen, whose intent carries the saved paths as a JSON
        // list under COMPRESS_IMAGE_LIST.
        AppFlow.waitFor(() -> (done[0] = AppFlow.next(screen)) != null);
        List<String> saved = GsonUtil.gsonToList(done[0].getStringExtra("COMPRESS_IMAGE_LIST"), String.class);
        assertEquals(2, saved.size());
        for (String path : saved) {
            assertTrue(shown.contains(md5(new File(path))));
            Bitmap copy = BitmapFactory.decodeFile(path);
            // Copies are matched to sources by width: red was made 64 wide and blue 48, so a width
            // of 64 means red.
            File original = copy.getWidth() == 64 ? red : blue;
            // sameAs compares pixels, so a copy whose file bytes differ still passes as long as
            // the image is unchanged.
            assertTrue(copy.sameAs(BitmapFactory.decodeFile(original.getPath())));
        }
    }

    /**
     * BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 hex digits, so a
     * digest that starts with byte 0x0a keeps its leading 0.
     */
    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
