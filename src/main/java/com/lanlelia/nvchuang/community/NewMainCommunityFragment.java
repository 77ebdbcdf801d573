/*
 * Shows one community: a header with its icon, name, member and topic counts, the user's level and
 * sign-in button, a menu row and up to two child communities, above a paged topic list. A
 * community model arrives through the "my.community.data" broadcast, and loadCommunityInfo then
 * starts the level, menu, topic-list and child-community requests, whose callbacks each fill their
 * own part of the header or list. lastTopicId acts as the paging cursor: "0" makes a response
 * replace the list and merge topics the user has not yet published, and any other value appends. A
 * broadcast receiver keeps counts and rows in step with changes made on other screens, and
 * topicHandler takes delete and support taps from the adapter. The topic list and level data are
 * cached when fromCache is "1" or the cached community id matches, and are read back when a
 * request fails.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicUserModel;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.model.HeaderMenuModel;
import com.lanlelia.nvchuang.model.SignModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.GradeIcons;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the header views itself and receives pull-to-refresh and load-more callbacks
 * from the XListView.
 */
public class NewMainCommunityFragment extends BaseCommunityFragment implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Static, so it keeps the name of the community most recently loaded by any instance. It is
     * set in loadCommunityInfo from the current model.
     */
    public static String communityName;
    private View rootView;
    private LinearLayout settingsLayout;
    private TextView statusTextView;
    /**
     * Gates the Log.e("dev", ...) traces in the cache and callback paths; with false they print
     * nothing.
     */
    private boolean debugLog = false;
    private LinearLayout loadingLayout;
    private View loadFailLayout;
    private TextView failTextView;
    /**
     * Set true in initViews and false in onPause; onResume reads it to decide whether to clear
     * pendingRefresh.
     */
    private boolean isActive = false;
    /**
     * Dialog used only by showExperienceDialog to show the current and maximum experience.
     */
    private CustomCommitDialog commitDialog;
    /**
     * expValue and expMax are the raw experience strings from the last SignModel applied;
     * showExperienceDialog does nothing while either is still null.
     */
    private String expValue;
    private String expMax;
    /**
     * Whether the user has signed in today in this community. It decides what a tap on the sign
     * row does and is set by signIn and renderSignStatus.
     */
    private boolean isSigned;

    /**
     * dateTimeFormat stamps the create time of locally built and newly published topics;
     * monthDayFormat produces the month-day string saved as the sign date.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat monthDayFormat;
    private DisplayImageOptions displayOptions;


    private XListView topicListView;
    /**
     * Public static flag; it is cleared when a topic-list response succeeds and in onResume after
     * the fragment has been paused.
     */
    public static boolean pendingRefresh = false;
    /**
     * True only between onRefresh and the first-page topic response, so finishRefresh is called
     * for pull-to-refresh loads and not for first-page loads started elsewhere.
     */
    private boolean isRefreshing;
    private NewCommunityTopicAdapter topicAdapter;
    /**
     * selectedPosition indexes topicList and selectedTopicId holds that topic's id. Both are
     * captured by delete message 0 before the confirm dialog opens, so the server delete and its
     * later removal use the id even if positions shift.
     */
    private int selectedPosition;
    private String selectedTopicId = "";
    /**
     * The page most recently parsed from the server. addLocalTopic with destination 0 inserts
     * pending topics into it before it replaces topicList on a first page.
     */
    private List<CommunityTopicModel> newTopicList;
    /**
     * The list the adapter shows. It is replaced on a first page or a cache fallback and appended
     * to on later pages, so every replacement is followed by setTopics.
     */
    private List<CommunityTopicModel> topicList;
    /**
     * Starts as an empty model and is replaced when "my.community.data" brings a community with a
     * different id; its id is sent with every request.
     */
    private CloudCommnunityModel communityModel;
    /**
     * "1" when the current model came with a need_cache extra, "0" when it did not, and "" before
     * any model arrives. Together with the cached community id it decides whether responses are
     * cached.
     */
    private String fromCache = "";
    /**
     * topicType and essenceFilter are sent as "type" and "is_essence" in each topic-list request.
     */
    private static String topicType = "0";
    private static String essenceFilter = "0";

    /**
     * Container that renderHeaderMenu empties and refills with menu items.
     */
    private LinearLayout headerMenuLayout;
    //社区头像
    private ImageView headerImageView;

    //社区名
    private TextView communityNameTextView;
    //成员
    private TextView memberCountTextView;
    //动态
    private TextView topicCountTextView;
    //等级
    private RelativeLayout levelLayout;
    //等级图标
    private TextView levelIconTextView;
    //等级名称
    private TextView levelNameTextView;
    //等级进度
    private ProgressBar levelProgressBar;
    //签到
    private RelativeLayout signLayout;
    //签到文案
    private TextView signTextView;
    //动态总数
    private int topicCount;
    //分页加载用的话题ID，"0"表示第一页
    private String lastTopicId = "0";
    //一页加载量
    private int pageSize = 20;

    /**
     * Child-community section, hidden until a child-community response reports a nonzero count.
     */
    private LinearLayout childCommunityLayout;
    /**
     * The two child-name views carry the matching CloudCommnunityModel as their tag, and onClick
     * opens the tagged community.
     */
    private TextView firstChildNameTextView;
    private TextView secondChildNameTextView;

    // 标记圈子头像是否被修改
    private boolean iconChanged;


    /**
     * Inflates the layout with no parent view and wires it up in initViews, which must run before
     * any callback or lifecycle method touches the views or dialogs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.trace("new main community", "onCreateView()");
        rootView = View.inflate(getContext(), R.layout.new_main_community, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * All setup runs in one try block, so an exception part way through leaves the later views and
     * listeners unset and is only printed.
     */
    public void initViews(View rootView) {
        try {
            isSigned = false;
            //确认Dialog
            commitDialog = new CustomCommitDialog(getContext(), getResources().getIdentifier("Theme_dialog", "style", getContext().getPackageName()));
            // With both flags false the dialog cannot be closed by tapping outside or pressing
            // back; only its own buttons close it.
            commitDialog.setCanceledOnTouchOutside(false);
            commitDialog.setCancelable(false);

            // The dialog theme is looked up by its resource name at runtime. Callbacks later
            // cancel or dismiss this dialog, so it must exist before any request is sent.
            progressDialog = new CustomProDialog(getContext(), getResources().getIdentifier("Theme_dialog", "style", getContext().getPackageName()));
            // Marks the fragment as active until onPause; onResume reads this flag.
            isActive = true;
            // 圈子头像的配置
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.defaultpic)
                    .showImageForEmptyUri(R.mipmap.defaultpic)
                    .showImageOnFail(R.mipmap.defaultpic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))// 渐现
                    .build();
            // Both formats use a fixed locale, so the digits and separators do not depend on the
            // device settings.
            dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            monthDayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
            //广播监听，监听各种变化
            IntentFilter filter = new IntentFilter();
            // Each action string is built from MyApplication.actionPrefix, so senders must use the
            // same prefix for the receiver to match. The comments give the event that each action
            // reports.
            filter.addAction(MyApplication.actionPrefix + "action.count");//成员数变化
            filter.addAction(MyApplication.actionPrefix + "action.comment");//有新的评论
            filter.addAction(MyApplication.actionPrefix + "action.support.count");//点赞数变化
            filter.addAction(MyApplication.actionPrefix + "action.not.exist");//动态不存在
            filter.addAction(MyApplication.actionPrefix + "action.read.count");//浏览数变化
            filter.addAction(MyApplication.actionPrefix + "action.add.topic");//添加新话题
            filter.addAction(MyApplication.actionPrefix + "action.add.result");//添加新话题结果
            filter.addAction(MyApplication.actionPrefix + "action.c.name");//社区名修改
            filter.addAction(MyApplication.actionPrefix + "action.c.introduce");//社区介绍修改
            filter.addAction(MyApplication.actionPrefix + "action.c.icon");//社区头像修改
            filter.addAction(MyApplication.actionPrefix + "my.community.data");//获取我所加入的社区数据
            filter.addAction(MyApplication.actionPrefix + "action.comment.delete");//评论被删除
            filter.addAction(MyApplication.scrollToTopAction);//滚到顶部
            filter.addAction(NewCloudCommunityFragment.refreshSignDataAction);//刷新签到信息
            // The receiver is registered on the host activity here and unregistered from the same
            // activity in onDestroy.
            MyApplication.registerNotExported(getActivity(), actionReceiver, filter);
            loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
            loadFailLayout = rootView.findViewById(R.id.loading_fail_layout);
            //失败后点击页面
            failTextView = (TextView) rootView.findViewById(R.id.fail_txt);
            // Retrying after a failure resets the cursor to "0", so the response replaces the
            // list; topicListCallback cancels the progress dialog shown here.
            failTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        progressDialog.showLoading("正在加载...");
                        lastTopicId = "0";
                        requestTopicList(buildTopicListJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The list owns the header view built below, and its listener is this fragment.
            topicListView = (XListView) rootView.findViewById(R.id.main_community_topic_lv);
            //头布局
            View headView = View.inflate(getContext(), R.layout.new_main_community_head, null);
            // All header widgets come from the separately inflated head view, not from rootView.
            headerImageView = (ImageView) headView.findViewById(R.id.main_cloud_commnunity_list_item_img);
            communityNameTextView = (TextView) headView.findViewById(R.id.main_cloud_commnunity_list_item_name);
            memberCountTextView = (TextView) headView.findViewById(R.id.main_cloud_commnunity_list_item_member);
            topicCountTextView = (TextView) headView.findViewById(R.id.main_cloud_commnunity_list_item_topic_counts_tv);
            settingsLayout = (LinearLayout) headView.findViewById(R.id.r1);
            headerMenuLayout = (LinearLayout) headView.findViewById(R.id.new_main_community_head_menu_ll);
            childCommunityLayout = (LinearLayout) headView.findViewById(R.id.new_main_community_head_child_layout_ll);
            TextView moreChildCommunityTv = (TextView) headView.findViewById(R.id.more_child_community_tv);
            firstChildNameTextView = (TextView) headView.findViewById(R.id.child_community_name_first_tv);
            secondChildNameTextView = (TextView) headView.findViewById(R.id.child_community_name_second_tv);
            // Hidden until renderChildCommunities sees a nonzero count.
            childCommunityLayout.setVisibility(View.GONE);
            //等级
            levelLayout = (RelativeLayout) headView.findViewById(R.id.level_rl);
            levelIconTextView = (TextView) headView.findViewById(R.id.level_icon_tv);
            levelNameTextView = (TextView) headView.findViewById(R.id.level_name_tv);
            levelProgressBar = (ProgressBar) headView.findViewById(R.id.level_progress_pb);
            //签到
            signLayout = (RelativeLayout) headView.findViewById(R.id.sign_rl);
            signTextView = (TextView) headView.findViewById(R.id.sign_name_tv);

            // A blank model until a "my.community.data" broadcast supplies the real one; its id is
            // null at that point, which the receiver checks.
            communityModel = new CloudCommnunityModel();
            statusTextView = (TextView) headView.findViewById(R.id.main_cloud_community_status_tv);

            //话题列表
            topicListView.setCanRefresh(true);
            // Load-more starts enabled, and topicListCallback later switches it on or off by the
            // size of each page.
            topicListView.setCanLoadMore(true);
            topicListView.setXListViewListener(this);
            // The header view is added before the adapter is set.
            topicListView.addHeaderView(headView);
            newTopicList = new ArrayList<CommunityTopicModel>();
            topicList = new ArrayList<CommunityTopicModel>();
            //整合适配器生成
            topicAdapter = new NewCommunityTopicAdapter(getContext(), topicHandler);
            // The adapter receives topicHandler and sends delete (what 0) and support (what 1)
            // messages back through it.
            topicListView.setAdapter(topicAdapter);
            // The adapter holds this list object, so clearing topicList empties the view at the
            // next notify, while assigning a new list needs another setTopics.
            topicAdapter.setTopics(topicList);// 一开始设置为空列表

            //图片加载器配置
            if (!ImageLoader.getInstance().isInited()) {
                // The shared ImageLoader gets a default configuration only if no other screen has
                // set one up, because the displayImage calls below need an initialised loader.
                ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext()).build();
                ImageLoader.getInstance().init(configuration);
            }

            // These header views all share the one onClick, which switches on the view id.
            settingsLayout.setOnClickListener(NewMainCommunityFragment.this);
            statusTextView.setOnClickListener(NewMainCommunityFragment.this);
            levelLayout.setOnClickListener(NewMainCommunityFragment.this);
            signLayout.setOnClickListener(NewMainCommunityFragment.this);

            moreChildCommunityTv.setOnClickListener(NewMainCommunityFragment.this);
            firstChildNameTextView.setOnClickListener(NewMainCommunityFragment.this);
            secondChildNameTextView.setOnClickListener(NewMainCommunityFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示社区信息并加载相关数据
     */
    private void loadCommunityInfo() {
        // Applies a newly received community model to the header, publishes its join status, and
        // starts the level, menu, topic-list and child-community requests; their responses come
        // back later, in any order.
        try {
            //设置全局社群名称
            communityName = communityModel.getCommunityName();
            // The sticky broadcast carries "is_show" (whether the user is a member) and the
            // community "id". Because it is sticky, receivers that register later still get the
            // last value.
            Intent intent = new Intent(MyApplication.communityStatusAction);
            //个人是否可以发贴
            if (communityModel.getJoinStatus() != null && "1".equals(communityModel.getJoinStatus())) {
                //发帖
                statusTextView.setVisibility(View.GONE);
                statusTextView.setText("发布话题");
                //显示成员等级和签到信息
                levelLayout.setVisibility(View.VISIBLE);
                // The level and sign rows are shown only when the join status is "1". A null or
                // any other status takes the branch below, which shows the apply button instead.
                signLayout.setVisibility(View.VISIBLE);
                intent.putExtra("is_show", true);
            } else {
                //申请加入
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText("申请加入");
                //不显示成员等级和签到信息
                levelLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
                intent.putExtra("is_show", false);
            }

            intent.putExtra("id", communityModel.getCommunityId());
            // The intent is sent sticky after both branches have set "is_show", so its extras are
            // complete.
            getActivity().sendStickyBroadcast(intent);
            //加载图片
            ImageLoader.getInstance().displayImage(
                    communityModel.getCommunityIcon() + "?imageView2/1/w/160/h/160", headerImageView,
                    displayOptions);
            //名称
            communityNameTextView.setText(communityModel.getCommunityName());
            //显示成员人数
            memberCountTextView.setText("成员：" + communityModel.getMemberCount());
            //加载等级信息
            loadLevelInfo();
            // The menu request is sent after the level request. Each fills its own views when its
            // response arrives, so the order of the responses does not matter.
            loadHeaderMenu();
            // Reset so that no stale topic id from an earlier community is deleted.
            selectedTopicId = "0";
            //加载下方动态列表
            try {
                // The request uses whatever cursor lastTopicId holds now. If building the JSON
                // throws, loadChildCommunities is skipped as well, since both share this try.
                requestTopicList(buildTopicListJson());
                loadChildCommunities();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //设置topicListView的拖动条的位置
            if (topicListView != null) {
                // Scrolls back to the header so the new community is shown from the top.
                topicListView.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 广播接收者
     * 功能：各种更新
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        // Matches the action against each known string in turn and runs only the first match. The
        // whole body shares one try, so a malformed extra, such as a non-numeric count, is printed
        // and the rest of that branch is skipped.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //成员数变化
                if ((MyApplication.actionPrefix + "action.count").equals(intent.getAction())) {
                    // The count stays a string, is stored in the model and shown as is, with no
                    // parsing.
                    if (intent.getStringExtra("count") != null) {
                        communityModel.setMemberCount(intent.getStringExtra("count"));
                        memberCountTextView.setText("成员：" + intent.getStringExtra("count"));
                    }
                    //有新的评论
                } else if ((MyApplication.actionPrefix + "action.comment").equals(intent.getAction())) {
                    if (intent.getSerializableExtra("comment_model") != null) {

                        CommnunityCommentModel model = (CommnunityCommentModel) intent.getSerializableExtra("comment_model");
                        if (topicList != null && model != null && topicAdapter != null) {
                            for (CommunityTopicModel topicModel : topicList) {
                                if (model.getTopicId().equals(topicModel.getTopicId())) {
                                    // The count is parsed, incremented and stored back as a
                                    // string; for example "4" becomes "5". A non-numeric count
                                    // throws, the outer catch prints it, and notifyDataSetChanged
                                    // is skipped.
                                    topicModel.setCommentCount((Integer.parseInt(topicModel.getCommentCount()) + 1) + "");
                                }
                            }
                            topicAdapter.notifyDataSetChanged();
                        }
                    }
                    //点赞数变化
                } else if ((MyApplication.actionPrefix + "action.support.count").equals(intent.getAction())) {
                    if (intent.getSerializableExtra("model") != null) {
                        CommunityTopicModel model = (CommunityTopicModel) intent.getSerializableExtra("model");
                        // Copies the support count and state from the broadcast model onto every
                        // row with the same topic id.
                        for (CommunityTopicModel topicModel : topicList) {
                            if (model.getTopicId().equals(topicModel.getTopicId())) {
                                topicModel.setSupportCount(model.getSupportCount());
                                topicModel.setSupportStatus(model.getSupportStatus());
                            }
                        }
                        topicAdapter.notifyDataSetChanged();
                    }
                    //动态不存在
                } else if ((MyApplication.actionPrefix + "action.not.exist").equals(intent.getAction())) {
                    if (intent.getStringExtra("topic_id") != null) {
                        // If several topics match, the last one wins. The count drops only when a
                        // topic is removed, and never below zero.
                        CommunityTopicModel removedTopic = new CommunityTopicModel();
                        for (CommunityTopicModel topic : topicList) {
                            if (intent.getStringExtra("topic_id").equals(topic.getTopicId())) {
                                removedTopic = topic;
                            }
                        }
                        if (topicList.remove(removedTopic)) {
                            if (topicCount > 0) {
                                topicCount--;
                            }
                            topicCountTextView.setText("动态：" + topicCount);
                        }
                        topicAdapter.notifyDataSetChanged();
                    }
                    //浏览数变化
                } else if ((MyApplication.actionPrefix + "action.read.count").equals(intent.getAction())) {
                    if (intent.getStringExtra("topic_id") != null) {
                        for (CommunityTopicModel topic : topicList) {
                            if (intent.getStringExtra("topic_id").equals(topic.getTopicId())) {
                                // The "read_count" extra is stored without a check, so a missing
                                // extra sets null on the row.
                                topic.setReadCount(intent.getStringExtra("read_count"));
                            }
                        }
                        topicAdapter.notifyDataSetChanged();
                    }
                    //上传的话题
                } else if ((MyApplication.actionPrefix + "action.add.topic").equals(intent.getAction())) {
                    Log.e("dev", "action.add.topic");
                    if (intent.getSerializableExtra("model") != null) {
                        PublishTopicModel model = (PublishTopicModel) intent.getSerializableExtra("model");
                        //插入正在发布的话题
                        addLocalTopic(1, "1", model);
                        // setTopics is called again in case topicList was replaced since the
                        // adapter last received it.
                        topicAdapter.setTopics(topicList);
                        topicAdapter.notifyDataSetChanged();
                    }
                    //上传结果
                } else if ((MyApplication.actionPrefix + "action.add.result").equals(intent.getAction())) {
                    if (intent.getSerializableExtra("model") != null) {
                        // The publishing service is stopped as soon as any result arrives, before
                        // the row is looked up and whether or not publishing succeeded.
                        getActivity().stopService(new Intent(getContext(), PublishTopicService.class));
                        CommunityTopicModel model = (CommunityTopicModel) intent.getSerializableExtra("model");
                        for (CommunityTopicModel communityTopicModel : topicList) {
                            // The result model carries the local topic id used when the pending
                            // row was inserted, so the match finds that row.
                            if (model.getTopicId().equals(communityTopicModel.getTopicId())) {
                                //发贴成功
                                if ("0".equals(model.getPublishResult())) {
                                    // A missing extra is null, which does not equal "", so
                                    // setServerTopicId is then called with null.
                                    if (!"".equals(intent.getStringExtra("new_topic_id"))) {
                                        communityTopicModel.setServerTopicId(intent.getStringExtra("new_topic_id"));
                                    }
                                    communityTopicModel.getUser().setNickname(MyApplication.getCurrentUser().getNickname());
                                    communityTopicModel.getUser().setUserTitle(MyApplication.getCurrentUser().getUserTitle());
                                    communityTopicModel.setImages(model.getImages());
                                    // The row's time is reset to the moment the result arrived,
                                    // formatted "yyyy-MM-dd HH:mm".
                                    communityTopicModel.setCreateTime(dateTimeFormat.format(System.currentTimeMillis()));
                                    topicCount++;
                                    topicCountTextView.setText("动态：" + topicCount);
                                    //更新缓存
                                    if (MyApplication.getCachedCommunityId().equals(communityModel.getCommunityId())) {
                                        MyApplication.saveTopicListCache(communityModel.getCommunityId(), gson.toJson(topicList));
                                    }
                                    //删除本地数据
                                    LocalDataManager ldm = new LocalDataManager();
                                    ldm.open(getContext());
                                    ldm.deletePublishTopic(MyApplication.getCurrentUserId(), model.getTopicId(), model.getCommunityId());
                                    //发贴失败
                                } else {
                                    communityTopicModel.getUser().setNickname("点击重发");
                                    communityTopicModel.getUser().setUserTitle("");
                                }
                                communityTopicModel.setPublishState(model.getPublishResult());
                                topicAdapter.notifyDataSetChanged();
                                // Only the first row with the matching id is updated.
                                break;
                            }
                        }
                    }
                    //更改名称
                } else if ((MyApplication.actionPrefix + "action.c.name").equals(intent.getAction())) {
                    if (intent.getStringExtra("name") != null && intent.getStringExtra("id") != null) {
                        // Name changes for other communities are ignored; the id comparison guards
                        // the header.
                        if (communityModel.getCommunityId().equals(intent.getStringExtra("id"))) {
                            String name = intent.getStringExtra("name");
                            communityNameTextView.setText(name);
                            communityModel.setCommunityName(name);
                        }
                    }
                    //修改介绍
                } else if ((MyApplication.actionPrefix + "action.c.introduce").equals(intent.getAction())) {
                    if (intent.getStringExtra("introduce") != null && intent.getStringExtra("id") != null) {
                        if (communityModel.getCommunityId().equals(intent.getStringExtra("id"))) {
                            String introduce = intent.getStringExtra("introduce");
                            // The introduction is kept only in the model, which onClick passes to
                            // the settings screen.
                            communityModel.setIntroduce(introduce);
                        }
                    }
                    //修改头像
                } else if ((MyApplication.actionPrefix + "action.c.icon").equals(intent.getAction())) {
                    if (intent.getStringExtra("community_icon") != null && intent.getStringExtra("community_id") != null) {
                        if (communityModel.getCommunityId().equals(intent.getStringExtra("community_id"))) {
                            communityModel.setCommunityIcon(intent.getStringExtra("community_icon"));
                            ImageLoader.getInstance().displayImage(
                                    communityModel.getCommunityIcon() + "?imageView2/1/w/160/h/160", headerImageView,
                                    displayOptions);
                            // Records that the header icon has been replaced during this session.
                            iconChanged = true;
                        }
                    }
                    //加载我加入的社区数据
                } else if ((MyApplication.actionPrefix + "my.community.data").equals(intent.getAction())) {
                    if (intent.getSerializableExtra("model") != null) {
                        CloudCommnunityModel model = (CloudCommnunityModel) intent.getSerializableExtra("model");
                        // A broadcast for the community already shown is ignored, which avoids a
                        // second full reload. The first model, while the id is still null, is
                        // always applied.
                        if (communityModel.getCommunityId() == null || !communityModel.getCommunityId().equals(model.getCommunityId())) {
                            // Any value of "need_cache", even an empty one, marks the community as
                            // cached and saves the model JSON.
                            if (intent.getStringExtra("need_cache") != null) {
                                fromCache = "1";
                                MyApplication.saveCommunityCache(gson.toJson(model));
                                if (debugLog) {
                                    Log.e("dev", "cache head");
                                }
                            } else {
                                fromCache = "0";
                            }
                            // The loading overlay stays up until the topic-list callback hides it.
                            if (View.GONE == loadingLayout.getVisibility()) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                            if (topicList != null) {
                                // The old rows are cleared in place, so the adapter, which holds
                                // this same list, shows none of them.
                                topicList.clear();
                            }
                            communityModel = model;
                            loadCommunityInfo();
                        }
                    }
                    //评论删除
                } else if ((MyApplication.actionPrefix + "action.comment.delete").equals(intent.getAction())) {
                    if (intent.getStringExtra("id") != null) {
                        for (CommunityTopicModel model : topicList) {
                            if (intent.getStringExtra("id").equals(model.getTopicId())) {
                                // Decrements the parsed count with no lower bound, so "3" becomes
                                // "2" and "0" becomes "-1"; a non-numeric count is caught by the
                                // outer catch.
                                model.setCommentCount((Integer.parseInt(model.getCommentCount()) - 1) + "");
                            }
                        }
                        topicAdapter.notifyDataSetChanged();
                    }
                } else if (MyApplication.scrollToTopAction.equals(intent.getAction())) {//滚到顶部
                    if (topicListView != null) {
                        // Brings the list back to the header on the app-wide scroll-to-top action.
                        topicListView.setSelection(0);
                    }
                } else if (NewCloudCommunityFragment.refreshSignDataAction.equals(intent.getAction())) {//刷新签到信息
                    // Re-requests the level and sign state, for example after signing in on
                    // another screen.
                    loadLevelInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 将本地待上传的话题插入列表
     */
    private void addLocalTopic(int destination, String status, PublishTopicModel model) {

        // Builds a topic row from a stored or just-submitted PublishTopicModel and the current
        // user. Status "1" labels it "正在发布..." and any other status "点击重发". Destination 0 targets
        // newTopicList, the page being built, and any other value targets topicList. Any exception
        // is printed and the row is not added.
        try {
            CommunityTopicModel call = new CommunityTopicModel();
            CommunityTopicUserModel user = new CommunityTopicUserModel();
            user.setUserId(MyApplication.getCurrentUserId());
            user.setUserName(MyApplication.getUserName());
            if ("1".equals(status)) {
                user.setNickname("正在发布...");
                user.setUserTitle("");
            } else {
                user.setNickname("点击重发");
                user.setUserTitle("");
            }
            user.setDescription("");
            user.setAvatar(MyApplication.getCurrentUser().getAvatar());
            call.setUser(user);

            // The row keeps the local topic id, which the add-result broadcast and local deletion
            // later match on.
            call.setTopicId(model.getTopicId());
            call.setServerTopicId(model.getServerTopicId());
            call.setReadCount("0");
            call.setSupportStatus("0");
            call.setCommentCount("0");
            // Local rows get community id "0" and zero counts, since they have no server data yet.
            call.setCommunityId("0");
            call.setCreateTime(dateTimeFormat.format(System.currentTimeMillis()));
            call.setSupportCount("0");
            call.setSummary(model.getContent());
            call.setContent(model.getContent());
            // Gson returns null when getImagesJson() is null, so the row then has no image list.
            List<String> photoes = gson.fromJson(model.getImagesJson(), new TypeToken<List<String>>() {
            }.getType());
            call.setImages(photoes);

            call.setCategory(model.getCategory());
            call.setPublishState(status);

            // 插入到第一条已发布的话题之前，没有则放到末尾
            if (destination == 0) {
                if (newTopicList.size() > 0) {
                    // Inserts before the first row in publish state "0". For example, with states
                    // ["1","0","0"] the new row goes to index 1, behind the earlier local row, so
                    // several local rows keep the order they were added. With no "0" row it goes
                    // last; an empty list puts it at index 0.
                    for (int i = 0; i < newTopicList.size(); i++) {
                        if (newTopicList.get(i).getPublishState().equals("0")) {
                            newTopicList.add(i, call);
                            return;
                        }
                    }
                    newTopicList.add(call);
                } else {
                    newTopicList.add(0, call);
                }
            } else {
                if (topicList.size() > 0) {
                    for (int i = 0; i < topicList.size(); i++) {
                        // Same placement rule as above, applied to topicList instead.
                        if (topicList.get(i).getPublishState().equals("0")) {
                            topicList.add(i, call);
                            return;
                        }
                    }
                    topicList.add(call);
                } else {
                    topicList.add(0, call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载社群菜单
     */
    private void loadHeaderMenu() {
        // Posts the communityMenu request for this community and user. The failure callback, a
        // non-"0" result and a parse error each render an empty list, so the two fixed entries
        // still appear.
        try {
            AjaxCallBack<String> notifyCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String responseData) {
                    super.onSuccess(responseData);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(responseData));
                        DebugLog.trace("level data", "" + jsonObject);
                        // Result "0" means success, and "data" then holds the JSON array of menu
                        // entries.
                        if ("0".equals(jsonObject.getString("result"))) {
                            if (jsonObject.getString("data") != null) {
                                List<HeaderMenuModel> list = gson.fromJson(
                                        jsonObject.getString("data"), new TypeToken<List<HeaderMenuModel>>() {
                                        }.getType());
                                renderHeaderMenu(list);
                            }
                        } else {
                            List<HeaderMenuModel> list = new ArrayList<>();
                            renderHeaderMenu(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        List<HeaderMenuModel> list = new ArrayList<>();
                        renderHeaderMenu(list);
                    }
                }

                @Override
                public void onFailure(Throwable t, int strMsg, String errorMsg) {
                    super.onFailure(t, strMsg, errorMsg);
                    List<HeaderMenuModel> list = new ArrayList<>();
                    renderHeaderMenu(list);
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("community_id", communityModel.getCommunityId());
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("action", "communityMenu");
            ApiRequest.postToServer(jsonObject.toString(), notifyCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the menu row: two fixed entries (essence and activities) followed by one entry per
     * server item, each with the same width. A null list throws inside the try and leaves the row
     * empty.
     */
    private void renderHeaderMenu(List<HeaderMenuModel> list) {
        try {
            // Removes the old entries first, so a repeated load does not duplicate them.
            if (headerMenuLayout.getChildCount() > 0) {
                headerMenuLayout.removeAllViews();
            }
            //获得屏幕宽度
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int itemWidth;
            if (list.size() > 3) {
                // 菜单较多时每项占屏幕宽度的2/9
                itemWidth = screenWidth * 2 / 9;
            } else {
                // With three or fewer server items, the n + 2 entries share the full width; for
                // example, a 1080 px screen with 2 items gives 1080 / 4 = 270 px. With more than
                // three, each entry gets 2/9 of the width, 240 px on the same screen.
                itemWidth = screenWidth / (list.size() + 2);
            }
            // Width never goes below 80 px.
            if (itemWidth < 80) {
                itemWidth = 80;
            }

            // 前两项固定为精华帖和活动
            for (int i = 0; i < list.size() + 2; i++) {
                // A new item is inflated for every index; indexes 0 and 1 are the fixed entries,
                // and index i ≥ 2 shows list.get(i - 2).
                View headerMenuItem = View.inflate(getContext(), R.layout.main_community_head_menu_item_view, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                headerMenuItem.setLayoutParams(params);

                RelativeLayout menuItemLayout = (RelativeLayout) headerMenuItem.findViewById(R.id.menu_item_rl);
                ImageView menuItemIcon = (ImageView) headerMenuItem.findViewById(R.id.menu_item_iv);
                TextView menuItemNameTxt = (TextView) headerMenuItem.findViewById(R.id.menu_item_tv);
                if (i == 0) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.essence_menu_icon, menuItemIcon, displayOptions);
                    menuItemNameTxt.setText(R.string.community_header_menu_essence);
                } else if (1 == i) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.activities_icon, menuItemIcon, displayOptions);
                    menuItemNameTxt.setText(R.string.community_header_menu_activity);
                } else {
                    HeaderMenuModel m = list.get(i - 2);
                    // Remote icons get a fixed query suffix appended to their URL.
                    ImageLoader.getInstance().displayImage(m.getIconUrl() + "?imageView2/1/w/30/h/30", menuItemIcon, displayOptions);
                    menuItemNameTxt.setText(m.getName());
                }
                // A final copy of the loop index for the click listener to read.
                final int finalI = i;

                menuItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        switch (finalI) {
                            case 0:
                                // 精华帖
                                intent.setClass(getContext(), EssenceActivity.class);
                                // Both the essence and the activities screens receive the
                                // community id under ActivitiesActivity.communityIdKey.
                                intent.putExtra(ActivitiesActivity.communityIdKey, communityModel.getCommunityId());
                                break;
                            case 1:
                                // 活动
                                intent.setClass(getContext(), ActivitiesActivity.class);
                                intent.putExtra(ActivitiesActivity.communityIdKey, communityModel.getCommunityId());
                                break;
                            default:
                                // 其他
                                if("".equals(list.get(finalI - 2).getLinkUrl())) {
                                    intent = null;
                                    Toast.makeText(getContext(), "还在建设中...", Toast.LENGTH_SHORT).show();
                                } else {
                                    intent.setClass(getContext(), WebViewActivity.class);
                                    intent.putExtra(WebViewActivity.EXTRA_NAME, "");
                                    intent.putExtra(WebViewActivity.EXTRA_TYPE, WebViewActivity.TYPE_SPECIAL);
                                    intent.putExtra(WebViewActivity.EXTRA_URL, list.get(finalI - 2).getLinkUrl());
                                }
                                break;
                        }

                        if(null != intent) {
                            getActivity().startActivity(intent);
                        }
                    }
                });
                headerMenuLayout.addView(headerMenuItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载子社群
     */
    private void loadChildCommunities() {
        // Posts getCommunityListV2 with this community as parent_id. A failure, a non-"0" result
        // or a parse error hides the child section.
        try {
            AjaxCallBack<String> notifyCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String responseData) {
                    super.onSuccess(responseData);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(responseData));
                        DebugLog.trace("child community data", "" + jsonObject);
                        if ("0".equals(jsonObject.getString("result"))) {
                            // "data" holds a JSON object as a string and is parsed again. If
                            // "data" is missing, the section keeps its current visibility.
                            if (jsonObject.has("data")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                renderChildCommunities(data);
                            }
                        } else {
                            childCommunityLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        childCommunityLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Throwable t, int strMsg, String errorMsg) {
                    super.onFailure(t, strMsg, errorMsg);
                    DebugLog.trace("get level data", "onFailure");
                    childCommunityLayout.setVisibility(View.GONE);
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("parent_id", communityModel.getCommunityId());
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("action", "getCommunityListV2");
            DebugLog.trace("jsonObject", "" + jsonObject);
            ApiRequest.postToServer(jsonObject.toString(), notifyCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "count" as a string. "1" shows one name; any count that sorts after "1" as a string
     * shows two, so "2", "9" and "10" all do. A count such as "05" falls through both branches and
     * leaves the old names shown. A list shorter than the count throws, and the catch hides the
     * section.
     */
    private void renderChildCommunities(JSONObject data) {
        try {
            if (data.has("count")) {
                if ("0".equals(data.getString("count"))) {
                    childCommunityLayout.setVisibility(View.GONE);
                } else {
                    childCommunityLayout.setVisibility(View.VISIBLE);
                    if (data.has("list")) {
                        List<CloudCommnunityModel> list = gson.fromJson(data.getString("list"), new TypeToken<List<CloudCommnunityModel>>() {
                        }.getType());
                        if ("1".equals(data.getString("count"))){
                            secondChildNameTextView.setVisibility(View.GONE);
                            firstChildNameTextView.setText(list.get(0).getCommunityName());
                            // The model is stored as the view's tag so that onClick can open this
                            // child community.
                            firstChildNameTextView.setTag(list.get(0));
                        } else if("1".compareTo(data.getString("count")) < 0) {
                            secondChildNameTextView.setVisibility(View.VISIBLE);
                            firstChildNameTextView.setText(list.get(0).getCommunityName());
                            firstChildNameTextView.setTag(list.get(0));
                            secondChildNameTextView.setText(list.get(1).getCommunityName());
                            secondChildNameTextView.setTag(list.get(1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            childCommunityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 头部点击按钮监听
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the header view tapped; every branch runs inside one try, so an
        // exception from a missing model is only printed.
        try {
            switch (view.getId()) {
                case R.id.r1:
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MainCommunitySetActivity.class);
                    // The settings screen receives the whole current model, including any name or
                    // introduction changed through broadcasts.
                    intent.putExtra("model", communityModel);
                    startActivity(intent);
                    break;
                //发帖或者申请加入
                case R.id.main_cloud_community_status_tv:
                    // Members (join status "1") go to the publish screen; everyone else sends an
                    // apply request.
                    if (communityModel.getJoinStatus() != null && "1".equals(communityModel.getJoinStatus())) {
                        Intent intent1 = new Intent();
                        intent1.setClass(getContext(), PublishTopicActivity.class);
                        intent1.putExtra("community_id", communityModel.getCommunityId());
                        startActivity(intent1);
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    } else {
                        try {
                            applyToCommunity(buildApplyJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                //点击等级
                case R.id.level_rl:
                    showExperienceDialog();
                    break;
                //点击签到
                case R.id.sign_rl:
                    // Once signed, only community "84" reacts to further taps. An empty stored
                    // sign path signs in again; otherwise the stored path is passed to
                    // openWebPage.
                    if (isSigned) {
                        if ("84".equals(communityModel.getCommunityId())) {
                            if("".equals(MyApplication.getSignPath())) {
                                signLayout.setEnabled(false);
                                signIn();
                            }else {
                                openWebPage(MyApplication.getSignPath());
                            }
                        }
                    } else {
                        // The row is disabled before the request so repeated taps cannot send a
                        // second sign-in; each signIn callback re-enables it where needed.
                        signLayout.setEnabled(false);
                        signIn();
                    }
                    break;
                case R.id.child_community_name_first_tv:
                    DebugLog.trace("first community",""+firstChildNameTextView.getTag());
                    // The tag is null until a child-community response has been rendered, and the
                    // tap is ignored until then.
                    if(firstChildNameTextView.getTag() != null){
                        openChildCommunity((CloudCommnunityModel)firstChildNameTextView.getTag());
                    }
                    break;
                case R.id.child_community_name_second_tv:
                    DebugLog.trace("second community",""+secondChildNameTextView.getTag());
                    if(secondChildNameTextView.getTag() != null){
                        openChildCommunity((CloudCommnunityModel)secondChildNameTextView.getTag());
                    }
                    break;
                case R.id.more_child_community_tv:
                    openMoreCommunity();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full child list with this community's id as parent and the user's join status.
     */
    private void openMoreCommunity() {
        Intent intent = new Intent();
        intent.setClass(getContext(), MoreCommunityActivity.class);
        intent.putExtra(MoreCommunityActivity.keyParentId,communityModel.getCommunityId());
        intent.putExtra(MoreCommunityActivity.keyIsJoin,communityModel.getJoinStatus());
        getActivity().startActivity(intent);
    }

    /**
     * Passes the tapped child model together with the parent's join status, so the child screen
     * knows whether the user is a member here.
     */
    private void openChildCommunity(CloudCommnunityModel tag) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ChildCommunityActivity.class);
        intent.putExtra(NewMainCommunityActivity.modelExtraKey,tag);
        intent.putExtra(NewMainCommunityActivity.joinExtraKey,communityModel.getJoinStatus());
        getActivity().startActivity(intent);
    }

    /**
     * 显示经验值对话框
     */
    private void showExperienceDialog() {
        // Does nothing until a level response has filled expValue and expMax; for example, "120"
        // and "300" show "经验值：120 / 300".
        if (commitDialog == null || expValue == null || expMax == null) {
            return;
        }
        commitDialog.showMessage("提示", "经验值：" + expValue + " / " + expMax,
                "确定", "取消", false);
        // The confirm button's listener is set again on each show and only dismisses the dialog.
        commitDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitDialog.dismiss();
            }
        });
    }


    /**
     * 签到
     */
    private void signIn() {
        // Posts signedSetV2 for this user and community. A success fills the level widgets the
        // same way renderSignStatus does, then styles the row by community; a network failure
        // re-enables the row and marks the user not signed.
        progressDialog.showLoading("");
        try {
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String responseData) {
                    super.onSuccess(responseData);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(responseData));
                        if ("0".equals(jsonObject.getString("result"))) {
                            SignModel model = gson.fromJson(jsonObject.toString(), SignModel.class);
                            isSigned = true;
                            levelNameTextView.setText(model.getLevelName());
                            levelIconTextView.setBackgroundResource(GradeIcons.getGradeIcon(Integer.parseInt(model.getLevel())));
                            // Integer percentage of experience over maximum; for example, 45 and
                            // 200 give 4500 / 200 = 22, and the trailing * 100 / 100 leaves 22. A
                            // maximum of "0" throws, and the catch below re-enables the row.
                            int progress = Integer.parseInt(model.getExperience()) * 100 / Integer.parseInt(model.getMaxExperience()) * 100 / 100;
                            expValue = model.getExperience();
                            expMax = model.getMaxExperience();
                            levelProgressBar.setProgress(progress);

                            // In community "84" the row stays enabled after signing, so a later
                            // tap can open the stored sign path.
                            if("84".equals(communityModel.getCommunityId())) {
                                signLayout.setEnabled(true);
                                signTextView.setText(getResources().getString(R.string.community_sign_nv_chuang_already));

                                //有签到链接时保存并打开
                                if(null != model.getSignPath()) {
                                    // The path is saved before it is opened, so the tap handler in
                                    // onClick can reuse it later.
                                    MyApplication.saveSignPath(model.getSignPath());
                                    openWebPage(model.getSignPath());
                                }
                            } else {
                                // In every other community the row is disabled and shown in the
                                // signed style.
                                signLayout.setEnabled(false);
                                signTextView.setText(getResources().getString(R.string.community_sign_already));
                                signTextView.setTextColor(getResources().getColor(R.color.my_info_text_color));
                                signLayout.setBackgroundResource(R.drawable.main_community_signed_bg);
                            }
                        } else {
                            // When signing in fails on the server side, the button is re-enabled;
                            // community "84" also opens any sign_path it was sent.
                            if("84".equals(communityModel.getCommunityId())) {
                                signLayout.setEnabled(true);
                                signTextView.setText(getResources().getString(R.string.community_sign_nv_chuang_already));

                                if(jsonObject.has("sign_path")) {
                                    MyApplication.saveSignPath(jsonObject.getString("sign_path"));
                                    openWebPage(jsonObject.getString("sign_path"));
                                }
                            } else {
                                signLayout.setEnabled(true);
                                Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error re-enables the row so the user can try again.
                        signLayout.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Throwable t, int strMsg, String errorMsg) {
                    super.onFailure(t, strMsg, errorMsg);
                    Toast.makeText(getContext(), "网络错误", Toast.LENGTH_LONG).show();
                    // Network failure leaves the user marked not signed, so the next tap sends a
                    // new sign-in.
                    isSigned = false;
                    signLayout.setEnabled(true);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("current_uid", MyApplication.getCurrentUserId());
            jsonObject.put("community_id", communityModel.getCommunityId());
            jsonObject.put("action", "signedSetV2");
            ApiRequest.postToServer(jsonObject.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL does nothing; any other URL opens the web view in TYPE_SPECIAL mode with a
     * blank name.
     */
    private void openWebPage(String url) {
        if(!"".equals(url)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_NAME, "");
            intent.putExtra(WebViewActivity.EXTRA_URL, url);
            intent.putExtra(WebViewActivity.EXTRA_TYPE, WebViewActivity.TYPE_SPECIAL);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 加载成员等级和签到信息
     */
    private void loadLevelInfo() {
        // Posts signedGet for this user and community. Each "0" result saves today's month-day,
        // caches the raw level JSON under the same condition as the topic list, and renders the
        // state.
        DebugLog.trace("get level data", "");
        try {
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String responseData) {
                    super.onSuccess(responseData);
                    try {
                        JSONObject object = new JSONObject(ResponseDecoder.decode(responseData));
                        DebugLog.trace("get level data", "" + object);
                        SignModel model = gson.fromJson(object.toString(), SignModel.class);
                        if ("0".equals(model.getResult())) {
                            // Saves the current date as a five-character "MM-dd" string.
                            MyApplication.saveSignDate(monthDayFormat.format(System.currentTimeMillis()));
                            // The same cache condition as the topic-list callback, so the level
                            // and list caches are written for the same communities.
                            if ("1".equals(fromCache) || MyApplication.getCachedCommunityId().equals(communityModel.getCommunityId())) {
                                MyApplication.saveLevelCache(object.toString());
                                if (debugLog) {
                                    Log.e("dev", "cache level");
                                }
                            }
                            renderSignStatus(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int strMsg, String errorMsg) {
                    super.onFailure(t, strMsg, errorMsg);
                    DebugLog.trace("get level data", "onFailure");
                    // Falls back to the cached level JSON, under the condition that writes it. Gson
                    // returns null for a null string, and renderSignStatus ignores null.
                    if ("1".equals(fromCache) || MyApplication.getCachedCommunityId().equals(communityModel.getCommunityId())) {
                        SignModel model = gson.fromJson(MyApplication.getLevelCache(), SignModel.class);
                        renderSignStatus(model);
                    }
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("current_uid", MyApplication.getCurrentUserId());
            jsonObject.put("community_id", communityModel.getCommunityId());
            jsonObject.put("action", "signedGet");
            ApiRequest.postToServer(jsonObject.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies a SignModel to the sign row and level widgets; null is ignored. Signed in community
     * "84" keeps the row enabled in the active style; signed elsewhere disables it in the signed
     * style; not signed enables it in the active style. Non-numeric level or experience strings
     * throw NumberFormatException to the caller.
     */
    private void renderSignStatus(SignModel model) {
        // 签到状态
        if (model != null) {
            if ("1".equals(model.getSignStatus())) {
                isSigned = true;
                if ("84".equals(communityModel.getCommunityId())) {
                    signLayout.setEnabled(true);
                    signTextView.setText(getResources().getString(R.string.community_sign_nv_chuang_already));
                    signTextView.setTextColor(getResources().getColor(R.color.blue));
                    signLayout.setBackgroundResource(R.drawable.main_community_status_bg);
                } else {
                    signLayout.setEnabled(false);
                    signTextView.setText(getResources().getString(R.string.community_sign_already));
                    signTextView.setTextColor(getResources().getColor(R.color.my_info_text_color));
                    signLayout.setBackgroundResource(R.drawable.main_community_signed_bg);
                }
            } else {
                isSigned = false;
                signLayout.setEnabled(true);
                if ("84".equals(communityModel.getCommunityId())) {
                    signTextView.setText(getResources().getString(R.string.community_sign_nv_chuang_yet));
                } else {
                    signTextView.setText(getResources().getString(R.string.community_sign_yet));
                }
                signTextView.setTextColor(getResources().getColor(R.color.blue));
                signLayout.setBackgroundResource(R.drawable.main_community_status_bg);
            }
            // 等级和经验值
            levelNameTextView.setText(model.getLevelName());
            // The adapter receives the parsed level along with the header widgets.
            topicAdapter.setUserLevel(Integer.parseInt(model.getLevel()));
            levelIconTextView.setBackgroundResource(GradeIcons.getGradeIcon(Integer.parseInt(model.getLevel())));
            // The same integer percentage as in signIn; for example, 150 and 300 give 50.
            int progress = Integer.parseInt(model.getExperience()) * 100 / Integer.parseInt(model.getMaxExperience()) * 100 / 100;
            expValue = model.getExperience();
            expMax = model.getMaxExperience();
            levelProgressBar.setProgress(progress);
        }
    }

    /**
     * Body for the communityApply request: the current user and community id.
     */
    public String buildApplyJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "communityApply");
        object.put("user_id", MyApplication.getCurrentUserId());
        object.put("community_id", communityModel.getCommunityId());
        return object.toString();
    }

    /**
     * Sent through the inherited sendRequestWithExtra; the server's reply is handled by
     * messageCallback.
     */
    private void applyToCommunity(String jsonString) {
        sendRequestWithExtra("", jsonString, messageCallback);
    }

    /**
     * Shows the server's "message" text; a reply without "message" throws inside the try and shows
     * the generic error toast instead.
     */
    AjaxCallBack<String> messageCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String responseData) {
            super.onSuccess(responseData);
            try {
                JSONObject object = new JSONObject(ResponseDecoder.decode(responseData));
                if (object.getString("message") != null) {
                    Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Toast.makeText(getContext(), "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resets the cursor to the first page and reloads the level, the children and the topics;
        // isRefreshing tells the topic callback to call finishRefresh.
        try {
            isRefreshing = true;
            lastTopicId = "0";
            loadLevelInfo();
            loadChildCommunities();
            requestTopicList(buildTopicListJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // The next page is requested after the id of the last row. With an empty list nothing is
        // sent.
        if (topicList != null && topicList.size() > 0) {
            lastTopicId = topicList.get(topicList.size() - 1).getTopicId();
            try {
                requestTopicList(buildTopicListJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示删除弹出框
     */
    private void showDeleteConfirm() {
        // The confirm button treats topic ids starting with "0" as local unpublished topics: they
        // are removed from the local store and the list at once, and topicCount is left as is. Any
        // other id is deleted on the server, and deleteCallback updates the list.
        customDialog.showMessage("提示", "删除该话题？",
                "确定", "取消", true);
        // Unlike the commit dialog, this one can be dismissed with back.
        customDialog.setCancelable(true);
        customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                try {
                    if (topicList.get(selectedPosition).getTopicId().startsWith("0")) {
                        LocalDataManager ldm = new LocalDataManager();
                        ldm.open(getContext());
                        ldm.deletePublishTopic(MyApplication.getCurrentUserId(), topicList.get(selectedPosition).getTopicId(), communityModel.getCommunityId());
                        ldm.close();
                        // Removal is by the position captured when the delete message arrived.
                        topicList.remove(selectedPosition);
                        topicAdapter.notifyDataSetChanged();
                    } else {
                        progressDialog.showLoading("正在删除...");
                        postDeleteTopic(buildDeleteTopicJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
    }


    /**
     * Body for GetTopicListV2; "topic_id" carries the paging cursor, where "0" asks for the first
     * page.
     */
    public String buildTopicListJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "GetTopicListV2");
        object.put("community_id", communityModel.getCommunityId());
        object.put("topic_id", lastTopicId);
        object.put("type", topicType);
        object.put("user_id", MyApplication.getCurrentUserId());
        object.put("is_essence", essenceFilter);

        return object.toString();
    }

    /**
     * "support_status" carries the state before the tap (the handler's arg2) as a number.
     */
    public String buildSupportJson(String topicId, int type) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "topicSupportset");
        object.put("topic_id", topicId);
        object.put("user_id", MyApplication.getCurrentUserId());
        object.put("support_status", type);
        return object.toString();
    }


    /**
     * The support count and state were already changed locally, so a "0" reply only logs its data
     * when debugLog is on.
     */
    AjaxCallBack<String> supportCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String responseData) {
            super.onSuccess(responseData);
            try {
                JSONObject object = new JSONObject(ResponseDecoder.decode(responseData));
                if ("0".equals(object.getString("result"))) {
                    if (debugLog) {
                        Log.e("dev", "data : " + object.getString("data"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Toast.makeText(getContext(), "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The request goes out with SupportRollback, which is given supportCallback, the topic, its
     * earlier state and the adapter.
     */
    private void postSupport(String jsonString, CommunityTopicModel topic, int oldStatus) {
        sendRequestWithExtra("", jsonString, new SupportRollback(supportCallback, topic, oldStatus, topicAdapter));
    }

    private void requestTopicList(String jsonString) {
        sendRequestWithExtra("", jsonString, topicListCallback);
    }


    AjaxCallBack<String> topicListCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String responseData) {
            super.onSuccess(responseData);
            pendingRefresh = false;
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            loadingLayout.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(ResponseDecoder.decode(responseData));
                DebugLog.trace("topic list", "" + object);
                if ("0".equals(object.getString("result"))) {
                    // The parsed page replaces newTopicList, so local topics merged below go into
                    // this new page. A "data" value that parses to null skips the update.
                    newTopicList = gson.fromJson(object.getString("data"), new TypeToken<List<CommunityTopicModel>>() {
                    }.getType());
                    if (newTopicList != null) {
                        //缓存话题列表
                        if ("1".equals(fromCache) || MyApplication.getCachedCommunityId().equals(communityModel.getCommunityId())) {
                            // Caches the raw server array before any local topics are merged into
                            // it.
                            MyApplication.saveTopicListCache(communityModel.getCommunityId(), object.getString("data"));
                            if (debugLog) {
                                Log.e("dev", "cache list");
                            }
                        }
                        //第一页的时候刷新，新增未发送成功的贴
                        if ("0".equals(lastTopicId)) {
                            LocalDataManager ldm = new LocalDataManager();
                            ldm.open(getContext());
                            List<PublishTopicModel> list = ldm.getPublishTopics(MyApplication.getCurrentUserId(), communityModel.getCommunityId());
                            ldm.close();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    addLocalTopic(0, "2", list.get(i));
                                }
                            }

                            if (object.has("count")) {
                                // A non-numeric "count" throws into the catch, leaving the old
                                // list and showing the generic error toast.
                                topicCount = Integer.parseInt(object.getString("count"));
                                topicCountTextView.setText("动态：" + topicCount);
                            } else {
                                topicCount = 0;
                                topicCountTextView.setText("动态：" + 0);
                            }

                            if (object.has("peopleNum")) {
                                // A missing "peopleNum" shows 0 members.
                                memberCountTextView.setText("成员：" + object.getString("peopleNum"));
                            } else {
                                memberCountTextView.setText("成员：" + 0);
                            }

                            if (topicList != null && topicList.size() > 0) {
                                // The old rows are cleared before the swap; the adapter keeps
                                // showing that cleared list until setTopics below.
                                topicList.clear();
                            }

                            // From here topicList and newTopicList are the same list object.
                            topicList = newTopicList;
                            topicListView.setSelection(0);
                        } else {
                            topicList.addAll(newTopicList);
                        }


                        // Load-more stays on only for a full page. For example, 20 rows keep it
                        // on, while 7 or 0 turn it off. On a first page the count includes merged
                        // local rows, so 18 server rows plus 2 local rows still keep it on.
                        if (newTopicList.size() == 0) {
                            topicListView.setCanRefresh(true);
                            topicListView.setCanLoadMore(false);
                        } else if (newTopicList.size() < pageSize) {
                            topicListView.setCanRefresh(true);
                            topicListView.setCanLoadMore(false);
                        } else {
                            topicListView.setCanRefresh(true);
                            topicListView.setCanLoadMore(true);
                        }

                        topicAdapter.setTopics(topicList);
                        topicAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-"0" result on a later page means no more topics; on the first page it
                    // shows an empty list.
                    if (!"0".equals(lastTopicId)) {
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(false);
                        Toast.makeText(getContext(), "没有了", Toast.LENGTH_SHORT).show();
                    } else {
                        topicList = new ArrayList<CommunityTopicModel>();
                        topicAdapter.setTopics(topicList);
                        topicListView.setCanRefresh(true);
                        topicListView.setCanLoadMore(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "貌似出了点问题", Toast.LENGTH_SHORT).show();
            } finally {
                // A later page only stops the load-more footer; a first page finishes a
                // pull-to-refresh and clears isRefreshing.
                loadingLayout.setVisibility(View.GONE);
                if (!"0".equals(lastTopicId)) {
                    topicListView.stopLoadMore();
                } else {
                    if (isRefreshing) {
                        topicListView.finishRefresh();
                    }
                    isRefreshing = false;
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            if (debugLog) {
                Log.e("dev", "onFailure");
            }
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            loadingLayout.setVisibility(View.GONE);
            if (!"0".equals(lastTopicId)) {
                topicListView.stopLoadMore();
            } else {
                topicListView.stopRefresh();
                // The cache key is the community id, so each community falls back only to its own
                // list.
                topicList = gson.fromJson(MyApplication.getTopicListCache(communityModel.getCommunityId()), new TypeToken<List<CommunityTopicModel>>() {
                }.getType());
                if (topicList == null) {
                    topicList = new ArrayList<CommunityTopicModel>();
                }
                LocalDataManager ldm = new LocalDataManager();
                ldm.open(getContext());
                List<PublishTopicModel> list = ldm.getPublishTopics(MyApplication.getCurrentUserId(), communityModel.getCommunityId());
                ldm.close();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        addLocalTopic(1, "2", list.get(i));
                    }
                }

                // An empty fallback disables load-more; a full page of 20 or more enables it.
                if (topicList.size() == 0) {
                    topicListView.setCanRefresh(true);
                    topicListView.setCanLoadMore(false);
                } else if (topicList.size() < pageSize) {
                    topicListView.setCanRefresh(true);
                } else {
                    topicListView.setCanRefresh(true);
                    topicListView.setCanLoadMore(true);
                }

                topicAdapter.setTopics(topicList);
                topicAdapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(getContext(), "您的网络不给力～", Toast.LENGTH_LONG).show();

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler topicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //删除动态
                case 0:
                    // The id is captured now so that the server delete and its later removal refer
                    // to this topic.
                    selectedPosition = msg.arg1;
                    selectedTopicId = topicList.get(selectedPosition).getTopicId();
                    showDeleteConfirm();
                    break;
                //点赞和取消点赞
                case 1:
                    // arg1 is the list position and arg2 is the support state before the tap (1 =
                    // currently supported). The count and state are flipped locally first, and a
                    // rejected or failed request restores the previous local state.
                    if (msg.arg2 == 1) {
                        topicList.get(msg.arg1).setSupportStatus("0");
                        // For example, a count of "10" with arg2 1 becomes state "0" and count
                        // "9"; with arg2 0 it becomes state "1" and count "11".
                        topicList.get(msg.arg1).setSupportCount((Integer.valueOf(topicList.get(msg.arg1).getSupportCount()) - 1) + "");
                    } else {
                        topicList.get(msg.arg1).setSupportStatus("1");
                        topicList.get(msg.arg1).setSupportCount((Integer.valueOf(topicList.get(msg.arg1).getSupportCount()) + 1) + "");
                    }
                    topicAdapter.notifyDataSetChanged();
                    try {
                        // The request is sent after the local change, with the earlier state so
                        // that it can be restored.
                        postSupport(buildSupportJson(topicList.get(msg.arg1).getTopicId(), msg.arg2), topicList.get(msg.arg1), msg.arg2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Body for deleteTopic, using the topic id captured when the delete message arrived.
     */
    public String buildDeleteTopicJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "deleteTopic");
        object.put("user_id", MyApplication.getCurrentUserId());
        object.put("topic_id", selectedTopicId);
        return object.toString();
    }

    /**
     * 删除后端的贴
     */
    private void postDeleteTopic(String jsonString) {
        // Sent through the inherited sendRequestWithExtra, with deleteCallback updating the list.
        sendRequestWithExtra("", jsonString, deleteCallback);
    }

    /**
     * Created in initViews; the callbacks and onResume cancel or dismiss it, so they rely on
     * initViews having run.
     */
    public CustomProDialog progressDialog;


    AjaxCallBack<String> deleteCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String responseData) {
            // Cancels the progress dialog first. On a "0" result it lowers topicCount, never below
            // zero, and removes the first row with the captured id. The server's "msg" is shown
            // either way; a reply without it shows the generic error toast.
            super.onSuccess(responseData);
            progressDialog.cancel();
            try {
                JSONObject object = new JSONObject(ResponseDecoder.decode(responseData));
                if ("0".equals(object.getString("result"))) {
                    if (topicCount > 0) {
                        topicCount--;
                    }
                    topicCountTextView.setText("动态：" + topicCount);
                    // Removes the topic whose id was captured when the delete dialog was confirmed.
                    for (int i = 0; i < topicList.size(); i++) {
                        if (selectedTopicId.equals(topicList.get(i).getTopicId())) {
                            topicList.remove(i);
                            break;
                        }
                    }
                    topicAdapter.notifyDataSetChanged();
                }
                Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Toast.makeText(getContext(), "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };


    @Override
    public void onResume() {
        // Closes any progress dialog left open. isActive is false only after onPause, and in that
        // case the pending-refresh flag is cleared.
        super.onResume();
        progressDialog.cancel();
        if (false == isActive) {
            if (pendingRefresh) {
                pendingRefresh = false;
            }
        }
    }

    @Override
    public void onPause() {
        // Marks the fragment inactive for the check in onResume.
        super.onPause();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initViews registered on the same activity.
        getActivity().unregisterReceiver(actionReceiver);
    }
}
