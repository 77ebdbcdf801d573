/*
 * Lets the signed-in user view and edit their profile, and upload a new avatar. initViews fills
 * the rows from MyApplication's login user, and each row opens an editor screen whose result
 * updates both the row and that shared model. The avatar path runs like this: showPhotoDialog
 * opens the album (request 12) or the camera (11), the picture is cropped (13), and
 * setBitmapFromIntent saves it to a file. It then posts a message whose handler uploads the file,
 * and saveUserInfo sends the new URL to the server. The static imagePath and the pendingTag field
 * carry state between these asynchronous steps.
 */
package com.lanlelia.nvchuang.me;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.ImageTools;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息页面：上传头像及修改个人资料
 */
public class MyInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Camera output and crop source for request 11. It is created once in initViews, so every
	 * camera shot in this activity overwrites the same file.
	 */
	private File imageFile;
	/**
	 * Static path of the saved, cropped avatar. setBitmapFromIntent writes it and uploadAvatar
	 * reads it, so it must be set before message 11 is handled.
	 */
	public static String imagePath = null;
	private String avatarUrl; // 头像
	private Bitmap bitmap;
	/**
	 * Set when a result or save has changed data the caller shows. On leaving, a true value
	 * produces result code 411 and is then cleared.
	 */
	private boolean modified;


	private TextView tipText;
	private ImageView headerImage; // 头像
	private TextView nameText; // 姓名
	private TextView phoneText; // 电话
    private TextView birthdayText; // 生日
	private TextView companyText; // 单位
	private TextView jobText; // 职位
	private TextView industryText; // 行业
    private TextView genderText; // 性别
	private TextView cityText; // 所在地
	private TextView homeText; // 家乡
	private String[] menuItems = { "手机相册", "手机拍照" };
	private DisplayImageOptions displayOptions;
	private AlertDialog dialog;
	/**
	 * Tag of the most recent upload. Only the upload whose tag still matches may save the icon, so
	 * a later pick replaces an earlier one still in flight.
	 */
	private String pendingTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.my_info);
		initViews();
	}
	
	private void initViews() {

        // The name comes from generateFileName, which adds a random offset to the current time.
        imageFile = new File(Constants.IMAGE_PATH, generateFileName());
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).displayer(new CircleBitmapDisplayer(Color.WHITE, 0f)).build();

		((TextView) findViewById(R.id.middle_tv)).setText("我的信息");
		Button leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
		leftBtn.setOnClickListener(this);

		tipText = (TextView) findViewById(R.id.my_info_tip_tv);

		LinearLayout headerLl = (LinearLayout) findViewById(R.id.my_info_header_ll);
		headerImage = (ImageView) findViewById(R.id.my_info_header_iv);
		LinearLayout nameLl = (LinearLayout) findViewById(R.id.my_info_name_ll);
		nameText = (TextView) findViewById(R.id.my_info_name_tv);
		LinearLayout phoneLl = (LinearLayout) findViewById(R.id.my_info_phone_ll);
		phoneText = (TextView) findViewById(R.id.my_info_phone_tv);
		LinearLayout companyLl = (LinearLayout) findViewById(R.id.my_info_company_ll);
		companyText = (TextView) findViewById(R.id.my_info_company_tv);
		LinearLayout jobLl = (LinearLayout) findViewById(R.id.my_info_job_ll);
		jobText = (TextView) findViewById(R.id.my_info_job_tv);
		LinearLayout industryLl = (LinearLayout) findViewById(R.id.my_info_industry_ll);
		industryText = (TextView) findViewById(R.id.my_info_industry_tv);
		LinearLayout cityLl = (LinearLayout) findViewById(R.id.my_info_city_ll);
		cityText = (TextView) findViewById(R.id.my_info_city_tv);
		LinearLayout homeLl = (LinearLayout) findViewById(R.id.my_info_home_ll);
		homeText = (TextView) findViewById(R.id.my_info_home_tv);
        LinearLayout genderLl = (LinearLayout) findViewById(R.id.my_info_gender_ll);
        genderText = (TextView) findViewById(R.id.my_info_gender_tv);
        LinearLayout birthdayLl = (LinearLayout) findViewById(R.id.my_info_birthday_ll);
        birthdayText = (TextView) findViewById(R.id.my_info_birthday_tv);

		headerLl.setOnClickListener(this);
		nameLl.setOnClickListener(this);
		companyLl.setOnClickListener(this);
		jobLl.setOnClickListener(this);
		industryLl.setOnClickListener(this);
		cityLl.setOnClickListener(this);
		homeLl.setOnClickListener(this);
        genderLl.setOnClickListener(this);
        birthdayLl.setOnClickListener(this);

        // 初始数据
        if(MyApplication.getLoginUser() != null){
            LoginUserModel userInfo = MyApplication.getLoginUser();
            // 加载头像
            if(!ImageLoader.getInstance().isInited()){
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
                ImageLoader.getInstance().init(config);
            }
            // A null icon passes an empty URI, so the options show default_icon through
            // showImageForEmptyUri.
            if(userInfo.getIcon() == null){
                ImageLoader.getInstance().displayImage("", headerImage, displayOptions);
            }else {
                ImageLoader.getInstance().displayImage(userInfo.getIcon() + "?imageView2/1/w/80/h/80", headerImage, displayOptions);
            }
            // 初始化数据
            nameText.setText(userInfo.getRealName());
            // A null phone and the value "0" are both shown as blank.
            if(userInfo.getPhone()==null){
                phoneText.setText("");
            }else if("0".equals(userInfo.getPhone())){
                phoneText.setText("");
            }else{
                phoneText.setText(userInfo.getPhone());
            }
            companyText.setText(userInfo.getCompany());
            jobText.setText(userInfo.getJob());
            industryText.setText(userInfo.getIndustry());
            cityText.setText(userInfo.getCity());
            homeText.setText(userInfo.getNativeCity());
            genderText.setText(userInfo.getGender());
            birthdayText.setText(userInfo.getBirthday());
        }
	}

	@Override
	public void onClick(View v) {
		try{
			Intent intent = null;
			intent = new Intent();
			Bundle bundle = new Bundle();
			// flag is sent as the "key" extra and is also used as the request code. It identifies
			// the field the child screen edits.
			int flag = -1;
			String title = "";
			String value = "";
			switch (v.getId()) {
            // The avatar row opens the picker dialog instead of a child screen, so intent is
            // nulled to skip the launch below.
            case R.id.my_info_header_ll:
                showPhotoDialog();
                intent = null;
                break;
			case R.id.my_info_name_ll:
				flag = 8;
				title = "姓名";
				value = nameText.getText().toString();
				intent.setClass(this, ModifyInfoActivity.class);
				break;
			case R.id.my_info_company_ll:
				flag = 1;
				title = "公司";
				value = companyText.getText().toString();
				intent.setClass(this, ModifyInfoActivity.class);
				break;
			case R.id.my_info_job_ll:
				flag = 2;
				title = "职位";
				value = jobText.getText().toString();
				intent.setClass(this, ModifyInfoActivity.class);
				break;
			case R.id.my_info_gender_ll:
				flag = 3;
				title = "性别";
				value = genderText.getText().toString();
				intent.setClass(this, ModifyGenderActivity.class);
				break;
            case R.id.my_info_birthday_ll:
                flag = 4;
                title = "生日";
                value = birthdayText.getText().toString();
                intent.setClass(this, ModifyDateActivityNew.class);
                break;
			case R.id.my_info_industry_ll:
				flag = 5;
				title = "行业";
				value = industryText.getText().toString();
				intent.setClass(this, ModifyVocationActivity.class);
				break;
			case R.id.my_info_city_ll:
				flag = 6;
				title = "城市";
				value = cityText.getText().toString();
				intent.setClass(this, ModifyStationActivity.class);
				break;
			case R.id.my_info_home_ll:
				flag = 7;
				// The home row shares the title and screen of the city row. Only flag 7, against
				// 6, tells them apart when the result comes back.
				title = "城市";
				value = homeText.getText().toString();
				intent.setClass(this, ModifyStationActivity.class);
				break;
			case R.id.left_btn:
				if(modified) {
					// Result 411 tells the calling screen the profile changed. It is only set when
					// modified is true.
					setResult(411);
					modified = false;
				}
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                intent = null;
				break;
			default:
				break;
			}
			// The launch only happens when a case left intent non-null. The avatar and back cases
			// null it.
			if(intent != null){
				bundle.putInt("key", flag);
				bundle.putString("title", title);
				bundle.putString("value", value);
				intent.putExtras(bundle);
				startActivityForResult(intent, flag);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
            // Field results are matched on resultCode, not requestCode. The editor is expected to
            // return the field's flag as its result code, with the new text in "value". Only
            // company, job and name (1, 2, 8) set modified. The shared model is updated locally
            // here; this method makes no server call.
            if (data!=null&& data.getStringExtra("value") != null) {
                String value = data.getStringExtra("value");
                LoginUserModel userInfo = MyApplication.getLoginUser();
                switch (resultCode) {
                    case 1:
                        modified = true;
                        companyText.setText(value);
                        userInfo.setCompany(value);
                        break;
                    case 2:
                        modified = true;
                        jobText.setText(value);
                        userInfo.setJob(value);
                        break;
                    case 3:
                        genderText.setText(value);
                        userInfo.setGender(value);
                        break;
                    case 4:
                        birthdayText.setText(value);
                        userInfo.setBirthday(value);
                        break;
                    case 5:
                        industryText.setText(value);
                        userInfo.setIndustry(value);
                        break;
                    case 6:
                        cityText.setText(value);
                        userInfo.setCity(value);
                        break;
                    case 7:
                        homeText.setText(value);
                        userInfo.setNativeCity(value);
                        break;
                    case 8:
                        modified = true;
                        nameText.setText(value);
                        userInfo.setRealName(value);
                        break;
                    default:
                        break;
                }
                // 更新用户信息
                MyApplication.setLoginUser(userInfo);
            }
			
			// The picture flow uses request codes 11 (camera), 12 (album) and 13 (crop). These are
			// kept apart from field flags 1 to 8.
			switch (requestCode) {
			case 11: {
				if (Activity.RESULT_OK == resultCode) {
					// The camera wrote into imageFile through EXTRA_OUTPUT, so cropping reads that
					// file instead of the returned intent.
					cropImage(Uri.fromFile(imageFile), 300);
				}
				break;
			}
			case 12: {
				if (Activity.RESULT_OK == resultCode && null != data) {
					// The picked image is first copied into MediaStore so the crop screen gets a
					// fresh content URI. A null result means the copy failed.
					Uri picked = MyInfoActivity.resolveImageUri(MyInfoActivity.this, data.getData());
					if (null != picked) {
						cropImage(picked, 300);
					} else {
						Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 13: {
				if (Activity.RESULT_OK == resultCode && null != data) {
					setBitmapFromIntent(data);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the picked content and reinserts it with bitmapToUri. It returns null when the URI
	 * has no authority or when decoding or inserting throws, and the stream is closed in every
	 * case.
	 */
	public static Uri resolveImageUri(Context context, Uri uri) {
		InputStream stream = null;
		Uri cameraImageUri = null;
		if (uri.getAuthority() != null) {
			try {
				stream = context.getContentResolver().openInputStream(uri);
				Bitmap bmp = BitmapFactory.decodeStream(stream);
				cameraImageUri = bitmapToUri(context, bmp);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cameraImageUri;
	}

	public static Uri bitmapToUri(Context context, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage adds the bitmap to the media store and returns the new entry's URI as a
		// string, which is then parsed.
		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
		return Uri.parse(path);
	}

	private void cropImage(Uri uri, int length) {
		// Asks an external crop screen for a square crop: aspect 1:1 and output length by length,
		// so 300 gives 300x300. return-data requests the bitmap in the "data" extra, which
		// setBitmapFromIntent reads under request 13.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", length);
		intent.putExtra("outputY", length);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 13);
	}

	/**
	 * Loads the cropped bitmap from the result's data URI through MediaStore when one is present.
	 * Otherwise it reads the "data" parcelable. The bitmap is saved to a file and the upload is
	 * started through the handler, or a toast is shown when no bitmap was found.
	 */
	private void setBitmapFromIntent(Intent data) {
		try {
			if (data.getData() != null) {
				Uri u = data.getData();
				if (null == u) {
					Bundle extras = data.getExtras();
					if (null != extras)
						bitmap = (Bitmap) extras.getParcelable("data");
				} else {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), u);
				}
			} else {
				Bundle extras = data.getExtras();
				if (null != extras)
					bitmap = (Bitmap) extras.getParcelable("data");
			}

			if (null != bitmap) {
				// imagePath must be assigned before the message is sent, because uploadAvatar
				// reads it.
				imagePath = ImageTools.saveBitmap(this, bitmap, generateFileName());// 保存图片，返回文件路径
				Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
			} else {
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Created with the activity, so it runs messages on the thread that built it. Message 11
	 * starts an avatar upload with a fresh tag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 11:
					// For example, with the clock at 5000 the tag is "s:5000". If another pick
					// sets "s:6000" first, the older upload's success is ignored.
					pendingTag = "s:"+ System.currentTimeMillis();
                    uploadAvatar(pendingTag);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back acts like the title bar's left button: it reports 411 if modified, then finishes
		// with the same slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(modified) {
				setResult(411);
				modified = false;
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyUp(keyCode, event);
	}

	/** 显示底部窗口 */
	protected void showPhotoDialog() {
		// Builds a bottom sheet that spans the full screen width. It reuses another dialog's
		// layout, renames two of its buttons to album and camera, and hides the delete button.
		dialog = new AlertDialog.Builder(this).create();
		if (!dialog.isShowing())
			dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		window.setWindowAnimations(R.style.mystyle);
		window.setContentView(R.layout.dialog_delete_details_dynamic);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels;
		window.setAttributes(lp);
		Button albumButton = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
		albumButton.setText(menuItems[0]);
		albumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// When the permission is not yet held, the method returns.
				// onRequestPermissionsResult starts the album picker again once the permission is
				// granted, using the same code 12.
				if(!checkPermission(MyInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, 12)) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 12);
			}
		});
		Button photoButton = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
		photoButton.setText(menuItems[1]);
		photoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if(!checkPermission(MyInfoActivity.this, Manifest.permission.CAMERA, 11)) {
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				startActivityForResult(intent, 11);
			}
		});
		Button cencelBtn  =  (Button) window.findViewById(R.id.delete_dynamic_button);
		cencelBtn.setVisibility(View.GONE);
		Button cancelButton = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyInfoActivity.this.dialog.dismiss();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant for code 11 or 12 repeats the camera or album launch that the check interrupted.
		// A denial does nothing.
		if(requestCode == 11) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				startActivityForResult(intent, 11);
			}
		}else if(requestCode == 12) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 12);
			}
		}
	}

    private void uploadAvatar(final String tag) {
		String key = null;
		// UNDEFINED_KEY passes no object key for the upload. A new upload token is fetched for
		// each call from the bucket name held in MyApplication.
		key = IO.UNDEFINED_KEY;
        MyApplication.uploadToken = Token.getUploadToken(MyApplication.bucketName);
        PutExtra putExtra = new PutExtra();
        putExtra.params = new HashMap<String, String>();
        putExtra.params.put("x:a", "测试中文信息");
        IO.putFile(MyApplication.uploadToken, key, new File(imagePath), putExtra, new JSONObjectRet() {
            @Override
            public void onProcess(long current, long total) {
                super.onProcess(current, total);
            }

            @Override
            public void onSuccess(JSONObject response) {
                String filePath = "";
                // The tag check drops results from superseded uploads. The stored URL is built
                // from the image domain and the response's "hash", so a missing hash gives a URL
                // that ends with "/".
                if(tag.equals(pendingTag)) {
                    String hash = response.optString("hash", "");
                    filePath = "http://" + MyApplication.imageDomain + "/" + hash;
                    avatarUrl = filePath;
                    saveUserInfo("user_icon", avatarUrl);
                }
            }

            @Override
            public void onFailure(QiniuException e) {
                // A failed upload only shows a message; the profile is not changed.
                showText(tipText, "修改失败");
            }
        });

	}

	/**
	 * Adds a random number from 1 to 100000 to the current milliseconds. For example, a time of
	 * 1000 and a draw of 42 give "1042.jpg".
	 */
	private static String generateFileName() {
		String fileName = "";
		int n = 100000;
		int r = (int) (Math.random() * (n) + 1);// 生成[1,n]的随机数
		Long d = System.currentTimeMillis();
		fileName = String.valueOf((d + r)) + ".jpg";
		return fileName;
	}

    /***
     *  修改用户信息服务器数据请求(字段，对应值)
     */
    private void saveUserInfo(final String field, final String value){
        try{
            AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        // The response is decoded first. A "result" of "0" means the server
                        // accepted the change, and any other value, or a parse error, shows
                        // failure.
                        JSONObject jo = new JSONObject(ResponseDecoder.decode(response));
                        if("0".equals(jo.getString("result"))){
                            // 修改成功后把选择的值显示在界面上,并保存信息到手机内存
                            modified = true;
                            // On success the icon is stored in MyApplication and in the login
                            // model, the header is reloaded with the same URL suffix used in
                            // initViews, and modified is set so the caller gets 411.
                            MyApplication.setUserIcon(value);
                            LoginUserModel userInfo = MyApplication.getLoginUser();
                            userInfo.setIcon(value);
                            // 更新用户信息
                            MyApplication.setLoginUser(userInfo);
                            ImageLoader.getInstance().displayImage(userInfo.getIcon() + "?imageView2/1/w/80/h/80", headerImage, displayOptions);
                            // 修改成功
                            showText(tipText, "修改成功");
                        }else{
                            // 修改失败
                            showText(tipText, "修改失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showText(tipText, "修改失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, int strMsg, String errorMsg) {
                    super.onFailure(t, strMsg, errorMsg);
                    showText(tipText, "修改失败");
                }
            };
            JSONObject param = new JSONObject();
            // The request names the current user, the editMyUserInfo action, and the field and
            // value to change.
            param.put("current_uid", MyApplication.getCurrentUserId());
            param.put("action", "editMyUserInfo");
            param.put("field", field);
            param.put("value", value);
            ApiRequest.postToServer(param.toString(), ajaxCallBack);
        }catch(JSONException je){
            je.printStackTrace();
        }
    }
}
