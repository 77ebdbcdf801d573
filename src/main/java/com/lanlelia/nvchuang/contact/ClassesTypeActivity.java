/*
 * Hosts two fragment tabs, MBA and EMBA, in a FragmentTabHost and switches between them from a
 * radio group. When BaseActivity.immersiveStatusBar is set and the device runs KitKat or later,
 * the status bar is made translucent before the layout is set. A placeholder view is then sized to
 * the status bar height so the content starts below it. The back key and the back button finish
 * with a slide-right animation.
 */
package com.lanlelia.nvchuang.contact;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

public class ClassesTypeActivity extends FragmentActivity implements
        View.OnClickListener {

    private LinearLayout loadingLayout;
    private LinearLayout loadingFailLayout;
    private FragmentTabHost tabHost;
    private boolean statusBarTinted = false;

    private TextView failTxt;
    /**
     * Each title is both a tab tag and its indicator text, and selectTab finds tabs by these tags
     * by index. Reordering this array therefore swaps which fragment each radio button opens.
     */
    private String[] tabTitles = { "MBA", "EMBA" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent flag is added before setContentView, so the window is set up before the
        // content is laid out.
        if (BaseActivity.immersiveStatusBar
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        MyApplication.getInstance().addActivity(ClassesTypeActivity.this);
        setContentView(R.layout.classes_type);
        // The same condition is checked again after setContentView, because status_view can only
        // be found once the layout is inflated.
        if (BaseActivity.immersiveStatusBar
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusView = findViewById(R.id.status_view);
            // The layout may lack a status_view; in that case nothing is padded.
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                // With a status bar of 72 px, the view becomes full width and 72 px tall and takes
                // the title colour, making it look like part of the title bar.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight());
                statusView.setLayoutParams(layoutParams);
                statusView
                        .setBackgroundColor(getResources().getColor(R.color.title_bg_color));
            }
        }
        initViews();
    }

    /**
     * Reads the platform's "status_bar_height" dimension. getIdentifier returns 0 when no such
     * resource exists, so the result stays 0 both then and on any exception, which gives a
     * zero-height placeholder.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initViews() {
        try {
            tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            // setup must come before addTab; it binds the host to the support fragment manager and
            // the tabcontent container.
            tabHost.setup(this, getSupportFragmentManager(),
                    android.R.id.tabcontent);
            // The first tab (MBA) shows YunClassesFragment2 and the second (EMBA) shows
            // YunClassesFragment, both created without arguments.
            tabHost.addTab(tabHost.newTabSpec(tabTitles[0]).setIndicator(tabTitles[0]),
                    YunClassesFragment2.class, null);
            tabHost.addTab(tabHost.newTabSpec(tabTitles[1]).setIndicator(tabTitles[1]),
                    YunClassesFragment.class, null);
            RadioGroup selectPictureRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
            selectPictureRadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                int checkedId) {
                            selectTab(checkedId);
                        }
                    });
            loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
            loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
            failTxt = (TextView) findViewById(R.id.fail_txt);
            Button leftBtn = (Button) findViewById(R.id.classes_type_left_btn);
            leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
            leftBtn.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps radio0 to the first tag and radio2 to the second. Any other checked id leaves the
     * current tab as it is.
     */
    private void selectTab(int id) {
        try {
            switch (id) {
            case R.id.radio0:
                tabHost.setCurrentTabByTag(tabTitles[0]);
                break;
            case R.id.radio2:
                tabHost.setCurrentTabByTag(tabTitles[1]);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按返回键时返回动画
     */
    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyUp(keyCode, event);
    };

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            // left_btn and classes_type_left_btn do the same thing. Only the latter is wired up in
            // initViews.
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.classes_type_left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
