/*
 * Shows two course tabs in a TabHost, each running a whole activity (NvCourseStoreActivity and
 * NvMyCoursesActivity) inside the fragment through a LocalActivityManager. A RadioGroup above the
 * tabs picks the tab, and the tab widget itself is not used for switching. onCreateView inflates
 * and sets up the tabs once. onResume, onPause and onDestroy then pass each lifecycle step on to
 * the manager, so the embedded activities resume, pause and are destroyed along with the fragment.
 * The manager field is shared by those callbacks and is set to null after destroy.
 */
package com.lanlelia.nvchuang.nv_course;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.AnimatedFragment;

public class NewNvCourseFragment
  extends AnimatedFragment
{
  @BindView(2131756201)
  TextView failTxt;
  @BindView(2131756200)
  LinearLayout loadingFailLayout;
  @BindView(2131755427)
  LinearLayout loadingLayout;
  @BindView(2131755565)
  RadioButton nvCourseTabFirstRb;
  @BindView(16908306)
  TabHost nvCourseTabHost;
  @BindView(2131755564)
  RadioGroup nvCourseTabRg;
  @BindView(2131755566)
  RadioButton nvCourseTabSecondRb;
  @BindView(2131756202)
  TextView reloadTxt;
  @BindView(16908307)
  FrameLayout tabcontent;
  @BindView(16908308)
  TabWidget tabs;
  private View rootView;
  /**
   * Created in initTabs and cleared in onDestroy; the lifecycle callbacks skip it while it is
   * null.
   */
  private LocalActivityManager localActivityManager;
  
  /**
   * Must run after ButterKnife.bind, since it uses the bound views. Any exception is printed and
   * leaves the tabs partly built.
   */
  private void initTabs()
  {
    try
    {
      loadingLayout.setVisibility(View.GONE);
      // The second argument puts the manager in single mode, so only one embedded activity is
      // resumed at a time.
      LocalActivityManager activityManager = new LocalActivityManager(getActivity(), true);
      localActivityManager = activityManager;
      // Moves the manager into the resumed state before any tab exists, so the activity started by
      // setCurrentTab is resumed rather than left created but idle.
      activityManager.dispatchResume();
      // This setup overload is required for tabs whose content is an Intent, because the manager
      // is what launches those activities.
      nvCourseTabHost.setup(activityManager);
      nvCourseTabHost.addTab(nvCourseTabHost.newTabSpec(getResources().getString(R.string.nv_course_store)).setIndicator(getResources().getString(R.string.nv_course_store)).setContent(new Intent().setClass(getActivity(), NvCourseStoreActivity.class)));
      nvCourseTabHost.addTab(nvCourseTabHost.newTabSpec(getResources().getString(R.string.nv_course_mine)).setIndicator(getResources().getString(R.string.nv_course_mine)).setContent(new Intent().setClass(getActivity(), NvMyCoursesActivity.class)));
      // Tab 0 matches the first radio button. If the radio group starts with another button
      // checked, the two disagree until the user taps.
      nvCourseTabHost.setCurrentTab(0);
      Toast.makeText(getContext(), "默认Toa1111111st样式", Toast.LENGTH_SHORT).show();
      Log.v("MyLog", "This is a TABTABT111111111");
      // Maps each radio button id to a tab index: the first button to 0 and the second to 1. Other
      // ids do nothing.
      nvCourseTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
          switch (checkedId)
          {
          case R.id.nv_course_tab_first_rb:
            if (NewNvCourseFragment.this.nvCourseTabHost != null) {
              NewNvCourseFragment.this.nvCourseTabHost.setCurrentTab(0);
            }
            break;
          case R.id.nv_course_tab_second_rb:
            if (NewNvCourseFragment.this.nvCourseTabHost != null)
            {
              Toast.makeText(NewNvCourseFragment.this.getContext(), "默认Toast样式", Toast.LENGTH_SHORT).show();
              Log.v("TEST", "TABTABTAB2222222");
              NewNvCourseFragment.this.nvCourseTabHost.setCurrentTab(1);
            }
            break;
          default:
            break;
          }
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // rootView is kept across onCreateView calls. The views are bound again on every call, but
    // tabs are added only for a fresh view so they are never duplicated.
    boolean isNewView = rootView == null;
    if (isNewView) {
      rootView = View.inflate(getContext(), R.layout.new_nv_course_view, null);
    }
    ButterKnife.bind(this, rootView);
    if (isNewView) {
      initTabs();
    }
    return rootView;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (localActivityManager != null) {
      localActivityManager.dispatchResume();
    }
  }
  
  @Override
  public void onPause()
  {
    if (localActivityManager != null) {
      // Passes whether the host activity is finishing, so the embedded activities learn that they
      // are going away for good.
      localActivityManager.dispatchPause(getActivity().isFinishing());
    }
    super.onPause();
  }
  
  @Override
  public void onDestroy()
  {
    if (localActivityManager != null) {
      // Destroys every embedded activity. Nulling the field keeps a later onPause or onResume from
      // touching a dead manager.
      localActivityManager.dispatchDestroy(true);
      localActivityManager = null;
    }
    super.onDestroy();
  }
}
