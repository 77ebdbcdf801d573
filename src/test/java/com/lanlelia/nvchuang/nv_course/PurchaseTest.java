/*
 * Robolectric tests of buying and collecting against a local test backend, each with a freshly
 * logged-in user. They open a store course's details and pay with WeChat Pay, which is not there
 * so the order stays unpaid, or with a balance granted on the backend, where the balance decides
 * success. The wallet, purchase records and my-courses screens then check the result. The
 * membership screen's order is checked when the screen resumes, and the collections list's
 * uncollect and pull-to-refresh are exercised. Results are checked both on screen and by calling
 * the backend's actions directly through call.
 */
package com.lanlelia.nvchuang.nv_course;

import static com.lanlelia.nvchuang.TestBackend.row;
import static com.lanlelia.nvchuang.TestBackend.texts;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.nv_me.NvMyBalanceActivity;
import com.lanlelia.nvchuang.nv_me.NvMyBuyRecordActivity;
import com.lanlelia.nvchuang.nv_me.NvMyCollectionActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PurchaseTest {

    /**
     * Backend started for each test; giveBalance and markBought on it set up the user's money and
     * holdings.
     */
    private BackendServer server;

    /**
     * Id of the user logged in by setUp, used for the backend calls the tests make directly.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        userId = TestBackend.loggedInUser("13800003001", "secret");
    }

    /**
     * Sends the JSON request as a string and parses the JSON answer.
     */
    private JSONObject call(JSONObject request) throws Exception {
        return new JSONObject(server.call(request.toString()));
    }

    /** The list once a row shows the text. */
    private static ListView listShowing(Activity screen, int id, String text) {
        // The list is looked up again on every check because it may not exist yet.
        waitFor(() -> row((ListView) screen.findViewById(id), text) != null);
        return (ListView) screen.findViewById(id);
    }

    /** Store course 201's details, as the store list opens them, once they show the price. */
    private ActivityController<NvCourseStoreDetailActivity> openCourse() {
        // Course 201 with its title, under the screen's own extra keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NvCourseStoreDetailActivity.class)
                .putExtra(NvCourseStoreDetailActivity.courseIdExtra, "201")
                .putExtra(NvCourseStoreDetailActivity.titleExtra, "女性领导力");
        ActivityController<NvCourseStoreDetailActivity> detail = Robolectric.buildActivity(NvCourseStoreDetailActivity.class, intent).setup();
        // The price text is the sign that the details have loaded.
        waitFor(() -> "￥ 99.00".equals(((TextView) detail.get().findViewById(R.id.nv_course_detail_price_tv)).getText().toString()));
        return detail;
    }

    /** Taps buy and picks the pay way (0 WeChat Pay, 1 the balance) in the sheet it shows. */
    private static void buy(NvCourseStoreDetailActivity detail, int way) {
        detail.findViewById(R.id.nv_course_detail_buy_btn).performClick();
        // The pay sheet reuses share buttons: 0 picks the first, any other value the second.
        ShadowDialog.getLatestDialog().findViewById(way == 0 ? R.id.share_wechat_dynamic_button
                : R.id.share_wechat_circle_dynamic_button).performClick();
        // Runs what the tap posted, so the next step sees its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String myCourses() throws Exception {
        // The data field as raw JSON text, "[]" when no course is held.
        return call(new JSONObject().put("action", "courseMyList").put("p", "1").put("user_id", userId)).getString("data");
    }

    @Test
    public void theStoreListsItsCoursesAndACourseShowsItsPrice() {
        Activity store = Robolectric.buildActivity(NvCourseStoreActivity.class).setup().get();
        // Each course row joins teacher and title; no one has watched course 201 yet.
        ListView list = listShowing(store, R.id.nv_course_store_lv, "李老师 《女性领导力》");
        assertTrue(texts(row(list, "李老师 《女性领导力》")).contains("0人观看"));

        row(list, "李老师 《女性领导力》").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap only records the start; openCourse then opens the same screen with the same
        // extras.
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(NvCourseStoreDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("201", opened.getStringExtra(NvCourseStoreDetailActivity.courseIdExtra));
        NvCourseStoreDetailActivity detail = openCourse().get();
        assertEquals("女性领导力", ((TextView) detail.findViewById(R.id.middle_tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nv_course_detail_buy_toolbar).getVisibility());
    }

    @Test
    public void buyingWithWeChatPayLeavesTheCourseUnbought() throws Exception {
        ActivityController<NvCourseStoreDetailActivity> controller = openCourse();
        NvCourseStoreDetailActivity detail = controller.get();
        buy(detail, 0);
        // The order is made and handed to WeChat, which is not there; coming back checks it.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(detail, "outTradeNo")));
        // pause then resume stands in for coming back from WeChat, which sets off the order check;
        // an empty outTradeNo afterwards shows the check finished.
        controller.pause().resume();
        waitFor(() -> "".equals(ReflectionHelpers.getField(detail, "outTradeNo")));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.nv_course_detail_buy_toolbar).getVisibility());
        assertEquals("[]", myCourses());
    }

    @Test
    public void buyingWithTheBalanceWhileItIsShortFails() throws Exception {
        // Balances are counted in fen: 9899 is ￥98.99, one fen short of the ￥99.00 price.
        server.giveBalance(userId, 9899);
        NvCourseStoreDetailActivity detail = openCourse().get();
        buy(detail, 1);
        ((com.lanlelia.nvchuang.community.used.CustomDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();

        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nv_course_detail_buy_toolbar).getVisibility());
        // The failed payment leaves the balance at 9899.
        assertEquals("9899", call(new JSONObject().put("action", "userBalance").put("user_id", userId).put("device", "1"))
                .getJSONObject("data").getString("android_money"));
    }

    @Test
    public void withAGivenBalanceBuyingWithTheBalanceSucceedsAndTheWalletRecordsAndMyCoursesShowIt() throws Exception {
        // 10000 fen is ￥100.00; paying ￥99.00 leaves 100 fen, shown as ￥ 1.00 in the wallet below.
        server.giveBalance(userId, 10000);
        NvCourseStoreDetailActivity detail = openCourse().get();
        buy(detail, 1);
        ((com.lanlelia.nvchuang.community.used.CustomDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        // Bought: the details come back with the audio and video buttons instead of buy.
        waitFor(() -> detail.findViewById(R.id.nv_course_detail_type_toolbar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.nv_course_detail_buy_toolbar).getVisibility());

        NvMyBalanceActivity wallet = Robolectric.buildActivity(NvMyBalanceActivity.class).setup().get();
        waitFor(() -> "￥ 1.00".equals(((TextView) wallet.findViewById(R.id.nv_my_balance_value_tv)).getText().toString()));

        NvMyBuyRecordActivity records = Robolectric.buildActivity(NvMyBuyRecordActivity.class).setup().get();
        ListView recordList = listShowing(records, R.id.nv_my_buy_record_lv, "女性领导力");
        // The record row shows the amount paid and that it came from the balance.
        assertTrue(texts(row(recordList, "女性领导力")).contains("￥ 99.00 余额支付"));

        NvMyCoursesActivity mine = Robolectric.buildActivity(NvMyCoursesActivity.class).setup().get();
        listShowing(mine, R.id.nv_my_course_lv, "女性领导力");
    }

    @Test
    public void theMembershipScreenListsTheTypesAndStaysUnpaid() throws Exception {
        ActivityController<NvChuangPayActivity> controller = Robolectric.buildActivity(NvChuangPayActivity.class).setup();
        NvChuangPayActivity pay = controller.get();
        ListView types = listShowing(pay, R.id.pay_lv, "源创价");
        assertTrue(texts(types).contains("年度价"));

        ShadowLog.clear();
        // Cleared just before the tap, so only log lines from this order count.
        pay.findViewById(R.id.pay_footer_btn).performClick();
        waitFor(() -> !"".equals(ReflectionHelpers.getField(pay, "outTradeNo")));
        controller.pause().resume();
        // The app's log of the check's answer is the only sign that it has come.
        waitFor(() -> logged("userPayCheck : "));
        assertFalse(pay.isFinishing());
        // is_have stays 0 for membership type 101 after the unpaid check.
        assertEquals(0, call(new JSONObject().put("action", "courseTypeDetails").put("user_id", userId)
                .put("course_type_id", "101")).getJSONObject("data").getInt("is_have"));
    }

    @Test
    public void theMembershipScreenClosesOnceThePayCheckFindsTheMembershipHeld() {
        ActivityController<NvChuangPayActivity> controller = Robolectric.buildActivity(NvChuangPayActivity.class).setup();
        NvChuangPayActivity pay = controller.get();
        listShowing(pay, R.id.pay_lv, "源创价");
        ShadowLog.clear();
        pay.findViewById(R.id.pay_footer_btn).performClick();
        // Waits until the order's answer is logged before marking the membership held, so the
        // check on resume finds it held.
        waitFor(() -> logged("userPay : {\"appApiParameters\""));
        server.markBought(userId, "user_type", "1");
        controller.pause().resume();

        waitFor(pay::isFinishing);
        // The result code is 0, Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(pay).getResultCode());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCollectionsListWhatWasCollectedAndUncollectRemovesIt() throws Exception {
        // Creates an article through the backend; data.id is its id, used to collect it.
        String articleId = call(new JSONObject().put("action", "articleEdit").put("save", "add").put("user_id", userId)
                .put("id", "0").put("title", "创业路上").put("type", "0").put("content", "<p>创业路上</p>")
                .put("is_issue", "1")).getJSONObject("data").getString("id");
        // Collected on the feed's article screen.
        call(new JSONObject().put("action", "articleCourseCollectEdit").put("relate_id", articleId)
                .put("user_id", userId).put("state", "0").put("type", "0"));
        // And a bought store course collected in its player.
        server.markBought(userId, "course", "201");
        Intent play = new Intent(RuntimeEnvironment.getApplication(), NewNvCourseVideoActivity.class)
                .putExtra(NewNvCourseVideoActivity.courseIdExtra, "201").putExtra(NewNvCourseVideoActivity.courseTitleExtra, "女性领导力");
        ActivityController<NewNvCourseVideoActivity> player = Robolectric.buildActivity(NewNvCourseVideoActivity.class, play).setup();
        TextView collectCount = (TextView) player.get().findViewById(R.id.nv_media_toolbar_collection_counts_tv);
        waitFor(() -> "0".equals(collectCount.getText().toString()));
        player.get().findViewById(R.id.nv_media_toolbar_collect_rl).performClick();
        waitFor(() -> "1".equals(collectCount.getText().toString()));
        // The player is destroyed before the collections screen opens.
        player.pause().stop().destroy();

        NvMyCollectionActivity collections = Robolectric.buildActivity(NvMyCollectionActivity.class).setup().get();
        ListView list = listShowing(collections, R.id.nv_my_collection_lv, "创业路上");
        listShowing(collections, R.id.nv_my_collection_lv, "女性领导力");
        // A collected course opens the store details of that course.
        row(list, "女性领导力").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(collections).getNextStartedActivity();
        assertEquals(NvCourseStoreDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("201", opened.getStringExtra(NvCourseStoreDetailActivity.courseIdExtra));

        TextView cancel = (TextView) row(list, "创业路上").findViewById(R.id.nv_me_my_collection_item_cancel_btn);
        assertEquals("取消收藏", cancel.getText().toString());
        cancel.performClick();
        // The row stays in the list with its button turned back to collect until the list is
        // reloaded.
        waitFor(() -> "收藏".equals(((TextView) row(list, "创业路上").findViewById(R.id.nv_me_my_collection_item_cancel_btn)).getText().toString()));
        JSONArray left = call(new JSONObject().put("action", "articleCourseCollectList").put("user_id", userId).put("p", "1"))
                .getJSONArray("data");
        // On the backend only course 201 is still collected.
        assertEquals(1, left.length());
        assertEquals("201", left.getJSONObject(0).getString("id"));
        // Pulled down, the list is loaded again without it.
        long down = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        list.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 5, 605, 0));
        list.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 5, 605, 0));
        waitFor(() -> row(list, "创业路上") == null);
        assertTrue(row(list, "女性领导力") != null);
    }

    private static boolean logged(String start) {
        // The screens log backend answers under the tag "llh", each starting with the action's
        // name.
        return ShadowLog.getLogsForTag("llh").stream().anyMatch(l -> l.msg.startsWith(start));
    }
}
