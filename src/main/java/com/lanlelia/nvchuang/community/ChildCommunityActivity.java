/*
 * Shows a sub-community screen: a header with icon, name, member and topic counts, level and
 * sign-in rows, menu shortcuts and up to two child communities, above a paged topic list. onCreate
 * reads the community model and the parent community's join flag from the intent. initViews then
 * wires the views and starts four independent requests: level, header menu, child communities and
 * the first topic page. The topics field is the list the adapter draws; broadcasts, handler
 * messages from the adapter, paging callbacks and stored drafts either edit it in place or replace
 * it and pass the new reference back to the adapter. lastTopicId is the paging cursor, and "0"
 * marks a refresh as opposed to a load-more.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicUserModel;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.HeaderMenuModel;
import com.lanlelia.nvchuang.model.SignModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.GradeIcons;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header views and as the list's pull-to-refresh and
 * load-more listener, so onClick, onRefresh and onLoadMore below are the entry points for user
 * actions.
 */
public class ChildCommunityActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Static fields shared by every instance: onCreate sets communityName and instance, and
     * onDestroy clears instance only while it still points to the object being destroyed, so a
     * newer screen keeps its reference.
     */
    public static String communityName;
    /**
     * Static flag that the topic list callback clears when a page arrives, and that onResume
     * clears when the screen had been paused.
     */
    public static boolean isLoading = false;
    public static ChildCommunityActivity instance = null;
    /**
     * Static filter values sent as "type" and "is_essence" in every topic list request; both start
     * as "0".
     */
    private static String topicType = "0", essenceFlag = "0";
    /**
     * Intent extra keys read in onCreate: the first carries the serialized community model, the
     * second the parent community's join flag.
     */
    public static String modelExtraKey = "model", joinExtraKey = "is_join";
    /**
     * isActive is set true in onCreate and false in onPause. iconChanged records that an icon
     * broadcast arrived, so onResume redraws the icon once and clears the flag.
     */
    private boolean isActive = false, iconChanged;
    /**
     * Join flag of the parent community, read from the intent with a default of "0". When this
     * community is not joined, "1" lets the user apply and any other value shows joinHint instead.
     */
    private String joinFlag;
    /**
     * Id of the topic picked for deletion; buildDeleteJson sends it and deleteCallback uses it to
     * find the row to remove.
     */
    private String selectedTopicId = "";
    /**
     * Paging cursor sent as "topic_id": "0" asks for the first page and selects the refresh
     * branches in the list callbacks, any other value is the id of the last row shown.
     */
    private String lastTopicId = "0";
    /**
     * pageSize is never sent to the server; it is only compared with the number of rows returned
     * to decide whether load-more stays on. selectedPosition is the row index chosen for deletion.
     */
    private int pageSize = 20, selectedPosition;
    /**
     * Topic total shown as "动态"; refresh sets it from the server's "count", and publish success,
     * deletion and not-exist broadcasts move it by one.
     */
    private int topicCount;
    private NewCommunityTopicAdapter adapter;
    private CloudCommnunityModel community;
    private CustomCommitDialog hintDialog;

    private LinearLayout loadingLayout, settingsRow, headerMenuLayout, childLayout;
    private TextView joinStatusTv, topicCountTv, nameTv, memberTv, levelIconTv, levelNameTv, titleTv,signNameTv,firstChildTv,secondChildTv;
    private ImageView iconView;
    private XListView topicListView;
    private List<CommunityTopicModel> topics;
    /**
     * The page most recently parsed by topicListCallback. On a refresh, stored drafts are merged
     * into it before it becomes the topics list.
     */
    private List<CommunityTopicModel> fetchedTopics;
    private String joinHint = "加入主社群后，才能申请加入子社群";
    /**
     * dateFormat gives full timestamps for new and just-published rows; shortDateFormat gives the
     * month-day string stored after a level load.
     */
    private SimpleDateFormat dateFormat, shortDateFormat;
    private ProgressBar levelProgressBar;
    private DisplayImageOptions imageOptions;
    private RelativeLayout levelLayout;
    private RelativeLayout signLayout;
    /**
     * Raw experience strings from the last sign data; showExpDialog stays silent until both have
     * been set.
     */
    private String expCurrent, expTotal;
    /**
     * True once the server reports a sign-in for today; onClick uses it to choose between signing
     * in and the already-signed behaviour.
     */
    private boolean signedToday;
    /**
     * Starts empty; only the value "1" turns on caching of sign data in loadLevel for a community
     * other than the home one.
     */
    private String managerFlag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.main_community);
        instance = this;
        // The model extra must be present, because the following lines dereference it; a missing
        // join extra falls back to "0", which blocks applying.
        community = (CloudCommnunityModel) getIntent().getSerializableExtra(modelExtraKey);
        joinFlag = getIntent().getExtras().getString(joinExtraKey, "0");
        communityName = community.getName();
        isActive = true;
        // Shared display options for every image on this screen: the default picture stands in
        // while loading, for empty URIs and on failure, and results are cached in memory and on
        // disk with a 300 ms fade-in.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        initViews();
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        try {
            // The dialog theme is looked up by resource name at run time, so it resolves against
            // this app's package.
            hintDialog = new CustomCommitDialog(ChildCommunityActivity.this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            shortDateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
            // Every action carries MyApplication.childSuffix, so only broadcasts aimed at
            // child-community screens reach actionReceiver; the same receiver is unregistered in
            // onDestroy.
            IntentFilter counterFilter = new IntentFilter();
            counterFilter.addAction(MyApplication.actionPrefix + "action.count" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.comment" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.support.count" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.not.exist" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.read.count" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.add.topic" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.add.result" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.c.name" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.c.introduce" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.c.icon" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.actionPrefix + "action.comment.delete" + MyApplication.childSuffix);
            counterFilter.addAction(MyApplication.exitGroupAction + MyApplication.childSuffix);
            MyApplication.registerNotExported(this, actionReceiver, counterFilter);

            Button leftBtn = (Button) this.findViewById(R.id.left_btn);
            titleTv = (TextView) this.findViewById(R.id.middle_tv);
            Button rightBtn = (Button) this.findViewById(R.id.right_btn);
            leftBtn.setBackgroundResource(R.drawable.nv_back_selector);

            // The community name appears twice, in the title bar and in the header; the name
            // broadcast updates both together.
            titleTv.setText(community.getName());
            // The publish button starts hidden and becomes visible only in the member branch
            // below; the text-style publish button stays hidden throughout.
            rightBtn.setVisibility(View.GONE);
            rightBtn.setBackgroundResource(R.drawable.publish_topic_icon_selector);
            Button rightTextBtn = (Button) this.findViewById(R.id.right_text_btn);
            rightTextBtn.setVisibility(View.GONE);
            rightTextBtn.setText(R.string.publish_topic);
            rightTextBtn.setOnClickListener(this);
            leftBtn.setOnClickListener(this);
            rightBtn.setOnClickListener(this);

            loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
            topicListView = (XListView) this.findViewById(R.id.main_community_topic_lv);

            // The header is inflated separately and added to the list as a header view, so it
            // scrolls together with the topics.
            View newMainView = View.inflate(this, R.layout.new_main_community_head, null);
            iconView = (ImageView) newMainView.findViewById(R.id.main_cloud_commnunity_list_item_img);
            nameTv = (TextView) newMainView.findViewById(R.id.main_cloud_commnunity_list_item_name);
            memberTv = (TextView) newMainView.findViewById(R.id.main_cloud_commnunity_list_item_member);
            topicCountTv = (TextView) newMainView.findViewById(R.id.main_cloud_commnunity_list_item_topic_counts_tv);
            settingsRow = (LinearLayout) newMainView.findViewById(R.id.r1);
            headerMenuLayout = (LinearLayout) newMainView.findViewById(R.id.new_main_community_head_menu_ll);
            childLayout = (LinearLayout) newMainView.findViewById(R.id.new_main_community_head_child_layout_ll);
            TextView moreChildCommunityTv = (TextView) newMainView.findViewById(R.id.more_child_community_tv);
            firstChildTv = (TextView) newMainView.findViewById(R.id.child_community_name_first_tv);
            secondChildTv = (TextView) newMainView.findViewById(R.id.child_community_name_second_tv);
            childLayout.setVisibility(View.GONE);

            joinStatusTv = (TextView) newMainView.findViewById(R.id.main_cloud_community_status_tv);
            levelLayout = (RelativeLayout) newMainView.findViewById(R.id.level_rl);
            levelIconTv = (TextView) newMainView.findViewById(R.id.level_icon_tv);
            levelNameTv = (TextView) newMainView.findViewById(R.id.level_name_tv);
            levelProgressBar = (ProgressBar) newMainView.findViewById(R.id.level_progress_pb);
            signLayout = (RelativeLayout) newMainView.findViewById(R.id.sign_rl);
            signNameTv = (TextView) newMainView.findViewById(R.id.sign_name_tv);

            joinStatusTv.setOnClickListener(this);
            settingsRow.setOnClickListener(this);
            levelLayout.setOnClickListener(this);
            signLayout.setOnClickListener(this);
            moreChildCommunityTv.setOnClickListener(this);
            firstChildTv.setOnClickListener(this);
            secondChildTv.setOnClickListener(this);
            // A join flag of "1" shows the member layout: publish button, level row and sign row
            // visible, apply label hidden. Any other value, including null, shows the apply label
            // and hides the member-only rows.
            if (community.getIsJoin() != null && "1".equals(community.getIsJoin())) {
                joinStatusTv.setVisibility(View.GONE);
                joinStatusTv.setText("发布话题");
                rightBtn.setVisibility(View.VISIBLE);
                levelLayout.setVisibility(View.VISIBLE);
                signLayout.setVisibility(View.VISIBLE);
            } else {
                joinStatusTv.setVisibility(View.VISIBLE);
                joinStatusTv.setText("申请加入");
                rightBtn.setVisibility(View.INVISIBLE);
                levelLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
            }
            // Both refresh and load-more start enabled; the topic callbacks switch load-more off
            // when a page is shorter than pageSize.
            topicListView.setPullLoadEnable(true);
            topicListView.setCanRefresh(true);
            topicListView.setXListViewListener(this);
            topicListView.addHeaderView(newMainView);
            topics = new ArrayList<CommunityTopicModel>();

            // The adapter gets the handler so row taps come back as messages; it also keeps its
            // own reference to the list, which is why code that replaces topics calls setTopics
            // again.
            adapter = new NewCommunityTopicAdapter(this, handler);
            topicListView.setAdapter(adapter);
            adapter.setTopics(topics);

            // ImageLoader is initialized once per process with a default configuration, only if
            // another screen has not done it already.
            if (!ImageLoader.getInstance().isInited()) {// 初始化ImageLoader
                ImageLoaderConfiguration imageLoaderConfiguration;
                imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this).build();
                ImageLoader.getInstance().init(imageLoaderConfiguration);
            }

            // The header is filled from the intent model first; the topic list response later
            // overwrites the member line with the server's "peopleNum".
            ImageLoader.getInstance().displayImage(community.getIcon(), iconView, imageOptions);
            nameTv.setText(community.getName());
            memberTv.setText("成员：" + community.getMemberCount());

            // The four requests run independently and their callbacks can arrive in any order.
            // lastTopicId is still "0" here, so the topic response takes the refresh path and
            // merges stored drafts.
            try {
                loadLevel();
                loadHeaderMenu();
                loadChildCommunities();
                loadTopics(buildTopicListJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过广播来更新
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        // Dispatches on the action string; each branch updates the community model or the rows in
        // topics and redraws. Exceptions such as a non-numeric count or a model without an id are
        // caught and printed, so the receiver keeps handling later broadcasts.
        public void onReceive(final Context arg0, final Intent arg1) {

            try {
                if ((MyApplication.actionPrefix + "action.count" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    // A missing "count" extra leaves both the model and the label unchanged.
                    if (arg1.getStringExtra("count") != null) {
                        community.setMemberCount(arg1.getStringExtra("count"));
                        memberTv.setText("成员：" + arg1.getStringExtra("count"));
                    }
                } else if ((MyApplication.actionPrefix + "action.comment" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getSerializableExtra("comment_model") != null) {
                        CommnunityCommentModel commnunityCommentModel = (CommnunityCommentModel) arg1
                                .getSerializableExtra("comment_model");
                        if (topics != null && commnunityCommentModel != null && adapter != null) {
                            for (CommunityTopicModel topicEntity : topics) {
                                if (commnunityCommentModel.getTopicId().equals(topicEntity.getTopicId())) {
                                    // Comment counts are kept as strings, so "4" is parsed,
                                    // incremented and stored back as "5". Every row with a
                                    // matching id is bumped, not only the first.
                                    topicEntity.setCommentCount("" + (Integer.parseInt(topicEntity.getCommentCount()) + 1));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if ((MyApplication.actionPrefix + "action.support.count" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getSerializableExtra("model") != null) {
                        CommunityTopicModel tempModel = (CommunityTopicModel) arg1.getSerializableExtra("model");
                        // The broadcast model carries the final count and status, so they are
                        // copied onto each matching row instead of being recomputed here.
                        for (CommunityTopicModel topicEntity : topics) {
                            if (tempModel.getTopicId().equals(topicEntity.getTopicId())) {
                                topicEntity.setSupportCount(tempModel.getSupportCount());
                                topicEntity.setSupportStatus(tempModel.getSupportStatus());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if ((MyApplication.actionPrefix + "action.not.exist" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getStringExtra("topic_id") != null) {
                        CommunityTopicModel tempModel = new CommunityTopicModel();
                        String topicId = arg1.getStringExtra("topic_id");
                        // tempModel starts as a fresh model that is not in the list; the loop
                        // replaces it with the last row whose id matches, so an unknown id leaves
                        // nothing to remove.
                        for (CommunityTopicModel topicEntity : topics) {
                            if (topicId.equals(topicEntity.getTopicId())) {
                                tempModel = topicEntity;
                            }
                        }
                        // The counter drops by one only when a topic with that id was found.
                        if (topics.remove(tempModel)) {
                            topicCount--;
                            topicCountTv.setText("动态：" + topicCount);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if ((MyApplication.actionPrefix + "action.read.count" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getStringExtra("topic_id") != null) {
                        String topicId = arg1.getStringExtra("topic_id");
                        for (CommunityTopicModel topicEntity : topics) {
                            if (topicId.equals(topicEntity.getTopicId())) {
                                topicEntity.setReadCount(arg1.getStringExtra("read_count"));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if ((MyApplication.actionPrefix + "action.add.topic" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getSerializableExtra("model") != null) {
                        PublishTopicModel tempModel = (PublishTopicModel) arg1.getSerializableExtra("model");

                        // A publish that has just started goes straight into the shown list
                        // (listType 1) with status "1", which labels the row as being published
                        // until the result broadcast arrives.
                        addLocalTopic(1, "1", tempModel);
                        adapter.setTopics(topics);
                        adapter.notifyDataSetChanged();
                    }
                } else if ((MyApplication.actionPrefix + "action.add.result" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getSerializableExtra("model") != null) {
                        // The publishing service is stopped before the row is updated. The row is
                        // found by the id it got when it was added, and the break means only the
                        // first match is changed.
                        stopService(new Intent(ChildCommunityActivity.this, PublishTopicService.class));
                        CommunityTopicModel tempModel = (CommunityTopicModel) arg1.getSerializableExtra("model");
                        for (CommunityTopicModel topicModel : topics) {
                            if (tempModel.getTopicId().equals(topicModel.getTopicId())) {
                                // Result "0" is a successful publish: the row takes the server's
                                // new id when one is given, loses its status label, gets the
                                // current time and is counted in the total. Any other result keeps
                                // the row and labels it for resending.
                                if ("0".equals(tempModel.getPublishResult())) {
                                    if (!"".equals(arg1.getStringExtra("new_topic_id"))) {
                                        topicModel.setTopicId(arg1.getStringExtra("new_topic_id"));
                                    }
                                    topicModel.getUser().setStatusText("");
                                    topicModel.setSupportCount(tempModel.getTotalSupport());
                                    topicModel.setCreateTime(dateFormat.format(Long.valueOf(System.currentTimeMillis())));
                                    topicCount++;
                                    topicCountTv.setText("动态：" + topicCount);
                                } else {
                                    topicModel.getUser().setStatusText("点击重发");
                                }
                                // The publish status is copied in both branches, so a failed row
                                // keeps a status other than "0" and addLocalTopic will still
                                // insert later drafts in front of the first published row.
                                topicModel.setPublishStatus(tempModel.getPublishResult());
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if ((MyApplication.actionPrefix + "action.c.name" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getStringExtra("name") != null) {
                        String name = arg1.getStringExtra("name");
                        nameTv.setText(name);
                        titleTv.setText(name);
                        community.setName(name);
                    }
                } else if ((MyApplication.actionPrefix + "action.c.introduce" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getStringExtra("introduce") != null) {
                        String introduce = arg1.getStringExtra("introduce");
                        community.setIntroduce(introduce);
                    }
                } else if ((MyApplication.actionPrefix + "action.c.icon" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    // The icon is applied only when the broadcast's community id equals this
                    // community's id, so icon changes sent for another community are ignored;
                    // iconChanged then forces one more redraw in onResume.
                    if (arg1.getStringExtra("community_icon") != null && arg1.getStringExtra("community_id") != null
                            && community.getCommunityId().equals(arg1.getStringExtra("community_id"))) {
                        community.setIcon(arg1.getStringExtra("community_icon"));
                        ImageLoader.getInstance().displayImage(community.getIcon(), iconView, imageOptions);
                        iconChanged = true;
                    }
                } else if ((MyApplication.actionPrefix + "action.comment.delete" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    if (arg1.getStringExtra("id") != null) {
                        for (CommunityTopicModel model : topics) {
                            if (arg1.getStringExtra("id").equals(model.getTopicId())) {
                                // The reverse of the comment broadcast: "5" becomes "4" on every
                                // row whose id matches the deleted comment's topic id.
                                model.setCommentCount("" + (Integer.parseInt(model.getCommentCount()) - 1));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if ((MyApplication.actionPrefix + "action.exit.group" + MyApplication.childSuffix).equals(arg1.getAction())) {
                    // Switches the header back to the non-member layout that initViews uses when
                    // the join flag is not "1".
                    joinStatusTv.setText("申请加入");
                    joinStatusTv.setVisibility(View.VISIBLE);
                    findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
                    levelLayout.setVisibility(View.GONE);
                    signLayout.setVisibility(View.GONE);
                    memberTv.setText("成员：" + community.getMemberCount());
                    // Only the local join flag, labels and rows change. The member count is shown again
                    // from the model as it is.
                    community.setIsJoin("0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 把本地待发布或发布失败的话题插入到第一条状态为"0"的话题之前，列表为空时放在最前面
     */
    private void addLocalTopic(int listType, String status, PublishTopicModel submitModel) {
        // Builds a row from a publish model, taking the author from the current user and starting
        // every counter at "0". listType 0 inserts into fetchedTopics while a refresh response is
        // being merged, any other value into topics. Status "1" labels the row as being published;
        // any other status, such as the "2" used for stored drafts, labels it for resending.
        try {
            CommunityTopicModel model = new CommunityTopicModel();
            CommunityTopicUserModel userEntity = new CommunityTopicUserModel();
            userEntity.setUserId(MyApplication.getCurrentUserId());
            userEntity.setUserName(MyApplication.getUserName());
            if ("1".equals(status)) {
                userEntity.setStatusText("正在发布...");
            } else {
                userEntity.setStatusText("点击重发");
            }
            userEntity.setAvatar(MyApplication.getUserInfo().getAvatar());
            userEntity.setLevel(MyApplication.getUserInfo().getLevel());
            userEntity.setRealName(MyApplication.getUserInfo().getRealName());
            model.setUser(userEntity);
            model.setCommunityId(submitModel.getCommunityId());
            model.setTopicId(submitModel.getTopicId());
            model.setReadCount("0");
            model.setSupportStatus("0");
            model.setCommentCount("0");
            model.setIsEssence("0");
            model.setCreateTime(dateFormat.format(Long.valueOf(System.currentTimeMillis())));
            model.setSupportCount("0");
            model.setContent(submitModel.getContent());
            model.setSummary(submitModel.getContent());
            // The picture list arrives as a JSON string and is parsed with Gson; the content is
            // used for both the content and the summary of the row.
            List<String> picList = gson.fromJson(submitModel.getPicturesJson(), new TypeToken<List<String>>() {
            }.getType());
            model.setPictures(picList);
            model.setTitle(submitModel.getTitle());
            model.setPublishStatus(status);

            // Each local topic goes in front of the first entry whose publish status is "0", so
            // drafts stay above published topics. With two drafts A then B and a list [p0, p1], A
            // lands at 0 and B at 1, giving [A, B, p0, p1], so the stored order is kept. If the
            // list has no entry with status "0", the model is added at the end.
            if (listType == 0) {
                if (fetchedTopics.size() > 0) {
                    for (int i = 0; i < fetchedTopics.size(); i++) {
                        if (fetchedTopics.get(i).getPublishStatus().equals("0")) {
                            fetchedTopics.add(i, model);
                            return;
                        }
                    }
                    fetchedTopics.add(model);
                } else {
                    fetchedTopics.add(0, model);

                }
            } else {
                if (topics.size() > 0) {
                    for (int i = 0; i < topics.size(); i++) {
                        if (topics.get(i).getPublishStatus().equals("0")) {
                            topics.add(i, model);
                            return;
                        }
                    }
                    topics.add(model);
                } else {
                    topics.add(0, model);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Routes taps by view id; any exception from a handler is caught and printed, so a failed
        // tap leaves the screen as it was.
        try {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.right_btn:
                    // Opens the publish screen only when the community id is non-empty, and sends
                    // "is_child" "1" with it; the status label path below opens the same screen
                    // without that extra.
                    if (community.getCommunityId() != null && !"".equals(community.getCommunityId())) {
                        Intent intent = new Intent();
                        intent.setClass(this, PublishTopicActivity.class);
                        intent.putExtra("is_child", "1");
                        intent.putExtra("community_id", community.getCommunityId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    }
                    break;
                // The settings row hands the whole community model to MainCommunitySetActivity;
                // edits made there come back through the name, introduce and icon broadcasts.
                case R.id.r1:
                    Intent intent = new Intent();
                    intent.setClass(this, MainCommunitySetActivity.class);
                    intent.putExtra("model", community);
                    startActivity(intent);

                    break;
                case R.id.main_cloud_community_status_tv:

                    // Three outcomes: members go to the publish screen, non-members apply only
                    // when the parent flag is "1", and everyone else sees joinHint.
                    if (community.getIsJoin() != null && "1".equals(community.getIsJoin())) {
                        Intent publishIntent = new Intent();
                        publishIntent.setClass(this, PublishTopicActivity.class);
                        publishIntent.putExtra("community_id", community.getCommunityId());
                        startActivity(publishIntent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    } else if ("1".equals(joinFlag)) {
                        showApplyDialog(community.getName());
                    } else {
                        showHint(joinHint);
                    }
                    break;
                case R.id.level_rl:
                    showExpDialog();
                    break;
                case R.id.sign_rl:
                    // When already signed, only community "84" reacts: it signs in again when no
                    // sign page path is stored, and otherwise opens the stored page. For any other
                    // community a tap after signing does nothing.
                    if (signedToday) {
                        if ("84".equals(community.getCommunityId())) {
                            if ("".equals(MyApplication.getSignPath())) {
                                signLayout.setEnabled(false);
                                signIn();
                            } else {
                                openWebView(MyApplication.getSignPath());
                            }
                        }
                    } else {
                        // The button is disabled until the response arrives so repeated taps send
                        // one request. The failure path, a refused sign-in and the parse-error
                        // path enable it again.
                        signLayout.setEnabled(false);
                        signIn();
                    }
                    break;
                case R.id.child_community_name_first_tv:
                    // The tag holds the child model set by renderChildCommunities; while no child
                    // list has been drawn the tag is null and the tap does nothing.
                    DebugLog.trace("first community", "" + firstChildTv.getTag());
                    if (firstChildTv.getTag() != null) {
                        CloudCommnunityModel mModel = (CloudCommnunityModel) firstChildTv.getTag();
                        openChildCommunity(mModel);
                    }

                    break;
                case R.id.child_community_name_second_tv:
                    DebugLog.trace("second community", "" + secondChildTv.getTag());
                    if (secondChildTv != null) {
                        // The second slot's tag is set only when the count is above "1"; the model
                        // is cast and opened as it is.
                        CloudCommnunityModel mModel = (CloudCommnunityModel) secondChildTv.getTag();
                        openChildCommunity(mModel);

                    }
                    break;
                case R.id.more_child_community_tv:
                    openMoreCommunity();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full child list, passing this community's id as the parent id and its join flag
     * under MoreCommunityActivity's keys.
     */
    private void openMoreCommunity() {
        Intent intent = new Intent();

        intent.setClass(this, MoreCommunityActivity.class);
        intent.putExtra(MoreCommunityActivity.keyParentId, community.getCommunityId());
        intent.putExtra(MoreCommunityActivity.keyIsJoin, community.getIsJoin());
        startActivity(intent);
    }

    /**
     * 打开子社群
     */
    private void openChildCommunity(CloudCommnunityModel mModel) {
        // Child rows open in NewMainCommunityActivity, not in this class; this community's join
        // flag goes in under that activity's join key, in the role joinFlag plays here.
        Intent intent = new Intent();
        intent.setClass(this, NewMainCommunityActivity.class);
        intent.putExtra(NewMainCommunityActivity.modelExtraKey, mModel);
        intent.putExtra(NewMainCommunityActivity.joinExtraKey, community.getIsJoin());
        startActivity(intent);
    }

    /**
     * 查看经验
     */
    private void showExpDialog() {
        // Shows experience as "current / total" only once level data has filled expCurrent and
        // expTotal; only the confirm button is wired, and it just closes the dialog.
        if (hintDialog != null && expCurrent != null && expTotal != null) {
            hintDialog.showMessage("提示", "经验值：" + expCurrent + " / " + expTotal, "确定", "取消", false);
            hintDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    hintDialog.dismiss();
                }
            });
        }
    }

    /**
     * 执行签到操作
     */
    private void signIn() {
        // Shows the progress dialog, then posts a "signedSetV2" request; both callbacks dismiss
        // the dialog when it is still showing before touching the views.
        currentProgressDialog.showLoading("");
        try {
            AjaxCallBack<String> callback = new AjaxCallBack<String>() {
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    if (currentProgressDialog.isShowing()) {
                        currentProgressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        if ("0".equals(jsonObject.getString("result"))) {
                            // The whole response object is mapped to SignModel, so level,
                            // experience and sign path are read from its top-level fields.
                            SignModel signModel = gson.fromJson(jsonObject.toString(), SignModel.class);
                            signedToday = true;
                            levelNameTv.setText(signModel.getLevelName());
                            levelIconTv.setBackgroundResource(GradeIcons.getGradeIcon(Integer.parseInt(signModel.getLevel())));
                            // Integer arithmetic: exp 30 of total 120 gives 3000 / 120 = 25, then
                            // 25 * 100 / 100 = 25, so the bar gets a whole percent. A total of "0"
                            // throws ArithmeticException, and the catch below re-enables the
                            // button.
                            int per = Integer.parseInt(signModel.getExp()) * 100 / Integer.parseInt(signModel.getTotalExp()) * 100 / 100;
                            expCurrent = signModel.getExp();
                            expTotal = signModel.getTotalExp();
                            levelProgressBar.setProgress(per);

                            // For community "84" the row stays enabled; the returned sign path is
                            // stored in MyApplication, which is what later taps read through
                            // getSignPath, and it is opened at once. Other communities switch to
                            // the disabled signed style.
                            if ("84".equals(community.getCommunityId())) {
                                signLayout.setEnabled(true);
                                signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_already));
                                if (signModel.getSignPath() != null) {
                                    MyApplication.setSignPath(signModel.getSignPath());
                                    openWebView(signModel.getSignPath());
                                }
                            } else {
                                signLayout.setEnabled(false);
                                signNameTv.setText(getResources().getString(R.string.community_sign_already));
                                signNameTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
                                signLayout.setBackgroundResource(R.drawable.main_community_signed_bg);
                            }

                        } else {
                            // A refused sign-in still opens the page for community "84" when the
                            // response has "sign_path"; other communities show the server's "msg".
                            if ("84".equals(community.getCommunityId())) {
                                signLayout.setEnabled(true);
                                signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_already));
                                if (jsonObject.has("sign_path")) {
                                    MyApplication.setSignPath(jsonObject.getString("sign_path"));
                                    openWebView(jsonObject.getString("sign_path"));
                                }
                            } else {
                                signLayout.setEnabled(true);
                                Toast.makeText(ChildCommunityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        signLayout.setEnabled(true);
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Toast.makeText(ChildCommunityActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    // Resetting signedToday means the next tap goes through the not-signed branch
                    // and tries again.
                    signedToday = false;
                    signLayout.setEnabled(true);
                    if (currentProgressDialog.isShowing()) {
                        currentProgressDialog.dismiss();
                    }
                }
            };
            // Identifies the user and community; the callback built above reads the decoded
            // response.
            JSONObject json = new JSONObject();
            json.put("current_uid", MyApplication.getCurrentUserId());
            json.put("community_id", community.getCommunityId());
            json.put("action", "signedSetV2");
            ApiRequest.postToServer(json.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开特殊webview
     */
    private void openWebView(String url) {
        // An empty URL opens nothing; otherwise the page opens in the web view screen with the
        // special type and an empty title.
        if (!"".equals(url)) {
            Intent intent = new Intent();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_NAME, "");
            intent.putExtra(WebViewActivity.EXTRA_URL, url);
            intent.putExtra(WebViewActivity.EXTRA_TYPE, WebViewActivity.TYPE_SPECIAL);
            startActivity(intent);
        }
    }

    /**
     * 弹出确认框
     */
    private void showApplyDialog(String cName) {
        try {
            // Uses customDialog for the apply confirmation, while plain hints use hintDialog; each
            // call rewires the buttons for this message.
            customDialog.showMessage("提示", "确定申请加入 “" + cName + "” ?", "确定", "取消", true);
            customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    customDialog.dismiss();
                    try {
                        // The request body is built only after the user confirms, so cancelling
                        // sends nothing.
                        applyToCommunity(buildApplyJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出确认框
     */
    private void showHint(String msg) {
        try {
            hintDialog.showMessage("提示", msg, "确定", "取消", false);
            hintDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    hintDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生产申请加入的json
     */
    public String buildApplyJson() throws JSONException {
        // The user id here comes from the stored user info, while the other requests on this
        // screen use getCurrentUserId.
        JSONObject json = new JSONObject();
        json.put("action", "communityApply");
        json.put("user_id", MyApplication.getUserInfo().getUserId());
        json.put("community_id", community.getCommunityId());
        return json.toString();
    }

    /**
     * 申请加入社群
     */
    private void applyToCommunity(String json) {
        // The empty first argument matches every other sendRequest call here; the result is
        // handled by applyCallback.
        sendRequest("", json, applyCallback);
    }

    /***
     * 申请加入的AjaxCallBack
     */
    AjaxCallBack<String> applyCallback = new AjaxCallBack<String>() {
        // Any response that contains "message" shows it and marks the label as applied and
        // disabled, so the user cannot apply twice; a response without it changes nothing.
        public void onSuccess(String s) {
            super.onSuccess(s);
            try {
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                DebugLog.trace("add", "" + jsonObject);
                if (jsonObject.has("message")) {
                    showHint(jsonObject.getString("message"));
                    joinStatusTv.setText(R.string.cloud_community_applied);
                    joinStatusTv.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ChildCommunityActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
            }

        }

        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Toast.makeText(ChildCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 删除话题
     */
    private void confirmDeleteTopic() {
        try {
            // Built fresh on every delete request; the positive button reads selectedPosition,
            // which the handler set just before calling this.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.hint);
            alert.setMessage("确定删除该话题?");

            alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dialog.dismiss();
                }
            });

            alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    try {
                        // Ids that start with "0" are handled as stored drafts: the row is deleted
                        // from the local store and the list without any request, and topicCount
                        // stays the same because drafts were never counted. Other rows go through
                        // deleteTopic behind a progress dialog.
                        if (topics.get(selectedPosition).getTopicId().startsWith("0")) {
                            LocalDataManager localDataManager = new LocalDataManager();
                            localDataManager.open(ChildCommunityActivity.this);
                            localDataManager.deletePublishTopic(MyApplication.getCurrentUserId(), topics.get(selectedPosition).getTopicId(), community.getCommunityId());
                            localDataManager.close();
                            topics.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                        } else {
                            currentProgressDialog.showLoading("正在删除...");
                            deleteTopic(buildDeleteJson());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生产请求主题列表的json数据
     */
    public String buildTopicListJson() throws JSONException {
        // topic_id carries the paging cursor: "0" for the first page, otherwise the id of the last
        // row, as set by onLoadMore.
        JSONObject json = new JSONObject();
        json.put("action", "GetTopicListV2");
        json.put("community_id", community.getCommunityId());
        json.put("topic_id", lastTopicId);
        json.put("type", topicType);
        json.put("user_id", MyApplication.getCurrentUserId());
        json.put("is_essence", essenceFlag);
        return json.toString();
    }

    /**
     * support_status is put as an int, the state before the tap taken from the handler message.
     */
    public String buildSupportJson(String topicId, int supportStatus) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "topicSupportset");
        json.put("topic_id", topicId);
        json.put("user_id", MyApplication.getCurrentUserId());
        json.put("support_status", supportStatus);
        return json.toString();
    }

    /**
     * 发表点赞
     */
    private void sendSupport(String json, CommunityTopicModel topic, int oldStatus) {
        // Wraps supportCallback in SupportRollback together with the row, its previous status and
        // the adapter.
        sendRequest("", json, new SupportRollback(supportCallback, topic, oldStatus, adapter));
    }

    /**
     * 获取数据
     */
    private void loadTopics(String json) {
        sendRequest("", json, topicListCallback);
    }

    /**
     * 删除话题
     */
    private void deleteTopic(String json) {
        sendRequest("", json, deleteCallback);
    }

    /**
     * 请求话题数据的 AjaxCallBack
     */
    AjaxCallBack<String> topicListCallback = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                if ("0".equals(jsonObject.getString("result"))) {
                    fetchedTopics = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<CommunityTopicModel>>() {
                    }.getType());
                    // A null data list returns early, but the finally block still stops the
                    // refresh or load-more indicator.
                    if (fetchedTopics == null) {
                        return;
                    }

                    /**
                     *
                     * 如果是刷新的话，就获取本地数据库，显示发表中或者发表失败的数据
                     *
                     * */

                    if ("0".equals(lastTopicId)) {
                        // On a refresh, stored drafts for this user and community are read from
                        // the local store and merged into the new page as status "2", each in
                        // front of the first published row.
                        LocalDataManager localDataManager = new LocalDataManager();
                        localDataManager.open(ChildCommunityActivity.this);
                        List<PublishTopicModel> publishTopics = localDataManager.getPublishTopics(MyApplication.getCurrentUserId(), community.getCommunityId());
                        localDataManager.close();

                        if (publishTopics.size() > 0) {
                            for (int i = 0; i < publishTopics.size(); i++) {
                                addLocalTopic(0, "2", publishTopics.get(i));
                            }
                        }
                        // A missing "count" sets the total to 0, and a missing "peopleNum" shows
                        // zero members.
                        if (jsonObject.has("count")) {
                            topicCount = Integer.parseInt(jsonObject.getString("count"));
                            topicCountTv.setText("动态：" + topicCount);
                        } else {
                            topicCount = 0;
                            topicCountTv.setText("动态：" + topicCount);
                        }
                        if (jsonObject.has("peopleNum")) {
                            memberTv.setText("成员：" + jsonObject.getString("peopleNum"));
                        } else memberTv.setText("成员：0");
                        // The topic cache is written only when the old list had rows, so the very
                        // first load leaves the cache as it was. The new page then replaces topics
                        // and the list scrolls back to the top.
                        if (topics != null && topics.size() > 0) {
                            topics.clear();
                            MyApplication.setTopicCache(community.getCommunityId(), jsonObject.getString("data"));
                        }
                        topics = fetchedTopics;
                        topicListView.setSelection(0);
                    } else {
                        // Load-more appends the page to the existing rows; stored drafts are not
                        // merged again on this path.
                        topics.addAll(fetchedTopics);
                    }
                    // With pageSize 20, a page of 20 rows keeps load-more on; a page of 7, or an
                    // empty one, turns it off, while refresh stays enabled in every case.
                    if (fetchedTopics.size() == 0) {
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(false);
                    } else if (fetchedTopics.size() < pageSize) {
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(false);
                    } else {
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(true);
                    }
                    adapter.setTopics(topics);
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero result on load-more means there is nothing further and shows a
                    // toast; on a refresh it replaces the list with a new empty one.
                    if (!"0".equals(lastTopicId)) {
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(false);
                        Toast.makeText(ChildCommunityActivity.this, "没有了", Toast.LENGTH_SHORT).show();
                    } else {
                        topics = new ArrayList<CommunityTopicModel>();
                        adapter.setTopics(topics);
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ChildCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
            } finally {
                // Stops whichever indicator matches the request: load-more when the cursor is not
                // "0", pull-to-refresh otherwise.
                if (!"0".equals(lastTopicId)) {
                    topicListView.stopLoadMore();
                } else {
                    topicListView.stopRefresh();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            try {
                if (!"0".equals(lastTopicId)) {
                    topicListView.stopLoadMore();
                } else {

                    topicListView.stopRefreshOnFailure();
                    topics = gson.fromJson(MyApplication.getTopicCache(community.getCommunityId()), new TypeToken<List<CommunityTopicModel>>() {
                    }.getType());
                    if (topics == null) {
                        topics = new ArrayList<CommunityTopicModel>();
                    }
                    LocalDataManager localDataManager = new LocalDataManager();
                    localDataManager.open(ChildCommunityActivity.this);
                    List<PublishTopicModel> publishTopics = localDataManager.getPublishTopics(MyApplication.getCurrentUserId(), community.getCommunityId());
                    localDataManager.close();
                    if (publishTopics.size() > 0) {
                        for (int i = 0; i < publishTopics.size(); i++) {
                            addLocalTopic(1, "2", publishTopics.get(i));
                        }
                    }
                    // Load-more is switched on only when the restored list has at least pageSize
                    // rows; for shorter lists it keeps its previous setting.
                    if (topics.size() == 0) {
                        topicListView.setCanRefresh(true);
                    } else if (topics.size() < pageSize) {
                        topicListView.setCanRefresh(true);
                    } else {
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(true);
                    }
                    adapter.setTopics(topics);
                    adapter.notifyDataSetChanged();
                }
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(ChildCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /***
     * 发表点赞的AjaxCallBack
     */
    AjaxCallBack<String> supportCallback = new AjaxCallBack<String>() {
        public void onSuccess(String s) {
            super.onSuccess(s);
            try {
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));

                // 只检查返回格式，结果不做处理
                "0".equals(jsonObject.getString("result"));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ChildCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }

        }

        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Toast.makeText(ChildCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Example: a row with status 1 and count "5" becomes status "0" and count
                        // "4", and the request then carries support_status 1. The row is updated
                        // locally before the server answers.
                        if (msg.arg2 == 1) {
                            //已赞状态，再次点击应该表现形式为减赞,向后台发出一个减赞的请求
                            topics.get(msg.arg1).setSupportStatus("0");
                            topics.get(msg.arg1).setSupportCount("" + (Integer.valueOf(topics.get(msg.arg1).getSupportCount()) - 1));
                            adapter.setTopics(topics);

                        } else {//发表点赞
                            topics.get(msg.arg1).setSupportStatus("1");
                            topics.get(msg.arg1).setSupportCount("" + (Integer.valueOf(topics.get(msg.arg1).getSupportCount()) + 1));
                            adapter.setTopics(topics);
                        }
                        adapter.notifyDataSetChanged();

                        try {
                            // arg2, the state before the tap, is sent as support_status, so 1 asks
                            // to remove the support and 0 asks to add it. A rejected or failed
                            // request restores the previous local state.
                            sendSupport(buildSupportJson(topics.get(msg.arg1).getTopicId(), msg.arg2), topics.get(msg.arg1), msg.arg2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 0://点击主题
                        // The index is kept for the confirm dialog, which reads the row at this
                        // position.
                        selectedPosition = msg.arg1;
                        // The id is captured now because buildDeleteJson and the delete response
                        // read this field and not the list.
                        selectedTopicId = topics.get(selectedPosition).getTopicId();
                        confirmDeleteTopic();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 删除主题json
     */
    public String buildDeleteJson() throws JSONException {
        // Reads selectedTopicId, which the handler captured when the delete request started.
        JSONObject json = new JSONObject();
        json.put("action", "deleteTopic");
        json.put("user_id", MyApplication.getCurrentUserId());
        json.put("topic_id", selectedTopicId);
        return json.toString();
    }

    /**
     * 删除主题的Callback
     */
    AjaxCallBack<String> deleteCallback = new AjaxCallBack<String>() {
        public void onSuccess(String s) {
            super.onSuccess(s);
            // The progress dialog is cancelled first, so it closes whatever the response holds.
            currentProgressDialog.cancel();
            try {

                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                // Result "0" lowers the total by one and removes the first row whose id equals
                // selectedTopicId. The server's "msg" is shown in both cases.
                if ("0".equals(jsonObject.getString("result"))) {
                    topicCount--;
                    topicCountTv.setText("动态：" + topicCount);
                    // The row is looked up by id rather than by selectedPosition, so the right row
                    // is removed even if a refresh replaced the list while the request was
                    // running.
                    for (int i = 0; i < topics.size(); i++) {
                        if (selectedTopicId.equals(topics.get(i).getTopicId())) {
                            topics.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(ChildCommunityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ChildCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }

        }

        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Toast.makeText(ChildCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * resume
     */
    @Override
    public void onResume() {
        // Cancels any progress dialog left open when another screen was started, clears isLoading
        // after a pause, and redraws the icon once if a broadcast changed it.
        super.onResume();
        currentProgressDialog.cancel();
        if (!isActive && isLoading) {
            try {
                isLoading = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (iconChanged) {
            ImageLoader.getInstance().displayImage(community.getIcon(), iconView, imageOptions);
            iconChanged = false;
        }
    }

    @Override
    protected void onPause() {
        // Only marks the screen inactive; requests still running keep their callbacks and update
        // the views when they return.
        super.onPause();
        isActive = false;
    }

    /**
     * Destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // Pairs with the registration in initViews; broadcasts sent after this point no longer
        // reach the screen.
        unregisterReceiver(actionReceiver);
    }

    /**
     * 加载等级
     */
    private void loadLevel() {
        // Posts "signedGet" for this user and community. On result "0" it records today's
        // month-day in MyApplication, caches the raw response for a manager or for the home
        // community, and fills the level and sign rows.
        DebugLog.trace("get level data", "");
        try {
            AjaxCallBack<String> callback = new AjaxCallBack<String>() {
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        DebugLog.trace("get level data", "" + jsonObject);
                        SignModel signModel = gson.fromJson(jsonObject.toString(), SignModel.class);
                        if ("0".equals(signModel.getResult())) {
                            MyApplication.setLevelDate(shortDateFormat.format(new Date(System.currentTimeMillis())));
                            // The home community id is dereferenced here, so it must be non-null
                            // whenever managerFlag is not "1".
                            if ("1".equals(managerFlag) || MyApplication.getHomeCommunityId().equals(community.getCommunityId())) {
                                MyApplication.setSignCache(jsonObject.toString());
                            }
                            updateSignUi(signModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    DebugLog.trace("get level data", "onFailure");
                    // On network failure the cached sign data is shown instead, only where the
                    // success path writes that cache. Gson returns null for a null cache string,
                    // and updateSignUi then does nothing.
                    if ("1".equals(managerFlag) || MyApplication.getHomeCommunityId().equals(community.getCommunityId())) {
                        SignModel signModel = gson.fromJson(MyApplication.getSignCache(), SignModel.class);
                        updateSignUi(signModel);
                    }
                }
            };
            JSONObject json = new JSONObject();
            json.put("current_uid", MyApplication.getCurrentUserId());
            json.put("community_id", community.getCommunityId());
            json.put("action", "signedGet");
            ApiRequest.postToServer(json.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * update sign
     */
    private void updateSignUi(SignModel signModel) {
        // Chooses one of three looks: signed in a normal community (disabled, signed style),
        // signed in community "84" (still enabled with the active style, so taps open its page),
        // and not signed (enabled, with a per-community label). A null model changes nothing.
        if (signModel != null) {
            if ("1".equals(signModel.getSignStatus())) {
                signedToday = true;
                if ("84".equals(community.getCommunityId())) {
                    signLayout.setEnabled(true);
                    signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_already));
                    signNameTv.setTextColor(getResources().getColor(R.color.welcome_bg));
                    signLayout.setBackgroundResource(R.drawable.main_community_status_bg);
                } else {
                    signLayout.setEnabled(false);
                    signNameTv.setText(getResources().getString(R.string.community_sign_already));
                    signNameTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
                    signLayout.setBackgroundResource(R.drawable.main_community_signed_bg);
                }
            } else {
                signedToday = false;
                signLayout.setEnabled(true);
                if ("84".equals(community.getCommunityId())) {
                    signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_yet));
                } else {
                    signNameTv.setText(getResources().getString(R.string.community_sign_yet));
                }
                signNameTv.setTextColor(getResources().getColor(R.color.welcome_bg));
                signLayout.setBackgroundResource(R.drawable.main_community_status_bg);
            }
            levelNameTv.setText(signModel.getLevelName());
            // Level, experience and total arrive as strings and are parsed as ints, so a
            // non-numeric value throws to the caller; the adapter receives the level as well as
            // the header.
            adapter.setUserLevel(Integer.parseInt(signModel.getLevel()));
            levelIconTv.setBackgroundResource(GradeIcons.getGradeIcon(Integer.parseInt(signModel.getLevel())));
            // Same whole-percent formula as in signIn: exp 45 of total 60 gives 4500 / 60 = 75,
            // then 75 * 100 / 100 = 75.
            int per = Integer.parseInt(signModel.getExp()) * 100 / Integer.parseInt(signModel.getTotalExp()) * 100 / 100;
            expCurrent = signModel.getExp();
            expTotal = signModel.getTotalExp();
            levelProgressBar.setProgress(per);
        }
    }

    /**
     * 加载顶部标签
     */
    private void loadHeaderMenu() {
        // Posts "communityMenu"; a non-zero result, a parse error and a network failure all render
        // with an empty list, so the two built-in items always appear.
        try {
            AjaxCallBack<String> callback = new AjaxCallBack<String>() {
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        DebugLog.trace("level data", "" + jsonObject);
                        if ("0".equals(jsonObject.getString("result"))) {
                            // getString throws JSONException when "data" is missing, and the catch
                            // below renders the empty menu.
                            if (jsonObject.getString("data") != null) {
                                List<HeaderMenuModel> menus = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<HeaderMenuModel>>() {
                                }.getType());
                                renderHeaderMenu(menus);
                            }
                        } else {
                            List<HeaderMenuModel> menus = new ArrayList<HeaderMenuModel>();
                            renderHeaderMenu(menus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        List<HeaderMenuModel> menus = new ArrayList<HeaderMenuModel>();
                        renderHeaderMenu(menus);
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    List<HeaderMenuModel> menus = new ArrayList<HeaderMenuModel>();
                    renderHeaderMenu(menus);
                }
            };
            JSONObject json = new JSONObject();
            json.put("community_id", community.getCommunityId());
            json.put("user_id", MyApplication.getCurrentUserId());
            json.put("action", "communityMenu");
            ApiRequest.postToServer(json.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制顶部菜单
     */
    private void renderHeaderMenu(final List<HeaderMenuModel> menus) {
        try {
            // Earlier items are removed first, so a later call does not duplicate the menu.
            if (headerMenuLayout.getChildCount() > 0) headerMenuLayout.removeAllViews();
            int width = getResources().getDisplayMetrics().widthPixels;
            int itemWidth;
            // More than three server items get 2/9 of the screen width each, so the row scrolls:
            // 1080 px gives 240 px. Otherwise the width is split evenly among the items plus the
            // two built-in ones: 1080 / (2 + 2) = 270 px. Either way an item is at least 80 px
            // wide.
            if (menus.size() > 3) {
                itemWidth = width * 2 / 9;
            } else {
                itemWidth = width / (menus.size() + 2);// 加上精华和活动两项
            }
            if (itemWidth < 80) itemWidth = 80;

            // Loops over the server items plus two; indexes 0 and 1 are the built-in items, so
            // server item i is at menus.get(i - 2).
            for (int i = 0; i < menus.size() + 2; i++) {
                View headerItem = View.inflate(this, R.layout.main_community_head_menu_item_view, null);
                headerItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                RelativeLayout itemLayout = (RelativeLayout) headerItem.findViewById(R.id.menu_item_rl);
                ImageView itemIcon = (ImageView) headerItem.findViewById(R.id.menu_item_iv);
                TextView itemTitleTv = (TextView) headerItem.findViewById(R.id.menu_item_tv);

                if (i == 0) {
                    // The built-in items load drawable resource URIs through ImageLoader, so every
                    // item uses the same display options.
                    ImageLoader.getInstance().displayImage("drawable://2130903151", itemIcon, imageOptions);
                    itemTitleTv.setText(R.string.community_header_menu_essence);
                } else if (1 == i) {
                    ImageLoader.getInstance().displayImage("drawable://2130903041", itemIcon, imageOptions);
                    itemTitleTv.setText(R.string.community_header_menu_activity);
                } else {
                    HeaderMenuModel menuModel = menus.get(i - 2);
                    // Server icons get a fixed query string appended to their URL before loading.
                    ImageLoader.getInstance().displayImage(menuModel.getIcon() + "?imageView2/1/w/30/h/30", itemIcon, imageOptions);
                    itemTitleTv.setText(menuModel.getTitle());
                }

                // The index is copied into a final local so each click listener keeps its own
                // item's position.
                final int position = i;

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        switch (position) {
                            case 0:
                                intent.setClass(ChildCommunityActivity.this, EssenceActivity.class);
                                // Both built-in items pass the community id under
                                // ActivitiesActivity.communityIdKey, including the essence screen.
                                intent.putExtra(ActivitiesActivity.communityIdKey, community.getCommunityId());
                                break;
                            case 1:
                                intent.setClass(ChildCommunityActivity.this, ActivitiesActivity.class);
                                intent.putExtra(ActivitiesActivity.communityIdKey, community.getCommunityId());
                                break;
                            default:
                                // A server item with an empty URL shows a toast and opens nothing;
                                // otherwise the URL opens in the special web view.
                                if ("".equals(menus.get(position - 2).getUrl())) {
                                    intent = null;
                                    Toast.makeText(ChildCommunityActivity.this, "还在建设中...", Toast.LENGTH_SHORT).show();

                                } else {
                                    intent.setClass(ChildCommunityActivity.this, WebViewActivity.class);
                                    intent.putExtra(WebViewActivity.EXTRA_NAME, "");
                                    intent.putExtra(WebViewActivity.EXTRA_TYPE, WebViewActivity.TYPE_SPECIAL);
                                    intent.putExtra(WebViewActivity.EXTRA_URL, menus.get(position - 2).getUrl());
                                }

                                break;
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }

                    }
                });
                headerMenuLayout.addView(headerItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载子社群
     */
    private void loadChildCommunities() {
        // Posts "getCommunityListV2" with this community as the parent; a non-zero result, a parse
        // error or a network failure hides the child row.
        try {
            AjaxCallBack<String> callback = new AjaxCallBack<String>() {
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        DebugLog.trace("child community data", "" + jsonObject);
                        if ("0".equals(jsonObject.getString("result"))) {
                            if (jsonObject.has("data")) {
                                // "data" is read as a string and parsed again into its own
                                // JSONObject before rendering.
                                JSONObject subJsonObject = new JSONObject(jsonObject.getString("data"));
                                renderChildCommunities(subJsonObject);
                            }
                        } else {
                            childLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        childLayout.setVisibility(View.GONE);
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    DebugLog.trace("get level data", "onFailure");
                    childLayout.setVisibility(View.GONE);
                }
            };
            JSONObject json = new JSONObject();
            json.put("parent_id", community.getCommunityId());
            json.put("user_id", MyApplication.getCurrentUserId());
            json.put("action", "getCommunityListV2");
            DebugLog.trace("jsonObject", "" + json);
            ApiRequest.postToServer(json.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制子社群
     */
    private void renderChildCommunities(JSONObject subJsonObject) {
        // A missing "count" leaves the row's visibility unchanged, and it starts hidden. "0" hides
        // it; any other count shows it and fills the slots from "list", which must hold at least
        // as many entries as the slots being filled, otherwise the catch hides the row.
        try {
            if (subJsonObject.has("count")) {
                if ("0".equals(subJsonObject.getString("count"))) {
                    childLayout.setVisibility(View.GONE);
                } else {
                    childLayout.setVisibility(View.VISIBLE);
                    if (subJsonObject.has("list")) {
                        List<CloudCommnunityModel> communities = gson.fromJson(subJsonObject.getString("list"), new TypeToken<List<CloudCommnunityModel>>() {
                        }.getType());
                        // A count of exactly "1" fills only the first slot and hides the second.
                        if ("1".equals(subJsonObject.getString("count"))) {
                            secondChildTv.setVisibility(View.GONE);
                            firstChildTv.setText(communities.get(0).getName());
                            firstChildTv.setTag(communities.get(0));
                        } else if ("1".compareTo(subJsonObject.getString("count")) < 0) {
                            secondChildTv.setVisibility(View.VISIBLE);
                            firstChildTv.setText(communities.get(0).getName());
                            firstChildTv.setTag(communities.get(0));
                            secondChildTv.setText(communities.get(1).getName());
                            secondChildTv.setTag(communities.get(1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resets the cursor before the request body is built, so the response takes the refresh
        // path; the level and child rows are reloaded too, but the header menu is not.
        try {
            lastTopicId = "0";
            loadLevel();
            loadChildCommunities();
            loadTopics(buildTopicListJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // The cursor becomes the id of the last row; an empty list falls back to "0", which makes
        // the callback treat the load-more as a refresh.
        if (topics.size() == 0) {
            lastTopicId = "0";
        } else {
            lastTopicId = topics.get(topics.size() - 1).getTopicId();
        }
        try {
            loadTopics(buildTopicListJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
