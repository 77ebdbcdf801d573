/*
 * Drives the community settings screens under Robolectric against the test backend. Helpers create
 * or reuse accounts through the backend's JSON calls, fetch the community as a given user sees it,
 * and hand it to MainCommunitySetActivity the way the community home does. From there, tests click
 * through to further screens with TestBackend.opened and check results both on screen and by
 * asking the backend again. Services the app starts for uploads and downloads only sit in
 * Robolectric's started-service queue; runService takes the matching intent and runs it. The
 * download check reads the saved file from Constants.SAVE_ORG_IMG_PATH.
 */
package com.lanlelia.nvchuang.community;

import static com.lanlelia.nvchuang.TestBackend.opened;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.UserModel;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A community's settings, members, the captain's edits and invitations, and its file library. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySetTest {

    /** The community of the backend replacement's communities.json; its captain logs in with this phone. */
    private static final String COMMUNITY = "104";
    /**
     * This is the captain's phone. Tests log in with it and the password secret, and account()
     * reuses the user already behind it.
     */
    private static final String CAPTAIN = "13900000001";

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    // ---- helpers ----

    private JSONObject call(String json) throws Exception {
        return new JSONObject(server.call(json));
    }

    /** The user of this phone (made once, with this name); returns the user id. */
    private String account(String phone, String name) throws Exception {
        // Tries to log in first. A result of "0" means the account exists, and its id comes from
        // the login data.
        JSONObject login = call("{\"action\":\"login\",\"user_login\":\"" + phone + "\",\"user_pwd\":\"secret\"}");
        String id;
        if ("0".equals(login.getString("result"))) {
            id = login.getJSONObject("data").getString("_id");
        } else {
            // Otherwise it registers the phone with the code the backend just issued, so a later
            // call for the same phone finds the account through login.
            call("{\"action\":\"sendCode\",\"phone\":\"" + phone + "\",\"reg\":\"1\"}");
            id = call("{\"action\":\"userRegister\",\"phone\":\"" + phone + "\",\"password\":\"secret\",\"code\":\""
                    + server.lastCode(phone) + "\"}").getJSONObject("data").getString("user_id");
        }
        // The name is set on every call, so the given name applies even to an existing account.
        call("{\"action\":\"userEdit\",\"current_uid\":\"" + id + "\",\"data\":{\"user_name\":\"" + name + "\"}}");
        return id;
    }

    /** The community as the community screens hand it on (the "model" extra), seen by the user. */
    private CloudCommnunityModel model(String userId) throws Exception {
        // Passing user_id makes the answer reflect that user, such as the join flag that getIsJoin
        // reads.
        JSONObject data = call("{\"action\":\"getCommunity\",\"community_id\":\"" + COMMUNITY + "\",\"user_id\":\""
                + userId + "\"}").getJSONObject("data");
        // Gson maps the backend's JSON onto the model the screens expect in their "model" extra.
        return new Gson().fromJson(data.toString(), CloudCommnunityModel.class);
    }

    /** Opens the settings screen as the community home's header does, and waits for its detail. */
    private MainCommunitySetActivity openSettings(CloudCommnunityModel model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainCommunitySetActivity.class);
        intent.putExtra("model", model);
        MainCommunitySetActivity set = Robolectric.buildActivity(MainCommunitySetActivity.class, intent).setup().get();
        // The main layout turns visible once the community detail has loaded, and only then are
        // its texts read.
        waitFor(() -> set.findViewById(R.id.main_community_set_main_ll).getVisibility() == View.VISIBLE);
        return set;
    }

    /** Runs the service of this type that the app started (the oldest start), as the system would. */
    private static <T extends Service> void runService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Skips starts of other services; running out of queued starts fails with the wanted
        // service's name.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertTrue("no " + type.getName() + " started", intent != null);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // Creates the service with that start intent and delivers one start command with flags 0
        // and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The list rows' texts in the view id, in order. */
    private static List<String> rows(ListView list, int id) {
        // Rows that lack the view, such as a pull list's header and footer, are left out, so the
        // result holds data rows only.
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && row.findViewById(id) != null) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    /** Clicks the row whose text in the view id is the given one. */
    private static void clickRow(ListView list, int id, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && row.findViewById(id) != null
                    && text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                // Only the first matching row is clicked.
                row.performClick();
                // The lists hand clicks to their screen through a Handler.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The message lists the texts found, so a failure shows what the list held.
        throw new AssertionError("no row " + text + " in " + rows(list, id));
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- info, members, default community, quit ----

    @Test
    public void aMemberSeesTheCommunityAndItsMembersSetsItDefaultAndQuits() throws Exception {
        // The captain account must exist under this name for the captain line checked below.
        account(CAPTAIN, "林团长");
        String memberId = account("13900000011", "周成员");
        TestBackend.logIn("13900000011", "secret");

        // Opened before joining, the screen offers joining on the quit button, and tapping it
        // joins.
        MainCommunitySetActivity outside = openSettings(model(memberId));
        assertEquals("申请加入", text(outside, R.id.exit_group));
        outside.findViewById(R.id.exit_group).performClick();
        waitFor(() -> "加入成功".equals(latestToast()));

        // A fresh model is fetched after joining, because the earlier one was read before the
        // join.
        CloudCommnunityModel joined = model(memberId);
        MainCommunitySetActivity set = openSettings(joined);
        assertEquals("团长：林团长", text(set, R.id.main_cloud_commnunity_list_item_captain));
        assertEquals("每月共读一本创业好书", text(set, R.id.com_jieshao));
        // The member count comes from the same model, so the line matches whatever count the
        // backend returned.
        assertEquals("成员数：" + joined.getMemberCount(), text(set, R.id.main_cloud_commnunity_list_item_member));
        assertEquals("退出社群", text(set, R.id.exit_group));

        set.findViewById(R.id.r2).performClick();
        MemberCommunityListActivity members = opened(set, MemberCommunityListActivity.class);
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.more_cloud_community_lv)).getRefreshableView();
        // The count holds the pull list's own header and footer too, so the rows are counted.
        waitFor(() -> rows(list, R.id.more_cloud_commnunity_list_item_name).size() > 1);
        List<String> names = rows(list, R.id.more_cloud_commnunity_list_item_name);
        assertTrue(names.toString(), names.contains("林团长") && names.contains("周成员"));

        set.findViewById(R.id.main_cloud_community_default_btn).performClick();
        assertEquals(COMMUNITY, MyApplication.getDefaultCommunityId());
        assertEquals("默认社群", text(set, R.id.main_cloud_community_default_btn));

        set.findViewById(R.id.exit_group).performClick();
        // Quitting first asks for confirmation in the activity's custom dialog.
        set.customDialog.getConfirmButton().performClick();
        waitFor(() -> "申请加入".equals(text(set, R.id.exit_group)));
        // The backend agrees: the member's join flag is back to "0".
        assertEquals("0", model(memberId).getIsJoin());
    }

    @Test
    public void theCaptainCannotQuitAndIsToldWhy() throws Exception {
        String captainId = account(CAPTAIN, "林团长");
        TestBackend.logIn(CAPTAIN, "secret");

        MainCommunitySetActivity set = openSettings(model(captainId));
        set.findViewById(R.id.exit_group).performClick();
        set.customDialog.getConfirmButton().performClick();
        waitFor(() -> "团长不能退出社群".equals(latestToast()));
        // The button keeps its quit label, and the backend still counts the captain as joined.
        assertEquals("退出社群", text(set, R.id.exit_group));
        assertEquals("1", model(captainId).getIsJoin());
    }

    // ---- the captain's edits and invitations ----

    @Test
    public void theCaptainRenamesDescribesAndGivesTheCommunityAnAvatarAndInvitesTwoFriends() throws Exception {
        String captainId = account(CAPTAIN, "林团长");
        String first = account("13900000021", "陈一");
        String second = account("13900000022", "王二");
        TestBackend.logIn(CAPTAIN, "secret");

        MainCommunitySetActivity set = openSettings(model(captainId));
        set.findViewById(R.id.right_text_btn).performClick();
        ModifyCommunityInfoActivity modify = opened(set, ModifyCommunityInfoActivity.class);
        // The edit screen loads the detail itself; the captain line shows it has arrived.
        waitFor(() -> text(modify, R.id.main_cloud_commnunity_list_item_captain).equals("团长：林团长"));

        // Name and introduction each open their own editor. Saving finishes the editor, and the
        // edit screen shows the new name.
        modify.findViewById(R.id.c_name).performClick();
        EditCloudName name = opened(modify, EditCloudName.class);
        ((EditText) name.findViewById(R.id.update_content_edittext)).setText("女创读书会·春季");
        name.findViewById(R.id.right_text_btn).performClick();
        waitFor(name::isFinishing);
        assertEquals("女创读书会·春季", text(modify, R.id.main_cloud_commnunity_list_item_c_name));

        modify.findViewById(R.id.com_bianji_txt).performClick();
        EditCloudIntroduce introduce = opened(modify, EditCloudIntroduce.class);
        ((EditText) introduce.findViewById(R.id.update_content_edittext)).setText("春季共读《创业维艰》");
        introduce.findViewById(R.id.right_text_btn).performClick();
        waitFor(introduce::isFinishing);

        // r11 opens a picker dialog whose first button starts a gallery pick, which the test
        // answers with a content URI.
        modify.findViewById(R.id.r11).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getWindow().findViewById(R.id.share_wechat_dynamic_button).performClick();
        Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The pick is followed by a crop request, answered with a 150×150 bitmap in the data
        // extra; the screen then uploads the avatar.
        Intent crop = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(modify).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "上传成功".equals(latestToast()));

        // Reads the community back without a user id to check that all three edits reached the
        // backend.
        JSONObject community = call("{\"action\":\"getCommunity\",\"community_id\":\"" + COMMUNITY + "\"}")
                .getJSONObject("data");
        assertEquals("女创读书会·春季", community.getString("community_name"));
        assertEquals("春季共读《创业维艰》", community.getString("remark"));
        // Fetches the logo URL and compares its bytes with the file the screen wrote at imagePath.
        try (InputStream logo = new URL(community.getString("logo_img")).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(ModifyCommunityInfoActivity.imagePath).toPath()),
                    readAll(logo));
        }
        MainCommunitySetActivity home = openSettings(model(captainId));
        assertEquals("女创读书会·春季", text(home, R.id.middle_tv));
        assertEquals("春季共读《创业维艰》", text(home, R.id.com_jieshao));

        // The invite list reads the local friend table, so both friends are written there with the
        // captain as owner first.
        LocalDataManager friends = new LocalDataManager();
        friends.open(RuntimeEnvironment.getApplication());
        friends.replaceFriends(Arrays.asList(friend(captainId, first, "陈一", "C"), friend(captainId, second, "王二", "W")));
        modify.findViewById(R.id.r4).performClick();
        InviteActivity invite = opened(modify, InviteActivity.class);
        ListView list = (ListView) invite.findViewById(R.id.country_lvcountry);
        // A count of 2 means both friends have loaded; each tap selects one.
        waitFor(() -> list.getAdapter().getCount() == 2);
        clickRow(list, R.id.tv_name, "陈一");
        clickRow(list, R.id.tv_name, "王二");
        invite.findViewById(R.id.right_text_btn).performClick();
        waitFor(invite::isFinishing);
        // The toast counts the invited friends, and both are now members on the backend.
        assertEquals("已邀请2位好友加入社群", latestToast());
        assertEquals("1", model(first).getIsJoin());
        assertEquals("1", model(second).getIsJoin());
    }

    @Test
    public void aFriendUnselectedAfterASearchIsClearedIsNotInvited() throws Exception {
        String captainId = account(CAPTAIN, "林团长");
        String first = account("13900000021", "陈一");
        String second = account("13900000022", "王二");
        TestBackend.logIn(CAPTAIN, "secret");
        LocalDataManager friends = new LocalDataManager();
        friends.open(RuntimeEnvironment.getApplication());
        friends.replaceFriends(Arrays.asList(friend(captainId, first, "陈一", "C"), friend(captainId, second, "王二", "W")));

        MainCommunitySetActivity set = openSettings(model(captainId));
        set.findViewById(R.id.right_text_btn).performClick();
        ModifyCommunityInfoActivity modify = opened(set, ModifyCommunityInfoActivity.class);
        waitFor(() -> text(modify, R.id.main_cloud_commnunity_list_item_captain).equals("团长：林团长"));
        modify.findViewById(R.id.r4).performClick();
        InviteActivity invite = opened(modify, InviteActivity.class);
        ListView list = (ListView) invite.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter().getCount() == 2);
        clickRow(list, R.id.tv_name, "陈一");
        // Typing 王 narrows the list to a single row.
        EditText search = (EditText) invite.findViewById(R.id.search_edittext);
        search.setText("王");
        waitFor(() -> rows(list, R.id.tv_name).equals(Arrays.asList("王二")));
        // Going through a non-matching text and then clearing the field reloads the full list of
        // two.
        search.setText("x");
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // 陈一 is still selected after the reload, so this tap unselects him.
        clickRow(list, R.id.tv_name, "陈一");
        clickRow(list, R.id.tv_name, "王二");
        invite.findViewById(R.id.right_text_btn).performClick();
        waitFor(invite::isFinishing);
        // Only 王二 is invited: the count is 1 and 陈一 stays outside.
        assertEquals("已邀请1位好友加入社群", latestToast());
        assertEquals("0", model(first).getIsJoin());
        assertEquals("1", model(second).getIsJoin());
    }

    /**
     * Builds a friend row for the local table. The pinyin is set to the lower-cased index letter.
     */
    private static UserModel friend(String ownerId, String id, String name, String letter) {
        UserModel friend = new UserModel();
        friend.setUserId(id);
        friend.setName(name);
        friend.setLetter(letter);
        friend.setPinyin(letter.toLowerCase());
        friend.setIsFriend("1");
        friend.setOwnerId(ownerId);
        return friend;
    }

    /**
     * Copies the stream to its end in 8 KB chunks; read returns -1 once the end is reached.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the file library ----

    @Test
    public void theCaptainFilesAPictureAndADocumentInANewFolderOpensDownloadsAndDeletes() throws Exception {
        String captainId = account(CAPTAIN, "林团长");
        TestBackend.logIn(CAPTAIN, "secret");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        MainCommunitySetActivity set = openSettings(model(captainId));
        set.findViewById(R.id.r5).performClick();
        CommunityFolderActivity space = opened(set, CommunityFolderActivity.class);
        // The library is ready once its loading layer is gone.
        waitFor(() -> space.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        space.findViewById(R.id.right_btn).performClick();
        // The first button of the right button's dialog creates a folder by starting
        // ModifyInfoActivity to ask for a name.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.share_wechat_dynamic_button).performClick();
        Intent create = shadowOf(space).getNextStartedActivityForResult().intent;
        ModifyInfoActivity folderName = Robolectric.buildActivity(ModifyInfoActivity.class, create).setup().get();
        ((EditText) folderName.findViewById(R.id.modify_info)).setText("合同模板");
        folderName.findViewById(R.id.right_text_btn).performClick();
        waitFor(folderName::isFinishing);
        // The name screen's result goes back to the library, which then lists the new folder.
        shadowOf(space).receiveResult(create, shadowOf(folderName).getResultCode(), shadowOf(folderName).getResultIntent());
        ListView spaceList = (ListView) space.findViewById(R.id.community_folder_lv);
        clickRow(spaceList, R.id.folder_name_tv, "合同模板");
        CommunityFilesActivity folder = opened(space, CommunityFilesActivity.class);
        assertEquals("合同模板", text(folder, R.id.middle_tv));
        waitFor(() -> folder.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picture = new File(dir, "photo.png");
        // Writes two small files in the cache, a picture and a document, whose bytes are compared
        // after upload and download.
        Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4 });
        File document = new File(dir, "plan.pdf");
        Files.write(document.toPath(), "%PDF-1.4 季度计划".getBytes("UTF-8"));
        ListView list = (ListView) folder.findViewById(R.id.community_folder_lv);
        for (File file : new File[] { picture, document }) {
            // before is read per file, so each pass waits for exactly one new row.
            int before = list.getAdapter().getCount();
            folder.findViewById(R.id.right_btn).performClick();
            // The dialog's second button starts a file chooser, answered with the file's URI. The
            // upload runs in UploadFileService, which the app starts and runHere runs.
            ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.share_wechat_circle_dynamic_button).performClick();
            Intent chooser = shadowOf(folder).getNextStartedActivityForResult().intent;
            shadowOf(folder).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            runService(UploadFileService.class);
            waitFor(() -> list.getAdapter().getCount() == before + 1);
        }
        List<String> names = rows(list, R.id.folder_name_tv);
        assertTrue(names.toString(), names.size() == 2 && names.containsAll(Arrays.asList("photo.png", "plan.pdf")));

        clickRow(list, R.id.folder_name_tv, "plan.pdf");
        DocFileDetailActivity doc = opened(folder, DocFileDetailActivity.class);
        assertEquals("文件名称：plan.pdf", text(doc, R.id.doc_file_name_tv));
        assertEquals("创建者：林团长", text(doc, R.id.doc_file_user_tv));
        doc.findViewById(R.id.file_detail_download_btn).performClick();
        // The download runs in DownloadFileService into the album folder. Equal lengths show it
        // has finished, after which the bytes must match.
        runService(DownloadFileService.class);
        File saved = new File(Constants.SAVE_ORG_IMG_PATH, "plan.pdf");
        waitFor(() -> saved.length() == document.length());
        assertArrayEquals(Files.readAllBytes(document.toPath()), Files.readAllBytes(saved.toPath()));

        clickRow(list, R.id.folder_name_tv, "photo.png");
        // Peeks, which leaves the request queued for opened, and keeps it so the viewer's result
        // can be delivered later.
        Intent open = shadowOf(folder).peekNextStartedActivityForResult().intent;
        ImageFileDetailActivity image = opened(folder, ImageFileDetailActivity.class);
        // The viewer's download button turns enabled once the picture has loaded.
        waitFor(() -> image.findViewById(R.id.file_detail_download_btn).isEnabled());
        image.findViewById(R.id.file_detail_delete_btn).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getSureBtn().performClick();
        waitFor(image::isFinishing);
        // The viewer's result lets the folder drop the deleted row from its list.
        shadowOf(folder).receiveResult(open, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        assertEquals(Arrays.asList("plan.pdf"), rows(list, R.id.folder_name_tv));

        // The backend's own listing of the folder, found through the parent_id extra, holds one
        // file whose stored name ends with /plan.pdf.
        JSONArray left = call("{\"action\":\"fileList\",\"community_id\":\"" + COMMUNITY + "\",\"parent_id\":\""
                + folder.getIntent().getStringExtra("parent_id") + "\",\"start\":\"0\",\"length\":\"20\"}")
                .getJSONArray("data");
        assertEquals(1, left.length());
        assertTrue(left.getJSONObject(0).getString("file_name").endsWith("/plan.pdf"));
    }
}
