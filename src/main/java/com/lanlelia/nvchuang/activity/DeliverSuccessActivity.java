/*
 * Shown after an article or activity is published, offering ways to share it. initView reads the
 * post's details from the intent extras and builds the share text. It shows the community entry
 * only when the user has joined at least one community, and it starts ImageDownloadThread to fetch
 * a thumbnail in the background. onClick then shares through the WeChatShare helper, a text
 * message, the clipboard, the community picker or a web preview. The thumbnail bytes reach shareTo
 * only once the thread has set them.
 */
package com.lanlelia.nvchuang.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.MyRoundedBitmapDisplayer;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布成功
 */
public class DeliverSuccessActivity extends BaseActivity implements OnClickListener {
	
	//参数
	public static String extraId = "id";
	public static String extraTitle = "title";
	public static String extraContent = "content";
	public static String extraImage = "image";
	public static String extraType = "type";
	public static String extraUrl = "url";
	public static String extraStartTime = "start_time";
	public static String extraEndTime = "end_time";
	public static String extraSite = "site";
	
	//后缀
	public static String userPathSuffix = "/user_id/" + MyApplication.getCurrentUserId();
	//web 页面模式
	public static String defaultWebMode = "0";
	//图片加载选项
	private DisplayImageOptions displayOptions;
	//微信分享图片
	private byte[] imageBytes = null;
	
	/**
	 * Filled from the intent extras in initView, each defaulting to an empty string when missing.
	 */
	private String articleTitle;
	private String contentHtml;
	private String imageUrl;
	private String articleType;
	private String shareUrl;
	private String shareText;
	private String articleId;
	private String startTime;
	private String endTime;
	private String siteName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.deliver_success);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		try {
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.defaultpic)
			.showImageForEmptyUri(R.mipmap.defaultpic)
			.showImageOnFail(R.mipmap.defaultpic)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new MyRoundedBitmapDisplayer(30,5, Color.LTGRAY,2f)) //设置成圆角图片
			.build();
			
			// The shared ImageLoader gets a default configuration only if it has not been
			// initialised already.
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
				ImageLoader.getInstance().init(configuration);
			}
			MyActivitiesActivity.needRefresh = true;
			
			Button leftBtn = (Button) findViewById(R.id.left_btn);
			TextView titleTv = (TextView) findViewById(R.id.middle_tv);
			Button rightBtn = (Button) findViewById(R.id.right_btn);
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			leftBtn.setOnClickListener(this);
			titleTv.setText("发布成功");
			
			RelativeLayout moment_rl = (RelativeLayout) findViewById(R.id.deliver_success_moment_rl);
			RelativeLayout friends_rl = (RelativeLayout) findViewById(R.id.deliver_success_friends_rl);
			RelativeLayout sms_rl = (RelativeLayout) findViewById(R.id.deliver_success_sms_rl);
			RelativeLayout link_rl = (RelativeLayout) findViewById(R.id.deliver_success_link_rl);
			LinearLayout preview_ll = (LinearLayout) findViewById(R.id.deliver_success_preview_ll);
			TextView preview_tv = (TextView) findViewById(R.id.deliver_success_preview_tv);
			RelativeLayout community_rl = (RelativeLayout) findViewById(R.id.deliver_success_community_rl);
			ImageView community_iv = (ImageView) findViewById(R.id.deliver_success_community_iv);
			
			moment_rl.setOnClickListener(this);
			friends_rl.setOnClickListener(this);
			sms_rl.setOnClickListener(this);
			link_rl.setOnClickListener(this);
			preview_ll.setOnClickListener(this);
			community_rl.setOnClickListener(this);
			
			Bundle bundle = getIntent().getExtras();
			articleId = bundle.getString(extraId, "");
			articleTitle = bundle.getString(extraTitle, "");
			contentHtml = bundle.getString(extraContent, "");
			imageUrl = bundle.getString(extraImage, "");
			articleType = bundle.getString(extraType, "");
			shareUrl = bundle.getString(extraUrl, "");
			startTime = bundle.getString(extraStartTime, "");
			endTime = bundle.getString(extraEndTime, "");
			siteName = bundle.getString(extraSite, "");
			
			String myCommunity = MyApplication.getMyCommunities();
			List<CloudCommnunityModel> myCommunityModels = new ArrayList<CloudCommnunityModel>();
			// The stored communities JSON is parsed into a typed list with the gson instance; a
			// null result leaves the filtered list empty.
			List<CloudCommnunityModel> myCommunityModels2 = (List<CloudCommnunityModel>) gson.fromJson(myCommunity, new TypeToken<List<CloudCommnunityModel>>(){}.getType());
			if(myCommunityModels2 != null){
				Iterator<CloudCommnunityModel> i = myCommunityModels2.iterator();
				while(i.hasNext()) {
					CloudCommnunityModel tempModel = i.next();
					// Only joined communities (is_join "1") count toward showing the community entry.
					if(tempModel.getIsJoin() != null && "1".equals(tempModel.getIsJoin())){
						myCommunityModels.add(tempModel);
					}
				}
			}
			// The community entry is hidden when the user has joined none.
			if(myCommunityModels.size() > 0){
				community_rl.setVisibility(View.VISIBLE);
			}else{
				community_rl.setVisibility(View.GONE);
			}
			
			// articleType "0" means an article and any other value an activity; this picks the
			// preview label and the wording of the message text, which ends with the share URL.
			if("0".equals(articleType)){
				preview_tv.setText(R.string.article_preview_activity);
				shareText = "我在" + getResources().getString(R.string.app_name) + "发表了文章\"" + articleTitle + "\", 快来看看吧 " + shareUrl;
			}else{
				preview_tv.setText(R.string.activity_preview_activity);
				shareText = "我在" + getResources().getString(R.string.app_name) + "发布了活动\"" + articleTitle + "\", 快来看看吧 " + shareUrl;
			}
			// The download runs off the UI thread, so initView returns without waiting; sharing
			// before it finishes sends null image bytes.
			ImageDownloadThread  imageDownloadThread = new ImageDownloadThread();
			imageDownloadThread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.deliver_success_moment_rl:
				// Types 1 and 0 select the two share targets of shareTo; both send the title and
				// URL.
				shareTo(1, articleTitle, shareUrl);
				break;
			case R.id.deliver_success_friends_rl:
				shareTo(0, articleTitle, shareUrl);
				break;
			case R.id.deliver_success_sms_rl:
				// Opens a messaging app with shareText filled in and no recipient.
				Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				messageIntent.putExtra("sms_body", shareText);
				startActivity(messageIntent);
				break;
			case R.id.deliver_success_link_rl:
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("text", shareUrl));
				break;
			case R.id.deliver_success_community_rl:
				Intent intent = new Intent();
				intent.setClass(this, MyCommunitiesActivity.class);
				intent.putExtra(extraUrl, shareUrl);
				intent.putExtra(extraTitle, articleTitle);
				intent.putExtra(extraContent, buildShareJson());
				intent.putExtra(extraImage, imageUrl);
				
				// The community picker uses its own type codes: article "0" becomes "2", and
				// anything else becomes "1".
				if("0".equals(articleType)){
					intent.putExtra(extraType, "2");
				}else{
					intent.putExtra(extraType, "1");
				}
				startActivity(intent);
				break;
			case R.id.deliver_success_preview_ll:
				Intent intent2 = new Intent();
				intent2.setClass(this, WebViewActivity.class);
				intent2.putExtra(WebViewActivity.EXTRA_TYPE, defaultWebMode);
				// userPathSuffix is rebuilt here, so it carries the user id current at the click.
				userPathSuffix = "/user_id/" + MyApplication.getCurrentUserId();
				intent2.putExtra(WebViewActivity.EXTRA_URL, shareUrl + userPathSuffix);
				intent2.putExtra(WebViewActivity.EXTRA_NAME, articleTitle);
				startActivity(intent2);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 组建分享的json数据
	 */
	private String buildShareJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", articleTitle);
			jsonObject.put("start_time", startTime);
			jsonObject.put("end_time", endTime);
			jsonObject.put("site", siteName);
			String tempContent = contentHtml;
			// Content is cut to its first 50 characters plus "...", so an 80-character body
			// becomes 53 characters; the raw HTML is cut here, while shareTo converts it to plain
			// text first.
			if(tempContent.length() > 50){
				tempContent = tempContent.substring(0, 50) + "...";
			}
			jsonObject.put("content", tempContent);
			jsonObject.put("imgurl", imageUrl);
			jsonObject.put("url", shareUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * 微信分享
	 */
	private void shareTo(int type,String title,String url){
		// contentHtml is converted to plain text for the description; imageBytes may still be null
		// if the download thread has not finished.
		String resultString = WeChatShare.shareWebpage(this, type, 0, url, title, Html.fromHtml(contentHtml).toString(), imageBytes);
		// Results "-1" and "-2" each show their own message; "1" counts as a completed share and
		// is reported only when there is an article id; any other result does nothing.
		if(resultString.equals("-1")){
			Toast.makeText(this, "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
		}else if(resultString.equals("-2")){
			Toast.makeText(this, "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
		}else if(resultString.equals("1")){
			if(!"".equals(articleId)){
				MyApplication.reportShare(articleId);
			}
		}
	}
	
	private class ImageDownloadThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				// An empty or .gif URL gives no bytes and sends no request.
				if("".equals(imageUrl) || imageUrl.endsWith(".gif")){
					imageBytes = null;
				}else{
					// The request URL is the image URL with the fixed query suffix appended.
					URL image = new URL(imageUrl + "?imageView2/1/w/100/q/100");
					HttpURLConnection connection = (HttpURLConnection) image.openConnection();
					InputStream inputStream = null;
					try {
						inputStream = connection.getInputStream(); 
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
						byte[] buffer = new byte[1024];  
						int len = 0;
						// Reads the whole body into memory in 1 KB chunks, then sets imageBytes in
						// a single assignment.
						while( (len=inputStream.read(buffer)) != -1 ){
							outStream.write(buffer, 0, len);
						}
						outStream.close();
						imageBytes = outStream.toByteArray();
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						connection.disconnect();
					}
				}
			} catch (Exception e) {
				// Any failure, including a malformed URL, leaves imageBytes null, so shares go out
				// without a picture.
				e.printStackTrace();
				imageBytes = null;
			}
		}
	}

}
