package com.lanlelia.nvchuang.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.NewCloudCommunityFragment;
import com.lanlelia.nvchuang.contact.SchoolContactFragment;
import com.lanlelia.nvchuang.discovery.DiscoveryFragment;
import com.lanlelia.nvchuang.me.MeFragment;
import com.lanlelia.nvchuang.nv_course.NvCourseFragment;
import com.lanlelia.nvchuang.nv_dynamic.NvDynamicFragment;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.UpdateChecker;

/**
 * The main screen: a bar of tabs over their fragments, which are shown and hidden. Tapping the
 * current tab again broadcasts scrollToTopAction. The tabs are the fragments that set a
 * main_menu_* title; a tab joins as its fragment comes into the build.
 */
public class MainTabActivity extends BaseFragmentActivity {

    /** Set while the login flow still shows its dialog; the contact tab skips its local load then. */
    public static boolean isDialogShowing = false;

    /** Armed by the course tab; when set at its next view creation, it goes back to the splash screen. */
    private static boolean forceRelogin = false;

    private final int[] titles = {R.string.main_menu_nv_dynamic, R.string.main_menu_community,
            R.string.main_menu_nv_course, R.string.main_menu_contact, R.string.main_menu_me,
            R.string.main_menu_discovery};
    private Fragment[] tabs;
    private int current;

    public static boolean isForceRelogin() {
        return forceRelogin;
    }

    public static void setForceRelogin(boolean flag) {
        forceRelogin = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        MyApplication.getInstance().addActivity(this);
        // A fresh start disarms the course tab's flag; only a restored screen keeps it armed.
        if (savedInstanceState == null) {
            forceRelogin = false;
        }
        tabs = new Fragment[]{NvDynamicFragment.newInstance(), NewCloudCommunityFragment.newInstance(),
                new NvCourseFragment(), SchoolContactFragment.newInstance(), MeFragment.newInstance(),
                DiscoveryFragment.newInstance()};
        LinearLayout bar = (LinearLayout) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = (TextView) View.inflate(this, R.layout.main_tab_item, null);
            tab.setText(titles[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Every tab is added at once and all but the first hidden, so that showing a tab reaches its
        // onHiddenChanged. A restored screen takes back its restored tabs (which come back shown)
        // and starts again from the first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                tabs[i] = restored;
            } else {
                transaction.add(R.id.main_tab_content, tabs[i], "tab" + i);
            }
            if (i > 0) {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commit();
        current = 0;
        UpdateChecker.getInstance().checkUpdate(this, 0);
    }

    private void showTab(int index) {
        if (index == current) {
            sendBroadcast(new Intent(MyApplication.scrollToTopAction));
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(tabs[current]).show(tabs[index]).commit();
        current = index;
    }
}
