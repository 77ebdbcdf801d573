package com.lanlelia.nvchuang.main;

import android.os.Bundle;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.utils.MyApplication;

/**
 * The main screen that holds the tabs. A tab joins as its fragment comes into the build; until
 * then the content is the empty tab container.
 */
public class MainTabActivity extends BaseFragmentActivity {

    /** Set while the login flow still shows its dialog; the contact tab skips its local load then. */
    public static boolean isDialogShowing = false;

    /** Armed by the course tab; when set at its next view creation, it goes back to the splash screen. */
    private static boolean forceRelogin = false;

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
    }
}
