/*
 * Checks the main screen's shell: switching bottom tabs, how the tab row changes when the images
 * setting is off, the toast for an unknown tool tag, the double-back exit window, and the share
 * entry that copies a sent picture and hands it to the watermark screen. pageAt ties a tab index
 * to a pager page. It clicks the tab view at that index, asserts that the pager moved there, then
 * reads the fragment from MainPagerAdapter.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.MainPagerAdapter;
import com.lcw.daodaopic.entity.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import fragment.ExploreFragment;
import fragment.HomeFragment;
import fragment.MineFragment;
import helper.ConfigManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    private static Object pageAt(NewMainActivity main, int tab) {
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_view_linear);
        tabs.getChildAt(tab).performClick();
        // Lets posted work run so the pager has switched before its current item is read.
        AppFlow.idle();
        ViewPager pager = main.findViewById(R.id.vp_main_content);
        // Fails early if the clicked tab's index does not match the page index, as can happen when
        // the tab row shrinks.
        assertEquals(tab, pager.getCurrentItem());
        return ((MainPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    @Test
    public void theBottomTabsSwitchPages() {
        NewMainActivity main = AppFlow.main();
        assertTrue(pageAt(main, 1) instanceof MineFragment);
        assertTrue(pageAt(main, 2) instanceof ExploreFragment);
        assertTrue(pageAt(main, 3) instanceof HomeFragment);
    }

    @Test
    public void withoutTheImagesSettingTheImagesTabIsGoneAndTheRestLineUp() {
        // Written before AppFlow.main builds the screen; the assertions below expect the screen to
        // read it then.
        SPUtil.put(RuntimeEnvironment.getApplication(), "SETTINGS_SHOW_IMAGE", false);
        NewMainActivity main = AppFlow.main();
        assertNull(main.findViewById(R.id.btl_main_images));
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.bottom_navigation_view_linear)).getChildCount());
        // With one tab gone the indexes shift: index 2 now holds the home page, which is at index
        // 3 when all four tabs show.
        assertTrue(pageAt(main, 1) instanceof MineFragment);
        assertTrue(pageAt(main, 2) instanceof HomeFragment);
    }

    @Test
    public void anUnknownToolTagShowsTheComingSoonToast() {
        NewMainActivity main = AppFlow.main();
        // Tag 9-99 opens no screen, so openTool yields null and only a toast appears.
        assertNull(AppFlow.openTool(main, "9-99"));
        assertEquals(main.getString(R.string.toast_tools_update_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        NewMainActivity main = AppFlow.main();
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        // The first press only shows the exit warning.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backPressesFurtherApartThanTwoSecondsStay() throws InterruptedException {
        NewMainActivity main = AppFlow.main();
        main.onBackPressed();
        // The app reads the wall clock.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSharedImageIsCopiedAndOpensTheLeiCaWatermark() throws Exception {
        File shared = AppFlow.image("shared.png", 120, 80, Color.GREEN);
        // Granted and agreed before the activity is built, since the share intent is handled as
        // the screen starts.
        AppFlow.grantStorage();
        ConfigManager.setProtocolAgreed(true);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, send).setup().get();
        // A one-slot array lets the lambda keep the intent it finds; waitFor polls until the main
        // screen has started something.
        Intent[] next = new Intent[1];
        AppFlow.waitFor(() -> (next[0] = AppFlow.next(main)) != null);
        assertEquals(LeiCaWaterMarkActivity.class.getName(), next[0].getComponent().getClassName());
        List<MediaFile> files = GsonUtil.gsonToList(next[0].getStringExtra("IMAGE_LIST"), MediaFile.class);
        File copy = new File(files.get(0).getPath());
        // The copy gets a .jpg name, yet its bytes match the PNG exactly, so the file is copied
        // and not re-encoded.
        assertTrue(copy.getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(copy.toPath()));
        // Launching confirms that the watermark screen can start with this IMAGE_LIST extra.
        AppFlow.launch(next[0]);
    }
}
