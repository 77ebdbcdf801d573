/*
 * Runs the screen for composing a community topic with a title, optional content and images (the
 * picker caps its selection at 9), then stores and hands off the finished topic. Picked or
 * photographed images return through onActivityResult and pass through refreshSelectedImages or
 * addImage. These decode a downsampled bitmap, write a rotated copy when
 * ImageTools.readPictureDegree reports a nonzero angle, and cache the bitmap in
 * imageManager.memoryCache. Three shared structures must move together: imagePaths (paths shown in
 * the grid), savedPaths (paths stored with the topic) and pathMap (source path to stored path).
 * The grid adapter talks back through handler messages 0 and 1. Publishing saves through
 * LocalDataManager, broadcasts the topic, starts PublishTopicService and closes the page via a
 * delayed message 5.
 */
package com.lanlelia.nvchuang.community;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.ImageTools;
import com.lanlelia.nvchuang.community.used.PickPicGridViewAdapter;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.community.used.Utils;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.example.newmic.PicfilterActivity;
import com.example.newmic.util.ImageManager;
import com.example.newmic.util.SelectImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 发帖的宿主类
 *   
 */
public class PublishTopicActivity extends BaseActivity implements OnClickListener {
	/**
	 * Icon button in the title bar: initViews hides it and publishing disables it, while publish
	 * clicks arrive from right_text_btn.
	 */
	private TextView rightButton;
	/**
	 * One counter label is shared by the title and content boxes, so it shows the remaining
	 * characters for whichever box last changed or gained focus.
	 */
	private TextView leftCountTextView;

	/** 标题输入框与内容输入框 ． */
	private EditText titleEditText, contentEditText;
	/** 给选择照片的gridview用的容器 ． */
	private ArrayList<String> imagePaths;
	/** gridview的适配器 */
	private PickPicGridViewAdapter picGridAdapter;
	/** 资源加载器 */
	private ImageManager imageManager;
	/** 标题、内容的有效性 */
	private boolean titleValid, contentValid;
	/** 社区ID */
	private String communityId;
	/** 定义最多多少个字 */
	private int maxTitleLength = 30, maxContentLength = 10000;
	/** 照片来源的选项 */
	private String[] sourceOptions = { "手机相册", "手机拍照" };
	/** 读取存储权限的请求码 */
	private static int permissionRequestCode = 110;

	/**
	 * Size of each grid cell, computed once in initViews and reused whenever the adapter is
	 * recreated.
	 */
	private RelativeLayout.LayoutParams itemLayoutParams;
	/** 图片路径实际对应关系 ． */
	private HashMap<String, String> pathMap = new HashMap<String, String>();
	/** 保存到本地的 ． */
	private ArrayList<String> savedPaths = new ArrayList<String>();
	/**
	 * Last path returned by the camera (result code 222), kept across instance-state saves.
	 */
	private String cameraPath = "";

	/**
	 * Receives messages from the adapter (0 = add cell tapped, 1 = item tapped) and the delayed
	 * close message 5 posted after publishing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:// 调用照片选择的页面
					// When the check returns false the picker is not opened here;
					// onRequestPermissionsResult opens it once a result for permissionRequestCode
					// reports the permission granted.
					if (checkPermission(PublishTopicActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionRequestCode)) {
						openImagePicker();
					}

					break;
				case 1:// 点击某个子项目的时候
					// arg1 carries the clicked position and obj the cell layout, which is where
					// onPicItemClick looks up the image view.
					onPicItemClick(msg.arg1, (RelativeLayout) msg.obj);
					break;
				case 5:// 发布帖子后关闭页面
					// Dismisses the progress dialog that onClick showed before publishing, then
					// leaves with the same slide animation as the back paths.
					currentProgressDialog.cancel();
					finish();
					overridePendingTransition(com.lanlelia.nvchuang.R.anim.push_up_in, com.lanlelia.nvchuang.R.anim.push_up_out);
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
		// Registers this screen in MyApplication's activity list.
		MyApplication.getInstance().addActivity(PublishTopicActivity.this);
		setContentView(R.layout.publish_topic);
		initViews();
	}

	/**
	 * 
	 * 初始化控件
	 * 
	 */
	public void initViews() {
		try {

			Button leftButton = (Button) findViewById(R.id.left_btn);
			TextView middleTitle = (TextView) findViewById(R.id.middle_tv);
			rightButton = (Button) findViewById(R.id.right_btn);

			leftButton.setBackgroundResource(com.lanlelia.nvchuang.R.drawable.nv_back_selector);
			middleTitle.setText(R.string.publish_topic_title);
			rightButton.setBackgroundResource(R.mipmap.ic_action_publish);
			// The icon button stays hidden; right_text_btn, made visible below, is the visible
			// publish control.
			rightButton.setVisibility(View.GONE);

			Button btnRight = (Button) findViewById(R.id.right_text_btn);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.publish_topic);
			btnRight.setOnClickListener(this);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);

			// 标题、内容、字数控件，图片的gridview
			titleEditText = (EditText) findViewById(R.id.publish_topic_title_et);
			contentEditText = (EditText) findViewById(R.id.publish_topic_content_et);
			leftCountTextView = (TextView) findViewById(R.id.publish_topic_content_left_counts_tv);
			GridView gridView = (GridView) findViewById(R.id.publish_topic_pic_gridview);

			// 隐式获取的参数
			communityId = getIntent().getStringExtra("community_id");

			imagePaths = new ArrayList<String>();
			// 获取屏幕参数，屏幕像素，换算出gridview的所有参数
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The same usable width is kept once as float for cell size and once as int for the
			// grid box.
			float aa = dm.widthPixels - Utils.dp2px(this, 70);
			int ll = dm.widthPixels - Utils.dp2px(this, 70);
			// Each cell is a fifth of the usable width, e.g. widthPixels 1080 with dp2px(70)
			// returning 210 gives 870 px and cells of 174 px.
			itemLayoutParams = new RelativeLayout.LayoutParams((int) ((float) aa / 5), (int) (aa / 5));

			// gridview占比
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ll * 4 / 5 + Utils.dp2px(this, 40),
					ll * 4 / 5 + Utils.dp2px(this, 40));

			// The grid is a square of four fifths of the usable width plus 40 dp, e.g. 870*4/5 =
			// 696, plus 120 px gives 816 px.
			layoutParams.leftMargin = Utils.dp2px(this, 15);
			layoutParams.topMargin = Utils.dp2px(this, 15);
			layoutParams.bottomMargin = Utils.dp2px(this, 15);

			picGridAdapter = new PickPicGridViewAdapter(PublishTopicActivity.this, handler, itemLayoutParams);
			// The adapter gets the two list objects; refreshSelectedImages and
			// onRestoreInstanceState call setData again because they can replace imagePaths or
			// savedPaths.
			picGridAdapter.setData(savedPaths, imagePaths);
			gridView.setAdapter(picGridAdapter);
			gridView.setLayoutParams(layoutParams);

			imageManager = ImageManager.getInstance(PublishTopicActivity.this);

			// 标题输入框获取焦点时
			titleEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Focus changes recompute the label because both boxes share it; over the
						// limit the count goes negative and turns red, e.g. 32 title characters
						// show -2.
						if (((EditText) v).getText().toString().length() <= maxTitleLength) {
							leftCountTextView.setTextColor(getResources().getColor(com.lanlelia.nvchuang.R.color.blue));
						} else {
							leftCountTextView.setTextColor(Color.parseColor("#ff0000"));
						}
						leftCountTextView.setText("您还可以输入" + (maxTitleLength - ((EditText) v).getText().toString().length()) + "个字");
					}
				}
			});

			// 内容输入框获取焦点时
			contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (((EditText) v).getText().toString().length() <= maxContentLength) {
							leftCountTextView.setTextColor(getResources().getColor(com.lanlelia.nvchuang.R.color.blue));
						} else {
							leftCountTextView.setTextColor(Color.parseColor("#ff0000"));
						}
						leftCountTextView.setText("您还可以输入" + (maxContentLength - ((EditText) v).getText().toString().length()) + "个字");
					}
				}
			});

			// 标题的监听
			titleEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// titleValid starts false and is set only here, so it reflects the last edit;
					// a title never typed is caught earlier by the empty-title check in onClick.
					if (s.toString().length() <= maxTitleLength) {
						titleValid = true;
						leftCountTextView.setTextColor(getResources().getColor(com.lanlelia.nvchuang.R.color.blue));
					} else {
						titleValid = false;
						leftCountTextView.setTextColor(Color.parseColor("#ff0000"));
					}

					leftCountTextView.setText("您还可以输入" + (maxTitleLength - s.toString().length()) + "个字");
				}
			});

			contentEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// An untouched content box never fires this watcher, which is why onClick sets
					// contentValid to true when the trimmed content is empty.
					if (s.toString().length() <= maxContentLength) {
						contentValid = true;
						leftCountTextView.setTextColor(getResources().getColor(com.lanlelia.nvchuang.R.color.blue));
					} else {
						contentValid = false;
						leftCountTextView.setTextColor(Color.parseColor("#ff0000"));
					}

					leftCountTextView.setText("您还可以输入" + (maxContentLength - s.toString().length()) + "个字");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * 打开图片选择器
	 */
	private void openImagePicker() {
		try {
			// The current list is passed as "dataList"; result code 111 returns a replacement list
			// under the same key.
			if (imagePaths.size() < 9) {
				Intent intent = new Intent(this, PicfilterActivity.class);
				intent.putStringArrayListExtra("dataList", imagePaths);
				SelectImageInfo selectImageInfo = new SelectImageInfo();
				selectImageInfo.setMaxCount(9);
				selectImageInfo.setTitle("选择照片");
				selectImageInfo.setSubtitle("");
				selectImageInfo.setMode("1");
				selectImageInfo.setBackResource(R.drawable.nv_back_selector);
				selectImageInfo.setStyle(1);
				selectImageInfo.setBackgroundColorRes(R.color.white);
				selectImageInfo.setCheckBoxResource(R.drawable.select_image_recognition_box_selector);//复选按钮的状态
				intent.putExtra("select_image_info", selectImageInfo);
				// onActivityResult switches on the result code, not on this request code 1.
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "最多可选9张图片", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is read, since a single permission is asked for under this
		// code.
		if (permissionRequestCode == requestCode && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openImagePicker();
		}
	}

	/**
	 *
	 * 点击子项目的时候
	 * 
	 */
	private void onPicItemClick(final int position, final RelativeLayout relativeLayout) {
		try {
			ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.dynamic_picture_imageview);

			// A tag of "1" is treated as a selected image and offers deletion; any other tag, or
			// none, is the add placeholder.
			if (imageView.getTag() != null && imageView.getTag().equals("1")) {// 点击的是已选的图片
				customDialog.showDialog("提示", "是否删除图片", "确定", "取消", true);
				customDialog.getConfirmButton().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The map entry is removed before imagePaths.remove, because it is found by
						// the shown path at this position. imagePaths and savedPaths are removed
						// at the same index, which relies on the two lists staying in the same
						// order.
						pathMap.values().remove(imagePaths.get(position));
						imagePaths.remove(position);
						savedPaths.remove(position);
						picGridAdapter.notifyDataSetChanged();
						customDialog.dismiss();
					}
				});
				customDialog.getCancelButton().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} else {// 点击的是添加图片的占位图
				if (imagePaths.size() < 9) {

					openImagePicker();

				} else {
					Toast.makeText(this, "最多可选9张图片", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Branches on resultCode: 111 carries a picker list, 222 a camera path; any other code
			// changes nothing.
			switch (resultCode) {

			case 111:// 从相册中点进来的图片
				if (data != null) {
					// Replaces the list object itself, so entries already handled and new ones
					// arrive together for refreshSelectedImages to sort out.
					imagePaths = data.getStringArrayListExtra("dataList");
					refreshSelectedImages();
				}
				break;
			case 222:// 拍照
				try {
					// If data is null this throws, and the inner catch shows the "photo failed"
					// toast instead of adding anything.
					cameraPath = data.getStringExtra("camera_path");

					String addNew = addImage(cameraPath);
					if (!TextUtils.isEmpty(addNew)) {
						// The adapter is normally set in initViews; when created here it has no
						// setData call and is only notified.
						if (picGridAdapter == null) {
							picGridAdapter = new PickPicGridViewAdapter(PublishTopicActivity.this, handler, itemLayoutParams);
						}
						picGridAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The parent handler runs after this screen's own handling, whatever the result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新用户选择的照片
	 */
	private void refreshSelectedImages() {
		try {

			// Snapshot of pathMap taken before the loop adds entries, so the removal pass below
			// looks only at images known before this refresh.
			List<String> listKey = new ArrayList<String>();
			List<String> listValue = new ArrayList<String>();
			for (Map.Entry<String, String> e : pathMap.entrySet()) {
				listKey.add(e.getKey());
				listValue.add(e.getValue());

			}

			// size is read once; the loop only sets entries by index, so the list length does not
			// change.
			int size = imagePaths.size();
			for (int i = 0; i < size; i++) {
				// A path with no mapping in pathMap has not been processed yet; mapped paths are
				// skipped so they are not decoded or saved twice.
				if (TextUtils.isEmpty(pathMap.get(imagePaths.get(i)))) {
					String path = imagePaths.get(i);

					int degree = ImageTools.readPictureDegree(path);

					Bitmap bitmap = decodeSampledBitmap(path);
					if (degree == 0) {
						try {
							// The cache key is plain string concatenation, e.g. "/a.jpg" becomes
							// "/a.jpg100100", since path + 100 is already a String.
							imageManager.memoryCache.put(path + 100 + "" + 100, bitmap);
							pathMap.put(path, path);
							imagePaths.set(i, path);
							savedPaths.add(path);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// A rotated image is written as a new file under Constants.IMAGE_PATH, and
						// that file's path replaces the original in imagePaths and savedPaths.
						Bitmap bitmap2 = ImageTools.rotateBitmap(degree, bitmap);

						File fileDir = new File(Constants.IMAGE_PATH);
						if (!fileDir.exists()) {
							if (fileDir.mkdirs()) {
								DebugLog.trace("dev", "文件创建成功");

							} else {
								DebugLog.trace("dev", "文件创建失败");
							}
						}
						File pictureFile = new File(Constants.IMAGE_PATH, generateImageName());
						String newPath = ImageTools.saveBitmap(bitmap2, pictureFile.getAbsolutePath());
						// An empty result from saveBitmap falls back to the original path, while
						// the cache still holds the rotated bitmap under that path.
						if (TextUtils.isEmpty(newPath)) {
							imageManager.memoryCache.put(path + 100 + "" + 100, bitmap2);
							pathMap.put(path, path);
							imagePaths.set(i, path);
							savedPaths.add(path);

						} else {
							imageManager.memoryCache.put(newPath + 100 + "" + 100, bitmap2);
							// pathMap keeps the source path as key so the picker's entry can be
							// matched to the stored file.
							pathMap.put(path, newPath);
							imagePaths.set(i, newPath);
							savedPaths.add(newPath);
						}
					}
				}
			}

			// Second pass: any earlier key no longer present in imagePaths was deselected in the
			// picker, so its mapping and its stored path are dropped.
			int bigSize = listKey.size();

			for (int i = 0; i < bigSize; i++) {
				Boolean flag = false;
				String key = listKey.get(i);
				for (int j = 0; j < size; j++) {
					if (key.equals(imagePaths.get(j))) {
						flag = true;
					}
				}
				if (!flag) {

					pathMap.remove(key);
					int bothSize = savedPaths.size();
					for (int j = 0; j < bothSize; j++) {
						// Only the first equal entry is removed, and the break stops the loop
						// before the shifted indices or stale bothSize are used.
						if (savedPaths.get(j).equals(listValue.get(i))) {
							savedPaths.remove(j);
							break;
						}
					}
				}
			}
			// Rebinds because imagePaths may now be a different list object from the one the
			// adapter held.
			picGridAdapter.setData(savedPaths, imagePaths);
			picGridAdapter.notifyDataSetChanged();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * 添加一张图片，成功返回"ok"，失败返回空字符串
	 * 
	 * @param path 图片路径
	 * @return 添加结果
	 */
	private String addImage(String path) {
		// Returns the sentinel "ok" on success and "" otherwise; callers test it with
		// TextUtils.isEmpty.
		String addNew = "";
		try {

			int degree = ImageTools.readPictureDegree(path);

			Bitmap bit = decodeSampledBitmap(path);
			// decodeSampledBitmap returns null when the file cannot be decoded, and then nothing
			// is added to any list.
			if (bit == null) {
				addNew = "";
			} else {

				if (degree == 0) {
					try {
						imageManager.memoryCache.put(path + 100 + "" + 100, bit);
						pathMap.put(path, path);
						// Appends to the end, unlike refreshSelectedImages which updates entries
						// in place; no count limit is checked on this path.
						imagePaths.add(path);
						savedPaths.add(path);
						addNew = "ok";
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Bitmap bitmap2 = ImageTools.rotateBitmap(degree, bit);

					File fileDir = new File(Constants.IMAGE_PATH);
					if (!fileDir.exists()) {
						if (fileDir.mkdirs()) {
							DebugLog.trace("dev", "文件创建成功");

						} else {
							DebugLog.trace("dev", "文件创建失败");
						}
					}
					File pictureFile = new File(Constants.IMAGE_PATH, generateImageName());
					String newPath = ImageTools.saveBitmap(bitmap2, pictureFile.getAbsolutePath());

					if (TextUtils.isEmpty(newPath)) {
						imageManager.memoryCache.put(path + 100 + "" + 100, bitmap2);
						pathMap.put(path, path);
						imagePaths.add(path);
						savedPaths.add(path);
						addNew = "ok";
					} else {
						imageManager.memoryCache.put(newPath + 100 + "" + 100, bitmap2);
						pathMap.put(path, newPath);
						imagePaths.add(newPath);
						savedPaths.add(newPath);
						addNew = "ok";
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			addNew = "";
		}
		return addNew;
	}

	/**
	 * 以最省内存的方式读取本地的图片
	 * 
	 * @param path 图片路径
	 * @return 解码后的图片
	 */
	public static Bitmap decodeSampledBitmap(String path) {

		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, 720, 1280);

		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		// Second decode with the computed sample size; BitmapFactory returns null here if the file
		// cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	/**
	 * 计算InSampleSize，用于压缩图片
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,

			int reqWidth, int reqHeight) {

		// 源图片的高度和宽度

		int height = options.outHeight;

		int width = options.outWidth;

		int inSampleSize = 1;

		// If the bounds decode failed, outWidth and outHeight are -1, so neither exceeds the
		// target and 1 is returned.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择最小比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 时间戳+随机数的方式生成一个新的图片名
	 * 
	 * @return
	 */

	private static String generateImageName() {
		// r lies between 1 and 100000.
		int r = (int) (Math.random() * (100000) + 1);
		// The millisecond count and r are added as numbers before ".jpg" is appended, e.g. 1000 +
		// 5 gives "1005.jpg".
		return System.currentTimeMillis() + r + ".jpg";

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				// Leaves without asking only when the trimmed title is blank and no image is
				// selected; content text is not considered.
				if (StringUtils.isEmpty(titleEditText.getText().toString().trim()) && imagePaths.size() <= 0) {
					finish();
					overridePendingTransition(com.lanlelia.nvchuang.R.anim.push_up_in, com.lanlelia.nvchuang.R.anim.push_up_out);
				} else {
					customDialog.showDialog("提示", "是否退出编辑！", "确定", "取消", true);
					customDialog.getConfirmButton().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(com.lanlelia.nvchuang.R.anim.push_up_in, com.lanlelia.nvchuang.R.anim.push_up_out);
						}
					});
					customDialog.getCancelButton().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
				}
				break;
			case R.id.right_text_btn:
				try {
					// A blank title is rejected before the length flags are consulted.
					if (titleEditText.getText().toString().trim().length() == 0) {
						Toast.makeText(PublishTopicActivity.this, "标题不能为空，请您编辑之后再发布", Toast.LENGTH_SHORT).show();
					} else {

						if (contentEditText.getText().toString().trim().length() == 0) {
							// Empty content is allowed, so it is marked valid even if its watcher
							// never ran.
							contentValid = true;
						}
						if (titleValid && contentValid) {
							currentProgressDialog.showWithMessage("正在加载...");
							// The progress dialog cannot be cancelled by the user; handler message
							// 5 dismisses it.
							currentProgressDialog.setCancelable(false);
							// 隐藏软键盘
							View view = getCurrentFocus();
							if (view != null) {
								inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
							}
							titleEditText.clearFocus();
							contentEditText.clearFocus();

							rightButton.setEnabled(false);
							rightButton.setClickable(false);

							// The database is opened and closed around counting and saving this
							// one topic.
							LocalDataManager localDataManager = new LocalDataManager();
							localDataManager.open(this);
							PublishTopicModel model = new PublishTopicModel();
							model.setUserId(MyApplication.getCurrentUserId());
							// The topic id is "0" followed by the user's saved-topic count plus
							// one, e.g. a count of 4 gives "05"; the parentheses make the addition
							// happen before concatenation.
							String topicId = "0" + (localDataManager.countPublishTopics(MyApplication.getCurrentUserId()) + 1);
							model.setTopicId(topicId);
							model.setCommunityId(communityId);
							model.setTitle(titleEditText.getText().toString());
							model.setContent(contentEditText.getText().toString());
							// Images are stored as a JSON array of savedPaths, the stored copies
							// rather than the picker's paths.
							model.setImages(gson.toJson(savedPaths));
							localDataManager.savePublishTopic(MyApplication.getCurrentUserId(), model);
							localDataManager.close();

							String isChild;
							if (getIntent().getExtras() != null) {
								// A missing "is_child" extra, or missing extras, means "0".
								isChild = getIntent().getExtras().getString("is_child", "0");
							} else {
								isChild = "0";
							}
							DebugLog.trace("is child", isChild);
							Intent intent = new Intent();

							if ("1".equals(isChild)) {
								// For "1" the broadcast action gets MyApplication.childSuffix, so
								// only receivers registered for that variant see it.
								intent.setAction(MyApplication.actionPrefix + "action.add.topic" + MyApplication.childSuffix);

							} else {
								intent.setAction(MyApplication.actionPrefix + "action.add.topic");

							}

							intent.putExtra("topic_id", topicId);
							intent.putExtra("model", model);
							// The broadcast goes out before the service starts, carrying the same
							// topic id and model.
							sendBroadcast(intent);

							Intent serviceIntent = new Intent();
							serviceIntent.setClass(PublishTopicActivity.this, PublishTopicService.class);
							serviceIntent.putExtra("is_child", isChild);
							serviceIntent.putExtra("model", model);
							startService(serviceIntent);

							// 延迟关闭页面
							handler.sendEmptyMessageDelayed(5, 500);

						} else {
							// titleValid is checked first, so when both are over their limits only
							// the title message appears.
							if (!titleValid) {
								Toast.makeText(PublishTopicActivity.this, "标题不能超过" + maxTitleLength + "个字", Toast.LENGTH_SHORT).show();
							} else if (!contentValid) {
								Toast.makeText(PublishTopicActivity.this, "内容不能超过" + maxContentLength + "个字", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up with the same blank-title and no-image rule as the left
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (StringUtils.isEmpty(titleEditText.getText().toString().trim()) && imagePaths.size() <= 0) {
					finish();
					overridePendingTransition(com.lanlelia.nvchuang.R.anim.push_up_in, com.lanlelia.nvchuang.R.anim.push_up_out);
				} else {
					customDialog.showDialog("提示", "是否退出编辑！", "确定", "取消", true);
					customDialog.getConfirmButton().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(com.lanlelia.nvchuang.R.anim.push_up_in, com.lanlelia.nvchuang.R.anim.push_up_out);
						}
					});
					customDialog.getCancelButton().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// True is returned for every key, so no key-up event reaches the parent handler.
		return true;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {

			// These four keys are read back in onRestoreInstanceState; pathMap is stored as a
			// Serializable.
			outState.putStringArrayList("horPath_list", imagePaths);
			outState.putStringArrayList("horPath_list_two", savedPaths);
			outState.putSerializable("map", pathMap);
			outState.putString("camaraPathString", cameraPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			imagePaths = savedInstanceState.getStringArrayList("horPath_list");
			savedPaths = savedInstanceState.getStringArrayList("horPath_list_two");
			// The cast is unchecked and relies on the map having been saved under "map" by
			// onSaveInstanceState.
			pathMap = (HashMap<String, String>) savedInstanceState.getSerializable("map");
			cameraPath = savedInstanceState.getString("camaraPathString");
			// onCreate normally builds the adapter first, so the else branch rebinds it to the
			// restored lists.
			if (picGridAdapter == null) {
				picGridAdapter = new PickPicGridViewAdapter(PublishTopicActivity.this, handler, itemLayoutParams);
			} else {
				picGridAdapter.setData(savedPaths, imagePaths);
				picGridAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		// Nothing beyond the parent's resume work is done here.
		super.onResume();

	}
}
