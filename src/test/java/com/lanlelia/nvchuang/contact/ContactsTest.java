/*
 * Drives the contact screens end to end under Robolectric, against a backend started fresh for
 * each test. Users are made through direct server calls (register, log in for the id, edit the
 * profile), and friendships, labels and class memberships are seeded the same way before the UI is
 * touched. logIn then goes through the real login screen and opens the main tabs on the contact
 * tab. From there each step finds a shown text or a view id, clicks it, and builds the next
 * activity from the intent the last one started. Only one main-tabs controller is alive at a time,
 * and the next logIn or tearDown tears it down.
 */
package com.lanlelia.nvchuang.contact;

import static com.lanlelia.nvchuang.TestBackend.login;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;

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

    /**
     * Static, so it is not reset between tests and phone numbers never repeat within a run. Each
     * user() call increments it before formatting.
     */
    private static int lastPhone = 0;

    /**
     * Started anew in setUp, so data seeded in one test is not seen by another.
     */
    private BackendServer server;
    /**
     * The open main tabs. They are kept so the next logIn or tearDown can pause, stop and destroy
     * them before anything else opens.
     */
    private ActivityController<MainTabActivity> mainTabs;
    /**
     * Ids of users whose CService was already created in this test. Set.add returns false on a
     * repeat, so the service is built only on a user's first login.
     */
    private final Set<String> imStarted = new HashSet<String>();

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Null when the test never logged anyone in.
        if (mainTabs != null) {
            mainTabs.pause().stop().destroy();
        }
    }

    /** A registered user with a name, company and job; answers {phone, id}. */
    private String[] user(String name, String company) throws Exception {
        // The counter is zero-padded to four digits, so the third user gets 13700000003. Past 9999
        // the number grows longer than eleven digits.
        String phone = String.format("1370000%04d", ++lastPhone);
        // Asks for a code so the server holds one that lastCode can hand to the register call.
        server.call("{\"action\":\"sendCode\",\"reg\":\"0\",\"phone\":\"" + phone + "\"}");
        server.call(new JSONObject().put("action", "userRegister").put("phone", phone).put("password", "pw")
                .put("code", server.lastCode(phone)).put("source", "0").toString());
        // Logs in through the API only to read the new user's _id. Every later call keys on that
        // id.
        String id = new JSONObject(server.call("{\"action\":\"login\",\"user_login\":\"" + phone
                + "\",\"user_pwd\":\"pw\"}")).getJSONObject("data").getString("_id");
        // The name, company and job set here are the texts that searches, cards and lists are
        // later matched against.
        server.call(new JSONObject().put("action", "userEdit").put("current_uid", id).put("data",
                new JSONObject().put("user_name", name).put("user_company", company).put("user_job", "经理")
                        .put("user_icon", "http://icon.example/" + id + "avatar")).toString());
        return new String[] { phone, id };
    }

    /** The user asks to join class 1011 and its representative approves, as her audit screen does. */
    private void joinClass(String[] user) throws Exception {
        // Every join makes a fresh representative, which is another user and another lastPhone
        // increment.
        String rep = user("任代表", "任氏")[1];
        server.call("{\"action\":\"classRepresentative\",\"class_id\":\"1011\",\"user_id\":\"" + rep + "\"}");
        server.call("{\"action\":\"applyJoinClass\",\"current_uid\":\"" + user[1] + "\",\"class_id\":\"1011\"}");
        // Approves every row of the representative's list whose examine_user is "0", each by its
        // own id. Any other such application to class 1011 pending at that moment is approved
        // along with this one.
        JSONArray rows = new JSONObject(server.call("{\"action\":\"examine\",\"class_id\":\"1011\",\"current_uid\":\""
                + rep + "\"}")).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if ("0".equals(rows.getJSONObject(i).getString("examine_user"))) {
                server.call("{\"action\":\"examineOperate\",\"operate\":\"1\",\"examine_id\":\""
                        + rows.getJSONObject(i).getString("id") + "\",\"current_uid\":\"" + rep + "\"}");
            }
        }
    }

    /**
     * a sends a request, and b answers it by the message_id returned from friendAdd. The tests
     * that use this then count the two as friends.
     */
    private void befriend(String[] a, String[] b) throws Exception {
        JSONObject sent = new JSONObject(server.call(new JSONObject().put("action", "friendAdd")
                .put("current_uid", a[1]).put("user_id", b[1]).put("message", "hi").toString()));
        server.call(new JSONObject().put("action", "friendMsg").put("current_uid", b[1]).put("type", "1")
                .put("user_id", a[1]).put("message_id", sent.getString("message_id")).toString());
    }

    /**
     * Logs the user in through LoginActivity, runs the services it starts (DService; CService on
     * the user's first login in this test, as ImLoginHelper starts it) and opens the main tabs on
     * the contact tab, waiting until it has drawn the friend list that DService loaded.
     */
    private MainTabActivity logIn(String[] user) {
        // Tears down the previous user's tabs first, so two main-tab activities never run at once.
        if (mainTabs != null) {
            mainTabs.pause().stop().destroy();
        }
        LoginActivity login = login(user[0], "pw");
        // The login screen finishing marks a completed login.
        waitFor(login::isFinishing);
        // Waits until the application holds a non-empty user signature, which the services and
        // screens opened next appear to need.
        waitFor(() -> !MyApplication.getUserSig().isEmpty());
        if (imStarted.add(user[1])) {
            // Robolectric does not run started services by itself, so they are created here by
            // hand.
            Robolectric.buildService(CService.class).create();
        }
        // The tabs are built from the intent the login screen started, so they get the same extras
        // as on a real launch.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        mainTabs = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        // DService is created only after the tabs exist. Its friend list is what the contact tab
        // is then waited on to draw.
        Robolectric.buildService(DService.class).create();
        MainTabActivity main = mainTabs.get();
        tap(main, main.getString(R.string.main_menu_contact));
        // A static flag on the activity. It is cleared once the loading dialog is gone.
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
        // A hidden or gone view ends the walk for its whole subtree, so texts in hidden parts
        // never show up.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Depth-first, one text per line. Assertions such as "name\ngreeting\nbutton"
            // therefore depend on the layout order within a row. Buttons and edit fields count as
            // TextViews too.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Whether a shown view on the activity's screen holds exactly this text. */
    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The shown view holding exactly this text, or null. */
    private static TextView find(View view, String text) {
        // Uses the same pruning as collect and returns the first depth-first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only a match of the whole text counts, not a substring.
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
        // Climbs from the text view to the first ancestor with a click listener. If a list is
        // reached first, the row is clicked as an item, because list rows take clicks through the
        // list's item listener rather than their own. If nothing on the way has a listener, the
        // top view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // The position counts header rows, so it lines up with the adapter ids the list's
                // listener receives.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Peeking waits without consuming the intent. The get below then consumes it, so the next
        // open sees only later starts.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private JSONArray friendsOf(String[] user) throws Exception {
        // The friend data is an object of arrays. Each entry's real_name is flattened into one
        // array in key-iteration order, so the tests only compare lists of zero or one name.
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
        // a puts two labels on b, so b's card should hold two tag views.
        for (String label : new String[] { "热心", "爱读书" }) {
            server.call(new JSONObject().put("action", "labelSave").put("current_uid", b[1]).put("from_uid", a[1])
                    .put("label", label).put("status", "0").toString());
        }
        // b's first login, which also creates her CService, is done before a acts. Her later logIn
        // then skips it.
        logIn(b);
        logIn(a);

        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("friend_id", b[1])).setup().get();
        ViewGroup tags = (ViewGroup) card.findViewById(R.id.tag_container);
        // Waits until the card has drawn both labels, so there is a count to compare after the
        // reload.
        waitFor(() -> tags.getChildCount() == 2);
        tap(card, "加好友");
        ModifyInfoActivity greeting = open(card, ModifyInfoActivity.class);
        ((EditText) greeting.findViewById(R.id.modify_info)).setText("我是安娜，想认识你");
        greeting.findViewById(R.id.right_text_btn).performClick();
        waitFor(greeting::isFinishing);
        // Back on the card, which reloads the profile and its labels: each label is shown once.
        shadowOf(card).receiveResult(greeting.getIntent(), shadowOf(greeting).getResultCode(),
                shadowOf(greeting).getResultIntent());
        waitFor(() -> !card.progressDialog.isShowing());
        // Still two rather than four, so the reload did not add the same labels again.
        assertEquals(2, tags.getChildCount());

        MainTabActivity mainB = logIn(b);
        click(mainB, R.id.contact_view_new_friend_ll);
        NewFriendsActivity requests = open(mainB, NewFriendsActivity.class);
        // The request row reads name, greeting, then the accept button, in that order.
        assertTrue(texts(requests).contains("安娜\n我是安娜，想认识你\n同意"));
        tap(requests, "同意");
        waitFor(() -> texts(requests).contains("已同意"));
        // Accepting also puts the sender on b's own contact list.
        waitFor(() -> texts(mainB).contains("安娜"));

        MainTabActivity mainA = logIn(a);
        waitFor(() -> texts(mainA).contains("白雪"));
        // The server side agrees as well: a has exactly one friend.
        assertEquals("[\"白雪\"]", friendsOf(a).toString());
    }

    @Test
    public void searchingANameListsThePersonAndOpensTheirCard() throws Exception {
        String[] a = user("安娜", "安氏");
        String[] b = user("司徒静", "静山公司");
        logIn(a);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_view_input_et)).setText("司徒");
        // A finger on the row, as on a device, so the view on top at that point takes it.
        waitFor(() -> find(search.getWindow().getDecorView(), "司徒静") != null);
        // A point one pixel inside the text's top-left corner. A down and an up at the same spot
        // and time make a plain tap there.
        int[] at = new int[2];
        find(search.getWindow().getDecorView(), "司徒静").getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        search.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        search.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));

        ContactDetailActivity card = open(search, ContactDetailActivity.class);
        assertEquals(b[1], card.getIntent().getStringExtra("friend_id"));
        // The card joins company and job with two spaces.
        waitFor(() -> texts(card).contains("静山公司  经理"));
    }

    @Test
    public void aLoadMoreThatFailedLoadsTheSamePageWhenTriedAgain() throws Exception {
        String[] a = user("安娜", "安氏");
        // With 21 matches, the first page fills 20 rows and one is left for the next page. a's own
        // name does not match the query.
        for (int i = 1; i <= 21; i++) {
            user("会员" + i, "会社");
        }
        logIn(a);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_view_input_et)).setText("会员");
        ListView list = (ListView) search.findViewById(R.id.search_view_lv);
        // 22 is 20 rows plus the header and the footer.
        waitFor(() -> list.getCount() == 20 + 2); // with the header and the footer
        // Scrolls so the footer is laid out and visible, since find skips views that are not
        // shown.
        list.setSelection(list.getCount() - 2); // to the last row, with the footer under it
        // A server started and stopped at once leaves a base url with nothing listening, so the
        // next request fails.
        BackendServer stopped = BackendServer.start();
        stopped.stop();
        ApiRequest.baseUrl = stopped.baseUrl();
        tap(search, "加载更多");
        waitFor(() -> shows(search, "网络错误 :("));

        ApiRequest.baseUrl = server.baseUrl();
        tap(search, "加载更多");
        // Exactly one more row (21 + 2) means the retry fetched the second page. It did not skip
        // past it, and it did not load the first page again.
        waitFor(() -> list.getCount() == 21 + 2);
    }

    @Test
    public void aCardShowsTheCommonFriendsAndListsThem() throws Exception {
        String[] a = user("安娜", "安氏");
        String[] b = user("白雪", "白氏");
        String[] c = user("陈晨", "陈氏");
        // c is a friend of both a and b, so c is their only common friend, hence "1 人". b is not
        // a's friend, so the card offers "加好友".
        befriend(a, c);
        befriend(c, b);
        logIn(a);

        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("friend_id", b[1])).setup().get();
        waitFor(() -> texts(card).contains("1 人") && texts(card).contains("加好友"));
        click(card, R.id.contact_detail_common_friends_ll);

        CommonFriendsActivity common = open(card, CommonFriendsActivity.class);
        waitFor(() -> texts(common).contains("陈晨"));
    }

    @Test
    public void aRequestToSomeoneAlreadyInTheFriendListIsNotSent() throws Exception {
        String[] a = user("安娜", "安氏");
        String[] b = user("白雪", "白氏");
        befriend(a, b);
        MainTabActivity main = logIn(a);
        waitFor(() -> texts(main).contains("白雪"));

        // The greeting screen is opened directly for b, who is already a's friend.
        ModifyInfoActivity greeting = Robolectric.buildActivity(ModifyInfoActivity.class, new Intent()
                .putExtra("key", 311).putExtra("title", "验证信息").putExtra("value", "我是安娜")
                .putExtra("friend_id", b[1])).setup().get();
        greeting.findViewById(R.id.right_text_btn).performClick();
        // The refusal shows as a tip on the same screen, not as a finished activity.
        waitFor(() -> "对方已经成为您的好友了".equals(((TextView) greeting.findViewById(R.id.modify_info_tip_tv)).getText().toString()));
    }

    @Test
    public void aFriendDeletedFromTheListLeavesBothLists() throws Exception {
        String[] a = user("安娜", "安氏");
        String[] b = user("白雪", "白氏");
        befriend(a, b);
        MainTabActivity main = logIn(a);

        // A long press on the row asks for confirmation, and the dialog's "确定" deletes the friend.
        longPress(main, "白雪");
        tapInDialog("确定");
        waitFor(() -> !texts(main).contains("白雪"));

        // The server no longer lists either user as a friend of the other.
        assertEquals("[]", friendsOf(b).toString());
        assertEquals("[]", friendsOf(a).toString());
    }

    @Test
    public void anUnverifiedUserCannotOpenASchoolOfTheDirectory() throws Exception {
        // a never joins a class, unlike in the next test.
        String[] a = user("安娜", "安氏");
        MainTabActivity main = logIn(a);
        click(main, R.id.contact_view_global_ll);

        GlobalContactActivity schools = open(main, GlobalContactActivity.class);
        tap(schools, "北京大学");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog).contains("非认证用户无法查看"));
        // Only the dialog appears. No screen is started from the directory.
        assertNull(shadowOf(schools).getNextStartedActivity());
    }

    @Test
    public void aVerifiedMemberBrowsesASchoolItsClassesAndClassmates() throws Exception {
        String[] a = user("安娜", "安氏");
        // An approved member of class 1011 counts as verified, which the directory requires.
        joinClass(a);
        MainTabActivity main = logIn(a);
        click(main, R.id.contact_view_global_ll);
        GlobalContactActivity first = open(main, GlobalContactActivity.class);
        waitFor(() -> shows(first, "北京大学"));
        // Finished, so the next click opens a new directory activity.
        first.finish();

        // Opened again, the directory comes from the copy the first opening stored.
        click(main, R.id.contact_view_global_ll);
        GlobalContactActivity schools = open(main, GlobalContactActivity.class);
        tap(schools, "北京大学");
        GlobalClassmatesActivity alumni = open(schools, GlobalClassmatesActivity.class);
        waitFor(() -> texts(alumni).contains("刘洋"));
        // The school's alumni list includes a herself.
        assertTrue(texts(alumni).contains("周敏") && texts(alumni).contains("安娜"));

        click(alumni, R.id.class_rl);
        ClassesTypeActivity kinds = open(alumni, ClassesTypeActivity.class);
        tap(kinds, "MBA一班");
        ClassmatesActivity classmates = open(kinds, ClassmatesActivity.class);
        waitFor(() -> texts(classmates).contains("陈静"));
        assertTrue(texts(classmates).contains("周敏"));
        // 刘洋 is of the school but not of this class.
        assertTrue(!texts(classmates).contains("刘洋"));

        // Another school's classes, opened while the first school's are still open, are its own.
        tap(schools, "清华大学");
        GlobalClassmatesActivity others = open(schools, GlobalClassmatesActivity.class);
        click(others, R.id.class_rl);
        ClassesTypeActivity otherKinds = open(others, ClassesTypeActivity.class);
        waitFor(() -> shows(otherKinds, "MBA二班"));
        assertTrue(!shows(otherKinds, "MBA一班"));
    }

    @Test
    public void aCommunityAddressBookListsItsClassesAndStudents() throws Exception {
        String[] a = user("安娜", "安氏");
        MainTabActivity main = logIn(a);

        // The community address book is entered from an entry on the contact tab.
        tap(main, "女创学院");
        CommunityClassesActivity books = open(main, CommunityClassesActivity.class);
        tap(books, "1期-创业班");
        CommunityClassmatesActivity students = open(books, CommunityClassmatesActivity.class);
        waitFor(() -> texts(students).contains("孙婷"));
        assertTrue(texts(students).contains("周敏"));
        assertTrue(!texts(students).contains("陈静"));
    }

    @Test
    public void suggestedClassesAreAppliedForReportedAndListedUnderMyClasses() throws Exception {
        String[] a = user("安娜", "安氏");
        // With an application to class 1011 already made before login, the tip is expected to list
        // the school but not that class.
        server.call("{\"action\":\"applyJoinClass\",\"current_uid\":\"" + a[1] + "\",\"class_id\":\"1011\"}");
        MainTabActivity main = logIn(a);

        // The main tabs start this tip on their own after login.
        AddClassTipActivity tip = open(main, AddClassTipActivity.class);
        assertTrue(texts(tip).contains("北京大学"));
        assertTrue(!shows(tip, "MBA一班"));
        // Applies for the first suggested class from the tip.
        tip.findViewById(R.id.add_class_tip_item_status_btn).performClick();
        waitFor(() -> texts(tip).contains("申请已提交, 请耐心等待审核"));

        // The footer tip opens the form for reporting a class that is not listed.
        click(tip, R.id.add_class_tip_footer_tip_tv);
        ClassInfoFeedBackActivity report = open(tip, ClassInfoFeedBackActivity.class);
        ((EditText) report.findViewById(R.id.class_info_feed_back_name_et)).setText("光华管理学院 MBA三班");
        report.findViewById(R.id.class_info_feed_back_submit_btn).performClick();
        waitFor(report::isFinishing);

        MyClassesActivity mine = Robolectric.buildActivity(MyClassesActivity.class).setup().get();
        // Both the class applied for before login and the one applied for from the tip appear
        // under my classes.
        waitFor(() -> texts(mine).contains("MBA一班") && texts(mine).contains("EMBA一班"));
        // A direct apply to class 1012 is answered with the already-applied message.
        JSONObject again = new JSONObject(server.call("{\"action\":\"applyJoinClass\",\"current_uid\":\"" + a[1]
                + "\",\"class_id\":\"1012\"}"));
        assertEquals("已提交过申请, 请耐心等待审核", again.getString("message"));
    }

    @Test
    public void aMemberInvitesClassmatesBySms() throws Exception {
        String[] a = user("安娜", "安氏");
        joinClass(a);
        logIn(a);

        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        click(invite, R.id.invite_ll);
        InviteClassesActivity classes = open(invite, InviteClassesActivity.class);
        tap(classes, "MBA一班");
        tapInDialog("短信邀请");

        // The SMS is opened as a view of "sms:", with a body made of the inviter's name, the
        // class's full name and an invite link ending in the class id.
        Intent sms = shadowOf(classes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals("安娜邀请您加入北京大学光华管理学院2014级MBA一班通讯录  " + server.baseUrl() + "invite/1011",
                sms.getStringExtra("sms_body"));
    }

    /** Long-presses the row holding the text on the activity's screen. */
    private static void longPress(Activity activity, String text) {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        // Unlike tap, this has no list handling. It long-presses the first long-clickable view on
        // the way up, or the top view if there is none.
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    /** Clicks the button with this text in the dialog shown last. */
    private static void tapInDialog(String text) {
        // Waits for the latest dialog and for the text inside it, since a dialog can be found
        // before its content is.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * Same as the activity version, but over the dialog's own window.
     */
    private static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Waits for the view with this id on the activity's screen and clicks it. */
    private static void click(Activity activity, int id) {
        // Waits until the view with this id is in the hierarchy. A view that exists but is hidden
        // still gets the click.
        waitFor(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
    }
}
