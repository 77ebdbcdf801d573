/*
 * Shows a full-size picture from a local file, can download a copy from a URL into a local path,
 * and lets the user save that path's file into a gallery folder. Intent extras drive the screen:
 * "filePath" is displayed first, "image_url" is downloaded to "image_path", and "is_show" decides
 * whether the save button appears. While the download runs, the progress overlay is shown and
 * saving is disabled. Success displays the downloaded file and re-enables saving, while failure
 * hides the overlay and keeps saving disabled. Tapping the image or releasing the back key closes
 * the screen with a scale-out animation.
 */
package com.lanlelia.nvchuang.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CircleProgress;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import http.AjaxCallBack;
import http.WiseHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is used to display big original pic.
 */
public class DisplayOrgPicActivity extends BaseActivity {
	private boolean debug = false;
	private ImageView orgPicView;
	private Button saveButton;
	private DisplayImageOptions displayOptions;
	/**
	 * Computed during field initialization, before onCreate runs; getStorageDir reads only
	 * Environment state, so it does not need the activity to be created.
	 */
	private final String storageRoot = getStorageDir();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_display_org_pic);

		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.defaultpic)
		.showImageOnFail(R.mipmap.defaultpic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();	

		// The image loader is a process-wide singleton, so it is configured here only if no other
		// screen has already initialized it.
		if(!ImageLoader.getInstance().isInited())
		{
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();  
			ImageLoader.getInstance().init(config);  
		}

		initView();	
	}
	
	public void initView() {		
		final String fileName = getIntent().getStringExtra("filePath");
		final String imagePath = getIntent().getStringExtra("image_path");
		String imageUrl = getIntent().getStringExtra("image_url");
		
		if (debug) {
			Log.d("llh", "initVew : " + fileName + "\n " 
					+ imagePath + "\n" + imageUrl);
		}
		
		orgPicView = (ImageView)findViewById(R.id.iv_org_pic);
		ImageLoader.getInstance().displayImage("file://" + fileName, orgPicView, displayOptions);
		
		RelativeLayout bottomRL = (RelativeLayout)findViewById(R.id.bottom_rl);
		bottomRL.setBackgroundColor(0x66484848);
		
		saveButton = (Button)findViewById(R.id.save_image_btn);				
		// A missing "is_show" extra defaults to 1, so the button is visible unless the caller
		// passes another value.
		if (1 == getIntent().getIntExtra("is_show", 1)) {		
			saveButton.setVisibility(View.VISIBLE);
		} else {			
			saveButton.setVisibility(View.GONE);
		}
		
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {					
				// A timestamped name keeps each save distinct; the copy source is image_path, the
				// download target, not the file displayed at first.
				File saveFile = new File(Constants.SAVE_ORG_IMG_PATH, createFileName());
				copyFile(new File(imagePath), saveFile);
			}
		});
				
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.circle_progress_rl);
		final CircleProgress circleProgress = (CircleProgress)findViewById(R.id.circle_progress);

		// The download starts only when image_url differs from the empty string.
		if (!"".equals(imageUrl)) {
			WiseHttp wiseHttp = new WiseHttp();
			wiseHttp.download(imageUrl, imagePath, true, new AjaxCallBack<File>() {					
				@Override
				public void onStart() {
					super.onStart();
					layout.setVisibility(View.VISIBLE);
					circleProgress.setProgress(1);
					// Saving stays disabled while the file at image_path is still being written.
					saveButton.setEnabled(false);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					// For example, 250000 of 1000000 bytes gives a ratio of 0.25 and progress 25.
					float mRatio = (float)current/count;
					circleProgress.setProgress((int)(mRatio*100));
				}

				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);					
					layout.setVisibility(View.GONE);
					// Shows the downloaded file in the same view that held the first image.
					ImageLoader.getInstance().displayImage("file://" + t.getAbsolutePath(), orgPicView, displayOptions);
					saveButton.setEnabled(true);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					layout.setVisibility(View.GONE);
					saveButton.setEnabled(false);
					Toast.makeText(DisplayOrgPicActivity.this, "加载失败:(", Toast.LENGTH_SHORT).show();						
				}
			});		
		}			
		

		orgPicView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.scale_out);
			}	
		});
	}
	
	public String getStorageDir() {
		// Falls back to the system root directory when external storage is not mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String dir;   
		if (sdCardExist) {
			dir = Environment.getExternalStorageDirectory().toString(); 
		} else {
			dir = Environment.getRootDirectory().toString();
		}
		return dir;        
	}
	
    private boolean copyFile(File srcFile, File destFile) {
        boolean result = false;  
        
        try {
            FileInputStream in = new FileInputStream(srcFile);  
            // The nested try/finally blocks close the output stream and then the input stream,
            // even when a read or write throws; data moves in 512 KB chunks.
            try {
                FileOutputStream out = new FileOutputStream(destFile);  
                try {
                    byte[] buf = new byte[1024*512];  
                    int len;  
                    while ((len = in.read(buf)) != -1){  
                        out.write(buf, 0, len);  
                    }  
                } finally {
                    out.close();  
                }
            } finally {
                in.close();
            }     
            // update the multi media database
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
            Uri uri = Uri.fromFile(destFile);  
            intent.setData(uri);  
            sendBroadcast(intent);				
				
            Toast.makeText(DisplayOrgPicActivity.this, "图片已经保存 (相册 > NvChuang)", Toast.LENGTH_SHORT).show();
            result = true;
        } catch (IOException e) { 
            e.printStackTrace();
            Toast.makeText(DisplayOrgPicActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
        }          
        return result;  
    }
	
    private String createFileName() {
        return "cloud_community_" + System.currentTimeMillis() + ".jpg";
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// After finishing for the back key, the event is still passed to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.scale_out);
		}
		return super.onKeyUp(keyCode, event);
	}
}
