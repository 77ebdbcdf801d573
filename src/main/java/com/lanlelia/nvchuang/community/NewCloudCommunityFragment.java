/*
 * Switches between two child fragments, a community home and a discover list, and picks which one
 * to show from the server's community list. onCreateView adds or reclaims both children, starts on
 * the discover list, registers the receiver and calls loadMyCommunity. The home tab and each
 * join-or-exit broadcast go through loadMyCommunity. It ends in show(true) with a
 * my.community.data broadcast, or in show(false) when nothing is joined. homeShown records which
 * child is visible, so a status broadcast can reveal the publish button only while the home shows.
 */
package com.lanlelia.nvchuang.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The community tab: "my community" (NewMainCommunityFragment, the home of the community the user
 * set as default, else the first one joined) and "discover" (MoreCommunityFragment, every
 * community with its join button). The home gets its community through the my.community.data
 * broadcast; the publish button shows while the shown community lets the user post (the
 * communityStatusAction broadcast's is_show and id).
 */
public class NewCloudCommunityFragment extends BaseCommunityFragment implements View.OnClickListener {

    /** Asks the community home to reload the level and sign-in row. */
    public static final String refreshSignDataAction = MyApplication.actionPrefix + "refresh.sign.data";

    private NewMainCommunityFragment homeFragment;
    private MoreCommunityFragment moreFragment;
    private TextView homeTab;
    private TextView moreTab;
    private Button publishButton;
    /**
     * Community id from the last status broadcast, passed to the publish screen; null until one
     * arrives.
     */
    private String publishCommunityId;
    private boolean homeShown;

    public static NewCloudCommunityFragment newInstance() {
        return new NewCloudCommunityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_cloud_community, container, false);
        homeTab = (TextView) rootView.findViewById(R.id.new_cloud_community_home_tv);
        moreTab = (TextView) rootView.findViewById(R.id.new_cloud_community_more_tv);
        publishButton = (Button) rootView.findViewById(R.id.new_cloud_community_publish_btn);
        homeTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        // A re-created view takes back the children restored with it instead of adding a second pair.
        homeFragment = (NewMainCommunityFragment) getChildFragmentManager().findFragmentByTag("home");
        moreFragment = (MoreCommunityFragment) getChildFragmentManager().findFragmentByTag("more");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Only the home tag is checked: both children are added in one transaction, so they are
        // restored together.
        if (homeFragment == null) {
            homeFragment = new NewMainCommunityFragment();
            moreFragment = new MoreCommunityFragment();
            transaction.add(R.id.new_cloud_community_content, homeFragment, "home")
                    .add(R.id.new_cloud_community_content, moreFragment, "more");
        }
        transaction.hide(homeFragment).show(moreFragment).commit();

        IntentFilter filter = new IntentFilter(MyApplication.communityStatusAction);
        filter.addAction(MyApplication.communityJoinOrExitAction);
        // Status broadcasts drive the publish button and join-or-exit broadcasts trigger a reload;
        // the receiver is let go in onDestroy.
        MyApplication.registerNotExported(getActivity(), receiver, filter);
        loadMyCommunity();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When this whole tab is shown again, the home is asked to reload its level and
            // sign-in row.
            getActivity().sendBroadcast(new Intent(refreshSignDataAction));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_cloud_community_home_tv) {
            // The home tab does not show the home directly; it reloads, so the home appears only
            // if a joined community is found.
            loadMyCommunity();
        } else if (id == R.id.new_cloud_community_more_tv) {
            show(false);
        } else if (id == R.id.new_cloud_community_publish_btn) {
            Intent intent = new Intent(getContext(), PublishTopicActivity.class);
            intent.putExtra("community_id", publishCommunityId);
            startActivity(intent);
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.communityStatusAction.equals(intent.getAction())) {
                publishCommunityId = intent.getStringExtra("id");
                // Both conditions are needed: a status for the home's community must not show the
                // button while the discover list is up.
                publishButton.setVisibility(homeShown && intent.getBooleanExtra("is_show", false)
                        ? View.VISIBLE : View.GONE);
            } else {
                // A join or exit may change which community is the user's, so the choice is made
                // again from fresh data.
                loadMyCommunity();
            }
        }
    };

    /** Shows the home (true) or the discover list (false). */
    private void show(boolean home) {
        homeShown = home;
        getChildFragmentManager().beginTransaction()
                .hide(home ? moreFragment : homeFragment)
                .show(home ? homeFragment : moreFragment)
                .commitAllowingStateLoss();
        homeTab.setSelected(home);
        moreTab.setSelected(!home);
        if (!home) {
            // Leaving the home hides the publish button; coming back does not show it, which waits
            // for the next status broadcast.
            publishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for every community with the user's join state and opens the home of the default one
     * (or the first joined); without any, the discover list stays.
     */
    private void loadMyCommunity() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "getCommunityListV2");
            json.put("user_id", MyApplication.getCurrentUserId());
            ApiRequest.postToServer(json.toString(), new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    try {
                        JSONObject reply = new JSONObject(ResponseDecoder.decode(t));
                        // A refusal, or a fragment already detached from its activity, stops here
                        // and changes nothing.
                        if (!"0".equals(reply.getString("result")) || getActivity() == null) {
                            return;
                        }
                        List<CloudCommnunityModel> list = gson.fromJson(
                                new JSONObject(reply.getString("data")).getString("list"),
                                new TypeToken<List<CloudCommnunityModel>>() {
                                }.getType());
                        CloudCommnunityModel mine = null;
                        // Takes the first joined community, then lets only a joined default
                        // replace it: with A joined, B not joined and C joined and default, A is
                        // taken and C replaces it. If the default is not joined, A stays, and a
                        // later joined non-default one never replaces the pick.
                        for (CloudCommnunityModel model : list) {
                            if ("1".equals(model.getJoinStatus())
                                    && (mine == null || model.getCommunityId().equals(MyApplication.getDefaultCommunityId()))) {
                                mine = model;
                            }
                        }
                        if (mine == null) {
                            // Nothing joined: the discover list is shown and no my.community.data
                            // broadcast is sent.
                            show(false);
                            return;
                        }
                        show(true);
                        // Carries out the show transaction now rather than on a later pass of the
                        // main thread, so the home is already shown when the broadcast goes out.
                        getChildFragmentManager().executePendingTransactions();
                        Intent intent = new Intent(MyApplication.actionPrefix + "my.community.data");
                        intent.putExtra("model", mine);
                        if (mine.getCommunityId().equals(MyApplication.getDefaultCommunityId())) {
                            // need_cache is set only when the chosen community is the saved
                            // default, not when falling back to the first joined one.
                            intent.putExtra("need_cache", "1");
                        }
                        getActivity().sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
