/*
 * Shows four guide pages in a ViewPager starting at the first, where only the fourth page reacts
 * to a tap. A tap reads the intent's "type" extra. "1" closes the guide with a fade; any other
 * non-null value opens the login screen when the stored user id is "" or "-1", or the main tab
 * screen otherwise, then finishes. With no extra, the tap does nothing.
 */
package com.lanlelia.nvchuang.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity{
	
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		initViews();
	}
	
	public void initViews(){
		
		viewPager = (ViewPager)findViewById(R.id.guide_viewpager);
		
		initPages();
		
	}
	
	/**
	 * Initial the four pages of guide 
	 */
	private void initPages(){
		try {
			List<View> pageList = new ArrayList<View>();
			pageList.add(View.inflate(this, R.layout.guide_page_first, null));
			pageList.add(View.inflate(this, R.layout.guide_page_second, null));
			pageList.add(View.inflate(this, R.layout.guide_page_third, null));
			
			View fourPage = View.inflate(this, R.layout.guide_page_fourth, null);
			pageList.add(fourPage);
			
			ViewPagerAdapter vpAdapter = new ViewPagerAdapter(pageList);
			
			viewPager.setAdapter(vpAdapter);
			viewPager.setCurrentItem(0);
			
			// The listener is on the fourth page's root view, so tapping anywhere on that page
			// triggers it.
			fourPage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if (GuideActivity.this.getIntent().getStringExtra("type") != null) {
						
						 if ("1".equals(GuideActivity.this.getIntent().getStringExtra("type"))) {
							GuideActivity.this.finish();
							GuideActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.no_change);
						} else {
							Intent intent = new Intent();
							if ("".equals(MyApplication.getCurrentUserId()) || "-1".equals(MyApplication.getCurrentUserId())) {
								intent.setClass(GuideActivity.this, LoginActivity.class);
							} else {
								intent.setClass(GuideActivity.this, MainTabActivity.class);
							}
							GuideActivity.this.startActivity(intent);
							GuideActivity.this.finish();
						}
					 }
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
