/*
 * A one-row list adapter whose only row is a TabHost holding two embedded activities: the comment
 * list and the like list of one topic. The row is inflated on the first getView and reused after
 * that. setTopicId must be called before that first call, because the topic id is copied into both
 * tab intents only there. setSelectedTab switches tabs and indicators by re-running getView
 * through notifyDataSetChanged. A LocalActivityManager runs the child activities and is driven by
 * the host activity's lifecycle events.
 */
package com.lanlelia.nvchuang.community;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.lanlelia.nvchuang.R;

public class CommunityTopicDetailTabHostAdapter extends BaseAdapter {

	static class ViewHolder {
		public TabHost tabHost;
		public View praise_index;
		public View comment_index;
	}

	private Context context;
	private View rootView;
	/**
	 * Stays 0 until the row has been built; after that, getView ignores convertView and always
	 * returns rootView.
	 */
	private int initialized = 0;
	
	private String commentTabTag = "tabComment";
	private String praiseTabTag = "tabPraise";
	private int selectedTab = 0;	//0-评论 1-赞
	private TabHost tabHost;
	private String topicId;
	private LocalActivityManager localActivityManager;

	public CommunityTopicDetailTabHostAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedTab(int selectedTab)
	{
		this.selectedTab = selectedTab;
		notifyDataSetChanged();
	}
	
	public void setTopicId(String topicId)
	{
		this.topicId = topicId;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(0 == initialized){
			holder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(R.layout.community_topic_detail_tabhost_item, null);		
			holder.tabHost = (TabHost)view.findViewById(R.id.tabhostt);

			tabHost = holder.tabHost;
			holder.tabHost.setup();
			// The context is cast to Activity, so this adapter must be created with an Activity.
			// dispatchResume puts the manager in the resumed state before any child is started.
			localActivityManager = new LocalActivityManager((Activity)this.context, false);
			localActivityManager.dispatchResume();
			followHostLifecycle((Activity)this.context);
			// The setup overload that takes the manager is what lets tabs whose content is an
			// Intent start activities.
			holder.tabHost.setup(localActivityManager);

			Intent i = new Intent(context, CommunityTopicDetailCommentActivity.class);
			i.putExtra("id", topicId);
			TabSpec spec = holder.tabHost.newTabSpec(commentTabTag)
								.setIndicator(commentTabTag)
								.setContent(i);
			holder.tabHost.addTab(spec);
			
			i = new Intent(context, CommunityTopicDetailPraiseActivity.class);
			i.putExtra("id", topicId);
			TabSpec spec3 = holder.tabHost.newTabSpec(praiseTabTag)
						.setIndicator(praiseTabTag)
						.setContent(i);
			holder.tabHost.addTab(spec3);
			// The first addTab made the comment tab current and started its activity; switching to
			// the like tab here starts that activity too, so its request runs before the user
			// opens it.
			holder.tabHost.setCurrentTabByTag(praiseTabTag);
	
			holder.praise_index = view.findViewById(R.id.praise_index);
			holder.comment_index = view.findViewById(R.id.comment_index);
			view.setTag(holder);
			
			rootView = view;
			rootView.setTag(holder);
			
			initialized = 1;
		}else{
			holder = (ViewHolder)rootView.getTag();
		}
		
		// Any value other than 0 or 1 leaves the current tab and the indicators as they were.
		if(0 == selectedTab){
			tabHost.setCurrentTabByTag(commentTabTag);
			holder.praise_index.setVisibility(View.INVISIBLE);
			holder.comment_index.setVisibility(View.VISIBLE);
		}else if(1 == selectedTab){
			tabHost.setCurrentTabByTag(praiseTabTag);
			holder.praise_index.setVisibility(View.VISIBLE);
			holder.comment_index.setVisibility(View.INVISIBLE);
		}

		return rootView;

	}

	/**
	 * Forwards resume, pause, stop and destroy of the host activity to the child manager, since a
	 * plain Activity does not do this by itself; events from other activities are ignored. On
	 * destroy, the callback unregisters itself from the Application so it no longer holds the
	 * host.
	 */
	private void followHostLifecycle(final Activity host) {
		host.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				if (activity == host && localActivityManager != null) {
					localActivityManager.dispatchResume();
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (activity == host && localActivityManager != null) {
					localActivityManager.dispatchPause(host.isFinishing());
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (activity == host && localActivityManager != null) {
					localActivityManager.dispatchStop();
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (activity == host) {
					if (localActivityManager != null) {
						localActivityManager.dispatchDestroy(host.isFinishing());
					}
					host.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}
		});
	}

}
