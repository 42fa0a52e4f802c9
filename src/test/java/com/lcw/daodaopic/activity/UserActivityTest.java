/*
 * Runs the account screen for a signed-in user. openUser signs in, checks that the mine tab's user
 * row leads elsewhere, then starts UserActivity itself and checks the name and VIP labels. From
 * there the tests pick and upload an avatar, change the password, delete the account after two
 * confirmations and the password, and log out from the menu. The last two tests expect the screen
 * to finish and UserManager to report no login.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.URL;

import helper.UserManager;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /** Signed in; the mine tab sends a user who is no VIP to the VIP page, so UserActivity.start. */
    private static UserActivity openUser() {
        NewMainActivity main = AppFlow.main();
        signIn(main);
        assertEquals(OpenVipActivity.class.getName(), tapMine(main, R.id.ll_user).getComponent().getClassName());
        UserActivity.start(main);
        UserActivity user = launch(next(main));
        assertEquals("tester@example.com", ((TextView) user.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(user.getString(R.string.string_7f110430), ((TextView) user.findViewById(R.id.tv_vip)).getText().toString());
        return user;
    }

    @Test
    public void picksAndUploadsANewAvatar() throws Exception {
        // The image is written before the screen opens, so the picker finds it at position 0.
        image("face.png", 120, 90, Color.GREEN);
        UserActivity user = openUser();
        // The header URL before the upload is kept, so the wait below can tell when the server's
        // answer has replaced it.
        String before = UserManager.getUser().getUserHeader();
        user.findViewById(R.id.iv_avatar).performClick();
        clickInDialog(user.getString(R.string.string_7f11014a));
        Intent toPicker = next(user);
        assertEquals("TYPE_IMAGE_USER_HEADER", toPicker.getStringExtra("TYPE"));
        pick(launch(toPicker), 0);
        waitFor(() -> !before.equals(UserManager.getUser().getUserHeader()));
        // The new header URL is fetched and decoded; a 120x90 result shows the picked file was
        // uploaded at its own size.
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
        type(change, R.id.et_old_pwd, "tester123");
        type(change, R.id.et_new_pwd, "newpass1");
        type(change, R.id.et_confirm_pwd, "newpass1");
        change.findViewById(R.id.complete).performClick();
        clickInDialog(change.getString(R.string.text_confirm));
        // The change is awaited through the screen finishing, and only then is the latest toast
        // read.
        waitFor(change::isFinishing);
        assertEquals("ok", toast());
    }

    @Test
    public void deletesTheAccountAfterTwoConfirmationsAndThePassword() {
        UserActivity user = openUser();
        // Deletion starts from a long press on the logout row, and the same confirm label is
        // clicked twice, once in each dialog, before the password is typed.
        user.findViewById(R.id.ll_logout).performLongClick();
        clickInDialog(user.getString(R.string.string_7f1100b8));
        clickInDialog(user.getString(R.string.string_7f1100b8));
        typeInDialog("tester123");
        clickInDialog(user.getString(R.string.string_7f1100b5));
        waitFor(user::isFinishing);
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void logsOutFromTheMenu() {
        UserActivity user = openUser();
        user.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        clickInDialog(user.getString(R.string.string_7f11042b));
        // After the menu logout's confirm the screen is already finishing, with no wait needed,
        // unlike deletion, which waits on the server.
        assertTrue(user.isFinishing());
        assertFalse(UserManager.isLoggedIn());
    }
}
