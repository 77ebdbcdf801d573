/*
 * Shows one level of a community's shared file space as a paged list of folders and files, and
 * lets the captain add folders or upload files. onCreate reads the community, parent folder and
 * captain ids from the intent and then requests the first page. loadFolders pages through the
 * server list, with nextStart as the cursor; the folders list is the shared data that the adapter,
 * handler, dialogs and broadcast receiver all read and edit in place. Uploads and downloads run in
 * separate services, and the broadcasts they send back add new file rows or flip rows to
 * downloaded. Deletes go to the server first and then remove the row locally.
 */
package com.lanlelia.nvchuang.community;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.lanlelia.nvchuang.common.XListView.IXListViewListener;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.FolderModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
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

import com.google.gson.reflect.TypeToken;

/**
 * 社群文件夹
 */
public class CommunityFolderActivity extends com.lanlelia.nvchuang.main.BaseActivity implements OnClickListener, IXListViewListener {
    /**
     * Only one of loadingLayout and loadFailLayout is meant to cover the list at a time: loading
     * is hidden after each first-page reply, and fail is shown for empty, error or network cases
     * and hidden again when a folder or file is added locally.
     */
    private LinearLayout loadingLayout, loadFailLayout; //正在加载和失败提示
    private TextView failText;  //提示文字

    private XListView listView;
    private FolderAdapter2 adapter;

    /**
     * Assigned a new empty list in initViews, replaced wholesale by the first page in loadFolders,
     * and otherwise changed in place, so the adapter must be told after each change, either by
     * notifyDataSetChanged or setFolderList.
     */
    private List<FolderModel> folders;

    /**
     * Both the request length and the end-of-list test: a page shorter than this means no more
     * pages, so load-more is switched off.
     */
    private static int pageSize = 20;   //分页加载，每页20条数据
    private String communityId; //社群id
    private String title;   //标题
    private String parentId;    //父文件夹id
    private String captainId;   //社群队长id
    /**
     * Kept as a String because it is sent back as the request's start value and replaced by the
     * server's next_start on each success; the value "0" is how the code tells a first-page load
     * from a load-more.
     */
    private String nextStart;   //下一页起始位置

    /**
     * Must match the code checked in onRequestPermissionsResult, or a granted permission would
     * never open the add menu.
     */
    private static int storagePermissionRequestCode = 110; //读取存储卡请求码

    /**
     * Shown on the two top buttons of the shared bottom dialog when type is 0; index 0 starts
     * folder creation and index 1 starts the file picker.
     */
    private String[] addMenuItems = new String[]{"创建文件夹", "上传文件"}; //点击添加按钮时显示的菜单
    /**
     * Used for type 1: index 0 shares to a friend, and index 1 is set on the second button but
     * that button is hidden for type 1; index 2 is not read, because the download button keeps its
     * layout text.
     */
    private String[] shareMenuItems = new String[]{"转发至微信好友", "转发至微信朋友圈", "下载"}; //文件操作菜单
    /**
     * Rebuilt on every showOptionsDialog call; the click listeners dismiss whichever dialog this
     * field holds at click time.
     */
    private android.app.AlertDialog optionsDialog;

    /**
     * 接收文件上传成功和文件下载完成的广播
     */
    private BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // All parsing is wrapped so a bad extra, such as a non-numeric file_size, only logs
            // and drops that broadcast instead of crashing the activity.
            try {
                if (MyApplication.ACTION_FILE_UPLOADED.equals(intent.getAction())) {
                    // An upload is only shown here when its broadcast has no parent_id or names
                    // this folder, and it carries a doc_id; uploads into other folders are
                    // ignored.
                    if ((intent.getStringExtra("parent_id") == null || parentId.equals(intent.getStringExtra("parent_id")))
                            && intent.getStringExtra("doc_id") != null) {
                        FolderModel folderModel = new FolderModel();
                        folderModel.setDocId(intent.getStringExtra("doc_id"));
                        folderModel.setCommunityId(communityId);
                        if (intent.getStringExtra("file_url") != null) {
                            // The uploaded file's URL is stored as its file name, which is the
                            // same value openFileDetail, isFileDownloaded and shareFile later read
                            // as a path or link.
                            folderModel.setFileName(intent.getStringExtra("file_url"));
                        } else {
                            folderModel.setFileName("");
                        }
                        if (intent.getStringExtra("file_type") != null) {
                            folderModel.setFileType(intent.getStringExtra("file_type"));
                        } else {
                            folderModel.setFileType("");
                        }
                        if (intent.getStringExtra("file_size") != null) {
                            // The broadcast sends a raw byte count, so it is formatted the same
                            // way as server rows; for example "2048" becomes "2K".
                            folderModel.setFileSize(formatFileSize(Long.parseLong(intent.getStringExtra("file_size"))));
                        } else {
                            folderModel.setFileSize("");
                        }
                        if (intent.getStringExtra("time") != null) {
                            folderModel.setCreateTime(intent.getStringExtra("time"));
                        } else {
                            // With no time in the broadcast, the current local time is used, in
                            // the same pattern the folder-creation path uses.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            folderModel.setCreateTime(format.format(System.currentTimeMillis()));
                        }
                        folderModel.setIsDir("0");
                        folderModel.setParentId(parentId);
                        folderModel.setUserId(MyApplication.getCurrentUserId());
                        folderModel.setDownloadState("0");
                        folderModel.setUserName(MyApplication.getUserName());
                        // The loop leaves the index of the last row whose isDir is "0", that is,
                        // the last file row, and the new file is inserted at that index. For
                        // example, in [dir, dir, file, file] it ends at 3, so the new file goes in
                        // at 3.
                        int firstFileIndex = 0; //最后一个文件的索引
                        for(int i=0; i<folders.size(); i++) {
                            if ("0".equals(folders.get(i).getIsDir())) {
                                firstFileIndex = i;
                            }
                        }
                        //索引为0且列表不为空时，放到列表末尾
                        if(firstFileIndex == 0 && folders.size() > 0) {
                            firstFileIndex = folders.size();
                        }
                        folders.add(firstFileIndex, folderModel);
                        adapter.notifyDataSetChanged();
                        // Hides the "no data" message once the first entry appears in a folder
                        // that loaded empty.
                        if(loadFailLayout.getVisibility() == View.VISIBLE) {
                            loadFailLayout.setVisibility(View.GONE);
                        }
                    }
                } else if(MyApplication.ACTION_FILE_DOWNLOADED.equals(intent.getAction()) && intent.getStringExtra("result") != null
                        && "0".equals(intent.getStringExtra("result"))) {
                    //下载成功，标记该文件为已下载
                    if(intent.getStringExtra("doc_id") != null) {
                        // Every row with the matching doc id is marked, not just the first one.
                        for(FolderModel model : folders) {
                            if(intent.getStringExtra("doc_id").equals(model.getDocId())) {
                                model.setDownloadState("1");
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 处理adapter发来的消息
     */
    private Handler handler = new Handler() {
        // The adapter sends these codes with arg1 holding the row position in folders, so the
        // position must still be valid against the current list when the message runs.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 asks to delete the row at arg1, code 1 opens it as a folder, and code 2
                // opens it as a file.
                case 0:
                    //删除确认
                    showDeleteConfirm(msg.arg1);
                    break;
                case 1:
                    //点击文件夹，打开该文件夹
                    openPermissionSettings(msg.arg1);
                    break;
                case 2:
                    //点击文件，查看文件详情
                    openFileDetail(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initViews must run before loadFolders: it sets communityId, parentId, nextStart and the
     * folders list that the request and its reply depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("dev", "onCreate");

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.community_folder);

        initViews();

        loadFolders();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The receiver is registered here and unregistered in onDestroy, so upload and download
        // broadcasts only update this screen while it exists.
        try {
            //注册接收上传和下载结果的广播接收器
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MyApplication.ACTION_FILE_UPLOADED);
            intentFilter.addAction(MyApplication.ACTION_FILE_DOWNLOADED);
            MyApplication.registerNotExported(this, folderReceiver, intentFilter);

            loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
            loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
            failText = (TextView) findViewById(R.id.fail_txt);

            Button leftButton = (Button) findViewById(R.id.left_btn);
            TextView titleTextView = (TextView) findViewById(R.id.middle_tv);
            Button addButton = (Button) findViewById(R.id.right_btn);

            //设置标题时，显示文件夹的名称，没有取社群空间
            if (getIntent().getStringExtra("title") != null) {
                title = getIntent().getStringExtra("title");
            } else {
                title = "社群空间";
            }
            if(getIntent().getStringExtra("parent_id") != null) {
                parentId = getIntent().getStringExtra("parent_id");
            } else {
                parentId = "";
            }
            if(getIntent().getStringExtra("captain_id") != null) {
                captainId = getIntent().getStringExtra("captain_id");
            } else {
                captainId = "";
            }
            if(getIntent().getStringExtra("community_id") != null) {
                communityId = getIntent().getStringExtra("community_id");
            } else {
                communityId = "";
            }

            // Setting nextStart to "0" marks the next loadFolders call as the first page.
            nextStart = "0";

            leftButton.setBackgroundResource(R.drawable.nv_back_selector);
            titleTextView.setText(title);
            //只有队长有添加按钮
            if (MyApplication.getCurrentUserId().equals(captainId)) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.INVISIBLE);
            }
            addButton.setBackgroundResource(R.mipmap.file_add_icon);

            leftButton.setOnClickListener(this);
            addButton.setOnClickListener(this);

            listView = (XListView) findViewById(R.id.community_folder_lv);
            // Pull-to-refresh is turned off, which is why onRefresh is empty; paging happens only
            // through onLoadMore.
            listView.setCanRefresh(false);
            listView.setCanLoadMore(true);
            listView.setXListViewListener(this);
            adapter = new FolderAdapter2(this, this.handler);
            adapter.setCreatId(captainId);

            listView.setAdapter(adapter);

            folders = new ArrayList<FolderModel>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //点击事件处理
    @Override
    public void onClick(View v) {
        // The add branch goes through checkPermission first. If it returns true, the menu opens at
        // once; otherwise the menu opens only when onRequestPermissionsResult later sees the
        // grant.
        switch (v.getId()) {
            case R.id.left_btn:     //返回
                CommunityFolderActivity.this.finish();
                break;
            case R.id.right_btn:    //添加文件或创建文件夹
                //申请读取存储卡权限
                if(checkPermission(CommunityFolderActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        storagePermissionRequestCode)) {
                    showOptionsDialog(0, null); //type=0为添加
                }
                break;
            default:
                break;
        }
    }

    /**
     * 权限申请对话框返回，判断是否有权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(storagePermissionRequestCode == requestCode) {
            // A value of 0 is PackageManager.PERMISSION_GRANTED. A denial or an empty result (a
            // cancelled request) opens nothing.
            if(grantResults.length > 0 && grantResults[0] == 0) {
                showOptionsDialog(0, null);
            }
        }
    }

    /**
     * 从创建文件夹，上传文件页面返回时的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is checked before requestCode. The folder-creation screen is started with
        // request 511, which the second switch ignores, so the new folder is added only by this
        // first switch.
        switch (resultCode) {
            case 511:   //创建文件夹返回
                try {
                    //创建完成后直接显示创建的文件夹
                    if (data != null) {
                        if (data.getStringExtra("doc_id") != null) {
                            FolderModel folderModel = new FolderModel();
                            folderModel.setDocId(data.getStringExtra("doc_id"));
                            folderModel.setCommunityId(communityId);
                            folderModel.setFileName(data.getStringExtra("name"));
                            folderModel.setFileType("");
                            folderModel.setIsDir("1");
                            folderModel.setParentId(parentId);
                            folderModel.setUserId(MyApplication.getCurrentUserId());
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            folderModel.setCreateTime(format.format(System.currentTimeMillis()));
                            folderModel.setTotal("0");
                            folderModel.setUserName("");

                            folders.add(0, folderModel);
                            adapter.notifyDataSetChanged();
                            if(loadFailLayout.getVisibility() == View.VISIBLE) {
                                loadFailLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception here returns before the requestCode switch, so no other result
                    // handling runs for this return.
                    return;
                }
                break;
            default:
                break;
        }

        switch (requestCode) {
            // The detail screens are started with request 0. When they return extras, the row
            // whose doc id equals file_id is removed; without a file_id, the "-1" default is used
            // as the id to look for.
            case 0: //从文件详情页面返回
                try {
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        // The placeholder is only swapped for a list element when an id matches;
                        // otherwise it remains a new model that was never added to folders.
                        FolderModel removeModel = new FolderModel();
                        for(FolderModel model : folders) {
                            if (bundle.getString("file_id", "-1").equals(model.getDocId())) {
                                removeModel = model;
                            }
                        }
                        folders.remove(removeModel);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: //上传文件
                try {
                    //上传文件时，获取文件绝对路径
                    if (-1 == resultCode) {
                        // The document selected by the user won't be returned in the intent.
                        // Instead, a URI to that document will be contained in the return intent
                        // provided to this method as a parameter.
                        // Pull that URI using "data.getData()" and then you can use that URI to
                        // access the document under consideration.
                        Uri uri = data.getData();
                        if (uri != null) {
                            // The content URI is turned into a file path before the service is
                            // started, because UploadFileService is given a path, not a URI.
                            String path = FileUtils.getPath(this, uri);
                            String fileSize = "";
                            try {
                                // If the size cannot be read, file_size stays empty, but the
                                // upload still starts.
                                fileSize = getFileSize(new File(path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent i = new Intent();
                            i.setClass(CommunityFolderActivity.this, UploadFileService.class);
                            i.putExtra("community_id", communityId);
                            i.putExtra("parent_id", parentId);
                            i.putExtra("path", path);
                            i.putExtra("file_size", fileSize);
                            startService(i);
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
     * 获取文件大小
     */
    public String getFileSize(File file) {
        // Returns "0" for a missing file. Otherwise it uses available() on a fresh stream as the
        // byte count and passes it to formatSize, so the result is a bare number with no unit.
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                try {
                    size = is.available();
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return formatSize(size);
    }

    /**
     * 格式化字节数
     */
    public String formatSize(long b) {
        // "0.##" has no grouping separator and at most two decimals, so a whole byte count such as
        // 2048 comes out as "2048".
        DecimalFormat df = new DecimalFormat("0.##");
        String fileSize = "";
        double size = b;
        try {
            fileSize = df.format(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * byte x转化为M、G、kb
     */
    public String formatFileSize(long b) {
        DecimalFormat df = new DecimalFormat("0.##");
        String fileSize = "";
        try {
            // Each tier divides by the tier's size in bytes and keeps up to two decimals. For
            // example, 500 gives "500B", 1536 gives 1536/1024 = 1.5 and so "1.5K", and 3145728
            // gives "3M". The largest divisor, 1024*1024*1024, still fits in an int.
            if (b < 1024) {
                return df.format((double) b) + "B";
            } else if (b < 1024 * 1024) {
                return df.format((double) b / 1024) + "K";
            } else if (b < 1024 * 1024 * 1024) {
                return df.format((double) b / (1024 * 1024)) + "M";
            } else {
                return df.format((double) b / (1024 * 1024 * 1024)) + "G";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }


    /**
     * 打开子文件夹页面
     * @param position 位置
     */
    private void openPermissionSettings(int position) {
        // Opens the tapped folder as a new screen: its docId becomes the child's parent_id, and
        // the captain id is passed down so the add button rule carries into subfolders.
        Intent intent = new Intent();
        intent.setClass(CommunityFolderActivity.this, CommunityFilesActivity.class);
        intent.putExtra("community_id", this.folders.get(position).getCommunityId());
        intent.putExtra("title", this.folders.get(position).getFileName());
        intent.putExtra("parent_id", this.folders.get(position).getDocId());
        intent.putExtra("captain_id", this.captainId);
        startActivity(intent);
    }

    /**
     * 打开文件详情页面
     * @param position 位置
     */
    private void openFileDetail(int position) {
        try {
            FolderModel model = this.folders.get(position);
            String docName = model.getFileName();
            Intent intent = new Intent();
            // The extension test is case-sensitive, so a name ending in ".JPG" takes the document
            // branch.
            if (docName.endsWith(".jpg") || docName.endsWith(".png") || docName.endsWith(".gif")) {
                intent.setClass(this, ImageFileDetailActivity.class);
                intent.putExtra("user_id", model.getUserId());
                intent.putExtra("file_id", model.getDocId());
                intent.putExtra("image_path", model.getFileName());
                intent.putExtra("image_width", 80);
            } else {
                intent.setClass(this, DocFileDetailActivity.class);
                intent.putExtra("file_id", model.getDocId());
                intent.putExtra("file_name", model.getFileName());
                intent.putExtra("file_size", model.getFileSize());
                intent.putExtra("user_id", model.getUserId());
                intent.putExtra("user_name", model.getUserName());
                intent.putExtra("create_time", model.getCreateTime());
            }
            // Started with request 0, so a return from either detail screen goes to the removal
            // branch of onActivityResult.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹时，显示确认对话框
     * @param position 位置
     */
    private void showDeleteConfirm(final int position) {
        try {
            // customDialog is inherited. Its buttons get new listeners on each call, so only the
            // latest position is used.
            customDialog.show("提示", "确定删除\"" + this.folders.get(position).getFileName() + "\" ?", "确定", "取消", true);
            customDialog.setCancelable(true);

            customDialog.getConfirmButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    // The row is read again from folders when the user confirms, so it must still
                    // be at the same position when the click happens.
                    deleteDoc(folders.get(position).getDocId());
                }
            });

            customDialog.getCancelButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示添加或文件操作对话框
     *
     * @param type = 0表示点击添加按钮，type=1表示文件操作
     */
    protected void showOptionsDialog(final int type, final FolderModel model) {
        try {
            // One dialog layout serves both menus: type 0 (add) and type 1 (file actions) rename,
            // show and hide the same four buttons.
            optionsDialog = new android.app.AlertDialog.Builder(CommunityFolderActivity.this).create();
            if (!optionsDialog.isShowing()) {
                optionsDialog.show();
            }
            Window window = optionsDialog.getWindow();
            // The dialog is pinned to the bottom and given the full screen width, giving it a
            // bottom-sheet look.
            window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            window.setWindowAnimations(R.style.mystyle);
            window.setContentView(R.layout.dialog_delete_details_dynamic);
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            lp.width = dm.widthPixels;
            window.setAttributes(lp);
            final Button shareToWeChatButton = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
            final Button addByLocalButton = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
            final Button downloadButton = (Button) window.findViewById(R.id.download_dynamic_button);
            final Button deleteButton = (Button) window.findViewById(R.id.delete_dynamic_button);
            deleteButton.setText("删除");
            //点击添加按钮
            if(type == 0) {
                addByLocalButton.setVisibility(View.VISIBLE);
                shareToWeChatButton.setText(addMenuItems[0]);
                addByLocalButton.setText(addMenuItems[1]);
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            } else if(1 == type) {  //文件操作
                shareToWeChatButton.setText(shareMenuItems[0]);
                addByLocalButton.setText(shareMenuItems[1]);
                addByLocalButton.setVisibility(View.GONE);

                if(model != null) {
                    //只有上传文件的用户能够删除，否则不显示删除按钮
                    if (MyApplication.getCurrentUserId().equals(model.getUserId())) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                    //只有没有下载文件才显示下载按钮
                    if (isFileDownloaded(model.getFileName())) {
                        downloadButton.setVisibility(View.GONE);
                    } else {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            shareToWeChatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    if(type == 0) { //创建文件夹
                        Intent intent = new Intent();
                        intent.setClass(CommunityFolderActivity.this, ModifyInfoActivity.class);
                        intent.putExtra("key", 511);
                        intent.putExtra("title", "创建文件夹");
                        intent.putExtra("value", "");
                        intent.putExtra("from_id", MyApplication.getCurrentUserId());
                        intent.putExtra("community_id", communityId);
                        intent.putExtra("parent_id", parentId);
                        // Request 511 is not handled by the requestCode switch; the new folder
                        // comes back through resultCode 511 instead.
                        startActivityForResult(intent, 511);
                    } else if(1 == type) {  //获取文件链接分享到微信
                        shareFile(0, model.getFileName());
                    }
                }
            });

            //上传文件或分享到微信朋友圈
            addByLocalButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    if(type == 0) {
                        // Create the ACTION_GET_CONTENT Intent
                        Intent getContentIntent = FileUtils.createGetContentIntent();
                        Intent intent = Intent.createChooser(getContentIntent, "Select a file");
                        // Request 1 is the code onActivityResult uses to start the upload from the
                        // picked document.
                        startActivityForResult(intent, 1);
                    } else if(1 == type) {  //分享到微信朋友圈
                        shareFile(1, model.getFileName());
                    }
                }
            });

            //下载
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    // The download and delete buttons are hidden for type 0, so these listeners
                    // only matter for type 1, where model is the tapped file.
                    downloadFile(model);
                }
            });

            //删除文件
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    deleteDoc(model.getDocId());
                }
            });

            //取消对话框
            Button cancelButton = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile(FolderModel model) {
        // Download state values used here are "0" for not downloaded, "1" for downloaded and "2"
        // for in progress. Setting "2" before starting the service lets the list show progress
        // until the download broadcast sets "1".
        try {
            // A file that is already on disk only shows a toast, and no service is started.
            if (isFileDownloaded(model.getFileName())) {
                Toast.makeText(CommunityFolderActivity.this, "文件已下载至EMBA文件夹", Toast.LENGTH_SHORT).show();
            } else {
                //标记为下载中
                for (FolderModel m : folders) {
                    if (model.getDocId().equals(m.getDocId())) {
                        m.setDownloadState("2");
                    }
                }
                adapter.notifyDataSetChanged();

                Intent i = new Intent(CommunityFolderActivity.this, DownloadFileService.class);
                i.putExtra("doc_id", model.getDocId());
                i.putExtra("file_url", model.getFileName());
                startService(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享文件链接到微信
     * @param way 方式，0为微信好友，1为微信朋友圈
     */
    private void shareFile(int way, String url) {
        // way 0 shares to a WeChat friend and way 1 to Moments. The file URL is shared as a web
        // page link; return values other than "-1" and "-2" show no message.
        try {
            String shareState = WeChatShare.shareWebpage(CommunityFolderActivity.this, way, 0, url, "文件链接分享", "来自" + this.getResources().getString(R.string.app_name), null);
            if (shareState.equals("-1")) {
                Toast.makeText(CommunityFolderActivity.this, "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
            } else if (shareState.equals("-2")) {
                Toast.makeText(CommunityFolderActivity.this, "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载当前文件夹下的文件列表和子文件夹
     */
    private void loadFolders() {
        try {
            // One callback serves both first-page and load-more replies; it tells them apart by
            // checking nextStart before it is overwritten near the end of onSuccess.
            AjaxCallBack callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject object = new JSONObject(ResponseDecoder.decode(s));
                        if("0".equals(object.getString("result"))) {
                            List<FolderModel> newFolders = gson.fromJson(object.getString("data"),
                                    new TypeToken<List<FolderModel>>() {}.getType());

                            if(newFolders != null) {
                                // First page: an empty reply shows "no data", and the list
                                // replaces folders. For example, with 45 items the pages bring 20,
                                // 20 and then 5, and load-more is switched off after the short
                                // third page.
                                if("0".equals(nextStart)) {
                                    if(newFolders.size() == 0) {
                                        loadFailLayout.setVisibility(View.VISIBLE);
                                        failText.setText("暂无数据");
                                        listView.setCanLoadMore(false);
                                    } else if(newFolders.size() < pageSize){   //加载完成，不显示加载更多
                                        listView.setCanLoadMore(false);
                                    } else {
                                        listView.setCanLoadMore(true);
                                    }
                                    folders = newFolders;
                                    for(FolderModel model : folders) {
                                        //文件大小格式化后再显示
                                        model.setFileSize(formatFileSize(Long.parseLong(model.getFileSize())));
                                        //只有文件显示下载情况，文件夹不显示
                                        if("0".equals(model.getIsDir())) {
                                            if (isFileDownloaded(model.getFileName())) {
                                                model.setDownloadState("1");
                                            } else {
                                                model.setDownloadState("0");
                                            }
                                        }
                                    }
                                } else {
                                    for(FolderModel model : newFolders) {
                                        model.setFileSize(formatFileSize(Long.parseLong(model.getFileSize())));
                                        if("0".equals(model.getIsDir())) {
                                            if (isFileDownloaded(model.getFileName())) {
                                                model.setDownloadState("1");
                                            } else {
                                                model.setDownloadState("0");
                                            }
                                        }
                                    }

                                    // Later pages are formatted the same way as the first page and
                                    // then appended to the existing list.
                                    folders.addAll(newFolders);
                                    if(newFolders.size() < pageSize){   //加载完成，不显示加载更多
                                        listView.setCanLoadMore(false);
                                    } else {
                                        listView.setCanLoadMore(true);
                                    }
                                }
                            }

                            // Called even when data was null, so the adapter always gets the
                            // current list reference after a successful reply.
                            adapter.setFolderList(folders);
                            // The server-supplied cursor is stored only after the rows are
                            // handled. A failed parse leaves the old value, so a retry asks for
                            // the same page.
                            nextStart = object.getString("next_start");
                        } else {    //请求失败时显示暂无数据
                            loadFailLayout.setVisibility(View.VISIBLE);
                            failText.setText("暂无数据");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if("0".equals(nextStart)) {
                            loadFailLayout.setVisibility(View.VISIBLE);
                            failText.setText("出错了 :(");
                        } else {
                            listView.stopLoadMore();
                        }
                    } finally {
                        // The check runs after nextStart may have been updated, so stopLoadMore
                        // also runs after a successful first page whose next_start is not "0".
                        loadingLayout.setVisibility(View.GONE);
                        if (!"0".equals(nextStart))
                            listView.stopLoadMore();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    //加载第一页失败时显示网络错误，否则停止加载更多
                    if("0".equals(nextStart)) {
                        loadingLayout.setVisibility(View.GONE);
                        loadFailLayout.setVisibility(View.VISIBLE);
                        failText.setText("网络错误");
                    } else {
                        listView.stopLoadMore();
                    }
                }
            };
            // The empty user_id, file_name, file_type and is_dir fields leave those filters blank;
            // start and length select the page.
            JSONObject object = new JSONObject();
            object.put("user_id", "");
            object.put("community_id", this.communityId);
            object.put("parent_id", this.parentId);
            object.put("file_name", "");
            object.put("file_type", "");
            object.put("is_dir", "");   //1--文件夹,0---文件
            object.put("start", nextStart);
            object.put("length", String.valueOf(pageSize));
            object.put("action", "fileList");
            ApiRequest.postToServer(object.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     * @param docId 文件id
     */
    private void deleteDoc(final String docId) {
        try {
            AjaxCallBack callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject object = new JSONObject(ResponseDecoder.decode(s));
                        // The row is removed locally only after the server confirms with result
                        // "0"; on any other result or a network failure, the list is left as it
                        // is.
                        if("0".equals(object.getString("result"))) {
                            FolderModel removeModel = null;
                            // When more than one row shares the id, the last match is the one
                            // removed.
                            for(FolderModel model : folders) {
                                if(docId.equals(model.getDocId())) {
                                    removeModel = model;
                                }
                            }
                            if(removeModel != null) {
                                folders.remove(removeModel);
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
            object.put("user_id", MyApplication.getCurrentUserId());  //当前用户id
            object.put("doc_id", docId);
            object.put("action", "fileDel");
            ApiRequest.postToServer(object.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件是否下载
     */
    public boolean isFileDownloaded(String filePath) {
        // Only the part after the last "/" is kept and looked up in the save folder; for example
        // "dir/sub/report.pdf" is checked as "report.pdf" there. A value with no "/" is checked as
        // a path by itself.
        String path = filePath;
        try {
            if (filePath.contains("/")) {
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                path = Constants.SAVE_ORG_IMG_PATH + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty path makes the exists check return false, so any error counts as not
            // downloaded.
            path = "";
        }

        File f = new File(path);
        return f.exists();
    }


    @Override
    public void onRefresh() {

    }

    /**
     * Reuses loadFolders, which sends the stored nextStart as the start value and so appends the
     * next page.
     */
    @Override
    public void onLoadMore() {
        this.loadFolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initViews.
        unregisterReceiver(folderReceiver);
    }
}
