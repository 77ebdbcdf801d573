/*
 * Screen for writing a comment on a feed entry, or a reply to one user when a "to_id" extra is
 * present. onCreate reads the intent extras, sets up the title bar and a 500-character watcher,
 * and asks for the soft keyboard 100 ms later. The send text button checks the trimmed text, sets
 * submitting and posts the request JSON. A success response publishes a ReviewModel on EventBus,
 * raises the cached comment count at the given list position and closes the screen. A failed or
 * rejected send clears submitting and the progress dialog so the user can send again.
 */
package com.lanlelia.nvchuang.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.dynamic.used.PlainStringHolder;
import com.lanlelia.nvchuang.dynamic.used.ReviewModel;
import com.lanlelia.nvchuang.dynamic.used.ReviewTextWatcher;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SendReviewActivity extends BaseActivity implements View.OnClickListener {
	private EditText inputEdit;
	private TextView limitText;
	private Context context;
	private ReviewTextWatcher textLimitWatcher;
	private String topicId;// 动态Id
	private String toId;// 回复人Id。为空则为评论，否则为回复
	private String content;// 评论内容
	private String replyName;// 回复人昵称
	private String replyIcon;// 回复人头像路径
	private String TAG = "SendReviewActivity";
	/**
	 * Set by buildCommentJson and later copied into the ReviewModel, so the JSON must be built
	 * before the success callback runs.
	 */
	private String commentType;
	/**
	 * Set before a send starts and cleared when the send fails, so repeated taps send once.
	 */
	private Boolean submitting = false;

	/**
	 * Read from the "list_id" extra. When the extra is absent it stays -1, and DynamicModelCache
	 * then skips the count update.
	 */
	int listPosition = -1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_send_review);
		initViews();

		// Runs on the Timer's own thread 100 ms after onCreate, not inline, so the layout has
		// already been set when the keyboard is requested.
		new java.util.Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				// 显示软键盘
				InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputEdit, 0);
			}
		}, 100);
	}

	/**
	 * view数据初始化
	 */
	public void initViews() {
		// Any exception here is printed, and fields assigned after the failing step stay null.
		try {

			context = this;
			// 动态Id
			topicId = getIntent().getStringExtra("id");
			// 回复人Id。为空则为评论，否则为回复
			toId = getIntent().getStringExtra("to_id");
			replyIcon = getIntent().getStringExtra("reply_icon");
			replyName = getIntent().getStringExtra("reply_name");
			listPosition = getIntent().getIntExtra("list_id", -1);

			// 标题栏控件
			TextView titleTextView = (TextView) findViewById(R.id.middle_tv);
			titleTextView.setText(getResources().getString(R.string.send_review_top_text));
			Button leftBack = (Button) findViewById(R.id.left_btn);
			leftBack.setBackgroundResource(R.drawable.nv_back_selector);
			leftBack.setOnClickListener(this);
			Button rigth_button = (Button) findViewById(R.id.right_btn);
			rigth_button.setBackgroundResource(R.mipmap.ic_action_send);
			rigth_button.setOnClickListener(this);
			rigth_button.setVisibility(View.GONE);
			Button rigth_text_button = (Button) findViewById(R.id.right_text_btn);
			rigth_text_button.setVisibility(View.VISIBLE);
			rigth_text_button.setText(R.string.send_review_btn);
			rigth_text_button.setOnClickListener(this);

			inputEdit = (EditText) findViewById(R.id.review_content_edittext);

			limitText = (TextView) findViewById(R.id.review_limit_textview);

			// 回复某个人
			if (!StringUtils.isEmpty(toId)) {
				// Produces a hint of the reply_text string, a tab, then the nickname of the user
				// being replied to.
				String text = getResources().getString(R.string.reply_text).toString()
						.trim();
				inputEdit.setHint(text + "\t" + replyName);
			}
			// Uses the same 500-character limit that onClick enforces before sending.
			textLimitWatcher = new ReviewTextWatcher(context, 500, inputEdit, limitText);
			inputEdit.addTextChangedListener(textLimitWatcher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String buildCommentJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "sendComment");
			json.put("topic_id", topicId);
			json.put("current_uid", MyApplication.getCurrentUserId());
			json.put("user_id", toId);
			json.put("content", content);
			// An empty toId makes this a comment on the entry (type "0"); any other value makes it
			// a reply (type "1").
			if (StringUtils.isEmpty(toId)) {
				commentType = "0";
			} else {
				commentType = "1";
			}
			json.put("type", commentType);// 0 评论 1 回复
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a put throws, the string holds only the keys added before the failure.
		return json.toString();
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn: {
				finish();
			}
				break;
			case R.id.right_text_btn: {
				// Trimmed first, so text made only of spaces counts as empty.
				content = inputEdit.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else if (content.length() > 500) {
					Toast.makeText(context, "评论内容不能超过500字", Toast.LENGTH_SHORT).show();
				} else {
					// submitting is still true after a success, because the activity finishes.
					// Only the failure paths reset it.
					if (!submitting) {
						submitting = true;
						try {
							currentProgressDialog.showMessage("正在发送...");
							sendComment(buildCommentJson());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendComment(String json) {
		try {
			// The request body comes from the current fields, so content must already hold the
			// checked text.
			sendRequest(buildCommentJson(), new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						// A response whose "result" is "0" is a success; any other value shows
						// the server's "msg" and lets the user send again.
						JSONObject obj = new JSONObject(ResponseDecoder.decode(t));
						if("0".equals(obj.getString("result"))){
							Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							ReviewModel model = new ReviewModel();
							// Seconds since the epoch: 1700000000123 ms gives "1700000000".
							model.addTime=""+System.currentTimeMillis()/1000;
							model.authorIcon=MyApplication.getUserIcon();
							model.authorId=MyApplication.getCurrentUserId();
							model.authorName=MyApplication.getUserName();
							model.content=content;
							model.replyIcon=replyIcon;
							model.replyId=toId;
							model.replyName=replyName;
							model.remark="";
							model.type=commentType;
							// The new comment's id comes from the response's "id" field, so a
							// success response without it falls into the catch below.
							model.reviewId=obj.getString("id");
							// Delivered to any subscriber for ReviewModel on the default EventBus.
							EventBus.getDefault().post(model);
							PlainStringHolder holder = new PlainStringHolder();
							holder.value = topicId;
							// 更改列表的评论数
							DynamicModelCache.incrementModelCount(listPosition);
							finish();
						}else{
							Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							submitting = false;
							currentProgressDialog.dismiss();
						}
					} catch (Exception e) {
						// A response that can't be decoded or parsed is handled like a rejected
						// send.
						e.printStackTrace();
						submitting = false;
						currentProgressDialog.dismiss();
					}
				}

				@Override
				public void onFailure(
						Throwable t,
						int errorNo,
						String strMsg) {
					// Network or HTTP failure: the text stays in the box and sending is allowed
					// again.
					Toast.makeText(context,
									"您的网络不给力～",
									Toast.LENGTH_LONG).show();
					submitting = false;
					currentProgressDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
