/*
 * Full-screen viewer for one image, passed as "image_url" in the launching intent, with a save
 * button and tap or back to close. A URL starting with "/" is shown directly as a local file;
 * otherwise the image is looked up in the original-image cache under the MD5 of its URL. A cache
 * hit is displayed and saving is enabled. A miss shows a small thumbnail, downloads the original
 * into that cache path with a progress ring, and swaps it in when done. Saving copies the cached
 * file to the public save folder and asks the media scanner to index it.
 */
package com.lanlelia.nvchuang.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CircleProgress;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.photoview.PhotoView;
import com.lanlelia.nvchuang.photoview.PhotoViewAttacher;
import com.tencent.qalsdk.util.MD5;

import http.AjaxCallBack;
import http.WiseHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：大图查看
 */
public class OriginalImageActivity extends Activity{

	DisplayImageOptions displayOptions;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private final String storageRoot = getStorageRoot();
	public String getStorageRoot() {
		// Returns the external storage directory when media is mounted, otherwise the system root
		// directory, as a path string.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			sdDir = Environment.getRootDirectory();
		}
		return sdDir.toString();
	}

	private String imageUrl,cacheDir;
	private int imageWidth;
	private Button saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.original_image);
		ImageLoaderConfiguration config = null;
		// The shared loader is initialised with default settings only if no other screen has done
		// so, since displayImage below needs a configured loader.
		if (!ImageLoader.getInstance().isInited()) {
			config = new ImageLoaderConfiguration.Builder(this).build();
			ImageLoader.getInstance().init(config);
		}

		if (getIntent() != null) {
			// 获取intent的值
			imageUrl = getIntent().getStringExtra("image_url");
			imageWidth = getIntent().getIntExtra("image_width", 80);
			cacheDir = Constants.ORG_IMG_CACHE_DIR;
		}

		// Missing or failed loads show defaultpic; images are cached in memory and on disk and
		// rotated according to their EXIF data.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.defaultpic)
		.showImageOnFail(R.mipmap.defaultpic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		PhotoView photoview = (PhotoView) findViewById(R.id.image);
		final CircleProgress progressView = (CircleProgress) findViewById(R.id.circle_progress);
		RelativeLayout bottomRelativeLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
		bottomRelativeLayout.setBackgroundColor(0x66484848);
		saveButton = (Button) findViewById(R.id.save_image_btn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String localFileName = "";
				try {
					// This is the same cache path the download writes to, so saving only works
					// once the original is cached, which is why the button stays disabled until
					// then.
					localFileName = cacheDir + MD5.toMD5(imageUrl);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				File srcFile = new File(localFileName);

				File destFile = new File(Constants.SAVE_ORG_IMG_PATH, generateImageFileName());

				copyFile(srcFile, destFile);
			}
		});

		// A null URL becomes empty so that startsWith and the MD5 call below get a string; an
		// empty URL also skips the download.
		if (imageUrl == null) {
			imageUrl = "";
		}
		String localFileName = "";
		try {
			localFileName = cacheDir + MD5.toMD5(imageUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (imageUrl.startsWith("/")) {
			photoview.setImageURI(Uri.parse(imageUrl));
		} else {
			File file = new File(localFileName);
			if (file.exists()) {
				ImageLoader.getInstance().displayImage("file://" + localFileName, photoview,
						displayOptions);
				saveButton.setEnabled(true);

			} else {
				// Saving stays off until the original arrives. The interim preview puts the width
				// into the URL twice; for example, width 80 appends "?imageView2/1/w/80/h/80".
				saveButton.setEnabled(false);

				// The cache folder may not exist yet, and it must exist before the download can
				// write into it.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// 先显示缩略图
				ImageLoader.getInstance().displayImage(imageUrl + "?imageView2/1/w/" + imageWidth
						+ "/h/" + imageWidth, photoview, displayOptions);
				
				// 下载原图到本地缓存，完成后替换显示
				if (!"".equals(imageUrl)) {
					WiseHttp httpUtil = new WiseHttp();
					httpUtil.download(imageUrl, cacheDir + MD5.toMD5(imageUrl), true, new AjaxCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							progressView.setVisibility(View.VISIBLE);
							progressView.setProgress(1);
						}
						
						@Override
						public void onLoading(long total, long loaded) {
							super.onLoading(total, loaded);
							// Percentage of bytes received: 512 of 2048 gives (512/2048)*100 = 25.
							int current = (int) ((float)loaded / total * 100);
							progressView.setProgress(current);
						};
						
						@Override
						public void onSuccess(File downloaded) {
							super.onSuccess(downloaded);
							progressView.setVisibility(View.GONE);
							saveButton.setEnabled(true);
							ImageLoader.getInstance().displayImage("file://" + downloaded.getAbsolutePath(), photoview,
									displayOptions);
						};
						
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							progressView.setVisibility(View.GONE);
							saveButton.setEnabled(false);
						};
					});
				}
			}
		}

		photoview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.scale_out);
			}
		});
	}

	/**
	 * Copies in 512 KB chunks, closing the output and then the input even on error, then
	 * broadcasts a media-scan request for dest so the gallery lists it. On any IOException,
	 * including a missing source, it shows an error toast and returns false.
	 */
	private boolean copyFile(File src, File dest) {
		try {
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = null;
			try {
				try {
					out = new FileOutputStream(dest);
					byte[] buf = new byte[512 * 1024];
					int bytesRead;
					while ((bytesRead = in.read(buf)) != -1) {
						out.write(buf, 0, bytesRead);
					}
				} finally {
					if (out != null) {
						out.close();
					}
				}
			} finally {
				in.close();
			}

			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			Uri uri = Uri.fromFile(dest);
			intent.setData(uri);
			sendBroadcast(intent);
			Toast.makeText(OriginalImageActivity.this,
					"\u56fe\u7247\u5df2\u7ecf\u4fdd\u5b58 (\u76f8\u518c > E-MBA)", Toast.LENGTH_SHORT).show();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(OriginalImageActivity.this, "\u51fa\u9519\u4e86:(", Toast.LENGTH_SHORT)
					.show();
		}
		return false;
	}

	private String generateImageFileName() {
		// Produces cloud_community_<millis>.jpg; two saves in the same millisecond would share a
		// name.
		return "cloud_community_" + System.currentTimeMillis() + ".jpg";
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back closes the screen with the same scale-out animation as a tap on the image, and the
		// event still goes to super afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.scale_out);
			break;
		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

}
