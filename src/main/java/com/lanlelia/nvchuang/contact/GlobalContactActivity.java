/*
 * Shows a list of contacts grouped by first letter, read from a local store and fetched from the
 * server when that store is empty or the user pulls to refresh. Both load paths fill the same
 * shared state: contactModels, letterList, letterIndexText and letterPositions. The side
 * LetterView and the scroll listener read that state to jump to a letter section and to label the
 * section on screen. A server load also replaces the stored contacts, so the next launch reads
 * them locally. Tapping the search header slides the title bar and list up and opens
 * SearchActivity; coming back with result code 0 slides the title bar back down.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.LetterView;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.database.LocalDataManager;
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

public class GlobalContactActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

	private FrameLayout searchLayout;
	private XListView listView;
	
	private LinearLayout overlayLayout;
	private TextView overlayText;
	private LetterView letterView;
	
	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private View headView;
	private GlobalContactAdapter adapter;
	private List<GlobalContactModel> contactModels;
	
	private LocalDataManager contactStore;
	/**
	 * Section letters joined in list order; passed to LetterView together with letterList's size.
	 */
	private String letterIndexText;
	private String indexLetters = "-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private List<String> letterList = new ArrayList<String>();
	/**
	 * Maps each upper-case section letter to the index of its first contact in contactModels.
	 * Header rows are not counted here, so callers add them.
	 */
	private HashMap<String, Integer> letterPositions;
	private Gson gson;
	
	private TranslateAnimation hideTitleAnim;
	private TranslateAnimation showTitleAnim;
	private TranslateAnimation hideTitleSlideAnim;
	private TranslateAnimation showTitleSlideAnim;
	
	private View titleLayout;
	
	/**
	 * Keys read from the server response, in display order. Entry 0 ("-") is skipped when parsing,
	 * so a server load never produces a "-" section.
	 */
	private static final String[] LETTERS = { "-","A","B", "C", "D", "E", "F","G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S","T", "U", "V", "W", "X", "Y", "Z" };
	
	private View tempView;
	public CustomProDialog progressDialog;
	
	// Waits until the title bar has been laid out, then sizes the spacer below the status bar
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				if(titleLayout.getHeight() ==0)
				{
					sendEmptyMessageDelayed(0, 100);
				}
				else
				{
					// Spacer height is the title height plus the status bar height; for example,
					// 48 + 25 gives 73 px.
					tempView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleLayout.getHeight() + getStatusBarHeight()));
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.contact_view);
		initViews();
		initData();
	}
	
	private void initViews() {
		
		progressDialog = new CustomProDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
		contactStore = new LocalDataManager();
		contactStore.open(this);
		gson = new Gson();
		titleLayout = findViewById(R.id.title_layout_ll);
		TextView pageTitle = (TextView) findViewById(R.id.middle_tv);
		Button btnBack = (Button) findViewById(R.id.left_btn);
		btnBack.setBackgroundResource(R.drawable.nv_back_selector);
		btnBack.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
		listView = (XListView) findViewById(R.id.contact_view_lv);
		overlayLayout = (LinearLayout) findViewById(R.id.contact_view_overlay_ll);
		overlayText = (TextView) findViewById(R.id.contact_view_overlay_tv);
		letterView = (LetterView) findViewById(R.id.contact_view_letter_view);
		letterView.setVisibility(View.GONE);
		headView = View.inflate(this, R.layout.global_contact_view_head, null);
		searchLayout = (FrameLayout) headView.findViewById(R.id.contact_view_search_fl);
		listView.addHeaderView(headView);
		tempView = findViewById(R.id.temp_view);
		
		listView.setPullLoadEnable(false);
		listView.setCanRefresh(true);
		listView.setXListViewListener(this);
		
		searchLayout.setOnClickListener(this);
		letterView.setOnLetterChangeListener(letterChangeListener);
		listView.setOnScrollListener(scrollListener);
		
		adapter = new GlobalContactAdapter(this);
		pageTitle.setText(getResources().getString(R.string.contact_global));
		listView.setAdapter(adapter);
		
	}
	
	private void initData() {
		letterPositions = new HashMap<String, Integer>();
		contactModels = contactStore.getGlobalContacts();
		// An empty store triggers a network load. The success callback later clears and refills
		// this same list object, so the adapter and listeners keep reading current data.
		if(contactModels.size() == 0 ){
			loadGlobalContacts();
		}else{
			String preLetter = "";
			letterIndexText = "";
			letterList.clear();
			// Assumes contacts arrive grouped by first letter, and a section starts wherever the
			// raw value differs from the previous one. For example, first letters a, a, b give the
			// text "AB" and the positions A→0, B→2.
			for (int i = 0; i < contactModels.size(); i++) {
				if(!preLetter.equals(contactModels.get(i).getPyinFirst())){
					letterIndexText = letterIndexText + contactModels.get(i).getPyinFirst().toUpperCase();
					letterList.add(contactModels.get(i).getPyinFirst().toUpperCase());
					letterPositions.put(contactModels.get(i).getPyinFirst().toUpperCase(), i);
					preLetter = contactModels.get(i).getPyinFirst();
				}
			}
			
			adapter.setContacts(contactModels);
			if(letterList.size()==0){
				letterView.setVisibility(View.GONE);
			}else{
				letterView.setLetters(letterIndexText, letterList.size());
				letterView.setVisibility(View.VISIBLE);
			}
			
			listView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
		
		// The spacer is sized only in immersive mode and only on API levels above KitKat. A title
		// height of 0 means layout is still pending, so the handler retries every 100 ms.
		if(immersiveStatusBar)
		{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				if(titleLayout.getHeight() ==0)
				{
					handler.sendEmptyMessageDelayed(0, 100);
				}
				else
				{
					tempView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleLayout.getHeight() + getStatusBarHeight()));
				}
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
   	 // Branches on resultCode, not requestCode. It relies on startSearchAnimation having already
   	 // built showTitleSlideAnim and showTitleAnim, which the search path always does before
   	 // SearchActivity opens.
   	 switch (resultCode) {
	         case 0:
	        	 titleLayout.setVisibility(View.VISIBLE);
	        	 titleLayout.startAnimation(showTitleSlideAnim);
				 listView.startAnimation(showTitleAnim);
				 break;
	         default:
	             break;
	     }
	 
	}
	
	/**
	 * Posts the current uid with action "school" and rebuilds every index structure from the
	 * reply. Every failure path hides the loading view and shows the failure layout.
	 */
	private void loadGlobalContacts(){
		try {
			AjaxCallBack<String> globalAjaxCallBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The dialog is showing only when onRefresh started this load, so it also
					// marks that the pull-to-refresh header must be closed.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
						listView.completeRefresh();
					}
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject responseJson = new JSONObject(ResponseDecoder.decode(t));
						// A reply counts as usable only when result is "0" and data is non-empty;
						// anything else shows the failure layout.
						if("0".equals(responseJson.getString("result"))&&
								!"".equals(responseJson.getString("data"))&&responseJson.getString("data")!=null){
							JSONObject datas = new JSONObject(responseJson.getString("data"));
							GlobalContactModel globalContact;
							String newIndexText = "";
							List<String> newLetters = new ArrayList<String>();
							List<GlobalContactModel> newModels = new ArrayList<GlobalContactModel>();
							HashMap<String, Integer> newPositions = new HashMap<String, Integer>();
							// Each letter key from A to Z must be present in data. A missing key
							// makes datas.get throw, and the catch below shows the failure layout.
							for (int i = 0; i < LETTERS.length; i++) {
								if(i==0){
									continue;
								}
								List<GlobalContactModel> contactList = gson.fromJson(datas.get(LETTERS[i]).toString(), 
										new TypeToken<List<GlobalContactModel>>(){}.getType());
								if(contactList.size()>0){
									// A section's position is the model count before its contacts
									// are added. For example, with 3 contacts under A, the B
									// section starts at 3.
									newPositions.put(LETTERS[i], newModels.size());
									newIndexText = newIndexText + LETTERS[i];
									newLetters.add(LETTERS[i]);
									for (int j = 0; j < contactList.size(); j++) {
										globalContact = contactList.get(j);
										newModels.add(globalContact);
									}
								}
							}
							// New structures are built completely before being swapped in, so an
							// exception partway through parsing leaves the previous contacts on
							// screen.
							letterIndexText = newIndexText;
							letterList.clear();
							letterList.addAll(newLetters);
							contactModels.clear();
							contactModels.addAll(newModels);
							letterPositions.clear();
							letterPositions.putAll(newPositions);
							// Saved locally so that initData can show these contacts next time
							// without a network call.
							contactStore.replaceGlobalContacts(contactModels);
							adapter.setContacts(contactModels);
							if(letterList.size()==0){
								letterView.setVisibility(View.GONE);
							}else{
								letterView.setLetters(letterIndexText, letterList.size());
								letterView.setVisibility(View.VISIBLE);
							}
							
							listView.setVisibility(View.VISIBLE);
						}else{
							loadingFailLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
							listView.stopRefresh();
						}
						loadingLayout.setVisibility(View.GONE);
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
						listView.stopRefresh();
					}
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}
				
			};
			JSONObject requestJson = new JSONObject();
			requestJson.put("current_uid", MyApplication.getCurrentUid());
			requestJson.put("action", "school");
			ApiRequest.postToServer(requestJson.toString(), globalAjaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
				listView.stopRefresh();
			}
			loadingLayout.setVisibility(View.GONE);
			loadingFailLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// The animations are built from the current title height just before use, so
		// startSearchAnimation must run before hideTitleAnim is started.
		case R.id.contact_view_search_fl:
			listView.stopRefresh();
			startSearchAnimation();
			listView.startAnimation(hideTitleAnim);
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyUp(keyCode, event);
	}

	private LetterView.OnLetterChangeListener letterChangeListener = 
			new LetterView.OnLetterChangeListener() {
				
				@Override
				public void onLetterChanged(int position) {
					// Entry 0 jumps to the very top. Other entries add the list's header rows
					// (refresh and search), which come before the contacts.
					if(position==0){
						listView.setSelection(0);
					}else if(letterPositions.containsKey(letterList.get(position))){
						listView.setSelection(letterPositions.get(letterList.get(position))+listView.getHeaderViewsCount());
					}
				}
			};
	
	private AbsListView.OnScrollListener scrollListener = 
			new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Model index is firstVisibleItem - 1 throughout, because list position 0 is
					// the leading row. The search header is a second leading row, so positions
					// are first shifted down by one.
					firstVisibleItem = Math.max(0, firstVisibleItem - 1);
					if (firstVisibleItem == 0) {
						overlayText.setText("");
						overlayLayout.setVisibility(View.GONE);
					}else if(1==firstVisibleItem){
						// The second row shows the first contact's letter as stored, without the
						// trim or the "#" fallback used below.
						overlayText.setText(contactModels.get(0).getPyinFirst());
						overlayLayout.setVisibility(View.VISIBLE);
					} else if (adapter.isNewLetterAt(firstVisibleItem - 1)) {
						overlayLayout.setVisibility(View.VISIBLE);
						View firstView = view.getChildAt(0);
						if(firstView!=null){
							// Once the first visible row's bottom rises above the overlay's
							// height, a negative top padding pushes the overlay up with it. For
							// example, a bottom of 20 and an overlay height of 30 give a padding
							// of -10.
							int gap = firstView.getBottom()
									- overlayText.getHeight();
							if (gap <= 0) {
								overlayLayout.setPadding(0, gap, 0, 0);
								// A blank first letter is labelled "#".
								if("".equals(contactModels.get(firstVisibleItem - 1).getPyinFirst().trim())){
									overlayText.setText("#");
								}else{
									overlayText.setText(contactModels.get(firstVisibleItem - 1).getPyinFirst().trim());
								}
							} else {
								overlayLayout.setPadding(0, 0, 0, 0);
								if("".equals(contactModels.get(firstVisibleItem - 1).getPyinFirst().trim())){
									overlayText.setText("#");
								}else{
									overlayText.setText(contactModels.get(firstVisibleItem - 1).getPyinFirst().trim());
								}
							}
						}
					} else {
						// Inside a section, the overlay is reset to its resting position and shows
						// that section's letter.
						overlayLayout.setPadding(0, 0, 0, 0);
						if("".equals(contactModels.get(firstVisibleItem - 1).getPyinFirst().trim())){
							overlayText.setText("#");
						}else{
							overlayText.setText(contactModels.get(firstVisibleItem - 1).getPyinFirst().trim());
						}
					}
				}
			};
	
	@Override
	public void onRefresh() {
		// Showing the dialog is what lets the load callbacks know to end the refresh when they
		// finish.
		progressDialog.showLoading("");
		loadGlobalContacts();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * All four animations last 200 ms and keep their end position. They move by the title bar's
	 * current height, read each time the search starts.
	 */
	private void startSearchAnimation(){
		 Log.d("llh", "title height : "+ titleLayout.getHeight());
		 hideTitleAnim = new TranslateAnimation(0, 0, 0, -titleLayout.getHeight());
			hideTitleAnim.setDuration(200);
			hideTitleAnim.setFillAfter(true);
			
			showTitleAnim = new TranslateAnimation(0, 0, -titleLayout.getHeight(),0);
			showTitleAnim.setDuration(200);
			showTitleAnim.setFillAfter(true);
			
			hideTitleSlideAnim = new TranslateAnimation(0, 0, 0, titleLayout.getHeight()*-1);
			hideTitleSlideAnim.setDuration(200);
			hideTitleSlideAnim.setFillAfter(true);
			
			showTitleSlideAnim = new TranslateAnimation(0, 0, titleLayout.getHeight()*-1,0);
			showTitleSlideAnim.setDuration(200);
			showTitleSlideAnim.setFillAfter(true);
			
			// While the list slides up, the title slides with it. At the end both animations are
			// cleared, the title is hidden and SearchActivity opens with request code 0.
			hideTitleAnim.setAnimationListener(new Animation.AnimationListener() {
				 
				@Override
				public void onAnimationStart(Animation animation) {
					titleLayout.startAnimation(hideTitleSlideAnim);
				}
				 
				@Override
				public void onAnimationRepeat(Animation animation) {
				 
				}
				 
				@Override
				public void onAnimationEnd(Animation animation) {
					titleLayout.clearAnimation();
					listView.clearAnimation();
					titleLayout.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(GlobalContactActivity.this, SearchActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.fade_in, R.anim.no_change);
				}
			});
			
			showTitleSlideAnim.setAnimationListener(new Animation.AnimationListener() {
				 
				@Override
				public void onAnimationStart(Animation animation) {
				}
				 
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				 
				// Clearing the list's animation removes its fill-after offset once the title has
				// slid back in.
				@Override
				public void onAnimationEnd(Animation animation) {
					listView.clearAnimation();
					
				}
			});
			
	}
}
