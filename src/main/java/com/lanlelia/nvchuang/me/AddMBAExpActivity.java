/*
 * Runs the screen for adding or editing an MBA or EMBA education record. When the launching Intent
 * carries a "model" extra, initData fills the fields from it and the screen is in edit mode;
 * otherwise it starts empty. The user picks a school in MBASchoolActivity, a degree in a bottom
 * dialog and a year range in DatePickerPopWin. After each of these choices, if the form then
 * validates, the class spinner is reset and refilled from the server by loadClasses. Submitting
 * validates again and posts an "eduSave" request. On success it builds resultModel, returns it to
 * the caller with result code 0 for an add or 1 for an edit, and finishes once the tip text has
 * been shown.
 */
package com.lanlelia.nvchuang.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.DatePickerPopWin;
import com.lanlelia.nvchuang.common.NiceSpinner;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.EduExpModel;
import com.lanlelia.nvchuang.responseModel.YunClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育经历MBA、EMBA 添加、修改页面
 *
 */
public class AddMBAExpActivity extends BaseActivity implements OnClickListener {

	/**
	 * Record passed in through the "model" extra. Non-null means edit mode, which selects the
	 * edu_id sent, the result code and the default success or failure text.
	 */
	private EduExpModel eduExp = null;
	/**
	 * Set only by fillResultModel after a successful save, so the back button returns null unless
	 * a save has succeeded.
	 */
	private EduExpModel resultModel = null;

	/**
	 * 数据加载转圈
	 */
	public CustomProDialog progressDialog;
	/**
	 * Shared target for every tip and error message shown on this screen.
	 */
	private TextView tipTextView;

	private LinearLayout schoolLayout;
	private TextView schoolNameLabel;// 学校
	private TextView schoolNameValue;

	private LinearLayout professionLayout;
	private TextView professionLabel;// 专业
	private TextView professionValue;

	private LinearLayout timeLayout;
	private TextView timeLabel;// 时间
	private TextView timeValue;

	private LinearLayout classLayout;
	private TextView classLabel;// 班级名称
	private NiceSpinner classSpinner;

	private TextView remarkLabel; // 备注
	private EditText remarkEdit;
	private ImageButton remarkClearButton;

	/**
	 * A value of 0 means the year has not been chosen; validateForm rejects 0 and also rejects a
	 * beginYear larger than endYear.
	 */
	private int beginYear;
	private int endYear;

	/**
	 * 班级数据源
	 */
	private List<String> classNames;

	/**
	 * 学校id
	 */
	private String schoolId;

	/**
	 * 班级名称
	 */
	private String className;

	/**
	 * 等待改变
	 */
	private String isWaite;

	/**
	 * MBA or EMBA
	 */
	private String degreeType;

	/**
	 * MBA或EMBA选择对话框
	 */
	private AlertDialog degreeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.add_mba_exp);
		// initViews must run first because initData writes into the views it looks up.
		initViews();
		initData();
	}

	private void initViews() {
		try {
			// The dialog theme is looked up by name at runtime; getIdentifier returns 0 when no
			// such style exists.
			int id = getResources().getIdentifier("Theme_dialog", "style", getPackageName());
			progressDialog = new CustomProDialog(this, id);

			tipTextView = (TextView) findViewById(R.id.add_mba_exp_tip_tv);
			schoolLayout = (LinearLayout) findViewById(R.id.add_mba_exp_name_ll);
			schoolNameLabel = (TextView) findViewById(R.id.add_mba_exp_name_tv);
			schoolNameValue = (TextView) findViewById(R.id.add_mba_exp_name_value_tv);

			professionLayout = (LinearLayout) findViewById(R.id.add_mba_exp_info_ll);
			professionLabel = (TextView) findViewById(R.id.add_mba_exp_info_tv);
			professionValue = (TextView) findViewById(R.id.add_mba_exp_info_value_tv);

			timeLayout = (LinearLayout) findViewById(R.id.add_mba_exp_time_ll);
			timeLabel = (TextView) findViewById(R.id.add_mba_exp_time_name_tv);
			timeValue = (TextView) findViewById(R.id.add_mba_exp_time_value_tv);

			classLayout = (LinearLayout) findViewById(R.id.add_mba_exp_class_ll);
			classLabel = (TextView) findViewById(R.id.add_mba_exp_class_name_tv);
			classSpinner = (NiceSpinner) findViewById(R.id.add_mba_exp_class_spinner);

			remarkLabel = (TextView) findViewById(R.id.add_mba_exp_des_tv);
			remarkEdit = (EditText) findViewById(R.id.add_mba_exp_des_et);
			remarkClearButton = (ImageButton) findViewById(R.id.add_mba_exp_des_clear_ib);

			Button submitBtn = (Button) findViewById(R.id.add_mba_exp_submit_btn);
			submitBtn.setOnClickListener(this);

			schoolLayout.setOnClickListener(this);
			professionLayout.setOnClickListener(this);
			timeLayout.setOnClickListener(this);
			remarkClearButton.setOnClickListener(this);
			remarkEdit.addTextChangedListener(remarkWatcher);
			// initData later replaces this hint with add_exp_edu_remark_hint.
			remarkEdit.setHint(getResources().getString(
					R.string.add_exp_mba_edu_remark_hint));

			Button leftBtn = (Button) findViewById(R.id.left_btn);
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			leftBtn.setOnClickListener(this);
			// right_btn is hidden. right_text_btn is the visible header submit control, and
			// onClick handles it the same way as the in-form submit button.
			Button btn = (Button) findViewById(R.id.right_btn);
			btn.setText("提交");
			btn.setOnClickListener(this);
			btn.setVisibility(View.GONE);
			Button rightBtn = (Button) findViewById(R.id.right_text_btn);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(R.string.add_exp_submit);
			rightBtn.setOnClickListener(this);
			btn.setOnClickListener(this);

			// Starts with a single placeholder entry so the spinner is never empty before classes
			// load.
			classNames = new ArrayList<String>();
			classNames.add("暂无数据");
			classSpinner.setItems(classNames);
			classSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 always holds a placeholder ("暂无数据" or "点击选择班级"), so
							// selecting it clears className instead of storing the placeholder as
							// a class name.
							if (position == 0) {
								className = "";
							} else {
								className = classNames.get(position);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		try {
			TextView title = (TextView) findViewById(R.id.middle_tv);
			title.setText("添加MBA教育经历");

			schoolNameLabel.setText(getResources().getString(
					R.string.add_exp_school_name));
			schoolNameValue.setHint(getResources().getString(
					R.string.add_exp_mba_school_name_hint));

			professionLabel.setText(getResources().getString(
					R.string.add_exp_class_profession));
			professionValue.setHint(getResources().getString(
					R.string.add_exp_mba_class_name_hint));

			timeLabel.setText(getResources().getString(
					R.string.add_exp_edu_time_name));
			timeValue.setText(getResources().getString(
					R.string.add_exp_edu_select_time_name));

			classLabel.setText(getResources()
					.getString(R.string.add_exp_class_name));

			remarkLabel.setText(getResources().getString(
					R.string.add_exp_edu_remark_name));
			remarkEdit.setHint(getResources().getString(
					R.string.add_exp_edu_remark_hint));

			// A "model" extra switches the screen into edit mode and prefills every field from it.
			if (getIntent().getSerializableExtra("model") != null) {
				title.setText("修改教育经历");
				eduExp = (EduExpModel) getIntent().getSerializableExtra("model");

				schoolNameValue.setText(eduExp.getSchoolName());

				professionValue.setText(eduExp.getDepartmentName());

				timeValue.setText(eduExp.getBeginYear() + "-"
						+ eduExp.getEndYear());

				classSpinner.setText(eduExp.getClassName());

				remarkEdit.setText(eduExp.getDescription());

				// A null or empty year becomes 0, which validateForm treats as not chosen. A
				// non-numeric year makes parseInt throw, and the outer catch then skips all the
				// later setup steps.
				if (eduExp.getBeginYear() != null
						&& !"".equals(eduExp.getBeginYear())) {
					beginYear = Integer.parseInt(eduExp.getBeginYear());
				} else {
					beginYear = 0;
				}

				if (eduExp.getEndYear() != null
						&& !"".equals(eduExp.getEndYear())) {
					endYear = Integer.parseInt(eduExp.getEndYear());
				} else {
					endYear = 0;
				}

				schoolId = eduExp.getSchoolId();

				// degreeType is derived from the department name: "MBA" gives "1" and "EMBA" gives
				// "2". Any other name leaves it null, and loadClasses then sends that as
				// is_mba_emba.
				if ("MBA".equals(eduExp.getDepartmentName())) {
					degreeType = "1";
				}

				if ("EMBA".equals(eduExp.getDepartmentName())) {
					degreeType = "2";
				}

				className = eduExp.getClassName();

				// The "1" tags mark school and degree as already chosen, so validateForm passes
				// without re-picking. isWaite makes the first class response restore the saved
				// class name on the spinner.
				schoolNameValue.setTag("1");
				professionValue.setTag("1");
				isWaite = "1";

				loadClasses();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn:
				// Returns the result with RESULT_OK. The back key in onKeyUp finishes without
				// setting any result.
				getIntent().putExtra("result_model", resultModel);
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case R.id.add_mba_exp_name_ll:
				// 拉取学校列表页面
				Intent schoolIntent = new Intent();
				schoolIntent.setClass(AddMBAExpActivity.this,
						MBASchoolActivity.class);
				// onActivityResult ignores this request code and reacts only to RESULT_CANCELED
				// carrying data.
				startActivityForResult(schoolIntent, 1);
				break;
			case R.id.add_mba_exp_info_ll:
				// 选择专业
				showDegreeDialog();
				break;
			case R.id.add_mba_exp_time_ll:
				// 时间选择
				showDatePicker();
				break;
			case R.id.add_mba_exp_des_clear_ib:
				// 清理remarkEdit
				remarkEdit.setText("");
				break;
			case R.id.add_mba_exp_submit_btn:
				// 表单入参效验
				if (validateForm(true))
					submitForm();
				break;
			case R.id.right_text_btn:
				// 表单入参效验
				if (validateForm(true))
					submitForm();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private TextWatcher remarkWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is shown only while the remark has non-whitespace text; "   " hides
			// it.
			if (s.toString().trim().length() > 0) {
				remarkClearButton.setVisibility(View.VISIBLE);
			} else {
				remarkClearButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 表单效验
	 */
	private boolean validateForm(boolean isDone) {
		// With isDone true, a failed check animates the offending row and shows a tip. With false,
		// it only reports the result, which lets the selection callbacks decide whether to reload
		// classes. The checks run in order: school, degree, years. An exception still ends in
		// true.
		try {
			// 学校名字
			if (schoolNameValue.getTag() == null) {
				if (isDone) {
					showTextWithAnimation(schoolLayout, tipTextView, "您还没有选择学校～");
				}
				return false;
			}

			// 专业
			if (professionValue.getTag() == null) {
				if (isDone) {
					showTextWithAnimation(professionLayout, tipTextView,
							"您还没有选择专业～");
				}
				return false;
			}

			// 时间
			if (beginYear == 0 || endYear == 0) {
				if (isDone) {
					showTextWithAnimation(timeLayout, tipTextView, "您还没有选择年份～");
				}
				return false;
			}

			// Example: beginYear 2016 with endYear 2014 fails here, while 2014 with 2014 passes.
			if (beginYear > endYear) {
				if (isDone) {
					showTextWithAnimation(timeLayout, tipTextView, "开始通常会在结束的前面～");
				}
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// 学校、专业或时间发生变化时，清空班级spinner
	private void resetClassSpinner() {
		// Rebuilds the list in place because classNames is the same list object the spinner was
		// given.
		try {
			classNames.clear();
			classNames.add("暂无数据");
			classSpinner.setItems(classNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without data there is nothing to read, so a plain back press from the picker changes
		// nothing.
		if (data == null) {
			return;
		}
		switch (resultCode) {
		case RESULT_CANCELED:
			try {
				// A missing "value" clears the tag, so the form stops validating until a school is
				// chosen again.
				if (data.getStringExtra("value") != null) {
					schoolNameValue.setText(data.getStringExtra("value"));
					schoolNameValue.setTag("1");
				} else {
					schoolNameValue.setText("");
					schoolNameValue.setTag(null);
				}

				// Classes are reloaded only when a school id arrives and the other fields are
				// already valid. A missing id leaves schoolId as an empty string.
				if (data.getStringExtra("school_id") != null) {
					schoolId = data.getStringExtra("school_id");
					if (validateForm(false)) {
						resetClassSpinner();
						loadClasses();
					}
				} else {
					schoolId = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示日期选择器
	 */
	private void showDatePicker() {
		try {
			// Hides the keyboard first so the popup is not covered by the soft keyboard.
			hideKeyboard();
			DatePickerPopWin pickerPopWin = new DatePickerPopWin(this,
					new DatePickerPopWin.OnDatePickedListener() {
						@Override
						public void onDatePicked(int year, int month, int day,
								String dateDesc) {
							// The picker's year argument becomes beginYear and its day argument
							// becomes endYear; month is ignored. Example: year 2014 and day 2016
							// display "2014-2016".
							beginYear = year;
							endYear = day;
							timeValue.setText(year + "-" + day);
							if (validateForm(false)) {
								resetClassSpinner();
								loadClasses();
							}
						}
					});
			pickerPopWin.show(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示MBA OR EMBA对话框
	 */
	protected void showDegreeDialog() {
		try {
			// A new dialog is built on every call, and degreeDialog always points to the latest
			// one.
			degreeDialog = new AlertDialog.Builder(AddMBAExpActivity.this)
					.create();
			if (!degreeDialog.isShowing()) {
				degreeDialog.show();
			}

			// The window is filled from a shared layout after show(), anchored to the bottom and
			// sized to the full screen width.
			Window window = degreeDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.mystyle);
			window.setContentView(R.layout.dialog_delete_details_dynamic);
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			params.width = getResources().getDisplayMetrics().widthPixels;
			window.setAttributes(params);

			// The layout's first two buttons are relabelled as the MBA and EMBA choices, and its
			// third button is hidden at 528.
			Button mba = (Button) window
					.findViewById(R.id.share_wechat_dynamic_button);
			mba.setText("MBA");
			mba.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					degreeDialog.dismiss();
					// "1" stands for MBA and "2" for EMBA; loadClasses sends this as is_mba_emba.
					degreeType = "1";
					professionValue.setText("MBA");
					professionValue.setTag("1");
					if (validateForm(false)) {
						resetClassSpinner();
						loadClasses();
					}
				}
			});

			Button emba = (Button) window
					.findViewById(R.id.share_wechat_circle_dynamic_button);
			emba.setText("EMBA");
			emba.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					degreeDialog.dismiss();
					degreeType = "2";
					professionValue.setText("EMBA");
					professionValue.setTag("1");
					if (validateForm(false)) {
						resetClassSpinner();
						loadClasses();
					}
				}
			});

			Button temp = (Button) window
					.findViewById(R.id.delete_dynamic_button);
			temp.setVisibility(View.GONE);
			Button cancel = (Button) window
					.findViewById(R.id.delete_dynamic_cancel_button);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					degreeDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭输入法
	 */
	private void hideKeyboard() {
		try {
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. Only the first of the three views
			// found active is used to hide the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive(schoolNameValue)) {
				imm.hideSoftInputFromWindow(schoolNameValue.getWindowToken(), 2);
			} else if (imm.isActive(professionValue)) {
				imm.hideSoftInputFromWindow(professionValue.getWindowToken(), 2);
			} else if (imm.isActive(remarkEdit)) {
				imm.hideSoftInputFromWindow(remarkEdit.getWindowToken(), 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给resultModel赋值
	 * 
	 * @param type
	 *            仅为0时赋值
	 */
	private void fillResultModel(int type, String insertId) {
		try {
			// Only type 0 fills the model. In edit mode the passed-in eduExp object is updated and
			// keeps its own id; in add mode a new model takes the server's insertId.
			if (type == 0) {
				if (eduExp == null) {
					resultModel = new EduExpModel();
					resultModel.setId(insertId);
				} else {
					resultModel = eduExp;
				}
				resultModel.setSchoolName(schoolNameValue.getText().toString()
						.trim());
				resultModel.setDepartmentName(professionValue.getText()
						.toString().trim());
				resultModel.setBeginYear(beginYear + "");
				resultModel.setEndYear(endYear + "");
				resultModel.setDescription(remarkEdit.getText().toString()
						.trim());
				resultModel.setClassName(className);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送表单
	 */
	private void submitForm() {
		try {
			// The loading dialog stays up until one of the callbacks dismisses it.
			progressDialog.showLoading("");

			AjaxCallBack<String> callback = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					progressDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(
								ResponseDecoder.decode(t));
						// A "result" of "0" means success. A missing key makes getString throw,
						// and the catch at the end then shows the add or modify failure text.
						if ("0".equals(jsonObject.getString("result"))) {
							if (jsonObject.getString("insertid") != null) {
								fillResultModel(0, jsonObject.getString("insertid"));
							} else {
								fillResultModel(0, "");
							}
									
							// The saved model goes back under "result_model", with result code 0
							// for an add and 1 for an edit.
							Intent intent = new Intent();
							intent.putExtra("result_model", resultModel);

							// A non-empty server message is shown; otherwise the default success
							// text is. In either case the activity finishes only after the text's
							// callback fires.
							if (!"".equals(jsonObject.getString("message"))
									&& jsonObject.getString("message") != null) {
								if (eduExp == null) {
									setResult(0, intent);
									showTextWithCallback(tipTextView,
											jsonObject.getString("message"),
											new Callback() {
												@Override
												public void onFinished() {
													finish();
												}
											});
								} else {
									setResult(1, intent);
									showTextWithCallback(tipTextView,
											jsonObject.getString("message"),
											new Callback() {
												@Override
												public void onFinished() {
													finish();
												}
											});
								}
							} else {
								if (eduExp == null) {
									setResult(0, intent);
									showTextWithCallback(tipTextView, "添加成功",
											new Callback() {
												@Override
												public void onFinished() {
													finish();
												}
											});
								} else {
									setResult(1, intent);
									showTextWithCallback(tipTextView, "修改成功",
											new Callback() {
												@Override
												public void onFinished() {
													finish();
												}
											});
								}
							}

						} else {
							// On a failed save the screen stays open so the user can correct the
							// form and resubmit.
							if (!"".equals(jsonObject.getString("message"))
									&& jsonObject.getString("message") != null) {
								if (eduExp == null) {
									showText(tipTextView,
											jsonObject.getString("message"));
								} else {
									showText(tipTextView,
											jsonObject.getString("message"));
								}
							} else {
								if (eduExp == null) {
									showText(tipTextView, "添加失败");
								} else {
									showText(tipTextView, "修改失败");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (eduExp == null) {
							showText(tipTextView, "添加失败");
						} else {
							showText(tipTextView, "修改失败");
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failures show a generic message and keep the form as it is.
					showText(tipTextView, "网络错误:(");
					progressDialog.dismiss();
				}
			};

			// Years are sent as strings. An empty edu_id marks an add, and the existing record's
			// id marks an edit.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("current_uid", MyApplication.getCurrentUid());

			jsonObject.put("action", "eduSave");

			jsonObject.put("school_name", schoolNameValue.getText().toString()
					.trim());
			jsonObject.put("department", professionValue.getText().toString()
					.trim());
			jsonObject.put("begin_year", beginYear + "");
			jsonObject.put("end_year", endYear + "");

			jsonObject.put("class_name", className);

			jsonObject.put("description", remarkEdit.getText().toString().trim());

			jsonObject.put("status", "0");

			if (eduExp == null) { // 添加
				jsonObject.put("edu_id", "");
			} else { // 修改
				jsonObject.put("edu_id", eduExp.getId());
			}
			ApiRequest.postToServer(jsonObject.toString(), callback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 加载班级 */
	private void loadClasses() {
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The list is cleared before parsing so every outcome below refills it with at
					// least one entry.
					classNames.clear();
					try {
						JSONObject result = new JSONObject(
								ResponseDecoder.decode(t));
						if ("0".equals(result.getString("result"))) {
							if (!"".equals(result.getString("data"))
									&& result.getString("data") != null) {
								// On success the list is the "点击选择班级" placeholder followed by each
								// class name in server order. This keeps position 0 as the
								// placeholder that the selection listener expects.
								List<YunClassesModel> yunClasses = gson
										.fromJson(
												result.getString("data"),
												new TypeToken<List<YunClassesModel>>() {
												}.getType());
								classNames.add("点击选择班级");
								for (int i = 0; i < yunClasses.size(); i++) {
									classNames.add(yunClasses.get(i)
											.getClassName());
								}
								classSpinner.setItems(classNames);
							} else {
								classNames.add("暂无数据");
								classSpinner.setItems(classNames);
							}
						} else {
							classNames.add("暂无数据");
							classSpinner.setItems(classNames);
						}
					} catch (Exception e) {
						e.printStackTrace();

						classNames.add("暂无数据");
						classSpinner.setItems(classNames);
					}

					// Runs only on the first response after an edit prefill, then clears isWaite.
					// An empty saved class name with real classes available shows the placeholder;
					// otherwise the saved name is shown as it is.
					if ("1".equals(isWaite)) {
						isWaite = "";
						if ("".equals(className) && 1 < classNames.size()) {
							classSpinner.setText(classNames.get(0));
						} else {
							classSpinner.setText(className);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the spinner falls back to the single "暂无数据" entry.
					classNames.clear();
					classNames.add("暂无数据");
					classSpinner.setItems(classNames);
				}
			};

			// Classes are requested by start year, degree type and school id, so changing any of
			// these calls for a reload.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("begin_year", beginYear + "");
			jsonObject.put("is_mba_emba", degreeType);
			jsonObject.put("school_id", schoolId);
			jsonObject.put("current_uid", MyApplication.getCurrentUid());
			jsonObject.put("action", "schoolClass");
			ApiRequest.postToServer(jsonObject.toString(), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
