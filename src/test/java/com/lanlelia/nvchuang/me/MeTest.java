package com.lanlelia.nvchuang.me;

import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main tabs with the me tab shown. */
    private static MainTabActivity meTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        waitFor(() -> main.findViewById(R.id.me_user_info_ll) != null);
        return main;
    }

    /** Starts the screen that from has just asked for. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits until child closes, then hands its result to parent, which started it for a result. */
    private static void closesInto(Activity child, Activity parent) {
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The button of a pop-up's content that shows text. */
    private static Button button(ViewGroup content, String text) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && button((ViewGroup) child, text) != null) {
                return button((ViewGroup) child, text);
            }
        }
        return null;
    }

    /** Edits one ModifyInfoActivity field (name, company, job) from the profile screen. */
    private static void editText(MyInfoActivity info, int row, String value) {
        info.findViewById(row).performClick();
        ModifyInfoActivity modify = opened(info, ModifyInfoActivity.class);
        ((EditText) modify.findViewById(R.id.modify_info)).setText(value);
        modify.findViewById(R.id.right_text_btn).performClick();
        closesInto(modify, info);
    }

    @Test
    public void profileChangesShowOnTheMeTabAndAfterLoggingInAgain() {
        TestBackend.loggedInUser("13700000001", "secret1");
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_user_info_ll).performClick();
        MyInfoActivity info = opened(main, MyInfoActivity.class);

        editText(info, R.id.my_info_name_ll, "林小满");
        editText(info, R.id.my_info_company_ll, "满天星科技");
        editText(info, R.id.my_info_job_ll, "创始人");

        info.findViewById(R.id.my_info_gender_ll).performClick();
        ModifyGenderActivity gender = opened(info, ModifyGenderActivity.class);
        gender.findViewById(R.id.radioMale).performClick();
        gender.findViewById(R.id.right_text_btn).performClick();
        closesInto(gender, info);

        info.findViewById(R.id.my_info_birthday_ll).performClick();
        ModifyDateActivityNew date = opened(info, ModifyDateActivityNew.class);
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        ViewGroup picker = (ViewGroup) latestPopup().getContentView();
        ((DatePicker) picker.getChildAt(1)).updateDate(1990, 4, 7);
        button(picker, "确定").performClick();
        date.findViewById(R.id.right_text_btn).performClick();
        closesInto(date, info);

        info.findViewById(R.id.my_info_industry_ll).performClick();
        ModifyVocationActivity vocation = opened(info, ModifyVocationActivity.class);
        vocation.findViewById(R.id.modify_vocation).performClick();
        VocationContactsActivity industries = opened(vocation, VocationContactsActivity.class);
        ExpandableListView industryList = (ExpandableListView) industries.findViewById(R.id.list);
        waitFor(() -> industryList.getAdapter() != null);
        industryList.expandGroup(1);
        waitFor(() -> industryList.getChildCount() > 3);
        industryList.getChildAt(3).performClick();
        closesInto(industries, vocation);
        vocation.findViewById(R.id.right_text_btn).performClick();
        closesInto(vocation, info);

        info.findViewById(R.id.my_info_city_ll).performClick();
        ModifyStationActivity station = opened(info, ModifyStationActivity.class);
        station.findViewById(R.id.modify_station).performClick();
        ProvinceListActivity provinces = opened(station, ProvinceListActivity.class);
        ListView provinceList = (ListView) provinces.findViewById(R.id.listview_province);
        waitFor(() -> provinceList.getChildCount() > 2);
        provinceList.getChildAt(2).performClick();
        CityListActivity cities = opened(provinces, CityListActivity.class);
        ListView cityList = (ListView) cities.findViewById(R.id.listview_city);
        waitFor(() -> cityList.getChildCount() > 1);
        cityList.getChildAt(1).performClick();
        closesInto(cities, provinces);
        closesInto(provinces, station);
        station.findViewById(R.id.right_text_btn).performClick();
        closesInto(station, info);

        info.findViewById(R.id.left_btn).performClick();
        closesInto(info, main);
        assertEquals("林小满", text(main, R.id.me_user_name_tv));
        assertEquals("满天星科技 创始人", text(main, R.id.me_user_company_tv));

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
        String userId = TestBackend.loggedInUser("13700000002", "secret2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity main = meTab();
        main.findViewById(R.id.me_user_info_ll).performClick();
        MyInfoActivity info = opened(main, MyInfoActivity.class);

        info.findViewById(R.id.my_info_header_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_circle_dynamic_button).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> "修改成功".equals(text(info, R.id.my_info_tip_tv)));

        String icon = MyApplication.getLoginUser().getIcon();
        assertTrue(icon.startsWith("http://" + server.mediaDomain() + "/"));
        JSONObject stored = new JSONObject(server.call("{\"action\":\"getMyUserInfo\",\"current_uid\":\"" + userId + "\"}"));
        assertEquals(icon, stored.getJSONObject("data").getString("user_icon"));

        info.findViewById(R.id.left_btn).performClick();
        closesInto(info, main);
        ImageView avatar = (ImageView) main.findViewById(R.id.me_user_icon_iv);
        waitFor(() -> avatar.getDrawable() != null && "CircleDrawable".equals(avatar.getDrawable().getClass().getSimpleName()));
    }
}
