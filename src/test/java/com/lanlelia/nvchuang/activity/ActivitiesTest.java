/*
 * End-to-end Robolectric tests of the organiser's activity screens: publishing, listing, deleting,
 * editing, sign-ups, exports and sharing, all run against the backend replacement. Each test
 * starts with setUp, which points the app at that test's backend and logs in a freshly made
 * organiser through the login screen. Screens are built with open(), which records their
 * controllers so that tearDown can destroy them. next() and giveResult() replay what the system
 * does between screens. Results are then checked both on screen and through direct JSON actions
 * sent to the server (detail, myArticles), so each check reads stored state rather than what a
 * screen happens to show.
 */
package com.lanlelia.nvchuang.activity;

import static com.lanlelia.nvchuang.TestBackend.newUser;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jzxiang.pickerview.wheel.WheelView;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.community.CommunityDetailActivity;
import com.lanlelia.nvchuang.community.NewMainCommunityActivity;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.onegravity.rteditor.RTEditText;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Incremented once per setUp before it is formatted, so each test's organiser gets its own
     * phone number; the first increment gives "139100000" + "01" = "13910000001".
     */
    private static int users;

    /**
     * The same server TestBackend.start() returns; the static newUser helper talks to that one
     * too.
     */
    private BackendServer server;
    /**
     * Sent as user_id by seedActivity, detail and myArticles, so seeded and queried articles
     * belong to the logged-in organiser.
     */
    private String userId;
    /**
     * In order of opening; tests that need the controller of the screen just opened take the last
     * element.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must come before newUser, which calls the server that start() sets up, and before any
        // screen is built, since start() also sets the app's base URL and media hosts.
        server = TestBackend.start();
        MyActivitiesActivity.needRefresh = false; // as in a fresh app; an earlier test's publish sets it
        // Lets the publish buttons go on without a permission prompt; the refusal test calls
        // denyPermissions to undo this grant.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        userId = logIn("139100000" + String.format("%02d", ++users), "组织者");
    }

    /** The screens keep views in static fields until they are destroyed, so each test closes its own. */
    @After
    public void tearDown() {
        // setup() left each screen resumed, so each is taken down through pause, stop and destroy,
        // in the order it was opened.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    // ---- helpers ----

    /** Logs in through the login screen as a new user. */
    private String logIn(String phone, String name) throws Exception {
        // The account gets the password "pw", which is why that is the password typed below.
        newUser(phone, name);
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw");
        login.findViewById(R.id.login_submit_btn).performClick();
        // Waits only until the login screen finishes; the returned id is whatever MyApplication
        // holds at that point.
        waitFor(login::isFinishing);
        return MyApplication.getCurrentUserId();
    }

    private JSONObject call(String json) throws Exception {
        // The reply must be a JSON object; anything else makes the constructor throw and fails the
        // test.
        return new JSONObject(server.call(json));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the screen through create, start, postCreate, resume and visible, so its
        // views exist and its first requests are sent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen the activity started last, as the system would. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeked first so the type is checked without consuming the intent; the get below consumes
        // it, so the next call sees the following start. If nothing was started, peek gives null
        // and the test fails on getComponent.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** Hands the result of the screen opened for a result back to the screen that opened it. */
    private static void giveResult(Activity from, Activity opened) {
        // Consumes the pending for-result request before waiting. Once the opened screen finishes,
        // its result code and intent are delivered through receiveResult, which reaches the
        // opener's onActivityResult as a real return would.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        waitFor(opened::isFinishing);
        shadowOf(from).receiveResult(asked.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** An activity of the user's made through the backend replacement, 10 to 12 days from now. */
    private String seedActivity(String title) throws Exception {
        // Times are in seconds: now + 10 × 86400 = now + 864000. The end is 2 × 86400 = 172800 s
        // later, giving the "10 to 12 days" of the doc comment.
        long start = System.currentTimeMillis() / 1000 + 10 * 86400;
        // save "add" with id "0" creates an article; froms is a JSON array written as a string
        // inside the JSON, hence the escaped quotes. It holds one field, so seeded activities
        // start with a one-field form. is_issue "1" makes the activity published.
        JSONObject reply = call("{\"action\":\"articleEdit\",\"save\":\"add\",\"user_id\":\"" + userId
                + "\",\"id\":\"0\",\"title\":\"" + title + "\",\"type\":\"1\",\"start_time\":\"" + start
                + "\",\"end_time\":\"" + (start + 2 * 86400) + "\",\"content\":\"<p>内容</p>\",\"site\":\"北京\",\"imgurl\":\"\""
                + ",\"froms\":\"[{\\\"id\\\":\\\"\\\",\\\"input_name\\\":\\\"公司\\\",\\\"status\\\":\\\"0\\\"}]\",\"is_issue\":\"1\"}");
        return reply.getJSONObject("data").getString("id");
    }

    private JSONObject detail(String id) throws Exception {
        // The tests read title, site, start_time, end_time, content, imgurl, from, state and url
        // from this data object.
        return call("{\"action\":\"ArticleTailsV2\",\"user_id\":\"" + userId + "\",\"id\":\"" + id + "\"}").getJSONObject("data");
    }

    private NewActivityDetailActivity openDetail(String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewActivityDetailActivity.class)
                .putExtra(NewActivityDetailActivity.titleExtra, title)
                .putExtra(NewActivityDetailActivity.idExtra, id)
                .putExtra(NewActivityDetailActivity.linkExtra, "");
        // On a device the detail's sticky broadcast reaches a receiver registered after it in a
        // later message; Robolectric hands it over inside registerReceiver, before the fragments
        // have found their views. Holding the backend replacement until the screen is drawn gives
        // the order a user meets: the tabs first, then the detail.
        NewActivityDetailActivity detail;
        synchronized (server) {
            detail = open(NewActivityDetailActivity.class, intent);
        }
        // The loading layout is hidden once the detail has arrived and been drawn; waitFor fails
        // the test after ten seconds.
        waitFor(() -> detail.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return detail;
    }

    /** The open time picker: turns a wheel by the given number of items, as the user does. */
    private static void turn(FragmentActivity activity, int wheelId, int items) {
        // The click only queued the picker's fragment transaction. Without running it here, the
        // lookup by tag finds no fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("all");
        WheelView wheel = (WheelView) picker.getView().findViewById(wheelId);
        // Moves relative to the wheel's current item; for example, year +1 on a wheel showing this
        // year selects next year, and a negative count moves back.
        wheel.setCurrentItem(wheel.getCurrentItem() + items);
    }

    /** The open time picker's sure button. */
    private static void sure(FragmentActivity activity) {
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("all");
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the
        // first match is clicked, and if there is none, get(0) throws.
        picker.getView().findViewsWithText(found, "确认", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs the dismissal now, so a later lookup by the same tag finds the next picker rather
        // than this one.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static void confirmDialog() {
        // The dialog may be shown from a posted message, so the looper runs first; the latest
        // dialog is taken to be the confirmation, and its btnSure is pressed.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
    }


    /** The shown view whose text is text, after the main looper has run and the screen is laid out. */
    private static View shown(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // isShown needs the view and every ancestor to be visible and attached, which skips
            // matching copies that are hidden. null makes waitFor callers poll again.
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The list row (the adapter's item view) that holds view. */
    private static View row(View view) {
        // Climbs until the direct child of the ListView, which is the row performItemClick and
        // long presses expect.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private JSONArray myArticles() throws Exception {
        // Only the first page of the organiser's published articles, which is enough for the small
        // counts the tests check.
        return call("{\"action\":\"articleList\",\"user_id\":\"" + userId + "\",\"p\":\"1\",\"is_issue\":\"1\"}").getJSONArray("data");
    }

    private static void closeTip(Activity activity, int tipId, String tip) {
        // Only waits until the tip view under the window's decor view shows this text; it does not
        // dismiss the tip.
        waitFor(() -> tip.equals(text(activity.getWindow().getDecorView(), tipId)));
    }

    // ---- jobs ----

    @Test
    public void anActivityWithTimesBoldTextAPictureAndATwoFieldFormIsPublished() throws Exception {
        MyActivitiesActivity mine = open(MyActivitiesActivity.class, null);
        // The publish-activity button goes to the edit screen; next() fails if anything else was
        // started.
        mine.findViewById(R.id.my_activities_publish_activity_btn).performClick();
        EditActivityActivity edit = next(mine, EditActivityActivity.class);

        ((EditText) edit.findViewById(R.id.activity_title_et)).setText("创业沙龙");
        // The start picker: one year ahead keeps the chosen time in the future.
        edit.findViewById(R.id.activity_start_time_tv).performClick();
        turn(edit, R.id.year, 1);
        // Two hours back (midnight at the latest), so that two hours on is still the same day.
        turn(edit, R.id.hour, -2);
        sure(edit);
        // The end picker moved two hours on; the later check expects end minus start of 2 × 3600 =
        // 7200 s, so this picker is expected to open at the chosen start.
        edit.findViewById(R.id.activity_end_time_tv).performClick();
        turn(edit, R.id.hour, 2);
        sure(edit);
        ((EditText) edit.findViewById(R.id.activity_place_et)).setText("北京国贸");

        RTEditText editor = (RTEditText) edit.findViewById(R.id.rtEditText_1);
        editor.setText("欢迎参加 沙龙");
        // Selects the first four characters, "欢迎参加", so that only they are made bold.
        editor.setSelection(0, 4);
        edit.findViewById(R.id.rte_toolbar).findViewWithTag("bold").performClick();
        // Caret at the end, so the picture goes in after the text.
        editor.setSelection(editor.length());
        edit.findViewById(R.id.rte_toolbar).findViewWithTag("image").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the gallery request with the file URI of a fresh PNG, as a picker app would.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        edit.findViewById(R.id.activity_apply_set_ll).performClick();
        ApplySetActivity form = next(edit, ApplySetActivity.class);
        // Each field goes through its own name screen and result; the order puts 公司 at index 0 and
        // 职位 at index 1, which the last assertion relies on.
        for (String field : new String[] { "公司", "职位" }) {
            form.findViewById(R.id.activity_apply_set_add_btn).performClick();
            ModifyInfoActivity name = next(form, ModifyInfoActivity.class);
            ((EditText) name.findViewById(R.id.modify_info)).setText(field);
            name.findViewById(R.id.right_text_btn).performClick();
            giveResult(form, name);
        }
        // Saving the form hands its result back to the edit screen before the publish tap.
        form.findViewById(R.id.right_text_btn).performClick();
        giveResult(edit, form);

        edit.findViewById(R.id.right_text_btn).performClick();
        waitFor(edit::isFinishing);
        // The publish finishes the edit screen and opens the success screen; its id extra names
        // the stored article.
        DeliverSuccessActivity success = next(edit, DeliverSuccessActivity.class);
        assertEquals("发布成功", text(success.getWindow().getDecorView(), R.id.middle_tv));

        String id = success.getIntent().getStringExtra(DeliverSuccessActivity.extraId);
        JSONObject stored = detail(id);
        assertEquals("创业沙龙", stored.getString("title"));
        assertEquals("北京国贸", stored.getString("site"));
        assertEquals(2 * 3600, stored.getLong("end_time") - stored.getLong("start_time"));
        // Html.fromHtml turns the bold markup into a StyleSpan with Typeface.BOLD; the first span
        // is expected to cover exactly the selected words.
        Spanned content = Html.fromHtml(stored.getString("content"));
        StyleSpan bold = content.getSpans(0, content.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("欢迎参加", content.subSequence(content.getSpanStart(bold), content.getSpanEnd(bold)).toString());
        String cover = stored.getString("imgurl");
        // The uploaded picture's address must start with the media host and "/rte_", and the same
        // address must be the img src inside the content.
        assertTrue(cover, cover.startsWith("http://" + MyApplication.imageDomain + "/rte_"));
        assertTrue(stored.getString("content").contains("src=\"" + cover + "\""));
        JSONArray fields = stored.getJSONArray("from");
        assertEquals(2, fields.length());
        assertEquals("职位", fields.getJSONObject(1).getString("input_name"));
    }

    @Test
    public void aWrittenArticleAndAnActivityShowInMyActivitiesAndTheArticleIsDeleted() throws Exception {
        seedActivity("读书会");
        MyActivitiesActivity mine = open(MyActivitiesActivity.class, null);
        // Kept so the screen can be paused and resumed later, as a return to it would be.
        ActivityController<?> mineScreen = opened.get(opened.size() - 1);
        waitFor(() -> shown(mine, "读书会") != null);
        mine.findViewById(R.id.my_activities_publish_article_btn).performClick();
        EditArticleActivity write = next(mine, EditArticleActivity.class);
        ((EditText) write.findViewById(R.id.activity_title_et)).setText("创业心得");
        ((RTEditText) write.findViewById(R.id.rtEditText_1)).setText("第一次创业");
        write.findViewById(R.id.right_text_btn).performClick();
        waitFor(write::isFinishing);
        next(write, DeliverSuccessActivity.class);

        // Back on my activities, which reloads once on its return, as the publish asked.
        mineScreen.pause().resume();
        waitFor(() -> shown(mine, "创业心得") != null && shown(mine, "读书会") != null);
        // The written article's row is expected to carry this type label.
        assertTrue(shown(mine, "文章") != null);

        // A real press held past the long-press timeout: the confirmation shows, the detail does not open.
        View pressed = row(shown(mine, "创业心得"));
        Intent startedBefore = shadowOf(mine).peekNextStartedActivity();
        long down = SystemClock.uptimeMillis();
        // Down at (5, 5) in the row, then held for 1000 ms of looper time, longer than the
        // long-press timeout, before the up.
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        // The same intent object is still at the head of the started queue (null if none), so the
        // press started no new screen.
        assertSame(startedBefore, shadowOf(mine).peekNextStartedActivity());
        // Confirms the delete, after which only the seeded activity should remain in the stored
        // list.
        confirmDialog();
        waitFor(() -> shown(mine, "创业心得") == null);
        JSONArray left = myArticles();
        assertEquals(1, left.length());
        assertEquals("读书会", left.getJSONObject(0).getString("title"));
    }

    @Test
    public void afterAShortPageAReloadWithMoreThanAPageLoadsTheNextPage() throws Exception {
        seedActivity("第一场");
        MyActivitiesActivity mine = open(MyActivitiesActivity.class, null);
        ActivityController<?> mineScreen = opened.get(opened.size() - 1);
        waitFor(() -> shown(mine, "第一场") != null);
        // Twenty more after the first make 21 published activities; the test expects the first
        // page to fill with these, pushing 第一场 past it.
        for (int i = 1; i <= 20; i++) {
            seedActivity("沙龙" + i);
        }
        // Back on my activities after publishing: it reloads, and the first page is full.
        MyActivitiesActivity.needRefresh = true;
        mineScreen.pause().resume();
        waitFor(() -> shown(mine, "沙龙20") != null);
        ListView list = (ListView) mine.findViewById(R.id.my_activities_lv);
        // To the last row, with the footer under it.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View more = shown(mine, "加载更多");
        assertTrue("the load-more footer is shown under a full page", more != null);
        more.performClick();
        waitFor(() -> {
            // Selected again on each poll because appended rows move the end of the list, and 第一场
            // sits among them.
            list.setSelection(list.getCount() - 2);
            return shown(mine, "第一场") != null;
        });
    }

    @Test
    public void anActivitysTitlePlaceTimesContentAndFormAreChanged() throws Exception {
        String id = seedActivity("旧标题");
        NewActivityDetailActivity detail = openDetail(id, "旧标题");
        ((ViewPager) detail.findViewById(R.id.vp)).setCurrentItem(1);

        // Each pair is the row to tap on the detail's settings page and the new value to type; the
        // row must be shown before the tap, since the pager page may not be laid out yet.
        for (Object[] edit : new Object[][] { { R.id.activity_modify_title_ll, "新标题" }, { R.id.activity_modify_place_ll, "上海" } }) {
            waitFor(() -> detail.findViewById((Integer) edit[0]).isShown());
            detail.findViewById((Integer) edit[0]).performClick();
            ModifyInfoActivity modify = next(detail, ModifyInfoActivity.class);
            ((EditText) modify.findViewById(R.id.modify_info)).setText((String) edit[1]);
            modify.findViewById(R.id.right_text_btn).performClick();
            giveResult(detail, modify);
        }
        // Each value is checked in the server's stored detail, not on screen.
        assertEquals("新标题", detail(id).getString("title"));
        assertEquals("上海", detail(id).getString("site"));

        long oldStart = detail(id).getLong("start_time");
        ShadowLooper.idleMainLooper();
        // The time row asks twice: each picker is moved one year on and confirmed, with 300 ms of
        // looper time in between for the second picker to come up.
        detail.findViewById(R.id.activity_modify_time_ll).performClick();
        turn(detail, R.id.year, 1);
        sure(detail);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        turn(detail, R.id.year, 1);
        sure(detail);
        // The save goes out as a request, so the stored start is polled. One year is at least 365
        // days, so more than 300 days later proves the move.
        waitFor(() -> {
            try {
                return detail(id).getLong("start_time") > oldStart + 300 * 86400;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The seeded two-day gap must still hold, so both times moved together.
        assertEquals(2 * 86400, detail(id).getLong("end_time") - detail(id).getLong("start_time"));

        detail.findViewById(R.id.activity_modify_content_ll).performClick();
        ModifyActivityContentActivity content = next(detail, ModifyActivityContentActivity.class);
        // Waits for the screen to load the seeded "<p>内容</p>"; trim drops the line break the
        // paragraph leaves.
        waitFor(() -> "内容".equals(((RTEditText) content.findViewById(R.id.rtEditText_1)).getText().toString().trim()));
        RTEditText editor = (RTEditText) content.findViewById(R.id.rtEditText_1);
        editor.setText("改过的内容");
        editor.setSelection(editor.length());
        content.findViewById(R.id.rte_toolbar).findViewWithTag("image").performClick();
        shadowOf(content).receiveResult(shadowOf(content).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        content.findViewById(R.id.right_text_btn).performClick();
        giveResult(detail, content);
        assertTrue(Html.fromHtml(detail(id).getString("content")).toString().startsWith("改过的内容"));
        String picture = detail(id).getString("imgurl");
        // As with publishing, the uploaded picture is served from the media host and becomes both
        // the cover and the img src in the content.
        assertTrue(picture, picture.startsWith("http://" + server.mediaDomain() + "/"));
        assertTrue(detail(id).getString("content").contains("src=\"" + picture + "\""));
        // Reopened from my activities, the row loads the picture from that address.
        MyActivitiesActivity mine = open(MyActivitiesActivity.class, null);
        // getCreatedFromResId is -1 when the row's drawable did not come from a resource, meaning
        // it is the loaded picture and not a built-in placeholder.
        waitFor(() -> shown(mine, "新标题") != null && shadowOf(((ImageView) row(shown(mine, "新标题"))
                .findViewById(R.id.my_activities_item_img_iv)).getDrawable()).getCreatedFromResId() == -1);

        detail.findViewById(R.id.activity_modify_apply_ll).performClick();
        ApplySetActivity form = next(detail, ApplySetActivity.class);
        // Deletes the seeded form's single field (公司) after confirmation, then adds 行业, so exactly
        // one field should be stored.
        form.findViewById(R.id.activity_apply_set_item_del_btn).performClick();
        confirmDialog();
        form.findViewById(R.id.activity_apply_set_add_btn).performClick();
        ModifyInfoActivity name = next(form, ModifyInfoActivity.class);
        ((EditText) name.findViewById(R.id.modify_info)).setText("行业");
        name.findViewById(R.id.right_text_btn).performClick();
        giveResult(form, name);
        form.findViewById(R.id.right_text_btn).performClick();
        waitFor(form::isFinishing);
        JSONArray fields = detail(id).getJSONArray("from");
        assertEquals(1, fields.length());
        assertEquals("行业", fields.getJSONObject(0).getString("input_name"));
    }

    @Test
    public void aSignUpIsListedCheckedInExportedAndSignUpClosesAndReopens() throws Exception {
        String id = seedActivity("徒步");
        String guest = newUser("13700000001", "王小花");
        // A guest signs up directly through the server with the form's 公司 field answered; the test
        // requires result "0".
        assertEquals("0", call("{\"action\":\"articleApply\",\"id\":\"" + id + "\",\"user_id\":\"" + guest
                + "\",\"fields\":{\"公司\":\"花店\"}}").getString("result"));

        NewActivityDetailActivity detail = openDetail(id, "徒步");
        ((ViewPager) detail.findViewById(R.id.vp)).setCurrentItem(2);
        waitFor(() -> shown(detail, "王小花") != null);
        // The check-in button of the guest's row, then its confirmation; the row is expected to
        // change to 已签到, and the server to store is_sign "1".
        row(shown(detail, "王小花")).findViewById(R.id.apply_item_sign_btn).performClick();
        confirmDialog();
        waitFor(() -> shown(detail, "已签到") != null);
        assertEquals("1", call("{\"action\":\"articleApplyList\",\"p\":\"1\",\"id\":\"" + id + "\"}")
                .getJSONArray("data").getJSONObject(0).getString("is_sign"));

        detail.findViewById(R.id.apply_export_ll).performClick();
        waitFor(() -> "文件已下载至NvChuang文件夹".equals(ShadowToast.getTextOfLatestToast()));
        // The export is a file under Constants.ACTIVITY_APPLY whose name starts with the title and
        // 报名表; exactly one must exist.
        File[] exports = new File(Constants.ACTIVITY_APPLY).listFiles((dir, file) -> file.startsWith("徒步_报名表_"));
        assertEquals(1, exports.length);
        String table = new String(Files.readAllBytes(exports[0].toPath()), StandardCharsets.UTF_8);
        // Tab-separated: the guest's name, phone and answered company on one line.
        assertTrue(table, table.contains("王小花\t13700000001\t花店"));

        ((ViewPager) detail.findViewById(R.id.vp)).setCurrentItem(0);
        detail.findViewById(R.id.manage_apply_ll).performClick();
        confirmDialog();
        waitFor(() -> shown(detail, "开启报名") != null);
        assertEquals("1", detail(id).getString("state"));

        detail.findViewById(R.id.manage_apply_ll).performClick();
        confirmDialog();
        waitFor(() -> shown(detail, "关闭报名") != null);
        assertEquals("0", detail(id).getString("state"));
    }

    @Test
    public void theQrCodeOfAnActivityIsDownloaded() throws Exception {
        String id = seedActivity("茶话会");
        NewActivityDetailActivity detail = openDetail(id, "茶话会");
        detail.findViewById(R.id.manage_download_qr_code_ll).performClick();
        waitFor(() -> "文件已下载至NvChuang文件夹".equals(ShadowToast.getTextOfLatestToast()));
        File[] codes = new File(Constants.SAVE_ORG_IMG_PATH).listFiles((dir, file) -> file.startsWith("茶话会_二维码_"));
        assertEquals(1, codes.length);
        byte[] png = Files.readAllBytes(codes[0].toPath());
        // A PNG file starts with the byte 0x89 followed by "PNG", so bytes 1 to 3 must read "PNG".
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void aPublishedActivityIsSharedIntoOneOfMyCommunities() throws Exception {
        String id = seedActivity("分享会");
        JSONObject stored = detail(id);
        // Joins community 101 through the server, then caches the joined list the way the app
        // stores it, so the community picker has something to show.
        call("{\"action\":\"communityApply\",\"user_id\":\"" + userId + "\",\"community_id\":\"101\"}");
        // The community tab's list, as the app keeps it.
        JSONArray joined = call("{\"action\":\"getCommunityListV2\",\"user_id\":\"" + userId + "\"}")
                .getJSONObject("data").getJSONArray("list");
        MyApplication.saveCommunityCache(joined.toString());
        // The extras a real publish would hand the success screen, taken from the stored detail
        // where the app would have them.
        Intent published = new Intent(RuntimeEnvironment.getApplication(), DeliverSuccessActivity.class)
                .putExtra(DeliverSuccessActivity.extraId, id).putExtra(DeliverSuccessActivity.extraTitle, "分享会")
                .putExtra(DeliverSuccessActivity.extraContent, "内容").putExtra(DeliverSuccessActivity.extraImage, "")
                .putExtra(DeliverSuccessActivity.extraType, "1").putExtra(DeliverSuccessActivity.extraUrl, stored.getString("url"))
                .putExtra(DeliverSuccessActivity.extraStartTime, stored.getString("start_time"));
        DeliverSuccessActivity success = open(DeliverSuccessActivity.class, published);

        success.findViewById(R.id.deliver_success_community_rl).performClick();
        MyCommunitiesActivity communities = next(success, MyCommunitiesActivity.class);
        // The test requires this name to be absent from the picker; the list is expected to hold
        // only the cached communities.
        assertTrue(shown(communities, "女创读书会") == null);
        ListView list = (ListView) communities.findViewById(R.id.my_communities_lv);
        // Picks the row by its view, as a tap on the list would.
        list.performItemClick(row(shown(communities, "女创社群")), 0, 0);
        waitFor(communities::isFinishing);

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The community's feed shows it on top and opens it as a topic.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), NewMainCommunityActivity.class).putExtra("model",
                new Gson().fromJson(joined.getJSONObject(0).toString(), CloudCommnunityModel.class));
        NewMainCommunityActivity feed = open(NewMainCommunityActivity.class, home);
        waitFor(() -> shown(feed, "分享会") != null);
        row(shown(feed, "分享会")).performClick();
        CommunityDetailActivity topic = next(feed, CommunityDetailActivity.class);
        waitFor(() -> shown(topic, "分享会") != null);
    }

    @Test
    public void aStoragePermissionRefusedForGoodOpensTheSettingsScreen() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyActivitiesActivity mine = open(MyActivitiesActivity.class, null);
        mine.findViewById(R.id.my_activities_publish_activity_btn).performClick();
        // Refused with "never ask again": the system answers at once, leaving no rationale to show.
        ShadowActivity.PermissionsRequest asked = shadowOf(mine).getLastRequestedPermission();
        // The result is handed back by hand, since Robolectric shows no system dialog.
        mine.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(mine).getNextStartedActivity().getAction());
    }

    @Test
    public void anEndBeforeTheStartGetsTheAppsMessageAndNothingIsPublished() throws Exception {
        EditActivityActivity edit = open(EditActivityActivity.class, null);
        ((EditText) edit.findViewById(R.id.activity_title_et)).setText("夜跑");
        edit.findViewById(R.id.activity_start_time_tv).performClick();
        // Start one year ahead; the end picker then goes one year back, to a year before the
        // start.
        turn(edit, R.id.year, 1);
        sure(edit);
        edit.findViewById(R.id.activity_end_time_tv).performClick();
        // A year back: a day back would stay on the 1st of a month.
        turn(edit, R.id.year, -1);
        sure(edit);
        ((EditText) edit.findViewById(R.id.activity_place_et)).setText("奥森");
        ((RTEditText) edit.findViewById(R.id.rtEditText_1)).setText("一起跑");

        edit.findViewById(R.id.right_text_btn).performClick();
        // The app's message for an end before the start must appear.
        closeTip(edit, R.id.editor_tip_tv, "结束时间不能早于开始时间");
        assertFalse(edit.isFinishing());
        // Nothing was seeded in this test, so the organiser's published list must stay empty.
        assertEquals(0, myArticles().length());
    }

    /** A small PNG, as a gallery would hand one over. */
    private static File picture() throws Exception {
        // A temp file, so each call gives a new path.
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument has no effect, since the format is lossless;
            // try-with-resources closes the stream before the file is handed over.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
