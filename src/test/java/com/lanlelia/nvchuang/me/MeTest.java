/*
 * Robolectric tests that drive the me tab and the screens it opens, end to end, against the
 * BackendServer that TestBackend starts before each test. Each test logs a user in, taps views to
 * open child activities, and fills them in. When a child finishes, the test itself passes the
 * child's result to the parent through closesInto. Every background request is awaited with
 * waitFor or a main-looper idle. Checks cover the text on screen and the backend's stored data,
 * which is read back by sending JSON actions straight to the server through call.
 */
package com.lanlelia.nvchuang.me;

import static com.lanlelia.nvchuang.TestBackend.tapTab;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.main.AddPersonInfoTipActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.set.SetActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Set again by setUp before every test. call and the inline server.call reads send their JSON
     * to it, and mediaDomain and lastCode read from it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // TestBackend.start hands back the server that the app under test talks to, so each test's
        // requests and checks meet the same backend.
        server = TestBackend.start();
    }

    /** The main tabs with the me tab shown. */
    private static MainTabActivity meTab() {
        // setup() takes the activity through create, start and resume. tapTab then switches to the
        // me tab. The wait ends once the me tab's user header is in the view tree, because until
        // then findViewById on its rows returns null.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tapTab(main, R.string.main_menu_me);
        waitFor(() -> main.findViewById(R.id.me_user_info_ll) != null);
        return main;
    }

    /**
     * The main tabs with the me tab shown a second time: the me tab loads the points and the class
     * representative's row when it is shown after being hidden.
     */
    private static MainTabActivity meTabShownAgain() {
        MainTabActivity main = meTab();
        // Tapping another tab and then the me tab again hides the me tab and shows it once more.
        tapTab(main, R.string.main_menu_nv_dynamic);
        tapTab(main, R.string.main_menu_me);
        // The idle runs whatever showing the tab again posted to the main looper, before callers
        // start waiting on the points or class rows.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The reply of one action the test sends itself, as the app would post it. */
    private JSONObject call(String... pairs) throws Exception {
        // pairs alternate key and value, so call("action","eduList","current_uid","7") sends
        // {"action":"eduList","current_uid":"7"}. An odd count makes pairs[i + 1] throw.
        JSONObject request = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is put as a String, so numeric fields such as begin_year go out as
            // "2006" rather than 2006.
            request.put(pairs[i], pairs[i + 1]);
        }
        // server.call takes and returns JSON text, which is parsed here so callers can read fields
        // such as data or result.
        return new JSONObject(server.call(request.toString()));
    }

    /** Starts the screen that from has just asked for. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Runs the work that the click queued on the main looper before TestBackend.opened looks
        // up the screen that was asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return TestBackend.opened(from, type);
    }

    /** Waits until child closes, then hands its result to parent, which started it for a result. */
    private static void closesInto(Activity child, Activity parent) {
        // The result code and result intent are read only after the child is finishing, so a
        // result that is set just before finish() is not missed.
        waitFor(child::isFinishing);
        // This delivers the child's result to the parent's onActivityResult the way the system
        // would. It passes the child's own starting intent, which the parent used when it started
        // the child for a result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static PopupWindow latestPopup() {
        // The pop-up windows in these tests, such as the date, year and class pickers, are all
        // found through the application shadow's most recently created one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The button of a pop-up's content that shows text. */
    private static Button button(ViewGroup content, String text) {
        // Depth-first search over the pop-up's view tree. The first Button whose text equals text
        // exactly is returned, and the result is null if none matches.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            // The recursive call is made once to test a subtree and once more to return its match,
            // so a nested match is found twice.
            if (child instanceof ViewGroup && button((ViewGroup) child, text) != null) {
                return button((ViewGroup) child, text);
            }
        }
        return null;
    }

    /** Edits one ModifyInfoActivity field (name, company, job) from the profile screen. */
    private static void editText(MyInfoActivity info, int row, String value) {
        // Each profile row opens the same ModifyInfoActivity for one field. The new text is saved
        // with the title bar's right button, and closesInto then passes the result back so
        // MyInfoActivity can update.
        info.findViewById(row).performClick();
        ModifyInfoActivity modify = opened(info, ModifyInfoActivity.class);
        ((EditText) modify.findViewById(R.id.modify_info)).setText(value);
        modify.findViewById(R.id.right_text_btn).performClick();
        closesInto(modify, info);
    }

    @Test
    public void profileChangesShowOnTheMeTabAndAfterLoggingInAgain() {
        // loggedInUser registers and logs in the user by phone and password. The same pair is used
        // at the end of this test to log in again.
        TestBackend.loggedInUser("13700000001", "secret1");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_user_info_ll).performClick();
        MyInfoActivity info = opened(main, MyInfoActivity.class);

        // The name, company and job edits all go through editText, which waits for each
        // ModifyInfoActivity to close before the next edit opens.
        editText(info, R.id.my_info_name_ll, "林小满");
        editText(info, R.id.my_info_company_ll, "满天星科技");
        editText(info, R.id.my_info_job_ll, "创始人");

        info.findViewById(R.id.my_info_gender_ll).performClick();
        ModifyGenderActivity gender = opened(info, ModifyGenderActivity.class);
        // Choosing the male radio button is what later shows 男 as the gender at the final check.
        gender.findViewById(R.id.radioMale).performClick();
        gender.findViewById(R.id.right_text_btn).performClick();
        closesInto(gender, info);

        info.findViewById(R.id.my_info_birthday_ll).performClick();
        ModifyDateActivityNew date = opened(info, ModifyDateActivityNew.class);
        // ModifyDateActivityNew shows its date picker in a pop-up on its own, so the test waits
        // for that window rather than clicking anything.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        ViewGroup picker = (ViewGroup) latestPopup().getContentView();
        ((DatePicker) picker.getChildAt(1)).updateDate(1990, 4, 7);
        // The pop-up's confirm button commits the picked date to the screen, and the title bar's
        // right button then saves it.
        button(picker, "确定").performClick();
        date.findViewById(R.id.right_text_btn).performClick();
        closesInto(date, info);

        info.findViewById(R.id.my_info_industry_ll).performClick();
        ModifyVocationActivity vocation = opened(info, ModifyVocationActivity.class);
        vocation.findViewById(R.id.modify_vocation).performClick();
        VocationContactsActivity industries = opened(vocation, VocationContactsActivity.class);
        ExpandableListView industryList = (ExpandableListView) industries.findViewById(R.id.list);
        waitFor(() -> industryList.getAdapter() != null);
        // Expanding group 1 inserts its children as visible rows. Row 3 counts group headers and
        // children together, and it is the row whose industry is shown as 软件 at the end.
        industryList.expandGroup(1);
        waitFor(() -> industryList.getChildCount() > 3);
        // Clicking a child row finishes VocationContactsActivity with the picked industry as its
        // result.
        industryList.getChildAt(3).performClick();
        closesInto(industries, vocation);
        vocation.findViewById(R.id.right_text_btn).performClick();
        closesInto(vocation, info);

        info.findViewById(R.id.my_info_city_ll).performClick();
        ModifyStationActivity station = opened(info, ModifyStationActivity.class);
        station.findViewById(R.id.modify_station).performClick();
        ProvinceListActivity provinces = opened(station, ProvinceListActivity.class);
        ListView provinceList = (ListView) provinces.findViewById(R.id.listview_province);
        // The province rows come from an adapter filled after start, so the wait ends once at
        // least three rows are laid out before row 2 is tapped.
        waitFor(() -> provinceList.getChildCount() > 2);
        provinceList.getChildAt(2).performClick();
        CityListActivity cities = opened(provinces, CityListActivity.class);
        ListView cityList = (ListView) cities.findViewById(R.id.listview_city);
        waitFor(() -> cityList.getChildCount() > 1);
        cityList.getChildAt(1).performClick();
        // Results are passed back from the innermost screen outward: city to province list,
        // province list to ModifyStationActivity, and that screen to MyInfoActivity. Each parent
        // can only pass on what it has received.
        closesInto(cities, provinces);
        closesInto(provinces, station);
        station.findViewById(R.id.right_text_btn).performClick();
        closesInto(station, info);

        // Leaving the profile screen with the back button in the title bar hands its result to the
        // main tabs, and the me tab's header then shows the new values.
        info.findViewById(R.id.left_btn).performClick();
        closesInto(info, main);
        assertEquals("林小满", text(main, R.id.me_user_name_tv));
        // The company line joins company and job with one space, and it is visible once either is
        // set.
        assertEquals("满天星科技 创始人", text(main, R.id.me_user_company_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_user_company_tv).getVisibility());

        // Replacing the logged-in user with an empty model drops the cached profile. The values
        // checked after logging in again must therefore come from the backend.
        MyApplication.setLoginUser(new LoginUserModel());
        TestBackend.logIn("13700000001", "secret1");
        MainTabActivity again = meTab();
        assertEquals("林小满", text(again, R.id.me_user_name_tv));
        again.findViewById(R.id.me_user_info_ll).performClick();
        MyInfoActivity shown = opened(again, MyInfoActivity.class);
        assertEquals("林小满", text(shown, R.id.my_info_name_tv));
        assertEquals("满天星科技", text(shown, R.id.my_info_company_tv));
        assertEquals("创始人", text(shown, R.id.my_info_job_tv));
        assertEquals("男", text(shown, R.id.my_info_gender_tv));
        assertEquals("广东 深圳", text(shown, R.id.my_info_city_tv));
        assertEquals("1990-05-07", text(shown, R.id.my_info_birthday_tv));
        assertEquals("软件", text(shown, R.id.my_info_industry_tv));
    }

    @Test
    public void aNewAvatarFromTheCameraIsUploadedAndShownFromTheBackend() throws Exception {
        // The returned id is used as current_uid when the test reads the user's stored profile
        // from the backend.
        String userId = TestBackend.loggedInUser("13700000002", "secret2");
        // With the camera permission granted beforehand, choosing the camera goes straight to the
        // capture intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_user_info_ll).performClick();
        MyInfoActivity info = opened(main, MyInfoActivity.class);

        info.findViewById(R.id.my_info_header_ll).performClick();
        // The second button of the photo-source dialog is the one that leads to the camera capture
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_circle_dynamic_button).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A capture result with no data is enough for the screen to go on and start the crop
        // intent.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Crop results carry the image as the data extra, so a 300 by 300 solid bitmap stands for
        // the cropped photo that the screen uploads.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The profile screen's tip line shows 修改成功 only after the upload and the profile save have
        // both answered.
        waitFor(() -> "修改成功".equals(text(info, R.id.my_info_tip_tv)));

        String icon = MyApplication.getLoginUser().getIcon();
        // The new icon is a URL under the backend's media domain, and the stored profile must hold
        // the same URL.
        assertTrue(icon.startsWith("http://" + server.mediaDomain() + "/"));
        JSONObject stored = new JSONObject(server.call("{\"action\":\"getMyUserInfo\",\"current_uid\":\"" + userId + "\"}"));
        assertEquals(icon, stored.getJSONObject("data").getString("user_icon"));

        info.findViewById(R.id.left_btn).performClick();
        closesInto(info, main);
        ImageView avatar = (ImageView) main.findViewById(R.id.me_user_icon_iv);
        // The header image counts as loaded only once its drawable is the CircleDrawable class.
        // The check goes by the simple class name.
        waitFor(() -> avatar.getDrawable() != null && "CircleDrawable".equals(avatar.getDrawable().getClass().getSimpleName()));
    }

    /** Adds a label through ModifyInfoActivity, as the add button of MyLabelsActivity opens it. */
    private static void addLabel(MyLabelsActivity labels, String label) {
        // The title bar's right button on MyLabelsActivity opens ModifyInfoActivity to enter one
        // new label. The label is saved when that screen's result comes back.
        labels.findViewById(R.id.right_text_btn).performClick();
        ModifyInfoActivity modify = opened(labels, ModifyInfoActivity.class);
        ((EditText) modify.findViewById(R.id.modify_info)).setText(label);
        modify.findViewById(R.id.right_text_btn).performClick();
        closesInto(modify, labels);
    }

    @Test
    public void twoLabelsAreAddedAndOneIsDeletedByALongPress() throws Exception {
        String userId = TestBackend.loggedInUser("13700000003", "secret3");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_my_label_ll).performClick();
        MyLabelsActivity labels = opened(main, MyLabelsActivity.class);
        // The wait ends once the loading layout is gone, so the initial label fetch has finished
        // before labels are added.
        waitFor(() -> labels.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        addLabel(labels, "金融");
        addLabel(labels, "创业");
        ViewGroup tags = (ViewGroup) labels.findViewById(R.id.tag_container);
        // The total line reads 共2个标签 once both added labels are on screen. Tags keep the order
        // they were added, so 金融 is child 0.
        waitFor(() -> "共2个标签".equals(text(labels, R.id.tag_total_counts_tv)));
        assertEquals("金融", ((TextView) tags.getChildAt(0)).getText().toString());

        tags.getChildAt(0).performLongClick();
        // A long press on a tag opens a confirmation dialog, and btnSure there deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        waitFor(() -> "共1个标签".equals(text(labels, R.id.tag_total_counts_tv)));
        // After the delete the remaining label moves up to child 0, and the total drops to 1.
        assertEquals("创业", ((TextView) tags.getChildAt(0)).getText().toString());

        // The backend keeps just the surviving label, which shows that the delete reached the
        // server and not only the screen.
        JSONArray stored = new JSONObject(server.call("{\"action\":\"labelList\",\"current_uid\":\"" + userId + "\"}"))
                .getJSONArray("data");
        assertEquals(1, stored.length());
        assertEquals("创业", stored.getJSONObject(0).getString("label"));
    }

    /** Fills AddExpActivity (name, info, years from the year pop-up) and submits it. */
    private static void fillExperience(AddExpActivity add, String name, String info, int begin, int end) {
        ((EditText) add.findViewById(R.id.add_exp_name_et)).setText(name);
        ((EditText) add.findViewById(R.id.add_exp_info_et)).setText(info);
        // Tapping the time row opens a pop-up. Child 1 of its content holds two NumberPickers:
        // index 0 is the begin year and index 1 is the end year.
        add.findViewById(R.id.add_exp_time_ll).performClick();
        ViewGroup years = (ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(1);
        ((NumberPicker) years.getChildAt(0)).setValue(begin);
        ((NumberPicker) years.getChildAt(1)).setValue(end);
        // Confirming the pop-up writes the years to the screen. The right button then submits, and
        // callers wait for the screen to finish or to show a tip.
        button((ViewGroup) latestPopup().getContentView(), "确定").performClick();
        add.findViewById(R.id.right_text_btn).performClick();
    }

    /** The list row at position, once the list shows it. */
    private static View row(ListView list, int position) {
        // getChildAt counts the views laid out now, header rows included, so the wait ends once
        // position exists as a visible child.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void anEducationAndAWorkEntryAreAddedAndTheWorkEntryIsEdited() throws Exception {
        String userId = TestBackend.loggedInUser("13700000004", "secret4");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_my_exp_ll).performClick();
        MyExpActivity exp = opened(main, MyExpActivity.class);
        ListView list = (ListView) exp.findViewById(R.id.my_exp2_lv);

        // The add link in row 0 opens a choice dialog, and its second button opens AddExpActivity
        // for an education entry.
        row(list, 0).findViewById(R.id.edu_work_add_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_circle_dynamic_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_circle_dynamic_button).performClick();
        AddExpActivity edu = opened(exp, AddExpActivity.class);
        fillExperience(edu, "浙江大学", "计算机系", 2006, 2010);
        closesInto(edu, exp);

        // Once the education entry is in the list, row 0 is the education header, row 1 the new
        // entry and row 2 the work header with its own add link.
        row(list, 2).findViewById(R.id.edu_work_add_tv).performClick();
        AddExpActivity work = opened(exp, AddExpActivity.class);
        fillExperience(work, "满天星科技", "工程师", 2010, 2015);
        closesInto(work, exp);

        // Row 3 is the work entry added above. Tapping its main area opens AddExpActivity with the
        // entry's fields filled in, as the job check shows.
        row(list, 3).findViewById(R.id.edu_work_main_ll).performClick();
        AddExpActivity edit = opened(exp, AddExpActivity.class);
        assertEquals("工程师", text(edit, R.id.add_exp_info_et));
        fillExperience(edit, "满天星科技", "技术总监", 2010, 2016);
        closesInto(edit, exp);

        // The entry line is job, two spaces, then begin - end. After the edit it reads 技术总监  2010
        // - 2016.
        waitFor(() -> "技术总监  2010 - 2016".equals(((TextView) row(list, 3).findViewById(R.id.edu_work_info_tv)).getText().toString()));
        assertEquals("浙江大学", ((TextView) row(list, 1).findViewById(R.id.edu_work_name_tv)).getText().toString());
        JSONArray works = new JSONObject(server.call("{\"action\":\"workList\",\"current_uid\":\"" + userId + "\"}"))
                .getJSONArray("data");
        // A single stored work entry with the new job and end year shows that editing changed the
        // entry rather than adding a second one.
        assertEquals(1, works.length());
        assertEquals("技术总监", works.getJSONObject(0).getString("job"));
        assertEquals("2016", works.getJSONObject(0).getString("end_year"));
        JSONArray edus = new JSONObject(server.call("{\"action\":\"eduList\",\"current_uid\":\"" + userId + "\"}"))
                .getJSONArray("data");
        assertEquals("计算机系", edus.getJSONObject(0).getString("department_name"));
    }

    @Test
    public void anEmbaEntryWhoseSchoolIsPickedLastGetsItsClass() throws Exception {
        String userId = TestBackend.loggedInUser("13700000011", "secret11");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_my_exp_ll).performClick();
        MyExpActivity exp = opened(main, MyExpActivity.class);
        row((ListView) exp.findViewById(R.id.my_exp2_lv), 0).findViewById(R.id.edu_work_add_tv).performClick();
        // The first button of the add dialog opens the MBA entry screen, unlike the second button
        // used for plain education entries.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_dynamic_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_dynamic_button).performClick();
        AddMBAExpActivity add = opened(exp, AddMBAExpActivity.class);

        add.findViewById(R.id.add_mba_exp_info_ll).performClick();
        // The info row opens a dialog whose second button picks one option. The years are then set
        // through the same two-picker pop-up as in fillExperience.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_circle_dynamic_button).performClick();
        add.findViewById(R.id.add_mba_exp_time_ll).performClick();
        ViewGroup years = (ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(1);
        ((NumberPicker) years.getChildAt(0)).setValue(2015);
        ((NumberPicker) years.getChildAt(1)).setValue(2017);
        button((ViewGroup) latestPopup().getContentView(), "确定").performClick();
        add.findViewById(R.id.add_mba_exp_name_ll).performClick();
        MBASchoolActivity schools = opened(add, MBASchoolActivity.class);
        ListView schoolList = (ListView) schools.findViewById(R.id.contact_view_lv);
        // TestBackend.row finds the list row showing EMBA once the school list has loaded. The
        // school is picked last, after the info and years.
        waitFor(() -> TestBackend.row(schoolList, "EMBA") != null);
        TestBackend.row(schoolList, "EMBA").findViewById(R.id.contact_view_item_ll).performClick();
        closesInto(schools, add);

        TextView classes = (TextView) add.findViewById(R.id.add_mba_exp_class_spinner);
        // Once the school's classes have arrived, the class field shows the 点击选择班级 prompt, and
        // only then is it tapped to open the class pop-up.
        waitFor(() -> "点击选择班级".equals(classes.getText().toString()));
        classes.performClick();
        ListView offered = (ListView) latestPopup().getContentView();
        // performItemClick is called with position and id both 1, which selects the class EMBA春季班
        // in the pop-up's list.
        offered.performItemClick(row(offered, 1), 1, 1);
        assertEquals("EMBA春季班", classes.getText().toString());
        add.findViewById(R.id.right_text_btn).performClick();
        // Only the backend record is checked here, so the test waits for the screen to finish
        // without passing its result to MyExpActivity.
        waitFor(add::isFinishing);
        assertEquals("EMBA春季班", call("action", "eduList", "current_uid", userId)
                .getJSONArray("data").getJSONObject(0).getString("class_name"));
    }

    @Test
    public void pointsEarnedShowOnTheMeTabWithTheirHistory() throws Exception {
        String userId = TestBackend.loggedInUser("13700000005", "secret5");
        // Looked at before any points are earned, the me tab has no points row.
        MainTabActivity before = meTabShownAgain();
        // The app holds points as "-1" until the me tab has fetched them. The wait ends once a
        // real value has come back, so the hidden row reflects the fetched zero.
        waitFor(() -> !"-1".equals(MyApplication.getPoints()));
        assertEquals(View.GONE, before.findViewById(R.id.me_points_ll).getVisibility());
        // The entries are saved through direct backend calls rather than the screens. status "0"
        // and an empty edu_id or work_id make each one a new entry that earns points.
        call("action", "eduSave", "current_uid", userId, "school_name", "浙江大学", "department", "计算机系",
                "begin_year", "2006", "end_year", "2010", "description", "", "status", "0", "edu_id", "");
        call("action", "workSave", "current_uid", userId, "company", "满天星科技", "job", "工程师",
                "begin_year", "2010", "end_year", "2015", "description", "", "status", "0", "work_id", "");

        // At the next login the me tab asks for the score again.
        TestBackend.logIn("13700000005", "secret5");
        MainTabActivity main = meTabShownAgain();
        waitFor(() -> main.findViewById(R.id.me_points_ll).getVisibility() == View.VISIBLE);
        // Two entries worth 10 each give 20, and the points row becomes visible only once the
        // score is above zero.
        assertEquals("20", text(main, R.id.me_points_value_tv));

        main.findViewById(R.id.me_points_ll).performClick();
        MyPointsActivity points = opened(main, MyPointsActivity.class);
        // The text from the points page lists each way to earn points. The wait ends once the
        // education rule line has loaded.
        waitFor(() -> text(points, R.id.my_points_web_value_tv).contains("添加一条教育经历 +10"));
        assertEquals("20", text(points, R.id.my_points_value_tv));
        points.findViewById(R.id.right_text_btn).performClick();
        MyPointsRecordsActivity records = opened(points, MyPointsRecordsActivity.class);
        ListView list = (ListView) records.findViewById(R.id.my_points_records_lv);
        // Records are listed newest first, so the work entry saved second is in row 0 and the
        // education entry in row 1.
        assertEquals("添加工作经历 +10", ((TextView) row(list, 0).findViewById(R.id.my_points_records_item_value_tv)).getText().toString());
        assertEquals("添加教育经历 +10", ((TextView) row(list, 1).findViewById(R.id.my_points_records_item_value_tv)).getText().toString());
    }

    /** A registered user (the test's own calls) who asked to join the EMBA class 5031 (contacts.json). */
    private String applicant(String phone, String name) throws Exception {
        // sendCode stores a code for the phone. lastCode reads it back so userRegister can be
        // called without a device, and the new user id is taken from data.user_id.
        call("action", "sendCode", "reg", "0", "phone", phone);
        String id = call("action", "userRegister", "source", "0", "code", server.lastCode(phone), "password", "pw",
                "phone", phone).getJSONObject("data").getString("user_id");
        call("action", "editMyUserInfo", "current_uid", id, "field", "user_name", "value", name);
        // The EMBA education entry with the EMBA春季班 class is what puts the user on the class's
        // pending list.
        call("action", "eduSave", "current_uid", id, "school_name", "EMBA", "department", "EMBA",
                "class_name", "EMBA春季班", "begin_year", "2015", "end_year", "2017", "description", "",
                "status", "0", "edu_id", "");
        return id;
    }

    /** Taps the audit button of the row at position and picks approve or refuse in its dialog. */
    private static void audit(ListView list, int position, int choice) {
        // Each row's audit button opens a dialog. choice is the view id of approve or refuse in
        // that dialog.
        row(list, position).findViewById(R.id.check_classmates_item_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(choice) != null);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // The wait ends once the button no longer reads 审核. The backend has then answered and the
        // row shows the outcome.
        waitFor(() -> !"审核".equals(((Button) row(list, position).findViewById(R.id.check_classmates_item_btn)).getText().toString()));
    }

    @Test
    public void aClassRepresentativeApprovesOneApplicationAndRefusesAnother() throws Exception {
        // Both applicants register before the representative logs in, so their requests exist when
        // the class list loads.
        String first = applicant("13600000001", "张一");
        String second = applicant("13600000002", "李二");
        String userId = TestBackend.loggedInUser("13700000006", "secret6");
        // Making the logged-in user representative of class 5031 is what makes the my-class row
        // appear when the me tab is shown again.
        call("action", "classRepresentative", "class_id", "5031", "user_id", userId);

        MainTabActivity main = meTabShownAgain();
        waitFor(() -> main.findViewById(R.id.me_my_class_ll).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.me_my_class_ll).performClick();
        CheckActivity classes = opened(main, CheckActivity.class);
        row((ListView) classes.findViewById(R.id.yun_classes_lv), 0).findViewById(R.id.contact_view_item_ll).performClick();
        CheckClassmatesActivity check = opened(classes, CheckClassmatesActivity.class);
        ListView list = (ListView) check.findViewById(R.id.contact_view_lv);
        int top = list.getHeaderViewsCount();
        // getCount includes header and footer views, so two applicant rows make top + 2 + footers.
        // The applicant rows start at index top.
        waitFor(() -> list.getCount() == top + 2 + list.getFooterViewsCount());
        assertEquals("张一", ((TextView) row(list, top).findViewById(R.id.check_classmates_item_name_tv)).getText().toString());

        // The first dialog button approves and the second refuses, which the 已通过 and 已拒绝 checks
        // below confirm.
        audit(list, top, R.id.share_wechat_dynamic_button);
        audit(list, top + 1, R.id.share_wechat_circle_dynamic_button);

        assertEquals("已通过", ((Button) row(list, top).findViewById(R.id.check_classmates_item_btn)).getText().toString());
        assertEquals("已拒绝", ((Button) row(list, top + 1).findViewById(R.id.check_classmates_item_btn)).getText().toString());
        // In userEducation a status of 1 marks an approved request and 2 a refused one. The
        // approved entry also reads is_authenticate 1 in eduList.
        assertEquals("1", call("action", "userEducation", "is_auth", "1", "current_uid", first)
                .getJSONArray("data").getJSONObject(0).getString("status"));
        assertEquals("1", call("action", "eduList", "current_uid", first)
                .getJSONArray("data").getJSONObject(0).getString("is_authenticate"));
        assertEquals("2", call("action", "userEducation", "is_auth", "1", "current_uid", second)
                .getJSONArray("data").getJSONObject(0).getString("status"));
    }

    @Test
    public void feedbackIsSentAndTheCacheIsClearedFromTheSettings() throws Exception {
        String userId = TestBackend.loggedInUser("13700000007", "secret7");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_set_ll).performClick();
        SetActivity set = opened(main, SetActivity.class);

        set.findViewById(R.id.set_call_back_ll).performClick();
        ModifyInfoActivity feedback = opened(set, ModifyInfoActivity.class);
        ((EditText) feedback.findViewById(R.id.modify_info)).setText("希望增加活动提醒");
        feedback.findViewById(R.id.right_text_btn).performClick();
        // Feedback shares ModifyInfoActivity. Sending finishes it, and the entry then appears
        // first in feedbackList with the sender's id.
        waitFor(feedback::isFinishing);
        JSONObject sent = call("action", "feedbackList").getJSONArray("data").getJSONObject(0);
        assertEquals(userId, sent.getString("user_id"));
        assertEquals("希望增加活动提醒", sent.getString("content"));

        // Two empty files in the thumbnail cache directory are enough for the clear action to
        // count 2 in its toast.
        File thumbnails = new File(Constants.TH_IMG_CACHE_DIR);
        thumbnails.mkdirs();
        new FileOutputStream(new File(thumbnails, "a.jpg")).close();
        new FileOutputStream(new File(thumbnails, "b.jpg")).close();
        set.findViewById(R.id.set_clear_cache_ll).performClick();
        waitFor(() -> "共清除2个文件".equals(ShadowToast.getTextOfLatestToast()));
        // The clear action deletes the files and not only counts them, leaving the directory
        // empty.
        assertEquals(0, thumbnails.list().length);
        // It can be cleared again, and a folder is not counted as a file.
        assertTrue(set.findViewById(R.id.set_clear_cache_ll).isEnabled());
        // The first clear left the directory empty, so the subfolder is created again before the
        // nested file is written into it.
        new File(thumbnails, "sub").mkdirs();
        new FileOutputStream(new File(thumbnails, "sub/c.jpg")).close();
        set.findViewById(R.id.set_clear_cache_ll).performClick();
        waitFor(() -> "共清除1个文件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNameLongerThanAllowedIsCutWithTheAppsMessage() {
        TestBackend.loggedInUser("13700000008", "secret8");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_user_info_ll).performClick();
        MyInfoActivity info = opened(main, MyInfoActivity.class);
        info.findViewById(R.id.my_info_name_ll).performClick();
        ModifyInfoActivity modify = opened(info, ModifyInfoActivity.class);

        EditText name = (EditText) modify.findViewById(R.id.modify_info);
        // Clearing first and then appending feeds the whole text through the field's input
        // handling as one insert. That is what triggers the length limit and its toast.
        name.setText("");
        name.append("名字很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长");

        assertEquals("最多输入32个字", ShadowToast.getTextOfLatestToast());
        // The insert is cut at 32 characters, so the counter shows 32 - 32 = 0 left.
        assertEquals(32, name.getText().length());
        assertEquals("还可以输入0个字", text(modify, R.id.modify_info_count));
    }

    /** Whether the backend replacement serves a file at url. */
    private static boolean served(String url) {
        try {
            // A connection that answers 200 counts as served. Any exception, such as a refused
            // connection or a bad URL, counts as not served.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return connection.getResponseCode() == 200;
            } finally {
                // The connection is closed whether the status check returns or throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static String sha1(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex of the file's SHA-1. b & 0xff turns a negative byte into 0 to 255, so -1
        // becomes ff, and the result is always 40 characters.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void aNewUserCompletesTheProfileTipWithAnAvatarNameCompanyAndJob() throws Exception {
        String userId = TestBackend.loggedInUser("13700000009", "secret9");
        // The profile tip screen is launched on its own, without the main tabs, with the freshly
        // logged-in user.
        AddPersonInfoTipActivity tip = Robolectric.buildActivity(AddPersonInfoTipActivity.class).setup().get();

        // As on the profile screen, the second dialog button picks the camera. The capture and
        // crop results are then passed back in turn, the crop carrying a blue bitmap.
        tip.findViewById(R.id.add_person_info_tip_icon_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_circle_dynamic_button).performClick();
        shadowOf(tip).receiveResult(shadowOf(tip).getNextStartedActivity(), Activity.RESULT_OK, null);
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        shadowOf(tip).receiveResult(shadowOf(tip).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", cropped));
        shadowOf(Looper.getMainLooper()).idle();
        // The cropped image is saved as a .jpg in the app's files directory. Of the .jpg files
        // there, the one with the newest modification time is taken as the one just saved.
        File saved = null;
        for (File file : tip.getFilesDir().listFiles()) {
            if (file.getName().endsWith(".jpg") && (saved == null || file.lastModified() > saved.lastModified())) {
                saved = file;
            }
        }
        // The test expects the uploaded file to be served at the media domain under its SHA-1, so
        // the icon URL can be worked out ahead of time.
        String icon = "http://" + server.mediaDomain() + "/" + sha1(saved);
        // The screen shows no sign of the upload's answer, so the user waits for the upload to end:
        // the stand-in's thread posts the answer to the main looper and ends; the idle delivers it.
        waitFor(() -> served(icon) && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "QiniuIO".equals(thread.getName())));
        // Advancing the main looper by 200 ms also runs answers that were posted with a short
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ((EditText) tip.findViewById(R.id.add_person_info_tip_name_et)).setText("周小雨");
        ((EditText) tip.findViewById(R.id.add_person_info_tip_com_et)).setText("雨林咨询");
        ((EditText) tip.findViewById(R.id.add_person_info_tip_job_et)).setText("合伙人");
        // Saving with all three fields filled, together with the uploaded icon, finishes the tip
        // screen. The backend must then hold all four values.
        tip.findViewById(R.id.right_text_btn).performClick();
        waitFor(tip::isFinishing);

        JSONObject info = call("action", "getMyUserInfo", "current_uid", userId).getJSONObject("data");
        assertEquals(icon, info.getString("user_icon"));
        assertEquals("周小雨", info.getString("user_name"));
        assertEquals("雨林咨询", info.getString("user_company"));
        assertEquals("合伙人", info.getString("user_job"));
    }

    @Test
    public void aWorkEntryEndingBeforeItBeginsIsRefusedAndNotSaved() throws Exception {
        String userId = TestBackend.loggedInUser("13700000010", "secret10");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_my_exp_ll).performClick();
        MyExpActivity exp = opened(main, MyExpActivity.class);
        // With no education entries, row 0 is the education header and row 1 the work header,
        // whose add link opens the work form.
        row((ListView) exp.findViewById(R.id.my_exp2_lv), 1).findViewById(R.id.edu_work_add_tv).performClick();
        AddExpActivity work = opened(exp, AddExpActivity.class);

        // A begin year of 2015 with an end year of 2010 should be refused by the form before
        // anything is sent.
        fillExperience(work, "满天星科技", "工程师", 2015, 2010);

        waitFor(() -> "开始通常会在结束的前面～".equals(text(work, R.id.add_exp_tip_tv)));
        // workList answers with result "1" here, the value this test expects when no work entry
        // was saved.
        assertEquals("1", call("action", "workList", "current_uid", userId).getString("result"));
    }
}
