/*
 * Covers the account flows end to end on Robolectric against a fresh test backend: registering and
 * logging in, a refused password, resetting and changing the password, binding a phone, logging
 * out, a login elsewhere and the update check. Helpers from TestBackend type into fields and wait
 * for answers; server.lastCode supplies the verification code the backend sent, and server.call
 * reads back what the server stored. Most tests check both the screen reached and the user held in
 * MyApplication.
 */
package com.lanlelia.nvchuang.main;

import static com.lanlelia.nvchuang.TestBackend.login;
import static com.lanlelia.nvchuang.TestBackend.register;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.type;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static com.lanlelia.nvchuang.TestBackend.waitForCodeSent;
import static com.lanlelia.nvchuang.TestBackend.waitForLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.set.AboutActivity;
import com.lanlelia.nvchuang.set.BindPhoneActivity;
import com.lanlelia.nvchuang.set.FindPasswordActivity;
import com.lanlelia.nvchuang.set.ModifyPasswordActivity;
import com.lanlelia.nvchuang.set.SetActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.tencent.TIMManager;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @Test
    public void registerWithTheSentCodeThenLogInReachesTheMainTabs() {
        register("13800000001", "secret1");

        LoginActivity login = login("13800000001", "secret1");
        waitForLogin(login);

        // A successful login queues the main tabs intent and sets the login user in MyApplication.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", MyApplication.getLoginUser().getPhone());
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();

        // Recreated on the me tab, the screen keeps one set of six tabs, one of them shown.
        TestBackend.tapTab(main.get(), R.string.main_menu_me);
        // Recreating the activity must not add a second set of tab views.
        main.recreate();
        // Runs the work posted during recreation before the tabs are counted.
        ShadowLooper.idleMainLooper();
        ViewGroup tabs = (ViewGroup) main.get().findViewById(R.id.main_tab_content);
        assertEquals(6, tabs.getChildCount());
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals(2, ((ViewGroup) main.get().findViewById(R.id.new_cloud_community_content)).getChildCount());
    }

    @Test
    public void withoutWeChatTheWeChatButtonOnlyWaitsUntilTheUserComesBack() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_wx_ll).performClick();

        // WeChat is not installed here: WeChatShare.sendAuthRequest sends nothing and no screen
        // opens; the loading dialog stays until the user comes back to the screen.
        assertTrue(login.progressDialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A pause then a resume is the user coming back, which closes the loading dialog.
        controller.pause().resume();
        assertFalse(login.progressDialog.isShowing());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() {
        register("13800000002", "secret2");

        LoginActivity login = login("13800000002", "wrong");
        // The tip is empty until the server answers, so a non-empty tip marks the reply.
        waitFor(() -> !text(login, R.id.login_tip_tv).isEmpty());

        assertEquals("密码错误", text(login, R.id.login_tip_tv));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSentCode() {
        register("13800000003", "old3");

        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.find_pwd_username_et, "13800000003");
        find.findViewById(R.id.find_pwd_get_code_btn).performClick();
        waitForCodeSent(find, R.id.find_pwd_tip_tv);
        // The code is the one the backend recorded for this phone.
        type(find, R.id.find_pwd_code_et, server.lastCode("13800000003"));
        type(find, R.id.find_pwd_new_pwd_et, "new3");
        type(find, R.id.find_pwd_commit_pwd_et, "typo");
        // A mistyped confirmation is cleared with its clear button before the right one is typed.
        find.findViewById(R.id.find_pwd_commit_pwd_clear_ib).performClick();
        assertEquals("", text(find, R.id.find_pwd_commit_pwd_et));
        type(find, R.id.find_pwd_commit_pwd_et, "new3");
        find.findViewById(R.id.find_pwd_submit_btn).performClick();
        waitFor(find::isFinishing);

        // Afterwards the old password is refused and the new one accepted.
        LoginActivity old = login("13800000003", "old3");
        waitFor(() -> !text(old, R.id.login_tip_tv).isEmpty());
        assertEquals("密码错误", text(old, R.id.login_tip_tv));
        LoginActivity login = login("13800000003", "new3");
        waitForLogin(login);
    }

    @Test
    public void aLoggedInUserChangesThePasswordAndLogsInWithTheNewOne() {
        // loggedInUser sets up a user already logged in, so the screen opens without going through
        // the login screen.
        TestBackend.loggedInUser("13800000004", "old4");

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.modify_pwd_old_password_et, "old4");
        type(modify, R.id.modify_pwd_new_pwd_et, "new4");
        type(modify, R.id.modify_pwd_commit_pwd_et, "new4");
        modify.findViewById(R.id.modify_pwd_submit_btn).performClick();
        waitFor(modify::isFinishing);

        LoginActivity login = login("13800000004", "new4");
        waitForLogin(login);
    }

    @Test
    public void bindingAPhoneWithTheSentCodeStoresItForTheUser() throws Exception {
        TestBackend.loggedInUser("13800000005", "secret5");
        String userId = MyApplication.getCurrentUserId();

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.bind_phone_username_et, "13900000005");
        bind.findViewById(R.id.bind_phone_get_code_btn).performClick();
        waitForCodeSent(bind, R.id.bind_phone_tip_tv);
        type(bind, R.id.bind_phone_code_et, server.lastCode("13900000005"));
        bind.findViewById(R.id.bind_phone_submit_btn).performClick();
        waitFor(bind::isFinishing);

        // Reads the user back from the server by id to check the stored phone, then checks the
        // app's own copy.
        JSONObject info = new JSONObject(server.call("{\"action\":\"getMyUserInfo\",\"current_uid\":\"" + userId + "\"}"));
        assertEquals("13900000005", info.getJSONObject("data").getString("user_phone"));
        assertEquals("13900000005", MyApplication.getLoginUser().getPhone());
    }

    @Test
    public void loggingOutFromTheSettingsOpensLoginAndForgetsTheUser() {
        TestBackend.loggedInUser("13800000006", "secret6");

        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.me_exit_btn).performClick();

        assertTrue(set.isFinishing());
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After this logout the current user id is empty.
        assertEquals("", MyApplication.getCurrentUserId());
    }

    @Test
    public void aLoginOfTheSameAccountElsewhereShowsTheAppsDialogAndConfirmingOpensLogin() {
        TestBackend.loggedInUser("13800000007", "secret7");
        // CService runs so it can react when the IM reports the login elsewhere.
        Robolectric.buildService(CService.class).create();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        // The IM reports a login of this same user on another device.
        TIMManager.getInstance().loginElsewhere(MyApplication.getCurrentUserId());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号在其它设备上登录...", ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
        dialog.findViewById(R.id.btnSure).performClick();

        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Here the current id becomes -1, unlike the empty id the settings logout leaves.
        assertEquals("-1", MyApplication.getCurrentUserId());
    }

    @Test
    public void checkingForAnUpdateShowsTheDialogForANewerReleaseAndTheNewestMessageOtherwise() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A newer release on the server makes the check show the update dialog.
        server.release.put("version_code", "1.1").put("version_name", "1.1");
        try {
            about.findViewById(R.id.about_version_ll).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // Restored in finally, so the release is 1.0 again even if the wait fails, and for the
            // second check below.
            server.release.put("version_code", "1.0").put("version_name", "1.0");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString().startsWith("发现新版本 V1.1"));

        // With the release back at 1.0, the same click shows the newest-version toast instead of a
        // dialog.
        about.findViewById(R.id.about_version_ll).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
