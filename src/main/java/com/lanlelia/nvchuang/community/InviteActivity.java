/*
 * Shows the user's friends in a searchable, letter-indexed list where rows can be ticked, then
 * sends the ticked friends' ids as an invite to the community named in the launching intent.
 * onCreate opens the local friend store and then builds the views. A LoadFriendsTask reads friends
 * off the main thread and hands the list to FriendsAdapter, and each search edit starts another
 * task with the typed keyword. Row clicks toggle a friend's checked flag and keep selectedFriends
 * in step; onFriendsLoaded re-marks reloaded friends by user id, so selections survive reloads.
 * The confirm button joins the selected ids and posts them, and either callback of that request
 * closes the activity.
 */
package com.lanlelia.nvchuang.community;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.common.LetterView;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.community.used.ClearEditText;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.community.used.PinyinComparator;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.LetterPosModel;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
import com.lanlelia.nvchuang.utils.AppHelper;
import com.lanlelia.nvchuang.utils.AppPreferences;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Gates every Log.e call in this class.
	 */
	private boolean logEnabled = true;
	// 所有选择的好友
	public ArrayList<FriendsModel> selectedFriends = null;
	// 好友
	private ArrayList<FriendsModel> friends = new ArrayList<FriendsModel>();
	private ClearEditText searchEditText;
	/**
	 * Set to the current search text on each edit, and to null once the box is cleared.
	 */
	private String searchKeyword = null;
	// loads the friend list
	private LocalDataManager friendService;

	private AppPreferences localStore;

	private PinyinComparator pinyinComparator;
	private AppHelper appHelper;
	/**
	 * Comma-joined user ids of the selected friends; submitInvite fills it and buildInviteParams
	 * reads it, so it must be built first.
	 */
	private String userIds;
	/**
	 * Taken from the launching intent's community_id extra, and null if that extra is absent.
	 */
	private String communityId;
	/**
	 * 右侧字母
	 */
	private LetterView letterView;
	/**
	 * 右侧索引字母
	 */
	private static final String[] INDEX_LETTERS = { "↑", "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * 存放字母位置的集合
	 */
	private HashMap<String, Integer> letterPositions;

	private TextView dialogText;

	private ListView listView;

	public CustomDialog loadingDialog;

	/**
	 * Holds the same list object as friends: both start on the empty list, and each finished load
	 * points both at the new list.
	 */
	private FriendsAdapter adapter;

	// 头像
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_listview);

		// initData opens the friend store first: the friend load that initViews starts reads it on
		// a background thread.
		this.initData();
		this.initViews();
	}

	/**
	 * Its exceptions are only printed, so a failing step leaves the fields assigned after it
	 * unset.
	 */
	public void initData() {
		try {
			selectedFriends = new ArrayList<FriendsModel>();
			MyApplication.getInstance().addActivity(this);
			localStore = new AppPreferences(this.getApplicationContext());
			localStore.getDatabaseName();
			friendService = new LocalDataManager();
			friendService.open(InviteActivity.this);
			
			communityId = getIntent().getStringExtra("community_id");

			// 配置通用信息
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.default_icon)
					.showImageOnFail(R.mipmap.default_icon)
					.showImageForEmptyUri(R.mipmap.default_icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)) // 设置圆形
					.build();
			// The image loader is a process-wide singleton, so it is configured only on first use
			// and reused afterwards.
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
						InviteActivity.this).build();
				ImageLoader.getInstance().init(configuration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		try {
			// The task's result is delivered on the main thread only after onCreate returns, so
			// the adapter assigned further down already exists when onFriendsLoaded calls
			// setItems.
			new LoadFriendsTask().execute(new String[0]);
			loadingDialog = new CustomDialog(InviteActivity.this,
					this.getResources().getIdentifier("Theme_dialog", "style",
							this.getPackageName()));

			localStore = new AppPreferences(this);
			appHelper = AppHelper.getInstance();
			pinyinComparator = new PinyinComparator();
			searchEditText = (ClearEditText) findViewById(R.id.search_edittext);
			letterView = (LetterView) findViewById(R.id.contact_view_letter_view);
			letterView
					.setOnLetterChangeListener(new LetterView.OnLetterChangeListener() {

						@Override
						public void onLetterChanged(int index) {
							try {
								// Index 0 is the up arrow and scrolls to the top, and a letter
								// with no recorded position leaves the list where it is; touching
								// B (index 2) with B mapped to 5 selects row 5.
								if (index <= 0) {
									listView.setSelection(0);
								} else if (letterPositions
										.containsKey(INDEX_LETTERS[index])) {
									// A stored position of 0 gives count 1 and selects row 0, so
									// both branches select the stored row.
									int count = letterPositions.get(INDEX_LETTERS[index]) + 1;
									if (1 == count) {
										listView.setSelection(0);
									} else {
										listView.setSelection(letterPositions
												.get(INDEX_LETTERS[index]));
									}

								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					});
			// Built after the listener is attached; the listener only reads it when a letter is
			// touched.
			letterPositions = new HashMap<String, Integer>();

			// 获取字母在总数据的位置
			List<LetterPosModel> letterPosModels = MyApplication
					.loadLetterPositions(gson);
			// A missing list is treated as empty, which hides the letter bar below.
			letterPosModels = letterPosModels == null ? new ArrayList<LetterPosModel>()
					: letterPosModels;

			for (LetterPosModel letterPosModel : letterPosModels) {
				// Each position string must be a decimal integer; parseInt throws otherwise, and
				// the outer catch then skips the rest of this setup.
				letterPositions.put(letterPosModel.getLetter(),
						Integer.parseInt(letterPosModel.getPosition()));
			}

			// 没有字母位置数据时， 不显示导航字母
			if (letterPositions.isEmpty()) {
				letterView.setVisibility(View.GONE);
			}

			searchEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any typed text empties the list and reloads only the friends whose name
					// contains the keyword. Clearing the text reloads the full friend list.
					if (s.length() > 0) {
						// Because friends is the adapter's list, clearing it empties the visible
						// rows at once until the filtered load arrives.
						friends.clear();
						// the adapter shares this list and must be told it changed
						adapter.notifyDataSetChanged();
						searchKeyword = s.toString();
						// Each edit starts its own task; the String[] becomes the task's whole
						// argument array, which doInBackground casts back.
						new LoadFriendsTask().execute(new String[] { searchKeyword });
					} else {
						searchKeyword = null;
						new LoadFriendsTask().execute(new String[0]);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			dialogText = (TextView) findViewById(R.id.dialog);

			Button leftBtn = (Button) findViewById(R.id.left_btn);
			TextView middleTv = (TextView) findViewById(R.id.middle_tv);
			Button rightBtn = (Button) findViewById(R.id.right_btn);

			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			middleTv.setText("好友列表");
			rightBtn.setText("确定");
			rightBtn.setBackgroundResource(R.mipmap.ic_action_commit);
			// The icon confirm button stays hidden; the text button below is the one wired to
			// submitInvite.
			rightBtn.setVisibility(View.GONE);
			// 显示确认按钮
			Button right_text_btn = (Button) findViewById(R.id.right_text_btn);
			right_text_btn.setVisibility(View.VISIBLE);
			right_text_btn.setText(R.string.button_ok);

			right_text_btn.setOnClickListener(this);
			leftBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);

			listView = (ListView) findViewById(R.id.country_lvcountry);
			// The adapter keeps a reference to friends rather than a copy, so changes to that list
			// show after notifyDataSetChanged.
			adapter = new FriendsAdapter(InviteActivity.this, friends);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the text confirm button have cases; other ids do nothing.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_text_btn:
			submitInvite();
			break;
		}
	}

	/**
	 * Does nothing when no friend is ticked; otherwise it joins the ids and posts the invite.
	 */
	private void submitInvite() {
		try {
			if (!selectedFriends.isEmpty()) {
				userIds = "";
				for (FriendsModel friendModel : selectedFriends) {
					userIds += friendModel.getUserId() + ",";
				}
				// Drops the trailing comma: ids 12 and 34 build "12,34," and become "12,34". The
				// selection is non-empty here, so the string is never empty.
				userIds = userIds.substring(0, userIds.length() - 1);
				if (logEnabled) {
					Log.e("llh", "user_ids >>> " + userIds);
				}
				try {
					// buildInviteParams is called only after userIds has been filled above, since
					// it reads that field.
					sendRequest("", buildInviteParams(),
							new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String res) {
									try {
										// The raw reply goes through ResponseDecoder before JSON
										// parsing, and its msg field is shown to the user.
										JSONObject json = new JSONObject(
												ResponseDecoder.decode(res));
										if (logEnabled) {
											Log.e("llh", "json >>> " + json);
										}
										Toast.makeText(InviteActivity.this,
												json.getString("msg"),
												Toast.LENGTH_SHORT).show();
										finish();
									} catch (Exception e) {
										e.printStackTrace();
										// A reply that fails to decode or lacks msg gets a generic
										// message, and the activity still closes.
										Toast.makeText(
												InviteActivity.this,
												"貌似出了点问题",
												Toast.LENGTH_LONG)
												.show();
										finish();
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									if (logEnabled) {
										Log.e("llh", "strMsg >>> " + strMsg);
									}
									// Network failures are logged and also close the activity.
									Toast.makeText(InviteActivity.this,
											"您的网络不给力～", Toast.LENGTH_LONG)
											.show();
									finish();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the request body with the action name, the community, the joined user ids and the
	 * inviter id from MyApplication; it must run after submitInvite has filled userIds.
	 */
	public String buildInviteParams() throws JSONException {
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("action", "inviteCommunityUser");
		jsonobject.put("community_id", communityId);
		jsonobject.put("user_ids", userIds);
		jsonobject.put("invite_id", MyApplication.getInviterId());
		if (logEnabled) {
			Log.e("llh", "jsonobject >>> " + jsonobject.toString());
		}
		return jsonobject.toString().trim();
	}

	/**
	 * 联系人适配器
	 */
	class FriendsAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Starts as the activity's friends list and is replaced by setItems.
		 */
		private List<FriendsModel> list = null;

		public FriendsAdapter(Context context, List<FriendsModel> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * Swaps in a new list and redraws at once; onFriendsLoaded calls it on the main thread.
		 */
		public void setItems(List<FriendsModel> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever the list is reloaded or filtered.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			try {
				final FriendsModel friend = list.get(position);
				// Rows are recycled, so every field below is set on each bind, including the
				// checkbox drawable and the click listener.
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.community_invite_friend_item, null);
				}
				ImageView friendFace = ViewHolder.get(view, R.id.head_img);
				TextView alpha = ViewHolder.get(view, R.id.catalog);
				TextView name = ViewHolder.get(view, R.id.tv_name);
				final CheckBox selectBox = ViewHolder.get(view, R.id.checkbox);
				String catalog = friend.getPyinFirst();

				// An empty pinyin initial is shown under the # header.
				if ("".equals(catalog)) {
					catalog = "#";
				}

				// A header letter shows on the first row and wherever a row's initial differs,
				// ignoring case, from the previous row's; with initials A, a, B the headers are A
				// on row 0 and B on row 2.
				if (position == 0) {
					name.setText(friend.getRealName());
					alpha.setVisibility(View.VISIBLE);
					alpha.setText(catalog);
				} else if (position == list.size() - 1) {
					name.setText(friend.getRealName());
					if (list.get(position - 1).getPyinFirst()
							.equalsIgnoreCase(friend.getPyinFirst())) {
						alpha.setVisibility(View.GONE);
					} else {
						alpha.setVisibility(View.VISIBLE);
						alpha.setText(catalog);
					}
				} else {
					String lastCatalog = list.get(position - 1).getPyinFirst();
					// nextCatalog is the current row's initial, so this branch compares the same
					// pair as the last-row branch.
					String nextCatalog = list.get(position).getPyinFirst();

					name.setText(friend.getRealName());

					if (lastCatalog.equalsIgnoreCase(nextCatalog)) {
						alpha.setVisibility(View.GONE);
					} else {
						alpha.setVisibility(View.VISIBLE);
						alpha.setText(catalog);
					}
				}
				// 显示头像
				ImageLoader.getInstance().displayImage(friend.getIcon(),
						friendFace, options);
				// The state comes from the model, not the view, so a recycled row shows its new
				// friend's choice.
				if(friend.isChecked()){
					selectBox.setButtonDrawable(R.drawable.contacts_yes);
				}else{
					selectBox.setButtonDrawable(R.drawable.contacts_no);
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the model and mirrors it in selectedFriends, then redraws so the
						// box updates.
						friend.setChecked(!friend.isChecked());
						if(friend.isChecked()){
							selectedFriends.add(friend);
						}else{
							// remove looks for this row's object; onFriendsLoaded swaps reloaded
							// copies into selectedFriends, so the row's object is the one stored.
							selectedFriends.remove(friend);
						}
						FriendsAdapter.this.notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * 加载好友
	 */
	class LoadFriendsTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// Runs off the main thread; the cast holds because execute is always given a String[],
			// empty for a full load or with the keyword at index 0.
			return loadFriends((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Back on the main thread, where the adapter may be touched.
			onFriendsLoaded((ArrayList<FriendsModel>) result);
		}

		/**
		 * Loads the friends of the current inviter id; with a keyword, only those whose name
		 * contains it.
		 */
		protected ArrayList<FriendsModel> loadFriends(String... keyword) {
			// Reads the whole friend list for the current inviter id each time, then filters it
			// here.
			ArrayList<FriendsModel> loaded = (ArrayList<FriendsModel>) friendService
					.getFriends(MyApplication.getInviterId()); // 好友
			// Walks backward so that removing row i never shifts a row not yet checked; with no
			// keyword the loop never runs. Matching is a case-sensitive substring test, so keyword
			// "nn" keeps Anna and drops Bob.
			for (int i = loaded.size() - 1; keyword.length > 0 && i >= 0; i--) {
				if (!loaded.get(i).getRealName().contains(keyword[0])) {
					loaded.remove(i);
				}
			}
			return loaded;
		}

		protected void onFriendsLoaded(ArrayList<FriendsModel> result) {
			// AsyncTask's own onPostExecute does nothing, so this call adds no behaviour.
			super.onPostExecute(result);
			// Reloaded friends that are already selected keep their checked state and replace the
			// earlier objects in the selection.
			for (FriendsModel loaded : result) {
				for (int i = 0; i < selectedFriends.size(); i++) {
					// Ids are compared as strings through String.valueOf, so the match does not
					// depend on the id's declared type. Friends filtered out of this result stay
					// in selectedFriends untouched, so a search never drops a selection.
					if (String.valueOf(selectedFriends.get(i).getUserId())
							.equals(String.valueOf(loaded.getUserId()))) {
						loaded.setChecked(true);
						selectedFriends.set(i, loaded);
					}
				}
			}
			// friends is repointed to the new list, so the next search clears what the adapter
			// shows.
			friends = result;
			adapter.setItems(result);
		}
	}

}
