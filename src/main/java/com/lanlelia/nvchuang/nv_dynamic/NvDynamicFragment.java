/*
 * Shows a paged list of articles under a header that holds an auto-scrolling banner and a
 * horizontal menu. onCreateView wires the views, subscribes to EventBus and a scroll-to-top
 * broadcast, then fires the header and first article page requests. Article results come back
 * through this fragment's own ResultCallback methods, which use pageNo to decide whether to
 * replace or append the list and roll the page back on failure. The header callback, banner, menu,
 * popup and list adapters all report taps through the shared handler, which opens the matching
 * screen. EventBus events update praise, collect and comment counts on already loaded items.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.activity.MyActivitiesActivity;
import com.lanlelia.nvchuang.common.AutoScrollViewPager;
import com.lanlelia.nvchuang.common.BadgeView;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.ActivitiesActivity;
import com.lanlelia.nvchuang.contact.CommunityClassesActivity;
import com.lanlelia.nvchuang.dynamic.ReferenceHolder;
import com.lanlelia.nvchuang.event.DynamicEventModel;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.NvDynamicHeaderModel;
import com.lanlelia.nvchuang.model.NvDynamicModel;
import com.lanlelia.nvchuang.nv_course.BannerPagerAdapter;
import com.lanlelia.nvchuang.nv_course.NvChuangCourseDetailActivity;
import com.lanlelia.nvchuang.nv_course.NvCourseMenuAdapter;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.viewpagerindicator.CirclePageIndicator;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NvDynamicFragment extends AnimatedFragment implements View.OnClickListener,
        XListView.IXListViewListener, ApiRequest.ResultCallback {

    private View rootView;
    @BindView(R.id.nv_dynamic_lv)
    XListView nvDynamicLv;
    @BindView(R.id.new_community_left_bv)
    BadgeView newCommunityLeftBv;
    @BindView(R.id.new_community_left_iv)
    ImageView newCommunityLeftIv;
    @BindView(R.id.new_community_left_rl)
    RelativeLayout newCommunityLeftRl;
    @BindView(R.id.new_community_middle_tv)
    TextView newCommunityMiddleTv;
    @BindView(R.id.new_community_right_btn)
    Button newCommunityRightBtn;
    @BindView(R.id.new_community_right_first_btn)
    Button newCommunityRightFirstBtn;

    /**
     * Current article items. A page-1 result replaces this reference; later pages append to it.
     */
    private List<NvDynamicModel> dynamicList;
    private NvDynamicAdapter adapter;
    private NvDynamicMenuPopup moreMenu;

    // 当前页数
    private int pageNo;
    // 轮播图
    private BannerPagerAdapter bannerAdapter;
    private AutoScrollViewPager bannerPager;
    private RecyclerView headerRecycler;
    private NvCourseMenuAdapter headerAdapter;
    private RelativeLayout viewPagerLayout;

    /**
     * Last parsed header response, kept so a menu tap arriving through the handler can update
     * which item is selected.
     */
    private NvDynamicHeaderModel headerModel;

    public static NvDynamicFragment newInstance() {
        NvDynamicFragment nvDynamicFragment = new NvDynamicFragment();
        return nvDynamicFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and bound before anything below touches the @BindView fields.
        rootView = View.inflate(getContext(), R.layout.nv_dynamic_view, null);
        ButterKnife.bind(this, rootView);

        // 使用EventBus
        EventBus.getDefault().register(this);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.scrollToTopAction);
        // Registered through the app helper with the fragment's context; onDestroy unregisters it
        // from that same context.
        MyApplication.registerNotExported(getContext(), refreshReceiver, filter);

        // Views must exist before the loads below, because their callbacks write to the adapters
        // and layouts created here.
        initViews();

        // 加载数据
        loadBannerAndMenu();
        loadArticles();

        return rootView;
    }

    // 初始化视图
    private void initViews() {
        // The first article request must be page 1 so onSuccess replaces the list instead of
        // appending to a null one.
        pageNo = 1;
        moreMenu = new NvDynamicMenuPopup(getContext(), newCommunityRightBtn, handler, 0);
        // 顶部操作栏
        newCommunityMiddleTv.setText(R.string.main_menu_nv_dynamic);

        // 搜索按钮
        newCommunityLeftIv.setVisibility(View.INVISIBLE);
        newCommunityLeftIv.setImageDrawable(getResources().getDrawable(R.mipmap.search_03));

        // 发布
        newCommunityRightFirstBtn.setVisibility(View.VISIBLE);
        // The publish button is given its icon and then hidden, so it takes no space visually but
        // keeps its click listener.
        newCommunityRightFirstBtn.setBackgroundResource(R.mipmap.nv_dynamic_publish_icon);
        newCommunityRightFirstBtn.setVisibility(View.INVISIBLE);

        // 更多
        newCommunityRightBtn.setBackgroundResource(R.mipmap.nv_dynamic_more_icon);
        newCommunityRightBtn.setVisibility(View.INVISIBLE);

        View headerView = View.inflate(getContext(), R.layout.nv_dynamic_header_view, null);
        viewPagerLayout = (RelativeLayout) headerView.findViewById(R.id.view_pager_rl);
        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.auto_view_pager);
        CirclePageIndicator mIndicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
        headerRecycler = (RecyclerView) headerView.findViewById(R.id.nv_dynamic_header_rv);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerRecycler.setLayoutManager(manager);
        headerAdapter = new NvCourseMenuAdapter(getContext());
        headerAdapter.setHandler(handler);
        headerRecycler.setAdapter(headerAdapter);

        // 大小
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner keeps a 3:1 aspect ratio across the screen width. For example, 1080 px wide
        // gives a 1080×360 banner. The same size is applied to both the pager and its container.
        bannerPager.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 3));
        viewPagerLayout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 3));

        // 轮播图
        bannerAdapter = new BannerPagerAdapter(getContext(), handler);

        bannerPager.setAdapter(bannerAdapter);
        mIndicator.setMyViewPager(bannerPager);

        // The header becomes the first row of the list, so it scrolls together with the articles
        // and is kept on refresh.
        nvDynamicLv.addHeaderView(headerView);

        newCommunityRightFirstBtn.setOnClickListener(this);
        newCommunityRightBtn.setOnClickListener(this);


        adapter = new NvDynamicAdapter(getContext(), handler);
        nvDynamicLv.setXListViewListener(this);
        nvDynamicLv.setAdapter(adapter);
    }

    /**
     * 加载顶部数据
     */
    private void loadBannerAndMenu() {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "bannerAndMenu");
            DebugLog.trace("bannerAndMenu", object + "");

            // This request uses its own anonymous callback, so header results never reach the
            // fragment's article handlers. Errors and permission prompts leave the header as it
            // is.
            ApiRequest.requestDataWithCode(0, object.toString(), new ApiRequest.ResultCallback<String>() {
                @Override
                public void openPermissionSettings(int requestCode) {

                }

                @Override
                public void onError(int requestCode) {

                }

                @Override
                public void onSuccess(int requestCode, String result) {
                    DebugLog.trace("bannerAndMenu", result);
                    try {
                        headerModel = gson.fromJson(result, NvDynamicHeaderModel.class);
                        if (headerModel != null) {
                            // banner
                            if (headerModel.getBanner() != null && headerModel.getBanner().size() > 0) {
                                // 轮播图
                                if (bannerAdapter != null) {
                                    // The adapter is null-checked but the pager is not. Both are
                                    // created in initViews before this request is sent.
                                    bannerAdapter.setBanners(headerModel.getBanner());
                                }
                                bannerPager.startAutoScroll();
                                // The banner area is shown only when the response has at least one
                                // banner; otherwise it collapses with GONE.
                                viewPagerLayout.setVisibility(View.VISIBLE);
                            } else {
                                viewPagerLayout.setVisibility(View.GONE);
                            }

                            // menu
                            if (headerModel.getMenu() != null && headerModel.getMenu().size() > 0) {
                                // Only the first menu item starts selected, and any others are
                                // cleared. Later taps move the selection in the handler's case 2.
                                for (int i = 0; i < headerModel.getMenu().size(); i++) {
                                    if (i == 0)
                                        headerModel.getMenu().get(i).setIsSelected(true);
                                    else
                                        headerModel.getMenu().get(i).setIsSelected(false);
                                }

                                int width = getResources().getDisplayMetrics().widthPixels;
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout.LayoutParams itemLayoutParams = layoutParams;
                                if (headerModel.getMenu().size() > 0) {
                                    // Menu items share the screen width evenly. For example, 1080
                                    // px with 4 items gives each a 270 px-wide slot, so they fit
                                    // without scrolling.
                                    itemLayoutParams = new LinearLayout.LayoutParams(width / headerModel.getMenu().size(), LinearLayout.LayoutParams.WRAP_CONTENT);
                                }

                                headerAdapter.setMenus(headerModel.getMenu(), itemLayoutParams);
                                headerRecycler.setVisibility(View.VISIBLE);
                            } else {
                                headerRecycler.setVisibility(View.GONE);
                            }
                        } else {
                            viewPagerLayout.setVisibility(View.GONE);
                            headerRecycler.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        viewPagerLayout.setVisibility(View.GONE);
                        headerRecycler.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载文章
     */
    private void loadArticles() {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "articleList");
            // Page and issue flag are sent as strings. The result is delivered to this fragment's
            // onSuccess, onError or openPermissionSettings.
            object.put("p", String.valueOf(pageNo));
            object.put("is_issue", "1");

            ApiRequest.requestDataWithCode(0, object.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a header index to a screen: 0 opens activities with an empty community id, and 1 opens
     * the contact classes screen with empty school id and icon and a fixed title. Called from
     * handler message 0.
     */
    private void openTargetActivity(int index) {
        Intent intent = new Intent();
        switch (index) {
            case 0:
                // 活动
                intent.setClass(getContext(), ActivitiesActivity.class);
                intent.putExtra(ActivitiesActivity.communityIdKey, "");
                break;
            case 1:
                intent.setClass(getContext(), CommunityClassesActivity.class);
                intent.putExtra(CommunityClassesActivity.SCHOOL_ID_EXTRA, "");
                intent.putExtra(CommunityClassesActivity.SCHOOL_NAME_EXTRA, "通讯录");
                intent.putExtra(CommunityClassesActivity.SCHOOL_ICON_EXTRA, "");
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_community_right_btn:
                // The popup was built around this button in initViews and shows or hides on each
                // tap.
                moreMenu.toggle();
                break;
            case R.id.new_community_right_first_btn:
                Intent intent = new Intent();
                intent.setClass(getContext(), MyActivitiesActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Handles article pages. Page 1 stops the refresh indicator and replaces the list, and later
     * pages stop the load-more indicator and append. Load more stays enabled only when a page
     * returns 20 or more items. For example, a page of 20 enables it, while 7, 0 or null turn it
     * off. Any parse or list failure is routed to onError so the page counter rolls back.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        try {
            DebugLog.trace("dynamic", result + "");
            List<NvDynamicModel> list = gson.fromJson(result.toString(), new TypeToken<List<NvDynamicModel>>() {
            }.getType());

            if (1 == pageNo) {
                nvDynamicLv.stopRefresh();
                dynamicList = list;
            } else {
                nvDynamicLv.stopLoadMore();
                dynamicList.addAll(list);
            }

            adapter.setData(dynamicList);

            if (list != null) {
                if (list.size() == 0) {
                    nvDynamicLv.setCanLoadMore(false);
                } else if (list.size() >= 20) {// 设置XListView可以滑动加载更多
                    nvDynamicLv.setCanLoadMore(true);
                } else {
                    nvDynamicLv.setCanLoadMore(false);
                }
            } else {
                nvDynamicLv.setCanLoadMore(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(0);
        }
    }

    /**
     * Treated the same as a failed request: the list indicators are reset and the page counter is
     * rolled back.
     */
    @Override
    public void openPermissionSettings(int requestCode) {
        if (1 == pageNo) {
            nvDynamicLv.refreshFailed();
            nvDynamicLv.setCanLoadMore(false);
        } else {
            nvDynamicLv.stopLoadMore();
        }
        if (pageNo > 1)
            pageNo--;
    }

    /**
     * On page 1 the list shows its refresh failure and load more is disabled; on later pages only
     * the load-more indicator stops. pageNo is then stepped back so the next load more asks for
     * the same page again. For example, a failure on page 3 leaves pageNo at 2, and the next
     * onLoadMore requests 3 again.
     */
    @Override
    public void onError(int requestCode) {
        if (1 == pageNo) {
            nvDynamicLv.refreshFailed();
            nvDynamicLv.setCanLoadMore(false);
        } else {
            nvDynamicLv.stopLoadMore();
        }
        if (pageNo > 1)
            pageNo--;
    }

    @Override
    public void onRefresh() {
        // Reset before requesting so onSuccess takes the page-1 branch and replaces the whole
        // list.
        pageNo = 1;

        loadArticles();
        // A pull to refresh reloads the header as well, unlike load more, which only fetches
        // articles.
        loadBannerAndMenu();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, because loadArticles reads pageNo when it builds the
        // request. onError undoes the increment on failure.
        pageNo++;

        loadArticles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.trace("nv dynamic fragment", "onDestroy");

        //  解除订阅
        EventBus.getDefault().unregister(this);

        // 注销广播
        try {
            // unregisterReceiver throws if the receiver is not registered with this context, so
            // the failure is caught and only logged.
            getContext().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread because it changes adapter data and refreshes the list. Returns
     * early when nothing is loaded yet or the event lacks a model id. Every loaded item whose id
     * equals the event's parent id takes the event's value as its new praise, collect or comment
     * count, chosen by type. Both comment kinds set the comment count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder holder) {
        DebugLog.trace("dynamic fragment event", "" + holder.event);
        if (dynamicList == null || holder.event == null || holder.event.getModelId() == null)
            return;
        for (NvDynamicModel model : dynamicList) {
            if (holder.event.getParentId().equals(model.getId())) {
                if (DynamicEventModel.KIND_0.equals(holder.event.getType())) {// 点赞
                    model.setPraiseNum(holder.event.getValue());
                } else if (DynamicEventModel.KIND_1.equals(holder.event.getType())) {// 收藏
                    model.setCollectNum(holder.event.getValue());
                } else if (DynamicEventModel.KIND_2.equals(holder.event.getType())) {// 评论回复
                    model.setCommentNum(holder.event.getValue());
                } else if (DynamicEventModel.KIND_3.equals(holder.event.getType())) {// 添加评论
                    model.setCommentNum(holder.event.getValue());
                }
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 广播 接收器
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.scrollToTopAction.equals(intent.getAction())) {
                if (nvDynamicLv != null)
                    nvDynamicLv.setSelection(0);
            }
        }
    };

    /**
     * Shared with the popup, the menu adapter, the banner adapter and the article adapter, which
     * report taps as messages. what 0 carries an index in arg1, what 1 a banner in obj, and what 2
     * a menu item in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 打开目标
                    openTargetActivity(msg.arg1);
                    break;
                case 1:// banner
                    try {
                        NvDynamicHeaderModel.BannerBean bannerBean = (NvDynamicHeaderModel.BannerBean) msg.obj;
                        Intent intent = new Intent();
                        // Banner type "0" opens its link in the web view and "1" opens a course
                        // detail by real id. Any other type leaves intent null, so nothing opens.
                        if (bannerBean.getBType().equals("0")) {
                            intent.setClass(getContext(), WebViewActivity.class);
                            intent.putExtra(WebViewActivity.EXTRA_TYPE, "1");
                            intent.putExtra(WebViewActivity.EXTRA_URL, bannerBean.getLinkurl());
                            intent.putExtra(WebViewActivity.EXTRA_NAME, bannerBean.getTitle());
                        } else if (bannerBean.getBType().equals("1")) {
                            intent.setClass(getContext(), NvChuangCourseDetailActivity.class);
                            intent.putExtra(NvChuangCourseDetailActivity.idExtraKey, bannerBean.getRealId());
                        } else {
                            intent = null;
                        }
                        if (intent != null)
                            startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 2:// menu
                    NvDynamicHeaderModel.MenuBean menuBean = (NvDynamicHeaderModel.MenuBean) msg.obj;
                    if (headerModel != null && headerModel.getMenu() != null) {
                        for (NvDynamicHeaderModel.MenuBean mB : headerModel.getMenu()) {
                            // Selection follows the tapped item's id, so exactly the matching menu
                            // entries are marked and the rest cleared before the strip redraws.
                            if (menuBean.getId().equals(mB.getId()))
                                mB.setIsSelected(true);
                            else
                                mB.setIsSelected(false);
                        }
                        headerAdapter.notifyDataSetChanged();
                    }

                    // The menu link opens in the web view after the selection update, whether or
                    // not the header model is loaded.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_TYPE, "1");
                    intent.putExtra(WebViewActivity.EXTRA_URL, menuBean.getLinkurl());
                    intent.putExtra(WebViewActivity.EXTRA_NAME, menuBean.getTitle());
                    startActivity(intent);
                    break;
            }
        }
    };
}
