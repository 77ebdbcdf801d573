package com.lanlelia.nvchuang.main;

import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static com.lanlelia.nvchuang.TestBackend.waitForLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Test
    public void withoutWeChatTheButtonOnlyWaitsAndThePhoneLoginStillWorks() throws Exception {
        BackendServer server = TestBackend.start();
        String phone = "13800000011";
        server.call(new JSONObject().put("action", "sendCode").put("reg", "0").put("phone", phone).toString());
        server.call(new JSONObject().put("action", "userRegister").put("phone", phone)
                .put("password", "secret3").put("code", server.lastCode(phone)).toString());

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_wx_ll).performClick();

        // WeChat is not installed here: WeChatShare.sendAuthRequest sends nothing and no screen
        // opens; the loading dialog stays until the user comes back to the screen.
        assertTrue(login.progressDialog15.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        controller.pause().resume();
        assertFalse(login.progressDialog15.isShowing());

        ((EditText) login.findViewById(R.id.login_username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("secret3");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitForLogin(login);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, MyApplication.getLoginUser().getPhone());
    }
}
