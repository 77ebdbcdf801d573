/*
 * Runs one chat screen, one-to-one or group, over the Tencent IM SDK: it opens the conversation
 * named by the launching Intent, pages its history into msgList through pull-to-refresh, appends
 * live messages from a registered listener, and sends text, image, voice and file messages. Each
 * SDK message becomes one ChatMessage row for each of its elements, and rows for outgoing messages
 * are added as Sending before the SDK answers. Send callbacks post to refreshHandler, which marks
 * the matching row sent or failed and rescrolls the list. Voice notes are recorded with
 * MediaRecorder behind a hold-to-talk button, with an amplitude poll driving the volume icon.
 * Text, image and voice sends also write the local conversation store and broadcast
 * CService.dataChangedAction.
 */
package com.lanlelia.nvchuang.chat;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.CustomModel;
import com.lanlelia.nvchuang.model.TempMessageModel;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.example.newmic.PicfilterActivity;
import com.example.newmic.util.SelectImageInfo;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatNewActivity extends BaseActivity
        implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Permission request codes. onRequestPermissionsResult uses them to tell which action to
     * resume once the user grants access.
     */
    private static final int REQUEST_CODE_MEDIA_IMAGE = 110;
    private static final int REQUEST_CODE_VOICE = 119;
    private static final int REQUEST_CODE_RECORD_AUDIO = 120;
    private static final int REQUEST_CODE_FINISH = 10086;
    /**
     * Values read from the "chat_type" extra. Any value other than CHAT_TYPE_C2C is handled as a
     * group chat.
     */
    public static int CHAT_TYPE_C2C = 0;
    public static int CHAT_TYPE_GROUP = 1;
    public static boolean enabled = false;
    private static int defaultMode = 1;
    private TIMConversation conversation;
    private XListView listView;
    private EditText inputEdit;
    private ImageButton emojiButton;
    private ImageButton mediaButton;
    private ImageButton voiceButton;
    private ImageButton voiceArrowButton;
    private Button sendButton;
    private Button btnVideo;
    private LinearLayout emojiLayout;
    private Button cameraButton;
    private Button sendPhotoButton;
    private Button sendFileButton;
    /**
     * List position passed in by the opener; onBack returns it unchanged in the result Intent.
     */
    private int itemPos;
    private RelativeLayout voiceRecordLayout;
    private ImageView sendVoiceButton;
    private Chronometer chronometer;
    private LinearLayout mediaLayout;
    private ChatMsgListAdapter msgAdapter;
    private LocalDataManager dataManager;
    private String peerId;
    private String groupName;
    private int chatType;
    private boolean initialized;
    /**
     * Display rows, oldest first. One SDK message can own several consecutive rows, one for each
     * element. History is inserted at the front and new or sent messages are appended at the end.
     */
    private List<ChatMessage> msgList;
    boolean paused = false;
    private boolean autoScroll = true;
    private boolean recording = false;
    private File tempFile;
    private long startTime;
    private String cameraPath;
    /**
     * Holds two things in turn: the start time in milliseconds while recording, then the length in
     * whole seconds once stopRecording accepts the clip. sendMediaMessage reads the seconds value
     * for sound elements.
     */
    private long recordDuration;
    private MediaRecorder mediaRecorder;
    private File recordFile;
    private int recordState;
    private ClipboardManager clipboardManager;
    private boolean isLoadingMore;
    private InputMethodManager inputMethodManager;
    private boolean canLoadMore;
    private final int initialLoadCount;
    /**
     * Size of the history window requested from the SDK. It starts at 20 and onRefresh adds 20
     * each time, so refreshes ask for 40, 60 and so on.
     */
    private int loadCount;
    /**
     * True until the first pull-to-refresh. While it holds, a short history page does not clear
     * canLoadMore.
     */
    private boolean isInitialLoad;
    /**
     * Level given to TIMImageElem.setLevel. It starts at 1 and drops to 0 when a picker result
     * asks for the original picture. It is never set back, so later images in the same screen keep
     * level 0.
     */
    private int imageQuality;

    /**
     * Live-message hook, added in registerMessageListener and removed in onDestroy.
     */
    private TIMMessageListener messageListener;

    /**
     * Paths handed to and returned by the image picker. openImagePicker clears the list before
     * each launch.
     */
    private ArrayList<String> selectedImages;

    /**
     * Runs list changes on the looper of the thread that built the activity. what 1 carries a send
     * result (arg1 is the error code, 0 for success, obj is the message); what 0 only refreshes
     * and scrolls to the end.
     */
    private Handler refreshHandler;
    /**
     * Removed from uiHandler in resetVoiceUi; it is also the body that resetVoiceUi itself runs.
     */
    private Runnable resetUiRunnable;
    /**
     * Polls the recorder's peak level every 100 ms and reposts itself, until resetVoiceUi removes
     * it.
     */
    private Runnable amplitudeRunnable;
    /**
     * what 0 shows the keyboard on the input field. startAmplitudePolling also posts the amplitude
     * poll here.
     */
    private Handler uiHandler;

    private TextView speakButton;

    private LinearLayout voiceLayout;

    private LinearLayout cancelLayout;

    private View popupView;

    private ImageView volumeImage;

    private LinearLayout voiceRecordingHint;

    private LinearLayout voiceLoadingHint;

    private LinearLayout voiceTooShortHint;

    /**
     * Sets the paging and quality defaults and builds the listener and handlers. Handlers built
     * with no Looper argument attach to the creating thread's looper, which is where the activity
     * is constructed.
     */
    public ChatNewActivity() {
        this.isLoadingMore = false;
        this.canLoadMore = true;
        this.initialLoadCount = 20;
        this.loadCount = 20;
        this.isInitialLoad = true;
        this.imageQuality = 1;
        // Turns a batch of incoming SDK messages into rows. Messages arriving while another screen
        // is on top are not added, so they appear only when history is next loaded.
        this.messageListener = new TIMMessageListener() {
            public boolean onNewMessages(List<TIMMessage> msgs) {
                try {
                    // isChatActivityOnTop compares class names of the top task, so a background
                    // instance of this screen ignores the batch.
                    if (ChatNewActivity.this.isChatActivityOnTop()) {
                        // Every message of the batch that belongs to this conversation is shown.
                        for (TIMMessage msg : msgs) {
                            // Messages from other conversations are skipped. Both user ids and
                            // group ids are compared against peerId.
                            if ((!ChatNewActivity.this.peerId.equals(msg.getConversation().getPeer()))) {
                                continue;
                            }
                            for (int i = 0; i < msg.getElementCount(); ++i) {
                                // A null element or a message marked HasDeleted yields no row. The
                                // status is per message, so such a message gets no rows at all.
                                if ((msg.getElement(i) == null) || (msg.status() == TIMMessageStatus.HasDeleted)) {
                                    continue;
                                }
                                // Custom elements hold JSON parsed into CustomModel. Only those
                                // whose type equals CService.linkType are shown; other custom
                                // payloads are dropped.
                                if (msg.getElement(i).getType() == TIMElemType.Custom) {
                                    String contentWords = new String(((TIMCustomElem) msg.getElement(i)).getData());
                                    CustomModel model = ChatNewActivity.this.gson.fromJson(contentWords, CustomModel.class);
                                    if (!(CService.linkType.equals(model.getType())))
                                        continue;
                                }
                                // The sender id is stored as the row's content, and the element
                                // carries the actual payload.
                                ChatMessage chatmsg = new ChatMessage();
                                chatmsg.setMessage(msg);
                                chatmsg.setElem(msg.getElement(i));
                                chatmsg.setSelf(msg.isSelf());
                                chatmsg.setTimestamp(msg.timestamp());
                                chatmsg.setConversationType(msg.getConversation().getType());
                                chatmsg.setContent(msg.getSender());
                                chatmsg.setStatus(msg.status());
                                ChatNewActivity.this.msgList.add(chatmsg);
                            }
                        }
                        // Refreshes once for the whole batch, then jumps to the end so the newest
                        // message is visible.
                        ChatNewActivity.this.msgAdapter.notifyDataSetChanged();
                        ChatNewActivity.this.listView.setSelection(ChatNewActivity.this.msgList.size());
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };

        this.selectedImages = new ArrayList();

        this.refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        // Send result: updateMessageStatus finds the row by message id and marks
                        // it sent or failed.
                        case 1:
                            ChatNewActivity.this.updateMessageStatus(msg.arg1, (TIMMessage) msg.obj);
                            break;
                        // Plain refresh: redraws the list and scrolls past the last row.
                        case 0:
                            ChatNewActivity.this.msgAdapter.notifyDataSetChanged();
                            ChatNewActivity.this.listView.setSelection(ChatNewActivity.this.msgList.size());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.resetUiRunnable = new Runnable() {
            public void run() {
                ChatNewActivity.this.resetVoiceUi();
            }
        };
        this.amplitudeRunnable = new Runnable() {
            public void run() {
                try {
                    // getMaxAmplitude reports the peak since the previous call, from 0 up to
                    // 32767. Dividing by 2700 gives about 0 to 12; for example, a peak of 13500
                    // gives 5.0, which updateVolumeIcon shows as amp3.
                    double amplitude = ChatNewActivity.this.mediaRecorder.getMaxAmplitude() / 2700.0D;
                    ChatNewActivity.this.updateVolumeIcon(amplitude);
                    // Reposting keeps the poll at one call per 100 ms. If the recorder is already
                    // null the call throws, the exception is logged and the loop ends.
                    ChatNewActivity.this.uiHandler.postDelayed(ChatNewActivity.this.amplitudeRunnable, 100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 0:
                            ChatNewActivity.this.inputEdit.setFocusable(true);
                            ChatNewActivity.this.inputEdit.requestFocus();
                            // Forces the keyboard up after the field regains focus when switching
                            // from voice mode back to text.
                            ChatNewActivity.this.inputMethodManager.showSoftInput(ChatNewActivity.this.inputEdit, 2);
                            // The 200 ms delay lets the keyboard resize the window before the list
                            // scrolls to the last row.
                            ChatNewActivity.this.refreshHandler.sendEmptyMessageDelayed(0, 200L);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Registers this activity with MyApplication and marks it current before any view or SDK setup
     * runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_chat);
        MyApplication.getInstance().currentActivity = this;
        // initPage must run after setContentView, because every findViewById in initViews reads
        // that layout.
        initPage();
    }

    /**
     * initViews has to run before loadHistoryMessages, because it creates the conversation,
     * msgList and the adapter that the history callback fills.
     */
    private void initPage() {
        initViews();
        loadHistoryMessages();
        try {
            // With an immersive status bar on API 19 and above, KeyboardResizeHelper is attached
            // and a spacer view of the status bar's height is shown above the content.
            if ((BaseActivity.immersiveStatusBar) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                KeyboardResizeHelper.attach(this);

                View statusView = findViewById(R.id.chat_status_view);
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);

                    // -1 is MATCH_PARENT width; the height comes from
                    // BaseActivity.getStatusBarHeight.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, getStatusBarHeight());
                    statusView.setLayoutParams(layoutParams);

                    statusView.setBackgroundColor(getResources().getColor(R.color.welcome_bg));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the emoji panel as OldChatNewActivity2 does: a grid page for each of EmojiManager's pages, a
     * tapped emoji appended to the input, the delete key taking the character before the cursor.
     */
    private void initEmojiPager() {
        // buildPages is called before emojiPages is read, so the pages exist when the grids are
        // built.
        EmojiManager.getInstance().buildPages();
        List<View> pages = new ArrayList<View>();
        for (List<String> names : EmojiManager.getInstance().emojiPages) {
            GridView grid = new GridView(this);
            // Seven columns per page. Each page gets its own grid and adapter, and all pages share
            // one click handler shape.
            grid.setNumColumns(7);
            grid.setAdapter(new EmojiAdapter(this, names));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) parent.getItemAtPosition(position);
                    // The delete key removes one char before the cursor. At position 0 nothing is
                    // removed. An emoji span longer than one char loses only its last char.
                    if ("EMOJI_DELETE_NAME".equals(name)) {
                        int cursor = ChatNewActivity.this.inputEdit.getSelectionStart();
                        // cursor can be -1 when the field has no selection; the > 0 test covers
                        // that as well as the start of the text.
                        if (cursor > 0) {
                            ChatNewActivity.this.inputEdit.getText().delete(cursor - 1, cursor);
                        }
                    } else {
                        SpannableString emoji = EmojiManager.getInstance().getEmojiSpan(ChatNewActivity.this, name);
                        if (emoji != null) {
                            ChatNewActivity.this.inputEdit.append(emoji);
                        }
                    }
                }
            });
            pages.add(grid);
        }
        ((ViewPager) findViewById(R.id.vPagerEmoji)).setAdapter(new EmojiPagerAdapter(pages));
    }

    /**
     * Binds every view and listener, reads the launching Intent, opens the conversation and builds
     * the adapter. Any exception is logged and stops the remaining setup, so later steps such as
     * registering the listener are skipped.
     */
    protected void initViews() {
        try {
            this.initialized = true;
            this.dataManager = new LocalDataManager();
            this.dataManager.open(this);

            // itemPos defaults to 0 when the opener gave no position.
            this.itemPos = getIntent().getIntExtra("itemPos", 0);

            this.listView = ((XListView) findViewById(R.id.lv_msg_items));

            this.emojiButton = ((ImageButton) findViewById(R.id.btn_emoji));
            this.emojiButton.setOnClickListener(this);
            this.mediaButton = ((ImageButton) findViewById(R.id.btn_media_pls));
            this.mediaButton.setOnClickListener(this);
            this.inputEdit = ((EditText) findViewById(R.id.et_msg_input));
            this.inputEdit.setOnClickListener(this);
            this.voiceArrowButton = ((ImageButton) findViewById(R.id.iv_voice_arrow));
            this.voiceArrowButton.setOnClickListener(this);
            this.sendButton = ((Button) findViewById(R.id.btn_send_msg));
            this.sendButton.setOnClickListener(this);
            this.voiceButton = ((ImageButton) findViewById(R.id.btn_voice));
            this.voiceButton.setOnClickListener(this);
            this.voiceRecordLayout = ((RelativeLayout) findViewById(R.id.rl_voice));
            this.sendVoiceButton = ((ImageView) findViewById(R.id.btn_send_voice));
            this.chronometer = ((Chronometer) findViewById(R.id.chronometer));
            this.mediaLayout = ((LinearLayout) findViewById(R.id.ll_media));
            this.sendPhotoButton = ((Button) findViewById(R.id.btn_send_photo));
            this.sendPhotoButton.setOnClickListener(this);
            this.cameraButton = ((Button) findViewById(R.id.btn_camera));
            this.cameraButton.setOnClickListener(this);
            this.sendFileButton = ((Button) findViewById(R.id.btn_send_file));
            this.sendFileButton.setOnClickListener(this);

            this.btnVideo = ((Button) findViewById(R.id.btn_video));
            this.btnVideo.setOnClickListener(this);

            this.emojiLayout = ((LinearLayout) findViewById(R.id.ll_emojis));
            initEmojiPager();

            // Only pull-down refresh is used, to page older history. Pull-up loading is off, which
            // is why onLoadMore does nothing.
            this.listView.setPullLoadEnable(false);
            this.listView.setCanRefresh(true);
            this.listView.setXListViewListener(this);

            this.listView.setHeaderHints("获取更多", "释放获取", "正在加载");

            this.speakButton = ((TextView) findViewById(R.id.btn_speak));
            // Hold-to-talk recording is handled by VoiceTouchListener.
            this.speakButton.setOnTouchListener(new VoiceTouchListener());

            this.voiceLayout = ((LinearLayout) findViewById(R.id.voice_layout));
            this.cancelLayout = ((LinearLayout) findViewById(R.id.del_re));
            this.volumeImage = ((ImageView) findViewById(R.id.volume));
            this.popupView = findViewById(R.id.rcChat_popup);
            this.voiceRecordingHint = ((LinearLayout) findViewById(R.id.voice_rcd_hint_rcding));
            this.voiceLoadingHint = ((LinearLayout) findViewById(R.id.voice_rcd_hint_loading));
            this.voiceTooShortHint = ((LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort));

            this.inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

            // Sets the window's soft input mode to 16; hideKeyboard later compares this mode with
            // 2.
            getWindow().setSoftInputMode(16);
            this.clipboardManager = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));

            // The chat type defaults to C2C when the extra is missing.
            this.chatType = getIntent().getIntExtra("chat_type", CHAT_TYPE_C2C);
            if (this.chatType == CHAT_TYPE_C2C) {
                this.peerId = getIntent().getStringExtra("user_id");
                // Publishes the open peer through MyApplication.setCurrentPeer; onDestroy sets it
                // back to "-1".
                MyApplication.setCurrentPeer(this.peerId);
                ((TextView) findViewById(R.id.middle_tv)).setText(getIntent().getStringExtra("user_name"));

                this.conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, this.peerId);

                // Opening a one-to-one chat marks the whole conversation read in the SDK.
                this.conversation.setReadMessage();

                // A missing "unread_counts" extra is treated as "0". A non-numeric value makes
                // parseInt throw, and the rest of initViews is skipped.
                String unreadCountsStr = getIntent().getStringExtra("unread_counts") == null ? "0" : getIntent().getStringExtra("unread_counts");
                int unreadCounts = Integer.parseInt(unreadCountsStr);

                // Clears the stored unread markers for this pair of users and sends the old count
                // to the conversation list, with empty content and time.
                if (unreadCounts > 0) {
                    this.dataManager.updateTempMessage(MyApplication.getCurrentUserId(),
                            this.peerId, "0", "0");
                    updateConversationList("", "",
                            unreadCounts);
                }
            } else {
                // Group chats hide the video call entry, read the id and name from the group
                // extras and open a Group conversation.
                findViewById(R.id.video_chat).setVisibility(View.GONE);
                this.peerId = getIntent().getStringExtra("groupID");
                this.groupName = getIntent().getStringExtra("groupName");

                this.conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, this.peerId);

                ((TextView) findViewById(R.id.chat_name)).setText(this.groupName);
            }

            // The notification id is the peer id parsed as an int, so a peer's notification is
            // cleared when its chat opens.
            try {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(this.peerId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The notification cancel just above parses peerId as an int. A non-numeric id is
            // skipped there, and setup continues below.
            this.msgList = new ArrayList();
            // The adapter gets the list itself, so later adds and removes on msgList show after
            // notifyDataSetChanged. The "user_icon" extra is its starting avatar.
            this.msgAdapter = new ChatMsgListAdapter(this, this.msgList, getIntent().getStringExtra("user_icon"));
            this.listView.setAdapter(this.msgAdapter);
            // The list was just created empty, so this does nothing here; rows arrive later from
            // history and the listener.
            if (this.msgList.size() > 1) {
                this.listView.setSelection(this.msgList.size());
            }
            // Registered only after msgList and msgAdapter exist, since the listener writes to
            // both.
            registerMessageListener();

            this.inputEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text that is blank after trimming counts as empty: the voice button shows
                    // instead of send. Any real text also closes the media panel.
                    if ((s != null) && (s.toString().trim().length() != 0)) {
                        ChatNewActivity.this.voiceButton.setVisibility(View.GONE);
                        ChatNewActivity.this.sendButton.setVisibility(View.VISIBLE);
                        ChatNewActivity.this.mediaLayout.setVisibility(View.GONE);
                    } else {
                        ChatNewActivity.this.voiceButton.setVisibility(View.VISIBLE);
                        ChatNewActivity.this.sendButton.setVisibility(View.GONE);
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            this.inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // actionId 4 is the keyboard's send action. Blank text is not consumed, so the
                    // editor keeps its default handling.
                    if ((actionId == 4) && (!"".equals(ChatNewActivity.this.inputEdit.getText().toString().trim()))) {
                        ChatNewActivity.this.sendTextMessage(ChatNewActivity.this.inputEdit.getText().toString().trim());
                        ChatNewActivity.this.inputEdit.setText("");
                        return true;
                    }
                    return false;
                }
            });
            this.inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View arg0, boolean hasFocus) {
                    if (hasFocus)
                        ChatNewActivity.this.inputMethodManager.showSoftInput(arg0, 1);
                }
            });
            // The small voice button records while pressed: action 0 starts, action 1 stops and
            // sends a clip of at least one second.
            this.sendVoiceButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        case 0:
                            ChatNewActivity.this.sendVoiceButton.setBackgroundResource(R.mipmap.chat_send_voice_small);
                            ChatNewActivity.this.startRecording();
                            break;
                        case 1:
                            ChatNewActivity.this.sendVoiceButton.setBackgroundResource(R.mipmap.chat_send_voice_big);
                            if (ChatNewActivity.this.stopRecording())
                                ChatNewActivity.this.sendMediaMessage(false, ChatNewActivity.this.recordFile.getAbsolutePath(), TIMElemType.Sound);
                            break;
                    }
                    return true;
                }
            });
            // Touching the message list hides the keyboard. Returning false lets the list still
            // scroll and handle taps.
            this.listView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (ChatNewActivity.this.getCurrentFocus() != null) {
                        ChatNewActivity.this.inputMethodManager.hideSoftInputFromWindow(
                                ChatNewActivity.this.inputEdit
                                        .getWindowToken(), 0);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ActivityManager for the single top task and checks whether its top class name contains
     * this class's simple name. Any failure, such as an empty task list, gives false.
     */
    private boolean isChatActivityOnTop() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            String cn = rti.get(0).topActivity.getClassName();
            if (cn.contains(ChatNewActivity.class.getSimpleName())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds the listener to the SDK manager; onDestroy removes the same instance.
     */
    private void registerMessageListener() {
        try {
            TIMManager.getInstance().addMessageListener(this.messageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result code 0 with itemPos tells the opener which list row this chat came from, then the
     * screen closes with a slide-right animation.
     */
    public void onBack(View view) {
        try {
            setResult(0, new Intent().putExtra("itemPos", this.itemPos));
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        try {
            MyApplication.getInstance().currentActivity = this;
            // Refreshes the peer's avatar from the local store on each return to the screen. If no
            // stored user exists for peerId, the exception is caught and the old avatar stays.
            UserModel u = this.dataManager.getUser(this.peerId);
            this.msgAdapter.setRemoteAvatarUrl(u.getUserIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        try {
            // Every click first resets the voice/send pair to the voice button; the cases below
            // switch it back when the field holds text.
            this.voiceButton.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.GONE);
            switch (view.getId()) {
                case R.id.et_msg_input:
                    // Rescrolls to the end after the keyboard opens and closes the emoji, voice
                    // and media panels so the input has the space.
                    this.refreshHandler.sendEmptyMessageDelayed(0, 200L);
                    this.inputEdit.setVisibility(View.VISIBLE);
                    this.emojiLayout.setVisibility(View.GONE);
                    this.voiceRecordLayout.setVisibility(View.GONE);
                    this.mediaLayout.setVisibility(View.GONE);
                    this.voiceArrowButton.setVisibility(View.GONE);
                    this.emojiButton.setImageResource(R.drawable.aio_emoji);
                    this.mediaButton.setImageResource(R.drawable.aio_fold);
                    if (!(this.inputEdit.getText().toString().isEmpty())) {
                        this.voiceButton.setVisibility(View.GONE);
                        this.sendButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_voice:
                    // The voice button toggles. If hold-to-talk is showing, it goes back to text
                    // input and raises the keyboard; otherwise it asks for storage, then
                    // microphone access, before switching to voice mode.
                    if (this.speakButton.getVisibility() == View.VISIBLE) {
                        this.uiHandler.sendEmptyMessage(0);
                        this.speakButton.setVisibility(View.GONE);
                        this.inputEdit.setVisibility(View.VISIBLE);
                        this.voiceButton.setBackgroundResource(R.drawable.aio_voice);
                        this.mediaLayout.setVisibility(View.GONE);
                        this.emojiButton.setImageResource(R.drawable.aio_emoji);
                        this.mediaButton.setImageResource(R.drawable.aio_fold);
                    } else if (checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_VOICE)) {
                        startVoiceInput();
                    }
                    break;
                case R.id.btn_media_pls:
                    // The picker opens only once storage access is held; a later grant for
                    // REQUEST_CODE_MEDIA_IMAGE opens it from onRequestPermissionsResult.
                    if (checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE", REQUEST_CODE_MEDIA_IMAGE)) {
                        openImagePicker();
                    }
                    break;
                case R.id.btn_send_msg:
                    this.emojiButton.setImageResource(R.drawable.aio_emoji);
                    this.mediaButton.setImageResource(R.drawable.aio_fold);
                    this.voiceButton.setBackgroundResource(R.drawable.aio_voice);
                    this.emojiLayout.setVisibility(View.GONE);
                    this.voiceRecordLayout.setVisibility(View.GONE);
                    this.mediaLayout.setVisibility(View.GONE);
                    this.voiceArrowButton.setVisibility(View.GONE);
                    // sendTextMessage trims and checks the text. The field is cleared here even
                    // when the text is rejected as too long.
                    sendTextMessage(this.inputEdit.getText().toString().trim());
                    this.inputEdit.setText("");
                    break;
                case R.id.btn_emoji:
                    // Hides the keyboard before showing the emoji panel so the two do not stack.
                    // The button image shows which of the two a second tap returns to.
                    hideKeyboard();
                    if (this.emojiLayout.getVisibility() == View.GONE) {
                        this.emojiLayout.setVisibility(View.VISIBLE);
                        this.emojiButton.setImageResource(R.drawable.aio_keyboard);
                    } else {
                        this.emojiLayout.setVisibility(View.GONE);
                        this.emojiButton.setImageResource(R.drawable.aio_emoji);
                    }
                    this.mediaButton.setImageResource(R.drawable.aio_fold);
                    this.inputEdit.setVisibility(View.VISIBLE);
                    this.voiceRecordLayout.setVisibility(View.GONE);
                    this.mediaLayout.setVisibility(View.GONE);
                    this.voiceArrowButton.setVisibility(View.GONE);
                    // Keeps the voice/send choice in step with the field after the reset at the
                    // top of onClick.
                    if (this.inputEdit.getText().toString().isEmpty()) {
                        this.voiceButton.setBackgroundResource(R.drawable.aio_voice);
                    } else {
                        this.voiceButton.setVisibility(View.GONE);
                        this.sendButton.setVisibility(View.VISIBLE);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the input bar to hold-to-talk once microphone access is held. Without it, a grant
     * for REQUEST_CODE_RECORD_AUDIO repeats these view changes in onRequestPermissionsResult.
     */
    private void startVoiceInput() {
        if (checkPermission(this, Manifest.permission.RECORD_AUDIO, REQUEST_CODE_RECORD_AUDIO)) {
            this.inputMethodManager.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
            this.speakButton.setVisibility(View.VISIBLE);
            this.inputEdit.setVisibility(View.GONE);
            this.voiceButton.setBackgroundResource(R.drawable.aio_keyboard);
            this.mediaLayout.setVisibility(View.GONE);
            this.emojiButton.setImageResource(R.drawable.aio_emoji);
            this.mediaButton.setImageResource(R.drawable.aio_fold);
        }
    }

    /**
     * Opens PicfilterActivity with request code 1. Its chosen paths return under result code 111
     * and are sent one by one from onActivityResult.
     */
    private void openImagePicker() {
        hideKeyboard();
        // Cleared so the picker starts with no preselected images.
        this.selectedImages.clear();
        Intent intent = new Intent(this, PicfilterActivity.class);
        intent.putStringArrayListExtra("dataList", this.selectedImages);

        SelectImageInfo selectImageInfo = new SelectImageInfo();
        // At most 10 images per pick. The other SelectImageInfo fields are filled with the values
        // that picker expects here, including resource ids.
        selectImageInfo.setMaxCount(10);
        selectImageInfo.setPath("选择照片");
        selectImageInfo.setThumbPath("");
        selectImageInfo.setTitle("1");
        selectImageInfo.setCropWidth(R.drawable.nv_back_selector);
        selectImageInfo.setCropHeight(1);
        selectImageInfo.setFilterType(R.color.white);
        selectImageInfo.setRotation(R.drawable.select_image_recognition_box_selector);
        intent.putExtra("select_image_info", selectImageInfo);
        startActivityForResult(intent, 1);
    }

    /**
     * Hides the keyboard and drops focus from the input, unless the window's soft input mode is 2.
     */
    private void hideKeyboard() {
        try {
            if (getWindow().getAttributes().softInputMode != 2) {
                if (getCurrentFocus() != null) {
                    this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                }
                this.inputEdit.clearFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE_MEDIA_IMAGE == requestCode) {
            // 0 in grantResults means granted. A denial leaves the screen unchanged.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openImagePicker();
            }
        } else if (REQUEST_CODE_RECORD_AUDIO == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.inputMethodManager.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
                this.speakButton.setVisibility(View.VISIBLE);
                this.inputEdit.setVisibility(View.GONE);
                this.voiceButton.setBackgroundResource(R.drawable.aio_keyboard);
                this.mediaLayout.setVisibility(View.GONE);
                this.emojiButton.setImageResource(R.drawable.aio_emoji);
                this.mediaButton.setImageResource(R.drawable.aio_fold);
            }
        } else if ((REQUEST_CODE_VOICE == requestCode) && (grantResults.length > 0) && (grantResults[0] == 0)) {
            // A storage grant for the voice button goes on to startVoiceInput, which checks the
            // microphone next.
            startVoiceInput();
        }
    }

    /**
     * Requests the newest loadCount messages and prepends the ones not yet listed. It runs on
     * open, on each pull-to-refresh and after a file download, and it ends the refresh spinner
     * when done.
     */
    private void loadHistoryMessages() {
        try {
            if (this.conversation != null) {
                // The null second argument asks for messages from the newest end. Each refresh
                // fetches the whole window again, not just the older part.
                this.conversation.getMessage(this.loadCount, null, new TIMValueCallBack() {
                    public void onSuccess(Object objects) {
                        // The SDK hands back an untyped object, which is cast to the message list.
                        onHistoryLoaded((List) objects);
                    }

                    public void onError(int errorCode, String desc) {
                        ChatNewActivity.this.isLoadingMore = false;
                    }

                    public void onHistoryLoaded(List<TIMMessage> msgs) {
                        // Marks the first message of the returned list as read in the
                        // conversation.
                        if (msgs.size() > 0) {
                            ChatNewActivity.this.conversation.setReadMessage(msgs.get(0));
                        }
                        // On a refresh, fewer messages than requested means the start of history
                        // was reached. For example, asking for 40 and getting 33 clears
                        // canLoadMore.
                        if ((!(ChatNewActivity.this.isInitialLoad)) && (msgs.size() < ChatNewActivity.this.loadCount)) {
                            ChatNewActivity.this.canLoadMore = false;
                        }
                        // Kept so that nCount below counts only the rows this load added.
                        int preSize = ChatNewActivity.this.msgList.size();
                        // Entries before the number of messages already listed are skipped, so a
                        // refetch adds only the part of the window beyond what is already listed.
                        // A message with several rows counts once.
                        Set<String> listedIds = new HashSet<String>();
                        for (ChatMessage row : ChatNewActivity.this.msgList) {
                            listedIds.add(row.getMessage().getMsgId());
                        }
                        for (int i = listedIds.size(); i < msgs.size(); ++i) {
                            TIMMessage msg = msgs.get(i);
                            for (int j = 0; j < msg.getElementCount(); ++j) {
                                if ((msg.getElement(j) == null) || (msg.status() == TIMMessageStatus.HasDeleted))
                                    continue;
                                // The type check is repeated inside the try so that JSON parsing
                                // errors skip only this element. Null models and other custom
                                // types are dropped, as in the live listener.
                                if (msg.getElement(j).getType() == TIMElemType.Custom) {
                                    try {
                                        if (msg.getElement(j).getType() == TIMElemType.Custom) {
                                            String contentWords = new String(((TIMCustomElem) msg.getElement(j)).getData());
                                            CustomModel model = ChatNewActivity.this.gson.fromJson(contentWords, CustomModel.class);
                                            if (model == null) {
                                                continue;
                                            }
                                            if (!(CService.linkType.equals(model.getType()))) {
                                                continue;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                }

                                ChatMessage chatmsg = new ChatMessage();
                                chatmsg.setMessage(msg);
                                chatmsg.setElem(msg.getElement(j));
                                chatmsg.setSelf(msg.isSelf());
                                chatmsg.setTimestamp(msg.timestamp());
                                chatmsg.setConversationType(msg.getConversation().getType());
                                chatmsg.setContent(msg.getSender());
                                chatmsg.setStatus(msg.status());
                                // Each kept element is inserted at index 0. The fetched list is
                                // walked in order, so rows end up reversed relative to it.
                                ChatNewActivity.this.msgList.add(0, chatmsg);
                            }
                        }

                        // Rows added by this load. For example, 25 rows before and 45 after gives
                        // 20.
                        int nCount = ChatNewActivity.this.msgList.size() - preSize;
                        ChatNewActivity.this.msgAdapter.notifyDataSetChanged();
                        // 8 is View.GONE, so a hidden list is made visible once history arrives.
                        if (8 == ChatNewActivity.this.listView.getVisibility()) {
                            ChatNewActivity.this.listView.setVisibility(View.VISIBLE);
                        }
                        // Fewer than 20 new rows is read as the end of history: the view keeps the
                        // previous top row in place and pull-to-refresh is turned off.
                        if (nCount < 20) {
                            ChatNewActivity.this.listView.setSelection(nCount);
                            ChatNewActivity.this.listView.setPullRefreshEnable(false);
                        } else {
                            // With a full page, selection 21 shows the newest part of what was
                            // just loaded, and refresh stays on for older pages.
                            ChatNewActivity.this.listView.setSelection(21);
                            ChatNewActivity.this.listView.setPullRefreshEnable(true);
                        }
                        // Clears the loading flag and stops the pull-down header in both cases.
                        ChatNewActivity.this.isLoadingMore = false;
                        ChatNewActivity.this.listView.stopRefresh();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a built message. position -1 means resend: no new rows or store updates, only the
     * status refresh. Any other value also appends Sending rows and updates the conversation list
     * and local store.
     */
    private void sendMessage(final int position, final TIMMessage message) {
        try {
            // The send is started before the rows are added, but its result arrives through
            // refreshHandler, so the rows are in msgList by the time updateMessageStatus looks for
            // them.
            this.conversation.sendMessage(message, new TIMValueCallBack() {
                public void onSuccess(Object arg0) {
                    onMessageSent((TIMMessage) arg0);
                }

                // Failures carry the message that was passed in, so updateMessageStatus can find
                // its row by id.
                public void onError(int error, String msg) {
                    Message msgen = new Message();
                    msgen.what = 1;
                    msgen.arg1 = error;
                    msgen.obj = message;
                    ChatNewActivity.this.refreshHandler.sendMessage(msgen);
                }

                // Success carries the message the SDK returned, with arg1 0 marking it as sent.
                public void onMessageSent(TIMMessage msg) {
                    Message msgen = new Message();
                    msgen.what = 1;
                    msgen.arg1 = 0;
                    msgen.obj = msg;
                    ChatNewActivity.this.refreshHandler.sendMessage(msgen);
                }
            });
            // Seconds since the epoch for the row; the store and broadcast below use the same
            // value times 1000.
            long timestamp = System.currentTimeMillis() / 1000L;
            // Only sendTextMessage passes a value other than -1, and its message holds one text
            // element, which the casts to TIMTextElem below read.
            if (position != -1) {
                for (int i = 0; i < message.getElementCount(); ++i) {
                    if ((message.getElement(i) == null) || (message.status() == TIMMessageStatus.HasDeleted)) {
                        continue;
                    }

                    ChatMessage chatmsg = new ChatMessage();
                    chatmsg.setMessage(message);
                    chatmsg.setElem(message.getElement(i));
                    chatmsg.setSelf(true);
                    chatmsg.setTimestamp(timestamp);
                    chatmsg.setConversationType(TIMConversationType.C2C);
                    chatmsg.setContent(MyApplication.getCurrentUserId());
                    chatmsg.setStatus(TIMMessageStatus.Sending);
                    this.msgList.add(chatmsg);
                }
                // -1 leaves the unread count out of the broadcast.
                updateConversationList(((TIMTextElem) message.getElement(0)).getText(), "" + timestamp * 1000L, -1);
                saveTempMessage(message.getMsgId(), ((TIMTextElem) message.getElement(0)).getText(), "" + timestamp * 1000L);
                this.refreshHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the peer as a chat contact and broadcasts a change so the conversation list can show
     * the latest content and time. nCount -1 omits the "count" extra.
     */
    private void updateConversationList(String content, String time, int nCount) {
        try {
            UserModel u = new UserModel();
            u.setUserId(this.peerId);
            u.setUserName(getIntent().getStringExtra("user_name"));
            u.setUserIcon(getIntent().getStringExtra("user_icon"));
            u.setChatWith(this.peerId);
            u.setLoginTag("0");

            // The saved user carries chatWith and loginTag "0". A second UserModel is then built
            // only to read back the name and icon put in the broadcast.
            this.dataManager.saveUser(u);
            // The broadcast goes through the application context. "resource" "1" and "is_self" "1"
            // mark a change coming from this user.
            Intent intent = new Intent(CService.dataChangedAction);
            u = new UserModel();
            u.setUserId(this.peerId);
            u.setUserName(getIntent().getStringExtra("user_name"));
            u.setUserIcon(getIntent().getStringExtra("user_icon"));
            intent.putExtra("user_name", u.getUserName());
            intent.putExtra("user_icon", u.getUserIcon());
            intent.putExtra("resource", "1");
            intent.putExtra("user_id", this.peerId);
            intent.putExtra("is_self", "1");
            intent.putExtra("last_content", content);
            intent.putExtra("time", time);
            if (-1 != nCount) {
                intent.putExtra("count", nCount);
            }
            getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-element text message and hands it to sendMessage. Empty text is ignored.
     */
    private void sendTextMessage(String message) {
        if (message.length() == 0) {
            return;
        }
        try {
            // The limit counts UTF-8 bytes, not characters. A Chinese character takes three bytes,
            // so 342 of them (1026 bytes) are rejected.
            if (message.getBytes("utf8").length > 1024) {
                Toast.makeText(getBaseContext(), "消息太长，最多1024个字符", Toast.LENGTH_SHORT).show();
                return;
            }
            TIMMessage msg = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText(message);
            // A non-zero result from addElement ends the send without any message to the user.
            if (msg.addElement(elem) != 0) {
                return;
            }
            // 0 is any position other than -1, so sendMessage appends the rows and updates the
            // store.
            sendMessage(0, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a send result to the row whose message id matches. If no row matches, a detached
     * ChatMessage gets the update, so the list only redraws.
     */
    private void updateMessageStatus(int code, TIMMessage msg) {
        try {
            ChatMessage message = new ChatMessage();
            // Only the first matching row is updated, so a message with several rows gets its
            // status on the first of them.
            for (int i = 0; i < this.msgList.size(); ++i) {
                if (msg.getMsgId().equals(this.msgList.get(i).getMessage().getMsgId())) {
                    message = this.msgList.get(i);
                    break;
                }
            }

            for (int i = 0; i < msg.getElementCount(); ++i) {
                if ((msg.getElement(i) == null) || (msg.status() == TIMMessageStatus.HasDeleted))
                    continue;
                if (msg.getElement(0).getType() != TIMElemType.Text) {
                    message.setElem(msg.getElement(0));
                }
                // code 0 means sent; any other code marks the row failed.
                if (code == 0)
                    message.setStatus(TIMMessageStatus.SendSucc);
                else {
                    message.setStatus(TIMMessageStatus.SendFail);
                }
            }
            // Redraws and scrolls to the end after each status change.
            this.msgAdapter.notifyDataSetChanged();
            this.listView.setSelection(this.msgList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a preview row for this chat to the local message store: sent by the current user,
     * read, no unread count. time is epoch milliseconds as a string.
     */
    private void saveTempMessage(String msgId, String content, String time) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");

            // A second LocalDataManager is opened here for this write.
            LocalDataManager dataManager = new LocalDataManager();
            dataManager.open(this);

            TempMessageModel tm = new TempMessageModel();
            tm.setUserId(MyApplication.getCurrentUserId());
            tm.setChatWith(this.peerId);
            tm.setType("0");
            tm.setTime(time);
            // The display time is the same instant formatted as month-day hour:minute, for example
            // "03-14 09:05".
            tm.setDisplayTime(formatter.format(new Date(Long.parseLong(time))));
            tm.setIsGroup("0");
            tm.setLastContent(content);
            tm.setMsgId(msgId);
            tm.setReadStatus("0");
            tm.setUnreadCounts("0");
            tm.setIsSelf("1");
            dataManager.saveTempMessage(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a file path for a picked or captured image. If the Intent has no Uri, the "data"
     * bitmap extra is inserted into MediaStore and the new Uri is used. Returns null on any
     * failure and closes the cursor in every case.
     */
    private String getPathFromIntent(Intent data) {
        String filePath = null;
        Cursor cursor = null;
        try {
            Uri selectedImage = data.getData();

            if (selectedImage == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = (Bitmap) bundle.get("data");
                    selectedImage = Uri.parse(MediaStore.Images.Media.insertImage(
                            getContentResolver(), photo, null, null));
                }
            }
            String[] projection = {MediaStore.Images.Media.DATA};
            // The path is read from the MediaStore DATA column of the first row.
            cursor = getContentResolver().query(selectedImage, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
            return filePath;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Handles every returned screen. Result codes 111 and 222 come from the picker and camera,
     * whatever the request code. Otherwise the request code picks the action: 1 to 4 send media on
     * RESULT_OK, while 5 and 6 act on a list row chosen through the "item" extra.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                switch (resultCode) {
                    case 111:
                        if (data != null) {
                            this.selectedImages = data.getStringArrayListExtra("dataList");
                            boolean originalPic = data.getBooleanExtra("pic_org", false);
                            // Each chosen path is sent as its own image message, in picker order.
                            for (int i = 0; i < this.selectedImages.size(); ++i) {
                                String path = this.selectedImages.get(i);
                                // A null path returns at once, so any later paths in the list are
                                // not sent.
                                if (path == null)
                                    return;
                                // Level 0 stays in imageQuality for every later image too.
                                if (originalPic)
                                    this.imageQuality = 0;
                                sendMediaMessage(false, path, TIMElemType.Image);
                            }
                        }
                        break;
                    case 222:
                        // The camera screen's own path extra replaces cameraPath, and the image is
                        // sent only if that file exists.
                        this.cameraPath = data.getStringExtra("camera_path");
                        if ((this.cameraPath == null) || (this.cameraPath.length() == 0))
                            return;
                        File p = new File(this.cameraPath);
                        if ((p == null) || (!(p.exists())))
                            return;
                        sendMediaMessage(false, this.cameraPath, TIMElemType.Image);
                }

                // The request-code branches run on RESULT_OK after the switch above.
                if (resultCode == RESULT_OK) {
                    Uri uri;
                    if (requestCode == 2) {
                        if ((this.cameraPath == null) || (this.cameraPath.length() == 0))
                            return;
                        File p = new File(this.cameraPath);
                        if ((p == null) || (!(p.exists())))
                            return;
                        sendMediaMessage(false, this.cameraPath, TIMElemType.Image);
                    } else if (requestCode == 4) {
                        if (data != null) {
                            boolean originalPic = data.getBooleanExtra("pic_org", false);
                            String t = data.getStringExtra("filePath");
                            if (t == null)
                                return;
                            if (originalPic) {
                                this.imageQuality = 0;
                            }
                            sendMediaMessage(false, t, TIMElemType.Image);
                        }
                    } else if (requestCode == 1) {
                        // Request 1 on RESULT_OK takes the path from the Intent itself through
                        // getPathFromIntent.
                        String t = getPathFromIntent(data);
                        if (t != null)
                            sendMediaMessage(false, t, TIMElemType.Image);
                    } else if (requestCode == 3) {
                        String filepath = null;
                        ContentResolver resolver = getContentResolver();
                        uri = data.getData();
                        Cursor cursor = null;
                        // Request 3 sends a file. content Uris are resolved through their "_data"
                        // column, and file Uris use their path directly. Other schemes give no
                        // path and nothing is sent.
                        if ("content".equalsIgnoreCase(uri.getScheme()))
                            try {
                                String[] projection = {"_data"};
                                cursor = resolver.query(uri, projection, null, null, null);
                                int column_index = cursor.getColumnIndexOrThrow("_data");
                                if (cursor.moveToFirst()) {
                                    filepath = cursor.getString(column_index);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                        else if ("file".equalsIgnoreCase(uri.getScheme()))
                            filepath = uri.getPath();
                        if (filepath != null) {
                            sendMediaMessage(false, filepath, TIMElemType.File);
                        }
                    }
                }

                // Request 5 is the menu for a message row. Result 1 copies its text to the
                // clipboard, 2 deletes it, 3 resends it.
                if (requestCode == 5) {
                    if (data != null) {
                        // "item" is a position in msgList, and the adapter's getItem gives back
                        // that row.
                        int position = data.getIntExtra("item", -1);
                        ChatMessage selectedMessage = (ChatMessage) this.msgAdapter.getItem(position);
                        if (selectedMessage != null) {
                            if (resultCode == 1) {
                                TIMTextElem elem = (TIMTextElem) selectedMessage.getElem();
                                if (elem != null) {
                                    ClipData cpd = ClipData.newPlainText("simple text", elem.getText());
                                    this.clipboardManager.setPrimaryClip(cpd);
                                }
                                this.msgAdapter.notifyDataSetChanged();
                            } else if (resultCode == 2) {
                                TIMMessage timMessage = selectedMessage.getMessage();
                                // The row is removed only if the SDK deleted the message. The list
                                // then moves to the row above.
                                if (timMessage.remove()) {
                                    this.msgList.remove(position);
                                }
                                this.msgAdapter.notifyDataSetChanged();
                                this.listView.requestFocusFromTouch();
                                this.listView.setSelection(position - 1);
                            } else if (resultCode == 3) {
                                TIMMessage timMessage = selectedMessage.getMessage();
                                // -1 resends without adding rows; the existing row changes when
                                // the send result arrives.
                                sendMessage(-1, timMessage);
                            }
                        }
                    }
                } else if ((requestCode == 6) && (data != null)) {
                    // Request 6 is the file row menu. Result 1 does nothing, 2 deletes, and 4
                    // downloads the file.
                    int position = data.getIntExtra("item", -1);
                    ChatMessage selectedMessage = (ChatMessage) this.msgAdapter.getItem(position);
                    if (resultCode == 1) {
                        return;
                    } else if (resultCode == 2) {
                        TIMMessage timMessage = selectedMessage.getMessage();
                        if (timMessage.remove()) {
                            this.msgList.remove(position);
                        }
                        this.msgAdapter.notifyDataSetChanged();
                        this.listView.requestFocusFromTouch();
                        this.listView.setSelection(position - 1);
                    } else if (resultCode == 3) {
                        selectedMessage.getMessage();
                    } else if (resultCode == 4) {
                        TIMFileElem e = (TIMFileElem) selectedMessage.getElem();
                        downloadFile(e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Fetches a file element's bytes from the SDK and saves them. A failed download is ignored.
     */
    private void downloadFile(final TIMFileElem fileElem) {
        fileElem.getFile(new TIMValueCallBack() {
            public void onSuccess(Object o) {
                saveDownloadedFile((byte[]) o);
            }

            public void onError(int i, String s) {
            }

            public void saveDownloadedFile(byte[] downloadData) {
                try {
                    File fileDir = new File(ChatPaths.fileDir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // The file is named by the element's uuid inside ChatPaths.fileDir, so
                    // downloading the same file again overwrites it.
                    String filePath = ChatPaths.fileDir + fileElem.getUuid();
                    FileOutputStream out = new FileOutputStream(filePath);
                    try {
                        out.write(downloadData);
                    } finally {
                        out.close();
                    }
                    // History is reloaded after the file is saved.
                    ChatNewActivity.this.loadHistoryMessages();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and sends an image, sound or file message from a local path. Sound and file data are
     * read fully into memory first, while images pass only the path.
     */
    private void sendMediaMessage(boolean isSound, String filePath, TIMElemType mediaType) {
        // An empty path sends nothing, and an empty sound or file does the same.
        if (filePath.length() == 0) {
            return;
        }
        try {
            byte[] mediaData = new byte[0];
            File file;
            if (mediaType != TIMElemType.Image) {
                file = new File(filePath);
                if (file.length() == 0L) {
                    return;
                }
                // The array is sized from the file length cast to int, and readFully fills it
                // exactly.
                mediaData = new byte[(int) file.length()];
                try {
                    DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
                    try {
                        inputStream.readFully(mediaData);
                    } finally {
                        inputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            final TIMMessage timMessage = new TIMMessage();
            if (mediaType == TIMElemType.Image) {
                TIMImageElem imageElem = new TIMImageElem();
                // The level comes from imageQuality: 1 by default, 0 after an original-picture
                // choice.
                imageElem.setLevel(this.imageQuality);
                imageElem.setPath(filePath);
                if (timMessage.addElement(imageElem) != 0) {

                    return;
                }
            } else if (mediaType == TIMElemType.Sound) {
                TIMSoundElem soundElem = new TIMSoundElem();
                soundElem.setData(mediaData);
                // recordDuration is in whole seconds here, as stopRecording leaves it.
                soundElem.setDuration(this.recordDuration);
                if (timMessage.addElement(soundElem) != 0) {
                    return;
                }
            } else if (mediaType == TIMElemType.File) {
                TIMFileElem fileElem = new TIMFileElem();
                // The file name is the part of the path after the last slash.
                fileElem.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
                fileElem.setData(mediaData);
                // 28 MiB is 29,360,128 bytes. The check runs after the file has been read into
                // memory, and a larger file is refused with a toast.
                if (mediaData.length > 28 * 1048576) {
                    Toast.makeText(getBaseContext(), "文件超过28M,请选择其他文件!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (timMessage.addElement(fileElem) != 0) {
                    return;
                }
            }

            // The result is posted to refreshHandler as what 1, the same way as in sendMessage.
            this.conversation.sendMessage(timMessage, new TIMValueCallBack() {
                public void onSuccess(Object arg0) {
                    onMediaSent((TIMMessage) arg0);
                }

                public void onError(int error, String msg) {
                    Message msgen = new Message();
                    msgen.what = 1;
                    msgen.arg1 = error;
                    msgen.obj = timMessage;
                    ChatNewActivity.this.refreshHandler.sendMessage(msgen);
                }

                public void onMediaSent(TIMMessage msg) {
                    if (msg.getElement(0).getType() == TIMElemType.Image
                            && ((TIMImageElem) msg.getElement(0)).getImageList().get(0).getType()
                            == TIMImageType.Original) {
                    }
                    Message msgen = new Message();
                    msgen.what = 1;
                    msgen.arg1 = 0;
                    msgen.obj = msg;
                    ChatNewActivity.this.refreshHandler.sendMessage(msgen);
                }
            });
            // Rows are stamped with the local time in seconds.
            long timestamp = System.currentTimeMillis() / 1000L;
            // Rows are added only when isSound is false. Every caller here passes false, so sound
            // messages get rows too.
            if (!isSound) {
                for (int i1 = 0; i1 < timMessage.getElementCount(); ++i1) {
                    if ((timMessage.getElement(i1) == null) || (timMessage.status() == TIMMessageStatus.HasDeleted)) {
                        continue;
                    }

                    ChatMessage msg = new ChatMessage();
                    msg.setMessage(timMessage);
                    msg.setElem(timMessage.getElement(i1));
                    msg.setSelf(true);
                    msg.setTimestamp(timestamp);
                    msg.setConversationType(TIMConversationType.C2C);
                    msg.setContent(MyApplication.getCurrentUserId());
                    msg.setStatus(TIMMessageStatus.Sending);
                    this.msgList.add(msg);
                }

                // The list preview and store use fixed labels for images and voice notes. File
                // messages update neither.
                if (timMessage.getElement(0).getType() == TIMElemType.Image) {
                    updateConversationList("[图片]", "" + timestamp * 1000L, -1);
                    saveTempMessage(timMessage.getMsgId(), "[图片]", "" + timestamp * 1000L);
                } else if (timMessage.getElement(0).getType() == TIMElemType.Sound) {
                    updateConversationList("[语音]", "" + timestamp * 1000L, -1);
                    saveTempMessage(timMessage.getMsgId(), "[语音]", "" + timestamp * 1000L);
                }

                // Refreshes and scrolls so the new Sending rows show at once.
                this.refreshHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a voice clip in a fresh temp file, starts the on-screen timer and the amplitude poll,
     * and records the start time in recordDuration. Any failure is logged, and the recorder is
     * left as it was.
     */
    private void startRecording() {
        try {
            File file = new File("record_tmp.mp3");
            if (file.exists())
                file.delete();
            // Each clip gets a new unique temp file. recordFile is what gets sent after
            // stopRecording.
            this.recordFile = File.createTempFile("record_tmp", ".mp3");
            // A recorder is configured only when none exists. stopRecording releases it and sets
            // it to null, so each clip normally gets a new recorder pointed at the new file.
            if (this.mediaRecorder == null) {
                this.mediaRecorder = new MediaRecorder();
                this.mediaRecorder.setAudioSource(1);
                this.mediaRecorder.setOutputFormat(1);
                this.mediaRecorder.setOutputFile(this.recordFile.getAbsolutePath());
                this.mediaRecorder.setAudioEncoder(3);
                this.mediaRecorder.setPreviewDisplay(null);
                this.mediaRecorder.prepare();
            }
            this.chronometer.setVisibility(View.VISIBLE);
            this.chronometer.setBase(SystemClock.elapsedRealtime());
            this.chronometer.start();

            // Holds the start time until stopRecording turns it into a length.
            this.recordDuration = System.currentTimeMillis();
            // A recorder error stops the clip and shows its code. The clip is not sent from here.
            this.mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                public void onError(MediaRecorder mediaRecorder, int errorCode, int extraCode) {
                    ChatNewActivity.this.stopRecording();
                    Toast.makeText(ChatNewActivity.this.getBaseContext(), "录音发生错误:" + errorCode, Toast.LENGTH_SHORT).show();
                }
            });
            this.mediaRecorder.start();
            // The first volume update comes 100 ms after recording starts.
            startAmplitudePolling();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops and releases the recorder, resets the voice UI and timer, and returns whether the clip
     * can be sent. A failed stop or a clip under one second returns false.
     */
    private boolean stopRecording() {
        try {
            // The amplitude poll is removed before the recorder is released, so it will not read a
            // recorder that is gone.
            resetVoiceUi();
            this.speakButton.setText(getResources().getString(R.string.chat_voice_btn_hold));
            this.chronometer.setVisibility(View.GONE);
            this.chronometer.stop();
            this.chronometer.setBase(SystemClock.elapsedRealtime());
            if (this.mediaRecorder != null) {
                this.mediaRecorder.setOnErrorListener(null);
                try {
                    // stop throws when too little audio was captured. Either catch branch releases
                    // the recorder, so the next startRecording builds a new one.
                    this.mediaRecorder.stop();
                } catch (IllegalStateException e) {
                    this.mediaRecorder.release();
                    this.mediaRecorder = null;
                    return false;
                } catch (Exception e) {
                    this.mediaRecorder.release();
                    this.mediaRecorder = null;
                    return false;
                }
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
            // Elapsed milliseconds since startRecording.
            this.recordDuration = (System.currentTimeMillis() - this.recordDuration);
            // For example, a 700 ms press shows the too-short toast and returns false.
            if (this.recordDuration < 1000L) {
                Toast.makeText(this, "录音时间太短!", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Whole seconds, rounded down: 2500 ms becomes 2.
            this.recordDuration /= 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Schedules the first poll; amplitudeRunnable reposts itself after that.
     */
    private void startAmplitudePolling() {
        this.uiHandler.postDelayed(this.amplitudeRunnable, 100L);
    }

    /**
     * Stops pending volume updates and sets the icon back to the lowest level.
     */
    private void resetVoiceUi() {
        try {
            this.uiHandler.removeCallbacks(this.resetUiRunnable);
            this.uiHandler.removeCallbacks(this.amplitudeRunnable);
            this.volumeImage.setImageResource(R.drawable.amp1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the scaled amplitude to one of seven volume images, two integer values per step. For
     * example, 4.9 truncates to 4 and shows amp3. Values of 12 and up, and any negative value,
     * fall to the default amp7.
     */
    private void updateVolumeIcon(double volume) {
        try {
            switch ((int) volume) {
                case 0:
                case 1:
                    this.volumeImage.setImageResource(R.drawable.amp1);
                    break;
                case 2:
                case 3:
                    this.volumeImage.setImageResource(R.drawable.amp2);
                    break;
                case 4:
                case 5:
                    this.volumeImage.setImageResource(R.drawable.amp3);
                    break;
                case 6:
                case 7:
                    this.volumeImage.setImageResource(R.drawable.amp4);
                    break;
                case 8:
                case 9:
                    this.volumeImage.setImageResource(R.drawable.amp5);
                    break;
                case 10:
                case 11:
                    this.volumeImage.setImageResource(R.drawable.amp6);
                    break;
                default:
                    this.volumeImage.setImageResource(R.drawable.amp7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the screen hides the keyboard, stops volume polling and stops and releases the
     * adapter's shared audio player, so playback does not continue in the background.
     */
    protected void onPause() {
        super.onPause();
        try {
            this.inputMethodManager.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
            resetVoiceUi();
            // The player is a static field of ChatMsgListAdapter; setting it to null marks that
            // nothing is playing.
            if (ChatMsgListAdapter.player != null) {
                ChatMsgListAdapter.player.stop();
                ChatMsgListAdapter.player.release();
                ChatMsgListAdapter.player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the current peer and detaches the listener, so the SDK no longer delivers messages to
     * this closed screen.
     */
    public void onDestroy() {
        try {
            MyApplication.setCurrentPeer("-1");

            TIMManager.getInstance().removeMessageListener(this.messageListener);

            // Empties the header hints set in initViews.
            this.listView.setHeaderHints("", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Pull-down refresh: widens the history window by 20 and loads again; loadHistoryMessages adds
     * only the rows beyond those already listed.
     */
    @Override
    public void onRefresh() {
        try {
            // From now on a short page clears canLoadMore.
            this.isInitialLoad = false;
            this.isLoadingMore = true;
            this.loadCount += 20;
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadHistoryMessages();
    }

    /**
     * Never called, since initViews turns pull-up loading off.
     */
    @Override
    public void onLoadMore() {
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Saves the unsent draft text so it survives an activity restart.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (this.inputEdit != null)
                outState.putString("content", this.inputEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the saved draft back, or an empty string when none was saved.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (this.inputEdit != null)
                this.inputEdit.setText(savedInstanceState.getString("content", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hold-to-talk on the speak button. Pressing starts a clip, sliding above the button arms
     * cancel, and releasing either sends the clip or drops it.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        VoiceTouchListener() {
        }

        public boolean onTouch(View view, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    // Action 0 (press) shows the recording popup, hides any cancel hint from an
                    // earlier press and starts recording.
                    case 0:
                        ChatNewActivity.this.speakButton.setText(ChatNewActivity.this.getResources().getString(R.string.chat_voice_btn_cancel));
                        ChatNewActivity.this.voiceLayout.setVisibility(View.VISIBLE);
                        ChatNewActivity.this.popupView.setVisibility(View.VISIBLE);
                        if (ChatNewActivity.this.cancelLayout.getVisibility() == View.VISIBLE) {
                            ChatNewActivity.this.cancelLayout.setVisibility(View.GONE);
                        }
                        ChatNewActivity.this.startRecording();
                        break;
                    // Action 1 (release) always stops the recorder first, so it is released even
                    // when the clip is dropped.
                    case 1:
                        ChatNewActivity.this.popupView.setVisibility(View.GONE);
                        if (ChatNewActivity.this.stopRecording()) {
                            // If the cancel hint was showing at release, the clip is dropped and
                            // the hint is hidden; otherwise the clip is sent.
                            if (ChatNewActivity.this.cancelLayout.getVisibility() == View.VISIBLE) {
                                ChatNewActivity.this.cancelLayout.setVisibility(View.GONE);
                            } else {
                                ChatNewActivity.this.sendMediaMessage(false, ChatNewActivity.this.recordFile.getAbsolutePath(), TIMElemType.Sound);
                            }
                        }
                        break;
                    // Action 2 (move) switches between the recording hint and the cancel hint as
                    // the finger moves over the button's top edge.
                    case 2:
                        // A negative y means the finger is above the button's top edge, which arms
                        // cancel.
                        if (event.getY() < 0.0F) {
                            ChatNewActivity.this.speakButton.setText(ChatNewActivity.this.getResources().getString(R.string.chat_voice_btn_hold));
                            ChatNewActivity.this.voiceLayout.setVisibility(View.GONE);
                            ChatNewActivity.this.cancelLayout.setVisibility(View.VISIBLE);
                        } else {
                            ChatNewActivity.this.speakButton.setText(ChatNewActivity.this.getResources().getString(R.string.chat_voice_btn_cancel));
                            ChatNewActivity.this.voiceLayout.setVisibility(View.VISIBLE);
                            ChatNewActivity.this.cancelLayout.setVisibility(View.GONE);
                        }
                        break;
                    // Other actions are not consumed, so the view's default handling applies.
                    default:
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
