package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.clickInDialog;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fragment.MineFragment;
import helper.UserManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The login screen as the mine tab's account header opens it for a guest. */
    static LoginActivity openLogin() {
        NewMainActivity main = AppFlow.main();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        mine.getView().findViewById(R.id.ll_user).performClick();
        Intent intent = next(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    @org.junit.After
    public void freshServer() {
        server.StandInServer.resetAccount();
    }

    @Test
    public void signsInAsTheStandInAccountWhoIsNoVip() {
        LoginActivity login = openLogin();
        type(login, "tester@example.com", "tester123");
        waitFor(() -> login.isFinishing());
        assertTrue(UserManager.isLoggedIn());
        assertEquals("tester@example.com", UserManager.getUsername());
        assertFalse(UserManager.isVip());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswer() {
        LoginActivity login = openLogin();
        type(login, "tester@example.com", "wrong-password");
        waitFor(() -> "wrong_password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndShortPasswordAreRefused() {
        LoginActivity login = openLogin();
        type(login, "", "");
        assertEquals(login.getString(R.string.warning_input_email_or_pwd), ShadowToast.getTextOfLatestToast());
        type(login, "tester@example.com", "12345");
        assertEquals(login.getString(R.string.warning_pwd_less_than), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordMailsACodeAndOpensTheResetScreen() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_email)).setText("tester@example.com");
        login.findViewById(R.id.tv_forget_pwd).performClick();
        waitFor(() -> "code_sent".equals(ShadowToast.getTextOfLatestToast()));
        clickInDialog(login.getString(R.string.ok));
        Intent reset = next(login);
        assertEquals(ForgetPwdActivity.class.getName(), reset.getComponent().getClassName());
        ForgetPwdActivity forget = launch(reset);
        ((EditText) forget.findViewById(R.id.et_code)).setText("not-the-code");
        ((EditText) forget.findViewById(R.id.et_new_pwd)).setText("newpass1");
        ((EditText) forget.findViewById(R.id.et_confirm_pwd)).setText("newpass1");
        forget.findViewById(R.id.complete).performClick();
        waitFor(() -> "wrong_code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        ((EditText) forget.findViewById(R.id.et_code)).setText(server.StandInServer.mailedResetCode("tester@example.com"));
        forget.findViewById(R.id.complete).performClick();
        waitFor(forget::isFinishing);
        // The new password signs in.
        LoginActivity again = launch(new Intent(login, LoginActivity.class));
        type(again, "tester@example.com", "newpass1");
        waitFor(again::isFinishing);
        assertTrue(UserManager.isLoggedIn());
    }
}
