/*
 * Shows a featured live course above a grid of further courses, with data flowing through
 * MyApplication's cache. The djtTop and djt requests each save their data there, and once both
 * have arrived refreshIfLoaded calls bindTopView. bindTopView fills the header from the cached top
 * model, then bindGridView sizes the grid from the cached list. The handler then reveals the
 * scroll view, hides the loading layout and scrolls to the top. A refresh broadcast, registered
 * only while resumed, rebinds from the cache.
 */
package com.lanlelia.nvchuang.jiang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.JiangTopModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class JiangFragment extends AnimatedFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private ScrollView scrollView;
	
	private TextView topTypeText;
	private ImageView topImage;
	private TextView topTimeText;
	private TextView topStatusText;
	private GridView gridView;
	
	private JiangTopAdapter gridAdapter;
	
	private JiangTopModel topModel;
	private List<JiangTopModel> jiangList;
	
	private View rootView = null;
	private Gson gson;
	
	private DisplayImageOptions imageOptions;
	private DisplayMetrics displayMetrics;
	private ImageLoadingListener imageListener = new FadeInImageListener();
	
	/**
	 * These flags record which of the two responses has been saved since the last rebind.
	 */
	private boolean topLoaded = false;
	private boolean listLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.jiang_list, null);
			if(BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				View toolBar = rootView.findViewById(R.id.status_view);
				if(toolBar!=null) {
					toolBar.setVisibility(View.VISIBLE);
					// The status_view spacer gets the status bar's height so content starts below
					// the translucent bar.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
					toolBar.setLayoutParams(params);
					toolBar.setBackgroundColor(getResources().getColor(R.color.welcome_bg));
				}
			}
			TextView textView = (TextView) rootView.findViewById(R.id.middle_tv);
			textView.setText(getResources().getString(R.string.discovery_main_course));
			
			Button leftBack = (Button) rootView.findViewById(R.id.left_btn);
			leftBack.setBackgroundResource(R.drawable.nv_back_selector);
	        leftBack.setOnClickListener(this);
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.defaultpic)
					.showImageForEmptyUri(R.mipmap.defaultpic)
					.showImageOnFail(R.mipmap.defaultpic)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();
			
			// imageOptions and gson must exist before initViews, which may bind cached data at
			// once.
			gson = new Gson();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Fades in each image only the first time its uri is displayed.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every listener instance shares it; it grows by one entry per
		 * distinct uri, and later displays of a known uri skip the 500 ms fade.
		 */
		static final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String uri, View imageView, Bitmap loadedImage) {
			// A null bitmap is ignored and its uri is not recorded.
			if (loadedImage != null) {
				try {
					ImageView imageView2 = (ImageView) imageView;
					boolean firstDisplay = !shownUrls.contains(uri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView2, 500);
						shownUrls.add(uri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int getStatusBarHeight() { 
		int result = 0;
		try {
			// Looks up the platform dimen by name; result stays 0 when it is not found.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0)
				result = getResources().getDimensionPixelSize(resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} 
		return result;
	}
	
	private void initViews() {
		try {
			loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
			loadingFailLayout = (LinearLayout) rootView.findViewById(R.id.loading_fail_layout);
			scrollView = (ScrollView)rootView.findViewById(R.id.jiang_list_scrollView);
			
			LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.jiang_list_top_ll);
			topTypeText = (TextView) rootView.findViewById(R.id.jiang_list_top_type_tv);
			topImage = (ImageView) rootView.findViewById(R.id.jiang_list_top_iv);
			topTimeText = (TextView) rootView.findViewById(R.id.jiang_list_top_time_tv);
			topStatusText = (TextView) rootView.findViewById(R.id.jiang_list_top_status_tv);
			gridView = (GridView) rootView.findViewById(R.id.jiang_list_gv);
			// displayMetrics must be set before any bind, since both binds size views from it.
			displayMetrics = getContext().getResources().getDisplayMetrics();
			
			topLayout.setOnClickListener(this);
			gridView.setOnItemClickListener(this);
			
			gridAdapter = new JiangTopAdapter(getContext(), displayMetrics);
			gridView.setAdapter(gridAdapter);
			
			// With a cached top model the views are bound immediately; both requests still run and
			// rebind on success.
			if (MyApplication.getTopModel(gson).getId() != null) {
				bindTopView();
			}
			fetchTopModel();
			fetchJiangList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message 0 shows the scroll view and schedules 2 after 100 ms. Message 2 hides the loading
	 * layout and scrolls to the top only while loading is still visible, so later rebinds do not
	 * jump back to the top. Message 1 hides loading and shows the scroll view at once.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					scrollView.setVisibility(View.VISIBLE);
					sendEmptyMessageDelayed(2,100);
					break;
				case 1:
					rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					break;
				case 2:
					if(loadingLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
						scrollView.fullScroll(ScrollView.FOCUS_UP);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void bindTopView() {
		try {
			topModel = MyApplication.getTopModel(gson);
			// Without a top id the header is skipped, but the grid is still bound.
			if(topModel.getId()!=null){
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
				// The image is screen width at 16:9; 1080 px wide gives 1080*9/16 = 607 px high.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, 
						displayMetrics.widthPixels * 9 / 16);
				topImage.setLayoutParams(params);
				// ImageLoader is set up here with default configuration if nothing has initialized
				// it yet.
				if (!ImageLoader.getInstance().isInited()) {
					ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getActivity()).build();
					ImageLoader.getInstance().init(config);
				}
				// Width and height are requested in dp, doubled. For example, 1080 px at density 3
				// gives 360 dp, so w is 720; h is 360*9/16 = 202, doubled to 404.
				ImageLoader.getInstance().displayImage(topModel.getPic() + "?imageView2/1/w/" + px2dp(getContext(), displayMetrics.widthPixels) * 2 + "/h/"
						+ px2dp(getContext(), displayMetrics.widthPixels) * 9 / 16 * 2, topImage, imageOptions, imageListener);
				// isOpe "1" gives the vip label and colour; any other value, null included, gives
				// the free one.
				if(topModel.getIsOpe() != null && "1".equals(topModel.getIsOpe())){
					topTypeText.setText(R.string.jiang_vip);
					topTypeText.setBackgroundColor(getResources().getColor(R.color.jiang_vip));
				} else {
					topTypeText.setText(R.string.jiang_free);
					topTypeText.setBackgroundColor(getResources().getColor(R.color.jiang_free));
				}
				// schooltime holds epoch seconds as text. A non-numeric value throws here, and the
				// catch then skips the status text and bindGridView.
				topTimeText.setText("直播时间 : " + sdf.format(new Date(Long.parseLong(topModel.getSchooltime()) * 1000)));
				// An unlisted status leaves the previous status text in place.
				if("0".equals(topModel.getStatus())){
					topStatusText.setText("直播预告");
				} else if("1".equals(topModel.getStatus())){
					// For status "1": before schooltime shows the preview text, up to 3 hours
					// (10800 s) after it shows the live text, and later shows the replay text; 4
					// hours after is 14400 > 10800, so replay.
					if(System.currentTimeMillis() / 1000 > Long.parseLong(topModel.getSchooltime())){
						if(3 * 60 * 60 < (System.currentTimeMillis() / 1000 - Long.parseLong(topModel.getSchooltime()))){
							topStatusText.setText("点击回放");
						} else {
							topStatusText.setText("正在直播");
						}
					} else {
						topStatusText.setText("直播预告");
					}
				} else if("2".equals(topModel.getStatus())){
					topStatusText.setText("直播完成");
				} else if("3".equals(topModel.getStatus())){
					topStatusText.setText("点击回放");
				} else if("4".equals(topModel.getStatus())){
					topStatusText.setText("删除");
				}
			}
			bindGridView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindGridView() {
		try {
			jiangList = MyApplication.getTopList(gson);
			// A null list becomes empty; an empty list leaves the adapter's items and the grid
			// height as they were.
			if(jiangList == null) {
				jiangList = new ArrayList<JiangTopModel>();
			}
			if(jiangList.size()!=0){
				gridAdapter.setItems(jiangList);
				int height = 0;
				// Rows hold two items, each (width − 50 dp)*9/16 high, and an odd count adds a
				// row. For 5 items at 1080 px and density 3: 50 dp is 150 px, a row is 930*9/16 =
				// 523, giving 3 rows and 1569 px.
				if (1 == jiangList.size() % 2) {
					height = (jiangList.size() / 2 + 1) * (((displayMetrics.widthPixels - dp2px(getContext(), 50)) * 9) / 16);
				} else {
					height = (jiangList.size() / 2) * (((displayMetrics.widthPixels - dp2px(getContext(), 50)) * 9) / 16);
				}
				gridView.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, height));
			}
			// Sent whether or not the list had items, so the scroll view is always revealed after
			// a bind.
			handler.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; dp2px(50) at density 3 gives
        // 150.
        return (int) (dpValue * scale + 0.5f);
    }
	
	public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
	
	@Override
	public void onHiddenChanged(boolean isVisible) {
		super.onHiddenChanged(isVisible);
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action rebinds, and it uses the cached data without a new request.
			if(MyApplication.refreshDataAction.equals(intent.getAction())){
				bindTopView();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApplication.refreshDataAction);
		// Registered here and unregistered in onPause, so the receiver is only active while the
		// fragment is resumed.
		MyApplication.registerNotExported(getActivity(), refreshReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(refreshReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.jiang_list_top_ll: 
				Intent topIntent = new Intent();
				topIntent.setClass(getContext(), WebViewActivity.class);
				topIntent.putExtra("type", "1");
				// topModel is set only by bindTopView; a tap before that throws, and the exception
				// is only logged.
				topIntent.putExtra("url", topModel.getDetailUrl());
				topIntent.putExtra("name", topModel.getName());
				getContext().startActivity(topIntent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent();
			intent.setClass(getContext(), WebViewActivity.class);
			intent.putExtra("type", "1");
			// position indexes jiangList, which holds what bindGridView last read from the cache.
			intent.putExtra("url", jiangList.get(position).getDetailUrl());
			intent.putExtra("name", jiangList.get(position).getName());
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchTopModel() {
		try {
			AjaxCallBack<String> topCallBack = new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
						// Only result "0" with non-empty data counts; anything else leaves
						// topLoaded unset, so no rebind happens until a later success.
						if("0".equals(jsonObject.getString("result")) && !"".equals(jsonObject.getString("data"))
								&& jsonObject.getString("data") != null && jsonObject != null) {
							MyApplication.saveTopData(jsonObject.getString("data"));
							topLoaded = true;
							// Whichever of the two responses arrives second triggers the rebind.
							refreshIfLoaded();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("current_uid", MyApplication.getCurrentUserId());
			jsonObject.put("action", "djtTop");
			ApiRequest.postToServer(jsonObject.toString(), topCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void fetchJiangList() {
		try {
			AjaxCallBack<String> topCallBack = new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
						if("0".equals(jsonObject.getString("result")) && !"".equals(jsonObject.getString("data"))
								&& jsonObject.getString("data") != null && jsonObject != null) {
							// The list is saved to the cache before the flag is set, so
							// bindGridView reads the new data.
							MyApplication.saveJiangList(jsonObject.getString("data"));
							listLoaded = true;
							refreshIfLoaded();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("current_uid", MyApplication.getCurrentUserId());
			jsonObject.put("action", "djt");
			ApiRequest.postToServer(jsonObject.toString(), topCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebinds the views once both the top item and the list have arrived.
	 */
	private void refreshIfLoaded() {
		try {
			if(topLoaded && listLoaded) {
				// Both flags are cleared before binding, so only a new pair of successful
				// responses triggers the next rebind.
				topLoaded = false;
				listLoaded = false;
				bindTopView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
