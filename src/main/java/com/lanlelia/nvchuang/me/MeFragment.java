/*
 * Builds the personal tab: a header with the signed-in user's avatar, name, company and phone,
 * plus rows that open the profile, labels, experience, class, points and settings screens.
 * onCreateView inflates the layout, sizes a status-bar spacer when the immersive flag is on, and
 * hands off to initViews, which reads the cached user and points from MyApplication, wires the
 * click handlers and registers refreshReceiver. Each hidden-state change then asks the server for
 * education records, which can reveal the class row, and, while the cached points read "-1", for
 * the score. The header is redrawn by a REFRESH_ME_ACTION broadcast, by a 411 activity result, or
 * once by the static pendingRefresh flag.
 */
package com.lanlelia.nvchuang.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.EduExpModel;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.model.MyPointsModel;
import com.lanlelia.nvchuang.set.SetActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MeFragment extends AnimatedFragment implements View.OnClickListener {
	/**
	 * Set by newInstance and cleared in onDestroy; holds the most recently created fragment.
	 */
	private	static MeFragment instance;
	private	Gson gson;
	
	/**
	 * Consumed once: onHiddenChanged clears it before redrawing the header.
	 */
	public	static boolean	pendingRefresh	=	false;//	界面在hidden状态改变的时候据此触发自动刷新
	
	private View rootView;
	
	private ImageView avatarView;
	private TextView nameView;
	private TextView companyView;
	
	private LinearLayout myClassLayout;
	private View myClassLine;
	private LinearLayout pointsLayout;
	private TextView pointsValueView;
	private View pointsLine;
	
	private DisplayImageOptions avatarOptions;
	/**
	 * One listener per fragment, but the URIs it remembers live in a static list shared by all
	 * instances.
	 */
	private	ImageLoadingListener	avatarListener	=	new FadeInBitmapListener();
	
	/**
	 * Each call replaces the static instance with a new fragment.
	 */
	public static MeFragment newInstance() {
		instance = new MeFragment();
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.me_main, null);
			
			// The spacer is shown, sized to the status-bar height and coloured only when the
			// immersive flag is on and the OS is KitKat or later; otherwise it keeps the state
			// defined in the layout.
			if (BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
				View status_view = rootView.findViewById(R.id.status_view);
				if (status_view != null) {
					status_view.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams status_view_layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
					status_view.setLayoutParams(status_view_layout_params);
					status_view.setBackgroundColor(getResources().getColor(R.color.welcome_bg));
				} 
			}
			
			TextView middle_tv = (TextView) rootView.findViewById(R.id.middle_tv);
			middle_tv.setText(getResources().getString(R.string.main_menu_me));
			
			// Must run after rootView is inflated, since it looks up every view from it.
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * Looks up the platform's "status_bar_height" dimension by name. It returns 0 when the
	 * resource is absent or the lookup throws, which gives a zero-height spacer.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0)
				result = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void initViews() {
		try {
			// Both network callbacks use gson, so their requests rely on initViews having run
			// first.
			gson = new Gson();
			
			avatarOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.mipmap.default_icon)
					.showImageOnFail(R.mipmap.default_icon)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new CircleBitmapDisplayer(Integer.valueOf(-1), 0))
					.build();
			
			//初始化图片加载
			if (!ImageLoader.getInstance().isInited()) {
				// Initialises the image-loader singleton with defaults only if nothing has done so
				// yet, because displayImage needs it.
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
					.build();
				ImageLoader.getInstance().init(configuration);
			}
			
			LinearLayout me_user_info_ll = (LinearLayout) rootView.findViewById(R.id.me_user_info_ll);
			avatarView = (ImageView) rootView.findViewById(R.id.me_user_icon_iv);//头像
			nameView = (TextView) rootView.findViewById(R.id.me_user_name_tv);
			companyView = (TextView) rootView.findViewById(R.id.me_user_company_tv);
			TextView phoneView = (TextView) rootView.findViewById(R.id.me_user_phone_tv);
			LinearLayout me_my_label_ll = (LinearLayout) rootView.findViewById(R.id.me_my_label_ll);
			LinearLayout me_my_exp_ll = (LinearLayout) rootView.findViewById(R.id.me_my_exp_ll);
			LinearLayout me_set_ll = (LinearLayout) rootView.findViewById(R.id.me_set_ll);
			myClassLayout = (LinearLayout) rootView.findViewById(R.id.me_my_class_ll);
			myClassLine = rootView.findViewById(R.id.me_my_class_line);
			pointsLayout = (LinearLayout) rootView.findViewById(R.id.me_points_ll);
			pointsValueView = (TextView) rootView.findViewById(R.id.me_points_value_tv);
			pointsLine = rootView.findViewById(R.id.me_points_line);
			
			// The cached points are compared as strings, so the test is lexicographic: "12" and
			// "5" sort after "0" and show the row, "0" gives 0 and hides it, and "-1" hides it
			// because '-' sorts before '0'.
			if (MyApplication.getPoints().compareTo("0") > 0) {
				pointsLayout.setVisibility(View.VISIBLE);
				pointsLine.setVisibility(View.VISIBLE);
				pointsValueView.setText(MyApplication.getPoints());
			} else {
				pointsLayout.setVisibility(View.GONE);
				pointsLine.setVisibility(View.GONE);
			}
			
			// 个人信息
			LoginUserModel userModel = MyApplication.getLoginUser();
			
			//初始化图片加载
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
					.build();
				ImageLoader.getInstance().init(configuration);
			}
			// A fixed query suffix is appended to the icon URL before loading; avatarListener
			// fades the image in the first time that exact URI loads.
			ImageLoader.getInstance().displayImage(userModel.getIcon() + "?imageView2/1/w/80/h/80", avatarView, avatarOptions, avatarListener);//加载头像
			nameView.setText(userModel.getRealName());
			// Both company and job empty hides the line; an empty company shows the job alone;
			// otherwise the two are joined by two spaces.
			if ("".equals(userModel.getCompany()) && "".equals(userModel.getJob())) {
				companyView.setVisibility(View.GONE);
			} else {
				companyView.setVisibility(View.VISIBLE);
				if ("".equals(userModel.getCompany())) {
					companyView.setText(userModel.getJob());
				} else {
					companyView.setText(userModel.getCompany() + "  " + userModel.getJob());
				}
			}
			// Hidden for "" or "0"; otherwise prefixed, so "123" shows "TEL: 123".
			if ("".equals(userModel.getPhone()) || "0".equals(userModel.getPhone())) {
				phoneView.setVisibility(View.GONE);
			} else {
				phoneView.setVisibility(View.VISIBLE);
				phoneView.setText("TEL: " + userModel.getPhone());
			}
			
			// All six rows go to onClick, which tells them apart by view id.
			me_user_info_ll.setOnClickListener(this);
			me_my_label_ll.setOnClickListener(this);
			me_my_exp_ll.setOnClickListener(this);
			me_set_ll.setOnClickListener(this);
			myClassLayout.setOnClickListener(this);
			pointsLayout.setOnClickListener(this);
			
			// Registration goes through the host activity, matching the unregisterReceiver call in
			// onDestroy.
			IntentFilter filter = new IntentFilter();
			filter.addAction(MyApplication.REFRESH_ME_ACTION);
			MyApplication.registerNotExported(getActivity(), refreshReceiver, filter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		try {
			
			// -1 means start without a result. Only the profile row sets 411 and so is started for
			// a result.
			int	requestCode	=	-1;
			switch (v.getId()) {
			
			case R.id.me_user_info_ll://点头像
				intent.setClass(getContext(), MyInfoActivity.class);
				requestCode	=	411;
				break;
			case R.id.me_my_label_ll://我的标签
				intent.setClass(getContext(),	MyLabelsActivity.class);
				break;
			case R.id.me_my_exp_ll://我的经历
				intent.setClass(getContext(), MyExpActivity.class);
				break;
			case R.id.me_my_class_ll://我的班级
				intent.setClass(getContext(), CheckActivity.class);
				break;
			case R.id.me_points_ll://积分
				intent.setClass(getContext(), MyPointsActivity.class);
				break;
			case R.id.me_set_ll://设置
				intent.setClass(getContext(), SetActivity.class);
				break;
			}
			
			if(null!=intent){
				// startActivityForResult is used only when a case above changed requestCode.
				if(-1!=requestCode)
					startActivityForResult(intent,	requestCode);
				else
					startActivity(intent);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 个人信息界面保存过自动刷新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,	resultCode,	data);
		
		// The redraw depends on the finished screen returning 411 as its result code; the request
		// code is not checked.
		if(411	==	resultCode)
			refreshUserInfo();
	}
	
	/**
	 * Rebinds the avatar, name and company from MyApplication. The avatar URL comes from
	 * getUserIcon rather than the login model, with the same query suffix. Phone and points are
	 * left as they are.
	 */
	private void refreshUserInfo(){
		try{
			
			ImageLoader.getInstance().displayImage(MyApplication.getUserIcon() + "?imageView2/1/w/80/h/80", avatarView, avatarOptions, avatarListener);//加载头像
			nameView.setText(MyApplication.getLoginUser().getRealName());
			// Unlike initViews, this joins with one space; the line's visibility follows the
			// same rule.
			LoginUserModel userModel = MyApplication.getLoginUser();
			companyView.setVisibility("".equals(userModel.getCompany()) && "".equals(userModel.getJob()) ? View.GONE : View.VISIBLE);
			companyView.setText(userModel.getCompany() + " " + userModel.getJob());
			
		}catch(Exception	e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		try {
			// Runs on hide and on show alike, so every switch issues a fresh education request.
			loadEducationStatus();
			// A cached "-1" triggers a score request. loadUserScore stores a value on any reply it
			// can parse, so only a failed request or one that throws while parsing leaves "-1",
			// and the next change retries.
			if ("-1".equals(MyApplication.getPoints())) {
				loadUserScore();
			}
			// Cleared before the redraw, so one setting of the flag yields exactly one refresh.
			if(pendingRefresh){
				pendingRefresh	=	false;
				refreshUserInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts {is_auth: "1", current_uid, action: "userEducation"} through ApiRequest. The reply
	 * passes through ResponseDecoder and counts as success only when its result field is "0".
	 */
	private	void	loadEducationStatus(){
		try{
			
			final AjaxCallBack<String>	callBack	=	new	AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try{
						JSONObject uInfo = new JSONObject(ResponseDecoder.decode(t));
						String result = uInfo.getString("result");
						if("0".equals(result)){
							
							TypeToken<List<EduExpModel>> typeToken	=	new	TypeToken<List<EduExpModel>>(){};
							List<EduExpModel>	eduList	=	gson.fromJson(uInfo.getString("data"),	typeToken.getType());
							// 有一条教育经历标记为 "1" 时才显示我的班级入口
							for(EduExpModel	e	:	eduList){
								// The first matching record shows the class row and its line and
								// ends the loop. With no match they keep their current visibility,
								// since nothing here hides them.
								if("1".equals(e.getRepresentative())){
									myClassLine.setVisibility(View.VISIBLE);
									myClassLayout.setVisibility(View.VISIBLE);
									break;
								}
							}
						}
					}catch(Exception	e){
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A failed request leaves the class row as it was.
					super.onFailure(t, errorNo, strMsg);
				}
			};
			
			JSONObject	jo	=	new	JSONObject();
			jo.put("is_auth",	"1");
			jo.put("current_uid",	MyApplication.getCurrentUserId());
			jo.put("action",	"userEducation");
			ApiRequest.postToServer(jo.toString(),	callBack);
			
		}catch(JSONException	e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts user_id with action "getUserScoreAndRuleIntro" and caches the returned score in
	 * MyApplication, where initViews and onHiddenChanged read it.
	 */
	private void loadUserScore() {
		try {
			final AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject uInfo = new JSONObject(ResponseDecoder.decode(t));
						String result = uInfo.getString("result");
						if ("0".equals(result)) {
							
							MyPointsModel userScoreAndRuleInfoModel = gson.fromJson(uInfo.getString("data"), MyPointsModel.class);
							MyApplication.setPoints(userScoreAndRuleInfoModel.getScore());
							// Uses the same lexicographic test as initViews: a score sorting after
							// "0" shows the row with its value, and anything else caches "0",
							// which stops further requests from onHiddenChanged. The row is only
							// ever shown here, never hidden.
							if (userScoreAndRuleInfoModel.getScore().compareTo("0") > 0) {
								pointsLayout.setVisibility(View.VISIBLE);
								pointsLine.setVisibility(View.VISIBLE);
								pointsValueView.setText(userScoreAndRuleInfoModel.getScore());
								MyApplication.setPoints(userScoreAndRuleInfoModel.getScore());
							} else {
								MyApplication.setPoints("0");
							}
						} else {
							// A result code other than "0" also caches "0", so no retry follows.
							MyApplication.setPoints("0");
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
			
			JSONObject jo = new JSONObject();
			jo.put("user_id", MyApplication.getCurrentUserId());
			jo.put("action", "getUserScoreAndRuleIntro");
			ApiRequest.postToServer(jo.toString(), callBack);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference, then unregisters refreshReceiver through the host activity,
		// as registered in initViews.
		instance	=	null;
		getActivity().unregisterReceiver(refreshReceiver);
	}
	
	
	/**
	 * Redraws the header when a REFRESH_ME_ACTION broadcast arrives; any other action is ignored.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyApplication.REFRESH_ME_ACTION.equals(intent.getAction())) {// 我的界面刷新
				refreshUserInfo();
			}
		}
	};
	
	// 每个图片地址只在第一次加载完成时淡入
	private	static	class	FadeInBitmapListener	extends	SimpleImageLoadingListener{
		
		/**
		 * Static and synchronized, shared by every MeFragment. The code only adds to it, so each
		 * distinct URI fades in at most once while the class stays loaded.
		 */
		static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public	void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			try {
				// Null bitmaps are ignored. A URI seen for the first time gets a 500 ms fade
				// through FadeInBitmapDisplayer.animate and is then recorded, so later loads of
				// the same URI, such as a header refresh, appear at once.
				if (loadedBitmap != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedUrls.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedUrls.add(imageUri);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
