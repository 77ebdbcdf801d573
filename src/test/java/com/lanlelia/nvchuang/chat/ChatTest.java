/*
 * Drives the chat screens end to end under Robolectric against the test backend. Each test
 * registers fresh users through the backend's JSON calls, logs them in through the app, opens a
 * chat from a contact card, and checks the message list, the local database, notifications and
 * toasts. The helpers share the backend server and the application set up before each test. logIn
 * has to run before any screen that needs a signed-in user, and a peer has to have logged in once
 * before messages to them can succeed. The MediaRecorder shadow and the Gallery provider replace
 * the microphone and the phone's picture store, so voice and picture messages have real files to
 * send.
 */
package com.lanlelia.nvchuang.chat;

import static com.lanlelia.nvchuang.TestBackend.login;
import static com.lanlelia.nvchuang.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.newmic.PicfilterActivity;
import com.example.newmic.util.SelectImageInfo;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.TestBackend;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.model.ChatModel;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.set.NotificationSetActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMElemType;
import com.tencent.TIMMessageStatus;

import backend.BackendServer;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Microphone is installed as the MediaRecorder shadow for every test here, so each recording the
 * app makes ends as a file on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.Microphone.class)
public class ChatTest {

    /** The microphone: the recorder writes some sound into its output file when stopped. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // After the base shadow stops, it writes a short AMR-headed byte block to the path the
            // app gave setOutputFile, so the voice message has a non-empty file to send. An I/O
            // failure becomes an IllegalStateException that fails the test.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The phone's gallery as MediaStore answers it: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * This is the absolute path returned in the DATA column. sendPicture sets it before
         * registering the provider. It is static because Robolectric builds the provider instance
         * itself.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the URI or selection, every query is answered with exactly one row in the
            // asked projection. The DATA column carries the picture path, and every other column
            // holds the string "1", which parses as a number for numeric columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? picture : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer server;
    private Application app;
    /**
     * The counter is shared by every test in the JVM, so each registered phone differs; for
     * example, the third user gets 136 followed by 00000003.
     */
    private static int lastPhone = 0;

    @Before
    public void setUp() {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** A registered user with a name and an avatar; answers {id, phone, name, icon}. */
    private String[] user(String name) throws Exception {
        // Phones are 11 digits: the fixed three-digit prefix plus the counter padded to eight
        // digits.
        String phone = "136" + String.format("%08d", ++lastPhone);
        server.call(new JSONObject().put("action", "sendCode").put("reg", "0").put("phone", phone).toString());
        // Registration needs the code the backend just issued for this phone, which lastCode reads
        // back.
        JSONObject reg = new JSONObject(server.call(new JSONObject().put("action", "userRegister").put("phone", phone)
                .put("password", "pw").put("code", server.lastCode(phone)).toString()));
        String id = reg.getJSONObject("data").getString("user_id");
        // The icon URL sits on the backend's media domain and includes the user id, so each avatar
        // URL is unique and the avatar check can match its prefix.
        String icon = "http://" + server.mediaDomain() + "/icon" + id;
        server.call(new JSONObject().put("action", "userEdit").put("current_uid", id)
                .put("data", new JSONObject().put("user_name", name).put("user_icon", icon)).toString());
        return new String[]{id, phone, name, icon};
    }

    /** Logs in through LoginActivity and waits until the app has logged in to IM (it then starts CService). */
    private void logIn(String[] user) {
        // Drains earlier service starts, so a CService start left over from a previous login is
        // not taken as this one's.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        login(user[1], "pw");
        // Completes only when a CService start appears among the services started after the drain;
        // starts of other services are skipped.
        waitFor(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (CService.class.getName().equals(started.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Opens the peer's card and taps "发消息" once the card shows the peer's name. */
    private ChatNewActivity openChatFromCard(String[] peer) {
        Intent card = new Intent(app, ContactDetailActivity.class).putExtra("friend_id", peer[0]);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, card).setup().get();
        // Waits for the card's title to equal the peer's name, which shows the peer's details have
        // loaded before the send button is tapped.
        waitFor(() -> peer[2].equals(((TextView) detail.findViewById(R.id.middle_tv)).getText().toString()));
        detail.findViewById(R.id.contact_detail_bottom_right_btn).performClick();
        // The card's tap starts ChatNewActivity; its intent is taken from the card's
        // started-activity queue and built here.
        return open(shadowOf(detail).getNextStartedActivity());
    }

    private static ChatNewActivity open(Intent chat) {
        ChatNewActivity activity = Robolectric.buildActivity(ChatNewActivity.class, chat).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<ChatMessage> rows(ChatNewActivity chat) {
        ListView list = chat.findViewById(R.id.lv_msg_items);
        // The list carries header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
        // gives indices that count messages only.
        ChatMsgListAdapter adapter = (ChatMsgListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<ChatMessage> rows = new java.util.ArrayList<ChatMessage>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((ChatMessage) adapter.getItem(i));
        }
        return rows;
    }

    private static String text(ChatMessage row) {
        // Only valid for text rows; an image or sound row fails the cast.
        return ((com.tencent.TIMTextElem) row.getElem()).getText();
    }

    private static void send(ChatNewActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg_input)).setText(text);
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Idles the main looper so the UI updates the send posted land before the test reads the
        // rows.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the emoji panel, taps the first emoji of its first page, then the page's last cell, the delete key. */
    private static void tapEmojiAndDelete(ChatNewActivity chat) {
        chat.findViewById(R.id.btn_emoji).performClick();
        ShadowLooper.idleMainLooper();
        // The pager's first child is taken as page one, a GridView of emoji cells.
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.vPagerEmoji)).getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        // With the cursor at the end, the emoji's text is appended. 你好😊 is 4 UTF-16 chars because
        // the emoji takes two, so the field grows to 8.
        assertEquals("你好😊icon", ((EditText) chat.findViewById(R.id.et_msg_input)).getText().toString());
        // The cell at count - 1 is the delete key. A null view is passed because only the position
        // is needed.
        page.performItemClick(null, page.getCount() - 1, 0);
    }

    /** Picks the gallery's picture in the newmic picker and sends it. */
    private void sendPicture(ChatNewActivity chat) throws IOException {
        // A 40×30 JPEG under external storage's DCIM/Camera gives the picker one folder holding
        // one picture.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.picture = picture.getAbsolutePath();
        // MediaStore queries go to the "media" authority, so registering Gallery there makes every
        // gallery query answer its single row.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Gallery.class));

        // The chat's picker has no left button, yet the back key closes it.
        chat.findViewById(R.id.btn_media_pls).performClick();
        // The picker is started for a result; its request intent is built into a real
        // PicfilterActivity here.
        Intent first = shadowOf(chat).getNextStartedActivityForResult().intent;
        PicfilterActivity closed = Robolectric.buildActivity(PicfilterActivity.class, first).setup().get();
        // Folders load asynchronously; a count of 1 means the single Camera folder was found.
        waitFor(() -> closed.findViewById(R.id.pic_filter_listView) != null
                && ((ListView) closed.findViewById(R.id.pic_filter_listView)).getAdapter().getCount() == 1);
        closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back closes the picker", closed.isFinishing());
        // Hands the closed picker's result back so the chat is ready for the next pick.
        shadowOf(chat).receiveResult(first, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        ShadowLooper.idleMainLooper();

        chat.findViewById(R.id.btn_media_pls).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        PicfilterActivity picker = Robolectric.buildActivity(PicfilterActivity.class, pick).setup().get();
        waitFor(() -> picker.findViewById(R.id.pic_filter_listView) != null
                && ((ListView) picker.findViewById(R.id.pic_filter_listView)).getAdapter().getCount() == 1);
        ListView folderList = picker.findViewById(R.id.pic_filter_listView);
        // Opens the only folder, waits for its one thumbnail, selects it with the toggle and
        // sends.
        folderList.performItemClick(null, 0, 0);
        GridView grid = picker.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        picker.findViewById(R.id.send_button).performClick();
        assertTrue(picker.isFinishing());
        // The chat acts on this result; idling runs the UI work it posts.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Switches to hold-to-talk and holds the speak button a little over a second (the app times it by the wall clock). */
    private static void sendVoice(ChatNewActivity chat) throws InterruptedException {
        chat.findViewById(R.id.btn_voice).performClick();
        View speak = chat.findViewById(R.id.btn_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        // Both touch events share this value as the gesture's down time.
        long down = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The app measures the hold by the wall clock, so the test really sleeps. The looper is
        // also idled 1100 ms so Robolectric's clock moves past one second too.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The up event keeps the down time and carries the advanced uptime, so the gesture lasts a
        // little over a second.
        speak.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    private static Notification notificationFrom(Context context, String senderId) {
        // Notifications are looked up by id, which is the sender's user id parsed as an int; the
        // lookup gives null when that sender has none.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(senderId));
    }

    @Test
    public void aChatStartedFromTheCardReachesTheOtherUserWhoseAnswerShowsInTheHistory() throws Exception {
        String[] a = user("Alice");
        String[] b = user("Betty");
        // Betty logs in once first, so she is known on the IM side before Alice sends to her.
        logIn(b);

        logIn(a);
        ChatNewActivity chat = openChatFromCard(b);
        assertEquals("Betty", ((TextView) chat.findViewById(R.id.middle_tv)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_msg_input)).setText("你好😊");
        ((EditText) chat.findViewById(R.id.et_msg_input)).setSelection(4); // the cursor after the typed text
        // The emoji lands after 你好😊 (4 chars) as 你好😊icon (8 chars), and delete then removes the
        // last char, leaving 你好😊ico (7).
        tapEmojiAndDelete(chat);
        assertEquals("你好😊ico", ((EditText) chat.findViewById(R.id.et_msg_input)).getText().toString());
        // Sends the edited text; the picture and the voice follow, giving three outgoing rows in
        // send order.
        chat.findViewById(R.id.btn_send_msg).performClick();
        sendPicture(chat);
        sendVoice(chat);
        // Waits for three rows with the last, the voice message, in SendSucc state.
        waitFor(() -> rows(chat).size() == 3 && rows(chat).get(2).getStatus() == TIMMessageStatus.SendSucc);

        // Logging in as Betty switches the whole app to her account for the receiving side.
        logIn(b);
        ChatNewActivity answer = openChatFromCard(a);
        assertEquals("Alice", ((TextView) answer.findViewById(R.id.middle_tv)).getText().toString());
        List<ChatMessage> received = rows(answer);
        assertEquals(3, received.size());
        // The receiving side shows the rows in send order: text, then image, then sound.
        assertEquals("你好😊ico", text(received.get(0)));
        assertEquals(TIMElemType.Image, received.get(1).getElem().getType());
        assertEquals(TIMElemType.Sound, received.get(2).getElem().getType());
        for (ChatMessage row : received) {
            assertFalse(row.isSelf());
            assertEquals(a[0], row.getSender());
        }
        ListView list = answer.findViewById(R.id.lv_msg_items);
        // Builds the first message's bubble, past the header views, to read which URI the image
        // loader was given for its avatar.
        View bubble = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String avatar = ImageLoader.getInstance().getLoadingUriForView((android.widget.ImageView) bubble.findViewById(R.id.iv_avatar));
        // The loader's URI only needs to begin with Alice's icon URL.
        assertTrue(avatar, avatar.startsWith(a[3]));
        send(answer, "收到");

        // Back as Alice, the history holds her three messages followed by Betty's reply: 3 + 1 = 4
        // rows.
        logIn(a);
        List<ChatMessage> history = rows(openChatFromCard(b));
        assertEquals(4, history.size());
        assertTrue(history.get(0).isSelf());
        assertEquals("收到", text(history.get(3)));
        assertFalse(history.get(3).isSelf());
    }

    @Test
    public void aMessageReceivedInTheBackgroundIsStoredAndNotified() throws Exception {
        String[] a = user("Anna");
        String[] b = user("Bella");
        logIn(b);
        // Creates CService directly while Bella is signed in, before Anna sends.
        Robolectric.buildService(CService.class).create();
        logIn(a);
        send(openChatFromCard(b), "在吗");

        logIn(b);
        LocalDataManager data = new LocalDataManager();
        data.open(app);
        // The message arrives asynchronously. It is looked up in the local database with Bella as
        // the first id, Anna as the second, and a third argument of 0.
        waitFor(() -> data.getChatMessages(b[0], a[0], 0).size() == 1);
        ChatModel stored = data.getChatMessages(b[0], a[0], 0).get(0);
        assertEquals("在吗", stored.getContent());
        assertEquals(CService.textType, stored.getMsgType());
        // Bella's conversation list entry also carries the message as its last content.
        assertEquals("在吗", data.getTempMessages(b[0]).get(0).getLastContent());
        Notification notification = notificationFrom(app, a[0]);
        assertEquals("Anna", shadowOf(notification).getContentTitle().toString());
        assertEquals("在吗", shadowOf(notification).getContentText().toString());
        // Opening the notification's saved intent lands on the chat with Anna, showing the
        // message.
        ChatNewActivity tapped = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("Anna", ((TextView) tapped.findViewById(R.id.middle_tv)).getText().toString());
        assertEquals("在吗", text(rows(tapped).get(0)));

        // A second sender's notification opens the chat with that sender.
        String[] c = user("Cara");
        logIn(c);
        send(openChatFromCard(b), "你好");
        logIn(b);
        // Notifications are keyed by sender id, so Cara's is separate from Anna's and opens Cara's
        // chat.
        waitFor(() -> notificationFrom(app, c[0]) != null);
        ChatNewActivity second = open(shadowOf(notificationFrom(app, c[0]).contentIntent).getSavedIntent());
        assertEquals("Cara", ((TextView) second.findViewById(R.id.middle_tv)).getText().toString());
    }

    @Test
    public void withNotificationsTurnedOffAReceivedMessageIsStoredButNotNotified() throws Exception {
        String[] a = user("Amy");
        String[] b = user("Beth");
        logIn(b);
        Robolectric.buildService(CService.class).create();
        // The switch is clicked once from its starting state, and the screen is then taken through
        // pause, stop and destroy, as a user leaving it would.
        ActivityController<NotificationSetActivity> settings = Robolectric.buildActivity(NotificationSetActivity.class).setup();
        settings.get().findViewById(R.id.notification_switch).performClick();
        settings.pause().stop().destroy();

        logIn(a);
        send(openChatFromCard(b), "晚安");
        logIn(b);
        LocalDataManager data = new LocalDataManager();
        data.open(app);
        waitFor(() -> data.getChatMessages(b[0], a[0], 0).size() == 1);
        // The message was stored, yet no notification exists under Anna's id.
        assertEquals(null, notificationFrom(app, a[0]));
    }

    @Test
    public void aTextOver1024BytesIsRefusedWithTheAppsMessage() throws Exception {
        String[] a = user("Ada");
        String[] b = user("Bo");
        logIn(b);
        logIn(a);
        ChatNewActivity chat = openChatFromCard(b);
        StringBuilder text = new StringBuilder();
        // Appends 342 copies of 字. That is 342 chars, far under 1024, but each takes 3 bytes in
        // UTF-8, so the text is 1026 bytes, just over 1024.
        for (int i = 0; i < 342; i++) {
            text.append('字');
        }
        send(chat, text.toString());
        assertEquals("消息太长，最多1024个字符", ShadowToast.getTextOfLatestToast());
        // Nothing is added to the open chat, and a freshly opened chat shows nothing was stored
        // either.
        assertEquals(0, rows(chat).size());
        assertEquals(0, rows(openChatFromCard(b)).size());
    }

    @Test
    public void aPictureThatCannotBeSavedIsNotReportedAsSaved() throws Exception {
        // A small JPEG in the cache serves as the picture to save.
        File original = new File(app.getCacheDir(), "original.jpg");
        try (FileOutputStream out = new FileOutputStream(original)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album folder was removed, so the copy cannot create its file.
        assertTrue(new File(Constants.SAVE_ORG_IMG_PATH).delete());
        // Both path extras name the cached picture, and image_url is empty.
        Intent intent = new Intent(app, DisplayOrgPicActivity.class).putExtra("filePath", original.getPath())
                .putExtra("image_path", original.getPath()).putExtra("image_url", "");
        DisplayOrgPicActivity viewer = Robolectric.buildActivity(DisplayOrgPicActivity.class, intent).setup().get();
        viewer.findViewById(R.id.save_image_btn).performClick();
        assertEquals("出错了:(", ShadowToast.getTextOfLatestToast());
        // A count of exactly one means the error toast was the only toast shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Long-presses row i's text and picks the menu item; the menu's answer goes back to the chat. */
    private static void menu(ChatNewActivity chat, int i, int item) {
        ListView list = chat.findViewById(R.id.lv_msg_items);
        // Row i is offset by the list's header views. A long press on its text starts
        // ChatMenuActivity for a result.
        list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_chatcontent).performLongClick();
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChatMenuActivity menu = Robolectric.buildActivity(ChatMenuActivity.class, request).setup().get();
        // Checks that the chosen item is shown for this message before clicking it.
        assertEquals(View.VISIBLE, menu.findViewById(item).getVisibility());
        menu.findViewById(item).performClick();
        // The menu's result is handed to the chat, which then copies, deletes or resends the row.
        shadowOf(chat).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLongPressCopiesOrDeletesAMessage() throws Exception {
        String[] a = user("Ava");
        String[] b = user("Bea");
        logIn(b);
        logIn(a);
        ChatNewActivity chat = openChatFromCard(b);
        send(chat, "第一条");
        send(chat, "第二条");
        // Waits until the second message is confirmed sent before using the menu on it.
        waitFor(() -> rows(chat).get(1).getStatus() == TIMMessageStatus.SendSucc);

        menu(chat, 1, R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第二条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(chat, 0, R.id.menu_delete);
        assertEquals(1, rows(chat).size());
        // Reopening builds a fresh list, so one row there shows the delete reached the stored
        // history and not only the adapter.
        List<ChatMessage> reopened = rows(openChatFromCard(b));
        assertEquals(1, reopened.size());
        assertEquals("第二条", text(reopened.get(0)));
    }

    @Test
    public void aMessageThatFailedIsResentFromTheLongPressMenu() throws Exception {
        String[] a = user("Abby");
        String[] c = user("Cora");
        // Only Abby logs in; Cora's account exists on the backend but is not logged in before the
        // first send.
        logIn(a);
        // Cora has never logged in to IM, so the message cannot reach her.
        ChatNewActivity sending = openChatFromCard(c);
        send(sending, "你在哪");
        // The open chat shows the failure at once: no spinner, the failed icon.
        waitFor(() -> rows(sending).get(0).getStatus() == TIMMessageStatus.SendFail);
        ListView sendingList = sending.findViewById(R.id.lv_msg_items);
        View row = sendingList.getAdapter().getView(sendingList.getHeaderViewsCount(), null, sendingList);
        // pb_status is the progress spinner and iv_msg_status the failed icon.
        assertEquals(View.GONE, row.findViewById(R.id.pb_status).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_msg_status).getVisibility());

        // A second chat screen on the same peer still shows the failure, so the status outlives
        // the first screen.
        ChatNewActivity chat = openChatFromCard(c);
        assertEquals(TIMMessageStatus.SendFail, rows(chat).get(0).getStatus());
        ListView list = chat.findViewById(R.id.lv_msg_items);
        View failed = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_msg_status).getVisibility());

        // Cora logs in once so she can receive, and then Abby logs back in to resend.
        logIn(c);
        logIn(a);
        chat = openChatFromCard(c);
        menu(chat, 0, R.id.menu_resend);
        // This is an effectively final copy for the lambda, since chat was reassigned.
        ChatNewActivity resent = chat;
        waitFor(() -> rows(resent).get(0).getStatus() == TIMMessageStatus.SendSucc);

        logIn(c);
        List<ChatMessage> received = rows(openChatFromCard(a));
        // Exactly one row arrives: the failed attempt was not delivered, and the resend arrived
        // once.
        assertEquals(1, received.size());
        assertEquals("你在哪", text(received.get(0)));
    }

    @Test
    public void theCameraRefusedForGoodInThePickerOpensTheSettingsScreen() {
        // The picker is opened directly with an empty selection list and a new SelectImageInfo.
        PicfilterActivity picker = Robolectric.buildActivity(PicfilterActivity.class, new Intent(app, PicfilterActivity.class)
                .putStringArrayListExtra("dataList", new ArrayList<String>()).putExtra("select_image_info", new SelectImageInfo()))
                .setup().get();
        // The right title button asks for the camera permission.
        picker.findViewById(R.id.img_title_right_btn).performClick();
        // Refused with "never ask again": the system answers at once, leaving no rationale to show.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        // Feeds a denial for every requested permission straight into the callback.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        // The picker answers by opening this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(picker).getNextStartedActivity().getAction());
    }
}
