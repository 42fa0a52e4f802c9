package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.clickInDialog;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.URL;

import fragment.MineFragment;
import helper.UserManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    private NewMainActivity main;

    /** Signed in from the main screen; the user page as UserActivity.start opens it. */
    private UserActivity openUser() {
        main = AppFlow.main();
        AppFlow.signIn(main);
        // The account header sends a user who is no VIP to the VIP page, not the user page.
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        mine.getView().findViewById(R.id.ll_user).performClick();
        assertEquals(OpenVipActivity.class.getName(), next(main).getComponent().getClassName());
        UserActivity.start(main);
        return launch(next(main));
    }

    @After
    public void freshServer() {
        StandInServer.resetAccount();
    }

    @Test
    public void showsTheSignedInUser() {
        UserActivity user = openUser();
        assertEquals("tester@example.com", ((TextView) user.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("tester", ((TextView) user.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(user.getString(R.string.string_7f110430), ((TextView) user.findViewById(R.id.tv_vip)).getText().toString());
    }

    @Test
    public void picksAndUploadsANewAvatar() throws Exception {
        AppFlow.image("face.png", 120, 90, Color.GREEN);
        UserActivity user = openUser();
        String before = UserManager.getUser().getUserHeader();
        user.findViewById(R.id.iv_avatar).performClick();
        clickInDialog(user.getString(R.string.string_7f11014a));
        Intent toPicker = next(user);
        assertEquals("TYPE_IMAGE_USER_HEADER", toPicker.getStringExtra("TYPE"));
        AppFlow.pick(launch(toPicker), 0);
        waitFor(() -> !before.equals(UserManager.getUser().getUserHeader()));
        try (InputStream in = new URL(UserManager.getUser().getUserHeader()).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(120, avatar.getWidth());
            assertEquals(90, avatar.getHeight());
        }
    }

    @Test
    public void changesThePassword() {
        UserActivity user = openUser();
        user.findViewById(R.id.ll_change_pwd).performClick();
        ChangePwdActivity change = launch(next(user));
        ((EditText) change.findViewById(R.id.et_old_pwd)).setText("tester123");
        ((EditText) change.findViewById(R.id.et_new_pwd)).setText("newpass1");
        ((EditText) change.findViewById(R.id.et_confirm_pwd)).setText("newpass2");
        change.findViewById(R.id.complete).performClick();
        assertEquals(change.getString(R.string.toast_new_confirm_password_error),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_confirm_pwd)).setText("newpass1");
        change.findViewById(R.id.complete).performClick();
        clickInDialog(change.getString(R.string.text_confirm));
        waitFor(change::isFinishing);
        assertEquals("ok", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesTheAccountAfterTwoConfirmationsAndThePassword() {
        UserActivity user = openUser();
        user.findViewById(R.id.ll_logout).performLongClick();
        clickInDialog(user.getString(R.string.string_7f1100b8));
        clickInDialog(user.getString(R.string.string_7f1100b8));
        AppFlow.typeInDialog("tester123");
        clickInDialog(user.getString(R.string.string_7f1100b5));
        waitFor(user::isFinishing);
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void logsOutFromTheMenu() {
        UserActivity user = openUser();
        assertTrue(UserManager.isLoggedIn());
        user.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        AppFlow.idle();
        clickInDialog(user.getString(R.string.string_7f11042b));
        assertTrue(user.isFinishing());
        assertFalse(UserManager.isLoggedIn());
        assertNotNull(main);
    }
}
