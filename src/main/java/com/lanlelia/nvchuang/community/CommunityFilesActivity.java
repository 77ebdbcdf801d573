/*
 * Shows one level of a community's shared file space as a paged list of folders and files, fetched
 * from the server with the fileList action and an offset held in nextStart. The list adapter
 * reports taps through the handler: what 0 opens the delete dialog, 1 a sub-folder and 2 a file,
 * with arg1 carrying the row position. When the current user is the captain, the top-right button
 * opens a bottom menu to create a folder or pick a file to upload. Results come back through
 * onActivityResult and through upload and download broadcasts, and both patch the folders list in
 * place. The receiver is registered in initView and unregistered in onDestroy.
 */
package com.lanlelia.nvchuang.community;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.FolderModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.google.gson.reflect.TypeToken;
import com.ipaulpro.afilechooser.utils.FileUtils;

import http.AjaxCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社群档案夹
 */
public class CommunityFilesActivity extends BaseActivity implements OnClickListener, XListView.IXListViewListener {

	/**
	 * Request code passed to checkPermission and matched again in onRequestPermissionsResult, so
	 * the add menu opens only after the storage grant comes back.
	 */
	private final static int PERMISSION_REQUEST_CODE 			= 110; // 权限申请
	private String title;
	private String communityId;
	/**
	 * Id of the folder being listed. It is sent as parent_id with each fileList request, stamped
	 * on new folders and uploads, and used to filter upload broadcasts. It is empty when the
	 * intent carries none.
	 */
	private String parentId;
	/**
	 * Id of the community captain. The add button is visible only when it equals the current user
	 * id. It is also handed to the adapter as owner and forwarded to sub-folder screens.
	 */
	private String captainId;

	private LinearLayout loadingLayout; // 虚拟加载页
	private LinearLayout failLayout; 	// 加载失败
	private TextView failText;

	private XListView listView;
	private FolderAdapter adapter;
	/**
	 * Rows behind the adapter. It starts empty, is replaced by the first page, then grows with
	 * later pages, broadcasts and activity results.
	 */
	private List<FolderModel> folders;

	/**
	 * Serves both as the requested length and as the full-page test: a page with fewer rows than
	 * this turns load-more off.
	 */
	private static int PAGE_SIZE = 20;
	/**
	 * Server offset of the next page. The value "0" marks the first page, which replaces the list
	 * and shows empty or error states on the whole screen; any other value means an appended page.
	 * It is updated from next_start after each successful page.
	 */
	private String nextStart;

	private AlertDialog actionDialog;

	/**
	 * Labels for the add menu (menuType 0) and the file menu (menuType 1) in showActionMenu; index
	 * 0 goes on the first button, index 1 on the second.
	 */
	private String[] folderMenuItems = new String[]{"创建文件夹","上传文件"};
	private String[] fileMenuItems = new String[]{"转发至微信好友","转发至微信朋友圈","下载"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.community_folder);
		initView();
		// First page request; loadingLayout stays visible until its callback hides it.
		loadFiles();
	}

	private void initView() {
		try {
			// 注册监听
			IntentFilter filter = new IntentFilter();
			filter.addAction(MyApplication.ACTION_UPLOAD_FILE);
			filter.addAction(MyApplication.ACTION_DOWNLOAD_FILE);
			// Both actions are handled by fileReceiver; onDestroy unregisters it to match this
			// call.
			MyApplication.registerNotExported(this, fileReceiver, filter);

			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			failLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failText = (TextView) findViewById(R.id.fail_txt);

			Button leftBtn = (Button) findViewById(R.id.left_btn);
			TextView middleTv = (TextView) findViewById(R.id.middle_tv);
			Button rightBtn = (Button) findViewById(R.id.right_btn);
			if (this.getIntent().getStringExtra("title") != null) {
				title = this.getIntent().getStringExtra("title");
			} else {
				title = "社群空间";
			}
			if (this.getIntent().getStringExtra("parent_id") != null) {
				parentId = this.getIntent().getStringExtra("parent_id");
			}else{
				parentId = "";
			}
			if (this.getIntent().getStringExtra("captain_id") != null) {
				captainId = this.getIntent().getStringExtra("captain_id");
			}else{
				captainId = "";
			}
			if (this.getIntent().getStringExtra("community_id") != null) {
				communityId = this.getIntent().getStringExtra("community_id");
			}else{
				communityId = "";
			}
			nextStart = "0";
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			middleTv.setText(title);

			// Only the captain may add folders or upload, so other users get an invisible but
			// still laid-out button.
			if(MyApplication.getCurrentUserId().equals(captainId)){
				rightBtn.setVisibility(View.VISIBLE);
			}else{
				rightBtn.setVisibility(View.INVISIBLE);
			}
			rightBtn.setBackgroundResource(R.mipmap.file_add_icon);

			leftBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);

			listView = (XListView) findViewById(R.id.community_folder_lv);
			// Pull-to-refresh is off and onRefresh is empty. Paging runs on load-more, which
			// loadFiles turns off once a short page arrives.
			listView.setCanRefresh(false);
			listView.setCanLoadMore(true);
			listView.setXListViewListener(this);
			// The adapter reaches back into this activity only through handler messages.
			adapter = new FolderAdapter(this,handler);
			adapter.setOwnerId(captainId);
			listView.setAdapter(adapter);
			folders = new ArrayList<FolderModel>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				// When checkPermission returns false the menu is not shown here;
				// onRequestPermissionsResult shows it once the grant arrives.
				if (checkPermission(CommunityFilesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE)) {
					showActionMenu(0,null);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Opens the add menu only for this request code and only when the first result is
		// PERMISSION_GRANTED; a denial does nothing.
		if ((PERMISSION_REQUEST_CODE == requestCode) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			showActionMenu(0,null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 511 is handled on its own, before the request-code switch. It builds the new
		// folder row locally from doc_id and name instead of reloading the page.
		switch (resultCode){
			case 511:
				// 新建文件夹返回
				try {
					if (data != null) {
						// 返回数据
						if(data.getStringExtra("doc_id")!=null){
							FolderModel folder = new FolderModel();
							folder.setId(data.getStringExtra("doc_id"));
							folder.setCommunityId(communityId);
							// The folder name goes into fileUrl, the field openFolder later passes
							// on as the sub-folder title.
							folder.setFileUrl(data.getStringExtra("name"));
							folder.setFileType("");
							folder.setIsDir("1");
							folder.setParentId(parentId);
							folder.setUserId(MyApplication.getCurrentUserId());
							folder.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis()));
							folder.setTotal("0");
							folder.setUserName("");
							// New folders go to the top; the empty-state layout is hidden in case
							// this is the first row.
							folders.add(0,folder);
							adapter.notifyDataSetChanged();
							if(failLayout.getVisibility() == View.VISIBLE){
								failLayout.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If building the row fails, the request-code switch below is skipped.
					return;
				}
				break;
		}
		// Request code 0 comes from openFile's detail screens, 1 from the file chooser in the add
		// menu.
		switch (requestCode) {
			case 0:
				try {
					if (data != null && data.getExtras() != null) {
						// 返回数据
						extras = data.getExtras();
						FolderModel temp = new FolderModel();
						for (FolderModel folder:folders) {
							// The detail screen returns the id of a file to drop, and an absent
							// extra falls back to "-1". Rows are compared by id and the last match
							// is the one removed.
							if(extras.getString("file_id", "-1").equals(folder.getId())){
								temp = folder;
							}
						}
						folders.remove(temp);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					// Only a successful pick starts an upload; cancelling leaves the list
					// unchanged.
					if (Activity.RESULT_OK == resultCode) {
						// The URI of the selected file
						final Uri uri = data.getData();
						if (uri != null) {
							// Get the File path from the Uri
							final String path = FileUtils.getPath(this, uri);
							String file_size;
							try{
								// The size is sent to the service as a plain byte count from
								// getFileSizeText; if reading it throws, an empty string is sent
								// instead.
								file_size = getFileSizeText(new File(path));
							} catch (Exception e){
								e.printStackTrace();
								file_size = "";
							}
							Intent intent = new Intent();
							intent.setClass(this, UploadFileService.class);
							intent.putExtra("community_id",communityId);
							intent.putExtra("parent_id",parentId);
							intent.putExtra("path", path);
							intent.putExtra("file_size", file_size);
							// The upload runs in UploadFileService. The row is added only when an
							// ACTION_UPLOAD_FILE broadcast with a doc_id reaches fileReceiver.
							startService(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the byte count through FileInputStream.available() and returns it unscaled via
	 * formatDecimal. A missing file or an IOException gives "0". Any stream opened is closed in
	 * finally.
	 */
	public String getFileSizeText(File file) {
		FileInputStream fis = null;
		long size = 0;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				size = fis.available();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return formatDecimal(size);
	}

	/**
	 * Formats with the pattern "0.##"; a long has no fraction, so 2048 yields "2048".
	 */
	public String formatDecimal(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		String fileSize = "";
		try {
			double da = (double) size;
			fileSize = df.format(da);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}

	/**
	 * Picks the largest unit below the next threshold and keeps up to two decimals: 512 gives
	 * "512B", 1536 gives "1.5K", 5242880 gives "5M". All the thresholds fit in int, so the
	 * products do not overflow.
	 */
	public String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		String fileSize = "";
		try {
			if (size < 1024) {
				fileSize = df.format((double) size) + "B";
			} else if (size < 1024 * 1024) {
				fileSize = df.format((double) size / 1024) + "K";
			} else if (size < 1024 * 1024 * 1024) {
				fileSize = df.format((double) size / (1024 * 1024)) + "M";
			} else {
				fileSize = df.format((double) size / (1024 * 1024 * 1024)) + "G";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}
	/**
	 * Opens the tapped row in CommunityFolderActivity, passing its id as the new parent_id and its
	 * fileUrl as the title; the captain id is carried along.
	 */
	private void openFolder(int position){
		Intent intent = new Intent();
		intent.setClass(CommunityFilesActivity.this, CommunityFolderActivity.class);
		intent.putExtra("community_id",folders.get(position).getCommunityId());
		intent.putExtra("title",folders.get(position).getFileUrl());
		intent.putExtra("parent_id",folders.get(position).getId());
		intent.putExtra("captain_id",captainId);
		startActivity(intent);
	}

	/**
	 * Chooses the detail screen by case-sensitive extension: .jpg, .png and .gif go to the image
	 * screen, everything else to the document screen. Request code 0 lets a returned file_id
	 * remove the row in onActivityResult.
	 */
	private void openFile(int position){
		try {
			FolderModel folder = folders.get(position);
			String path = folder.getFileUrl();
			Intent intent2 = new Intent();
			if(path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".gif")){
				intent2.setClass(this, ImageFileDetailActivity.class);
				intent2.putExtra("user_id",folder.getUserId());
				intent2.putExtra("file_id",folder.getId());
				intent2.putExtra("image_path",folder.getFileUrl());
				intent2.putExtra("image_width",80);
			}else{
				intent2.setClass(this, DocFileDetailActivity.class);
				intent2.putExtra("file_id",folder.getId());
				intent2.putExtra("file_name",folder.getFileUrl());
				intent2.putExtra("file_size",folder.getFileSize());
				intent2.putExtra("user_id",folder.getUserId());
				intent2.putExtra("user_name",folder.getUserName());
				intent2.putExtra("create_time",folder.getCreateTime());
			}
			startActivityForResult(intent2, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * position is captured when the dialog is built; the confirm button looks up the id in folders
	 * at that index when tapped.
	 */
	private void showDeleteDialog(final int position){
		try {
			customDialog.showDialog("提示","确定删除"+"\""+folders.get(position).getFileUrl()+"\" ?","确定","取消",true);
			customDialog.setCancelable(true);

			customDialog.getConfirmButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					deleteDoc(folders.get(position).getId());
				}
			});
			customDialog.getCancelButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds a bottom sheet from a generic dialog layout and relabels its buttons. menuType 0 is
	 * the captain's add menu (create folder, upload file). menuType 1 is the per-file menu (share
	 * to a WeChat friend, download, delete), and only it needs model.
	 */
	protected void showActionMenu(final int menuType, final FolderModel model) {
		try {
			actionDialog = new AlertDialog.Builder(this).create();
			// The dialog is shown before its window content is set, so the custom layout replaces
			// the default AlertDialog content.
			if (!actionDialog.isShowing()) {
				actionDialog.show();
			}
			Window dialogWindow = actionDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
			dialogWindow.setContentView(R.layout.dialog_delete_details_dynamic);
			final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = new DisplayMetrics();
			// The sheet spans the full screen width.
			lp.width = this.getResources().getDisplayMetrics().widthPixels;
			dialogWindow.setAttributes(lp);
			final Button shareFriendBtn = (Button) dialogWindow.findViewById(R.id.share_wechat_dynamic_button);
			final Button shareTimelineBtn = (Button) dialogWindow.findViewById(R.id.share_wechat_circle_dynamic_button);
			final Button downloadBtn = (Button) dialogWindow.findViewById(R.id.download_dynamic_button);
			final Button deleteBtn = (Button) dialogWindow.findViewById(R.id.delete_dynamic_button);
			final Button cancelBtn = (Button) dialogWindow.findViewById(R.id.delete_dynamic_cancel_button);
			deleteBtn.setText("删除");
			if(menuType == 0){
				shareTimelineBtn.setVisibility(View.VISIBLE);
				shareFriendBtn.setText(folderMenuItems[0]);
				shareTimelineBtn.setText(folderMenuItems[1]);
				downloadBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
			}else if(1 == menuType){
				shareFriendBtn.setText(fileMenuItems[0]);
				shareTimelineBtn.setText(fileMenuItems[1]);
				// In the file menu the timeline share button is hidden, leaving friend share,
				// download and delete.
				shareTimelineBtn.setVisibility(View.GONE);
				if(model != null){
					// Delete is offered only to the uploader, and download only while the file is
					// not already in local storage.
					if(MyApplication.getCurrentUserId().equals(model.getUserId())){
						deleteBtn.setVisibility(View.VISIBLE);
					}else{
						deleteBtn.setVisibility(View.GONE);
					}
					if(isFileDownloaded(model.getFileUrl())){
						downloadBtn.setVisibility(View.GONE);
					}else{
						downloadBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			shareFriendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
					// Requested with code 511, the same value onActivityResult matches as a result
					// code when it adds the created folder.
					if(menuType == 0){
						Intent intent = new Intent();
						intent.setClass(CommunityFilesActivity.this, ModifyInfoActivity.class);
						intent.putExtra("key", 511);
						intent.putExtra("title", "创建文件夹");
						intent.putExtra("value", "");
						intent.putExtra("from_id", MyApplication.getCurrentUserId());
						intent.putExtra("community_id", communityId);
						intent.putExtra("parent_id", parentId);
						startActivityForResult(intent, 511);
					}else if(1 == menuType){
						shareFile(0,model.getFileUrl());
					}
				}
			});
			shareTimelineBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
					if(menuType == 0){
						Intent target = FileUtils.createGetContentIntent();
						// Create the chooser Intent
						Intent intent = Intent.createChooser(target, "Select a file");
						// Request code 1 routes the picked file to the upload branch of
						// onActivityResult.
						startActivityForResult(intent, 1);
					}else if(1 == menuType){
						shareFile(1,model.getFileUrl());
					}
				}
			});
			downloadBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
					downloadFile(model);
				}
			});
			deleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
					deleteDoc(model.getId());
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void downloadFile(FolderModel folder){
		try {
			// A file already present locally only gets a toast. Otherwise each row with this id
			// gets download state "2" before the service starts. fileReceiver sets "1" when a
			// download broadcast for this id reports result "0".
			if(isFileDownloaded(folder.getFileUrl())){
				Toast.makeText(CommunityFilesActivity.this, "文件已下载至EMBA文件夹", Toast.LENGTH_SHORT).show();
			}else{
				// 开始下载
				for (FolderModel temp:folders) {
					if(folder.getId().equals(temp.getId())){
						temp.setDownloadState("2");
					}
				}
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(this, DownloadFileService.class);
				intent.putExtra("doc_id", folder.getId());
				intent.putExtra("file_url", folder.getFileUrl());
				startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * type is 0 from the friend button and 1 from the timeline button. The return codes "-1" and
	 * "-2" from WeChatShare become toasts about an unsupported or missing WeChat.
	 */
	private void shareFile(int type,String fileUrl){
		try {
			String ret = "";
			// 分享微信
			ret = WeChatShare.shareWebpage(this, type, 0,fileUrl, "文件链接分享",
					"来自" + getResources().getString(R.string.app_name), null);
			if (ret.equals("-1")) {
				Toast.makeText(this, "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
			} else if (ret.equals("-2")) {
				Toast.makeText(this, "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requests one page of rows under parentId, starting at nextStart. The callback branches on
	 * nextStart: "0" replaces folders and sets the empty state and load-more flag, and any other
	 * value appends. Each row gets fileSizeText from its fileSize, and file rows (isDir "0") get
	 * download state "1" or "0" from a local-file check.
	 */
	private void loadFiles() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject obj = new JSONObject(ResponseDecoder.decode(t));
						if("0".equals(obj.getString("result"))){
							List<FolderModel> responses = gson.fromJson(obj.getString("data"), new TypeToken<List<FolderModel>>() {}.getType());
							if("0".equals(nextStart)){
								// Example: 20 rows keep load-more on, 7 rows turn it off, and 0
								// rows also show "暂无数据".
								if(responses.size() == 0){
									failLayout.setVisibility(View.VISIBLE);
									failText.setText("暂无数据");
									listView.setCanLoadMore(false);
								}else if(responses.size() < PAGE_SIZE){
									listView.setCanLoadMore(false);
								}else{
									listView.setCanLoadMore(true);
								}
								folders = responses;
								for (FolderModel folder:folders) {
									// Long.parseLong throws on a missing or non-numeric fileSize;
									// that drops into the catch below, which shows the error state
									// for a first page.
									folder.setFileSizeText(formatFileSize(Long.parseLong(folder.getFileSize())));
									if("0".equals(folder.getIsDir())){
										if(isFileDownloaded(folder.getFileUrl())){
											folder.setDownloadState("1");
										}else{
											folder.setDownloadState("0");
										}
									}
								}
							}else{
								for (FolderModel folder:responses) {
									folder.setFileSizeText(formatFileSize(Long.parseLong(folder.getFileSize())));
									if("0".equals(folder.getIsDir())){
										if(isFileDownloaded(folder.getFileUrl())){
											folder.setDownloadState("1");
										}else{
											folder.setDownloadState("0");
										}
									}
								}
								folders.addAll(responses);
								if(responses.size() < PAGE_SIZE){
									listView.setCanLoadMore(false);
								}else {
									listView.setCanLoadMore(true);
								}
							}
							adapter.setFolders(folders);
							// The next offset comes from the server rather than being computed
							// from PAGE_SIZE.
							nextStart = obj.getString("next_start");
                        }else{
							failLayout.setVisibility(View.VISIBLE);
							failText.setText("暂无数据");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if("0".equals(nextStart)){
							failLayout.setVisibility(View.VISIBLE);
							failText.setText("出错了 :(");
						}else{
							listView.stopLoadMore();
						}
                    }finally{
						loadingLayout.setVisibility(View.GONE);
						// On success nextStart has already been advanced, so this check sees the
						// new value.
						if(!"0".equals(nextStart)){
							listView.stopLoadMore();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failed first page replaces the loading view with the network error; a
					// failed later page only ends the load-more spinner.
					if("0".equals(nextStart)){
						loadingLayout.setVisibility(View.GONE);
						failLayout.setVisibility(View.VISIBLE);
						failText.setText("网络错误");
					}else{
						listView.stopLoadMore();
					}
				}
			};
			JSONObject object = new JSONObject();
			// Filters other than community and parent are sent empty; start and length go as
			// strings.
			object.put("user_id",  "");
			object.put("community_id",  communityId);
			object.put("parent_id",  parentId);
			object.put("file_name",  "");
			object.put("file_type",  "");
			object.put("is_dir",  "");
			object.put("start", nextStart);
			object.put("length", String.valueOf(PAGE_SIZE));
			object.put("action", "fileList");
			ApiRequest.postToServer(object.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts fileDel for the current user. The matching row is removed only after the server
	 * answers result "0", so a failed or rejected delete leaves the list as it was.
	 */
	private void deleteDoc(final String docId){
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject obj = new JSONObject(ResponseDecoder.decode(t));
						if("0".equals(obj.getString("result"))){
							FolderModel temp = null;
							for (FolderModel folder:folders) {
								if(docId.equals(folder.getId())){
									temp = folder;
								}
							}
							if(temp != null){
								folders.remove(temp);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

				}
			};
			JSONObject object = new JSONObject();
			object.put("user_id", MyApplication.getCurrentUserId());
			object.put("doc_id", docId);
			object.put("action", "fileDel");
			ApiRequest.postToServer(object.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for the file under Constants.SAVE_ORG_IMG_PATH by the last path segment of the URL;
	 * for example ".../docs/a.pdf" checks SAVE_ORG_IMG_PATH + "a.pdf". A value with no slash is
	 * checked as a path as it stands.
	 */
	public boolean isFileDownloaded(String file_url){
		boolean res = false;
		String file_path = file_url;
		try {
			if (file_url.contains("/")) {
				String file_name = file_url.substring(file_url.lastIndexOf("/") + 1);
				file_path = Constants.SAVE_ORG_IMG_PATH + file_name;
			}
		} catch (Exception e) {
			e.printStackTrace();
			file_path = "";
		}
		File file = new File(file_path);
		if(file.exists()){
			res = true;
		}
		return res;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Each load-more call fetches the page at the current nextStart.
		loadFiles();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(fileReceiver);
	}

	// 广播接收器
	private BroadcastReceiver fileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An upload broadcast adds a file row when its parent_id matches this folder or is
			// absent. A download broadcast with result "0" marks the matching rows as downloaded.
			try {
				if (MyApplication.ACTION_UPLOAD_FILE.equals(intent.getAction())) {
					int i = 0;
					if(intent.getStringExtra("parent_id") == null || parentId.equals(intent.getStringExtra("parent_id"))){
						if (intent.getStringExtra("doc_id") != null) {
							FolderModel folder = new FolderModel();
							folder.setId(intent.getStringExtra("doc_id"));
							folder.setCommunityId(communityId);
							if (intent.getStringExtra("file_url") != null) {
								folder.setFileUrl(intent.getStringExtra("file_url"));
							} else {
								folder.setFileUrl("");
							}
							if (intent.getStringExtra("file_type") != null) {
								folder.setFileType(intent.getStringExtra("file_type"));
							} else {
								folder.setFileType("");
							}
							if (intent.getStringExtra("file_size") != null) {
								// The broadcast's byte count is formatted the same way as rows
								// from the server.
								folder.setFileSizeText(formatFileSize(Long.parseLong(intent.getStringExtra("file_size"))));
							} else {
								folder.setFileSizeText("");
							}
							if (intent.getStringExtra("time") != null) {
								folder.setCreateTime(intent.getStringExtra("time"));
							} else {
								folder.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis()));
							}
							folder.setIsDir("0");
							folder.setParentId(parentId);
							folder.setUserId(MyApplication.getCurrentUserId());
							folder.setDownloadState("0");
							folder.setUserName(MyApplication.getUserName());
							// position ends at the index of the last file row. For [dir, dir,
							// file, file] it is 3, so the new file goes in at index 3. With no
							// file row, or only index 0 being one, a non-empty list gets position
							// = size and the file is appended; an empty list inserts at 0.
							int position = 0;
							for (i = 0; i < folders.size(); i++) {
								if ("0".equals(folders.get(i).getIsDir())) {
									position = i;
								}
							}
							if (position == 0 && folders.size() > 0) {
								position = folders.size();
							}
							folders.add(position, folder);
							adapter.notifyDataSetChanged();
							// Hides the empty state that an empty first page may have shown.
							if (failLayout.getVisibility() == View.VISIBLE) {
								failLayout.setVisibility(View.GONE);
							}
						}
					}
				} else if (MyApplication.ACTION_DOWNLOAD_FILE.equals(intent.getAction())){
						if (intent.getStringExtra("result") != null) {
							if ("0".equals(intent.getStringExtra("result")) && intent.getStringExtra("doc_id") != null) {
								for (FolderModel folder : folders) {
									if (intent.getStringExtra("doc_id").equals(folder.getId())) {
										folder.setDownloadState("1");
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Passed to FolderAdapter in initView: what selects delete dialog, open folder or open file,
	 * and arg1 is the row position in folders.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					showDeleteDialog(msg.arg1);
					break;
				case 1:
					openFolder(msg.arg1);
					break;
                case 2:
                    openFile(msg.arg1);
                    break;
				default:
					break;
			}
		}
	};
}
