/*
 * Shows the current user's cloud communities in a pull-to-refresh list and opens a community
 * screen when a row is tapped. Every load path (first view creation, the refresh button, the
 * failure panel, a pull-down and a resume after a pause) builds the same getUserCommunityList
 * request and passes it to loadCommunities. loadCommunities hands it to the base class's
 * postRequest together with the requestCallback field. onCreateView marks the fragment active and
 * onPause clears that mark, so the next onResume reloads only when the static needsReload flag is
 * set. The title bar's back and more buttons are routed through the fragment's own onClick.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.BadgeView;
import com.lanlelia.nvchuang.community.used.ChatUtils;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseFragment;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import http.AjaxCallBack;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCommunityFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private ImageView noDataImage;
    private ImageView noDataLogo;
    private TextView noDataInfo;
    private Button refreshButton;

    private LinearLayout loadingLayout;
    private LinearLayout loadingFailLayout;

    /**
     * The refresh button, the failure panel and the resume reload each show this dialog with a
     * loading message before they reload; the first load and a pull-down do not.
     */
    public CustomProDialog loadingDialog;

    private com.handmark.pulltorefresh.library.PullToRefreshListView refreshListView;
    private ListView listView;

    private List<CloudCommnunityModel> communities;

    /**
     * True from view creation until the first pause; onResume reads a false value as a return to
     * the fragment rather than a fresh start.
     */
    private boolean isActive;

    AjaxCallBack<String> requestCallback;

    private BroadcastReceiver receiver;

    private BadgeView newMsgBadge;
    private int badgeCount;

    /**
     * Holds whether the fragment is between onResume and onPause.
     */
    private boolean isResumed;

    /**
     * Static, so any class can request a reload; this fragment only reads it, in onResume.
     */
    public static boolean needsReload = false;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyApplication.getInstance().addActivity(getActivity());
        // Inflated without a parent, so the root's own layout_ attributes are not applied; the
        // lint warning for this is suppressed above.
        rootView = inflater.inflate(R.layout.cloud_community_view, null);

        initViews();

        isActive = true;

        return rootView;
    }

    private void initViews() {
        // The dialog theme is looked up by name at runtime; getIdentifier returns 0 when no style
        // of that name exists.
        loadingDialog = new CustomProDialog(
                getContext(),
                getResources().getIdentifier("Theme_dialog", "style", getContext().getPackageName())
        );

        // The filter collects eight actions: five are built on MyApplication.actionPrefix, and
        // three come from Constants and ChatUtils.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.actionPrefix + "action.count");
        filter.addAction(Constants.CommunityAction);
        filter.addAction(Constants.AuthAction);
        filter.addAction(MyApplication.actionPrefix + "action.exit.group");
        filter.addAction(ChatUtils.FOUND_UNREADCOUNT);
        filter.addAction(MyApplication.actionPrefix + "action.c.name");
        filter.addAction(MyApplication.actionPrefix + "action.c.introduce");
        filter.addAction(MyApplication.actionPrefix + "action.c.icon");
        MyApplication.registerNotExported(getActivity(), receiver, filter);

        // 标题栏
        ImageView leftImage = (ImageView) rootView.findViewById(R.id.title_left_imageview);
        TextView titleText = (TextView) rootView.findViewById(R.id.title_textview);
        ImageView right_first_btn = (ImageView) rootView.findViewById(R.id.title_right_first_imageview);
        // The first right button is hidden, so onClick only sees taps on the back button and the
        // last right button.
        right_first_btn.setVisibility(View.GONE);
        newMsgBadge = (BadgeView) rootView.findViewById(R.id.community_new_msg_bv);
        ImageView right_last_btn = (ImageView) rootView.findViewById(R.id.title_right_last_iv);

        titleText.setText(getResources().getString(R.string.cloud_community_title));
        leftImage.setBackgroundResource(R.drawable.nv_back_selector);

        leftImage.setOnClickListener(this);
        right_first_btn.setOnClickListener(this);
        right_last_btn.setOnClickListener(this);

        // 内容
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.cloud_community_lv);
        // Only pull-down is enabled, which is why onPullUpToRefresh below is empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Item clicks go to this inner ListView, whose positions also count header rows.
        listView = refreshListView.getRefreshableView();

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        loadingFailLayout = (LinearLayout) rootView.findViewById(R.id.loading_fail_layout);
        noDataImage = (ImageView) rootView.findViewById(R.id.cloud_community_no_data_img_iv);
        noDataLogo = (ImageView) rootView.findViewById(R.id.cloud_community_no_data_logo_iv);
        noDataInfo = (TextView) rootView.findViewById(R.id.cloud_community_no_data_info_tv);
        refreshButton = (Button) rootView.findViewById(R.id.cloud_community_refresh_btn);

        // 加载云社区数据
        try {
            // The first load shows no dialog; a JSON error only prints a stack trace and leaves
            // the list unloaded.
            loadCommunities(buildCommunityListJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainCommunityActivity.class);
                // Positions include header rows, so they are shifted back. With one header, tapped
                // position 1 maps to communities index 0. With two or more headers the shift is
                // fixed at two.
                if (listView.getHeaderViewsCount() > 1) {
                    intent.putExtra("model", (Serializable) communities.get(position - 2));
                } else {
                    intent.putExtra("model", (Serializable) communities.get(position - 1));
                }
                getActivity().startActivity(intent);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    loadingDialog.showLoading("正在加载...");
                    loadCommunities(buildCommunityListJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        // OnRefreshListener2 requires both the pull-down and the pull-up callbacks, even though
        // only pull-down can fire here.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    loadCommunities(buildCommunityListJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

        });

        loadingFailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    loadingDialog.showLoading("正在加载...");
                    loadCommunities(buildCommunityListJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * The result always has an action key. A user_id key is added only when getCurrentUser()
     * returns a user; otherwise the request carries the action alone.
     */
    public String buildCommunityListJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "getUserCommunityList");
        if (MyApplication.getCurrentUser() != null) {
            json.put("user_id", MyApplication.getCurrentUser().getUserId());
        }
        return json.toString();
    }

    /**
     * Every load shares the requestCallback field and passes an empty string as postRequest's
     * first argument.
     */
    private void loadCommunities(String params) {
        postRequest("", params, requestCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // The first resume after onCreateView sees isActive true and skips this block; only a
        // resume after a pause reloads, and only while needsReload is set.
        if (!isActive && needsReload) {
            loadingDialog.showLoading("正在加载...");
            try {
                loadCommunities(buildCommunityListJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The badge is redrawn from badgeCount on every resume, whether or not a reload ran.
        newMsgBadge.setBadgeCount(badgeCount);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_imageview:
                // Calling overridePendingTransition right after finish applies the slide
                // animations to this exit.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.title_right_last_iv:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MoreCommunityActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }
}
