/*
 * Shows a page in an HTML5WebView set up from the launching intent's type, name and URL extras,
 * and lets the user save a long-pressed image to external storage. The activity's Handler is given
 * to the web view, which can post codes to close the screen, force landscape or portrait, or show
 * or hide the right-hand title button. Saving runs on a worker thread that downloads over HTTP. It
 * then returns to the UI thread for the media-scan broadcast and the toasts. Web view state is
 * saved and restored across recreation, and the view is detached and destroyed in onDestroy.
 */
package com.lanlelia.nvchuang.jiang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanlelia.nvchuang.common.HTML5WebView;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends BaseActivity{
	/**
	 * Intent extra keys. The type value is a numeric string that onCreate parses, so TYPE_NORMAL
	 * "0" reaches configureTitleBar as 0.
	 */
	public static String EXTRA_TYPE = "type";
	public static String EXTRA_URL = "url";
	public static String EXTRA_NAME = "name";
	public static String TYPE_NORMAL = "0";
	public static  String TYPE_SPECIAL = "1";
	private HTML5WebView webView;
	private String imageUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			MyApplication.getInstance().addActivity(this);
			webView = new HTML5WebView(this,handler);
			// A missing or non-numeric type makes parseInt throw, and the outer catch then skips
			// all remaining setup, setContentView included.
			webView.configureTitleBar(Integer.parseInt(getIntent().getStringExtra(EXTRA_TYPE)),getIntent().getStringExtra(EXTRA_NAME),getIntent().getStringExtra(EXTRA_URL));
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				 @Override
				 public boolean onLongClick(View v) {
					 Log.d("xlh", "OnLongClickListener");
						final WebView.HitTestResult hitResult = webView.getHitTestResult(); 
	                  // Only image hits open the save dialog and consume the long press; any other
	                  // hit returns false so default handling continues.
	                  if (hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
	                         imageUrl = hitResult.getExtra();
	                         Log.d("xlh", imageUrl);
	                         AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
	                         builder.setMessage("要保存图片到本地吗？");
	                         builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
	                        	 public void onClick(DialogInterface dialog, int which) { 
	                        		 imageUrl = hitResult.getExtra();
	                        		 // saveImage opens a network connection, which Android does
	                        		 // not allow on the main thread, so it runs on a new thread.
	                        		 Thread thread = new Thread(new Runnable() {
	                        			 @Override
	                        			 public void run() {
	                        				 saveImage(imageUrl);
	                        			 }
	                        		 });
	                        		 thread.start();
	                        	 } 
	                         });
	                         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
	                        	 public void onClick(DialogInterface dialog, int which) { 
	                        	 }
	                         });
	                         builder.create().show();
	                         return true; 
	                  }
					return false;
				 }
			});
			// After recreation the saved history is restored instead of loading the intent URL
			// again.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}else{
				webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
			}
			setContentView(webView.getLayout());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Downloads mPath into a folder under external storage, naming the file after the last path
	 * segment without its query; for example, ".../img/a.jpg?w=1" is saved as "a.jpg".
	 */
	public void saveImage(String mPath){
		Log.d("xlh", mPath);
		try{
			/**
	         * 指定路径并建立文件
	         */
	        File path = new File(Environment.getExternalStorageDirectory(), "女创");
	        if (!path.exists()) {
	            path.mkdir();
	        }
			String[] s = mPath.split("/"); 
			Log.d("xlh", s[s.length-1]);
			String[] s1 = s[s.length-1].split("[?]");
			
			Log.d("xlh", s1[0]);
			File picPath =new File(path,s1[0]);
			URL url = new URL(mPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				// Only status 200 yields a stream; any other code throws IOException, and the
				// outer catch then reports failure.
				if(conn.getResponseCode()==200){
					is = conn.getInputStream();    //获取输入流
				}
				if(is == null){
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				byte[] buffer = new byte[4096];
				int len = 0;
				fos = new FileOutputStream(picPath);
				while((len = is.read(buffer))!=-1){
					fos.write(buffer, 0 , len);   
				}
				fos.close();
			}finally{
				if(fos != null){
					try{ fos.close(); }catch(IOException e){}
				}
				if(is != null){
					try{ is.close(); }catch(IOException e){}
				}
				conn.disconnect();
			}
			//刷新通知图库
			scanMediaFile(picPath);
			
		}catch (Exception e){
			// This runs on the worker thread, so the failure toast is posted to the UI thread.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(getBaseContext(), "保存失败", Toast.LENGTH_SHORT).show();
				}
			});
	    	e.printStackTrace();
		}
	}
	
	/**
	 * 刷新图库
	 * @param file
	 */
    private void scanMediaFile(final File file){
    	// Asks the media scanner to index the saved file and shows the success toast, both posted
    	// to the UI thread because saveImage calls this from its worker thread.
    	runOnUiThread(new Runnable(){
			@Override
			public void run() {
				WebViewActivity.this.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				Toast.makeText(getBaseContext(), "保存成功", Toast.LENGTH_SHORT).show();
			}
    	});
    }
    
	/**
	 * Created with the activity and passed to the web view in onCreate. Code 0 closes any custom
	 * view and finishes, 1 forces landscape, 2 forces portrait, and 15 sets the right button's
	 * visibility.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				switch (msg.what) {
				case 0:
					 if (webView.isCustomViewShowing()) {
						 webView.hideCustomView();
					 }
					finish();
					break;
				case 1:
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					break;
				case 2:
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
				case 15:
					// obj must be a Boolean; anything else throws ClassCastException, which is
					// only logged.
					boolean showRightBtn = (Boolean)msg.obj;
					webView.setRightBtnVisible(showRightBtn);
					break;
				default:
					break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		};
	};
	
	@Override   
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			// Stores the web view's history in the bundle that onCreate and onRestoreInstanceState
			// read back.
			webView.saveState(outState);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try{
			webView.restoreState(savedInstanceState);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			webView.getSettings().setBuiltInZoomControls(true);
			webView.stopLoading();
			// The web view is removed from its parent so it is no longer in the view hierarchy
			// when it is destroyed.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On back, the page stops and reloads, the UI thread sleeps 200 ms, and any custom view is
		// hidden. The event is then always passed to super.onKeyUp, whatever happened above.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				webView.stopLoading();
				webView.reload();
				 try {  
			            Thread.sleep(200);  
			        } catch (InterruptedException e) {  
			            e.printStackTrace();  
			        } 
				 if (webView.isCustomViewShowing()) {
					 webView.hideCustomView();
				 }
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}
}
