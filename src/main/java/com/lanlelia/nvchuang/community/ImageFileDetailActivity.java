/*
 * Shows one image file and lets the user save, share or delete it. onCreate builds the views
 * first, then reads the intent extras and loads the image. A local path is shown directly;
 * otherwise a disk cache file named by the MD5 of the URL is shown if present, or filled by a
 * download while a square thumbnail is displayed. The download button's tag marks that the cached
 * copy exists, which decides whether a tap copies it into the album or passes the URL to
 * DownloadFileService. A background thread fetches thumbnail bytes for the WeChat share, and a
 * confirmed delete posts a request and hands the file id back to the caller.
 */
package com.lanlelia.nvchuang.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CircleProgress;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.tencent.qalsdk.util.MD5;

import http.AjaxCallBack;
import http.WiseHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one image file; it handles clicks on its back, download, delete and share buttons
 * itself.
 */
public class ImageFileDetailActivity extends BaseActivity implements
		OnClickListener {
	private DisplayImageOptions displayOptions;
	private ImageView imageView;
	private CircleProgress progressBar;
	private LinearLayout bottomMenu;
	/**
	 * The download button's tag is set to "1" only once the full image is in the cache file, and
	 * onClick reads that tag to choose between saving and a service download.
	 */
	private Button downloadButton, deleteButton;
	private View deleteLine;
	// 图片路径
	private String imagePath, cacheDir;
	// 用户id和文件id
	private String userId, fileId;
	// 图片宽度
	private int imageWidth;
	// 自定义提示对话框
	private CustomCommitDialog commitDialog;
	// 图片字节数组
	private byte[] imageBytes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.image_file_detail);
		// initViews must run first: readIntentExtras hides the delete button and loadImage uses
		// imageView, displayOptions and the initialised ImageLoader.
		initViews();
		readIntentExtras();
	}

	// 初始化
	private void initViews() {
		try {
			commitDialog = new CustomCommitDialog(this,
					getResources().getIdentifier("Theme_dialog", "style",
									getPackageName()));
			commitDialog.setCanceledOnTouchOutside(false);
			commitDialog.setCancelable(false);

			Button leftButton = (Button) findViewById(R.id.left_btn);
			TextView textView = (TextView) findViewById(R.id.middle_tv);
			Button rightButton = (Button) findViewById(R.id.right_btn);

			imageView = (ImageView) findViewById(R.id.file_detail_icon_iv);
			progressBar = (CircleProgress) findViewById(R.id.circle_progress);

			bottomMenu = (LinearLayout) findViewById(R.id.image_file_bottom_menu_ll);
			downloadButton = (Button) findViewById(R.id.file_detail_download_btn);
			deleteButton = (Button) findViewById(R.id.file_detail_delete_btn);
			deleteLine = findViewById(R.id.file_detail_delete_line);
			Button shareButton = (Button) findViewById(R.id.file_detail_share_btn);

			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			textView.setText(getResources().getString(R.string.file_detail));
			rightButton.setVisibility(View.INVISIBLE);

			leftButton.setOnClickListener(this);
			downloadButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);

			// The download button stays disabled until loadImage finds or finishes the cached
			// copy, or the download fails.
			bottomMenu.setVisibility(View.VISIBLE);
			// 初始时,下载按钮不可用
			downloadButton.setEnabled(false);

			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();
			// The loader is a process-wide singleton, so it is configured only the first time any
			// screen reaches this point.
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(
						this)
						.build();
				ImageLoader.getInstance().init(imageLoaderConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readIntentExtras() {
		try {
			if (getIntent() != null && getIntent().getExtras() != null) {
				extras = getIntent().getExtras();
				fileId = extras.getString("file_id", "");
				imagePath = extras.getString("image_path", "");
				userId = extras.getString("user_id", "");
				// With no "image_width" extra, thumbnails are requested at 80 by 80.
				imageWidth = getIntent().getIntExtra("image_width",
						80);
				cacheDir = Constants.ORG_IMG_CACHE_DIR;
			}
			// 如果不是自己的文件，隐藏删除按钮
			if (!userId.equals(MyApplication.getCurrentUserId())) {
				deleteButton.setVisibility(View.GONE);
				deleteLine.setVisibility(View.GONE);
			}
			loadImage();
			// GIF paths get no thumbnail bytes, so sharing them sends no image data.
			if (!imagePath.endsWith(".gif")) {
				ImageBytesThread ibt = new ImageBytesThread();
				ibt.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.file_detail_download_btn:
				// A tag means the cached file is complete and can be copied locally; without it,
				// after a failed download, the work goes to DownloadFileService instead.
				if (downloadButton.getTag() != null) {
					// 图片已缓存，保存到相册
					saveImage();
				} else {
					// 图片未缓存，启动服务下载
					startDownload(fileId, imagePath);
				}
				break;
			case R.id.file_detail_delete_btn:
				showDeleteDialog();
				break;
			case R.id.file_detail_share_btn:
				share(0, imagePath);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动service,下载文件
	 * 
	 * @param downloadUrl
	 */
	private void startDownload(String fileId, String downloadUrl) {
		Intent intent = new Intent(ImageFileDetailActivity.this,
				DownloadFileService.class);
		intent.putExtra("doc_id", fileId);
		intent.putExtra("file_url", downloadUrl);
		startService(intent);
	}

	/**
	 * 弹出删除对话框
	 */
	private void showDeleteDialog() {
		// The dialog was made non-cancelable in initViews, so these two buttons are the only way
		// to close it.
		commitDialog.showMessage(
				"提示",
				"确定删除该文件 ?",
				"确定", "取消", true);

		commitDialog.getCancelBtn().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						commitDialog.dismiss();
					}
				});

		commitDialog.getSureBtn().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion is asynchronous; the screen closes later, from the request
						// callback, only on success.
						deleteDoc(fileId);
						commitDialog.dismiss();
					}
				});
	}

	/**
	 * 显示图片
	 */
	private void loadImage() {
		try {
			String cacheFileUrl = "";
			try {
				// The cache file name is the MD5 of the full image URL appended to the cache
				// directory, so the same URL always maps to the same file and saveImage can find
				// it again.
				cacheFileUrl = cacheDir + MD5.toMD5(imagePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A path starting with "/" is a local file: it is shown directly, nothing is
			// downloaded and the download button stays disabled.
			if (imagePath.subSequence(0, 1).equals("/")) {
				imageView.setImageURI(Uri.parse(imagePath));
			} else {
				File file = new File(cacheFileUrl);
				if (file.exists()) {
					ImageLoader.getInstance().displayImage("file://" + cacheFileUrl, imageView,
							displayOptions);
					downloadButton.setEnabled(true);
					downloadButton.setTag("1");
				} else {
					// The download writes into the cache directory, so it must exist before the
					// request starts.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					// Shows a scaled thumbnail, e.g. "<url>?imageView/2/w/80/h/80", while the full
					// image downloads in the background.
					ImageLoader.getInstance().displayImage(
							imagePath + "?imageView/2" + "/w/" + imageWidth
									+ "/h/" + imageWidth, imageView,
							displayOptions);
					if (!"".equals(imagePath)) {
						new WiseHttp().download(imagePath, cacheFileUrl, true,
								new AjaxCallBack<File>() {
									@Override
									public void onStart() {
										super.onStart();
										progressBar.setVisibility(View.VISIBLE);
										progressBar.setProgress(1);
									}

									@Override
									public void onLoading(long count, long current) {
										super.onLoading(count, current);
										// Percentage of bytes received, e.g. 256 of 1024 gives 25.
										// If count is 0 the float division yields NaN or infinity,
										// which the cast turns into 0 or Integer.MAX_VALUE.
										progressBar
												.setProgress((int) ((float) current
														/ count * 100));
									}

									@Override
									public void onSuccess(File t) {
										super.onSuccess(t);
										progressBar.setVisibility(View.GONE);
										// Swaps the thumbnail for the full downloaded file.
										ImageLoader
												.getInstance()
												.displayImage("file://"
														+ t.getAbsolutePath(),
														imageView,
														displayOptions);
										// 成功时获取 下载成功，下载按钮可用
										downloadButton.setEnabled(true);
										downloadButton.setTag("1");
									}

									@Override
									public void onFailure(Throwable t, int errorNo,
											String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										progressBar.setVisibility(View.GONE);
										// 失败时获取
										downloadButton.setEnabled(true);
										downloadButton.setText("下载");
									}
								});

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片
	 */
	private boolean saveImage() {
		boolean isOk = false;
		try {
			// Rebuilds the same MD5-based cache path that loadImage downloaded into.
			String cacheFileUrl = cacheDir + MD5.toMD5(imagePath);
			File sourceFile = new File(cacheFileUrl);
			File destFile = new File(Constants.SAVE_ORG_IMG_PATH,
					imagePath.substring(imagePath.lastIndexOf("/") + 1));
			// Picks a free name: if "a.jpg" exists it tries "a(1).jpg", "a(2).jpg" and so on until
			// a name is unused.
			if (destFile.exists()) {
				int i = 0;
				do {
					i++;
					String fileName = imagePath.substring(imagePath
							.lastIndexOf("/") + 1);
					String fileNamePrefix = fileName.substring(0,
							fileName.lastIndexOf("."));
					String fileNameSuffix = fileName.substring(fileName
							.lastIndexOf("."));
					destFile = new File(Constants.SAVE_ORG_IMG_PATH,
							fileNamePrefix + "(" + i + ")" + fileNameSuffix);
				} while (destFile.exists());
			}

			FileInputStream input = new FileInputStream(sourceFile);
			FileOutputStream output = null;
			try {
				try {
					output = new FileOutputStream(destFile);
					byte[] buf = new byte[1024 * 512];
					int bytesRead;
					while ((bytesRead = input.read(buf)) != -1) {
						output.write(buf, 0, bytesRead);
					}
				} finally {
					if (output != null) {
						output.close();
					}
				}
			} finally {
				input.close();
				// Sits in the finally block, so the media scanner is asked to index the target
				// even when the copy throws.
				Intent scanIntent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				scanIntent.setData(Uri.fromFile(destFile));
				sendBroadcast(scanIntent);
			}
			/*
			 * 保存成功时，发送广播通知下载结果
			 */
			Intent downloadIntent = new Intent(MyApplication.ACTION_DOWNLOAD_RESULT);
			downloadIntent.putExtra("doc_id", fileId);
			downloadIntent.putExtra("result", "0");
			this.sendBroadcast(downloadIntent);
			// 弹出Toast 提示 图片保存成功
			Toast.makeText(this,
					"图片已经保存 (相册 > E-MBA)",
					Toast.LENGTH_SHORT).show();

			isOk = true;
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
			Toast.makeText(this, "出错了:(", Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}

	/** 分享文件到微信 **/
	private void share(int flag, String url) {
		try {
			// Shares the image URL as a webpage with the app name plus a fixed suffix as title,
			// the file name after the last "/" as description, and the thumbnail bytes if already
			// fetched.
			String value = WeChatShare
					.shareWebpage(
							this,
							flag,
							0,
							url,
							getResources().getString(R.string.app_name)
									+ "文件链接分享",
							imagePath.contains("/") ? imagePath
									.substring(imagePath.lastIndexOf("/") + 1)
									: "", imageBytes);
			// WeChatShare returns "-1" when the installed WeChat cannot share and "-2" when it is
			// not installed; other values show nothing.
			if (value.equals("-1")) {
				Toast.makeText(this, "您的微信版本不支持分享!", Toast.LENGTH_SHORT)
						.show();
			} else if (value.equals("-2")) {
				Toast.makeText(this, "您没有安装微信无法进行微信分享!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			getApplicationContext();
			// When sharing throws, the exception message is put on the clipboard.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(e.getMessage());
		}
	}

	/**
	 * 请求服务器删除文件接口
	 * 
	 * @param docId
	 */
	private void deleteDoc(final String docId) {
		try {
			AjaxCallBack<String> ajaxRequestCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					try {
						JSONObject jsonObject = new JSONObject(
								ResponseDecoder.decode(s));
						// The decoded response's "result" equal to "0" means the server deleted
						// the file; any other value leaves the screen open with no message.
						if ("0".equals(jsonObject.getString("result"))) {
							// 删除成功
							Intent intent = new Intent();
							intent.putExtra("file_id", docId);
							// Returns the deleted file id to the caller with result code 0 before
							// closing.
							setResult(0, intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			};
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", MyApplication.getCurrentUserId());
			jsonObject.put("doc_id", docId);
			// The request names the current user, the document and the "fileDel" action;
			// ApiRequest sends it to the server.
			jsonObject.put("action", "fileDel");
			ApiRequest.postToServer(jsonObject.toString(), ajaxRequestCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取缩略图字节数据，供分享使用
	private class ImageBytesThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Uses the same square thumbnail URL that loadImage displays, so the shared
				// preview matches the screen.
				String imagePathUrl = imagePath + "?imageView/2/w/" + imageWidth
						+ "/h/" + imageWidth;
				URL u = new URL(imagePathUrl);
				HttpURLConnection conn = (HttpURLConnection) u
						.openConnection();
				InputStream in = null;
				try {
					in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					// The whole response is buffered in memory and then stored in the shared
					// field, which share reads on the UI thread without waiting for this thread.
					imageBytes = out.toByteArray();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Runs whether or not the read succeeded, so the connection is always released
					// once it was opened.
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
