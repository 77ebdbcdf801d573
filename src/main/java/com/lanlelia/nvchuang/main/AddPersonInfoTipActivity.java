/*
 * Collects whichever profile details the cached login user still lacks (avatar, real name, company
 * or job) and submits them in a userEdit request. initViews hides the input for every field that
 * is already present, and from then on each view's visibility decides both what must be filled in
 * and what gets sent. The avatar goes through a pick dialog, then the gallery (request 12) or the
 * camera (request 11), then a square crop (request 13) and a saved copy at imagePath. Handler
 * message 11 then uploads that file with the Qiniu SDK and stores the resulting URL in iconUrl. On
 * a successful reply the cached user is updated, a userInfoChangedAction broadcast is sent and the
 * screen closes.
 */
package com.lanlelia.nvchuang.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.ImageTools;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonInfoTipActivity extends BaseActivity implements OnClickListener {
	
	private DisplayImageOptions imageOptions;
	private ImageView iconIv;
	private Button iconBtn;
	private EditText nameEt;
	private EditText companyEt;
	private EditText jobEt;
	private TextView tipTv;
	/**
	 * Camera output target; its name is generated once in initViews, so every capture during this
	 * screen's life writes to the same file.
	 */
	private File photoFile;
	private AlertDialog dialog;
	private Bitmap bitmap;
	private String resultCode = "";
	/**
	 * Identifies the latest upload; only an upload whose key still matches when it succeeds may
	 * set iconUrl.
	 */
	private String uploadKey = "";
	/**
	 * Stays empty until an upload succeeds; submitting is refused while the avatar button is
	 * visible and this is still empty.
	 */
	private String iconUrl = "";
	/**
	 * Path of the bitmap saved by loadBitmapFromIntent and read by uploadImage; being static, it
	 * is shared by every instance of this screen.
	 */
	public static String imagePath = null;
	
	/**
	 * Labels for the two pick dialog buttons: the first opens the gallery, the second the camera.
	 */
	private String[] pickOptions = new String[]{"手机相册", "手机拍照"};
	
	/**
	 * Message 11 is posted after a cropped bitmap has been saved. It stamps a new upload key from
	 * the current millisecond time and starts the upload, so a success from an earlier upload
	 * still in flight no longer matches uploadKey and is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				uploadKey = "s:" + System.currentTimeMillis();
				uploadImage(uploadKey);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_person_info_tip);
		initViews();
	}

	private void initViews() {
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_icon).showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0.0F)).build();
		// The image loader is a process-wide singleton, so it is initialised here only if nothing
		// else has done so already.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
			ImageLoader.getInstance().init(configuration);
		}
		try {
			photoFile = new File(Constants.IMAGE_PATH, newImageName());
			Button leftBtn = (Button) findViewById(R.id.left_btn);
			TextView middleTv = (TextView) findViewById(R.id.middle_tv);
			Button rightBtn = (Button) findViewById(R.id.right_btn);
			tipTv = (TextView) findViewById(R.id.add_person_info_tip_tv);
			iconIv = (ImageView) findViewById(R.id.add_person_info_tip_icon_iv);
			iconBtn = (Button) findViewById(R.id.add_person_info_tip_icon_btn);
			nameEt = (EditText) findViewById(R.id.add_person_info_tip_name_et);
			companyEt = (EditText) findViewById(R.id.add_person_info_tip_com_et);
			jobEt = (EditText) findViewById(R.id.add_person_info_tip_job_et);
			leftBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);
			iconBtn.setOnClickListener(this);
			iconIv.setOnClickListener(this);
			leftBtn.setText("关闭");
			middleTv.setText("补全信息");
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			Button leftTextBtn = (Button) findViewById(R.id.left_text_btn);
			Button rightTextBtn = (Button) findViewById(R.id.right_text_btn);
			leftTextBtn.setVisibility(View.VISIBLE);
			rightTextBtn.setVisibility(View.VISIBLE);
			leftTextBtn.setText(getResources().getString(R.string.add_class_tip_right_btn));
			rightTextBtn.setText(R.string.add_exp_submit);
			leftTextBtn.setOnClickListener(this);
			rightTextBtn.setOnClickListener(this);
			LoginUserModel tempLoginUserModel = MyApplication.getLoginUser();
			// 如果没有头像则显示头像选择框
			if (!"".equals(tempLoginUserModel.getIcon()) && !tempLoginUserModel.getIcon().endsWith("avatar.png")) {
				iconBtn.setVisibility(View.GONE);
			}
			// 如果没有填写姓名则显示姓名填写框
			if (!"".equals(tempLoginUserModel.getRealName().trim())) {
				nameEt.setVisibility(View.GONE);
			}
			// 如果没有填写公司则显示公司填写框
			if (!"".equals(tempLoginUserModel.getCompany().trim())) {
				companyEt.setVisibility(View.GONE);
			}
			// 如果没有填写职位则显示职位填写框
			if (!"".equals(tempLoginUserModel.getJob().trim())) {
				jobEt.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.add_person_info_tip_icon_btn:
				showPickDialog();
				break;
			case R.id.add_person_info_tip_icon_iv:
				showPickDialog();
				break;
			case R.id.left_text_btn:
				finish();
				AddPersonInfoTipActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.right_text_btn:
				String userName = nameEt.getText().toString().trim();
				String userCom = companyEt.getText().toString().trim();
				String userJob = jobEt.getText().toString().trim();
				// Checks run in the order avatar, name, company, job, and they stop at the first
				// visible field that is still empty; hidden fields are never checked.
				if (iconBtn.getVisibility() == View.VISIBLE && "".equals(iconUrl)) {
					showText(tipTv, "您还没有上传头像");
					return;
				}
				if (nameEt.getVisibility() == View.VISIBLE && "".equals(userName)) {
					showTextWithAnimation(nameEt, tipTv, "您还没有填写姓名");
					return;
				}
				if (companyEt.getVisibility() == View.VISIBLE && "".equals(userCom)) {
					showTextWithAnimation(companyEt, tipTv, "您还没有填写公司");
					return;
				}
				if (jobEt.getVisibility() == View.VISIBLE && "".equals(userJob)) {
					showTextWithAnimation(jobEt, tipTv, "您还没有填写职位");
					return;
				}
				// Only visible inputs are sent, under user_icon, user_name, user_company and
				// user_job; for example, with only the job input visible, the data object holds
				// just user_job.
				JSONObject json = null;
				try {
					json = new JSONObject();
					if (iconBtn.getVisibility() == View.VISIBLE) {
						json.put("user_icon", iconUrl);
					}
					if (nameEt.getVisibility() == View.VISIBLE) {
						json.put("user_name", nameEt.getText().toString().trim());
					}
					if (companyEt.getVisibility() == View.VISIBLE) {
						json.put("user_company", companyEt.getText().toString().trim());
					}
					if (jobEt.getVisibility() == View.VISIBLE) {
						json.put("user_job", jobEt.getText().toString().trim());
					}
					submitProfile(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			AddPersonInfoTipActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		return super.onKeyUp(keyCode, event);
	}



	/**
	 * Reuses a bottom-sheet layout built for another purpose: its first two buttons are relabelled
	 * as gallery and camera, its delete button is hidden and its cancel button just dismisses the
	 * dialog.
	 */
	protected void showPickDialog() {
		try {
			dialog = new AlertDialog.Builder(this).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// The content view is set on the window after show(), and the width is then forced to
			// the full screen width in pixels so the sheet spans the bottom edge.
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.mystyle);
			window.setContentView(R.layout.dialog_delete_details_dynamic);
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics d = new DisplayMetrics();
			lp.width = getResources().getDisplayMetrics().widthPixels;
			window.setAttributes(lp);
			Button button = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
			button.setText(pickOptions[0]);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent("android.intent.action.PICK", null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// Request 12 comes back to onActivityResult, which crops the picked image URI.
					startActivityForResult(intent, 12);
				}
			});
			Button button2 = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
			button2.setText(pickOptions[1]);
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					// Request 11: the camera writes into photoFile, which is then cropped from its
					// file URI.
					startActivityForResult(intent, 11);
				}
			});
			Button deleteButton = (Button) window.findViewById(R.id.delete_dynamic_button);
			deleteButton.setVisibility(View.GONE);
			Button cancelButton = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Camera results (11) are cropped only on RESULT_OK and gallery results (12) whenever data is
	 * present. Crop results (13) are turned into a bitmap and uploaded. Other request codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:// 照相取得到图片
			try {
				if (resultCode == RESULT_OK) {
					cropImage(Uri.fromFile(photoFile), 300);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 12:
			try {
				if (data != null) {
					Uri uri = data.getData();
					cropImage(uri, 300);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 13:
			try {
				if (data != null) {
					loadBitmapFromIntent(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Asks a crop activity for a square result of size by size pixels, 300 by 300 from both
	 * callers, returned as a bitmap in the extras since return-data is true; the result arrives as
	 * request 13.
	 */
	private void cropImage(Uri uri, int size) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefers the image at the result's data URI and otherwise falls back to the "data" bitmap
	 * extra. A bitmap is saved under a fresh name and message 11 is posted; with no bitmap a toast
	 * is shown and nothing is uploaded.
	 */
	private void loadBitmapFromIntent(Intent data) {
		try {
			bitmap = null;
			if (data.getData() != null) {
				Uri uri = data.getData();
				if (uri == null) {
					Bundle extras = data.getExtras();
					if (null != extras) {
						bitmap = (Bitmap) extras.getParcelable("data");
					}
				} else {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				}
			} else {
				Bundle extras = data.getExtras();
				if (null != extras) {
					bitmap = (Bitmap) extras.getParcelable("data");
				}
			}
			if (bitmap != null) {
				imagePath = ImageTools.saveBitmap(AddPersonInfoTipActivity.this, bitmap, newImageName());
				Message message = new Message();
				message.what = 11;
				handler.sendMessage(message);
			} else {
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a new upload token for the configured bucket on every call and uploads the file at
	 * imagePath with IO.UNDEFINED_KEY as the key, plus the extra x:a parameter.
	 */
	private void uploadImage(final String key) {
		try {
			String fileName = IO.UNDEFINED_KEY;
			MyApplication.uploadToken = Token.getUploadToken(MyApplication.bucketName);
			PutExtra extra = new PutExtra();
			extra.params = new HashMap<String, String>();
			extra.params.put("x:a", "测试中文信息");
			IO.putFile(MyApplication.uploadToken, fileName, new File(imagePath), extra, new JSONObjectRet() {
				@Override
				public void onProcess(long progress, long total) {
					super.onProcess(progress, total);
				}

				// 下面是为了获取到上传以后的结果
				@Override
				public void onSuccess(JSONObject obj) {
					if (key.equals(uploadKey)) {
						String hash = obj.optString("hash", "");
						iconUrl = "http://" + MyApplication.imageDomain + "/" + hash;
					}
				}

				@Override
				public void onFailure(QiniuException ex) {
					showText(tipTv, "修改失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the field object under "data" beside current_uid and action userEdit; a failure reply,
	 * a parse error and a network failure all show the same failure text and keep the screen open.
	 */
	private void submitProfile(JSONObject json) {
		try {
			AjaxCallBack<String> callback = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject jsonTemp = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(jsonTemp.getString("result"))) {
							// The cached user is rewritten from the visible inputs and a
							// userInfoChangedAction broadcast is sent. The screen closes only
							// after the success text has shown.
							if (iconBtn.getVisibility() == View.VISIBLE) {
								// The inputs are read again when the reply arrives, so the cached
								// values are whatever the fields hold at that moment, and both the
								// MyApplication icon/name setters and the LoginUserModel are
								// updated.
								MyApplication.setUserIcon(iconUrl);
							}
							if (nameEt.getVisibility() == View.VISIBLE) {
								MyApplication.setUserName(nameEt.getText().toString().trim());
							}
							// 修改logUserModel
							LoginUserModel loginUserModel = MyApplication.getLoginUser();
							if (iconBtn.getVisibility() == View.VISIBLE) {
								loginUserModel.setIcon(iconUrl);
							}
							if (nameEt.getVisibility() == View.VISIBLE) {
								loginUserModel.setRealName(nameEt.getText().toString().trim());
							}
							if (companyEt.getVisibility() == View.VISIBLE) {
								loginUserModel.setCompany(companyEt.getText().toString().trim());
							}
							if (jobEt.getVisibility() == View.VISIBLE) {
								loginUserModel.setJob(jobEt.getText().toString().trim());
							}
							MyApplication.setLoginUser(loginUserModel);
							Intent intent = new Intent(MyApplication.userInfoChangedAction);
							sendBroadcast(intent);
							resultCode = "1";
							showTextWithCallback(tipTv, "修改成功", new Callback() {
								@Override
								public void onFinished() {
									finish();
									AddPersonInfoTipActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
								}
							});
						} else {
							showText(tipTv, "修改失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showText(tipTv, "修改失败");
					}
				}

				@Override
				public void onFailure(Throwable t, int strMsg, String bErrorInfo) {
					super.onFailure(t, strMsg, bErrorInfo);
					showText(tipTv, "修改失败");
				}
			};
			JSONObject requestJson = new JSONObject();
			requestJson.put("current_uid", MyApplication.getCurrentUid());
			requestJson.put("action", "userEdit");
			requestJson.put("data", json);
			ApiRequest.postToServer(requestJson.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 生成随机图片文件名
	private static String newImageName() {
		// 产生随机数
		int instantCode = (int) (Math.random() * 100000 + 1);
		// 产生图片名称
		String imageName = System.currentTimeMillis() + instantCode + ".jpg";
		// The + operators run left to right, so the time and the random number (1 to 100000) are
		// added as numbers before ".jpg" is appended: time 1000 and code 42 give "1042.jpg".
		return imageName;
	}

}
