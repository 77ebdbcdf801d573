/*
 * Runs the friend-search screen. Each edit of the search box resets to page 1 and posts a search
 * request for the trimmed text. Pulling up on the XListView asks for the next page, which is
 * appended to the results. The results list is shared with SearchFriendsAdapter and decides
 * between the list and the no-data view. searchGeneration is bumped on every edit and checked in
 * each callback, so replies to older text are ignored. Cancel, a tap on the dimmed background and
 * Back each finish with result 0 and a fade-out.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout contentLayout;
	private Button cancelButton;
	private EditText searchInput;
	private Button clearButton;
	private FrameLayout contentBgLayout;
	private Button searchButton;
	private XListView listView;
	private FrameLayout noDataLayout;
	private Button noDataButton;

	/**
	 * Static, so the page number is shared by every SearchActivity instance and outlives each one;
	 * afterTextChanged resets it to 1 for each new text.
	 */
	private static int currentPage = 1;
	/**
	 * Rows asked per page; a page shorter than this is taken as the last one.
	 */
	private static int pageSize = 20;

	private List<FriendsModel> friends;
	private SearchFriendsAdapter adapter;
	private InputMethodManager inputMethodManager;
	/**
	 * Only changed in afterTextChanged; onLoadMore keeps it, so load-more replies count as part of
	 * the current search.
	 */
	private int searchGeneration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only Resources.NotFoundException is caught here; other setup errors in initViews are
		// caught there.
		try {
			MyApplication.getInstance().addActivity(this);
			this.setContentView(R.layout.search_view);

			/* --------------- 沉浸式状态栏 --------------- */
			if (immersiveStatusBar) {
				// The status bar spacer is shown only when the inherited immersiveStatusBar flag
				// is set and the device runs KitKat or later; its height comes from
				// getStatusBarHeight.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					View statusView = this.findViewById(R.id.status_view);
					if (statusView != null) {
						statusView.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								getStatusBarHeight());
						statusView.setLayoutParams(lp);
						statusView.setBackgroundColor(getResources().getColor(R.color.all_bg_color));
					}
				}
			}

			this.initViews();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getStatusBarHeight() {
		int result = 0;
		try {
			// The platform dimension status_bar_height is looked up by name; if it is not found or
			// the lookup throws, the height stays 0.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		try {
			searchInput = (EditText) this.findViewById(R.id.search_view_input_et);
			cancelButton = (Button) this.findViewById(R.id.search_view_cancle_tv);
			clearButton = (Button) this.findViewById(R.id.search_view_clear_input_content_btn);
			contentBgLayout = (FrameLayout) this.findViewById(R.id.search_view_content_bg_fl);
			listView = (XListView) this.findViewById(R.id.search_view_lv);
			searchButton = (Button) this.findViewById(R.id.search_view_to_search_ol_btn);
			contentLayout = (LinearLayout) this.findViewById(R.id.search_view_content_ll);
			noDataLayout = (FrameLayout) this.findViewById(R.id.search_view_no_data_fl);
			noDataButton = (Button) this.findViewById(R.id.search_view_no_data_btn);

			contentBgLayout.setBackgroundColor(0x66333333);

			// 禁用刷新
			listView.setPullRefreshEnable(false);
			// 设置加载功能为true
			listView.setPullLoadEnable(true);
			// The activity itself gets onRefresh and onLoadMore; only load-more is enabled, and it
			// stays on until a short page comes back.
			listView.setXListViewListener(this);

			// An empty list and keyword are handed over before any search, so the adapter has data
			// to draw from the start.
			friends = new ArrayList<FriendsModel>();
			adapter = new SearchFriendsAdapter(SearchActivity.this);
			listView.setAdapter(adapter);
			adapter.setKeyword("");
			adapter.setFriends(friends);

			// 监听搜索的EditText
			searchInput.addTextChangedListener(textWatcher);

			cancelButton.setOnClickListener(this);
			contentBgLayout.setOnClickListener(this);
			clearButton.setOnClickListener(this);
			noDataButton.setOnClickListener(this);
			searchButton.setOnClickListener(this);
			inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

			moveCursorToEnd(searchInput);

			// 当原listview滚动时收起键盘
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将光标移动到文字的最后面
	 * @param editText
	 */
	private void moveCursorToEnd(EditText editText) {
		try {
			Editable text = editText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back on its first key-up finishes with result 0 and an empty intent and returns false;
		// repeated or other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (event.getRepeatCount() == 0) {
					this.setResult(0, new Intent());
					this.finish();
					overridePendingTransition(R.anim.no_change, R.anim.fade_out);
					return flag;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		flag = super.onKeyUp(keyCode, event);
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			try {
				// Setting the text fires textWatcher, which starts a fresh page-1 search for the
				// new key; a null data intent throws and is logged.
				searchInput.setText(data.getStringExtra("new_search_key"));
				moveCursorToEnd(searchInput);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 实现onClickListener接口
	 * 各种view的点击事件（除了返回键）
	 */
	@Override
	public void onClick(View v) {
		try {
			// Cancel and the background both close the screen. Clear empties the box, which takes
			// the watcher's empty branch. Clicks from the other registered buttons reach default
			// and do nothing.
			switch (v.getId()) {
			case R.id.search_view_cancle_tv:
				this.setResult(0);
				this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.fade_out);
				break;
			case R.id.search_view_clear_input_content_btn:
				searchInput.setText("");
				break;
			case R.id.search_view_content_bg_fl:
				this.setResult(0);
				this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.fade_out);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created as a field initialiser, so it exists before onCreate calls initViews and adds it to
	 * the search box.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {}

		@Override
		public void beforeTextChanged(CharSequence text, int arg1, int arg2, int arg3) {}

		@Override
		public void afterTextChanged(Editable text) {
			try {
				adapter.setKeyword(text.toString());
				// Bumped for every edit, including an emptying one, so a late reply cannot show
				// the list again after the box is cleared.
				searchGeneration++;
				// The test uses the untrimmed text, so input of only spaces still searches, with
				// an empty keyword after trim.
				if (!"".equals(text.toString())) {
					clearButton.setVisibility(View.VISIBLE);
					currentPage = 1;
					search(text.toString().trim());
				} else {
					currentPage = 1;
					contentLayout.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 搜索
	 * @param keyword
	 */
	private void search(String keyword) {
		// The generation at send time is kept for the callbacks to compare against the current
		// one.
		final int generation = searchGeneration;
		AjaxCallBack<String> searchCallBack = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// A stale reply returns before stopLoadMore and before any view or page change.
				if (generation != searchGeneration) {
					return;
				}
				listView.stopLoadMore();
				try {
					// The body goes through ResponseDecoder first and is then read as a JSON
					// object with a result code and a data array.
					JSONObject jo = new JSONObject(ResponseDecoder.decode(s));
					// Only result "0" changes friends. On any other result the views below are
					// still updated from the list already held, and a later page is asked again
					// on the next load-more.
					if ("0".equals(jo.getString("result"))) {
						Type listType = new TypeToken<List<FriendsModel>>() {}.getType();
						List<FriendsModel> tmp = gson.fromJson(jo.getString("data"), listType);
						// Page 1 replaces the list: 7 results disable load-more, while exactly 20
						// leave it on, and a later empty page then turns it off.
						if (1 == currentPage) {
							friends = tmp;
							if (pageSize > friends.size()) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
						} else {
							// Later pages are appended, and whether more exist is judged by this
							// page alone; for example, a third page of 5 turns load-more off.
							friends.addAll(tmp);
							if (pageSize > tmp.size()) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
						}

					} else if (1 < currentPage) {
						currentPage--;
					}

					if (0 == friends.size()) {
						noDataLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					} else {
						noDataLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						// The list is handed over again because a first page replaces the list
						// object held here.
						adapter.setFriends(friends);

						// Only a first page scrolls to the top, so appended pages keep the
						// reader's place.
						if (1 == currentPage) {
							listView.setSelection(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error steps the page back like a failed request does and shows the
					// error text in the no-data view.
					if (1 < currentPage) {
						currentPage--;
					}
					noDataLayout.setVisibility(View.VISIBLE);
					noDataButton.setText("出错了 :(");
				}
			}

			@Override
			public void onFailure(Throwable t, int strMsg, String msg) {
				super.onFailure(t, strMsg, msg);
				if (generation != searchGeneration) {
					return;
				}
				// A failed load-more leaves the page to be asked again.
				if (1 < currentPage) {
					currentPage--;
				}
				// A failure also ends the load-more spinner, then shows the network error text.
				listView.stopLoadMore();
				noDataLayout.setVisibility(View.VISIBLE);
				noDataButton.setText("网络错误 :(");
			}
		};

		// The body carries the page, page size, keyword, the current user id and the action name
		// search.
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("p", currentPage);
			param.put("row", pageSize);
			param.put("q", keyword);
			param.put("current_uid", MyApplication.getCurrentUid());
			param.put("action", "search");
			ApiRequest.postToServer(param.toString(), searchCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is raised before sending; failed or non-"0" replies lower it again, so the same
		// page is asked for on the next pull.
		currentPage++;
		search(searchInput.getText().toString().trim());
	}

}
