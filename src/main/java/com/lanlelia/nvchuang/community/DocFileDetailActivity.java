/*
 * Shows the details of a shared file passed in through intent extras and offers download, WeChat
 * sharing and deletion. initViews must run before loadIntentData, which fills the text views and
 * hides the delete button unless the user_id extra matches the current user. Download hands the
 * file to DownloadFileService, and share calls WeChatShare. Delete asks for confirmation and posts
 * a fileDel request; on result "0" it returns the file id to the caller with result code 0 and
 * finishes.
 */
package com.lanlelia.nvchuang.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DocFileDetailActivity extends BaseActivity implements OnClickListener{
	
	private TextView fileNameView;
	private TextView fileSizeView;
	private TextView fileUserView;
	private TextView fileTimeView;
	
	private Button deleteButton;
	private View deleteLine;
	
	private DisplayImageOptions imageOptions;
	private String fileId;
	private String fileName;
	private String fileSize;
	
	private String userId;
	private String userName;
	private String createTime;
	
	/**
	 * Confirmation dialog for deletion; neither back nor an outside touch cancels it, so only its
	 * two buttons close it.
	 */
	private CustomCommitDialog commitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.doc_file_detail);
		initViews();
		loadIntentData();
	}
	
	
	
	private void initViews() {
		try {
			// The dialog theme is looked up by its resource name at run time rather than through
			// R.
			commitDialog = new CustomCommitDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
			commitDialog.setCanceledOnTouchOutside(false);
			commitDialog.setCancelable(false);
			
			Button leftButton =(Button)  findViewById(R.id.left_btn);
			TextView middleTextView =(TextView)  findViewById(R.id.middle_tv);
			Button rightButton =(Button)  findViewById(R.id.right_btn);
			
			fileNameView =(TextView)  findViewById(R.id.doc_file_name_tv);
			fileSizeView =(TextView)  findViewById(R.id.doc_file_size_tv);
			fileUserView =(TextView)  findViewById(R.id.doc_file_user_tv);
			fileTimeView =(TextView)  findViewById(R.id.doc_file_time_tv);
			
			Button downloadButton = (Button)  findViewById(R.id.file_detail_download_btn);
			deleteButton = (Button)  findViewById(R.id.file_detail_delete_btn);
			deleteLine = findViewById(R.id.file_detail_delete_line);
			Button shareButton = (Button)  findViewById(R.id.file_detail_share_btn);
			
			//返回按钮
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			middleTextView.setText(getResources().getString(R.string.file_detail));
			rightButton.setVisibility(View.INVISIBLE);
			leftButton.setOnClickListener(this);
			
			downloadButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);
			
			imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.defaultpic).showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
			
			// The shared ImageLoader is set up with default settings only if no earlier screen has
			// done so.
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DocFileDetailActivity.this)  
		        .build();  
				ImageLoader.getInstance().init(config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadIntentData() {
		try {
			// Each missing extra becomes an empty string; when there are no extras at all, the
			// fields stay null.
			if (getIntent() != null && getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				fileId = bundle.getString("file_id","");
				fileName = bundle.getString("file_name","");
				fileSize = bundle.getString("file_size","");
				userId = bundle.getString("user_id","");
				userName = bundle.getString("user_name","");
				createTime = bundle.getString("create_time","");
			}
			
			// Only the file's creator may delete it, so both the button and its divider line are
			// removed for anyone else.
			if (!userId.equals(MyApplication.getCurrentUserId())) {
				deleteButton.setVisibility(View.GONE);
				deleteLine.setVisibility(View.GONE);
			}
			
			fileNameView.setText("文件名称：" + getFileName(fileName));
			fileSizeView.setText("文件大小：" + fileSize);
			fileUserView.setText("创建者：" + userName);
			fileTimeView.setText("时间：" + createTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the part after the last slash, e.g. "docs/a/report.pdf" gives "report.pdf"; a name
	 * without a slash comes back unchanged.
	 */
	private String getFileName(String fileName) {
		if (fileName.contains("/")) {
			return fileName.substring(fileName.lastIndexOf("/")+1);
		}
		return fileName;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:			
			finish();
			break;
		case R.id.file_detail_download_btn:	
			// The file_name extra is what is passed as the download URL; the service takes the
			// saved file's name from its last path segment.
			downloadFile(fileId, fileName);
			break;
		case R.id.file_detail_delete_btn:	
			showDeleteConfirm();
			break;
		case R.id.file_detail_share_btn:	
			// Passes scene 0, with the file_name value as the shared link, to
			// WeChatShare.shareWebpage.
			shareFile(0, fileName);
			break;
		default:
			break;
		}
	}

	private void showDeleteConfirm() {
		
		commitDialog.showMessage("提示", "确定删除该文件 ?", "确定", "取消", true);
		
		// The listeners are set again each time the dialog is shown, replacing those from an
		// earlier showing.
		commitDialog.getCancelBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	commitDialog.dismiss();
            }
        });
		
		commitDialog.getSureBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The request is sent before the dialog closes; the screen finishes later, and
            	// only when the server replies with result "0".
            	deleteDoc(fileId);
            	commitDialog.dismiss();
            }
        });
	}
	
	private void downloadFile(String docId, String fileUrl) {
		Intent downloadIntent = new Intent(DocFileDetailActivity.this, DownloadFileService.class);
		downloadIntent.putExtra("doc_id", docId);
		downloadIntent.putExtra("file_url", fileUrl);
		startService(downloadIntent);
	}

	// 分享文件链接
	private void shareFile(int scene, String fileUrl){
		try {
			String fileTitle = "";
			fileTitle = getResources().getString(R.string.app_name)+ "文件链接分享";
			String fileDescription = "";
			// The description is the link's last path segment; it stays empty when the name has no
			// slash.
			if (fileName.contains("/")) {
				fileDescription= fileUrl.substring(fileUrl.lastIndexOf("/")+1);
			}
			
			String shareString = WeChatShare.shareWebpage(DocFileDetailActivity.this, scene, 0, fileUrl, fileTitle, fileDescription,null);
			// A return of "-1" is reported as an unsupported WeChat version and "-2" as WeChat not
			// installed; any other value shows nothing.
			if (shareString.equals("-1")) {
				Toast.makeText(DocFileDetailActivity.this, "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
			} else if (shareString.equals("-2")) {
				Toast.makeText(DocFileDetailActivity.this, "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除文件
	 */
	private void deleteDoc(final String docId) {
		// A failed request only runs the base callback, so the screen stays open and the user is
		// shown nothing.
		AjaxCallBack<String> callBack = new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
					String result = jsonObject.getString("result");
					if ("0".equals(result)) {
						Intent destroyIntent = new Intent();
						destroyIntent.putExtra("file_id", docId);
						// The deleted id is returned in the file_id extra together with result
						// code 0.
						DocFileDetailActivity.this.setResult(0, destroyIntent);
						DocFileDetailActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
		
		JSONObject jsonObject;
		try {
			// Body fields are user_id of the current user, doc_id, and action fileDel.
			jsonObject = new JSONObject();
			jsonObject.put("user_id", MyApplication.getCurrentUserId());
			jsonObject.put("doc_id", docId);
			jsonObject.put("action", "fileDel");
			ApiRequest.postToServer(jsonObject.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
