/*
 * Drives the login screen end to end under Robolectric: a guest opens it from the mine tab's
 * account header, fills in email and password, ticks the agreement box and taps login. The tests
 * then read the outcome from UserManager or from toasts. Replies from StandInServer arrive later,
 * so checks that depend on them wait with waitFor or waitForToast, while the local input checks
 * are read at once. The device test swaps the secure Android id between two sign-ins so the second
 * one comes from another phone.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helper.UserManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The login screen as the mine tab's account header opens it for a guest. */
    static LoginActivity openLogin() {
        Intent intent = tapMine(AppFlow.main(), R.id.ll_user);
        // Guards that the header sends a guest to login and not to the account page, so launch
        // gets the right screen.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /**
     * Fills both fields, ticks the agreement box and taps login; the refusal test calls it three
     * times on one screen.
     */
    static void login(LoginActivity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signsInAsTheStandInAccountWhoIsNoVip() {
        LoginActivity login = openLogin();
        login(login, "tester@example.com", "tester123");
        waitFor(login::isFinishing);
        assertEquals("tester@example.com", UserManager.getUsername());
        assertFalse(UserManager.isVip());
    }

    @Test
    public void emptyFieldsShortAndWrongPasswordsAreRefused() {
        LoginActivity login = openLogin();
        login(login, "", "");
        assertEquals(login.getString(R.string.warning_input_email_or_pwd), toast());
        login(login, "tester@example.com", "12345");
        // "12345" has five characters and is refused without waiting, while "tester123" passes in
        // the other tests.
        assertEquals(login.getString(R.string.warning_pwd_less_than), toast());
        login(login, "tester@example.com", "wrong-password");
        waitForToast("wrong_password");
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void signingInOnASecondDeviceAsksAndTakesOver() {
        LoginActivity login = openLogin();
        login(login, "tester@example.com", "tester123");
        waitFor(login::isFinishing);
        UserManager.logout();
        // A new ANDROID_ID makes the second sign-in come from another device, which brings up the
        // confirm dialog before the account moves over.
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");
        LoginActivity second = launch(new Intent(login, LoginActivity.class));
        login(second, "tester@example.com", "tester123");
        clickInDialog(second.getString(R.string.confirm_please));
        waitFor(second::isFinishing);
        assertTrue(UserManager.isLoggedIn());
    }

    @Test
    public void forgotPasswordMailsACodeThatSetsANewPassword() {
        LoginActivity login = openLogin();
        type(login, R.id.et_email, "tester@example.com");
        login.findViewById(R.id.tv_forget_pwd).performClick();
        waitForToast("code_sent");
        clickInDialog(login.getString(R.string.ok));
        // Once the code is sent and the dialog is dismissed, the login screen has started the
        // reset screen, which is launched here.
        ForgetPwdActivity forget = launch(next(login));
        type(forget, R.id.et_code, "not-the-code");
        type(forget, R.id.et_new_pwd, "newpass1");
        type(forget, R.id.et_confirm_pwd, "newpass1");
        forget.findViewById(R.id.complete).performClick();
        waitForToast("wrong_code");
        type(forget, R.id.et_code, StandInServer.mailedResetCode("tester@example.com"));
        forget.findViewById(R.id.complete).performClick();
        waitFor(forget::isFinishing);
    }
}
