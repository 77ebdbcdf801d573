/*
 * Shows the settings screen for one community, which arrives as a serialized "model" extra. From
 * it the user can join or leave the community, make it the default, share an invite link, and open
 * the member, folder, captain and edit screens. onCreate runs initViews, bindViews and
 * setListeners in that order: initViews reads the model that the later steps use, and bindViews
 * finds the views before setListeners attaches this activity as their click handler. bindViews
 * ends by requesting the community detail, and detailCallback then reveals the main layout and
 * stores communityDetail, which the edit screens receive. Broadcasts update the member count, name
 * and introduction in place, and an image path runs from picker or camera through crop, save,
 * Qiniu upload and a modifyCommunity request.
 */
package com.lanlelia.nvchuang.community;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.GetCommunityModel;
import com.lanlelia.nvchuang.community.used.ImageTools;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.google.gson.reflect.TypeToken;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子设置
 */
public class MainCommunitySetActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Model from the "model" intent extra; almost every method reads it without a null check, and
     * the quit and upload paths change its join status and logo in place.
     */
    private CloudCommnunityModel community;

    /**
     * Detail parsed by detailCallback; it stays null until that request succeeds, so the name and
     * introduction edit launches create an empty GetCommunityModel in that case before passing it
     * on.
     */
    private GetCommunityModel communityDetail;

    private LinearLayout mainLayout;
    private ImageView communityImage;
    private ImageView avatarPreview;
    private TextView communityNameText;
    private Button defaultButton;
    private TextView memberCountText;
    private RelativeLayout infoLayout, memberLayout, shareLayout, folderLayout, avatarLayout,
            nameLayout, captainLayout;
    private Button exitButton;
    private TextView captainText, editIntroButton, nameText;
    private DisplayImageOptions imageOptions;
    private ImageView captainIcon;
    private TextView titleText, introduceText, introduceLabel;

    /**
     * Loading overlay that stays visible until detailCallback answers, whether that answer is a
     * success, a parse error or a network failure.
     */
    private View loadingView;

    /**
     * Recreated on every showAvatarDialog call; each option button dismisses it before starting
     * its own activity.
     */
    private AlertDialog pickerDialog;

    /**
     * The community id is appended to this prefix to form the link sent in both share cases of
     * shareHandler.
     */
    private static String shareUrlPrefix = "http://community.example/weixin.php?s=/promotion/index/community_id/";
    /**
     * Static and filled in initViews from the current user's name and the app name, so shares only
     * carry real text after initViews has run.
     */
    private static String shareText;
    private static String shareTitle = "加入我们吧！";
    /**
     * Keys 0 and 1 hold the labels for the two share targets; the map is handed to showShareDialog
     * together with shareHandler.
     */
    private HashMap<Integer, String> shareOptions;

    /* 微信分享的处理 */
    private Handler shareHandler = new Handler() {
        // A Handler built without a Looper binds to the thread that creates it, which for an
        // activity field is the main thread, so every case below may touch views and dialogs
        // directly.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    // Chat-session share: the title and the invite text go as separate fields,
                    // with no image and the community link.
                    case 273:
                        shareToWeChat(WeChatShare.SCENE_SESSION, shareTitle,
                                shareText, null, shareUrlPrefix + community.getCommunityId());
                        break;

                    // Timeline share: the title and invite text are joined with two spaces into
                    // one title and the description is left empty, so both pieces show together.
                    case 546:
                        shareToWeChat(WeChatShare.SCENE_TIMELINE, shareTitle + "  " + shareText, "", null,
                                shareUrlPrefix + community.getCommunityId());
                        break;
                    // Posted by handleCropResult after the cropped bitmap is saved; the progress
                    // dialog is made non-cancelable so the user cannot dismiss it while the upload
                    // and modify requests are in flight.
                    case 0:
                        currentProgressDialog.showMessage("正在上传...");
                        currentProgressDialog.setCancelable(false);
                        uploadAvatar(uploadImagePath);
                        break;
                }
            } catch (Exception e) {
                // Any exception from a share or from the upload start is only printed, so a failed
                // message never ends the handler.
                e.printStackTrace();
            }
        }
    };

    /**
     * Registered in initViews for three actions built on MyApplication.actionPrefix and
     * unregistered in onDestroy; each branch compares the full action string, so those strings
     * must match the filter exactly.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The count extra is shown as sent, after the same "成员数：" prefix that quitCallback
            // later strips off to parse the number.
            if (action.equals(MyApplication.actionPrefix + "action.count")) {
                String count = intent.getStringExtra("count");
                String id = intent.getStringExtra("id");
                memberCountText.setText("成员数：" + count);
            }
            // A new name updates the header, both name labels and communityDetail, so a later name
            // edit starts from the current value.
            if (action.equals(MyApplication.actionPrefix + "action.c.name")) {
                String name = intent.getStringExtra("name");
                communityNameText.setText(name);
                nameText.setText(name);
                communityDetail.setCommunityName(name);
                titleText.setText(name);
            }
            // A new introduction updates both the label and communityDetail.remark, keeping the
            // two in step for the next introduction edit.
            if (action.equals(MyApplication.actionPrefix + "action.c.introduce")) {
                String introduce = intent.getStringExtra("introduce");
                introduceText.setText(introduce);
                communityDetail.setRemark(introduce);
            }
        }
    };

    /**
     * Handles the join request: it decodes the reply and toasts its "message" field, and a reply
     * without that key makes JSONObject.getString throw, which lands in the catch block and shows
     * the generic error toast instead.
     */
    AjaxCallBack<String> applyCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                JSONObject json;
                json = new JSONObject(ResponseDecoder.decode(t));
                if (json.getString("message") != null) {
                    Toast.makeText(MainCommunitySetActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainCommunitySetActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }
        }

        // A network failure shows only the toast; the join button and join status stay as they
        // were.
        @Override
        public void onFailure(Throwable t, int strMsg, String errorMsg) {
            super.onFailure(t, strMsg, errorMsg);
            Toast.makeText(MainCommunitySetActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The three init steps must keep this order, because setListeners dereferences the views that
     * bindViews looks up and bindViews dereferences the community that initViews reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.main_community_set);
        initViews();
        bindViews();
        setListeners();
    }

    /**
     * Reads the model, sets up the title bar and share data, and registers updateReceiver; the
     * whole body sits in one try, so an exception skips every later step, including the receiver
     * registration.
     */
    public void initViews() {
        try {
            shareText = MyApplication.getUserName() + "邀请您加入" + getResources().getString(R.string.app_name);

            shareOptions = new HashMap<Integer, String>();
            shareOptions.put(0, getResources().getString(R.string.share_to_wx_friends));
            shareOptions.put(1, getResources().getString(R.string.share_to_wx_moments));

            // Every later use of community assumes this extra was present and of this type.
            community = (CloudCommnunityModel) getIntent().getSerializableExtra(
                    "model");

            Button leftBtn = (Button) findViewById(R.id.left_btn);
            titleText = (TextView) findViewById(R.id.middle_tv);
            Button rightBtn = (Button) findViewById(R.id.right_btn);
            leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
            titleText.setText(community.getCommunityName());
            rightBtn.setBackgroundResource(R.mipmap.ic_action_modify);
            // The icon-style right button stays hidden; the text button opens
            // ModifyCommunityInfoActivity, and its visibility is settled by the captain check
            // below.
            rightBtn.setVisibility(View.GONE);
            Button rightTextBtn = (Button) findViewById(R.id.right_text_btn);
            rightTextBtn.setVisibility(View.VISIBLE);
            rightTextBtn.setText(R.string.modify_community_info);
            rightTextBtn.setOnClickListener(this);
            rightBtn.setOnClickListener(this);

            // The modify button shows only when the captain and the captain's id are both present
            // and equal the current user's id; a missing captain or id falls through to the else
            // branch and hides it.
            if ((community.getCaptain() != null) && (community.getCaptain().getId() != null)
                    && (MyApplication.getCurrentUserId().equals(community.getCaptain().getId()))) {
                rightTextBtn.setVisibility(View.VISIBLE);
            } else {
                rightTextBtn.setVisibility(View.GONE);
            }

            leftBtn.setOnClickListener(this);
            rightBtn.setOnClickListener(this);

            // These three actions are exactly the ones that updateReceiver's onReceive tests for.
            IntentFilter filter = new IntentFilter();
            filter.addAction(MyApplication.actionPrefix + "action.count");
            filter.addAction(MyApplication.actionPrefix + "action.c.name");
            filter.addAction(MyApplication.actionPrefix + "action.c.introduce");
            MyApplication.registerNotExported(this, updateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name; getIdentifier returns 0 when
     * no such resource exists, and the method then returns 0 instead of a pixel size.
     */
    @Override
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Finds the views, fills them from the passed-in model, decides the role-dependent visibility,
     * and finally starts the detail request.
     */
    public void bindViews() {
        try {
            // The default picture is shown while loading, for an empty URI and on failure; images
            // are cached in memory and on disk, respect EXIF orientation and fade in over 300 ms.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.defaultpic)
                    .showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
            // displayImage needs an initialized loader, so a default configuration is installed
            // here only if nothing else has initialized the singleton yet.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        this)
                        .build();
                ImageLoader.getInstance().init(config);
            }

            loadingView = findViewById(R.id.loading_fl);

            mainLayout = (LinearLayout) findViewById(R.id.main_community_set_main_ll);

            communityImage = (ImageView) findViewById(R.id.main_cloud_commnunity_list_item_img);
            avatarPreview = (ImageView) findViewById(R.id.main_cloud_commnunity_list_item_img_r);
            communityNameText = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_name);
            defaultButton = (Button) findViewById(R.id.main_cloud_community_default_btn);
            memberCountText = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_member);
            infoLayout = (RelativeLayout) findViewById(R.id.r1);
            memberLayout = (RelativeLayout) findViewById(R.id.r2);
            shareLayout = (RelativeLayout) findViewById(R.id.r4);
            folderLayout = (RelativeLayout) findViewById(R.id.r5);
            avatarLayout = (RelativeLayout) findViewById(R.id.r11);
            nameLayout = (RelativeLayout) findViewById(R.id.c_name);
            View nameLayoutLine = findViewById(R.id.c_name_line);
            captainLayout = (RelativeLayout) findViewById(R.id.rCaptain);
            exitButton = (Button) findViewById(R.id.exit_group);
            captainText = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_captain);
            editIntroButton = (TextView) findViewById(R.id.com_bianji_txt);
            nameText = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_c_name);
            captainIcon = (ImageView) findViewById(R.id.captain_iv);

            communityNameText.setText(community.getCommunityName());
            memberCountText.setText("成员数：" + community.getMemberCount());

            introduceText = (TextView) findViewById(R.id.com_jieshao);
            introduceLabel = (TextView) findViewById(R.id.com_jieshao_txt);

            // Join status "1" means the user is a member, so the bottom button offers to leave and
            // the folder row is shown; any other value, null included, offers to apply and hides
            // the folder.
            if (community.getJoinStatus() != null && "1".equals(community.getJoinStatus())) {
                exitButton.setText("退出社群");
                folderLayout.setVisibility(View.VISIBLE);
            } else {
                exitButton.setText("申请加入");
                folderLayout.setVisibility(View.GONE);
            }

            // The default button is hidden only when the join status is present and not "1"; a
            // null status falls to the else branch and shows the button.
            if (community != null && community.getJoinStatus() != null
                    && !"1".equals(community.getJoinStatus())) {
                defaultButton.setVisibility(View.GONE);
            } else {
                defaultButton.setVisibility(View.VISIBLE);

                // If the stored default community id equals this one, the button is disabled and
                // styled as already default; otherwise it stays enabled with the "设置默认" label.
                if (MyApplication.getDefaultCommunityId().equals(community.getCommunityId())) {
                    defaultButton.setEnabled(false);
                    defaultButton.setText("默认社群");
                    defaultButton.setTextColor(getResources().getColor(
                            R.color.my_info_text_color));
                    defaultButton
                            .setBackgroundResource(R.drawable.main_community_signed_bg);
                } else {
                    defaultButton.setEnabled(true);
                    defaultButton.setText("设置默认");
                    defaultButton.setTextColor(getResources().getColor(
                            R.color.welcome_bg));
                    defaultButton
                            .setBackgroundResource(R.drawable.main_community_status_bg);
                }
            }

            ImageLoader.getInstance().displayImage(community.getCommunityIcon(), communityImage, imageOptions);

            // Info row and bottom button are shown, while the image row, the introduction edit
            // link, the name row, its divider line and the second name label are hidden on this
            // screen.
            infoLayout.setVisibility(View.VISIBLE);
            avatarLayout.setVisibility(View.GONE);
            editIntroButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            nameLayoutLine.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);

            exitButton.setVisibility(View.VISIBLE);

            // The captain icon appears only when a captain with a non-empty id exists, which is
            // the same test the captain-row click uses before opening the contact.
            if (community.getCaptain() == null || StringUtils.isEmpty(community.getCaptain().getId())) {
                captainIcon.setVisibility(View.GONE);
            } else {
                captainIcon.setVisibility(View.VISIBLE);
            }

            // Sent last, so every view that detailCallback touches has already been found.
            fetchCommunity(buildGetCommunityJson());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes all clickable rows and buttons to onClick; it must run after bindViews, since before
     * that these fields are null.
     */
    public void setListeners() {
        try {
            infoLayout.setOnClickListener(this);
            memberLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            folderLayout.setOnClickListener(this);
            avatarLayout.setOnClickListener(this);
            nameLayout.setOnClickListener(this);
            captainLayout.setOnClickListener(this);

            exitButton.setOnClickListener(this);
            editIntroButton.setOnClickListener(this);
            defaultButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Body of the detail request: action getCommunity plus the community id, answered in
     * detailCallback.
     */
    public String buildGetCommunityJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "getCommunity");
        json.put("community_id", community.getCommunityId());
        return json.toString();
    }

    /**
     * Body of the leave request: action quitCommunity, the community id and the current user's id;
     * quitCallback handles the reply.
     */
    public String buildQuitJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "quitCommunity");
        json.put("community_id", community.getCommunityId());
        json.put("user_id", MyApplication.getCurrentUserId());
        return json.toString();
    }

    /**
     * One switch over view ids serves every clickable view, and any exception from a branch is
     * only printed.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.main_cloud_community_default_btn:
                    // Only the locally stored default id changes here and no request is sent;
                    // disabling the button first stops repeat taps, and the style matches the
                    // already-default look in bindViews.
                    defaultButton.setEnabled(false);
                    MyApplication.setDefaultCommunityId(community.getCommunityId());
                    defaultButton.setText("默认社群");
                    defaultButton.setTextColor(getResources().getColor(
                            R.color.my_info_text_color));
                    defaultButton
                            .setBackgroundResource(R.drawable.main_community_signed_bg);
                    break;
                case R.id.r11:
                    showAvatarDialog();
                    break;
                // The edit screen gets communityDetail (empty if the detail never loaded) and the
                // community id; a later "action.c.name" broadcast is how this screen learns of a
                // new name.
                case R.id.c_name:
                    Intent editCloudName = new Intent(this,
                            EditCloudName.class);
                    if (communityDetail == null) {
                        communityDetail = new GetCommunityModel();
                    }
                    editCloudName.putExtra("model", communityDetail);
                    editCloudName.putExtra("c_id", community.getCommunityId());
                    startActivity(editCloudName);
                    break;
                case R.id.rCaptain:
                    // An empty captain id does nothing; otherwise the captain's contact page opens
                    // with a slide-in animation.
                    if (StringUtils.isEmpty(community.getCaptain().getId())) {

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ContactDetailActivity.class);
                        intent.putExtra("friend_id", community.getCaptain().getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                    break;
                // The member list receives the whole community model, not just its id.
                case R.id.r2:
                    Intent intent = new Intent();
                    intent.setClass(this, MemberCommunityListActivity.class);
                    intent.putExtra("model", community);
                    startActivity(intent);
                    break;
                case R.id.r4:
                    showShareDialog(shareOptions, shareHandler);
                    break;
                case R.id.r5:
                    Intent folderIntent = new Intent();
                    folderIntent.setClass(this, CommunityFolderActivity.class);
                    folderIntent.putExtra("community_id", community.getCommunityId());
                    // When there is no captain, an empty string is passed as the captain id, so
                    // the folder screen never gets null from this path.
                    folderIntent.putExtra("captain_id", community.getCaptain() == null ? "" : community.getCaptain().getId());
                    startActivity(folderIntent);
                    break;
                // The introduction edit opens only when the current user's id equals the captain's
                // id.
                case R.id.com_bianji_txt:
                    if (MyApplication.getCurrentUserId().equals(community.getCaptain().getId())) {
                        Intent editCommunityIntroduce = new Intent(this, EditCloudIntroduce.class);
                        if (communityDetail == null) {
                            communityDetail = new GetCommunityModel();
                        }
                        editCommunityIntroduce.putExtra("model", communityDetail);
                        editCommunityIntroduce.putExtra("c_id", community.getCommunityId());
                        startActivity(editCommunityIntroduce);
                    }
                    break;
                // The same button either leaves or applies, depending on join status; quitCallback
                // sets the status to "0" after a successful leave, so the next tap sends an apply
                // request.
                case R.id.exit_group:
                    if (community.getJoinStatus() != null && "1".equals(community.getJoinStatus())) {
                        showExitDialog();
                    } else {
                        try {
                            sendApply(buildApplyJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The break inside the catch only leaves the switch early, which is
                            // where the outer break would go as well.
                            break;
                        }
                    }
                    break;
                // The modify screen receives the full community model.
                case R.id.right_text_btn:
                    Intent modifyIntent = new Intent();
                    modifyIntent.setClass(this, ModifyCommunityInfoActivity.class);
                    modifyIntent.putExtra("model", community);
                    startActivity(modifyIntent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Body of the join request: action communityApply, the current user's id and the community id.
     */
    public String buildApplyJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "communityApply");
        json.put("user_id", MyApplication.getCurrentUserId());
        json.put("community_id", community.getCommunityId());
        return json.toString();
    }

    /**
     * Hands the body to sendRequest with an empty first argument; the reply arrives in
     * applyCallback.
     */
    private void sendApply(String json) {
        sendRequest("", json, applyCallback);
    }

    /**
     * Unregisters the receiver that initViews registered, so broadcasts stop reaching views of a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    // 退出该社群
    private void showExitDialog() {
        // A cancelable confirm dialog; confirm sends the leave request and cancel only closes the
        // dialog.
        customDialog.showDialog("提示", "退出该社群?", "确定", "取消", true);
        customDialog.setCancelable(true);
        customDialog.getConfirmButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                try {
                    // The progress dialog opens before the request goes out, and every path of
                    // quitCallback dismisses it.
                    currentProgressDialog.showMessage("正在退出...");
                    sendQuit(buildQuitJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        customDialog.getCancelButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
    }

    private void sendQuit(String json) {
        sendRequest("", json, quitCallback);
    }

    /**
     * On result "0", the screen switches to the non-member state and broadcasts the change; any
     * other result toasts the server's "msg" field.
     */
    AjaxCallBack<String> quitCallback = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                currentProgressDialog.dismiss();
                JSONObject json;
                json = new JSONObject(ResponseDecoder.decode(t));
                if ("0".equals(json.getString("result"))) {
                    exitButton.setText("申请加入");
                    folderLayout.setVisibility(View.GONE);
                    defaultButton.setVisibility(View.GONE);
                    // The count is parsed back from the label text: "成员数：12" loses the prefix,
                    // leaving "12", and is shown as 11. Text that is not a number after the prefix
                    // throws, which ends in the generic error toast.
                    memberCountText.setText("成员数："
                            + (Integer.parseInt(memberCountText.getText().toString().substring("成员数：".length())) - 1));
                    // Keeping the model in step means the next tap on exit_group sends an apply
                    // request instead of opening the leave dialog again.
                    community.setJoinStatus("0");

                    /**
                     * 设置退出群组的广播
                     */
                    Intent updateCommIntent = new Intent();
                    // Tells other screens this community was left, by id, and then sends the
                    // app-wide refresh action.
                    updateCommIntent.setAction(MyApplication.actionPrefix + "action.exit.group");
                    updateCommIntent.putExtra("id", community.getCommunityId());
                    sendBroadcast(updateCommIntent);

                    Intent refreshIntent = new Intent(MyApplication.refreshAction);
                    sendBroadcast(refreshIntent);
                } else {
                    currentProgressDialog.dismiss();
                    Toast.makeText(MainCommunitySetActivity.this,
                            json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentProgressDialog.dismiss();
                Toast.makeText(MainCommunitySetActivity.this, "貌似出了点问题",
                        Toast.LENGTH_SHORT).show();
            }
        }

        // On network failure the progress dialog is closed and the join status stays unchanged.
        @Override
        public void onFailure(Throwable t, int strMsg, String errorMsg) {
            super.onFailure(t, strMsg, errorMsg);
            currentProgressDialog.dismiss();
            Toast.makeText(MainCommunitySetActivity.this, "您的网络不给力～",
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Bottom sheet for picking the community image: the first button opens the photo album, the
     * second opens the camera, and the delete button is hidden.
     */
    protected void showAvatarDialog() {
        try {
            pickerDialog = new AlertDialog.Builder(this).create();
            // The dialog is shown before its window gets the custom content view, and the width is
            // then set to the full screen width so the sheet spans the screen.
            if (!pickerDialog.isShowing()) {
                pickerDialog.show();
            }
            Window window = pickerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            window.setWindowAnimations(R.style.mystyle);
            window.setContentView(R.layout.dialog_delete_details_dynamic);

            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dis = new DisplayMetrics();
            lp.width = getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(lp);

            Button shareWechat = (Button) window
                    .findViewById(R.id.share_wechat_dynamic_button);
            shareWechat.setText(pickOptions[0]);
            shareWechat.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    pickerDialog.dismiss();
                    // Album pick uses request code 2; onActivityResult sends the returned URI on
                    // to crop.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent, 2);
                }
            });
            Button shareWechatMoments = (Button) window
                    .findViewById(R.id.share_wechat_circle_dynamic_button);
            shareWechatMoments.setText(pickOptions[1]);
            shareWechatMoments.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    pickerDialog.dismiss();
                    // Camera capture uses request code 1 and writes the photo to captureFile under
                    // Constants.IMAGE_PATH; onActivityResult reads that same field back to crop
                    // the file.
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    captureFile = new File(Constants.IMAGE_PATH,
                            createImageName());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(captureFile));
                    startActivityForResult(intent, 1);
                }
            });
            Button delete = (Button) window
                    .findViewById(R.id.delete_dynamic_button);
            delete.setVisibility(View.GONE);
            Button deleteCancel = (Button) window
                    .findViewById(R.id.delete_dynamic_cancel_button);
            deleteCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels for the two sheet buttons: index 0 is the album and index 1 is the camera.
     */
    private String[] pickOptions = new String[]{"手机相册", "手机拍照"};

    private Bitmap avatarBitmap;
    /**
     * Static path of the saved cropped image; handleCropResult sets it before posting message 0,
     * and the handler reads it to start the upload.
     */
    public static String uploadImagePath = null;
    public static String avatarBucket = "example-user-avatar";
    /**
     * Upload host built by adding the storage domain suffix to the bucket name; the uploaded
     * file's hash is appended to it to form the logo URL.
     */
    public static String avatarDomain = avatarBucket + ".qiniudn.com";

    /**
     * Code 1 crops the camera file only when the result is RESULT_OK; codes 2 and 3 check only
     * that data is non-null. Both crops ask for a 150-pixel square.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    cropImage(Uri.fromFile(captureFile), 150);// 拍完照裁剪图片
                }
                break;
            case 2:
                if (data != null) {
                    cropImage(data.getData(), 150);// 从相册选择图片裁剪
                }
                break;
            case 3:
                if (data != null) {
                    handleCropResult(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set when the camera is launched and read when its result returns.
     */
    File captureFile;

    /**
     * Name made of the literal IMG, an underscore, the date digits, an underscore, the 24-hour
     * time digits to the second, and ".jpg"; it is used for both camera files and saved crops.
     */
    private String createImageName() {
        Date date = new Date(System.currentTimeMillis());
        String fileName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss")
                .format(date) + ".jpg";
        return fileName;
    }

    /**
     * Asks the crop activity for a 1:1 crop scaled to imageSize on each side, with return-data set
     * so the bitmap comes back in the "data" extra; the result arrives under request code 3.
     */
    private void cropImage(Uri uri, int imageSize) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", imageSize);
            intent.putExtra("outputY", imageSize);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the cropped bitmap, shows it in the preview, and then posts message 0, so the upload
     * starts from the handler after this result callback returns.
     */
    private void handleCropResult(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                avatarBitmap = extras.getParcelable("data");
                if (avatarBitmap != null) {
                    uploadImagePath = ImageTools.saveBitmap(MainCommunitySetActivity.this,
                            avatarBitmap, createImageName());
                    BitmapDrawable drawable = new BitmapDrawable(avatarBitmap);
                    avatarPreview.setImageDrawable(drawable);

                    Message message = new Message();
                    message.what = 0;
                    shareHandler.sendMessage(message);
                } else {
                    Toast.makeText(MainCommunitySetActivity.this, "失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwritten by Token.getUploadToken(avatarBucket) on each upload before it is used.
     */
    public String uploadToken = "YOUR_QINIU_UPLOAD_TOKEN";

    private void uploadAvatar(String filePath) {
        try {
            String key = IO.UNDEFINED_KEY;
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            // Custom "x:" parameters travel with the upload and can come back in the JSON
            // response.
            extra.params.put("x:a", "测试中文信息");
            uploadToken = Token.getUploadToken(avatarBucket);
            IO.putFile(uploadToken, key,
                    new File(filePath), extra,
                    new JSONObjectRet() {

                        @Override
                        public void onProcess(long current, long total) {
                            super.onProcess(current, total);
                        }

                        @Override
                        public void onSuccess(JSONObject jsonResp) {
                            String hash = jsonResp.optString("hash", "");
                            String extraValue = jsonResp.optString("x:a", "");
                            String fullURL = "http://" + avatarDomain + "/"
                                    + hash;
                            Log.e("CommunitySet", fullURL);

                            try {
                                // The progress dialog stays open here and is closed by
                                // uploadCallback once the modify request answers.
                                sendModify(buildModifyJson(fullURL));
                            } catch (JSONException e) {
                                currentProgressDialog.cancel();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(QiniuException ex) {
                            currentProgressDialog.cancel();
                            Toast.makeText(MainCommunitySetActivity.this,
                                    "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new URL on the model before the request is sent, whatever its outcome; the body
     * resends the current name, the new logo and an empty remark.
     */
    public String buildModifyJson(String fullURL) throws JSONException {
        community.setLogoImg(fullURL);
        JSONObject json = new JSONObject();
        json.put("action", "modifyCommunity");
        json.put("user_id", MyApplication.getCurrentUserId());
        json.put("community_id", community.getCommunityId());
        json.put("community_name", community.getCommunityName());
        json.put("logo_img", fullURL);
        json.put("remark", "");
        return json.toString();
    }

    private void sendModify(String json) {
        sendRequest("", json, uploadCallback);
    }

    /**
     * Result "0" broadcasts "action.c.icon" with the community id and whatever getCommunityIcon
     * returns, then toasts success; any other result toasts the upload failure.
     */
    AjaxCallBack<String> uploadCallback = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            currentProgressDialog.cancel();
            try {
                JSONObject json;
                json = new JSONObject(ResponseDecoder.decode(t));
                Log.e("CommunitySet", "json >>> " + json);
                if ("0".equals(json.getString("result"))) {
                    Intent refreshIntent = new Intent(MyApplication.actionPrefix + "action.c.icon");
                    refreshIntent.putExtra("community_id", community.getCommunityId());
                    refreshIntent.putExtra("community_icon", community.getCommunityIcon());
                    sendBroadcast(refreshIntent);
                    Toast.makeText(MainCommunitySetActivity.this, "上传成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainCommunitySetActivity.this, "上传失败",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentProgressDialog.cancel();
                Toast.makeText(MainCommunitySetActivity.this, "貌似出了点问题",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int strMsg, String errorMsg) {
            super.onFailure(t, strMsg, errorMsg);
            currentProgressDialog.cancel();
            Toast.makeText(MainCommunitySetActivity.this, "您的网络不给力～",
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Every path, including the catch, hides the loading overlay and shows the main layout and the
     * bottom button, so the screen never stays stuck on loading.
     */
    AjaxCallBack<String> detailCallback = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                loadingView.setVisibility(View.GONE);
                exitButton.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                // On result "0", the "data" field is parsed with Gson into communityDetail; an
                // empty captain name shows the no-captain text, and an empty remark hides the
                // introduction.
                if ("0".equals(json.getString("result"))) {
                    GetCommunityModel getCommunity = gson.fromJson(json.getString("data"),
                            new TypeToken<GetCommunityModel>() {
                            }.getType());
                    communityDetail = getCommunity;
                    if (getCommunity.getCaptain().getName().equals("")) {
                        captainText.setText("团长：暂无团长");
                    } else {
                        captainText
                                .setText("团长：" + getCommunity.getCaptain().getName());
                    }
                    if (StringUtils.isEmpty(getCommunity.getRemark())) {
                        introduceText.setVisibility(View.GONE);
                    } else {
                        introduceText.setVisibility(View.VISIBLE);
                        introduceText.setText(getCommunity.getRemark());
                    }
                } else {
                    introduceLabel.setVisibility(View.GONE);
                    introduceText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                exitButton.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                introduceLabel.setVisibility(View.GONE);
                introduceText.setVisibility(View.GONE);
            }
        }

        // Falls back to the captain name from the passed-in model, and skips the captain label
        // entirely when that model has no captain.
        @Override
        public void onFailure(Throwable t, int strMsg, String errorMsg) {
            super.onFailure(t, strMsg, errorMsg);
            Toast.makeText(MainCommunitySetActivity.this, "您的网络不给力～",
                    Toast.LENGTH_LONG).show();

            loadingView.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            if (community.getCaptain() != null) {
                if (community.getCaptain().getName()
                        .equals("")) {
                    captainText.setText("团长：暂无团长");
                } else {
                    captainText.setText("团长："
                            + community.getCaptain().getName());
                }
            }
        }
    };

    /**
     * 获取社群详情
     */
    private void fetchCommunity(String json) {
        // Sends the getCommunity body built by buildGetCommunityJson; the reply is handled by
        // detailCallback.
        sendRequest("", json, detailCallback);
    }
}
