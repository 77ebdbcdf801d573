package com.lanlelia.nvchuang.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Loger;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.community.used.Utils;
import com.lanlelia.nvchuang.dynamic.used.ReviewListAdapter;
import com.lanlelia.nvchuang.dynamic.used.ReviewModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the comments of a topic inside NewDynamicDetailsActivity. Tapping your own comment offers
 * deletion; tapping someone else's opens a reply screen.
 */
public class ReviewActivity extends BaseActivity {
	private Context context;
	private Type listType;
	private ListView listView;
	private LinearLayout emptyLayout;
	private LinearLayout listContainer;
	private ReviewListAdapter adapter;
	private List<ReviewModel> reviews;
	private String topicId;
	private NewDynamicDetailsActivity detailsActivity;

	private String tag = "ReviewActivity";
	private PopupWindow popupWindow = null;
	/**
	 * Set only when the user taps their own comment. buildDeleteRequest reads this field, not the
	 * id passed to showDeleteDialog.
	 */
	private String commentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_review);
		initViews();
		loadReviews();
	}

	public void loadReviews() {
		try {
			requestReviews(buildReviewRequest());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		try {
			context = ReviewActivity.this;
			detailsActivity = (NewDynamicDetailsActivity) this.getParent();
			topicId = getIntent().getStringExtra("id");
			listType = new TypeToken<ArrayList<ReviewModel>>() {
			}.getType();
			reviews = new ArrayList<ReviewModel>();
			listView = (ListView) findViewById(R.id.dynamic_reciew_listview);
			emptyLayout = (LinearLayout) findViewById(R.id.no_comment_linearlayout);
			listContainer = (LinearLayout) findViewById(R.id.dynamic_reciew_linearlayout);
			// The adapter reports taps through this handler as codes 1 (open) and 2 (copy).
			adapter = new ReviewListAdapter(context, reviews,handler);
			listView.setAdapter(adapter);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int screenHeight = dm.heightPixels;
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			if (statusBarHeight == 0) {
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight = getResources().getDimensionPixelSize(resourceId);
				}
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(screenHeight - statusBarHeight - 48 - Utils.dip2px(context, 150)));

			listContainer.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 显示删除评论对话框
	 */
	protected void showDeleteDialog(String id) {
		try {
		View popWindow = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_delete_review, null);
		Button btn2 = (Button) popWindow.findViewById(R.id.btn2);
		Button btn3 = (Button) popWindow.findViewById(R.id.btn3);

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				try {
					currentProgressDialog.showMessage("删除评论中...");
					requestDelete(buildDeleteRequest());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup is created once. Later calls inflate a new view the popup never shows, but the
		// first view's buttons still work because they read the commentId field.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popWindow,
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		}
		// A background drawable is needed for a focusable PopupWindow to close on outside touch or
		// Back on older Android.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popuStyle);
		popupWindow.showAtLocation(
				(View) findViewById(R.id.dynamic_reciew_listview), Gravity.BOTTOM, 0,
				0);
		
		// Code 9 on show is always paired with code 10 from the dismiss listener, whichever button
		// closes the popup.
		detailsActivity.updateHandler.sendEmptyMessage(9);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				detailsActivity.updateHandler.sendEmptyMessage(10);
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected String buildDeleteRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "delComments");
		jsonObject.put("topic_id", topicId);
		jsonObject.put("comment_id", commentId);
		return jsonObject.toString();
	}

	private void requestDelete(String jsonRequest) {
		sendRequest(jsonRequest, deleteCallback);
	}

	AjaxCallBack<String> deleteCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				t = ResponseDecoder.decode(t);
				JSONObject jsonObject = new JSONObject(t);
				if ("0".equals(jsonObject.getString("result"))) {
					Toast.makeText(context, jsonObject.getString("msg"),
							Toast.LENGTH_SHORT).show();
					// The comment is removed locally only after the server confirms the delete.
					adapter.removeReviewById(commentId);
					if(adapter.getCount()>0){
						emptyLayout.setVisibility(View.GONE);
					}else{
						emptyLayout.setVisibility(View.VISIBLE);
					}
					detailsActivity.updateHandler.sendEmptyMessage(8);
				} else {
					Toast.makeText(context, jsonObject.getString("msg"),
							Toast.LENGTH_SHORT).show();
					if (adapter.getCount() > 0) {
						emptyLayout.setVisibility(View.GONE);
					}
				}
				currentProgressDialog.dismiss();
				
			} catch (Exception e) {
				e.printStackTrace();
				currentProgressDialog.dismiss();
			}
			currentProgressDialog.dismiss();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(context, "您的网络不给力～", Toast.LENGTH_LONG)
					.show();
			if(currentProgressDialog!=null){
			currentProgressDialog.dismiss(); }
		}
	};
	

	/*
	 * 显示复制回复文字框
	 */
	protected void showCopyDialog(final String content) {
		Loger.log(tag, "showCopyDialog");

		try {
			final CharSequence[] items = { "复制动态回复文字" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("复制动态回复信息");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						StringUtils.copyToClipboard(content,context);
						break;
					default:
						break;
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String buildReviewRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "getComment");
		jsonObject.put("topic_id", topicId);
		// comment_id "0" asks for the first page.
		jsonObject.put("comment_id", "0");
		return jsonObject.toString();
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	private void requestReviews(String jsonRequest) {
		sendRequest(jsonRequest, loadCallback);
	}

	AjaxCallBack<String> loadCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				t = ResponseDecoder.decode(t);
				JSONObject jsonObject = new JSONObject(t);
				String result = jsonObject.getString("result");
				// Both counts are read before result is checked. If either key is missing,
				// everything jumps to the catch, but codes 4 and 6 are still sent.
				String count = jsonObject.getString("praise_count");
				String commentCount = jsonObject.getString("comment_count");

				Message dataConfirmMessage = new Message();
				dataConfirmMessage.what = 0;
				dataConfirmMessage.obj = commentCount;
				detailsActivity.updateHandler.sendMessage(dataConfirmMessage);

				Message dataConfirmMessage2 = new Message();
				dataConfirmMessage2.what = 1;
				dataConfirmMessage2.obj = count;
				detailsActivity.updateHandler.sendMessage(dataConfirmMessage2);

				// The empty state follows the server's comment_count here, not the adapter's
				// count.
				if (commentCount.equals("0")) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}

				if ("0".equals(result)) {
					String data = jsonObject.getString("data");
					Loger.log(tag, data);

					reviews = (List<ReviewModel>) gson.fromJson(
							data, listType);
					int count2 = reviews.size();
					if (count2 > 0) {
						Message lastIdMessage = new Message();
						lastIdMessage.what = 3;
						// Forwards the reviewId of the last item in this page with code 3.
						lastIdMessage.obj = reviews.get(count2 - 1).reviewId;
						detailsActivity.updateHandler.sendMessage(lastIdMessage);
					}
					// The page size here is a fixed 20. A shorter page is reported as the last
					// with code 2.
					if(count2<20){
						//没有更多数据了
						Message message = new Message();
						message.what = 2;
						detailsActivity.updateHandler.sendMessage(message);
					}
					if(adapter==null){
						adapter.prependReviews(reviews);
						}
						else {
							adapter.addReviews(reviews);
						}
					
				} else {
					if (adapter.getCount() > 0) {
						emptyLayout.setVisibility(View.GONE);
					}else{
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message dataConfirmMessage3 = new Message();
			dataConfirmMessage3.what = 4;
			detailsActivity.updateHandler.sendMessage(dataConfirmMessage3);

			Message dataConfirmMessage2 = new Message();
			dataConfirmMessage2.what = 6;
			detailsActivity.updateHandler.sendMessage(dataConfirmMessage2);

			currentProgressDialog.dismiss();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(context, "您的网络不给力～", Toast.LENGTH_LONG)
					.show();
			if(currentProgressDialog!=null){
			currentProgressDialog.dismiss(); }
		}
	};

	// 这个handler的作用是接收arrayadapter传来的点击操作指令。
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1: // 点击评论
					ReviewModel comment = (ReviewModel) msg.obj;
					// A comment counts as yours when its authorId equals the logged-in user id.
					if (comment.authorId.equals(MyApplication.getCurrentUserId())) {
						commentId = comment.reviewId;
						showDeleteDialog(comment.reviewId);
					} else {
						// extras is shared across taps. Each of these keys is overwritten on every
						// reply.
						extras.putString("id", topicId);
						extras.putString("to_id", comment.authorId);
						extras.putString("reply_icon", comment.authorIcon);
						extras.putString("reply_name", comment.authorName);
						openActivity(SendReviewActivity.class, extras);
					}
					break;
				case 2: // 复制评论文字
					ReviewModel model = (ReviewModel) msg.obj;
					showCopyDialog(model.content);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public void showReviews(List<ReviewModel> reviews) {
		try {
			if (adapter == null) {
				adapter = new ReviewListAdapter(context, this.reviews,handler);
				listView.setAdapter(adapter);
				adapter.prependReviews(reviews);
			} else {
				adapter.addReviews(reviews);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both branches add through prependReviews.
	 */
	public void appendReviews(List<ReviewModel> reviews) {
		try {
			if (adapter == null) {
				adapter = new ReviewListAdapter(context, this.reviews,handler);
				listView.setAdapter(adapter);
				adapter.prependReviews(reviews);
			} else {
				adapter.prependReviews(reviews);
			}
			if(adapter.getCount()>0){
				emptyLayout.setVisibility(View.GONE);}
			else{
				emptyLayout.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		try {
			Message dataConfirmMessage2 = new Message();
			dataConfirmMessage2.what = 6;
			detailsActivity.updateHandler.sendMessage(dataConfirmMessage2);
			// Registered on resume and unregistered on pause, so events reach this screen only
			// while it is visible. A second register throws and is caught here.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ReferenceHolder referenceHolder) {
	}
}
