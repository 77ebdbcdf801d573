/*
 * Lets the user compose a post with a title, text and up to nine pictures, then publishes it.
 * Pictures come back from a picker activity or the camera through onActivityResult. Each one is
 * decoded at reduced size and, if its EXIF rotation is nonzero, rotated and saved as a new file.
 * Three structures track the pictures: picturePaths (what the grid shows), uploadPaths (the files
 * to send) and pathMapping (picked path to processed path). Publishing uploads the files one after
 * another through the storage SDK's callback chain, gathers the served URLs, then posts JSON to
 * the server; without pictures it posts at once. The uploading flag, the progress dialog and
 * timeKey stop duplicate or stale publishes.
 */
package com.lanlelia.nvchuang.dynamic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.DynamicModel;
import com.lanlelia.nvchuang.community.used.ImageTools;
import com.lanlelia.nvchuang.community.used.Loger;
import com.lanlelia.nvchuang.community.used.MySchoolModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.community.used.Utils;
import com.lanlelia.nvchuang.dynamic.used.DynamicUploadService;
import com.lanlelia.nvchuang.dynamic.used.ReviewTextWatcher;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.example.newmic.PicfilterActivity;
import com.example.newmic.util.ImageManager;
import com.example.newmic.util.SelectImageInfo;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新建动态
 */
public class AddDynamicActivity extends BaseActivity implements
		View.OnClickListener{

	/**
	 * Gates the Log.e calls in onActivityResult and addPicture; while false those lines do
	 * nothing.
	 */
	private boolean debugLog = false;
	private String logTag = "NewAddDynamicActivity";
	private DisplayMetrics displayMetrics;
	/**
	 * Screen width minus 70dp; one fifth of it is the side of each grid cell. Example: 1080px wide
	 * at density 3 gives 1080 - 210 = 870, so cells are 174px square.
	 */
	private float gridItemSize;

	private EditText titleEdit;
	private EditText contentEdit;
	private GridView pictureGrid;
	private PictureAdapter pictureAdapter;
	private RelativeLayout.LayoutParams itemLayoutParams;
	/**
	 * Paths shown in the grid, in grid order. initView creates it empty, and a picker result
	 * replaces it as a whole.
	 */
	private ArrayList<String> picturePaths;
	private Context context;
	private ReviewTextWatcher textWatcher;
	private String title;
	private String content;
	private DynamicModel dynamicModel;
	/**
	 * Index 0 opens the album picker and index 1 launches the camera, matching the switch in
	 * showPickDialog.
	 */
	private String[] dialogItems = { "手机相册", "手机拍照" };
	/** 相机启动后返回的照片Uri */
	private Uri cameraUri;
	/** 照片是存放路径 */
	public String imageDir;
	/**
	 * Compared with the tag of each upload-service broadcast; the progress dialog's dismiss
	 * listener clears it.
	 */
	private String requestId;
	/** 图片URL **/
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Set true when a publish starts and reset on every way a publish ends, so a second tap on
	 * publish is ignored while one is running.
	 */
	private Boolean uploading = false;
	private ImageManager imageManager;
	/** 原图片路径与处理后路径的对应哈希表 */
	private HashMap<String, String> pathMapping = new HashMap<String, String>();
	/**
	 * Processed files that are actually uploaded. In the normal flows it has the same length and
	 * order as picturePaths, and several loops index both lists with the same index.
	 */
	private ArrayList<String> uploadPaths = new ArrayList<String>();

	/**
	 * Index into uploadPaths of the file currently being uploaded; publish resets it to 0.
	 */
	int uploadIndex = 0;

	public static String BUCKET_NAME = "example-bucket";
	public static String BUCKET_DOMAIN = BUCKET_NAME + ".cdn.example";
	/**
	 * uploadImage overwrites this with Token.getUploadToken before every file is sent.
	 */
	public String uploadToken = "YOUR_UPLOAD_TOKEN";
	/** 上传服务返回的结果 */
	private HashMap<String, String> responseMap = new HashMap<String, String>();
	/**
	 * Maps each upload path to its served URL for the current publish; publish replaces it with a
	 * new empty map.
	 */
	HashMap<String, String> uploadedUrls;
	/**
	 * Stamp of the latest publish ("s:" plus milliseconds). Upload callbacks that carry an older
	 * stamp are ignored.
	 */
	private String timeKey = "";
	private DisplayImageOptions displayOptions;
	/**
	 * File the camera writes into. It is set before the camera launches and is saved in the
	 * instance state, so it survives the activity being recreated.
	 */
	private String cameraPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application's activity list.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_dynamic);
		try{
			// Must run before the check below, because it creates picturePaths and the
			// progress-dialog listener.
			initView();
			getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				imageManager = ImageManager.getInstance(this);
				// 因屏幕旋转销毁界面后恢复图片列表
				if (picturePaths.size() == 0) {
						// A list retained from the instance destroyed by a configuration change
						// replaces the empty one, so the chosen pictures survive rotation.
						Object obj = getLastNonConfigurationInstance();
							if (obj != null) {
								picturePaths = (ArrayList<String>) obj;
							}
					}
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}

	/**
	 * Builds the image display options, sizes the grid and its cells from the screen width, wires
	 * the title bar buttons, and installs the progress dialog's dismiss listener. Everything is
	 * inside one try, so an exception part way leaves the later fields unset.
	 */
	public void initView() {
		try{
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.showImageOnLoading(R.mipmap.defaultpic);
				builder.showImageForEmptyUri(R.mipmap.defaultpic);
				builder.showImageOnFail(R.mipmap.defaultpic);
				builder.cacheInMemory(true);
				builder.cacheOnDisk(true);
				builder.considerExifParams(true);
				builder.displayer(new FadeInBitmapDisplayer(300));
				displayOptions = builder.build();
					// The shared ImageLoader is given a default configuration only if nothing has
					// initialised it yet.
					if (!ImageLoader.getInstance().isInited()) {
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
								this).build();
						ImageLoader.getInstance().init(config);
					}
				context = this;
				imageDir = Constants.IMAGE_PATH;
				picturePaths = new ArrayList<String>();
				displayMetrics = getResources().getDisplayMetrics();
				gridItemSize = displayMetrics.widthPixels - Utils.dip2px(context, 70);
				int gridWidth = displayMetrics.widthPixels - Utils.dip2px(context, 70);
				itemLayoutParams = new RelativeLayout.LayoutParams(
						(int) (gridItemSize / 5), (int) (gridItemSize / 5));
				((TextView) findViewById(R.id.middle_tv)).setText("动态");
				Button leftBtn = (Button) findViewById(R.id.left_btn);
				leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
				leftBtn.setOnClickListener(this);
				Button rightBtn = (Button) findViewById(R.id.right_btn);
				rightBtn.setBackgroundResource(R.mipmap.ic_action_publish);
				rightBtn.setVisibility(View.GONE);
				Button rightTextBtn = (Button) findViewById(R.id.right_text_btn);
				rightTextBtn.setVisibility(View.VISIBLE);
				rightTextBtn.setText(R.string.publish_topic);
				rightTextBtn.setOnClickListener(this);
				rightBtn.setOnClickListener(this);
				titleEdit = (EditText) findViewById(R.id.new_dynamic_title_edittext);
				contentEdit = (EditText) findViewById(R.id.new_dynamic_edittext);
				pictureGrid = (GridView) findViewById(R.id.new_dynamic_picture_gridview);
				pictureAdapter = new PictureAdapter();
				// The grid side is four cells (gridWidth / 5 each) plus 40dp for spacing. Example:
				// 870px gives 696 + 120 = 816px at density 3.
				RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(
						(int) (gridWidth * 4 / 5 + Utils.dip2px(
								context, 40)),
						(int) (gridWidth * 4 / 5 + Utils.dip2px(
								context, 40)));
				gridViewLayoutParams.leftMargin = Utils.dip2px(context, 15);
				gridViewLayoutParams.topMargin = Utils.dip2px(context, 15);
				gridViewLayoutParams.bottomMargin = Utils.dip2px(context, 15);
				pictureGrid.setLayoutParams(gridViewLayoutParams);
				pictureGrid.setAdapter(pictureAdapter);
				// 指定列数
				pictureGrid.setNumColumns(4);
				textWatcher = new ReviewTextWatcher(context, 15, titleEdit, null);
				titleEdit.addTextChangedListener(textWatcher);
				// Dismissing the dialog by any route resets uploading and requestId and sets the
				// application flag to true. uploadImage checks that flag after each file and stops
				// the chain when it is true.
				currentProgressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Loger.log(logTag, "setOnDismissListener");
								uploading = false;
								requestId = "";
								MyApplication.getInstance().setFlag(true);
							}
						});
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}

	/**
	 * Serialises the publish request: action, current uid, title, content, type "1", and img_url
	 * as the comma-joined imageUrls. Example: ["u1","u2"] gives "u1,u2", and an empty list gives
	 * "". An exception while building is only printed, so the returned JSON may lack later fields.
	 */
	public String buildPublishParams() {

		JSONObject object = new JSONObject();
		try {
			object.put("action", "publishDynamic");
			object.put("current_uid", MyApplication.getUid());
			object.put("title", title);
			Loger.log(logTag, "dynamic_text===" + content);
			object.put("content", content);
			object.put("type", "1");

			// 图片链接
			int size = imageUrls.size();
			if (size > 0) {
				String string = "";
				for (int i = 0; i < imageUrls.size(); i++) {
					if (i == size - 1) {
						string += imageUrls.get(i);
					} else {
						string += imageUrls.get(i) + ",";
					}

				}
				Loger.log(logTag, string);
				object.put("img_url", string);

			} else {
				object.put("img_url", "");
			}

			Loger.log("dev", object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.left_btn:
				// Asks for confirmation before leaving if there is any title, text or picture;
				// otherwise it closes at once with the slide animation.
				if (!"".equals(contentEdit.getText().toString().trim())
					|| !StringUtils.isEmpty(titleEdit.getText().toString().trim())
					|| picturePaths.size() > 0) {
					customDialog.showDialog("提示", "是否退出编辑！", "确定", "取消",
							true);
					customDialog.getConfirmButton().setOnClickListener(
							new View.OnClickListener() {
									@Override
			 				public void onClick(View v) {
												finish();
												overridePendingTransition(
														R.anim.push_up_in,
														R.anim.push_up_out);
											}
									});
							customDialog.getCancelButton().setOnClickListener(
								new View.OnClickListener() {
									@Override
									 public void onClick(View v) {
											customDialog.dismiss();
										}
									});
				} else {
					finish();
					overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
						}
						break;
				case R.id.right_text_btn:
						// 只保留一个
						if (!uploading) {
							uploading = true;
							currentProgressDialog.show("正在上传...");
							// Flag false means "keep uploading". The dialog's dismiss listener
							// flips it back to true, which halts a running upload chain.
							MyApplication.getInstance().setFlag(false);
							publish();
						} else {
							return;
						}
						break;
				default:
						break;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}

	/**
	 * 发布
	 */
	public void publish() {

		try{
			if (imageUrls != null) {
				imageUrls.clear();
			}
			// Fresh text is read on each publish. The model built below is what goes into the
			// local cache after the server accepts the post; its counters start at "0" and its
			// local time in seconds is later replaced by the server's time.
			content = contentEdit.getText().toString();
			title = titleEdit.getText().toString();

			dynamicModel = new DynamicModel();
			dynamicModel.setTitle(title);
			dynamicModel.setContent(content);
			dynamicModel.setAuthorId(MyApplication.getUid());
			dynamicModel.setUserName(MyApplication.getUserName());
			dynamicModel.setUserIcon(MyApplication.getUserIcon());
			dynamicModel.setUserCompany(MyApplication.getUserInfo().getCompany());
			dynamicModel.setUserJob(MyApplication.getUserInfo().getJob());
			dynamicModel.setSchoolShortName("");
			dynamicModel.setShareCount("0");
			dynamicModel.setPraiseCount("0");
			dynamicModel.setCommentCount("0");
			dynamicModel.setReadCount("0");
			dynamicModel.setIsPraise("0");
			dynamicModel.setAddTime("" + System.currentTimeMillis() / 1000);
			dynamicModel.setType("0");

			new MySchoolModel();
			StringBuffer sb = new StringBuffer();
			if (sb.length() == 0) {
				dynamicModel.setSchoolShortName("");
			} else {
				dynamicModel.setSchoolShortName(sb.toString().substring(0,
						sb.toString().length() - 1));
			}
			boolean hasimage = false;
			// Presence of pictures is judged by uploadPaths, the list that will actually be sent.
			if (uploadPaths.size() == 0) {
				hasimage = false; // 无图片，直接向动态列表返回服务器发送数据
			} else {
				hasimage = true; // 有图片，需要先把图片上传
			}
			// With no title, no text and no picture nothing is sent; a toast is shown and the
			// dialog and flag are reset.
			if (content.equals("") && title.equals("") && !hasimage
					&& StringUtils.isEmpty(title)) {
				Toast.makeText(context, "请填写内容", Toast.LENGTH_SHORT).show();
				currentProgressDialog.dismiss();
				uploading = false;
			} else if (hasimage) {

				// Per-publish state is reset. The new timeKey makes any callback still arriving
				// from an earlier chain fail the stamp check in uploadImage.
				uploadIndex = 0;
				imageUrls = null;
				imageUrls = new ArrayList<String>();
				uploadedUrls = null;
				uploadedUrls = new HashMap<String, String>();
				timeKey = "s:" + System.currentTimeMillis();
				uploadImage(new String(timeKey));
			} else {
				submitDynamic();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Uploads uploadPaths[uploadIndex] after re-decoding it at reduced size and re-saving it as a
	 * quality-50 JPEG through saveBitmap. onSuccess calls this method again for the next index, so
	 * files go up strictly one at a time. The last success builds imageUrls and calls
	 * submitDynamic.
	 */
	private void uploadImage(final String tempTimeKey) {
		try{
			String key = IO.UNDEFINED_KEY;
			uploadToken = Token.getUploadToken(BUCKET_NAME);
			Loger.log(logTag, "key" + key);
			PutExtra extra = new PutExtra();
			extra.params = new HashMap<String, String>();
			extra.params.put("x:a", "测试中文信息");
			// Captured for the callback, which records the resulting URL under this path.
			final String s = uploadPaths.get(uploadIndex);
			String file = saveBitmap(loadBitmap(s));
			IO.putFile(uploadToken, key, new File(file), extra,
					new JSONObjectRet() {

						@Override
						public void onSuccess(JSONObject resp) {
							Loger.log(logTag, "temptimekey===" + tempTimeKey);
							Loger.log(logTag, "timeKey===" + timeKey);
							// Only callbacks from the current publish count; a stale stamp is just
							// logged.
							if (tempTimeKey.equals(timeKey)) {
								String hash = resp.optString("hash", "");
								String extraString = resp
										.optString("x:a", "");
								// The served URL is built from the response's "hash" field, not
								// from the key passed in.
								String serverUrl = "http://" + BUCKET_DOMAIN
										+ "/" + hash;

								int size = uploadPaths.size();
								for (int i = 0; i < size; i++) {
									if (uploadPaths.get(i).equals(s)) {
										uploadedUrls.put(s, serverUrl);
										break;
									}
								}
								// A true flag means the progress dialog was dismissed during the
								// upload, so the chain stops here without sending anything.
								if (MyApplication.getInstance().getFlag() == true) {
									MyApplication.getInstance().setFlag(false);
									currentProgressDialog.dismiss();
									uploading = false;
								} else {
									Loger.log(logTag, "" + uploadIndex);
									uploadIndex++;
									// Example with three files: after the first success
									// uploadIndex is 1, which is not 3, so index 1 is uploaded
									// next; after the third success 3 == 3 and the URLs are
									// assembled.
									if (size != uploadIndex) {
										uploadImage(tempTimeKey);
									} else { // 上传完毕
										// Walks picturePaths' length but looks up uploadPaths
										// entries, so both lists must have the same size. Any path
										// without a URL aborts the publish with a toast.
										for (int i = 0; i < picturePaths.size(); i++) {
											String url = uploadedUrls
													.get(uploadPaths.get(i));
											if (StringUtils.isEmpty(url)) {
												Toast.makeText(context,
														"发送失败请重新发送!",
														Toast.LENGTH_SHORT)
														.show();
												currentProgressDialog
														.dismiss();
												uploading = false;
												return;
											} else {
												imageUrls.add(url);
											}
										}
										submitDynamic();
									}
								}
							} else {
								Loger.log(logTag, "不相等"+ tempTimeKey);
							}
						}

						@Override
						public void onProcess(long current, long total) {
							Loger.log(logTag, "current===" +(float) current / total);
							super.onProcess(current, total);
						}

						// A failure on any single file ends the whole publish; nothing is retried.
						@Override
						public void onFailure(QiniuException e) {
							Toast.makeText(context, "上传失败！", Toast.LENGTH_SHORT)
									.show();
							currentProgressDialog.dismiss();
							uploading = false;
						}

					});
		}catch(Exception ex){
			ex.printStackTrace();
			Toast.makeText(context, "上传失败！", Toast.LENGTH_SHORT).show();
			currentProgressDialog.dismiss();
			uploading = false;
		}

	}

	/**
	 * 将数据发送给服务器
	 */
	private void submitDynamic(){

		sendRequest(buildPublishParams(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					Loger.log("add", "onSuccess");
					String result = ResponseDecoder.decode(s);
					JSONObject jsonObject = new JSONObject(result);
					// A "result" of "0" means accepted. The cached model gets the server id, the
					// uploaded URLs and the server time, and then the screen closes.
					if ("0".equals(jsonObject.getString("result"))) {
						String id = jsonObject.getString("id");
						String addTime = jsonObject.getString("time");
						dynamicModel.setId(id);
						dynamicModel.setImgUrl(imageUrls);
						dynamicModel.setAddTime(addTime);
						dynamicModel.setToStick("0");
						DynamicModelCache.addModel(dynamicModel);
						if (jsonObject.getString("msg") != null) {
							Toast.makeText(context,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						finish();
					} else {
						Toast.makeText(context,
								jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both accepted and rejected responses; the dismiss listener then
				// clears uploading so the user can try again.
				currentProgressDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "您的网络不给力～", Toast.LENGTH_LONG)
						.show();
				uploading = false;
				currentProgressDialog.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
			// This branches on resultCode, and on requestCode 2 for the system camera. 111 carries the full "dataList"
			// selection from the picker, and 222 carries a "camera_path".
			if (resultCode == 111) {
					// 从相册选择返回
					try{
							if (intent != null) {
								// The picker returns the whole new selection, which replaces
								// picturePaths; refreshPictures then reconciles pathMapping and
								// uploadPaths with it.
								picturePaths = intent
										.getStringArrayListExtra("dataList");
								refreshPictures();
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
				} else if (resultCode == 222 || (requestCode == 2 && resultCode == RESULT_OK)) {// 手机拍照返回
						try{
								if (intent != null && intent.hasExtra("camera_path")) {
									// Without a "camera_path" extra, the path stored before
									// launching the camera (or restored from saved state) is used.
									cameraPath = intent.getStringExtra("camera_path");
								}
								if (debugLog) {
										Log.e("dev", "camaraPathString : " + cameraPath);
						}
				currentProgressDialog.show("正在处理图片...");
				currentProgressDialog.setCancelable(false);
				// An empty return from addPicture means the image could not be decoded or stored,
				// and nothing was added.
				if (TextUtils.isEmpty(addPicture(cameraPath) )) {
						Toast.makeText(context, "本地图片已损坏,不能发送",
											Toast.LENGTH_SHORT).show();
						currentProgressDialog.dismiss();
						currentProgressDialog.setCancelable(true);
					} else {
					currentProgressDialog.dismiss();
					currentProgressDialog.setCancelable(true);
					if (pictureAdapter == null) {
						pictureAdapter = new PictureAdapter();
					}
					pictureAdapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(context, "照片获取失败",
										Toast.LENGTH_SHORT).show();
							}
					}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * Adds one camera picture. It reads the EXIF rotation and decodes at reduced size. With no
	 * rotation the original path is used; otherwise the rotated bitmap is saved to a new file in
	 * IMAGE_PATH, and that file is used unless the save returned an empty path. The chosen path is
	 * cached, mapped and appended to both lists. Returns "ok", or "" on failure.
	 */
	private String addPicture(String temp){
		try{
			int dgree = ImageTools.readPictureDegree(temp);
			Bitmap bitmap = loadBitmap(temp);
			if (debugLog) {
				Log.e("dev", "bm : " + bitmap);
			}

			if (bitmap == null) {
				return "";
			}

			if (dgree == 0) {
					try {
						// The cache key is the path followed by "100100" (string concatenation of
						// 100 and 100); every caching call in this class uses the same key form.
						imageManager.memoryCache.put(temp + 100 + 100, bitmap);
						pathMapping.put(temp, temp);
						picturePaths.add(temp);
						uploadPaths.add(temp);
						} catch (Exception e) {
							e.printStackTrace();
									if (debugLog) {
											Log.e("dev", "exception : " + e.getMessage());
									}
									return "";
									}
									return "ok";
				} else {
					Bitmap bitmap2 = ImageTools.rotateBitmap(dgree,bitmap);
					File file1 = new File(Constants.IMAGE_PATH);
					if (!file1.exists()) {
						file1.mkdir();
					}
					String abpath = ImageTools.saveBitmapToFile(
							bitmap2,
							new File(Constants.IMAGE_PATH,
									createImageFileName()).getAbsolutePath());
					if(TextUtils.isEmpty(abpath)){
						imageManager.memoryCache.put(temp + 100 + 100, bitmap2);
						pathMapping.put(temp, temp);
						picturePaths.add(temp);
						uploadPaths.add(temp);
					}else{
						// The rotated file becomes the displayed and uploaded path, and the
						// original path maps to it.
						imageManager.memoryCache.put(abpath + 100 + 100, bitmap2);
						pathMapping.put(temp, abpath);
						picturePaths.add(abpath);
						uploadPaths.add(abpath);
					}
					return "ok";
				}
	} catch (Exception e) {
			e.printStackTrace();
			return "";
			}
	}

	/**
	 * Brings pathMapping and uploadPaths in line with a new picturePaths from the picker. Paths
	 * with no mapping are processed and appended; mapped paths that vanished from the list are
	 * removed. Example: old keys {a, b} and new list [a, c]: c is processed and its path appended
	 * to uploadPaths, and b's mapping and its processed path are dropped.
	 */
	private void refreshPictures() {	

		try{
			currentProgressDialog.show("正在处理图片...");
			currentProgressDialog.setCancelable(false);
			// 从从相册选择回来之前哈希表里的key，之后要利用这部分key确定是不是被删掉
			List<String> referencePaths = new ArrayList<String>();
			// 旧的路径
			List<String> referenceUpload = new ArrayList<String>();
			// Snapshot taken before any change, so the removal pass below compares the new list
			// against the previous keys and their processed paths.
			for (Map.Entry<String, String> entry : pathMapping.entrySet()) {
				referencePaths.add(entry.getKey());
				referenceUpload.add(entry.getValue());
			}

			int size = picturePaths.size();

			for (int i = 0; i < size; i++) {
				// A path with no mapping entry is new. If it was rotated, its processed path
				// replaces it at the same index, so the grid shows the upright copy.
				if (TextUtils.isEmpty(pathMapping.get(picturePaths.get(i)))) {
					String path = picturePaths.get(i);
					int dgree = ImageTools.readPictureDegree(path);
					Bitmap bitmap = loadBitmap(path);
					if (dgree == 0) {
							try {
								imageManager.memoryCache.put(path + 100 + 100, bitmap);
								pathMapping.put(path, path);
								picturePaths.set(i,path);
								uploadPaths.add(path);
								} catch (Exception e) {
									e.printStackTrace();
									}
					} else {
					bitmap = ImageTools.rotateBitmap(dgree, bitmap);
				if (bitmap != null) {
					File file1 = new File(Constants.IMAGE_PATH);
					if (!file1.exists()) {
						file1.mkdir();
					}
					String abpath = ImageTools.saveBitmapToFile(
							bitmap,
							new File(Constants.IMAGE_PATH,
									createImageFileName()).getAbsolutePath());
					if(TextUtils.isEmpty(abpath)){
						imageManager.memoryCache.put(path + 100 + 100, bitmap);
						pathMapping.put(path, path);
						picturePaths.set(i,path);
						uploadPaths.add(path);
					}else{
						imageManager.memoryCache.put(abpath + 100 + 100, bitmap);
						pathMapping.put(path, abpath);
						picturePaths.set(i,abpath);
						uploadPaths.add(abpath);
					}
				}
			}
			}
			}
			// For each old key missing from the new list, its mapping is removed, and the first
			// uploadPaths entry equal to its processed path is removed as well.
			int refSize = referencePaths.size();
			for (int j = 0; j < refSize; j++) { // 旧
				// 新的；标志新的picturepath中是否包含有refer的值，如果有表示是没有改变的，否则该部分路径已经被删除，同时上传的路径也删除
				Boolean change = false;

				String refer = referencePaths.get(j);
				for (int k = 0; k < size; k++) { // size=新的
					if (refer.equals(picturePaths.get(k))) {
						change = true;
					}
				}
				if (!change) { // 如果change为false表示已经被删除了，需要将该处在uploadquequ中的去除
					pathMapping.remove(refer); // 删除哈希表中该给key值
					int uploadSize = uploadPaths.size();
					for (int v = 0; v < uploadSize; v++) {
						if (uploadPaths.get(v).equals(referenceUpload.get(j))) {
							uploadPaths.remove(v);
							break;
						}
					}
				}

			}
			currentProgressDialog.dismiss();
			currentProgressDialog.setCancelable(true);
			pictureAdapter.notifyDataSetChanged();
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * 弹出手机拍照和相册
	 */
	private void showPickDialog(){

		try{
				AlertDialog.Builder builder = new AlertDialog.Builder(
					AddDynamicActivity.this);
			builder.setTitle("插入图片");
			builder.setItems(dialogItems, new DialogInterface.OnClickListener() {

			@Override
			 public void onClick(DialogInterface dialog,
			        					int which) {
			        				switch (which) {
			        				case 0:
			        					if (isSdCardAvailable()) {
			        						if (picturePaths.size() < 9) {
													Intent intent = new Intent(
															AddDynamicActivity.this,
															PicfilterActivity.class);
													// The current selection is passed in; the result
													// handler for resultCode 111 replaces picturePaths
													// with the returned "dataList".
													intent.putStringArrayListExtra(
															"dataList",
															picturePaths);
													SelectImageInfo selectImageInfo = new SelectImageInfo();
													selectImageInfo
														.setMaxCount(9);
													selectImageInfo
															.setTitle("选择照片");
													selectImageInfo.setRightText("");
													selectImageInfo.setMode("1");
													selectImageInfo
															.setBackResource(R.drawable.nv_back_selector);
													selectImageInfo
															.setRightResource(1);
													selectImageInfo
															.setTitleColor(R.color.white);
													selectImageInfo
															.setCheckResource(R.drawable.select_image_recognition_box_selector);
													intent.putExtra(
															"select_image_info",
															selectImageInfo);
													startActivityForResult(
															intent, 1);
								} else {
									Toast.makeText(context, "最多可选9张图片",
											Toast.LENGTH_SHORT).show();
								}
								} else {
									Toast.makeText(context, "sd卡不可用",
											Toast.LENGTH_SHORT).show();
								}

								break;
							case 1:
								if (isSdCardAvailable()) {
			 						if (picturePaths.size() < 9) {
										dialog.dismiss();
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes into imageDir under a random numeric
										// name ending in "test.jpg". cameraPath is stored before
										// launch because the camera result (request code 2) may
										// not say where the file is.
										File path = 
													new File(imageDir);
										if (!path.exists()) {
											path.mkdirs();
										}
										File file = new File(path,
															createCameraFileName()
																	.trim()
																	+ "test"
																	+ ".jpg");
										cameraUri = Uri.fromFile(file);
										cameraPath = file.getPath();
										intentFromCapture.putExtra(
																MediaStore.EXTRA_OUTPUT,
																cameraUri);
										startActivityForResult(
																intentFromCapture,
																2);
									} else {
											Toast.makeText(context,
															"最多可选9张图片",
																Toast.LENGTH_SHORT).show();
									}
								} else {
										Toast.makeText(context, "sd卡不可用",Toast.LENGTH_SHORT).show();
								}
								break;
			                }
								new Handler().postDelayed(new Runnable() {
									@Override
									 public void run() {
												}
											}, 5000);
								}
		});
		builder.show();
	}catch(Exception ex){
		ex.printStackTrace();
	}

	}

	/**
	 * Current milliseconds plus a random integer from 1 to 100000, as decimal text. Example:
	 * 1000000000000 + 42 gives "1000000000042".
	 */
	public String createCameraFileName() {
		String result = "";
		int i = (int) (Math.random() * 100000 + 1);
		result = String.valueOf(System.currentTimeMillis() + i);

		return result;
	}

	@SuppressLint("SimpleDateFormat")
	private static String createImageFileName() {
		int i = (int) (Math.random() * 100000 + 1);
		String string = String.valueOf(System.currentTimeMillis() + i) + ".jpg";

		return string;
	}

	/**
	 * Always returns true, so every SD-card check in this class passes.
	 */
	private boolean isSdCardAvailable() {
		return true;
	}

	/**
	 * 打开图片选择界面
	 */
	private void openImagePicker() {
		try {
			if (isSdCardAvailable()) {
				if (picturePaths.size() < 9) {
					Intent intent = new Intent(this, PicfilterActivity.class);
					intent.putStringArrayListExtra("dataList", picturePaths);
					SelectImageInfo selectImageInfo = new SelectImageInfo();
					selectImageInfo.setMaxCount(9);
					selectImageInfo.setTitle("选择照片");
					selectImageInfo.setRightText("");
					selectImageInfo.setMode("1");
					selectImageInfo.setBackResource(R.drawable.nv_back_selector);
					selectImageInfo.setRightResource(1);
					selectImageInfo.setTitleColor(R.color.white);
					selectImageInfo
							.setCheckResource(R.drawable.select_image_recognition_box_selector);
					intent.putExtra("select_image_info", selectImageInfo);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(context, "最多可选9张图片",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "sd卡不可用", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Caches the cell's image view in the view tag so recycled cells skip findViewById.
	 */
	static class ViewHolder2 {
		ImageView imageView;
	}

	/**
	 * Feeds the picture grid from uploadPaths and picturePaths, adding a trailing "add" cell until
	 * nine pictures are chosen.
	 */
	class PictureAdapter extends BaseAdapter {

		private ViewHolder2 holder = null;

		@Override
		  public int getCount() {
				// One extra cell for "add" unless exactly nine pictures are chosen. Example: 3
				// pictures give 4 cells with the add cell last; 9 give 9 cells.
				int size = uploadPaths.size();
				if (size != 9) {
						return uploadPaths.size() + 1;
				} else {
						return size;
				}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try{
			// A recycled cell reuses its holder; a new cell is inflated, sized to itemLayoutParams
			// and tagged with a holder.
			if (convertView != null) {
				holder = (ViewHolder2) convertView.getTag();
			} else {
				convertView = View.inflate(context,
						R.layout.griditem_dynamic_picture, null);
				holder = new ViewHolder2();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.dynamic_picture_imageview);
				holder.imageView.setLayoutParams(itemLayoutParams);
				convertView.setTag(holder);
			}
			// Positions below uploadPaths' size show the picturePaths file at that index and are
			// tagged "1"; the rest show the add drawable and are tagged "0". The click handlers
			// branch on that tag.
			if (position < uploadPaths.size()) {
				ImageLoader.getInstance().displayImage(
						"file://" + picturePaths.get(position),holder.imageView,displayOptions);
				holder.imageView.setTag("1");
			} else {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.add_image,
						holder.imageView, displayOptions);
				holder.imageView.setTag("0");
			}
			// A tap on a picture cell does nothing. A tap on the add cell (or an untagged view)
			// opens the picker while fewer than nine pictures are chosen.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) v
							.findViewById(R.id.dynamic_picture_imageview);
					if (iv.getTag() == null) {
						if (uploadPaths.size() < 9) {
							// 启动图片选择
							openImagePicker();
						} else {
							Toast.makeText(context, "最多可选9张图片",
									Toast.LENGTH_SHORT).show();
						}
					} else if (iv.getTag().equals("1")) {

					} else {
						if (uploadPaths.size() < 9) {
							// 启动图片选择
							openImagePicker();
						} else {
							Toast.makeText(context, "最多可选9张图片",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			// A long press on a picture asks to delete it; on the add cell it opens the
			// album/camera choice instead.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ImageView iv = (ImageView) v
							.findViewById(R.id.dynamic_picture_imageview);
					if (iv.getTag().equals("1")) {
						customDialog.showDialog("提示", "是否删除图片", "确定",
								"取消", true);
						customDialog.getConfirmButton().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										// The same position is removed from all three structures.
										// The map entry is found by the shown path before the list entry is removed.
										pathMapping.values().remove(picturePaths.get(position));
										picturePaths.remove(position);
										uploadPaths.remove(position);
										notifyDataSetChanged();
										customDialog.dismiss();
										if (picturePaths.size() > 1) {

										}
									}
								});
						customDialog.getCancelButton().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										customDialog.dismiss();
									}
								});
					} else {
						if (picturePaths.size() < 9) {
							showPickDialog();
						} else {
							Toast.makeText(context, "最多可选9张图片",
									Toast.LENGTH_SHORT).show();
						}
					}
					// Returning false leaves the long press unconsumed, so the framework may also
					// deliver the click when the finger lifts.
					return false;
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;
	}
}

/**
 * Two-pass decode: the first pass reads only the dimensions, the sample size is chosen for
 * 720x1280, and the second pass decodes. The result is null when the file cannot be decoded.
 */
public static Bitmap loadBitmap(String path){
	BitmapFactory.Options option = new BitmapFactory.Options();
	try{
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		option.inSampleSize = calculateInSampleSize(option, 720, 1280);
		option.inJustDecodeBounds = false;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	return BitmapFactory.decodeFile(path, option);
}

/**
 * 按目标宽高计算图片采样率
 */
public static int calculateInSampleSize(BitmapFactory.Options options,
		int reqWidth, int reqHeight) {
	// Returns the smaller of the rounded height and width ratios, or 1 when the image already
	// fits. Example: 3000x4000 against 720x1280 gives height ratio round(3.125) = 3 and width
	// ratio round(4.17) = 4, so 3 is returned; the decoder then uses a power of two at or below
	// that value.
	int height = options.outHeight;
	int width = options.outWidth;
	if (height > reqHeight || width > reqWidth) {
		try {
			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);
			if (heightRatio < widthRatio) {
				return heightRatio;
			}
			return widthRatio;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	return 1;
}

/**
 * Writes the bitmap as a quality-50 JPEG to a new name and returns that path even if the write
 * failed. The name is appended directly to IMAGE_PATH, so it lands inside that directory only when
 * the constant ends with a separator.
 */
public String saveBitmap(Bitmap bitmap){

			File file = new File(Constants.IMAGE_PATH);
			file.mkdirs();
			String newpath = Constants.IMAGE_PATH + createImageFileName();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(newpath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				}catch (FileNotFoundException ex) {
					ex.printStackTrace();
			}finally{
				// If opening the stream failed, fos is still null and flush throws
				// NullPointerException to the caller; in uploadImage that ends the publish with a
				// failure toast.
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return newpath;
}


	@Override
	public void onResume() {
		try{
			super.onResume();
			IntentFilter filter = new IntentFilter();
			filter.addAction(DynamicUploadService.actionKey);
			// Registered here and unregistered in onPause, so broadcasts are handled only while
			// the screen is in the foreground.
			MyApplication.registerNotExported(this, uploadReceiver, filter);
				if (null != pictureAdapter) {
							// Redraws the grid in case the lists changed while the screen was
							// hidden.
							pictureAdapter.notifyDataSetChanged();
	}
}catch(Exception ex){
	ex.printStackTrace();
}
	}

	@Override
	protected void onPause() {
		// 取消接收广播
		unregisterReceiver(uploadReceiver);
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Dismissing here runs the dismiss listener, which sets the application flag
					// to true and so stops any running upload chain.
					if (currentProgressDialog.isShowing()) {
						currentProgressDialog.dismiss();
						 } 
					// Same exit confirmation as the left title-bar button.
					if (!"".equals(contentEdit.getText().toString().trim())
							|| !StringUtils.isEmpty(titleEdit.getText().toString().trim())
							|| picturePaths.size() > 0) {
						customDialog.showDialog("提示", "是否退出编辑！", "确定","取消", true);
						customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
																finish();
																overridePendingTransition(
																												R.anim.push_up_in,
																												R.anim.push_up_out);
															}
														});
														customDialog.getCancelButton().setOnClickListener(
																																new View.OnClickListener() {
																																					@Override
																																					public void onClick(
																																																View v) {
																																									customDialog.dismiss();
																																								}
																																							});
												}else {
													finish();
													overridePendingTransition(
																														R.anim.push_up_in,
																														R.anim.push_up_out);
																										}						
						}
				}catch(Exception ex){
					ex.printStackTrace();
							}
							return false;
}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Saves all three picture structures and cameraPath; onRestoreInstanceState reads them
			// back by these same keys.
			outState.putStringArrayList("horPath_list", picturePaths);
			outState.putStringArrayList("horPath_list_two", uploadPaths);
			outState.putSerializable("map", pathMapping);
			outState.putString("camaraPathString", cameraPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// Runs after onCreate, so these values replace the empty lists initView created.
			picturePaths = savedInstanceState.getStringArrayList("horPath_list");
			uploadPaths = savedInstanceState.getStringArrayList("horPath_list_two");
			pathMapping = (HashMap<String, String>) savedInstanceState
					.getSerializable("map");
			cameraPath = savedInstanceState.getString("camaraPathString");
			// initView normally has created the adapter already, so this usually just redraws the
			// grid.
			if (pictureAdapter == null) {
				pictureAdapter = new PictureAdapter();
			} else {
				pictureAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 接收上传服务的数据回调
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				String action = intent.getAction();
				if (action.equals(DynamicUploadService.actionKey)) { 
					// 只接收与当前对应的返回
					String tag = intent
							.getStringExtra(DynamicUploadService.extraKey);
					if (currentProgressDialog.isShowing()
							&& tag.equals(requestId) && uploading) {
						Loger.log(logTag, "onReceive");
						String id = intent.getStringExtra(DynamicUploadService.idKey);
						responseMap = (HashMap<String, String>) intent
								.getSerializableExtra(DynamicUploadService.resultKey);
						Loger.log(logTag, responseMap.toString());
						if (MyApplication.getUid().equals(id)) {
							for (int i = 0; i < picturePaths.size(); i++) {
								// Indexed with picturePaths' length, so both lists must have the
								// same size here too.
								String url = responseMap.get(uploadPaths.get(i));
								if (StringUtils.isEmpty(url)){
									Toast.makeText(AddDynamicActivity.this.context,
								                        "发送失败请重新发送!", Toast.LENGTH_SHORT).show();
									currentProgressDialog.dismiss();
									uploading = false;
									return;
								}else {
									imageUrls.add(url);
								}
							}
							submitDynamic();
						} else {
							Toast.makeText(AddDynamicActivity.this.context,
									"发送失败请重新发送!", Toast.LENGTH_SHORT).show();
							uploading = false;
							currentProgressDialog.dismiss();
						}
					} else {
						// A broadcast that matches no running publish clears the uploading flag.
						uploading = false;
					}

				}
			}catch(Exception ex){
				ex.printStackTrace();
		}
			
		}
	};

}
