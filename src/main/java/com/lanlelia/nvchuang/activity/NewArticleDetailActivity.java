/*
 * Hosts a two-tab screen for one article, whose id, title and link arrive as intent extras.
 * onCreate prepares the optional translucent status bar, drops any earlier sticky detail
 * broadcast, builds the tabs, and only then requests the article detail from the server. The tab
 * fragments get no direct reference to the data. A successful reply is parsed into an
 * ActivityDetailModel and sent, with the link, as a sticky broadcast on ACTION_DETAIL_DATA, which
 * a receiver registered later still gets. A non-zero or unparsable reply, or a network failure,
 * shows the failure layout instead.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.ViewFinder;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

public class NewArticleDetailActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * When true, the request, the reply and failure details are logged under one tag; as set here
	 * it is false, so nothing is logged.
	 */
	private boolean debugEnabled = false;
    public static String EXTRA_TITLE = "title";
    public static String EXTRA_ID = "id";
    public static String EXTRA_MODEL = "model";
    public static String EXTRA_LINK = "link";
    /**
     * Built from MyApplication.actionPrefix plus a fixed suffix; any receiver of the detail
     * broadcast has to use this same string.
     */
    public static String ACTION_DETAIL_DATA = MyApplication.actionPrefix + "detail_data_action";

    private String title;
    private String articleId;
	private String link;
    private View loadingLayout, loadFailLayout;
    /**
     * The pager's pages are these pre-built fragment instances, in the same order as tabTitles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // On KitKat and later, with immersive mode on, the status bar is made translucent so
        // content draws under it. After the layout is set, status_view is sized to the bar's
        // height and painted the title colour to fill that gap.
        if (BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.new_activity_detail);

        if (BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusView = findViewById(R.id.status_view);
            if (null != statusView) {
                statusView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
                statusView.setLayoutParams(layoutParams);
                statusView.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
            }
        }

        // The sticky detail of a detail screen opened before is removed, so that this screen's
        // tabs start without it.
        removeStickyBroadcast(new Intent(ACTION_DETAIL_DATA).setPackage(getPackageName()));
        // initViews runs first so loadingLayout and loadFailLayout exist before the request's
        // callbacks use them.
        initViews();
        loadArticleTails();
	}

    /**
     * Reads the platform's status_bar_height dimension. getIdentifier returns 0 when that resource
     * is absent; then, or on any error, the result is 0 and the status view gets no height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources()
                    .getIdentifier("status_bar_height","dimen",
                            "android");
            if (resourceId > 0) {
                result = getResources().
                        getDimensionPixelSize(resourceId);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
	
	private void initViews() {
		try {
			loadingLayout = findViewById(R.id.loading_layout);
			loadFailLayout = findViewById(R.id.loading_fail_layout);
			// A missing title, id or link falls back to a default title, "0" or an empty string.
			// With no extras at all the bundle is null, and the catch skips the rest of the setup.
			Bundle bundle = getIntent().getExtras();
			title = bundle.getString(EXTRA_TITLE,"文章详情");
			articleId = bundle.getString(EXTRA_ID,"0");
            link = bundle.getString(EXTRA_LINK,"");
			Button leftBtn = (Button) findViewById(R.id.left_btn);
			TextView middleTv = (TextView) findViewById(R.id.middle_tv);
			Button rightBtn = (Button) findViewById(R.id.right_btn);
			
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			
			leftBtn.setOnClickListener(this);
			
			middleTv.setText(title);
			
			// Titles and fragments are added in matching order, two of each, because the pager
			// adapter indexes both lists by the same position.
			tabTitles = new ArrayList<>();
			tabTitles.add(getResources().getString(R.string.activity_tab_manage));
			tabTitles.add(getResources().getString(R.string.activity_tab_modify));
			
			fragments.add(ManageArticleFragment.newInstance());
			fragments.add(ModifyArticleFragment.newInstance());
			
			View decorView = getWindow().getDecorView();
			ViewPager viewPager = (ViewPager) ViewFinder.findView(decorView,R.id.vp);
			viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));

	        SlidingTabLayout mSlidingTabLayout = ViewFinder.findView(decorView, R.id.activity_sliding_tab);
	        mSlidingTabLayout.setViewPager(viewPager);
	        viewPager.setCurrentItem(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the ArticleTails action with the current user and the article id. On any reply the
	 * loading layout is hidden before parsing.
	 */
	private void loadArticleTails() {
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					loadingLayout.setVisibility(View.GONE);
					try {
						String result = ResponseDecoder.decode(response);
						JSONObject json = new JSONObject(result);
						if (debugEnabled)
						    Log.d("llh", "json : " + json);
						// Only a result of "0" carries data; its data field is parsed as a single
						// ActivityDetailModel object.
						if ("0".equals(json.getString("result"))) {
							ActivityDetailModel model = new Gson().fromJson(json.getString("data"), ActivityDetailModel.class);
							// the tab fragments receive the loaded detail through this sticky broadcast
							Intent intent = new Intent(ACTION_DETAIL_DATA).setPackage(getPackageName());
							Bundle bundle = new Bundle();
							bundle.putSerializable(EXTRA_MODEL, model);
                            bundle.putString(EXTRA_LINK, link);
							intent.putExtras(bundle);
							sendStickyBroadcast(intent);
						} else {
							loadFailLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						loadFailLayout.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (debugEnabled)
					    Log.d("llh", errorNo + " : " + strMsg);
					loadFailLayout.setVisibility(View.VISIBLE);
				}
			};
			JSONObject obj = new JSONObject();
			obj.put("action", "ArticleTails");
			obj.put("user_id", MyApplication.getCurrentUserId());
			obj.put("id", articleId);
			if (debugEnabled)
			    Log.e("llh", "jsonObject : " + obj);
			ApiRequest.postToServer(obj.toString(),callBack);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Serves the fragments created in initViews by position. FragmentPagerAdapter keeps created
	 * pages in the fragment manager, so getItem is called for a position only when that page is
	 * first needed.
	 */
	private class DetailPagerAdapter extends FragmentPagerAdapter {

		public DetailPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// There must be a title for every fragment, so the two lists have to stay the same
			// length.
			return tabTitles.get(position);
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
