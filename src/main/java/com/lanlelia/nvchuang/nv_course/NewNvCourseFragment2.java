/*
 * Switches between two course panels in one layout with a RadioGroup. The first button shows the
 * store panel and hides the my-courses panel, and the second does the reverse. onCreateView
 * inflates the view once, binds the views on every call and attaches the listener again each time.
 */
package com.lanlelia.nvchuang.nv_course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.utils.DebugLog;

public class NewNvCourseFragment2
  extends AnimatedFragment
{
  @BindView(2131756201)
  TextView failTxt;
  @BindView(2131756200)
  LinearLayout loadingFailLayout;
  @BindView(2131755427)
  LinearLayout loadingLayout;
  @BindView(2131758538)
  LinearLayout nvCourseStoreFragmentLl;
  @BindView(2131755565)
  RadioButton nvCourseTabFirstRb;
  @BindView(2131755564)
  RadioGroup nvCourseTabRg;
  @BindView(2131755566)
  RadioButton nvCourseTabSecondRb;
  @BindView(2131758539)
  LinearLayout nvMyCourseFragmentLl;
  @BindView(2131756202)
  TextView reloadTxt;
  private View rootView;
  
  /**
   * Hides the loading layout and installs the panel switch. If a bound view is missing, the
   * exception is caught and printed, so the fragment still shows.
   */
  private void initTabListener()
  {
    try
    {
      loadingLayout.setVisibility(View.GONE);
      nvCourseTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
          DebugLog.trace("checkedId1111111", "" + checkedId);
          // Only the two known button ids change the panels. Any other id leaves both panels as
          // they are.
          switch (checkedId)
          {
          case R.id.nv_course_tab_first_rb:
            nvCourseStoreFragmentLl.setVisibility(View.VISIBLE);
            nvMyCourseFragmentLl.setVisibility(View.GONE);
            break;
          case R.id.nv_course_tab_second_rb:
            nvCourseStoreFragmentLl.setVisibility(View.GONE);
            nvMyCourseFragmentLl.setVisibility(View.VISIBLE);
            break;
          default:
            break;
          }
        }
      });
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (rootView == null) {
      // The inflated view is cached, so a fragment recreated from the back stack reuses its panels
      // and their current visibility.
      rootView = View.inflate(getContext(), R.layout.new_nv_course_view1, null);
    }
    DebugLog.trace("checkedId2222222", "222222222");
    ButterKnife.bind(this, rootView);
    // setOnCheckedChangeListener replaces any earlier listener, so calling this on every
    // onCreateView leaves one listener.
    initTabListener();
    return rootView;
  }
}
