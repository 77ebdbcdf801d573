/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent, opening
 * at a given index, and lets the user save the full-size original of the visible page. onCreate
 * reads the extras and wires the pager, the dot indicator and the save button. The inner adapter
 * builds one page per URL. It shows a local path directly; for a remote URL it shows the cached
 * original, or a resized thumbnail while the original downloads into the original-image cache.
 * savableUrls, shared by the adapter callbacks and updateSaveButton, records which URLs have their
 * original on disk and so decides whether saving is enabled. Saving copies that cached file into
 * the public save folder and asks the media scanner to index it.
 */
package com.lanlelia.nvchuang.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanlelia.nvchuang.viewpagerindicator.CirclePageIndicator;
import com.lanlelia.nvchuang.viewpagerindicator.HackyViewPager;
import com.lanlelia.nvchuang.viewpagerindicator.PageIndicator;
import com.tencent.qalsdk.util.MD5;

import http.AjaxCallBack;
import http.WiseHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片查看维护类
 */
public class ImagePagerActivity extends Activity {

	HackyViewPager pager;// 充当Viewpager的容器pager
	private ArrayList<String> imageUrls;// 图片的url组成集合imageUrls
	PageIndicator indicator;// 滑动点点组件
	/**
	 * Index of the page to open: the "position" extra, 0 when absent, replaced by STATE_POSITION
	 * when the activity is recreated.
	 */
	private int position;// 为第几张图片的标记
	DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 异步加载图片，显示图片
	/**
	 * Width put into the thumbnail query: the "image_width" extra, or 100 when absent.
	 */
	private int imageWidth;
	private Button saveImageButton;
	/**
	 * URLs are added when the original is found in the cache or its download succeeds, and removed
	 * when a download fails. Local paths are never added, so the save button stays disabled on
	 * their pages.
	 */
	private final Set<String> savableUrls = new HashSet<String>();// 原图已在本地的图片地址
	/**
	 * Each original is stored at this directory plus the MD5 of its URL, joined with no separator.
	 * The value must therefore end with one, as the path that MyApplication assigns does.
	 */
	private String orgImageCacheDir;
	/**
	 * Computed once when the activity object is constructed, before onCreate runs.
	 */
	private final String storageDir = getStorageDir();// 获得sd卡的路径

	/**
	 *
	 * @return 以string类型返回sd卡路径
	 */
	public String getStorageDir() {
		String sdState = android.os.Environment.getExternalStorageState();// 判断sd卡是否存在
		// Falls back to the system root directory when external storage is not mounted.
		File file = sdState.equals(android.os.Environment.MEDIA_MOUNTED) ? android.os.Environment
				.getExternalStorageDirectory() : android.os.Environment
				.getRootDirectory();
		return file.toString();// 返回sd卡路径
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 请求创建一个无标题栏的Activity
		setContentView(R.layout.ac_image_pager);

		/*
		 * 判断图片加载器imageLoader是否被初始化
		 */
		if (!ImageLoader.getInstance().isInited()) {
			// The image loader is a process-wide singleton, so it is configured with defaults only
			// if no earlier screen has initialised it.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).build();
			ImageLoader.getInstance().init(config);
		}

		imageUrls = new ArrayList<String>();

		/*
		 * 读取传进来的数据
		 */
		if (getIntent() != null) {
			// Replaces the empty list with the "images" extra; later lookups index this list by
			// pager position.
			imageUrls = getIntent().getStringArrayListExtra("images");
			position = getIntent().getIntExtra("position", 0);
			imageWidth = getIntent().getIntExtra("image_width", 100);
			orgImageCacheDir = Constants.ORG_IMG_CACHE_DIR;
		}

		// After recreation the saved page overrides the extra, so rotating the screen keeps the
		// page the user was on.
		if (savedInstanceState != null) {
			// 得到标记数据
			position = savedInstanceState.getInt("STATE_POSITION");
		}

		// An empty URI or a failed load shows the default picture. Results are cached in memory
		// and on disk, and EXIF orientation is applied.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic)// 设置默认图片
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		/*
		 * 设置Viewpager
		 */
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));// 设置适配器
		// Comes after setAdapter so the pager already has pages to move to.
		pager.setCurrentItem(position);// 设置当前为第几张图片
		/*
		 * 设置indicator组件——即滑动点点
		 */
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator reads its page count from the pager, so it is bound only after the adapter
		// is set.
		indicator.setMyViewPager(pager);
		indicator.setCurrentItem(position);

		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
		bottomLayout.setBackgroundColor(0x66484848);

		saveImageButton = (Button) findViewById(R.id.save_image_btn);
		saveImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存图片
				String imageUrl = imageUrls.get(pager.getCurrentItem());
				// Rebuilds the same cache path the adapter downloads to. The button is enabled
				// only when this URL is in savableUrls, that is, when the file was found or
				// downloaded.
				String orgFilePath = orgImageCacheDir
						+ MD5.toMD5(imageUrl);
				File orgFile = new File(orgFilePath);
				// The name carries the current time in milliseconds; at millisecond 123 it would
				// be cloud_community_123.jpg.
				File saveFile = new File(Constants.SAVE_ORG_IMG_PATH, newSaveFileName());
				copyFile(orgFile, saveFile);
			}
		});
	}
	/**
	 * activity结束后执行的操作
	 */
	@Override
	protected void onDestroy() {

		pager.getCurrentItem();// 获得当前图片的位置
		super.onDestroy();
	}

	/**
	 * Records the visible page so onCreate can reopen it after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 设置标识参数
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

	/**
	 * 图片适配器
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * The same list object as imageUrls, so index i here matches imageUrls.get(i) in the save
		 * handler and updateSaveButton.
		 */
		private ArrayList<String> images;
		private LayoutInflater inflater;

		public ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return images == null ? 1 : images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			// Inflated without attaching; the page is added to the pager further down so it can be
			// returned as its own key.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);

			final PhotoView image = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final CircleProgress circleProgress = (CircleProgress) imageLayout
					.findViewById(R.id.circle_progress);
			// 当前位置的图片地址
			final String imageUrl = images.get(position);
			// 下载的大图路径
			String imageFilePath= "";
			try {
				// If hashing throws, the path stays empty and the existence check below looks at
				// that empty path.
				imageFilePath = orgImageCacheDir
						+ MD5.toMD5(imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A URL whose first character is '/' is treated as a local file and displayed
			// directly, with no cache lookup and no download.
			String head= (String) imageUrl.subSequence(0, 1);
			if(head.equals("/"))
				// 第一步 显示本地拍照获取或者选择图片
				image.setImageURI(Uri.parse(imageUrl));
			else
			{
				File orgFile=new File(imageFilePath);
				// The original is already cached: show it from disk, and mark the URL savable.
				if (orgFile.exists()) {
					imageLoader.displayImage("file://" + imageFilePath, image, displayOptions);
					savableUrls.add(imageUrl);
					// Refreshes the button for the page currently visible, which need not be the
					// page being built, because the pager also prepares the neighbouring pages.
					updateSaveButton();
				} else {
					// 本地没有缓存 第一步首先先显示缩略图
					updateSaveButton();
					// 将缩略图显示在屏幕上
					if (!orgFile.getParentFile().exists()) {
						// Creates the cache directory so the download below has a place to write.
						orgFile.getParentFile().mkdirs();
					}
					// Shows a resized version first: with width 100 the requested URL is the image
					// URL followed by ?imageView/2/w/100/q/100.
					imageLoader.displayImage(imageUrl
							+ "?imageView/2/w/" + imageWidth + "/q/100", image, displayOptions);

//              第二步下载高清原图
			if (!"".equals(imageUrl)) {
				// Downloads the original to the same MD5-named path that the cache check and the
				// save handler use.
				WiseHttp wiseHttp = new WiseHttp();
				wiseHttp.download(imageUrl, orgImageCacheDir
						+ MD5.toMD5(imageUrl), true,
						new AjaxCallBack<File>() {

							@Override
							public void onStart() {// 开始下载的时候显示带下载的百分比
								super.onStart();
								circleProgress
										.setVisibility(View.VISIBLE);
								// Starts the ring at 1 so it is visible before the first progress
								// report arrives.
								circleProgress.setProgress(1);
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								// Converts bytes received into a percentage; 250 of 1000 bytes
								// gives 25.
								circleProgress
										.setProgress((int) (((float) current / count) * 100));
							}

							@Override
							public void onSuccess(File t) {// 完成后显示高清大图
								super.onSuccess(t);
								circleProgress
										.setVisibility(View.GONE);
								// Marks the URL savable before swapping the thumbnail for the
								// downloaded file.
								savableUrls.add(imageUrl);
								updateSaveButton();
								imageLoader.displayImage("file://"
										+ t.getAbsolutePath(), image,
										displayOptions);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								circleProgress
										.setVisibility(View.GONE);
								// Removing the URL keeps saving disabled for a page whose original
								// never arrived.
								savableUrls.remove(imageUrl);
								updateSaveButton();
							}
						});
			}}
			}
			((ViewPager) view).addView(imageLayout, 0);

			// Tapping the image closes the viewer with the same animation as the back key.
			image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View tappedView, float x, float y) {
					finish();
					overridePendingTransition(R.anim.no_change,
							R.anim.scale_out);
				}
			});

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so equality with the view
			// is enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Runs as the visible page changes, keeping the save button in step with the new page.
			super.setPrimaryItem(container, position, object);
			updateSaveButton();
		}
	}



	/**
	 * 文件的拷贝方法文件的复制
	 *
	 * @param oldfile
	 *            源文件
	 * @param newfile
	 *            目标文件
	 * @return 成功与否
	 */
	private boolean copyFile(File oldfile, File newfile) {
		// An IOException, including a missing source file, shows an error toast and returns false,
		// and no media-scan broadcast is sent.
		try {
			/*
			 * 以FileInputStream读入要复制的文件
			 */
			FileInputStream inStream = new FileInputStream(oldfile);
			try {
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newfile);
					// Copies in 512 KiB chunks, 524288 bytes per read.
					byte[] buffer = new byte[1024 * 512];
					int byteRead;
					/*
					 * 文件结束返回 -1
					 */
					while ((byteRead = inStream.read(buffer)) != -1) {
						/*
						 * 读入到输出流中
						 */
						fs.write(buffer, 0, byteRead);
					}
				} finally {
					// The output stream is closed in its own finally before the input's, so both
					// get closed even when a write throws.
					if(fs != null)
						fs.close();
				}
			} finally {
				inStream.close();
			}
			//通知图库更新
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// A media-scanner broadcast for the new file lets gallery apps list it.
			Uri uri = Uri.fromFile(newfile);
			intent.setData(uri);
			sendBroadcast(intent);
			Toast.makeText(this, "图片已经保存 (相册 > E-MBA)", Toast.LENGTH_SHORT).show();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "出错了:(", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Save is enabled only when the URL of the visible page has its original on disk.
	 */
	private void updateSaveButton() {
		String imageUrl = imageUrls.get(pager.getCurrentItem());
		saveImageButton.setEnabled(savableUrls.contains(imageUrl));
	}

	private String newSaveFileName() {
		return "cloud_community_" + System.currentTimeMillis() + ".jpg";
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Android defines key code 4 as KeyEvent.KEYCODE_BACK, so releasing back closes the viewer
		// with the scale-out animation.
		if (keyCode == 4) {
			this.finish();
			overridePendingTransition(R.anim.no_change, R.anim.scale_out);
		}
		return super.onKeyUp(keyCode, event);
	}
}
