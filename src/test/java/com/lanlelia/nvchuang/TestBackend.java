package com.lanlelia.nvchuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.main.RegisterActivity;
import com.lanlelia.nvchuang.community.MainCommunitySetActivity;
import com.lanlelia.nvchuang.community.ModifyCommunityInfoActivity;
import com.lanlelia.nvchuang.dynamic.AddDynamicActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test helper: the backend replacement, one for each test, waiting for the app's requests, and the
 * steps on the app's screens that the tests share.
 */
public final class TestBackend {

    private static BackendServer server;
    private static Object startedFor;

    private TestBackend() {
    }

    /**
     * Starts the backend replacement, a new one for each test (each test has its own
     * application), and points the app at it.
     */
    public static BackendServer start() {
        if (startedFor != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start();
            startedFor = RuntimeEnvironment.getApplication();
            // A new application is a new process here, which starts logged out of IM.
            MyApplication.loggedIn = false;
        }
        ApiRequest.baseUrl = server.baseUrl();
        MyApplication.imageDomain = server.mediaDomain();
        // The community avatars' and the dynamics' Qiniu bucket hosts are the same media host.
        MainCommunitySetActivity.avatarDomain = server.mediaDomain();
        ModifyCommunityInfoActivity.bucketDomain = server.mediaDomain();
        AddDynamicActivity.BUCKET_DOMAIN = server.mediaDomain();
        // The IM stand-in takes any numeric app id; the app parses this one as a number.
        MyApplication.tencentAppId = "1400000000";
        return server;
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: requests run on the
     * HTTP client's threads and deliver their callbacks to the main looper, and the app's tips
     * end their animations before going on.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Registers phone through RegisterActivity with the code the backend replacement sent, logs
     * in through LoginActivity and waits until it has opened the main tabs; returns the user id.
     */
    public static String loggedInUser(String phone, String password) {
        start();
        register(phone, password);
        logIn(phone, password);
        return MyApplication.getCurrentUserId();
    }

    /** A user made through the backend replacement's own actions, with password "pw" and this name; answers the id. */
    public static String newUser(String phone, String name) throws JSONException {
        server.call(new JSONObject().put("action", "sendCode").put("reg", "0").put("phone", phone).toString());
        String id = new JSONObject(server.call(new JSONObject().put("action", "userRegister").put("phone", phone)
                .put("password", "pw").put("code", server.lastCode(phone)).toString())).getJSONObject("data").getString("user_id");
        server.call(new JSONObject().put("action", "userEdit").put("current_uid", id)
                .put("data", new JSONObject().put("user_name", name)).toString());
        return id;
    }

    /** Registers phone through RegisterActivity with the code the backend replacement sent. */
    public static void register(String phone, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_username_et, phone);
        register.findViewById(R.id.register_get_code_btn).performClick();
        waitForCodeSent(register, R.id.register_tip_tv);
        type(register, R.id.register_code_et, server.lastCode(phone));
        type(register, R.id.register_new_pwd_et, password);
        type(register, R.id.register_commit_pwd_et, password);
        register.findViewById(R.id.register_submit_btn).performClick();
        waitFor(register::isFinishing);
    }

    /**
     * Waits until the screen tells that the code was sent, as a person would before typing it:
     * a later tip replaces the one whose end closes the screen.
     */
    public static void waitForCodeSent(Activity activity, int tipId) {
        waitFor(() -> "验证码已发送，请注意查收".equals(text(activity, tipId)));
    }

    /** Taps the tab of the main tab bar whose title is this string, as a user would. */
    public static void tapTab(Activity main, int title) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (main.getString(title).equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        fail("no tab " + main.getString(title));
    }

    /** Types phone and password into a new LoginActivity and taps login; answers the screen. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_et, phone);
        type(login, R.id.login_password_et, password);
        login.findViewById(R.id.login_submit_btn).performClick();
        return login;
    }

    /** Logs in through LoginActivity and waits until it has opened the main tabs. */
    public static void logIn(String phone, String password) {
        waitForLogin(login(phone, password));
    }

    /**
     * Waits until the login screen has opened the main tabs and the app's login has gone on to the
     * end of its IM login, so that no answer of this login is left in flight for the next test.
     */
    public static void waitForLogin(LoginActivity login) {
        waitFor(login::isFinishing);
        waitFor(() -> MyApplication.loggedIn);
    }

    /** The activity the given one started last, which is of this type, built and shown as the system would. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A small picture file of one colour. */
    public static String picture(String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /** The text of the TextView with this id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the text into the EditText with this id, as a user would. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of the list that shows the text, or null. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
