/*
 * Robolectric tests that drive the app's course screens against a local test backend. They cover
 * the course tab and a series screen with its lessons, and free, paid and membership lessons
 * played in the video player or the audio service with its notification. They also cover likes,
 * collects and comments counted after reopening, the my-courses list and its video player, and the
 * course web tab's script bridges. Every test logs a user in through TestBackend and may grant
 * purchases with server.markBought before opening screens. Screens opened through open or
 * courseWebTab are recorded in opened so tearDown can pause, stop and destroy them.
 */
package com.lanlelia.nvchuang.nv_course;

import static com.lanlelia.nvchuang.TestBackend.tapTab;
import static com.lanlelia.nvchuang.TestBackend.row;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.texts;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lecloud.sdk.videoview.IMediaDataVideoView;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The tall 1600dp window gives the screens' lists room to lay out many rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CourseTest {

    /**
     * Backend started afresh for each test; markBought on it decides which series, memberships and
     * courses the user holds.
     */
    private BackendServer server;

    /**
     * Default time zone in force before setUp, put back by tearDown so the change does not leak
     * into other test classes.
     */
    private TimeZone timeZone;

    /** Screens opened by a test, left (back pressed) after it. */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        // Started before any screen opens, so the screens' first requests reach it.
        server = TestBackend.start();
        // The players print times as China's local clock (their arithmetic assumes UTC+8).
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        // Destroys every screen a test opened, including the course web tab's host, so none keeps
        // working into the next test.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        TimeZone.setDefault(timeZone);
    }

    /** Opens the screen that intent names, as the system does for the app's startActivity. */
    private <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so the returned screen is
        // already showing.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded so tearDown destroys the screen even if the test fails before reaching the end.
        opened.add(controller);
        return controller;
    }

    /** The series screen as the course list opens it. */
    private NvChuangCourseDetailActivity openSeries(String id, String userTypeId) {
        // Carries the series id and membership type id under the screen's own extra keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NvChuangCourseDetailActivity.class)
                .putExtra(NvChuangCourseDetailActivity.idExtraKey, id)
                .putExtra(NvChuangCourseDetailActivity.userTypeIdExtraKey, userTypeId);
        return open(NvChuangCourseDetailActivity.class, intent).get();
    }

    /** The course web tab's page, shown in a screen that holds the tab. */
    private WebView courseWebTab() {
        // A bare FragmentActivity hosts the tab, so the tab runs without the main screen around
        // it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(host);
        NewNvCourseFragment1 tab = new NewNvCourseFragment1();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        // executePendingTransactions makes the commit take effect at once, so the tab's view
        // exists when the next lines read it.
        host.get().getSupportFragmentManager().executePendingTransactions();
        // Runs work the tab posted to the main looper while setting up its page.
        ShadowLooper.idleMainLooper();
        // getView() is non-null only because the transaction above has already run.
        return (WebView) tab.getView().findViewById(R.id.wv);
    }

    /** The lesson list of an open series screen, once it shows its lessons. */
    private static ListView lessons(NvChuangCourseDetailActivity detail) {
        // The list is looked up again on every check because it may not exist until the series
        // loads; the lesson row named here marks that loading has finished.
        waitFor(() -> detail.findViewById(R.id.detail_xlv) != null
                && row((ListView) detail.findViewById(R.id.detail_xlv), "找到你的问题") != null);
        return (ListView) detail.findViewById(R.id.detail_xlv);
    }

    @Test
    public void theCourseTabListsMembershipTypesAndASeriesShowsItsIntroductionAndLessons() throws Exception {
        // Each test logs in under its own phone number, so the backend keeps their likes, comments
        // and purchases apart.
        TestBackend.loggedInUser("13800002001", "secret");
        // After the login the application's next started activity is MainTabActivity; Robolectric
        // only records that start, so the test opens the screen itself on the next line.
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        MainTabActivity main = open(MainTabActivity.class, new Intent()).get();
        tapTab(main, R.string.main_menu_nv_course);

        View tabs = main.findViewById(R.id.nv_course_sliding_tab);
        waitFor(() -> texts(tabs).contains("精品课"));
        // Exactly two membership types, in this order, are expected on the sliding tabs.
        assertEquals("[定制课, 精品课]", texts(tabs).toString());
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the
        // position, so this finds the first page's fragment.
        ListView series = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp + ":0").getView()
                .findViewById(R.id.nv_chuang_course_item_xlv);
        waitFor(() -> series.getAdapter().getCount() == 4);

        // The first series of 定制课 (under the list's pull header) opens its screen.
        series.performItemClick(series.getChildAt(1), 1, 0);
        // The started intent is captured rather than run, then opened by hand, so its component
        // and id extra can be checked first.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NvChuangCourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra(NvChuangCourseDetailActivity.idExtraKey));

        NvChuangCourseDetailActivity detail = open(NvChuangCourseDetailActivity.class, next).get();
        ListView lessons = lessons(detail);
        // The head text reports the lesson count of series 101.
        assertEquals("已更新4条", text(detail.getWindow().getDecorView(), R.id.head_tv));
        assertTrue(row(lessons, "验证你的想法") != null && row(lessons, "第一笔生意") != null);
        WebView intro = (WebView) detail.findViewById(R.id.nv_course_audio_detail_info_web_view);
        // The introduction arrives as HTML handed to loadDataWithBaseURL, so the test checks the
        // data of that call rather than a URL.
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("从想法到公司"));
        // Not held: the membership offer shows instead of the like/collect/comment toolbar.
        assertEquals("成为会员", text(detail.getWindow().getDecorView(), R.id.nv_course_detail_buy_btn));
        assertEquals(View.GONE, detail.findViewById(R.id.nv_course_audio_detail_toolbar).getVisibility());
    }

    @Test
    public void freeLessonsPlayInTheVideoPlayerAndTheAudioServiceAndAPaidOneIsForMembersOnly() throws Exception {
        TestBackend.loggedInUser("13800002002", "secret");
        // Series 101 under membership type 1, with nothing bought, so only the free lessons may
        // play.
        NvChuangCourseDetailActivity detail = openSeries("101", "1");
        ListView lessons = lessons(detail);

        row(lessons, "验证你的想法").performClick();
        ViewGroup container = (ViewGroup) detail.findViewById(R.id.nv_course_media_video_container_rl);
        IMediaDataVideoView player = (IMediaDataVideoView) container.getChildAt(0);
        // The player view is the first child the screen placed in its container.
        waitFor(player::isPlaying);
        // The container's texts name the video the player was given.
        assertEquals("[nvc2016/v302]", texts(container).toString());

        row(lessons, "组建团队").performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A paid lesson without a membership shows only this toast and starts no player or
        // service.
        assertEquals("该课程仅对会员开放", ShadowToast.getTextOfLatestToast());

        // Clears earlier records so the next check sees only the service start made by the audio
        // lesson's tap.
        shadowOf(detail).clearStartedServices();
        row(lessons, "找到你的问题").performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedService() != null);
        Intent start = shadowOf(detail).getNextStartedService();
        String url = start.getStringExtra(NvCourseAudioService.EXTRA_URL);
        // The service gets the lesson's audio URL; fetching it shows the backend serves it as MPEG
        // audio.
        assertTrue(url.endsWith("/lesson-301.mp3"));
        HttpURLConnection sound = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, sound.getResponseCode());
        assertEquals("audio/mpeg", sound.getContentType());
        // Choosing the audio lesson stops the video that was playing.
        assertFalse(player.isPlaying());
        // Exactly one service start was recorded for the tap.
        assertNull(shadowOf(detail).getNextStartedService());

        // The system starts the service; the platform's player knows the 5:25 file.
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer only knows data sources registered beforehand: 325000 ms is 5
        // minutes 25 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(325000, 0));
        // Robolectric records service starts without running them, so the service is built from
        // the captured intent; startCommand gets flags 0 and start id 1.
        Robolectric.buildService(NvCourseAudioService.class, start).create().startCommand(0, 1);
        SeekBar seek = (SeekBar) detail.findViewById(R.id.nv_course_audio_detail_seek_bar);
        // The screen's seek bar becomes enabled once the service has playback running.
        waitFor(seek::isEnabled);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NvCourseAudioService.notificationId);
        // 325000 ms shows as 00:05:25 and the position as 00:00:00 at the start.
        assertEquals("[课程详情, 00:00:00, /, 00:05:25, ×]",
                texts(notification.contentView.apply(app, new FrameLayout(app))).toString());

        // Pause with the notification's button: it shows the play icon again.
        notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.nv_course_audio_notification_play_iv).performClick();
        // The screen's start button loses its tag once playback has paused.
        waitFor(() -> detail.findViewById(R.id.nv_course_audio_start_btn).getTag() == null);
        ImageView play = (ImageView) notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.nv_course_audio_notification_play_iv);
        // The play icon is compared by the resource id it was created from.
        assertEquals(R.mipmap.uamp_ic_play_arrow_white_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Move to 40% on the screen's seek bar and play on from the notification: from 2:10.
        seek.setProgress(40);
        // setProgress does not fire the stop-tracking callback, so it is called as a finished drag
        // would call it.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.nv_course_audio_notification_play_iv).performClick();
        waitFor(() -> text(notification.contentView.apply(app, new FrameLayout(app)),
                R.id.nv_course_audio_notification_curr_time_tv).startsWith("00:02:1"));

        // Closing the notification stops the service and resets the screen's player.
        notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.nv_course_audio_notification_cancel_btn).performClick();
        // The seek bar is disabled again once the service has stopped.
        waitFor(() -> !seek.isEnabled());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aMembershipHeldByTheUserOpensThePaidLessonsOfItsSeries() throws Exception {
        String userId = TestBackend.loggedInUser("13800002003", "secret");
        // Membership type 1 matches the type id handed to openSeries below, which unlocks the
        // series' paid lessons.
        server.markBought(userId, "user_type", "1");
        NvChuangCourseDetailActivity detail = openSeries("101", "1");

        row(lessons(detail), "第一笔生意").performClick();
        ViewGroup container = (ViewGroup) detail.findViewById(R.id.nv_course_media_video_container_rl);
        waitFor(((IMediaDataVideoView) container.getChildAt(0))::isPlaying);
        // The paid lesson, refused with a toast to a non-member, now plays its video.
        assertEquals("[nvc2016/v304]", texts(container).toString());
    }

    @Test
    public void likesCollectsAndACommentOnAHeldSeriesAreCountedWhenItIsOpenedAgain() throws Exception {
        String userId = TestBackend.loggedInUser("13800002004", "secret");
        // Holding series 101 itself shows the like/collect/comment toolbar instead of the
        // membership offer.
        server.markBought(userId, "course_type", "101");
        NvChuangCourseDetailActivity detail = openSeries("101", "1");
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.nv_course_audio_detail_toolbar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.nv_course_detail_buy_toolbar).getVisibility());

        screen.findViewById(R.id.nv_media_toolbar_praise_rl).performClick();
        // Each tap is followed by waiting for its count, so the next request only starts once the
        // last answer has come back.
        waitFor(() -> "1".equals(text(screen, R.id.nv_media_toolbar_praise_counts_tv)));
        screen.findViewById(R.id.nv_media_toolbar_collect_rl).performClick();
        waitFor(() -> "1".equals(text(screen, R.id.nv_media_toolbar_collection_counts_tv)));
        ((EditText) screen.findViewById(R.id.nv_media_toolbar_send_comment_et)).setText("讲得真好");
        screen.findViewById(R.id.nv_media_toolbar_send_btn).performClick();
        // The third tab's label carries the comment count.
        waitFor(() -> "评论(1)".equals(text(screen, R.id.nv_course_tab_third_rb)));

        // The series screen is the only one opened so far; destroying it first makes the reopened
        // screen load the counts from the backend.
        opened.remove(0).pause().stop().destroy();
        NvChuangCourseDetailActivity again = openSeries("101", "1");
        View reopened = again.getWindow().getDecorView();
        waitFor(() -> "评论(1)".equals(text(reopened, R.id.nv_course_tab_third_rb)));
        assertEquals("1", text(reopened, R.id.nv_media_toolbar_praise_counts_tv));
        assertEquals("1", text(reopened, R.id.nv_media_toolbar_collection_counts_tv));
        reopened.findViewById(R.id.nv_course_tab_third_rb).performClick();
        // The comment list exists only after its tab is chosen, hence the null check inside the
        // condition.
        waitFor(() -> reopened.findViewById(R.id.nv_course_comments_lv) != null
                && row((ListView) reopened.findViewById(R.id.nv_course_comments_lv), "讲得真好") != null);
    }

    @Test
    public void myCoursesListsTheCoursesHeldAndOneOpensItsVideoInThePlayer() throws Exception {
        String userId = TestBackend.loggedInUser("13800002005", "secret");
        // Only course 201 is held, so only its title should be listed.
        server.markBought(userId, "course", "201");
        NvMyCoursesActivity mine = open(NvMyCoursesActivity.class, new Intent()).get();
        ListView list = (ListView) mine.findViewById(R.id.nv_my_course_lv);
        waitFor(() -> row(list, "女性领导力") != null);
        assertNull(row(list, "财务入门"));

        row(list, "女性领导力").performClick();
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        NvMyCourseDetailActivity detail = open(NvMyCourseDetailActivity.class,
                shadowOf(mine).getNextStartedActivity()).get();
        // The right button becomes enabled once the course details have loaded.
        waitFor(detail.findViewById(R.id.right_btn)::isEnabled);
        WebView page = (WebView) detail.findViewById(R.id.nv_my_course_detail_web_view);
        // The details page is loaded by URL from the backend, one page per course id.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/course-201.html"));
        assertTrue(detail.findViewById(R.id.nv_my_course_detail_audio_btn).isEnabled());

        detail.findViewById(R.id.nv_my_course_detail_video_btn).performClick();
        // The intent from the video button is opened as the system would.
        NewNvCourseVideoActivity video = open(NewNvCourseVideoActivity.class,
                shadowOf(detail).getNextStartedActivity()).get();
        ViewGroup container = (ViewGroup) video.findViewById(R.id.nv_course_media_video_container_rl);
        // Also the comments tab, loaded with the player, so that no answer is left in flight for the next test.
        waitFor(() -> ((IMediaDataVideoView) container.getChildAt(0)).isPlaying()
                && texts(video.getWindow().getDecorView()).contains("暂无评论"));
        // The container's texts name course 201's video.
        assertEquals("[nvc2016/v201]", texts(container).toString());
        assertEquals("女性领导力", text(video.getWindow().getDecorView(), R.id.middle_tv));
    }

    @Test
    public void aLikedOnlyCommentOfACourseIsListedWithoutTheNoCommentTextAndANewOneIsAddedAfterIt() throws Exception {
        String userId = TestBackend.loggedInUser("13800002006", "secret");
        server.markBought(userId, "course", "201");
        // Another user's comment on the course, which that user likes: the one comment, a hot one.
        String other = TestBackend.newUser("13800002106", "小林");
        // Made directly on the backend as the other user; the answer's data.id is the new
        // comment's id, used to like it below.
        String commentId = new JSONObject(server.call(new JSONObject().put("action", "articleCourseCommentEdit")
                .put("relate_id", "201").put("user_id", other).put("content", "很有启发").put("type", "2").toString()))
                .getJSONObject("data").getString("id");
        server.call(new JSONObject().put("action", "articleCoursePraise").put("relate_id", commentId)
                .put("user_id", other).put("state", "0").put("type", "1").toString());

        // Opened directly with the course id and title extras, as the my-course screen does.
        NewNvCourseVideoActivity video = open(NewNvCourseVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNvCourseVideoActivity.class)
                        .putExtra(NewNvCourseVideoActivity.courseIdExtra, "201")
                        .putExtra(NewNvCourseVideoActivity.courseTitleExtra, "女性领导力")).get();
        View screen = video.getWindow().getDecorView();
        ViewGroup container = (ViewGroup) video.findViewById(R.id.nv_course_media_video_container_rl);
        // Waits for both the player and the comment list, which loads the other user's comment.
        waitFor(() -> ((IMediaDataVideoView) container.getChildAt(0)).isPlaying()
                && screen.findViewById(R.id.nv_course_comments_lv) != null
                && row((ListView) screen.findViewById(R.id.nv_course_comments_lv), "很有启发") != null);
        // A list holding only a liked comment must not also show the no-comment text.
        assertFalse(texts(screen).contains("暂无评论"));

        ((EditText) screen.findViewById(R.id.nv_media_toolbar_send_comment_et)).setText("再来一条");
        screen.findViewById(R.id.nv_media_toolbar_send_btn).performClick();
        // The new comment is listed alongside the existing one.
        waitFor(() -> row((ListView) screen.findViewById(R.id.nv_course_comments_lv), "再来一条") != null);
    }

    @Test
    public void aPageWithoutPicturesGivesItsSourceToTheCourseWebTab() {
        // Passes as long as showSource returns without throwing.
        WebView page = courseWebTab();
        ((NewNvCourseFragment1.JsBridge) shadowOf(page).getJavascriptInterface("local_obj"))
                .showSource("<html><head><title>女创学院</title></head><body><p>课程介绍</p></body></html>");
    }

    @Test
    public void theCourseWebTabLeavesItsBridgesToPagesOfItsOwnSite() {
        WebView page = courseWebTab();
        // Recorded in the shadow's history so going back has the app's page to return to.
        String home = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).pushEntryToHistory(home);

        // A link to another site: the page there gets none of the app's bridges.
        String other = "http://news.example/story.html";
        // false lets the WebView load the other site itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
        shadowOf(page).pushEntryToHistory(other);
        // Both bridges are removed once the page leaves the app's site.
        assertNull(shadowOf(page).getJavascriptInterface("nvchuang"));
        assertNull(shadowOf(page).getJavascriptInterface("local_obj"));

        // The back key, which the page hands to its key listener, leads back to the app's page: they are there again.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(View.class, page, "getListenerInfo"), "mOnKeyListener");
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the work the back key posted.
        ShadowLooper.idleMainLooper();
        // Going back returns to the page loaded first, and both bridges are added again.
        assertEquals(home, page.getOriginalUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("nvchuang") != null
                && shadowOf(page).getJavascriptInterface("local_obj") != null);
    }
}
