/*
 * Drives the app's feed screens end to end under Robolectric against an in-memory backend that
 * setUp starts before every test. Each test registers and logs in a user through the login screen,
 * publishes articles with the same articleEdit request the editor sends, and then builds the
 * screen under test from the Intent the previous screen started, read off that screen's shadow.
 * The helpers share the backend and a bare host Activity, which gives adapters a context and
 * records the activities their clicks start. Results that arrive asynchronously are awaited with
 * waitFor before any assertion on them.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import static com.lanlelia.nvchuang.TestBackend.login;
import static com.lanlelia.nvchuang.TestBackend.newUser;
import static com.lanlelia.nvchuang.TestBackend.text;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.jiang.WebJsInterface;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.model.NvDynamicModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Reassigned by setUp before every test; the helpers talk to it directly through call,
     * bypassing the app's networking.
     */
    private BackendServer server;
    /**
     * A blank Activity whose shadow records the Intents started by views built with it as context,
     * which openFirstCard reads back.
     */
    private Activity host;

    @Before
    public void setUp() {
        server = TestBackend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sends the request as JSON text straight to the backend and parses the reply, whose data
     * field the helpers then read.
     */
    private JSONObject call(JSONObject request) throws Exception {
        return new JSONObject(server.call(request.toString()));
    }

    /** Registers a user with that name and logs in as them through the login screen. */
    private String loggedIn(String phone, String name) throws Exception {
        // Waiting for the login screen to finish lets later screens act as this user; the comment
        // test logs in a second user this way to act as someone else.
        String id = newUser(phone, name);
        LoginActivity login = login(phone, "pw");
        waitFor(login::isFinishing);
        return id;
    }

    /** Publishes an article as the app's article editor sends it; answers its id. */
    private String publish(String userId, String title) throws Exception {
        // Type "0" marks an article, for which the backend skips its start and end time check, so
        // the empty times pass; is_issue "1" puts it in the list that articleList answers when no
        // user_id is given.
        return call(new JSONObject().put("action", "articleEdit").put("save", "add").put("user_id", userId)
                .put("id", "0").put("title", title).put("type", "0").put("start_time", "").put("end_time", "")
                .put("content", "<p>" + title + "</p>").put("site", "").put("imgurl", "").put("is_issue", "1"))
                .getJSONObject("data").getString("id");
    }

    /** The feed's first page as its list adapter shows it. */
    private NvDynamicAdapter feed() throws Exception {
        // With no user_id, articleList answers the issued articles of every author, newest first
        // and twenty a page, so page 1 holds every article these tests publish.
        String page = call(new JSONObject().put("action", "articleList").put("p", "1").put("is_issue", "1"))
                .getString("data");
        // The anonymous TypeToken subclass keeps the List<NvDynamicModel> element type, which
        // erasure would otherwise lose, so Gson builds model objects rather than maps.
        List<NvDynamicModel> cards = new Gson().fromJson(page, new TypeToken<List<NvDynamicModel>>() {
        }.getType());
        // The adapter gets the host as its context, so a click on one of its rows starts the next
        // activity from the host.
        NvDynamicAdapter adapter = new NvDynamicAdapter(host, new Handler());
        adapter.setData(cards);
        return adapter;
    }

    /** Taps the feed's first card and opens the screen it starts. */
    private NvDynamicDetailActivity openFirstCard() throws Exception {
        // Position 0 is the newest issued article; the FrameLayout serves only as a parent for the
        // row view.
        feed().getView(0, null, new FrameLayout(host)).performClick();
        // getNextStartedActivity takes the Intent off the shadow's queue, so reading it once per
        // click pairs each opened screen with its own tap.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup runs create, start and resume, so the detail screen has built its views and begun
        // loading.
        return Robolectric.buildActivity(NvDynamicDetailActivity.class, intent).setup().get();
    }

    /**
     * A count drawn in R.color.nv_color marks that the current user has already liked or
     * collected; the second test waits for this after reopening.
     */
    private static boolean highlighted(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor()
                == activity.getResources().getColor(R.color.nv_color);
    }

    @Test
    public void theFeedTabShowsTheBannersAndMenuAndThePublishedArticlesNewestFirst() throws Exception {
        String author = loggedIn("13810000007", "作者七");
        // Published first, "旧文" must end up below "新文", because articleList puts later articles
        // first.
        publish(author, "旧文");
        String newest = publish(author, "新文");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView feed = (ListView) main.findViewById(R.id.nv_dynamic_lv);
        ViewPager banners = (ViewPager) main.findViewById(R.id.auto_view_pager);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.nv_dynamic_header_rv);
        // After the list's pull header and the banner-and-menu header.
        waitFor(() -> feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount()
                && banners.getAdapter().getCount() == 2 && menu.getAdapter().getItemCount() == 3);
        // The first menu item is created and bound by hand through the adapter, so the check reads
        // the adapter's data whatever the RecyclerView has laid out.
        RecyclerView.ViewHolder item = menu.getAdapter().createViewHolder(menu, 0);
        menu.getAdapter().bindViewHolder(item, 0);
        assertEquals("女创学院", ((TextView) item.itemView.findViewById(R.id.menu_item_tv)).getText().toString());

        // The first row after the headers must be the newest article, shown with its author's
        // name.
        View first = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals("新文", ((TextView) first.findViewById(R.id.community_topic_item_title_tv)).getText().toString());
        assertEquals("作者七", ((TextView) first.findViewById(R.id.community_topic_item_name_tv)).getText().toString());
        // The click must start the detail screen with the article's id as its extra.
        first.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NvDynamicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest, intent.getStringExtra(NvDynamicDetailActivity.EXTRA_DYNAMIC_ID));
    }

    @Test
    public void anArticleIsLikedCollectedAndCommentedAndTheCountsStayAfterReopening() throws Exception {
        String author = loggedIn("13810000002", "作者二");
        publish(author, "春季沙龙");

        NvDynamicDetailActivity detail = openFirstCard();
        assertEquals("春季沙龙", text(detail, R.id.middle_tv));
        // Each toolbar tap is followed by a wait, because its count changes only once the backend
        // has answered.
        detail.findViewById(R.id.nv_media_toolbar_praise_rl).performClick();
        waitFor(() -> "1".equals(text(detail, R.id.nv_media_toolbar_praise_counts_tv)));
        detail.findViewById(R.id.nv_media_toolbar_collect_rl).performClick();
        waitFor(() -> "1".equals(text(detail, R.id.nv_media_toolbar_collection_counts_tv)));
        ((EditText) detail.findViewById(R.id.nv_media_toolbar_send_comment_et)).setText("写得好");
        detail.findViewById(R.id.nv_media_toolbar_send_btn).performClick();
        waitFor(() -> "1".equals(text(detail, R.id.nv_media_toolbar_comment_counts_tv)));
        // A sent comment empties the input box.
        assertEquals("", text(detail, R.id.nv_media_toolbar_send_comment_et));

        // Opening the card again builds a new screen that loads from the backend, so counts of 1
        // show the like, collection and comment were stored there.
        NvDynamicDetailActivity again = openFirstCard();
        assertEquals("1", text(again, R.id.nv_media_toolbar_praise_counts_tv));
        assertEquals("1", text(again, R.id.nv_media_toolbar_collection_counts_tv));
        assertEquals("1", text(again, R.id.nv_media_toolbar_comment_counts_tv));
        waitFor(() -> highlighted(again, R.id.nv_media_toolbar_praise_counts_tv)
                && highlighted(again, R.id.nv_media_toolbar_collection_counts_tv));

        // Liked already: the next tap takes the like back.
        again.findViewById(R.id.nv_media_toolbar_praise_rl).performClick();
        waitFor(() -> "0".equals(text(again, R.id.nv_media_toolbar_praise_counts_tv)));
    }

    /** The comment list's rows (after the list's own header). */
    private static View row(NvDynamicCommentListActivity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.nv_dynamic_comment_lv);
        ListAdapter adapter = lv.getAdapter();
        // Adapter positions count the list's header views first, so position 0 here is the first
        // comment.
        return adapter.getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    private static int rows(NvDynamicCommentListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.nv_dynamic_comment_lv);
        // Headers and footers are subtracted, so an empty comment list gives 0.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private NvDynamicCommentListActivity openComments(NvDynamicDetailActivity detail) {
        detail.findViewById(R.id.nv_media_toolbar_comment_rl).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        NvDynamicCommentListActivity list = Robolectric.buildActivity(NvDynamicCommentListActivity.class, intent)
                .setup().get();
        // The loading layout turning GONE marks the first comment request as answered, so callers
        // can read rows or the empty message at once.
        waitFor(() -> list.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void aReplyJoinsTheCommentsAndACommentLikedByASecondUserIsShownAsHot() throws Exception {
        String author = loggedIn("13810000003", "作者三");
        publish(author, "读书会");
        NvDynamicCommentListActivity list = openComments(openFirstCard());
        // A new article has no comments, so the list shows its empty message.
        assertEquals("暂无评论", text(list, R.id.fail_txt));
        ((EditText) list.findViewById(R.id.nv_media_toolbar_send_comment_et)).setText("第一条");
        list.findViewById(R.id.nv_media_toolbar_send_btn).performClick();
        waitFor(() -> rows(list) == 1);
        ((EditText) list.findViewById(R.id.nv_media_toolbar_send_comment_et)).setText("回复第一条");
        list.findViewById(R.id.nv_media_toolbar_send_btn).performClick();
        waitFor(() -> rows(list) == 2);
        // The reply was posted later, so it comes first as row 0.
        assertEquals("回复第一条", text(row(list, 0), R.id.nv_course_comments_item_content_tv));

        loggedIn("13810000004", "读者");
        NvDynamicCommentListActivity other = openComments(openFirstCard());
        assertEquals(2, rows(other));
        // Row 1 is the older comment, written by the article's author.
        View first = row(other, 1);
        assertEquals("第一条", text(first, R.id.nv_course_comments_item_content_tv));
        assertEquals("作者三", text(first, R.id.nv_course_comments_item_name_tv));
        first.findViewById(R.id.nv_course_comments_item_praise_ll).performClick();
        // row is called again inside the wait, so each check builds a view from the adapter's
        // current data rather than reading the view clicked before.
        waitFor(() -> "1".equals(text(row(other, 1), R.id.nv_course_comments_item_praise_counts_tv)));

        NvDynamicCommentListActivity reopened = openComments(openFirstCard());
        // After the second user's like, the reopened list puts that comment first, marked as the
        // hottest, ahead of the newest.
        View hot = row(reopened, 0);
        assertEquals("第一条", text(hot, R.id.nv_course_comments_item_content_tv));
        assertEquals("最热评论", text(hot, R.id.nv_course_comments_item_type_tv));
        assertEquals("最新评论", text(row(reopened, 1), R.id.nv_course_comments_item_type_tv));
    }

    @Test
    public void theWebPagesBridgeAnswersTheUserId() throws Exception {
        String user = loggedIn("13810000005", "网页读者");
        Intent intent = new Intent(host, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_TYPE, "1")
                .putExtra(WebViewActivity.EXTRA_URL, "http://app.example/app.php?s=/index/index")
                .putExtra(WebViewActivity.EXTRA_NAME, "女创FEMBA");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is found by walking the window's view tree rather than by id.
        WebView page = findWebView(web.getWindow().getDecorView());

        // Robolectric's shadow keeps the object added under the JavaScript name "nvchuang", so the
        // bridge is called directly without running page script.
        WebJsInterface bridge = (WebJsInterface) shadowOf(page).getJavascriptInterface("nvchuang");
        assertEquals(user, bridge.getUserID());
    }

    /**
     * Depth-first search of view and its children; answers the first WebView met, or null when
     * there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPictureInTheViewerIsSavedToTheFolderTheCodeNames() throws Exception {
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap-xhdpi/defaultpic.png").toPath());
        // Uploads the picture to the backend's media store under the key viewer.png; the token
        // carries only a scope.
        HttpURLConnection upload = (HttpURLConnection) new URL(server.baseUrl() + "upload?token="
                + URLEncoder.encode("{\"scope\":\"feed\"}", "UTF-8") + "&key=viewer.png").openConnection();
        upload.setRequestMethod("POST");
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(png);
        }
        assertEquals(200, upload.getResponseCode());
        ArrayList<String> images = new ArrayList<String>();
        // The viewer gets the picture's address on the backend's media domain, where the upload
        // stored it.
        images.add("http://" + server.mediaDomain() + "/viewer.png");

        Intent intent = new Intent(host, ImagePagerActivity.class).putStringArrayListExtra("images", images);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        View save = viewer.findViewById(R.id.save_image_btn);
        // The tap waits until the save button is enabled.
        waitFor(save::isEnabled);
        save.performClick();

        // The folder must hold exactly one file, byte for byte the uploaded PNG; listFiles gives
        // null when the folder does not exist, and the test then fails with an exception.
        File[] saved = new File(Constants.SAVE_ORG_IMG_PATH).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
        assertEquals("图片已经保存 (相册 > E-MBA)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingAnArticleWhileTheBackendIsStoppedShowsTheAppsNetworkMessage() throws Exception {
        String author = loggedIn("13810000006", "作者六");
        publish(author, "离线");
        // The feed is loaded while the backend still runs, so its card exists before requests
        // start failing.
        NvDynamicAdapter feed = feed();
        // A second server is started and stopped at once, so its base URL names an address where
        // nothing listens; pointing ApiRequest at it makes the detail screen's request fail to
        // connect.
        BackendServer stopped = BackendServer.start();
        stopped.stop();
        ApiRequest.baseUrl = stopped.baseUrl();

        feed.getView(0, null, new FrameLayout(host)).performClick();
        Robolectric.buildActivity(NvDynamicDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The detail screen reports the failed request with this toast.
        waitFor(() -> "您的网络不给力～".equals(ShadowToast.getTextOfLatestToast()));
    }
}
