package com.lanlelia.nvchuang.discovery;

import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.activity.MyActivitiesActivity;
import com.lanlelia.nvchuang.dynamic.AddDynamicActivity;
import com.lanlelia.nvchuang.dynamic.DynamicActivity;
import com.lanlelia.nvchuang.jiang.CommunityCourseActivity;
import com.lanlelia.nvchuang.jiang.JiangActivity;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    private JSONObject call(JSONObject request) throws Exception {
        return new JSONObject(server.call(request.toString()));
    }

    /** Registers a user of that name (password "pw"); answers the id. */
    private String user(String phone, String name) throws Exception {
        call(new JSONObject().put("action", "sendCode").put("reg", "0").put("phone", phone));
        String id = call(new JSONObject().put("action", "userRegister").put("phone", phone).put("password", "pw")
                .put("code", server.lastCode(phone))).getJSONObject("data").getString("user_id");
        call(new JSONObject().put("action", "userEdit").put("current_uid", id)
                .put("data", new JSONObject().put("user_name", name)));
        return id;
    }

    /** Logs in through the login screen; answers the main tabs it opens. */
    private static MainTabActivity logIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Shows the discovery tab, the last of the tab bar. */
    private static MainTabActivity discoveryTab(MainTabActivity tabs) {
        ViewGroup bar = tabs.findViewById(R.id.main_tab_bar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        return tabs;
    }

    /** Builds the activity the screen started last, as the system would. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String page(String name) {
        return "http://" + server.mediaDomain() + "/discovery-" + name + ".html";
    }

    /** A small picture file of one colour. */
    private static String picture(String name, int rgb) throws Exception {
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

    @Test
    public void theDiscoveryTabShowsActivitiesCommunityCoursesAndTheLectureHall() throws Exception {
        user("13820000001", "发现一");
        MainTabActivity tabs = discoveryTab(logIn("13820000001"));
        ListView list = tabs.findViewById(R.id.discovery_main_lv);
        ViewGroup communities = tabs.findViewById(R.id.community_course_layout_ll);
        // The header row, then the two offline activities of the data file.
        waitFor(() -> list.getCount() == 3 && communities.getChildCount() == 2);

        list.getAdapter().getView(1, null, list).performClick();
        Intent activityPage = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), activityPage.getComponent().getClassName());
        assertEquals(page("activity-1"), activityPage.getStringExtra("url"));
        assertEquals("女性创业沙龙·北京站", activityPage.getStringExtra("name"));

        communities.getChildAt(0).performClick();
        CommunityCourseActivity courses = opened(tabs, CommunityCourseActivity.class);
        assertEquals("北京女创社", text(courses, R.id.middle_tv));
        ListView courseList = courses.findViewById(R.id.community_course_lv);
        waitFor(() -> courseList.getCount() == 2);
        View first = courseList.getAdapter().getView(0, null, courseList);
        assertEquals("必修", ((TextView) first.findViewById(R.id.community_course_item_type_tv)).getText().toString());
        courseList.performItemClick(first, 0, 0);
        assertEquals(page("course-1"), shadowOf(courses).getNextStartedActivity().getStringExtra("url"));

        tabs.findViewById(R.id.discovery_main_course_ll).performClick();
        JiangActivity hall = opened(tabs, JiangActivity.class);
        GridView lectures = hall.findViewById(R.id.jiang_list_gv);
        // The latest lecture on top, the two earlier ones in the grid.
        waitFor(() -> "直播预告".equals(text(hall, R.id.jiang_list_top_status_tv)) && lectures.getCount() == 2);
        hall.findViewById(R.id.jiang_list_top_ll).performClick();
        assertEquals(page("lecture-3"), shadowOf(hall).getNextStartedActivity().getStringExtra("url"));

        tabs.findViewById(R.id.discovery_main_activity_ll).performClick();
        assertEquals(MyActivitiesActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the dynamic feed from the discovery tab. */
    private static DynamicActivity feed(MainTabActivity tabs) {
        discoveryTab(tabs).findViewById(R.id.discovery_main_community_ll).performClick();
        return opened(tabs, DynamicActivity.class);
    }

    @Test
    public void aDynamicWithTextAndTwoPicturesIsPublishedAndListed() throws Exception {
        user("13820000002", "作者二");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DynamicActivity feed = feed(logIn("13820000002"));
        feed.findViewById(R.id.right_btn).performClick();
        AddDynamicActivity add = opened(feed, AddDynamicActivity.class);
        GridView pictures = add.findViewById(R.id.new_dynamic_picture_gridview);
        pictures.getAdapter().getView(0, null, pictures).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 111, new Intent().putStringArrayListExtra(
                "dataList", new ArrayList<String>(Arrays.asList(picture("a.png", 0xE04F6F), picture("b.png", 0x3399FF)))));
        // The pictures are being prepared while the progress dialog shows; it closes before the user types.
        ShadowLooper.idleMainLooper();
        ((EditText) add.findViewById(R.id.new_dynamic_title_edittext)).setText("第一次创业");
        ((EditText) add.findViewById(R.id.new_dynamic_edittext)).setText("今天注册了公司");
        add.findViewById(R.id.right_text_btn).performClick();
        waitFor(add::isFinishing);

        // Back on the feed, pulled down to load the server's list.
        feed.onRefresh();
        ListView list = feed.findViewById(R.id.dynamic_lv);
        waitFor(() -> list.getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第一次创业", ((TextView) row.findViewById(R.id.dynamic_title_textview)).getText().toString());
        assertEquals("今天注册了公司", ((TextView) row.findViewById(R.id.dynamic_content_textview)).getText().toString());
        assertEquals(2, ((GridView) row.findViewById(R.id.dynamic_picture_gridview)).getAdapter().getCount());
    }
}
