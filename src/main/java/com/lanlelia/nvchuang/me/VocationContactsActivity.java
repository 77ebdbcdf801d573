/*
 * Lets the user pick an industry from a two-level, server-supplied list. onCreate sets up the
 * views and posts an "industry" request. On a "0" result the reply's data is parsed into parent
 * models and shown through VocationAdapter, with groups for industries and children for
 * sub-industries. Tapping a child puts that child's name and id into a result intent and finishes.
 * A request failure or a parse error hides the loading view and shows the failure view.
 */
package com.lanlelia.nvchuang.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.VocationChildListModel;
import com.lanlelia.nvchuang.model.VocationParentListModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业通讯录
 */
public class VocationContactsActivity extends BaseActivity implements
		OnClickListener {

	private Button backButton;

	private TextView titleView;

	List<String> industryNames;

	List<List<String>> childNames;

	private Map<String, String> selectionMap;

	private ExpandableListView listView;

	/**
	 * Never assigned in this class, so it stays 0, which equals Activity.RESULT_CANCELED; the
	 * tapped child is returned with that code.
	 */
	private int resultCode;

	private LinearLayout failLayout, loadingLayout;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.vocation_contacts_activity);

		initViews();

		// Runs after initViews because the callback uses loadingLayout, failLayout and listView.
		loadIndustries();
	}

	/**
	 * 初始化数据
	 */
	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		failLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);

		titleView = (TextView) this.findViewById(R.id.middle_tv);
		titleView.setText("选择行业");

		backButton = (Button) this.findViewById(R.id.left_btn);
		backButton.setBackgroundResource(R.drawable.nv_back_selector);

		industryNames = new ArrayList<String>();
		childNames = new ArrayList<List<String>>();
		selectionMap = new HashMap<String, String>();

		listView = (ExpandableListView) this.findViewById(R.id.list);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		context = this;

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * 加载行业列表
	 */
	private void loadIndustries() {
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String strResult) {
					super.onSuccess(strResult);
					// Hidden before parsing, so both the success path and the parse-error path
					// clear the loading view.
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(
								ResponseDecoder.decode(strResult));
						// Any result other than "0" leaves the list empty and the failure view
						// hidden.
						if ("0".equals(json.getString("result"))) {
							Type listType = new TypeToken<List<VocationParentListModel>>() {
							}.getType();
							// Uses the gson instance inherited from BaseActivity.
							List<VocationParentListModel> parents = gson.fromJson(
									json.getString("data"), listType);
							VocationAdapter adapter = new VocationAdapter(
									parents);
							listView.setAdapter(adapter);
						}
					} catch (Exception e) {
						// This also catches errors thrown while the adapter is built, for example
						// a parent whose son list is null.
						e.printStackTrace();
						failLayout.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					loadingLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.VISIBLE);
				}

			};

			JSONObject json = new JSONObject();
			json.put("action", "industry");
			ApiRequest.postToServer(json.toString(), callBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 列表行ViewHolder
	 * 
	 * 
	 */
	public class ItemViewHolder {

		// 标题
		TextView titleTv;

		// 子项数量
		TextView countTv;
		
		// 选框
		CheckBox checkBox;

	}

	/**
	 * 行业适配器
	 * 
	 * 
	 */
	class VocationAdapter extends BaseExpandableListAdapter {

		private List<VocationParentListModel> parents;

		/**
		 * Maps each parent id to a map from child id to checked state.
		 */
		private Map<String, HashMap<String, Boolean>> checkStates;

		public VocationAdapter(List<VocationParentListModel> parents) {
			this.parents = parents;

			checkStates = new HashMap<String, HashMap<String, Boolean>>();

			// Every child starts unchecked; a repeated parent id replaces the earlier parent's
			// map, and a repeated child id within a parent keeps a single entry.
			initCheckStates();
		}

		/**
		 * 初始化选框
		 */
		private void initCheckStates() {
			for (VocationParentListModel parent : parents) {
				HashMap<String, Boolean> checkState = new HashMap<String, Boolean>();
				for (int i = 0; i < parent.getSon().size(); i++) {
					checkState.put(parent.getSon().get(i).getId(), false);
				}
				checkStates.put(parent.getId(), checkState);
			}

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is just its position, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return parents.get(groupPosition).getSon().size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ItemViewHolder holder;

			// Child and group rows share ItemViewHolder but use different layouts, so child
			// holders fill titleTv and checkBox and group holders fill titleTv and countTv.
			if (convertView == null) {
				convertView = View.inflate(VocationContactsActivity.this,
						R.layout.vocation_contacts_gg_tiem, null);
				holder = new ItemViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.gg_item_textView);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.gg_item_cb);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.titleTv.setText(parents.get(groupPosition).getSon()
					.get(childPosition).getName());
			// The child's id is stored as the title view's tag.
			holder.titleTv.setTag(parents.get(groupPosition).getSon()
					.get(childPosition).getId());

			checkStates.get(parents.get(groupPosition).getId())
					.get(parents.get(groupPosition).getSon().get(childPosition).getId());
			// The state is read by parent id and then child id; since only initCheckStates writes
			// to checkStates, every child binds as unchecked.
			holder.checkBox
					.setChecked(checkStates
							.get(parents.get(groupPosition).getId())
							.get(parents.get(groupPosition).getSon()
									.get(childPosition).getId()));
			// The listener is set again on each bind so a recycled row returns the child it now
			// shows.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The intent is used only as result data, with "value" holding the child's
					// name and "id" its id; ModifyVocationActivity is not started from here.
					Intent intent = new Intent(context,
							ModifyVocationActivity.class);
					intent.putExtra("value", parents.get(groupPosition).getSon()
							.get(childPosition).getName());
					intent.putExtra("id", parents.get(groupPosition).getSon()
							.get(childPosition).getId());
					setResult(resultCode, intent);
					finish();
				}

			});
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return parents.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ItemViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(VocationContactsActivity.this,
						R.layout.vocation_contacts_group_tiem, null);
				holder = new ItemViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.vcg_item_textView);
				holder.countTv = (TextView) convertView
						.findViewById(R.id.vcg_item_counts_tv);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			holder.titleTv.setText(parents.get(groupPosition).getName());
			// For example, an industry with 5 sub-industries shows "(5)".
			holder.countTv.setText("("
					+ parents.get(groupPosition).getSon().size() + ")");

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returns true so child rows count as selectable.
			return true;
		}

	}

	/**
	 * Does nothing: the back button has its own anonymous listener, and no view in this class
	 * registers this activity as its listener.
	 */
	@Override
	public void onClick(View v) {

	}
}
