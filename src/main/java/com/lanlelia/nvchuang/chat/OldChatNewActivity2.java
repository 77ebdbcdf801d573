/*
 * Runs a chat screen for one peer or one group: it loads history, shows incoming messages, and
 * sends text, image, voice and file messages. initViews picks the TIM conversation from the launch
 * intent, so it must run before loadMessages, which uses that conversation. All rows live in the
 * shared messages list behind chatAdapter. Send callbacks never touch views directly: they post to
 * handler, which refreshes the list and updates row status on the thread that owns it. The message
 * listener added in initViews stays registered until onDestroy removes it.
 */
package com.lanlelia.nvchuang.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomEditText;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.TempMessageModel;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMImageElem;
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

/**
 * Acts as the click listener for every input and toolbar button, and as the pull-to-load listener,
 * where onLoadMore widens the history window.
 */
public class OldChatNewActivity2 extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Built and prepared by startRecording only when null, then released and reset to null by
	 * stopRecording on every stop path, so each recording gets a fresh recorder.
	 */
	private MediaRecorder recorder = null;
	private ListView messageList;
	/**
	 * Holds one row per message element, not per message, oldest at index 0 after history loads,
	 * with sent and received rows appended at the end; chatAdapter reads this same list.
	 */
	private List<ChatMessage> messages;
	private ChatMsgListAdapter chatAdapter;
	private ImageButton emojiButton;
	private LinearLayout emojiContainer;
	private ImageButton mediaButton;
	private CustomEditText inputEdit;
	private ImageButton voiceArrowButton;
	private Button sendButton;
	private ImageButton voiceButton;
	private RelativeLayout voiceLayout;
	private ImageView sendVoiceButton;
	private Chronometer recordTimer;
	private LinearLayout mediaLayout;
	private Button sendPhotoButton;
	private Button cameraButton;
	private Button sendFileButton;
	private Button videoButton;
	private InputMethodManager inputMethodManager;
	/**
	 * Holds the other user's id in C2C mode or the group id in group mode; incoming messages are
	 * matched against it by conversation peer.
	 */
	private String peerId;
	private TIMConversation conversation;
	private LocalDataManager presenter;
	private ClipboardManager clipboard;
	/**
	 * Value for one-to-one chat; also the default when the intent carries no chat_type.
	 */
	public static int TYPE_C2C = 0;
	public static int TYPE_GROUP = 1;
	private int chatType;
	private ViewPager emojiPager;
	private ArrayList<View> emojiPages;//emoji表情页
	private List<EmojiAdapter> emojiAdapters;
	private List<List<String>> emojiGroups;
	/**
	 * Equals the selected pager page minus one, because page 0 is a blank placeholder, so it
	 * indexes emojiAdapters directly.
	 */
	private int emojiPageIndex=0;//当前表情页在所有表情页中的位置
	/**
	 * Copied from the launch intent and handed back unchanged in onBack's result.
	 */
	private int itemPos;
    /**
     * Set true by onLoadMore and cleared when a fetch ends, whether it succeeds or fails.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a fetch after the first returns fewer messages than it asked for.
     */
    private boolean hasMore = true;
    private final int defaultLoadCount = 20;
    /**
     * Size of the newest-messages window fetched from the conversation; it grows by 20 on each
     * onLoadMore, so it is 20, then 40, then 60.
     */
    private int loadCount = defaultLoadCount;
    /**
     * While true, a short result does not clear hasMore, because a new chat with under 20 messages
     * is not a sign that history ran out.
     */
    private boolean firstLoad = true;
    /**
     * Passed to TIMImageElem.setLevel for each image; a result asking for the original sets it to
     * 0, and later images in this activity keep that value.
     */
    private int picLevel = 1;
    /**
     * When true, the next tap on the input shrinks the list; handler case 2 sets it back to true.
     */
    private boolean layoutReset = true;
    /**
     * Target file for the camera capture, set in openCamera and read when request 2 returns.
     */
    private String photoPath;
    private String groupName;
    /**
     * Holds the start time in milliseconds while recording; stopRecording replaces it with the
     * length in whole seconds. For example, a start at 10000 and a stop at 12500 give 2500 ms,
     * which becomes 2.
     */
    private long recordDuration;
    /**
     * New temp file for each recording; the release handler sends its path once stopRecording
     * succeeds.
     */
    private File tempRecordFile;

    public static boolean sPending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(OldChatNewActivity2.this);
		setContentView(R.layout.activity_chat2);
		
		initViews();
		loadMessages();
		
	}
	
	/**
	 * Binds views and listeners, reads the launch extras to choose C2C or group mode, creates the
	 * adapter, and sets up the emoji pager and the voice button gesture.
	 */
	protected void initViews(){
		presenter = new LocalDataManager();
		// Opens the local store used for the conversation-list records written later.
		presenter.open(OldChatNewActivity2.this);

		itemPos = getIntent().getIntExtra("itemPos", 0);
		messageList = (ListView) findViewById(R.id.lv_msg_items);
		emojiButton = (ImageButton) findViewById(R.id.btn_emoji);
		emojiButton.setOnClickListener(this);
		mediaButton = (ImageButton) findViewById(R.id.btn_media_pls);
		mediaButton.setOnClickListener(this);
		inputEdit = (CustomEditText) findViewById(R.id.et_msg_input);
		inputEdit.setOnClickListener(this);
		inputEdit.setHandler(handler);
		voiceArrowButton = (ImageButton) findViewById(R.id.iv_voice_arrow);
		voiceArrowButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send_msg);
		sendButton.setOnClickListener(this);
		voiceButton = (ImageButton) findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(this);
		voiceLayout = (RelativeLayout) findViewById(R.id.rl_voice);
		sendVoiceButton = (ImageView) findViewById(R.id.btn_send_voice);
		recordTimer = (Chronometer) findViewById(R.id.chronometer);
		mediaLayout = (LinearLayout) findViewById(R.id.ll_media);
		sendPhotoButton = (Button) findViewById(R.id.btn_send_photo);
		sendPhotoButton.setOnClickListener(this);
		cameraButton = (Button) findViewById(R.id.btn_camera);
		cameraButton.setOnClickListener(this);
		sendFileButton= (Button) findViewById(R.id.btn_send_file);
		sendFileButton.setOnClickListener(this);
		videoButton= (Button) findViewById(R.id.btn_video);
		videoButton.setOnClickListener(this);
		emojiContainer = (LinearLayout) findViewById(R.id.ll_emojis);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Resize mode shrinks the window when the keyboard opens, so the input bar stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		chatType = getIntent().getIntExtra("chat_type", TYPE_C2C);
		
		if(chatType == TYPE_C2C){
			peerId = getIntent().getStringExtra("user_id");
			// Records the open peer application-wide; onDestroy resets it to "-1".
			MyApplication.setCurrentChatUser(peerId);

			TextView middleTxt = ((TextView) findViewById(R.id.middle_tv));
			middleTxt.setText(getIntent().getStringExtra("user_name"));

			conversation = TIMManager.getInstance().getConversation(
					TIMConversationType.C2C,
					peerId );
			
			// Marks the whole C2C conversation read as soon as it is opened.
			conversation.setReadMessage();
			
			LocalDataManager presenter = new LocalDataManager();
			presenter.open(OldChatNewActivity2.this);
			// A missing unread_counts extra is treated as "0"; a value that is not a number makes
			// parseInt throw.
			String unreadCount = getIntent().getStringExtra("unread_counts");
			if(unreadCount == null){
				unreadCount = "0";
			}else{
				unreadCount = getIntent().getStringExtra("unread_counts");
			}
			// Only when the list showed unread messages does this clear the stored counts and
			// broadcast an empty preview so other screens refresh.
			if(Integer.parseInt(unreadCount) > 0){
				presenter.updateTempMessage(MyApplication.getCurrentUserId(), peerId, "0", "0");
				sendChatBroadcast("", "");
			}
			
		}else{
			// Group mode hides the video chat entry and shows the title in chat_name instead of
			// middle_tv.
			findViewById(R.id.video_chat).setVisibility(View.GONE);
			peerId = getIntent().getStringExtra("groupID");
			groupName = getIntent().getStringExtra("groupName");
			conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group,  peerId);
			
			Log.d("llh", "group chat, id:" + groupName + ":" + peerId + ":" + conversation);
			TextView middleTxt = ((TextView) findViewById(R.id.chat_name));
			middleTxt.setText(groupName);
		}
		
		messages = new ArrayList<ChatMessage>();
		
		// The peer icon from the intent is given to the adapter for drawing rows.
		chatAdapter = new ChatMsgListAdapter(OldChatNewActivity2.this, messages, getIntent().getStringExtra("user_icon"));
		messageList.setAdapter(chatAdapter);
		if(messageList.getCount()>1){
			messageList.setSelection(messageList.getCount()-1);
		}
		// Registered here and removed in onDestroy, so new messages arrive only while this screen
		// exists.
		addMessageListener();
		initEmojiPager();
		
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Press and hold records: pressing starts the recorder and swaps to the small icon, and
        // releasing stops it. Returning true consumes every event, so this view keeps receiving
        // the gesture until release.
        sendVoiceButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
                {
               // 　按住事件发生后执行代码的区域
                   case MotionEvent.ACTION_DOWN:
                	   sendVoiceButton.setBackgroundResource(R.mipmap.chat_send_voice_small);
                	   startRecording();
                       break;

                   //　松开事件发生后执行代码的区域
                   case MotionEvent.ACTION_UP:
                	   sendVoiceButton.setBackgroundResource(R.mipmap.chat_send_voice_big);
                       Log.d("llh", "stop record" );
                       // 发送录音
                       boolean ret = stopRecording();
                       if(ret){
                           sendMedia(false, tempRecordFile.getAbsolutePath(), TIMElemType.Sound);
                       }else{
                           Log.d("llh", "recording ret false" );
                       }
                       break;

                   default:
                       break;
                }
				return true;
			}
        	
        });
	}
	
	/**
	 * Lays out the pager as a blank page, one 7-column grid per emoji group, then another blank
	 * page. It starts on page 1, and any landing on a blank edge page is pushed back inward.
	 */
	@SuppressLint("InlinedApi") private void initEmojiPager(){
		EmojiManager.getInstance().buildPages();
		emojiGroups =  EmojiManager.getInstance().emojiPages;
		emojiPager = (ViewPager)findViewById(R.id.vPagerEmoji);
	    emojiPages = new ArrayList<View>();
	    View placeholder = new View(getBaseContext());
	    placeholder.setBackgroundColor(Color.TRANSPARENT);
	    emojiPages.add(placeholder);
	    emojiAdapters = new ArrayList<EmojiAdapter>();
	    for(int i = 0; i < emojiGroups.size(); i++) {
	    	GridView gridView = new GridView(getBaseContext());
	    	EmojiAdapter ea = new EmojiAdapter(getBaseContext(), emojiGroups.get(i));
	    	gridView.setAdapter(ea);
	    	emojiAdapters.add(ea);
	    	gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Looks the key up through the adapter of the selected page, via
					// emojiPageIndex, rather than through the grid that was clicked.
					String emojiKey = (String)emojiAdapters.get(emojiPageIndex).getItem(position);
					// The delete key removes text before the cursor instead of inserting a span.
					if (emojiKey.equals("EMOJI_DELETE_NAME")) {
						// Nothing is deleted when the input is empty or the cursor is at position
						// 0.
						if (!TextUtils.isEmpty(inputEdit.getText())) {
							int selectionStartP= inputEdit.getSelectionStart();
							String body=inputEdit.getText().toString();
							if (selectionStartP > 0) {
								// substring(selectionStartP-1) is the whole tail of the text, so
								// this matches only when the cursor is at the end and the text
								// ends in "]". The span is then cut from the last "[" in the text,
								// or only the "]" is cut when there is no "[".
								// Otherwise one character before the cursor is deleted.
								if("]".equals(body.substring(selectionStartP-1))){
									int start=body.lastIndexOf("[");
									if(start < 0){
										start = selectionStartP - 1;
									}
									inputEdit.getText().delete(start, selectionStartP);
								}else{
									inputEdit.getText().delete(selectionStartP - 1, selectionStartP);
								}
							}
						}
					}else{		
						// Keys with no span are ignored; otherwise the emoji span is appended at
						// the end of the text, not at the cursor.
						SpannableString ss = EmojiManager.getInstance().getEmojiSpan(getBaseContext(), emojiKey);
						if(ss != null) {
							inputEdit.append(ss);
						}
					}
				}
			});
	    	
	    	gridView.setBackgroundColor(Color.TRANSPARENT);
	    	gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	    	gridView.setCacheColorHint(0);
	    	gridView.setNumColumns(7);
	    	gridView.setHorizontalSpacing(1);
	    	gridView.setVerticalSpacing(1);
	    	gridView.setPadding(5, 0, 5, 0);
	    	gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    	gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
	    	gridView.setGravity(Gravity.CENTER);
	    	emojiPages.add(gridView);
	    }
	    placeholder = new View(getBaseContext());
	    placeholder.setBackgroundColor(Color.TRANSPARENT);
	    emojiPages.add(placeholder);
	    emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages));
	    // Page 1 is the first real emoji grid, because page 0 is the placeholder.
	    emojiPager.setCurrentItem(1);
	    emojiPager.setOnPageChangeListener(new OnPageChangeListener() {
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }
	         
	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	             
	        }
	         
	        @Override
	        public void onPageSelected(int arg0) {   
	        	// Landing on a placeholder briefly sets the index to -1 or to the placeholder
	        	// count, and the setCurrentItem call that follows selects a real page again and
	        	// corrects it. With 3 groups there are pages 0 to 4; selecting 4 jumps to 3, whose
	        	// index is 2.
	        	emojiPageIndex = arg0 - 1;
	        	if (arg0 == emojiPages.size() -1 || arg0 == 0) {
	        	    if (arg0 == 0) {
	        	    	emojiPager.setCurrentItem(arg0 + 1);
	        	    } else {
	        	    	emojiPager.setCurrentItem(arg0 - 1);
	        	    }
	        	}
	        }
	    });
	}
	
    /**
     * Compares the class name of the top activity in the most recent running task with this class,
     * to tell whether the chat is what the user sees.
     */
    private boolean isChatTopActivity() {
        boolean isTop;
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
        String className = topActivity.getClassName();
        isTop = className.equals(OldChatNewActivity2.class.getName());
        Log.d("llh", "is Top Activity:" + isTop);
        return isTop;
    }

    /**
     * Turns incoming TIM messages for this peer into rows at the bottom of the list.
     */
    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            Log.d("llh", "new messge listnener:" + list.size());
            // New messages are appended only when this chat activity is the top task's
            // activity.
            if(isChatTopActivity()) {
                // every message from this peer is taken
                for (TIMMessage item : list) {
                    // Each message in the batch from this peer is shown.
                    if (peerId.equals(item.getConversation().getPeer())) {
                        // Deleted messages and null elements are skipped; every other element of a
                        // message becomes its own row.
                        for (int i = 0; i < item.getElementCount(); i++) {
                            if (item.getElement(i) != null
                                    && item.status() != TIMMessageStatus.HasDeleted) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setMessage(item);
                                chatMessage.setElem(item.getElement(i));
                                chatMessage.setSelf(item.isSelf());
                                chatMessage.setTimestamp(item.timestamp());
                                chatMessage.setConversationType(item.getConversation().getType());
                                // The row's content field carries the sender id, not the message
                                // text.
                                chatMessage.setContent(item.getSender());
                                chatMessage.setStatus(item.status());
                                messages.add(chatMessage);
                            }
                        }
                        // Refreshes and scrolls to the newest row once per matching message in the
                        // batch.
                        chatAdapter.notifyDataSetChanged();
                        messageList.setSelection(messages.size() - 1);
                    }
                }
            }

            return false;
        }
    };

	private void addMessageListener(){
        TIMManager.getInstance().addMessageListener(messageListener);
	}
	
	/**
	 * Returns RESULT_CANCELED with the original itemPos to the caller, then plays the slide-out
	 * animation.
	 */
	public void onBack(View view){
		Log.d("llh", "finish:" + peerId);
		setResult(RESULT_CANCELED,
				new Intent().putExtra("itemPos", itemPos));
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		voiceButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		if (id == R.id.btn_emoji) {
			hideKeyboard();
			// Toggles the emoji panel and swaps the button between keyboard and emoji icons,
			// hiding the media and voice panels.
			if(emojiContainer.getVisibility() == View.GONE){
				emojiContainer.setVisibility(View.VISIBLE);
				emojiButton.setImageResource(R.drawable.aio_keyboard);
			}else{
				emojiContainer.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.aio_emoji);
			}
			mediaButton.setImageResource(R.drawable.aio_fold);
			inputEdit.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.GONE);
			voiceArrowButton.setVisibility(View.GONE);
			if(inputEdit.getText().toString().isEmpty()){
				voiceButton.setBackgroundResource(R.drawable.aio_voice);
			}else{
				voiceButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.btn_media_pls) {
			hideKeyboard();
			voiceArrowButton.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			inputEdit.setVisibility(View.VISIBLE);
			// Toggles the media panel, showing the keyboard icon while it is open.
			if (mediaLayout.getVisibility() == View.GONE) {
				mediaLayout.setVisibility(View.VISIBLE);
				mediaButton.setImageResource(R.drawable.aio_keyboard);
			}else{
				mediaLayout.setVisibility(View.GONE);
				mediaButton.setImageResource(R.drawable.aio_fold);
			}
			emojiButton.setImageResource(R.drawable.aio_emoji);
			if(inputEdit.getText().toString().isEmpty()){
				voiceButton.setBackgroundResource(R.drawable.aio_voice);
			}else{
				voiceButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.btn_voice) {
			hideKeyboard();
			emojiContainer.setVisibility(View.GONE);
			voiceButton.setVisibility(View.VISIBLE);
			// Voice mode replaces the text field with the recording layout; a second tap restores
			// the text field.
			if (voiceLayout.getVisibility() == View.GONE) {
				voiceLayout.setVisibility(View.VISIBLE);
				voiceButton.setBackgroundResource(R.drawable.aio_keyboard);
				voiceArrowButton.setVisibility(View.VISIBLE);
				voiceArrowButton.setImageResource(R.drawable.aio_audio_button_down_selector);
				inputEdit.setVisibility(View.GONE);
			} else {
				voiceLayout.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				voiceArrowButton.setVisibility(View.GONE);
				voiceButton.setBackgroundResource(R.drawable.aio_voice);
			}
			mediaLayout.setVisibility(View.GONE);
			emojiButton.setImageResource(R.drawable.aio_emoji);
			mediaButton.setImageResource(R.drawable.aio_fold);
		} else if (id == R.id.et_msg_input) {
			// On the first tap, shrinks the list by 555 pixels below its current height and posts
			// a refresh to the bottom after 200 ms. layoutReset then blocks further shrinking
			// until handler case 2 restores full height.
			if(layoutReset){
				messageList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						messageList.getHeight() - 555));
				handler.sendEmptyMessageDelayed(0, 200);
				layoutReset = false;
			}
			inputEdit.setVisibility(View.VISIBLE);
			emojiContainer.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.GONE);
			voiceArrowButton.setVisibility(View.GONE);
			emojiButton.setImageResource(R.drawable.aio_emoji);
			mediaButton.setImageResource(R.drawable.aio_fold);
			if(inputEdit.getText().toString().isEmpty()){
				voiceButton.setBackgroundResource(R.drawable.aio_voice);
			}else{
				voiceButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.btn_send_msg) {
			emojiButton.setImageResource(R.drawable.aio_emoji);
			mediaButton.setImageResource(R.drawable.aio_fold);
			voiceButton.setBackgroundResource(R.drawable.aio_voice);
			emojiContainer.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			mediaLayout.setVisibility(View.GONE);
			voiceArrowButton.setVisibility(View.GONE);
			// sendText does nothing on empty text, but the input is cleared in either case.
			sendText(inputEdit.getText().toString());
			inputEdit.setText("");
		} else if (id == R.id.iv_voice_arrow) {
			// Only shows or hides the recording panel, leaving the text field and buttons as they
			// are.
			if(voiceLayout.getVisibility() == View.VISIBLE){
				voiceArrowButton.setImageResource(R.drawable.aio_audio_button_up_selector);
				voiceLayout.setVisibility(View.GONE);
			}else{
				voiceArrowButton.setImageResource(R.drawable.aio_audio_button_down_selector);
				voiceLayout.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.btn_camera) {
			// Camera, gallery and file pickers use request codes 2, 1 and 3, which
			// onActivityResult matches.
			openCamera();
		} else if (id == R.id.btn_send_photo) {
			openImagePicker();
		} else if (id == R.id.btn_send_file) {
			openFilePicker();
		}
	}
	
    /**
     * Hides the keyboard only if the window's input mode is not STATE_HIDDEN and some view has
     * focus, because the hide call needs that view's window token.
     */
    private void hideKeyboard() {
		if (((Activity)OldChatNewActivity2.this).getWindow()
				.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&&((Activity)OldChatNewActivity2.this).getCurrentFocus()!=null ) {
			inputMethodManager.hideSoftInputFromWindow(
					((Activity)OldChatNewActivity2.this).getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
	/**
	 * Counts distinct message ids rather than rows, since a message with several elements adds
	 * several rows. For example, 3 messages, one of them with 2 elements, give 4 rows but a count
	 * of 3, which is the number of fetched messages to skip.
	 */
	private int countLoadedMessages(){
		Set<String> ids = new HashSet<String>();
		for (ChatMessage row : messages) {
			ids.add(row.getMessage().getMsgId());
		}
		return ids.size();
	}

    /**
     * Asks the conversation for the newest loadCount messages and prepends the ones not yet shown.
     * Without a conversation it only logs and returns.
     */
    private void loadMessages(){
		Log.d("llh", "getMessage begin");
		if (conversation == null){
			Log.e("llh", "conversation null");
			return;
		}
		else {
		    conversation.getMessage(loadCount, null, new TIMValueCallBack<List<TIMMessage>>(){

		        @Override
		        public void onError(int code, String desc){
		            Log.e("llh", "get msgs failed:" + code + ":" + desc);
		            isLoading = false;
			    }

		        @Override
		        public void onSuccess(List<TIMMessage> msgs){
		            Log.d("llh", "getMessage success:" + msgs.size() + "|" + loadCount + "|mIsLoading:" + isLoading);
                    // Marks the conversation read up to msgs.get(0), the entry the loop below
                    // places lowest in the list.
                    if(msgs.size() > 0) {
                        conversation.setReadMessage(msgs.get(0));
                    }
		            // Example: after onLoadMore raises the window to 40, a reply of 33 messages
		            // shows there is no older history.
		            if(!firstLoad && msgs.size() < loadCount){
		                hasMore = false;
                    }

                    // Each fetch returns the whole window of loadCount messages, so messages
                    // already shown are skipped by starting at their count. Each later entry is
                    // inserted at index 0, so the last entry of msgs ends up at the top. For
                    // example, a second fetch of 40 with 20 messages shown prepends entries 20 to 39.
                    int loadedCount = countLoadedMessages();
                    int newCount = msgs.size() - loadedCount;
		            for(int i = loadedCount; i < msgs.size(); ++i){
                        TIMMessage timMessage = msgs.get(i);
                        for(int j = 0; j < timMessage.getElementCount(); ++j) {
                            if (timMessage.getElement(j) != null
                                && timMessage.status() != TIMMessageStatus.HasDeleted) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setMessage(timMessage);
                                chatMessage.setElem(timMessage.getElement(j));
                                chatMessage.setSelf(timMessage.isSelf());
                                chatMessage.setTimestamp(timMessage.timestamp());
                                chatMessage.setConversationType(timMessage.getConversation().getType());
                                chatMessage.setContent(timMessage.getSender());
                                chatMessage.setStatus(timMessage.status());
                                messages.add(0, chatMessage);
                            }
                        }
					}


                    // The list is made visible only after the first successful fetch fills it.
                    chatAdapter.notifyDataSetChanged();
                    messageList.setVisibility(View.VISIBLE);
		            isLoading = false;
                }
			});
		}
    }
    
	/**
	 * Sends msg and, unless status is -1, appends one Sending row per element, then broadcasts and
	 * stores a preview. Resends pass -1 because their rows already exist. The callbacks post
	 * what=1 to handler with arg1 0 for success and 1 for failure, so status changes run after
	 * this method has added the rows.
	 */
	private void sendMessage(final int status, final TIMMessage msg){
		Log.d("llh", "ready send  msg");
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
			@Override
			public void onError(int code, String desc) {//发送消息失败
				// These two codes only change the logged description; the row is then marked
				// failed.
				if (code == 85) {
					desc = "消息太长";
				} else if (code == 6011) {
					desc = "对方账号不存在或未登陆过！";
				}
				Log.e("llh", "send message failed. code: " + code + " errmsg: " + desc);
				Message failMes = new Message();
				failMes.what = 1;
				failMes.arg1 = 1;
				failMes.obj = msg;
				handler.sendMessage(failMes);
			}

			@Override
			public void onSuccess(TIMMessage tIMMessage) {//发送消息成功
				Log.e("llh", "Send text Msg ok");
				Log.d("llh", "onSuccess msgId : " + tIMMessage.getMsgId() );
				// 发送成功后改变条目的内部状 态
				Message successMes = new Message();
				successMes.what = 1;
				successMes.arg1 = 0;
				successMes.obj = tIMMessage;
				handler.sendMessage(successMes);
			}

		});
		
		// Seconds since the epoch, the same unit used for row timestamps, the broadcast time and
		// the stored record.
		long timestamp = System.currentTimeMillis()/1000;
		if (-1 != status) {
			for(int i = 0; i < msg.getElementCount(); ++i) {
				if (msg.getElement(i) != null
						&& msg.status() != TIMMessageStatus.HasDeleted ) {
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMessage(msg);
					chatMessage.setElem(msg.getElement(i));
					chatMessage.setSelf(true);
					chatMessage.setTimestamp(timestamp);
					// Locally created rows are always tagged C2C, whatever the chat type.
					chatMessage.setConversationType(TIMConversationType.C2C);
					chatMessage.setContent(MyApplication.getCurrentUserId());
					chatMessage.setStatus(TIMMessageStatus.Sending);
					messages.add(chatMessage);
				}
			}
			
			// Only sendText calls this with status 0, so element 0 is the text element and the
			// casts hold.
			sendChatBroadcast(((TIMTextElem)msg.getElement(0)).getText(), timestamp+"");
			saveTempMessage(msg.getMsgId(), ((TIMTextElem)msg.getElement(0)).getText(), timestamp+"");
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Announces the latest content and time for this peer with CService.dataChangedAction, taking
	 * name and icon from the launch intent and marking the sender as self.
	 */
	private void sendChatBroadcast(String lastContent, String lastTime){
		Intent chatIntent = new Intent(CService.dataChangedAction);
		UserModel userModel = new UserModel();
		userModel.setUserId(peerId);
		userModel.setUserName(getIntent().getStringExtra("user_name"));
		userModel.setUserIcon(getIntent().getStringExtra("user_icon"));
		chatIntent.putExtra("user_name", userModel.getUserName());
		chatIntent.putExtra("user_icon", userModel.getUserIcon());
		chatIntent.putExtra("resource", "1");
		chatIntent.putExtra("user_id", peerId);
		chatIntent.putExtra("is_self", "1");
		chatIntent.putExtra("last_content", lastContent);
		chatIntent.putExtra("time", lastTime);
		getApplicationContext().sendBroadcast(chatIntent);
	}
	
	/**
	 * Rejects empty text and text over 1024 bytes in UTF-8. The limit counts bytes, not
	 * characters: 400 Chinese characters at 3 bytes each make 1200 bytes and are rejected. An
	 * encoding failure or an element error also stops the send.
	 */
	private void sendText(String msg){
		if (msg.length() == 0) {
			return;
		}
		
		try {
			if (msg.getBytes("utf8").length > 1024) {
				Toast.makeText(getBaseContext(), "消息太长，最多1024个字符", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		TIMMessage topicMessage = new TIMMessage();
		Log.d("llh", "new msgId : " + topicMessage.getMsgId());
		TIMTextElem textElem = new TIMTextElem();
		textElem.setText(msg);
		int ret = topicMessage.addElement(textElem);
		if(ret != 0) {
			Log.d("llh", "add element error:" + ret);
			return;
		} else {
			sendMessage(0, topicMessage);
		}
	}
	
	/**
	 * Runs on the thread that built the activity. what=0 refreshes and scrolls to the end, what=1
	 * applies a send result (arg1 0 success, 1 failure), and what=2 restores the full-height list.
	 * The handler is also handed to the input field in initViews.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				chatAdapter.notifyDataSetChanged();
				messageList.setSelection(messages.size()-1);
				break;
			case 1:
				updateMessageStatus(msg.arg1, (TIMMessage)msg.obj);
				break;
			case 2:
				layoutReset = true;
				hideKeyboard();
				messageList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				chatAdapter.notifyDataSetChanged();
				messageList.setSelection(messages.size()-1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Finds the first row whose message id matches and sets its status. If no row matches, the
	 * update goes to a fresh ChatMessage outside the list and nothing visible changes. For
	 * non-text messages, the row's element is replaced with element 0 of the returned message.
	 */
	private void updateMessageStatus(int status, TIMMessage msg){
		try {
			ChatMessage chatMessage = new ChatMessage();
			for (int i = 0; i < messages.size(); i++) {
				if(msg.getMsgId().equals(messages.get(i).getMessage().getMsgId())){
					chatMessage = messages.get(i);
					break;
				}
			}
			for(int i = 0; i < msg.getElementCount(); ++i) {
				if (msg.getElement(i) != null
						&& msg.status() != TIMMessageStatus.HasDeleted) {
					if(msg.getElement(0).getType() != TIMElemType.Text){
						chatMessage.setElem(msg.getElement(0));
					}
					if(status == 0){
						chatMessage.setStatus(TIMMessageStatus.SendSucc);
					}else{
						chatMessage.setStatus(TIMMessageStatus.SendFail);
					}
				}
			}
			// Exceptions, such as a message without an id, are printed and the list is left as it
			// was.
			chatAdapter.notifyDataSetChanged();
			messageList.setSelection(messages.size()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the conversation-list record for the peer: marked as sent by self, not a group, read,
	 * with zero unread. eventTime is in seconds and is multiplied by 1000 for Date; text that is
	 * not a number makes parseLong throw.
	 */
	private void saveTempMessage(String msgId, String content, String eventTime){
		SimpleDateFormat sdf   =  new  SimpleDateFormat( "MM-dd HH:mm" );
		LocalDataManager presenter = new LocalDataManager();
		presenter.open(OldChatNewActivity2.this);
		TempMessageModel temp = new TempMessageModel();
		temp.setUserId(MyApplication.getCurrentUserId());
		temp.setChatWith(peerId);
		temp.setType("0");
		temp.setTime(eventTime);
		temp.setDisplayTime(sdf.format(new Date(Long.parseLong(eventTime) * 1000)));
		temp.setIsGroup("0");
		temp.setLastContent(content);
		temp.setMsgId(msgId);
		temp.setReadStatus("0");
		temp.setUnreadCounts("0");
		temp.setIsSelf("1");
		presenter.saveTempMessage(temp);
	}

	@SuppressLint("NewApi")
	private String getPhotoPathFromIntent(Intent data){
		String photoUrl = null;
		Uri photoUri = data.getData();
		if (photoUri == null) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			photoUri = Uri.parse(MediaStore.Images.Media.insertImage(
					getContentResolver(), photo, null, null));
		}
		Cursor c = null;
		try {
			c = getContentResolver().query(photoUri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			c.moveToFirst();
			photoUrl = c.getString(column_index);
		} catch (Exception e) {
			Log.e("llh", "FOR_SELECT_PHOTO Exception:" + e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return photoUrl;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("llh", "WL_DEBUG onActivityResult requestCode " + requestCode);

		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
		        if(photoPath == null || photoPath.length() == 0) {
		          Log.e("llh", "mStrPhotoPath null");
		          return;
		        }
		        // The camera writes to photoPath through EXTRA_OUTPUT, so a missing file means
		        // nothing was saved.
		        File f = new File(photoPath);
		        if(f == null || f.exists() == false) {
		          Log.e("llh", "mStrPhotoPath file not exists");
		          return;
		        }
		        sendMedia(false, photoPath, TIMElemType.Image);
		    } else if(requestCode == 4) {
			    if(data != null) {
                    boolean isOrg = data.getBooleanExtra("pic_org", false);
                    final String photoPath = data.getStringExtra("filePath");
                    Log.d("llh", "pic org:" + isOrg + ":" + photoPath);
                    if(photoPath == null) {
                        return;
                    }
                    if(isOrg) {
                        picLevel = 0;
                    }
                    sendMedia(false, photoPath, TIMElemType.Image);
			    }
		    } else if (requestCode == 1) {
				final String selectedPhotoPath = getPhotoPathFromIntent(data);
				if (selectedPhotoPath != null) {
                    sendMedia(false, selectedPhotoPath, TIMElemType.Image);
				}
			} else if (requestCode == 3) {
				ContentResolver cr = getContentResolver();
				Uri selectedFileUri = data.getData();
				String selectedFilePath = null;
				// Content URIs are resolved through the DATA column and file URIs give their path
				// directly; any other scheme leaves the path null and only a log line is written.
				if ("content".equalsIgnoreCase(selectedFileUri.getScheme())) {
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = null;
					try {
						cursor = cr.query(selectedFileUri,
								filePathColumn, null, null, null);
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst()) {
							selectedFilePath = cursor.getString(columnIndex);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} else if ("file".equalsIgnoreCase(selectedFileUri.getScheme())) {
					selectedFilePath = selectedFileUri.getPath();
				}
				
				if (selectedFilePath != null){
					Log.d("llh", "ready send file:" + selectedFilePath);
                    sendMedia(false, selectedFilePath, TIMElemType.File);
				}else {
					Log.e("llh", "file name null");
				}
			}
		} 
		
		
		if(requestCode == 5){
			if(data != null){				
				int item = data.getIntExtra("item", -1);
				// getItem receives -1 when the extra is missing.
				ChatMessage msg = (ChatMessage)chatAdapter.getItem(item);
				if(msg == null){
				    Log.e("llh", "get msg null:" + item);
				}else {
                    if (resultCode == 1) {
						Log.d("llh", "copy msg:" + item);
						// Copy assumes the row holds a text element.
						TIMTextElem textObject = (TIMTextElem) msg
								.getElem();
						if (textObject != null) {
							Log.d("llh", "get msg:" + textObject.getText());
							clipboard.setText(textObject.getText());
						}
                        chatAdapter.notifyDataSetChanged();
                    } else if (resultCode == 2) {
                        TIMMessage tmpMessage = msg.getMessage();
                        // The row is removed by position only if the TIM message was removed. For
                        // a message with several elements, only this one row goes.
                        if(tmpMessage.remove()){
                            messages.remove(item);
                            Log.d("llh", "delete msg succ:" + tmpMessage.getSender() + ":" + tmpMessage.getMsgId());
                        }else{
                            Log.e("llh", "delete msg error:" + tmpMessage.getSender() + ":" + tmpMessage.getMsgId());
                        }
                        chatAdapter.notifyDataSetChanged();
                        messageList.requestFocusFromTouch();
                        // Scrolls to the row above the one removed.
                        messageList.setSelection(item-1);
                        Log.d("llh", "delete msg:" + item);
                    } else if (resultCode == 3) {
                        // Resends with status -1, so no duplicate row is added and the existing
                        // row is found by id when the result arrives.
                        sendMessage(-1, msg.getMessage());
                    }
                }
			}
		}else if(requestCode == 6){
			if(data != null){				
				int item = data.getIntExtra("item", -1);
				ChatMessage chatItem = (ChatMessage)chatAdapter.getItem(item);
				if (resultCode == 1) {

                } else if (resultCode == 2) {
                    TIMMessage tmpMessage = chatItem.getMessage();
                    if(tmpMessage.remove()){
                        messages.remove(item);
                        Log.d("llh", "delete msg succ:" + tmpMessage.getSender() + ":" + tmpMessage.getMsgId());
                    }else{
                        Log.e("llh", "delete msg error:" + tmpMessage.getSender() + ":" + tmpMessage.getMsgId());
                    }
                    chatAdapter.notifyDataSetChanged();
                    messageList.requestFocusFromTouch();
                    messageList.setSelection(item-1);
                    Log.d("llh", "delete msg:" + item);
                } else if (resultCode == 3) {
					TIMMessage tmpMessage = chatItem.getMessage();
				} else if (resultCode == 4) {
                    // Download assumes the row holds a file element.
                    downloadFile((TIMFileElem)chatItem.getElem());
                }
			}
		}
	}

    /**
     * Fetches the file bytes and writes them to ChatPaths.fileDir plus the element uuid, creating
     * the folder if needed. The two strings are joined directly, so fileDir must end with a
     * separator. A reload with the same loadCount then adds no rows but calls
     * notifyDataSetChanged, which redraws the list.
     */
    private void downloadFile(final TIMFileElem fileElem){
        fileElem.getFile(new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int i, String s) {
                Log.e("llh", "save file error:" + i + ":" + s);
            }

            public void writeFile(byte[] imBytes){
                try {
                    File dir = new File(ChatPaths.fileDir);
                    if(!dir.exists()) {
                        dir.mkdirs();
                    }
                    String fileName = ChatPaths.fileDir + fileElem.getUuid();
                    FileOutputStream imageOutput = new FileOutputStream(fileName);
                    try {
                        imageOutput.write(imBytes);
                    } finally {
                        imageOutput.close();
                    }

                    Log.d("llh", "save file ok:" + fileName + ":" + imBytes.length);
                    loadMessages();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(byte[] imBytes) {
                writeFile(imBytes);
            }
        });
    }

    /**
     * The result arrives as request 1 and is resolved by getPhotoPathFromIntent.
     */
    private void openImagePicker(){
        Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds a leading underscore plus date and time to the second, so two captures in the same
     * second get the same name.
     */
    private String generateFileName() {
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        return format.format(date);
    }

	/**
	 * Works only with external storage mounted. It creates the image folder, points the capture at
	 * photoPath and starts request 2. A launch failure is shown in a toast instead of crashing.
	 */
	private void openCamera(){
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
                File dir = new File(Constants.IMAG_DIR);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                photoPath = Constants.IMAG_DIR + generateFileName() + ".jgp";
				Log.d("llh", "pic file path:" + photoPath);
                intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			    startActivityForResult(intent, 2);
			}catch(Exception e){
           	 	Toast.makeText(getApplicationContext(), "启动失败："+e.toString(), Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(OldChatNewActivity2.this, "sd卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Below KitKat it opens a generic chooser for any openable type; on KitKat and later it picks
	 * from MediaStore images. Both return as request 3.
	 */
	private void openFilePicker(){
		Intent selectIntent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			selectIntent = new Intent(Intent.ACTION_GET_CONTENT);
			selectIntent.setType("*/*");
			selectIntent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			selectIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(selectIntent, 3);
	}

	/**
	 * Reads the whole file into memory, then builds an image, sound or file element and sends it.
	 * The send result reaches handler as what=1, as in sendMessage. With sRes false it adds
	 * Sending rows and posts a refresh; only image and sound messages also get a broadcast and a
	 * stored preview. Empty paths and zero-length files are dropped.
	 */
	private void sendMedia(boolean sRes, String path, TIMElemType type){
		Log.d("llh", "path : " + path);
		if (path.length() == 0) {
			return;
		}
		
		File file = new File(path);
		Log.d("llh", "file len:" + file.length());
		if(file.length() == 0) {
			Log.e("llh", "file empty!");
			return;
		}
		byte buffer[] = new byte[(int)file.length()];
		try {
			DataInputStream dile_is = new DataInputStream(new FileInputStream(file));
			try {
				dile_is.readFully(buffer);
			} finally {
				dile_is.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ;
		} catch (IOException e) {
			e.printStackTrace();
			return ;
		}
		
		final TIMMessage topicMessage = new TIMMessage();
		try {
			if(type == TIMElemType.Image) {
				TIMImageElem imageElem = new TIMImageElem();
                Log.d("llh", "pic level:" + picLevel);
                // Images are sent by path with the chosen level; the buffer read above is not
                // attached to them.
                imageElem.setLevel(picLevel);
				imageElem.setPath(path);
				if (topicMessage.addElement(imageElem) != 0) {
					Log.e("llh", "add image element error");
					return;
				}
			} else if(type == TIMElemType.Sound) {
                TIMSoundElem soundElem = new TIMSoundElem();
                soundElem.setData(buffer);
                // Duration is the whole seconds computed by stopRecording.
                soundElem.setDuration(recordDuration);
				Log.d("TAG","sound  size:"+ buffer.length );
                if(topicMessage.addElement(soundElem) != 0) {
                    Log.e("llh", "add sound element error");
                    return;
                }
            } else if(type == TIMElemType.File) {
                TIMFileElem fileElem = new TIMFileElem();
                fileElem.setFileName(path.substring(path.lastIndexOf("/") + 1));
                fileElem.setData(buffer);
				// 28*1024*1024 is 29,360,128 bytes; anything larger is refused with a toast.
				if(buffer.length > 28*1024*1024){
					Toast.makeText(getBaseContext(), "文件超过28M,请选择其他文件!", Toast.LENGTH_SHORT).show();
					return;
				}
				Log.d("TAG","file size:"+ buffer.length);
                if(topicMessage.addElement(fileElem) != 0) {
                    Log.e("llh", "add file element error");
                    return;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
		}
		
		Log.d("llh", "ready send rich msg:" + type);
		conversation.sendMessage(topicMessage, new TIMValueCallBack<TIMMessage>() {//发送消息回调
			@Override
			public void onError(int code, String desc) {//发送消息失败
				Log.e("llh", "send message failed. code: " + code + " errmsg: " + desc);
				Message failMes = new Message();
				failMes.what = 1;
				failMes.arg1 = 1;
				failMes.obj = topicMessage;
				handler.sendMessage(failMes);
			}

			@Override
			public void onSuccess(TIMMessage msg) {//发送消息成功
				Log.e("llh", "SendMsg ok");
				// 发送成功后改变条目的内部状态
				Message successMes = new Message();
				successMes.what = 1;
				successMes.arg1 = 0;
				successMes.obj = msg;
				handler.sendMessage(successMes);
			}
		});

		long timestamp = System.currentTimeMillis()/1000;
		if (!sRes) {
			for(int i = 0; i < topicMessage.getElementCount(); ++i) {
				if (topicMessage.getElement(i) != null
						&& topicMessage.status() != TIMMessageStatus.HasDeleted ) {
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMessage(topicMessage);
					chatMessage.setElem(topicMessage.getElement(i));
					chatMessage.setSelf(true);
					chatMessage.setTimestamp(timestamp);
					chatMessage.setConversationType(TIMConversationType.C2C);
					chatMessage.setContent(MyApplication.getCurrentUserId());
					chatMessage.setStatus(TIMMessageStatus.Sending);
					messages.add(chatMessage);
				}
			}
			if(topicMessage.getElement(0).getType() == TIMElemType.Image){
				sendChatBroadcast("[图片]", timestamp+"");
				saveTempMessage(topicMessage.getMsgId(), "[图片]", timestamp+"");
			}else if(topicMessage.getElement(0).getType() == TIMElemType.Sound){
				sendChatBroadcast("[语音]", timestamp+"");
				saveTempMessage(topicMessage.getMsgId(), "[语音]", timestamp+"");
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Removes a leftover record_tmp.mp3 relative to the working directory, then records into a new
	 * temp file. The MediaRecorder calls follow its required order: source, output format, output
	 * file and encoder, prepare, then start. The chronometer is reset to now and started, and
	 * recordDuration takes the start time.
	 */
	private void startRecording () {
		try {
			File file = new File("record_tmp.mp3");
			if(file.exists()) {
                Log.d("llh", "file exist");
			    file.delete();
            }
			// 创建系统临时文件
			tempRecordFile = File.createTempFile("record_tmp", ".mp3");
			if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setOutputFile(tempRecordFile.getAbsolutePath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setPreviewDisplay(null);
                recorder.prepare();
            }
			recordTimer.setVisibility(View.VISIBLE);
			recordTimer.setBase(SystemClock.elapsedRealtime());
			recordTimer.start();
            recordDuration = System.currentTimeMillis();

            // A recorder error stops the recording and shows the error code in a toast.
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int i, int i1) {
                    stopRecording();
                    Toast.makeText(getBaseContext(), "录音发生错误:" + i, Toast.LENGTH_SHORT).show();
                }
            });

            recorder.start();
		} catch (IOException ioex) {
			Log.e("llh", "start record error" + ioex.getMessage());
			ioex.printStackTrace();
		}catch(Exception e){
            Log.e("llh", "start record error2" + e.getMessage());
		    e.printStackTrace();
        }
	}// end of startRecording()
	
	/**
	 * Stops the timer and the recorder, and on every path releases the recorder and resets it to
	 * null so the next press builds a new one. Returns false if stop throws, for example when
	 * released before any audio was captured, or if the recording lasted under 1000 ms.
	 */
	private boolean stopRecording() {
		recordTimer.setVisibility(View.GONE);
		recordTimer.stop();
		recordTimer.setBase(SystemClock.elapsedRealtime());
		if (recorder != null) {
			recorder.setOnErrorListener(null);
			try{
                recorder.stop();
            }catch(IllegalStateException e){
                Log.e("llh", "stop Record error:" + e.getMessage());
                recorder.release();
                recorder = null;
                return false;
            }catch(Exception e){
                Log.e("llh", "stop Record Exception:" + e.getMessage());
                recorder.release();
                recorder = null;
                return false;
            }
			recorder.release();
			recorder = null;
		}
		
		recordDuration = System.currentTimeMillis() - recordDuration;
		if (recordDuration < 1000L) {
			Toast.makeText(this, "录音时间太短!", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		Log.d("llh", "time:" + SystemClock.elapsedRealtime());
		// Integer division truncates, so 1999 ms becomes 1 second.
		recordDuration = recordDuration/1000;
		
		return true;
	}// end of stopRecording
    
	@Override
	protected void onPause() {
		super.onPause();
		if(ChatMsgListAdapter.player != null){
			ChatMsgListAdapter.player.stop();
			ChatMsgListAdapter.player.release();
			ChatMsgListAdapter.player = null;
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d("llh", "onDestroy:" + peerId);
		MyApplication.setCurrentChatUser("-1");
		TIMManager.getInstance().removeMessageListener(messageListener);
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onLoadMore() {
        firstLoad = false;
        isLoading = true;
		loadCount += defaultLoadCount;
		Log.d("llh", "num:" + loadCount);
		loadMessages();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	Log.e("llh", "onKeyUp"+keyCode);
		return super.onKeyUp(keyCode, event);
	}
}
