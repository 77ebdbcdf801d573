/*
 * Shows a school list grouped by initial letter, with a side letter bar for jumping between groups
 * and a floating overlay that names the group at the top of the screen. On create it reads entries
 * from the local store and asks the server (action "school") only when that store is empty;
 * pull-to-refresh repeats the server request. Both paths rebuild the same shared state: contacts,
 * letterPositions, letterIndexes and availableLetters. The letter listener and the scroll listener
 * later read that state. Tapping the search header slides the title and list up and opens the
 * search screen, and a result code of 0 slides them back down.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.common.LetterView;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.contact.SearchActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.GlobalContactModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MBASchoolActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	private String letterSequence = "-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Keys read from the server's data object, in this order, so groups appear in the list in
	 * alphabetical order; entry 0 ("-") is skipped by the load loop, so only A to Z are fetched.
	 */
	private static final String[] sectionLetters = { "-", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Initials that have at least one entry, in list order; letter bar indexes are resolved
	 * through this list, so it must be rebuilt together with letterPositions and letterIndexes.
	 */
	private List<String> availableLetters = new ArrayList<String>();
	
	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private XListView listView;
	private FrameLayout searchLayout;
	private LetterView letterView;
	private LinearLayout overlayLayout;
	private TextView overlayText;
	private View headerView;
	public CustomProDialog loadingDialog;

	private List<GlobalContactModel> contacts;
	private GlobalContactAdapter adapter;

	/**
	 * Maps an upper-case initial to the contacts index of that group's first entry, not counting
	 * header rows; e.g. with three A schools followed by B schools, A maps to 0 and B to 3.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * Concatenated initials handed to the letter bar along with their count, e.g. "ABD" when only
	 * those groups have entries.
	 */
	private String letterIndexes;

	/**
	 * These four are null until the search header is tapped, because prepareSearchAnimations
	 * builds them from the title's measured height; onActivityResult relies on that having
	 * happened.
	 */
	private TranslateAnimation listSlideUpAnimation;
	private TranslateAnimation listSlideDownAnimation;
	private TranslateAnimation titleSlideUpAnimation;
	private TranslateAnimation titleSlideDownAnimation;

	private View titleLayout;

	private Gson gson;
	private LocalDataManager contactStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.contact_view);

		initViews();
		showCachedContacts();
	}
	
	private void initViews() {
		
		// The dialog style is looked up by name at runtime, so a style called Theme_dialog must
		// exist in this package's resources.
		loadingDialog = new CustomProDialog(MBASchoolActivity.this, this.getResources().getIdentifier("Theme_dialog", "style", this.getPackageName()));
		
		contactStore = new LocalDataManager();
		// The store must be opened here, before showCachedContacts reads from it; the server load
		// later writes the fresh list back into it.
		contactStore.open(this);

		gson = new Gson();

		titleLayout = this.findViewById(R.id.title_layout_ll);
		
		TextView middleText = (TextView) findViewById(R.id.middle_tv);
		Button leftButton = (Button) findViewById(R.id.left_btn);
		leftButton.setBackgroundResource(R.drawable.nv_back_selector);
		leftButton.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
		listView = (XListView) findViewById(R.id.contact_view_lv);
		overlayLayout = (LinearLayout) findViewById(R.id.contact_view_overlay_ll);
		overlayText = (TextView) findViewById(R.id.contact_view_overlay_tv);
		letterView = (LetterView) findViewById(R.id.contact_view_letter_view);
		// Hidden until the loaded data shows whether there is more than one group to jump between.
		letterView.setVisibility(View.GONE);

		headerView = View.inflate(this, R.layout.global_contact_view_head, null);
		
		searchLayout = (FrameLayout) headerView.findViewById(R.id.contact_view_search_fl);

		// Only pull-to-refresh is active, which is why onLoadMore has no body.
		listView.setPullLoadEnable(false);
		listView.setCanRefresh(true);
		listView.setXListViewListener(this);


		searchLayout.setOnClickListener(this);
		letterView.setOnLetterChangeListener(letterChangeListener);
		listView.setOnScrollListener(scrollListener);

		adapter = new GlobalContactAdapter(MBASchoolActivity.this);
		
		// 学校标题
		middleText.setText("选择学校");

		// The search header becomes a leading row, so list positions are offset from contacts
		// indexes; the letter listener and the scroll listener both correct for this.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}
	
	// 数据库中是否有联系人数据，如果没有则从服务器加载
	private void showCachedContacts() {
		letterPositions = new HashMap<String, Integer>();
		// The grouping loop below assumes the cached rows are already ordered so that equal
		// initials sit next to each other.
		contacts = contactStore.getGlobalContacts();

		if (contacts.size() == 0) {
			loadContactsFromServer();
		} else {
			String group = "";
			letterIndexes = "";
			availableLetters.clear();
			for (int i = 0; i < contacts.size(); i++) {
				// A new group starts whenever the initial differs from the previous row's; e.g.
				// initials a, a, b give A->0, B->2 and letterIndexes "AB".
				if (!group.equals(contacts.get(i).getPyinFirst())) {
					letterPositions.put(contacts.get(i).getPyinFirst().toUpperCase(), i);
					letterIndexes += contacts.get(i).getPyinFirst()
							.toUpperCase();
					availableLetters.add(contacts.get(i).getPyinFirst()
							.toUpperCase());
					group = contacts.get(i).getPyinFirst();
				}
			}
			if (contacts != null && contacts.size() != 0) {
				adapter.setContacts(contacts);
				// A single group hides the bar, while the server path hides it only when there are
				// no groups at all.
				if (1 == availableLetters.size()) {
					letterView.setVisibility(View.GONE);
				} else {
					letterView.setLetters(letterIndexes,
							availableLetters.size());
					letterView.setVisibility(View.VISIBLE);
				}
				listView.setVisibility(View.VISIBLE);
			}

			loadingLayout.setVisibility(View.GONE);
		}
	}

	// 从服务器加载联系人数据并更新视图
	private void loadContactsFromServer() {

		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);

					// The dialog is shown only by onRefresh, so stopRefresh runs only when the
					// load came from a pull-to-refresh.
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						listView.stopRefresh();
					}
					loadingLayout.setVisibility(View.GONE);
					try {
						// The raw body is decoded before parsing; a result other than "0" leaves
						// the current list untouched and only hides the loading view.
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));

						if ("0".equals(json.getString("result"))) {

							if (!"".equals(json.getString("data"))
									&& json.getString("data") != null) {
								JSONObject data = new JSONObject(json
										.getString("data"));

								letterIndexes = "";
								availableLetters.clear();
								// 重新加载时替换已有的联系人，避免重复
								contacts.clear();
								letterPositions.clear();

								// JSONObject.get throws when a letter key is missing, which lands
								// in the catch below and shows the failure layout.
								for (int i = 0; i < sectionLetters.length; i++) {
									if (i == 0) {
										continue;
									}

									List<GlobalContactModel> s = gson
											.fromJson(data.get(sectionLetters[i])
													.toString(),
													new TypeToken<List<GlobalContactModel>>() {
													}.getType());

									if (s.size() > 0) {
										// The position is recorded before the group's entries are
										// appended, so it is the index of the group's first entry;
										// e.g. after 5 A entries, B maps to 5.
										letterPositions.put(sectionLetters[i],
												contacts.size());
										letterIndexes += sectionLetters[i];
										availableLetters
												.add(sectionLetters[i]);

										for (GlobalContactModel m : s) {
											contacts.add(m);
										}
									}

								}

								// Writing the list back to the store lets the next launch show it
								// without a request.
								contactStore.replaceGlobalContacts(contacts);
								adapter.setContacts(contacts);

								if (availableLetters.size() == 0) {
									letterView.setVisibility(View.GONE);
								} else {
									letterView.setLetters(letterIndexes,
											availableLetters.size());
									letterView.setVisibility(View.VISIBLE);
								}
								listView.setVisibility(View.VISIBLE);
							}
							
							
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							listView.stopRefresh();
						}
						loadingLayout.setVisibility(View.GONE);
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						listView.stopRefresh();
					}
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}

			};

			// Request body is the current user id plus the action name, sent as a JSON string.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("current_uid", MyApplication.getCurrentUid());
			jsonObj.put("action", "school");
			ApiRequest.postToServer(jsonObj.toString(), ajaxCallBack);
		} catch (JSONException e) {

			e.printStackTrace();
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				listView.stopLoadMore();
			}
			loadingLayout.setVisibility(View.GONE);
			loadingFailLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code; on 0 the title, hidden when search
		// opened, is shown again and slides back in with the list.
		switch (resultCode) {
		case 0:

			titleLayout.setVisibility(View.VISIBLE);

			titleLayout.startAnimation(titleSlideDownAnimation);

			listView.startAnimation(listSlideDownAnimation);

			break;

		default:
			break;
		}
	}
	
	/*
	 * 绑定
	 */

	private LetterView.OnLetterChangeListener letterChangeListener = new LetterView.OnLetterChangeListener() {

		@Override
		public void onLetterChanged(int index) {
			// Index 0 jumps to the very top. Other indexes go to the group start plus the list's
			// header rows (refresh and search). LetterView indexes are assumed to line up with
			// availableLetters.
			if (index == 0) {
				listView.setSelection(0);
			} else {
				if (letterPositions.containsKey(availableLetters.get(index))) {
					listView.setSelection(letterPositions.get(availableLetters
							.get(index)) + listView.getHeaderViewsCount());
				}
			}
		}

	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// List position p shows contact p-1, because position 0 is the list's leading row with
			// no contact behind it. The search header is a second leading row, so positions are
			// first shifted down by one.
			firstVisibleItem = Math.max(0, firstVisibleItem - 1);
			if (firstVisibleItem == 0) {
				overlayText.setText("");
				overlayLayout.setVisibility(View.GONE);
			} else if (1 == firstVisibleItem) {
				overlayText.setText(contacts.get(0).getPyinFirst());
				overlayLayout.setVisibility(View.VISIBLE);
			} else if (adapter.isGroupBoundary(firstVisibleItem - 1)) {
				overlayLayout.setVisibility(View.VISIBLE);
				View gBottom = view.getChildAt(0);
				if (gBottom != null) {
					// Distance between the top row's bottom edge and the overlay's height; a
					// negative value pushes the overlay up so the next group's row appears to push
					// it off. E.g. bottom 20 and overlay height 50 give padding -30.
					int bottom = gBottom.getBottom()
							- overlayText.getHeight();
					if (bottom <= 0) {
						overlayLayout.setPadding(0, bottom, 0, 0);
						// A blank initial is shown as "#".
						if ("".equals(contacts
								.get(firstVisibleItem - 1)
								.getPyinFirst().trim()))
							overlayText.setText("#");
						else
							overlayText
									.setText(contacts
											.get(firstVisibleItem - 1)
											.getPyinFirst().trim());
					} else {
						overlayLayout.setPadding(0, 0, 0, 0);
						if ("".equals(contacts
								.get(firstVisibleItem - 1)
								.getPyinFirst().trim()))
							overlayText.setText("#");
						else
							overlayText
									.setText(contacts
											.get(firstVisibleItem - 1)
											.getPyinFirst().trim());
					}
				}

			} else {
				overlayLayout.setPadding(0, 0, 0, 0);
				if ("".equals(contacts.get(firstVisibleItem - 1)
						.getPyinFirst().trim()))
					overlayText.setText("#");
				else
					overlayText.setText(contacts
							.get(firstVisibleItem - 1)
							.getPyinFirst().trim());
			}

		}
	};
	
	@Override
	public void onRefresh() {
		// Showing the dialog here is what makes the load callback dismiss it and stop the refresh
		// animation.
		loadingDialog.showLoading("");
		loadContactsFromServer();
	}

	@Override
	public void onLoadMore() {

	}
	
	/**
	 * Heights are read at tap time, when the title has already been laid out; fillAfter keeps each
	 * view at its end position until clearAnimation is called.
	 */
	private void prepareSearchAnimations() {
		Log.d("dev", "title height : " + titleLayout.getHeight());
		listSlideUpAnimation = new TranslateAnimation(0, 0, 0,
				-titleLayout.getHeight());
		listSlideUpAnimation.setDuration(200);
		listSlideUpAnimation.setFillAfter(true);

		listSlideDownAnimation = new TranslateAnimation(0, 0,
				-titleLayout.getHeight(), 0);
		listSlideDownAnimation.setDuration(200);
		listSlideDownAnimation.setFillAfter(true);

		titleSlideUpAnimation = new TranslateAnimation(0, 0, 0,
				titleLayout.getHeight() * -1);
		titleSlideUpAnimation.setDuration(200);
		titleSlideUpAnimation.setFillAfter(true);

		titleSlideDownAnimation = new TranslateAnimation(0, 0,
				titleLayout.getHeight() * -1, 0);
		titleSlideDownAnimation.setDuration(200);
		titleSlideDownAnimation.setFillAfter(true);

		listSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The title starts sliding at the same moment as the list, so both move up
				// together over 200 ms.
				titleLayout.startAnimation(titleSlideUpAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animations are cleared and the title set GONE, so the list no longer stays
				// offset by fillAfter; the search screen is then started with request code 0.
				titleLayout.clearAnimation();
				listView.clearAnimation();
				titleLayout.setVisibility(View.GONE);

				Intent intent = new Intent();
				intent.setClass(MBASchoolActivity.this, SearchActivity.class);
				startActivityForResult(intent, 0);
				// 淡入效果
				overridePendingTransition(R.anim.fade_in, R.anim.no_change);
			}
		});

		listSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listView.clearAnimation();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.contact_view_search_fl:
			// Search header tap: builds the animations first, because listSlideUpAnimation is null
			// until then.
			listView.stopLoadMore();
			prepareSearchAnimations();
			listView.startAnimation(listSlideUpAnimation);
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
