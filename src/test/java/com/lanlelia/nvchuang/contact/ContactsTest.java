package com.lanlelia.nvchuang.contact;

import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.main.AddClassTipActivity;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.receiver.DService;
import com.lanlelia.nvchuang.set.ClassInfoFeedBackActivity;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private static int lastPhone = 0;

    private BackendServer server;
    private ActivityController<MainTabActivity> mainTabs;
    private final Set<String> imStarted = new HashSet<String>();

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        if (mainTabs != null) {
            mainTabs.pause().stop().destroy();
        }
    }

    /** A registered user with a name, company and job; answers {phone, id}. */
    private String[] user(String name, String company) throws Exception {
        String phone = String.format("1370000%04d", ++lastPhone);
        server.call("{\"action\":\"sendCode\",\"reg\":\"0\",\"phone\":\"" + phone + "\"}");
        server.call(new JSONObject().put("action", "userRegister").put("phone", phone).put("password", "pw")
                .put("code", server.lastCode(phone)).put("source", "0").toString());
        String id = new JSONObject(server.call("{\"action\":\"login\",\"user_login\":\"" + phone
                + "\",\"user_pwd\":\"pw\"}")).getJSONObject("data").getString("_id");
        server.call(new JSONObject().put("action", "userEdit").put("current_uid", id).put("data",
                new JSONObject().put("user_name", name).put("user_company", company).put("user_job", "经理")
                        .put("user_icon", "http://icon.example/" + id + "avatar")).toString());
        return new String[] { phone, id };
    }

    private void befriend(String[] a, String[] b) throws Exception {
        JSONObject sent = new JSONObject(server.call(new JSONObject().put("action", "friendAdd")
                .put("current_uid", a[1]).put("user_id", b[1]).put("message", "hi").toString()));
        server.call(new JSONObject().put("action", "friendMsg").put("current_uid", b[1]).put("type", "1")
                .put("user_id", a[1]).put("message_id", sent.getString("message_id")).toString());
    }

    /**
     * Logs the user in through LoginActivity, runs the services it starts (DService; CService on
     * the user's first login in this test, as ImLoginHelper starts it) and opens the main tabs,
     * waiting until the contact tab has drawn the friend list that DService loaded.
     */
    private MainTabActivity logIn(String[] user) {
        if (mainTabs != null) {
            mainTabs.pause().stop().destroy();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(user[0]);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor(login::isFinishing);
        waitFor(() -> !com.lanlelia.nvchuang.utils.MyApplication.getUserSig().isEmpty());
        if (imStarted.add(user[1])) {
            Robolectric.buildService(CService.class).create();
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        mainTabs = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        Robolectric.buildService(DService.class).create();
        MainTabActivity main = mainTabs.get();
        waitFor(() -> !MainTabActivity.isDialogShowing);
        return main;
    }

    /** The texts of the shown views under the activity's window, one a line. */
    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown view holding exactly this text, or null. */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the text on the activity's screen and clicks the clickable view holding it. */
    private static void tap(Activity activity, String text) {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private JSONArray friendsOf(String[] user) throws Exception {
        JSONObject groups = new JSONObject(server.call("{\"action\":\"friend\",\"keyword\":\"\",\"current_uid\":\""
                + user[1] + "\"}")).getJSONObject("data");
        JSONArray all = new JSONArray();
        for (java.util.Iterator<String> it = groups.keys(); it.hasNext();) {
            JSONArray group = groups.getJSONArray(it.next());
            for (int i = 0; i < group.length(); i++) {
                all.put(group.getJSONObject(i).getString("real_name"));
            }
        }
        return all;
    }

    @Test
    public void aFriendRequestSentFromACardIsAcceptedUnderNewFriendsAndBothListEachOther() throws Exception {
        String[] a = user("安娜", "安氏");
        String[] b = user("白雪", "白氏");
        logIn(b);
        logIn(a);

        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("friend_id", b[1])).setup().get();
        tap(card, "加好友");
        ModifyInfoActivity greeting = open(card, ModifyInfoActivity.class);
        ((EditText) greeting.findViewById(R.id.modify_info)).setText("我是安娜，想认识你");
        greeting.findViewById(R.id.right_text_btn).performClick();
        waitFor(greeting::isFinishing);

        MainTabActivity mainB = logIn(b);
        click(mainB, R.id.contact_view_new_friend_ll);
        NewFriendsActivity requests = open(mainB, NewFriendsActivity.class);
        assertTrue(texts(requests).contains("安娜\n我是安娜，想认识你\n同意"));
        tap(requests, "同意");
        waitFor(() -> texts(requests).contains("已同意"));
        waitFor(() -> texts(mainB).contains("安娜"));

        MainTabActivity mainA = logIn(a);
        waitFor(() -> texts(mainA).contains("白雪"));
        assertEquals("[\"白雪\"]", friendsOf(a).toString());
    }

    /** Waits for the view with this id on the activity's screen and clicks it. */
    private static void click(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
    }
}
