/*
 * Drives the discovery tab and the dynamic feed through Robolectric against a backend started
 * fresh for each test, logging in through the real login screen and clicking real views. Two
 * shadows make tab activities behave as on a device: the tab host is the one in the activity's own
 * layout, and a current tab outside the added tabs is ignored. Tests publish, comment and delete
 * either through the screens or directly with call, which sends the same JSON requests the app
 * sends. They then check both what the screens show and what the server holds, reading screens
 * only after waitFor sees the expected state.
 */
package com.lanlelia.nvchuang.discovery;

import static com.lanlelia.nvchuang.TestBackend.login;
import static com.lanlelia.nvchuang.TestBackend.newUser;
import static com.lanlelia.nvchuang.TestBackend.opened;
import static com.lanlelia.nvchuang.TestBackend.picture;
import static com.lanlelia.nvchuang.TestBackend.tapTab;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.activity.MyActivitiesActivity;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.dynamic.AddDynamicActivity;
import com.lanlelia.nvchuang.dynamic.DynamicActivity;
import com.lanlelia.nvchuang.dynamic.DynamicNewMsgListActivity;
import com.lanlelia.nvchuang.dynamic.NewDynamicDetailsActivity;
import com.lanlelia.nvchuang.dynamic.ReviewActivity;
import com.lanlelia.nvchuang.dynamic.SendReviewActivity;
import com.lanlelia.nvchuang.jiang.CommunityCourseActivity;
import com.lanlelia.nvchuang.jiang.JiangActivity;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.receiver.CService;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both shadows are registered for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DiscoveryTest.LayoutTabHost.class, DiscoveryTest.TabsInRange.class})
public class DiscoveryTest {

    /**
     * A TabActivity's tab host as the platform gives it, the one of its layout (Robolectric's
     * shadow makes a detached one). Robolectric's tab host keeps the tabs without starting their
     * activities; reviewTab opens one as the tab host would.
     */
    @Implements(TabActivity.class)
    public static class LayoutTabHost extends ShadowTabActivity {
        /**
         * The activity this shadow belongs to, injected by Robolectric so its real method can be
         * reached.
         */
        @RealObject
        private TabActivity tabActivity;

        @ForType(TabActivity.class)
        interface Real {
            @Direct
            TabHost getTabHost();
        }

        @Implementation
        @Override
        protected TabHost getTabHost() {
            // Answers the tab host the platform code finds, so tabs the activity adds live in its
            // layout view.
            return reflector(Real.class, tabActivity).getTabHost();
        }
    }

    /** A tab host that, as the platform's, ignores a current tab outside its tabs (TabActivity sets tab 0 before any is added). */
    @Implements(TabHost.class)
    public static class TabsInRange extends ShadowTabHost {
        @Implementation
        @Override
        protected void setCurrentTab(int index) {
            // The tabs added so far, read by reflection from the shadow's tabSpecs field.
            List<?> tabs = ReflectionHelpers.getField(this, "tabSpecs");
            // Example: before any tab is added the list is empty, so TabActivity's call with index
            // 0 fails 0 < 0 and changes nothing.
            if (index >= 0 && index < tabs.size()) {
                super.setCurrentTab(index);
            }
        }
    }

    // The backend of the current test, replaced by setUp before each test.
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    // Sends a request to the backend as a JSON string, without going through the app, and parses
    // the reply; a reply that is not a JSON object throws.
    private JSONObject call(JSONObject request) throws Exception {
        return new JSONObject(server.call(request.toString()));
    }

    /** Logs in through the login screen; answers the main tabs it opens. */
    private static MainTabActivity logIn(String phone) {
        // All logins in this class use the password pw.
        LoginActivity login = login(phone, "pw");
        // Waiting for the login screen to finish means the intent it started for the main tabs is
        // queued before it is read.
        waitFor(login::isFinishing);
        // The main tabs are built from that very intent and run through setup to the resumed
        // state.
        return Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Shows the discovery tab. */
    private static MainTabActivity discoveryTab(MainTabActivity tabs) {
        tapTab(tabs, R.string.main_menu_discovery);
        return tabs;
    }

    private String page(String name) {
        return "http://" + server.mediaDomain() + "/discovery-" + name + ".html";
    }

    @Test
    public void theDiscoveryTabShowsActivitiesCommunityCoursesAndTheLectureHall() throws Exception {
        newUser("13820000001", "发现一");
        MainTabActivity tabs = discoveryTab(logIn("13820000001"));
        ListView list = tabs.findViewById(R.id.discovery_main_lv);
        ViewGroup communities = tabs.findViewById(R.id.community_course_layout_ll);
        // The header row, then the two offline activities of the data file.
        waitFor(() -> list.getCount() == 3 && communities.getChildCount() == 2);

        // Position 1 is the first activity after the header row; clicking its row opens that
        // activity's web page.
        list.getAdapter().getView(1, null, list).performClick();
        Intent activityPage = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), activityPage.getComponent().getClassName());
        assertEquals(page("activity-1"), activityPage.getStringExtra("url"));
        assertEquals("女性创业沙龙·北京站", activityPage.getStringExtra("name"));

        // The first community opens its course list, titled with that community's name.
        communities.getChildAt(0).performClick();
        CommunityCourseActivity courses = opened(tabs, CommunityCourseActivity.class);
        assertEquals("北京女创社", text(courses, R.id.middle_tv));
        ListView courseList = courses.findViewById(R.id.community_course_lv);
        waitFor(() -> courseList.getCount() == 2);
        View first = courseList.getAdapter().getView(0, null, courseList);
        assertEquals("必修", ((TextView) first.findViewById(R.id.community_course_item_type_tv)).getText().toString());
        // performItemClick goes through the list's item click listener, unlike the performClick on
        // the row view used for the activities.
        courseList.performItemClick(first, 0, 0);
        assertEquals(page("course-1"), shadowOf(courses).getNextStartedActivity().getStringExtra("url"));

        tabs.findViewById(R.id.discovery_main_course_ll).performClick();
        JiangActivity hall = opened(tabs, JiangActivity.class);
        GridView lectures = hall.findViewById(R.id.jiang_list_gv);
        // The latest lecture on top, the two earlier ones in the grid.
        waitFor(() -> "直播预告".equals(text(hall, R.id.jiang_list_top_status_tv)) && lectures.getCount() == 2);
        // Clicking the top block opens the latest lecture, number 3.
        hall.findViewById(R.id.jiang_list_top_ll).performClick();
        assertEquals(page("lecture-3"), shadowOf(hall).getNextStartedActivity().getStringExtra("url"));

        // The activities entry opens the user's own activities list rather than a web page.
        tabs.findViewById(R.id.discovery_main_activity_ll).performClick();
        assertEquals(MyActivitiesActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the dynamic feed from the discovery tab. */
    private static DynamicActivity feed(MainTabActivity tabs) {
        // The community entry of the discovery tab opens the feed.
        discoveryTab(tabs).findViewById(R.id.discovery_main_community_ll).performClick();
        return opened(tabs, DynamicActivity.class);
    }

    @Test
    public void aDynamicWithTextAndTwoPicturesIsPublishedAndListed() throws Exception {
        newUser("13820000002", "作者二");
        // Storage read permission is granted before the add screen opens its picture chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DynamicActivity feed = feed(logIn("13820000002"));
        feed.findViewById(R.id.right_btn).performClick();
        AddDynamicActivity add = opened(feed, AddDynamicActivity.class);
        GridView pictures = add.findViewById(R.id.new_dynamic_picture_gridview);
        // With no picture chosen, cell 0 of the grid is the add cell.
        pictures.getAdapter().getView(0, null, pictures).performClick();
        // Answers the chooser with request code 111 and two generated pictures in the dataList
        // extra.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 111, new Intent().putStringArrayListExtra(
                "dataList", new ArrayList<String>(Arrays.asList(picture("a.png", 0xE04F6F), picture("b.png", 0x3399FF)))));
        // The pictures are being prepared while the progress dialog shows; it closes before the user types.
        ShadowLooper.idleMainLooper();
        ((EditText) add.findViewById(R.id.new_dynamic_title_edittext)).setText("第一次创业");
        ((EditText) add.findViewById(R.id.new_dynamic_edittext)).setText("今天注册了公司");
        // The add screen finishing is the sign the publish went through.
        add.findViewById(R.id.right_text_btn).performClick();
        waitFor(add::isFinishing);

        // Back on the feed, pulled down to load the server's list.
        feed.onRefresh();
        ListView list = feed.findViewById(R.id.dynamic_lv);
        // Waits for three rows and reads the one at position 1, where the new dynamic is listed.
        waitFor(() -> list.getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第一次创业", ((TextView) row.findViewById(R.id.dynamic_title_textview)).getText().toString());
        assertEquals("今天注册了公司", ((TextView) row.findViewById(R.id.dynamic_content_textview)).getText().toString());
        // Both pictures appear in the row's own grid.
        assertEquals(2, ((GridView) row.findViewById(R.id.dynamic_picture_gridview)).getAdapter().getCount());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsAddedToTheDynamic() throws Exception {
        newUser("13820000010", "作者十");
        DynamicActivity feed = feed(logIn("13820000010"));
        feed.findViewById(R.id.right_btn).performClick();
        AddDynamicActivity add = opened(feed, AddDynamicActivity.class);
        GridView pictures = add.findViewById(R.id.new_dynamic_picture_gridview);
        // A long press on the add cell offers the album or the camera; the user takes a photo.
        pictures.getChildAt(0).performLongClick();
        // Item 1 of the long-press dialog's list is the camera, as the capture intent checked next
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent capture = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names the file the camera must write in EXTRA_OUTPUT; the test writes a
        // generated picture to that path as the camera would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get(picture("photo.png", 0x66CC33)), Paths.get(output.getPath()));
        // The system camera answers OK, without data when it wrote the photo to the given file.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        // Runs the work the result queued on the main looper before the grid is counted.
        ShadowLooper.idleMainLooper();
        // The photo, then the add cell.
        assertEquals(2, pictures.getAdapter().getCount());
    }

    /** Logs in through the login screen and waits for the IM login, after which the app starts CService; answers that intent. */
    private static Intent logInWithIm(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue of started services first, so a CService start left from an earlier
        // login cannot satisfy the wait below; the body is empty because each call already removes
        // one entry.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        logIn(phone);
        // A one-element array lets the lambda hand the found intent back.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Drains every service started since, keeping the last one aimed at CService and
            // skipping any other.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
                if (CService.class.getName().equals(service.getComponent().getClassName())) {
                    started[0] = service;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Publishes a dynamic as the app's publish screen sends it; answers its id. */
    private String publish(String userId, String title, String content) throws Exception {
        // Sends publishDynamic with no pictures and reads the new dynamic's id from the reply.
        return call(new JSONObject().put("action", "publishDynamic").put("current_uid", userId).put("title", title)
                .put("content", content).put("type", "1").put("img_url", "")).getString("id");
    }

    /** Opens a dynamic as its feed row does and waits until it shows with its comment and praise tabs. */
    private static NewDynamicDetailsActivity details(String id, String content) {
        // Builds the details screen from an intent carrying the dynamic id, as the feed row sends
        // it.
        NewDynamicDetailsActivity detail = Robolectric.buildActivity(NewDynamicDetailsActivity.class,
                new Intent().putExtra("id", id).putExtra("list_id", -1)).setup().get();
        // The content is checked only after the praise tab exists.
        waitFor(() -> shadowOf(detail.getTabHost()).getSpecByTag("praise") != null);
        assertEquals(content, text(detail, R.id.dynamic_details_content_textview));
        return detail;
    }

    /** Opens the comment tab inside the dynamic's screen, as its tab host does. */
    private static ReviewActivity reviewTab(NewDynamicDetailsActivity detail) {
        // The comment tab's intent is taken from its tab spec, because the tab host shadow keeps
        // the spec without starting the activity.
        Intent intent = shadowOf(shadowOf(detail.getTabHost()).getSpecByTag("review")).getContentAsIntent();
        ActivityController<ReviewActivity> tab = Robolectric.buildActivity(ReviewActivity.class, intent);
        // The parent is set before setup, so the comment screen already has the details screen as
        // its parent while it is created.
        shadowOf(tab.get()).setParent(detail);
        ReviewActivity review = tab.setup().get();
        // Makes the comment screen the details screen's current activity, as a tab host does after
        // switching to it.
        shadowOf(detail).setCurrentActivity(review);
        return review;
    }

    @Test
    public void aSecondUserCommentsAndLikesAndTheAuthorSeesBoth() throws Exception {
        String author = newUser("13820000003", "作者三");
        newUser("13820000004", "读者四");
        // CService is created with the intent the app started for the author, before any dynamic
        // exists.
        Robolectric.buildService(CService.class, logInWithIm("13820000003")).create();
        // One dynamic without a title and one with a title, so the notices below show both ways a
        // dynamic is named.
        String id = publish(author, "", "开业了");
        String titled = publish(author, "新店", "欢迎光临");

        logIn("13820000004");
        // The reader likes the titled dynamic, then likes and comments on the untitled one: three
        // notices for the author in all.
        details(titled, "欢迎光临").findViewById(R.id.dynamic_praise_linearlayout).performClick();
        NewDynamicDetailsActivity detail = details(id, "开业了");
        detail.findViewById(R.id.dynamic_praise_linearlayout).performClick();
        detail.findViewById(R.id.dynamic_review_linearlayout).performClick();
        SendReviewActivity send = opened(detail, SendReviewActivity.class);
        ((EditText) send.findViewById(R.id.review_content_edittext)).setText("恭喜！");
        send.findViewById(R.id.right_text_btn).performClick();
        waitFor(send::isFinishing);

        // Back as the author: the IM hands over the two notices, and the feed offers them.
        logInWithIm("13820000003");
        // The feed is built after the author's IM login, so its new-message line can count the
        // notices sent while the author was away.
        DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        // Three notices: one comment and two likes.
        waitFor(() -> "3条新消息".equals(text(feed, R.id.dynamic_new_msg_tv)));
        feed.findViewById(R.id.dynamic_new_msg_tv).performClick();
        DynamicNewMsgListActivity notices = opened(feed, DynamicNewMsgListActivity.class);
        ListView rows = notices.findViewById(R.id.new_msg_list_lv);
        // The adapter holds one entry more than the notices, so the count minus one is compared.
        assertEquals(3, rows.getAdapter().getCount() - 1);
        // Each row is flattened to name:content:dynamic; so the check does not depend on the order
        // of the rows.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.append(((TextView) row.findViewById(R.id.new_msg_list_item_name_tv)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.new_msg_list_item_content_tv)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.new_msg_list_item_text_tv)).getText()).append(';');
        }
        // A dynamic is named by its title, or by its text when it has none.
        assertTrue(shown.toString(), shown.toString().contains("读者四:恭喜！:开业了;")
                && shown.toString().contains("读者四::开业了;") && shown.toString().contains("读者四::新店;"));

        NewDynamicDetailsActivity own = details(id, "开业了");
        // The comment tab is opened by hand through reviewTab, since the tab host shadow does not
        // start it.
        ListView comments = reviewTab(own).findViewById(R.id.dynamic_reciew_listview);
        waitFor(() -> comments.getCount() == 1);
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("读者四", ((TextView) comment.findViewById(R.id.dynamic_review_name_textview)).getText().toString());
        assertEquals("恭喜！", ((TextView) comment.findViewById(R.id.dynamic_review_content_textview)).getText().toString());
        View praiseTab = shadowOf(shadowOf(own.getTabHost()).getSpecByTag("praise")).getIndicatorAsView();
        // Only one like was given on the untitled dynamic, so its praise tab shows 1.
        assertEquals("1", ((TextView) praiseTab.findViewById(R.id.tab_dynamic_praise_num_textview)).getText().toString());
    }
    /** Answers the dynamic's comments as the server holds them. */
    private JSONArray comments(String id) throws Exception {
        // Asks the server directly, so the check does not rest on what any screen shows.
        return call(new JSONObject().put("action", "getComment").put("topic_id", id).put("comment_id", "0"))
                .getJSONArray("data");
    }

    @Test
    public void aReaderDeletesTheirCommentAndTheAuthorTheDynamic() throws Exception {
        String author = newUser("13820000005", "作者五");
        String reader = newUser("13820000006", "读者六");
        // The dynamic has no title, and the reader's comment is placed straight on the server, so
        // only the deletions go through the screens.
        String id = publish(author, "", "招合伙人");
        call(new JSONObject().put("action", "sendComment").put("topic_id", id).put("current_uid", reader)
                .put("user_id", "").put("content", "我来").put("type", "0"));

        logIn("13820000006");
        NewDynamicDetailsActivity detail = details(id, "招合伙人");
        // With an empty title the title view is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.dynamic_title_textview).getVisibility());
        ListView list = reviewTab(detail).findViewById(R.id.dynamic_reciew_listview);
        waitFor(() -> list.getCount() == 1);
        // Clicking the reader's own comment opens a popup; its btn2 button leads to the deletion
        // checked next.
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn2)
                .performClick();
        waitFor(() -> list.getCount() == 0);
        // The server must have dropped the comment too, not only the list.
        assertEquals(0, comments(id).length());

        logIn("13820000005");
        NewDynamicDetailsActivity own = details(id, "招合伙人");
        // For the author the right button's dialog offers deletion; for a reader in
        // aReaderReportsADynamic the same button reports instead.
        own.findViewById(R.id.right_btn).performClick();
        Button delete = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.delete_dynamic_button);
        assertEquals("删除动态", delete.getText().toString());
        delete.performClick();
        waitFor(own::isFinishing);
        // After the deletion the author's dynamic list on the server is empty.
        assertEquals(0, call(new JSONObject().put("action", "getDynamicList").put("current_uid", author)
                .put("topic_id", "0")).getJSONArray("data").length());
    }

    @Test
    public void aCommentOnADynamicDeletedMeanwhileIsRefusedAndCanBeSentAgain() throws Exception {
        String author = newUser("13820000010", "作者十");
        newUser("13820000011", "读者十一");
        String id = publish(author, "", "周末聚会");

        logIn("13820000011");
        NewDynamicDetailsActivity detail = details(id, "周末聚会");
        detail.findViewById(R.id.dynamic_review_linearlayout).performClick();
        SendReviewActivity send = opened(detail, SendReviewActivity.class);
        // The dynamic is deleted on the server after the comment screen opened, so the app learns
        // of it only when sending.
        call(new JSONObject().put("action", "delDynamic").put("topic_id", id));
        ((EditText) send.findViewById(R.id.review_content_edittext)).setText("我也去");
        for (int i = 0; i < 2; i++) {
            // Reset before each try so the wait sees this try's toast, not the previous one.
            ShadowToast.reset();
            send.findViewById(R.id.right_text_btn).performClick();
            waitFor(() -> "该动态已被删除".equals(ShadowToast.getTextOfLatestToast()));
        }
        // After two refusals the screen is still open, so the comment can be sent again.
        assertTrue(!send.isFinishing());
    }

    @Test
    public void aReaderReportsADynamic() throws Exception {
        String author = newUser("13820000007", "作者七");
        newUser("13820000008", "读者八");
        String id = publish(author, "设备转让", "低价转让");

        logIn("13820000008");
        NewDynamicDetailsActivity detail = details(id, "低价转让");
        // A dynamic with a title shows it.
        assertTrue(detail.findViewById(R.id.dynamic_title_textview).isShown());
        assertEquals("设备转让", text(detail, R.id.dynamic_title_textview));
        detail.findViewById(R.id.right_btn).performClick();
        Button report = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.delete_dynamic_button);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        // The popup's btn5, then the confirm button of the CustomDialog that follows, complete the
        // report.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn5)
                .performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getSureBtn().performClick();
        waitFor(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDynamicWithNothingInItIsNotSent() throws Exception {
        newUser("13820000009", "作者九");
        DynamicActivity feed = feed(logIn("13820000009"));
        feed.findViewById(R.id.right_btn).performClick();
        AddDynamicActivity add = opened(feed, AddDynamicActivity.class);
        // Publishing with no title, no text and no picture is refused with a toast, and the add
        // screen stays open.
        add.findViewById(R.id.right_text_btn).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }
}
