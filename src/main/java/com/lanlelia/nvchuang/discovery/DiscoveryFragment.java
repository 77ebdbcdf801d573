package com.lanlelia.nvchuang.discovery;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.activity.MyActivitiesActivity;
import com.lanlelia.nvchuang.common.BadgeView;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.dynamic.DynamicActivity;
import com.lanlelia.nvchuang.jiang.CommunityCourseActivity;
import com.lanlelia.nvchuang.jiang.JiangActivity;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.ActivityListModel;
import com.lanlelia.nvchuang.model.CommunityCourseModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DiscoveryFragment extends AnimatedFragment implements View.OnClickListener{
	
	private View rootView = null;
	private LinearLayout communityCourseLayout;
	private ActivityAdapter adapter;
	private Gson gson;
	private static DiscoveryFragment instance;
	private BadgeView badgeView;
	private String lastCommunityResponse = "";
	
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try
			{
				if(MyApplication.newMsgCountAction.equals(intent.getAction()))
				{
					int newMsgCounts = intent.getIntExtra(MyApplication.newMsgCountExtra, 0);
					// A missing extra defaults to 0, which hides the badge.
					if(newMsgCounts > 0)
					{
						badgeView.setVisibility(View.VISIBLE);
						badgeView.setBadgeCount(newMsgCounts);
					}else{
						badgeView.setVisibility(View.GONE);
					}
				}else if(MyApplication.communityCourseRefreshAction.equals(intent.getAction())){
					// A refresh broadcast reloads the courses immediately, ignoring the 3-minute
					// limit.
					loadCommunityCourses();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The last created instance is kept in a static field, which onDestroy clears.
	 */
	public static DiscoveryFragment newInstance() {  
        instance = new DiscoveryFragment();  
        return instance;  
    }
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	private DisplayImageOptions imageOptions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		try
		{
			rootView = inflater.inflate(R.layout.discovery_main, null);
			if(BaseActivity.immersiveStatusBar&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				View statusBarView = rootView.findViewById(R.id.status_view);
				if(statusBarView != null)
				{
					statusBarView.setVisibility(View.VISIBLE);
					// The spacer matches the system status bar height, so content sits below the
					// translucent bar on KitKat and later.
					statusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
					statusBarView.setBackgroundColor(getResources().getColor(R.color.welcome_bg));
				}
			}
			TextView middleTv = (TextView) rootView.findViewById(R.id.middle_tv);
			middleTv.setText(getResources().getString(R.string.main_menu_discovery));
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.defaultpic).showImageForEmptyUri(R.mipmap.defaultpic)
					.showImageOnFail(R.mipmap.defaultpic)
					.cacheInMemory(true) // 缓存控制
					.cacheOnDisk(true)
					.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
					.build();
			gson = new Gson();
			initView();
			loadCommunityCourses();
		}catch (Exception e){
			e.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * 获得状态栏的高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			int resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			// getIdentifier returns 0 when the dimension does not exist, and the height then stays
			// 0.
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void initView()
	{
		try
		{
			ListView lv = (ListView) rootView.findViewById(R.id.discovery_main_lv);
			View headerView = View.inflate(getContext(), R.layout.discovery_main_header, null);
			LinearLayout courseLayout = (LinearLayout) headerView.findViewById(R.id.discovery_main_course_ll);
			LinearLayout communityLayout = (LinearLayout) headerView.findViewById(R.id.discovery_main_community_ll);
			LinearLayout activityLayout = (LinearLayout) headerView.findViewById(R.id.discovery_main_activity_ll);
			badgeView = (BadgeView) headerView.findViewById(R.id.discovery_main_community_new_msg_counts_bv);
			communityCourseLayout = (LinearLayout) headerView.findViewById(R.id.community_course_layout_ll);
			// The header is added before setAdapter. Older Android versions throw if a header is
			// added after the adapter is set.
			lv.addHeaderView(headerView);
			courseLayout.setOnClickListener(this);
			communityLayout.setOnClickListener(this);
			activityLayout.setOnClickListener(this);
			adapter = new ActivityAdapter(getContext());
			lv.setAdapter(adapter);
			LocalDataManager localDataManager = new LocalDataManager();
			localDataManager.open(getContext());
			// The initial badge count comes from the local database. Later changes arrive through
			// the broadcast registered below.
			int newMsgCounts = localDataManager.countUnreadDynamicMsgs(MyApplication.getCurrentUserId());
			if(newMsgCounts > 0)
			{
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setBadgeCount(newMsgCounts);
			}else{
				badgeView.setVisibility(View.GONE);
			}
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(MyApplication.newMsgCountAction);
			intentFilter.addAction(MyApplication.communityCourseRefreshAction);
			// This registration is paired with the unregister in onDestroy.
			MyApplication.registerNotExported(getActivity(), updateReceiver, intentFilter);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View arg0) 
	{
		try
		{
			Intent intent = new Intent();
			switch (arg0.getId()) 
			{
			case R.id.discovery_main_community_ll://动态社区
				intent.setClass(getContext(), DynamicActivity.class);
				break;
			case R.id.discovery_main_course_ll://女强课程
				intent.setClass(getContext(), JiangActivity.class);
				break;
				
			case R.id.discovery_main_activity_ll://线下活动
				intent.setClass(getContext(), MyActivitiesActivity.class);
				break;

			default:
				break;
			}
				getContext().startActivity(intent);
				// This must run right after startActivity so the slide animation applies to that
				// transition.
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void  onHiddenChanged(boolean hidden)
	{  
	    super.onHiddenChanged(hidden);
	    try
	    {
	 
	    	// The activity list is reloaded on every visibility change, whether the fragment is
	    	// being hidden or shown.
	    	loadActivityList();
	   	 	// Course headers are refreshed at most every 3 minutes (3*60*1000 = 180000 ms). The
	   	 	// timestamp is set only on a "0" result, so a failed load is retried the next time
	   	 	// visibility changes.
	   	 	if(System.currentTimeMillis()-MyApplication.getLastCommunityLoadTime() > 3*60*1000)
	   	 	{
	   	 		// This field is null until initView has run, so nothing is loaded before the
	   	 		// header exists.
	   	 		if(communityCourseLayout != null)
	   	 		{
	   	 			loadCommunityCourses();
	   	 		}
	   	 	}
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
	   
	}  
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		try
		{
			instance = null;
			getActivity().unregisterReceiver(updateReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void loadActivityList()
	{
		try
		{
			AjaxCallBack<String> callBack = new AjaxCallBack<String>()
			{

				@Override
				public void onSuccess(String t) 
				{
					super.onSuccess(t);
					try
					{
						JSONObject jsonObj = new JSONObject(ResponseDecoder.decode(t));
						String result = jsonObj.getString("result");
						if ("0".equals(result))
						{
							String data = jsonObj.getString("data");
							List<ActivityListModel> activityList = gson.fromJson(data,new TypeToken<List<ActivityListModel>>(){}.getType());
							if(adapter == null)
							{
								adapter = new ActivityAdapter(getContext());
							}
							adapter.setItems(activityList);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) 
				{
					super.onFailure(t, errorNo, strMsg);
				}
			};
			JSONObject json = new JSONObject();
			json.put("action", "getActivityList");
			ApiRequest.postToServer(json.toString(), callBack);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	private void loadCommunityCourses()
	{
		try
		{
			AjaxCallBack<String> callBack = new AjaxCallBack<String>()
			{

				@Override
				public void onSuccess(String t) 
				{
					super.onSuccess(t);
					try
					{
						JSONObject jsonObj = new JSONObject(ResponseDecoder.decode(t));
						String result = jsonObj.getString("result");
						if ("0".equals(result))
						{
							// The timestamp is recorded before the data is parsed, so a response
							// that fails to parse still counts as a load.
							MyApplication.setLastCommunityLoadTime(System.currentTimeMillis());
							String data = jsonObj.getString("data");
							List<CommunityCourseModel> cccList = gson.fromJson(data,new TypeToken<List<CommunityCourseModel>>(){}.getType());
							if(cccList != null&&cccList.size()>0)
							{
								// The raw, undecoded response is compared with the previous one,
								// and an identical reply skips rebuilding the views. The field
								// starts as "", so the first non-empty reply always rebuilds.
								if(lastCommunityResponse != null&&!lastCommunityResponse.equals(t))
								{
									showCommunityCourses(cccList);
								}
							}
							// This is stored even when the list is empty. An empty list leaves the
							// previously shown courses in place.
							lastCommunityResponse = t;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) 
				{
					super.onFailure(t, errorNo, strMsg);
				}
			};
			JSONObject json = new JSONObject();
			json.put("user_id", MyApplication.getCurrentUserId());
			json.put("action", "communityCourse");
			ApiRequest.postToServer(json.toString(), callBack);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	private void showCommunityCourses(List<CommunityCourseModel> cccList)
	{
		if(communityCourseLayout != null)
		{
			try
			{
				// Old views are cleared first so that repeated loads replace the courses instead
				// of appending to them.
				communityCourseLayout.removeAllViews();
				for(final CommunityCourseModel course : cccList)
				{
					View headerView = View.inflate(getContext(), R.layout.course_view_head_item, null);
					ImageView courseIcon = (ImageView) headerView.findViewById(R.id.course_icon_iv);
					TextView courseName = (TextView) headerView.findViewById(R.id.course_name_tv);
					ImageLoader.getInstance().displayImage(course.getIcon(), courseIcon, imageOptions);
					courseName.setText(course.getName());
					headerView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent();
							intent.setClass(getContext(), CommunityCourseActivity.class);
							intent.putExtra("community_id", course.getId());
							intent.putExtra("community_name", course.getName());
							intent.putExtra("community_icon", course.getIcon());
							startActivity(intent);
						}
					});
					communityCourseLayout.addView(headerView);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
