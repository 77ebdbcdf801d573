package com.lanlelia.nvchuang.main;

import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers through RegisterActivity with the code the backend replacement sent. */
    private void register(String phone, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_username_et, phone);
        register.findViewById(R.id.register_get_code_btn).performClick();
        waitFor(() -> server.lastCode(phone) != null);
        type(register, R.id.register_code_et, server.lastCode(phone));
        type(register, R.id.register_new_pwd_et, password);
        type(register, R.id.register_commit_pwd_et, password);
        register.findViewById(R.id.register_submit_btn).performClick();
        waitFor(register::isFinishing);
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_et, phone);
        type(login, R.id.login_password_et, password);
        login.findViewById(R.id.login_submit_btn).performClick();
        return login;
    }

    @Test
    public void registerWithTheSentCodeThenLogInReachesTheMainTabs() {
        register("13800000001", "secret1");

        LoginActivity login = login("13800000001", "secret1");
        waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", MyApplication.getLoginUser().getPhone());
        Robolectric.buildActivity(MainTabActivity.class, next).setup();
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() {
        register("13800000002", "secret2");

        LoginActivity login = login("13800000002", "wrong");
        waitFor(() -> !text(login, R.id.login_tip_tv).isEmpty());

        assertEquals("密码错误", text(login, R.id.login_tip_tv));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
