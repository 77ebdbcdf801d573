/*
 * Shows the classes and schools passed in the launching intent's "data" JSON and lets the user
 * apply to join one of the classes. onCreate builds a list with a header for the school names and
 * a footer link, then loadData parses the extra and fills both. A list row reaches this screen
 * through the handler with message 1. That swaps the row's button for its progress bar, records
 * the row in AddClassTipAdapter.joiningPosition and calls applyToClass. The request callbacks then
 * restore the button, reset joiningPosition to -1 and report the outcome in tipTv.
 */
package com.lanlelia.nvchuang.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.JoinBtnAndProgressBarModel;
import com.lanlelia.nvchuang.model.AddClassTipModel;
import com.lanlelia.nvchuang.model.AddClassTipSchoolModel;
import com.lanlelia.nvchuang.set.ClassInfoFeedBackActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class AddClassTipActivity extends BaseActivity implements OnClickListener {

	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private TextView failTxt;
	private TextView tipTv;
	private TextView schoolsTv;
	private Button applyBtn;
	private ProgressBar progressBar;
	private int position;
	private String currentClassId;
	/**
	 * Filled by loadData and handed to the adapter; the handler and the apply callback both read
	 * it, so it has to be set before any row can post message 1.
	 */
	private List<AddClassTipModel> classes;
	private AddClassTipAdapter adapter;

	/**
	 * Expects what 1 with arg1 as the row index into classes, a "model" Serializable extra holding
	 * that row's button and progress bar, and obj as the row's AddClassTipModel; any exception
	 * here is only printed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					position = msg.arg1;
					JoinBtnAndProgressBarModel temp = (JoinBtnAndProgressBarModel) msg.getData().getSerializable("model");
					// Kept in fields because the asynchronous callbacks in applyToClass restore
					// these views; they always refer to the most recently tapped row.
					applyBtn = (Button) temp.getBtn();
					progressBar = (ProgressBar) temp.getProgressBar();
					currentClassId = classes.get(position).getClassId();
					applyBtn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					AddClassTipAdapter.joiningPosition = position;
					// The class id sent to the server comes from msg.obj, not from
					// classes.get(position).
					applyToClass(((AddClassTipModel) msg.obj).getClassId());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.add_class_tip);
		initViews();
		loadData();
	}

	/**
	 * Header and footer are added before setAdapter, the order older ListView versions require;
	 * the close icon button is hidden and a text button takes its place.
	 */
	private void initViews() {
		try {
			TextView middleTv = (TextView) findViewById(R.id.middle_tv);
			Button rightBtn = (Button) findViewById(R.id.right_btn);
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failTxt = (TextView) findViewById(R.id.fail_txt);
			tipTv = (TextView) findViewById(R.id.add_class_tip_tv);
			ListView lv = (ListView) findViewById(R.id.add_class_tip_lv);
			View header = View.inflate(this, R.layout.add_class_tip_header, null);
			TextView headerTipTv = (TextView) header.findViewById(R.id.add_class_tip_header_tip_tv);
			schoolsTv = (TextView) header.findViewById(R.id.add_class_tip_header_schools_tv);
			TextView headerClassesTv = (TextView) header.findViewById(R.id.add_class_tip_header_classes_tv);
			View footer = View.inflate(this, R.layout.add_class_tip_footer, null);
			TextView footerTipTv = (TextView) footer.findViewById(R.id.add_class_tip_footer_tip_tv);
			footerTipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			middleTv.setText(getResources().getString(R.string.add_class_tip));
			rightBtn.setBackgroundResource(R.mipmap.ic_action_close);
			rightBtn.setVisibility(View.GONE);
			Button rightTextBtn = (Button) findViewById(R.id.right_text_btn);
			rightTextBtn.setVisibility(View.VISIBLE);
			rightTextBtn.setText(R.string.add_class_tip_right_btn);
			rightTextBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);
			footerTipTv.setOnClickListener(this);
			headerTipTv.setText(getResources().getString(R.string.add_class_tip_header_tip));
			headerClassesTv.setText(getResources().getString(R.string.add_class_tip_header_classes));
			lv.addHeaderView(header);
			lv.addFooterView(footer);
			// The adapter receives the handler so its rows can post message 1 back to this screen.
			adapter = new AddClassTipAdapter(this, handler);
			lv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The close text finishes with the push-up animation; the footer text opens
	 * ClassInfoFeedBackActivity with type "1". The hidden right_btn shares this listener but
	 * matches no case.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.right_text_btn:
				finish();
				AddClassTipActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.add_class_tip_footer_tip_tv:
				Intent intent = new Intent();
				intent.setClass(this, ClassInfoFeedBackActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back finishes with the same animation as the close text, and the event still goes on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				finish();
				AddClassTipActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Needs the "data" extra to be a JSON object with "classes" and "schools" arrays; if parsing
	 * throws JSONException, the loading layout stays visible and the list stays empty.
	 */
	private void loadData() {
		try {
			JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
			classes = (List<AddClassTipModel>) JsonUtils.fromJson(data.getString("classes"),
					new TypeToken<List<AddClassTipModel>>() {
					}.getType());
			List<AddClassTipSchoolModel> schools = (List<AddClassTipSchoolModel>) JsonUtils.fromJson(data.getString("schools"),
					new TypeToken<List<AddClassTipSchoolModel>>() {
					}.getType());
			// Joins school names with newlines and no trailing one: schools A, B, C give
			// "A\nB\nC", one school gives just its name, and an empty list gives an empty string.
			String temp = "";
			for (int i = 0; i < schools.size(); i++) {
				if (1 == schools.size() || i == schools.size() - 1) {
					temp += schools.get(i).getSchoolName();
				} else {
					temp += schools.get(i).getSchoolName() + "\n";
				}
			}
			schoolsTv.setText(temp);
			adapter.setModels(classes);
			loadingLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an applyJoinClass request for classId with the current uid; both callbacks first hide
	 * the progress bar and show the apply button again.
	 */
	private void applyToClass(final String classId) {
		try {
			AjaxCallBack<String> callback = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					AddClassTipAdapter.joiningPosition = -1;
					progressBar.setVisibility(View.GONE);
					applyBtn.setVisibility(View.VISIBLE);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));
						// A result of "0" means success: the tip is shown, every loaded class with
						// the same id gets app status "1", and the list redraws.
						if ("0".equals(json.getString("result"))) {
							showText(tipTv, "申请已提交, 请耐心等待审核");
							for (AddClassTipModel model : classes) {
								if (classId.equals(model.getClassId())) {
									// 设置申请状态为“待审核”
									model.setAppStatus("1");
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							// getString throws when "message" is missing, which falls through to
							// the catch below and its error tip.
							if (json.getString("message") != null) {
								showText(tipTv, json.getString("message"));
							} else {
								showText(tipTv, "申请失败");
							}
							applyBtn.setText(R.string.cloud_community_application);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showText(tipTv, "出错了:(");
						progressBar.setVisibility(View.GONE);
						applyBtn.setVisibility(View.VISIBLE);
						applyBtn.setText(R.string.cloud_community_application);
					}
				}

				@Override
				public void onFailure(Throwable t, int strMsg, String bErrorInfo) {
					super.onFailure(t, strMsg, bErrorInfo);
					AddClassTipAdapter.joiningPosition = -1;
					progressBar.setVisibility(View.GONE);
					applyBtn.setVisibility(View.VISIBLE);
					showText(tipTv, "网络错误:(");
				}
			};
			JSONObject json = new JSONObject();
			json.put("current_uid", MyApplication.getCurrentUid());
			json.put("class_id", classId);
			json.put("action", "applyJoinClass");
			ApiRequest.postToServer(json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
