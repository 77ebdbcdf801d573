/*
 * End-to-end Robolectric tests of the community features. Each test gets a BackendServer from
 * setUp and registers and logs in a phone number of its own through the account screens. It then
 * opens MainTabActivity on its community tab and taps views, dialogs, popups and toasts as a user
 * would. Results are checked on screen and also by sending JSON actions straight to the server
 * with server.call, which the tests also use to seed topics, essence flags and sign-ins for the UI
 * to reflect. Server queries take their user id from MyApplication.getCurrentUserId, so they must
 * run after the login of the user they concern.
 */
package com.lanlelia.nvchuang.community;

import static com.lanlelia.nvchuang.TestBackend.login;
import static com.lanlelia.nvchuang.TestBackend.opened;
import static com.lanlelia.nvchuang.TestBackend.picture;
import static com.lanlelia.nvchuang.TestBackend.register;
import static com.lanlelia.nvchuang.TestBackend.tapTab;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.type;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Assigned before each test; tests read and change its state by passing JSON action strings to
     * call.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    /** Registers and logs in through the account screens; answers the main tabs' intent. */
    private Intent loggedIn(String phone) {
        // Registration comes first because login of an unknown phone would have nothing to match;
        // both use the same password.
        register(phone, "secret");
        LoginActivity login = login(phone, "secret");
        // The login screen finishing marks a completed login; only after that is the started
        // main-tabs intent available.
        waitFor(login::isFinishing);
        // Taking the next started activity consumes it, so communityTab can build MainTabActivity
        // from exactly the intent login produced.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The first view under root with this id whose text is text, or null. */
    private static View find(View root, int id, String text) {
        // Depth-first search in child order, so the first match wins. A null text matches any view
        // with the id. A non-null text casts the view to TextView, so it only suits ids of text
        // views.
        if (root.getId() == id && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the dialog's confirm button. */
    private static void confirm() {
        // Waiting for a showing dialog keeps the click from landing before the dialog is up; the
        // click goes to whichever dialog was shown last.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
    }

    /** Opens the main tabs for a new user and shows the community tab. */
    private MainTabActivity communityTab(String phone) {
        // setup() takes the activity through create, start and resume with the post-login intent,
        // as the launcher would.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, loggedIn(phone)).setup().get();
        tapTab(tabs, R.string.main_menu_community);
        return tabs;
    }

    /** Joins a community from the discover list of the community tab. */
    private void joinFromDiscoverList(MainTabActivity tabs, String name) {
        // Each name label's parent is taken as the list row holding that community's join button.
        View list = tabs.findViewById(R.id.more_cloud_community_lv);
        waitFor(() -> find(list, R.id.more_cloud_community_list_item_name, name) != null);
        View row = (View) find(list, R.id.more_cloud_community_list_item_name, name).getParent();
        // The toast count is read before the click, so the wait below needs a toast newer than any
        // an earlier step of the same test raised.
        int toasts = ShadowToast.shownToastCount();
        row.findViewById(R.id.more_cloud_community_list_item_join_btn).performClick();
        confirm();
        // The join's own toast: a second user's join follows an earlier toast of the same test.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** A field of a top community as the backend replacement lists it for the current user. */
    private String communityField(String id, String field) throws Exception {
        // getCommunityListV2 answers per user; fields come back via getString, so counts are
        // compared as strings. An id not in the list yields null.
        JSONArray list = new JSONObject(server.call("{\"action\":\"getCommunityListV2\",\"user_id\":\""
                + MyApplication.getCurrentUserId() + "\"}")).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.getJSONObject(i).getString("community_id"))) {
                return list.getJSONObject(i).getString(field);
            }
        }
        return null;
    }

    @Test
    public void aNewUserJoinsTheParentCommunityAndItsHomeShowsInTheTab() throws Exception {
        // Each test uses a fresh phone number, so every user starts out a non-member.
        MainTabActivity tabs = communityTab("13810000001");
        joinFromDiscoverList(tabs, "女创社群");
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());

        // The home tab shows the communities the user belongs to; it is filled asynchronously,
        // hence the waits below.
        tabs.findViewById(R.id.new_cloud_community_home_tv).performClick();
        View home = tabs.findViewById(R.id.main_community_topic_lv);
        waitFor(() -> find(home, R.id.main_cloud_commnunity_list_item_name, "女创社群") != null);
        waitFor(() -> find(home, R.id.child_community_name_first_tv, "北京分社") != null);
        // The expected member count comes from the server rather than a fixed number, since
        // earlier joins in the same server may have raised it.
        assertEquals("成员：" + communityField("101", "member_count"), text(home, R.id.main_cloud_commnunity_list_item_member));
        // The publish button showing means the home treats the user as a member.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.new_cloud_community_publish_btn).getVisibility());
    }

    /** The hint dialog's message once it shows. */
    private static String dialogMessage() {
        // Reads the message view of the latest dialog once it shows, for hint dialogs that have no
        // confirm step.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString();
    }

    @Test
    public void aChildCommunityTakesMembersOnlyAfterItsParent() throws Exception {
        MainTabActivity tabs = communityTab("13810000002");
        View list = tabs.findViewById(R.id.more_cloud_community_lv);
        waitFor(() -> find(list, R.id.more_cloud_community_list_item_name, "女创社群") != null);
        ((View) find(list, R.id.more_cloud_community_list_item_name, "女创社群").getParent()).performClick();
        NewMainCommunityActivity parent = opened(tabs, NewMainCommunityActivity.class);
        waitFor(() -> "北京分社".equals(text(parent.getWindow().getDecorView(), R.id.child_community_name_first_tv)));
        parent.findViewById(R.id.child_community_name_first_tv).performClick();
        ChildCommunityActivity child = opened(parent, ChildCommunityActivity.class);
        // Tapping the status view of a child community before joining its parent must bring up the
        // hint, not a join request.
        child.findViewById(R.id.main_cloud_community_status_tv).performClick();
        assertEquals("加入主社群后，才能申请加入子社群", dialogMessage());
        // Dismissed so the later confirm and dialogMessage waits do not pick up this stale dialog
        // while it still shows.
        ShadowDialog.getLatestDialog().dismiss();

        // The tab from communityTab is still open under the pushed screens, so the join runs
        // there.
        joinFromDiscoverList(tabs, "女创社群");
        tabs.findViewById(R.id.new_cloud_community_home_tv).performClick();
        View home = tabs.findViewById(R.id.main_community_topic_lv);
        waitFor(() -> find(home, R.id.child_community_name_first_tv, "北京分社") != null);
        find(home, R.id.child_community_name_first_tv, "北京分社").performClick();
        ChildCommunityActivity joined = opened(tabs, ChildCommunityActivity.class);
        joined.findViewById(R.id.main_cloud_community_status_tv).performClick();
        // The join request needs a confirmation, and the outcome then arrives as a message dialog.
        confirm();
        assertEquals("加入成功", dialogMessage());

        // With parent_id the server lists the children of community 101; the test takes the first
        // entry as the child it joined.
        JSONObject children = new JSONObject(server.call("{\"action\":\"getCommunityListV2\",\"parent_id\":\"101\",\"user_id\":\""
                + MyApplication.getCurrentUserId() + "\"}"));
        assertEquals("1", children.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("is_join"));
    }

    @Test
    public void theCaptainFindsHerCommunityInTheTabWithoutJoining() {
        // This phone number is expected to own a community already, so the home fills without any
        // join.
        MainTabActivity tabs = communityTab("13900000001");
        View home = tabs.findViewById(R.id.main_community_topic_lv);
        waitFor(() -> find(home, R.id.main_cloud_commnunity_list_item_name, "女创读书会") != null);
        assertEquals("成员：1", text(home, R.id.main_cloud_commnunity_list_item_member));
        // Waited for rather than read at once because the button turns visible only after the home
        // has loaded.
        waitFor(() -> tabs.findViewById(R.id.new_cloud_community_publish_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signingInOnceADayRaisesTheExperience() {
        MainTabActivity tabs = communityTab("13810000003");
        joinFromDiscoverList(tabs, "女创社群");
        tabs.findViewById(R.id.new_cloud_community_home_tv).performClick();
        View home = tabs.findViewById(R.id.main_community_topic_lv);
        waitFor(() -> find(home, R.id.sign_name_tv, "签到") != null);
        ProgressBar progress = (ProgressBar) home.findViewById(R.id.level_progress_pb);
        // Before any sign-in the level bar starts empty at level Lv1.
        assertEquals(0, progress.getProgress());
        assertEquals("Lv1", text(home, R.id.level_name_tv));

        home.findViewById(R.id.sign_rl).performClick();
        waitFor(() -> "已签到".equals(text(home, R.id.sign_name_tv)));
        // One sign-in moves the bar from 0 to 50.
        assertEquals(50, progress.getProgress());
        // The sign row is disabled after success so a second tap cannot send another sign-in that
        // day.
        assertTrue(!home.findViewById(R.id.sign_rl).isEnabled());
    }

    @Test
    public void aRefusedSignInSaysWhyAndCanBeTriedAgain() {
        MainTabActivity tabs = memberHome("13810000012");
        View home = tabs.findViewById(R.id.main_community_topic_lv);
        waitFor(() -> find(home, R.id.sign_name_tv, "签到") != null);
        // She has already signed in today on another device.
        server.call("{\"action\":\"signedSetV2\",\"community_id\":\"101\",\"current_uid\":\""
                + MyApplication.getCurrentUserId() + "\"}");

        home.findViewById(R.id.sign_rl).performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the row enabled, unlike the success path above.
        assertTrue(home.findViewById(R.id.sign_rl).isEnabled());
    }

    /** The topics of a community, newest first, as the backend replacement lists them. */
    private JSONArray topics(String communityId) throws JSONException {
        // Topic id, type and essence flag of "0" with an empty user id ask for the community's
        // plain topic list; the topics sit under "data".
        return new JSONObject(server.call("{\"action\":\"GetTopicListV2\",\"community_id\":\"" + communityId
                + "\",\"topic_id\":\"0\",\"type\":\"0\",\"is_essence\":\"0\",\"user_id\":\"\"}")).getJSONArray("data");
    }

    /**
     * Turns JSONException into AssertionError so the count can be used in waitFor lambdas and in
     * tests that declare no checked exceptions.
     */
    private int topicCount(String communityId) {
        try {
            return topics(communityId).length();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the newest topic of the parent community is the one titled title; its id. */
    private String newestTopicId(String title) throws JSONException {
        waitFor(() -> {
            try {
                // While the list is still empty, getJSONObject(0) throws JSONException; that is
                // taken as not yet, so the wait keeps polling.
                return title.equals(topics("101").getJSONObject(0).getString("title"));
            } catch (JSONException e) {
                return false;
            }
        });
        // Queried again after the wait, which can only return a boolean, to read the id of the
        // same newest topic.
        return topics("101").getJSONObject(0).getString("topic_id");
    }

    /** The community home fragment of the tab. */
    private static NewMainCommunityFragment home(MainTabActivity tabs) {
        // The home fragment is nested as a child of the community tab's fragment, so both fragment
        // managers are searched. No home there fails the test.
        for (Fragment tab : tabs.getSupportFragmentManager().getFragments()) {
            if (tab instanceof NewCloudCommunityFragment) {
                for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                    if (child instanceof NewMainCommunityFragment) {
                        return (NewMainCommunityFragment) child;
                    }
                }
            }
        }
        throw new AssertionError("no community home");
    }

    /** A new user's community tab showing the home of the parent community, joined. */
    private MainTabActivity memberHome(String phone) {
        MainTabActivity tabs = communityTab(phone);
        joinFromDiscoverList(tabs, "女创社群");
        tabs.findViewById(R.id.new_cloud_community_home_tv).performClick();
        // The publish button showing marks that the joined home has loaded.
        waitFor(() -> tabs.findViewById(R.id.new_cloud_community_publish_btn).getVisibility() == View.VISIBLE);
        return tabs;
    }

    /** Publishes from the home's publish button with the picker answering these pictures, and
     *  runs the publish service the screen starts. */
    private PublishTopicActivity publish(MainTabActivity tabs, String title, String content, String... pictures) {
        PublishTopicActivity publish = tapPublish(tabs, title, content, pictures);
        // Drains the queue of started services. Each publish-service intent gets a new service run
        // through create and one start command; other started services are dropped.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            if (PublishTopicService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(PublishTopicService.class, service).create().startCommand(0, 1);
            }
        }
        return publish;
    }

    /** Publishes from the home's publish button with the picker answering these pictures; the
     *  publish service the screen starts is left to the caller. */
    private PublishTopicActivity tapPublish(MainTabActivity tabs, String title, String content, String... pictures) {
        // Granted up front so the picture picker opens instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tabs.findViewById(R.id.new_cloud_community_publish_btn).performClick();
        PublishTopicActivity publish = opened(tabs, PublishTopicActivity.class);
        if (pictures.length > 0) {
            ((ViewGroup) publish.findViewById(R.id.publish_topic_pic_gridview)).getChildAt(0).performClick();
            Intent picker = shadowOf(publish).getNextStartedActivity();
            // The picker's answer is delivered by hand with request code 111 and the file paths
            // under "dataList", standing in for a real picker screen.
            shadowOf(publish).receiveResult(picker, 111,
                    new Intent().putStringArrayListExtra("dataList", new ArrayList<String>(Arrays.asList(pictures))));
        }
        type(publish, R.id.publish_topic_title_et, title);
        type(publish, R.id.publish_topic_content_et, content);
        // The title bar's right text button sends the topic.
        publish.findViewById(R.id.right_text_btn).performClick();
        return publish;
    }

    /** The topic row of the home list whose title is title, or null. */
    private static View topicRow(View list, String title) {
        View titleView = find(list, R.id.community_topic_item_title_tv, title);
        // A title's parent is treated as its feed row; a missing title yields null so callers can
        // wait on it.
        return titleView == null ? null : (View) titleView.getParent();
    }

    @Test
    public void aPublishedTopicWithTwoPicturesTopsTheFeed() throws Exception {
        MainTabActivity tabs = memberHome("13810000004");
        PublishTopicActivity publish = publish(tabs, "创业第一课", "今天的收获", picture("a.png", 0xE04F6F), picture("b.png", 0x3399FF));
        // The screen finishes once it has handed the topic to the publish service.
        waitFor(publish::isFinishing);

        newestTopicId("创业第一课");
        JSONObject topic = topics("101").getJSONObject(0);
        // The server stored both pictures with the topic.
        assertEquals(2, topic.getJSONArray("img_address").length());

        View list = tabs.findViewById(R.id.main_community_topic_lv);
        // Pulls to refresh as a user would until the topic shows: a list request of the home still
        // in flight from before the topic was stored may answer after a pull and show the old list.
        int[] waits = {0};
        waitFor(() -> {
            if (waits[0]++ % 20 == 0) {
                home(tabs).onRefresh();
            }
            return topicRow(list, "创业第一课") != null;
        });
        View row = topicRow(list, "创业第一课");
        assertEquals("今天的收获", text(row, R.id.community_topic_item_content_tv));
        // The row's picture grid has one cell for each of the two pictures.
        assertEquals(2, ((GridView) row.findViewById(R.id.community_topic_item_pic_gridview)).getAdapter().getCount());
    }

    @Test
    public void aSecondPublishWhileTheFirstStillUploadsLosesNeither() throws Exception {
        MainTabActivity tabs = memberHome("13810000015");
        // Counted before publishing so the check below needs exactly two new topics.
        int before = topicCount("101");
        tapPublish(tabs, "第一篇", "两张图", picture("c.png", 0xE04F6F), picture("d.png", 0x3399FF));
        tapPublish(tabs, "第二篇", "一张图", picture("e.png", 0x33CC66));
        // The system hands both starts to the one running service; the second comes while the
        // first still uploads its pictures.
        ServiceController<PublishTopicService> service = null;
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            if (PublishTopicService.class.getName().equals(start.getComponent().getClassName())) {
                // The first start builds and creates the service. Later starts reuse the same
                // controller with the new intent, so one service instance receives both start
                // commands, as on a device.
                service = service == null ? Robolectric.buildService(PublishTopicService.class, start).create() : service.withIntent(start);
                service.startCommand(0, 1);
            }
        }
        // Both topics must reach the server, so neither upload overwrote the other.
        waitFor(() -> topicCount("101") == before + 2);
        NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is left once both publishes have finished.
        waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Opens a topic as its feed row does and waits for it to show. */
    private static CommunityDetailActivity openTopic(String topicId, String title) {
        // Built directly with the extras a feed row passes; "user_level" is fixed at 1.
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
                new Intent().putExtra("id", topicId).putExtra("user_level", 1)).setup().get();
        // The title showing means the topic has loaded from the server.
        waitFor(() -> title.equals(text(detail.getWindow().getDecorView(), R.id.user_title)));
        return detail;
    }

    /** Sends a comment from the comment screen the given intent opens. */
    private static void comment(Intent review, String content) {
        CommunitySendReview send = Robolectric.buildActivity(CommunitySendReview.class, review).setup().get();
        type(send, R.id.review_content_edittext, content);
        // The title bar's right button sends the comment; finishing marks that it was accepted.
        send.findViewById(R.id.right_text_btn).performClick();
        waitFor(send::isFinishing);
    }

    private JSONArray list(String action, String topicId) throws JSONException {
        // Shared by the support and comment list actions, which take the topic id and list_last_id
        // and answer under "data".
        return new JSONObject(server.call("{\"action\":\"" + action + "\",\"topic_id\":\"" + topicId
                + "\",\"list_last_id\":\"0\"}")).getJSONArray("data");
    }

    @Test
    public void aSecondMemberCommentsRepliesAndLikesAndTheAuthorSeesIt() throws Exception {
        MainTabActivity author = memberHome("13810000005");
        String authorId = MyApplication.getCurrentUserId();
        // The topic must reach the server before its id can be looked up.
        waitFor(publish(author, "求合伙人", "寻找技术合伙人")::isFinishing);
        String topicId = newestTopicId("求合伙人");

        // This switches the current user to the second member, whose id is read next.
        memberHome("13810000006");
        String memberId = MyApplication.getCurrentUserId();
        CommunityDetailActivity detail = openTopic(topicId, "求合伙人");
        detail.findViewById(R.id.dynamic_praise_linearlayout).performClick();
        detail.findViewById(R.id.dynamic_review_linearlayout).performClick();
        // Tapping the comment area starts the comment screen; its intent is taken from the detail
        // activity and built here.
        comment(shadowOf(detail).getNextStartedActivity(), "我是工程师");
        // A comment row's tap opens the same screen as a reply to the comment's author.
        comment(new Intent().putExtra("isReply", true).putExtra("replyId", authorId)
                .putExtra("replyName", "").putExtra("topicId", topicId), "可以详谈");

        // Logging back in as the author makes the next detail screen load as the author sees it.
        TestBackend.logIn("13810000005", "secret");
        CommunityDetailActivity mine = openTopic(topicId, "求合伙人");
        View header = mine.getWindow().getDecorView();
        // Both the comment and the reply count toward the total of 2.
        assertEquals("评论  2", text(header, R.id.user_comment_count));
        assertEquals("1", text(header, R.id.community_topic_detail_praise_textview));
        assertEquals(memberId, list("getTopicSupportList", topicId).getJSONObject(0).getJSONObject("user").getString("user_id"));
        JSONArray comments = list("getTopicCommentList", topicId);
        // Comments are listed newest first: the reply at 0, carrying the author as reply_id, then
        // the first comment at 1.
        assertEquals("可以详谈", comments.getJSONObject(0).getString("comment_content"));
        assertEquals(authorId, comments.getJSONObject(0).getString("reply_id"));
        assertEquals("我是工程师", comments.getJSONObject(1).getString("comment_content"));
    }

    /** The comments tab of the topic screen, started as its tab host starts it. */
    private static CommunityTopicDetailCommentActivity commentsTab(CommunityDetailActivity detail) {
        // The tab host shows only after the topic has loaded.
        waitFor(() -> detail.findViewById(R.id.tabhostt) != null);
        TabHost host = (TabHost) detail.findViewById(R.id.tabhostt);
        // The comments tab's content intent is read from its tab spec, since Robolectric does not
        // start tab activities by itself.
        Intent intent = shadowOf(shadowOf(host).getSpecByTag("tabComment")).getContentAsIntent();
        ActivityController<CommunityTopicDetailCommentActivity> tab = Robolectric.buildActivity(CommunityTopicDetailCommentActivity.class, intent);
        // The parent is set before setup, so the tab activity already sees the detail screen as
        // its parent while it is created.
        shadowOf(tab.get()).setParent(detail);
        return tab.setup().get();
    }

    @Test
    public void aMemberDeletesHerOwnComment() throws Exception {
        MainTabActivity tabs = memberHome("13810000011");
        waitFor(publish(tabs, "今日分享", "读书笔记")::isFinishing);
        String topicId = newestTopicId("今日分享");
        CommunityDetailActivity detail = openTopic(topicId, "今日分享");
        detail.findViewById(R.id.dynamic_review_linearlayout).performClick();
        comment(shadowOf(detail).getNextStartedActivity(), "写得好");

        // Reopened so the comment count and comment list are loaded after the comment was stored.
        CommunityDetailActivity mine = openTopic(topicId, "今日分享");
        View list = commentsTab(mine).findViewById(R.id.community_topic_detail_comment_lv);
        waitFor(() -> find(list, R.id.main_cloud_commnunity_list_item_member, "写得好") != null);
        View row = find(list, R.id.main_cloud_commnunity_list_item_member, "写得好");
        // Climbs from the text view to the list's direct child, the row that handles taps.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The second button of the row's popup deletes the comment.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn2).performClick();
        // The row becomes the list's empty note.
        waitFor(() -> list.findViewById(R.id.lv_empty).isShown());
        // A null text matches the first comment-text view whatever its text, here the deleted
        // row's, which must now be hidden.
        assertTrue(!find(list, R.id.main_cloud_commnunity_list_item_member, null).isShown());
        assertEquals("评论  0", text(mine.getWindow().getDecorView(), R.id.user_comment_count));
        assertEquals(0, list("getTopicCommentList", topicId).length());
    }

    @Test
    public void aMemberReportsATopicAndTheAuthorDeletesIt() throws Exception {
        MainTabActivity author = memberHome("13810000007");
        waitFor(publish(author, "周末沙龙", "欢迎参加")::isFinishing);
        String topicId = newestTopicId("周末沙龙");

        memberHome("13810000008");
        CommunityDetailActivity detail = openTopic(topicId, "周末沙龙");
        // For someone other than the author, the right button's dialog offers reporting in the
        // slot the author sees as delete.
        detail.findViewById(R.id.right_btn).performClick();
        Button report = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.delete_dynamic_button);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        // The reason popup is only reachable through this private field, so it is read by
        // reflection.
        Field popup = CommunityDetailActivity.class.getDeclaredField("reportPopup");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(detail)).getContentView().findViewById(R.id.btn1).performClick();
        confirm();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        TestBackend.logIn("13810000007", "secret");
        CommunityDetailActivity mine = openTopic(topicId, "周末沙龙");
        // For the author the same button and slot delete the topic; the screen finishes once
        // deletion succeeds.
        mine.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dynamic_button).performClick();
        confirm();
        waitFor(mine::isFinishing);
        // Deletion is checked on the server as well, through getTopic's result field.
        assertEquals("1", new JSONObject(server.call("{\"action\":\"getTopic\",\"topic_id\":\"" + topicId
                + "\",\"user_id\":\"\"}")).getString("result"));
    }

    @Test
    public void aTopicMarkedEssenceShowsUnderTheEssenceMenu() throws Exception {
        MainTabActivity tabs = memberHome("13810000009");
        waitFor(publish(tabs, "精选经验", "融资心得")::isFinishing);
        String essenceId = newestTopicId("精选经验");
        // A second topic is published after the first so the list holds a topic that is not
        // essence.
        waitFor(publish(tabs, "普通话题", "日常")::isFinishing);
        newestTopicId("普通话题");
        // Only the first topic is marked essence, directly on the server.
        server.call("{\"action\":\"essenceSet\",\"topic_id\":\"" + essenceId + "\",\"is_essence\":\"1\"}");

        ViewGroup menu = (ViewGroup) tabs.findViewById(R.id.new_main_community_head_menu_ll);
        // The head menu fills only after the home has loaded; its first item opens the essence
        // list.
        waitFor(() -> menu.getChildCount() > 0);
        menu.getChildAt(0).findViewById(R.id.menu_item_rl).performClick();
        EssenceActivity essence = opened(tabs, EssenceActivity.class);
        View list = essence.findViewById(R.id.activities_lv);
        waitFor(() -> topicRow(list, "精选经验") != null);
        // The essence list holds only marked topics.
        assertEquals(null, topicRow(list, "普通话题"));
    }

    @Test
    public void theEssenceMenuLoadsTopicsBeyondTheFirstPage() throws Exception {
        MainTabActivity tabs = memberHome("13810000013");
        // Adds 21 essence topics directly through the server, one more than the 20 rows the first
        // page is expected to show.
        for (int i = 1; i <= 21; i++) {
            String id = new JSONObject(server.call("{\"action\":\"addTopic\",\"community_id\":\"101\",\"user_id\":\""
                    + MyApplication.getCurrentUserId() + "\",\"title\":\"经验" + i + "\",\"content\":\"心得\"}"))
                    .getJSONObject("data").getString("insert_id");
            server.call("{\"action\":\"essenceSet\",\"topic_id\":\"" + id + "\",\"is_essence\":\"1\"}");
        }
        ViewGroup menu = (ViewGroup) tabs.findViewById(R.id.new_main_community_head_menu_ll);
        waitFor(() -> menu.getChildCount() > 0);
        menu.getChildAt(0).findViewById(R.id.menu_item_rl).performClick();
        ListView list = (ListView) opened(tabs, EssenceActivity.class).findViewById(R.id.activities_lv);
        // Row count includes header and footer views, so they are added to the 20 topics of the
        // first page.
        waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 20 + list.getFooterViewsCount());

        // The user taps the list's "加载更多" footer once the first page has shown.
        Field footer = XListView.class.getDeclaredField("footerText");
        footer.setAccessible(true);
        TextView more = (TextView) footer.get(list);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // After one tap the 21st topic shows as well.
        waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 21 + list.getFooterViewsCount());
    }

    @Test
    public void sharingATopicThatFailedToLoadDoesNotCrash() throws Exception {
        memberHome("13810000014");
        String userId = MyApplication.getCurrentUserId();
        String topicId = new JSONObject(server.call("{\"action\":\"addTopic\",\"community_id\":\"101\",\"user_id\":\""
                + userId + "\",\"title\":\"旧话题\",\"content\":\"已删除\"}")).getJSONObject("data").getString("insert_id");
        // The topic is deleted right after it is added, so loading its detail screen fails.
        server.call("{\"action\":\"deleteTopic\",\"topic_id\":\"" + topicId + "\",\"user_id\":\"" + userId + "\"}");

        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
                new Intent().putExtra("id", topicId).putExtra("user_level", 1)).setup().get();
        // The failure layout showing means loading has finished and failed before sharing is
        // tried.
        waitFor(() -> detail.findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_dynamic_button).performClick();
        // The screen must stay open after sharing a topic that never loaded.
        assertTrue(!detail.isFinishing());
    }

    /** Adds a topic of the current user to the parent community, as the backend replacement stores it. */
    private void addParentTopic(String title) {
        // Stored directly on the server, so the topic belongs only to the parent community.
        server.call("{\"action\":\"addTopic\",\"community_id\":\"101\",\"user_id\":\""
                + MyApplication.getCurrentUserId() + "\",\"title\":\"" + title + "\",\"content\":\"只在主社群\"}");
    }

    @Test
    public void aChildCommunityWhoseTopicsFailToLoadShowsNoneOfItsParents() {
        MainTabActivity tabs = communityTab("13810000016");
        joinFromDiscoverList(tabs, "女创社群");
        addParentTopic("主社群话题");
        View discover = tabs.findViewById(R.id.more_cloud_community_lv);
        ((View) find(discover, R.id.more_cloud_community_list_item_name, "女创社群").getParent()).performClick();
        NewMainCommunityActivity parent = opened(tabs, NewMainCommunityActivity.class);
        View list = parent.findViewById(R.id.main_community_topic_lv);
        waitFor(() -> topicRow(list, "主社群话题") != null);
        // A pull to refresh of the parent stores its list in the topic cache.
        addParentTopic("新话题");
        // A second topic and a refresh make the parent screen fill the topic cache, per the
        // comment above.
        parent.onRefresh();
        waitFor(() -> topicRow(list, "新话题") != null);

        // A server started and at once stopped leaves a base URL that nothing answers, so every
        // later request fails.
        BackendServer stopped = BackendServer.start();
        stopped.stop();
        // Setting the static base URL sends the child screen's requests to the stopped server.
        ApiRequest.baseUrl = stopped.baseUrl();
        parent.findViewById(R.id.child_community_name_first_tv).performClick();
        ChildCommunityActivity child = opened(parent, ChildCommunityActivity.class);
        // The failed load shows the network toast; the child list must not fall back to the
        // parent's cached topics.
        waitFor(() -> ShadowToast.showedToast("您的网络不给力～"));
        assertEquals(null, topicRow(child.findViewById(R.id.main_community_topic_lv), "主社群话题"));
    }

    @Test
    public void aTopicWithoutATitleIsRefused() {
        MainTabActivity tabs = memberHome("13810000010");
        // Counted before publishing so an accepted topic would show as a change.
        int before = topicCount("101");
        // An empty title is sent with content only; publish still drains the started-service queue
        // afterwards.
        PublishTopicActivity publish = publish(tabs, "", "只有内容");
        assertEquals("标题不能为空，请您编辑之后再发布", ShadowToast.getTextOfLatestToast());
        // A refused topic leaves the publish screen open for editing.
        assertTrue(!publish.isFinishing());
        assertEquals(before, topicCount("101"));
    }
}
