package com.lanlelia.nvchuang.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanlelia.nvchuang.utils.MyApplication;

/**
 * The launcher. On the first start of an installed version it stores that version code and shows
 * the guide, whose last page goes on to login or the main tabs; on later starts it goes there
 * directly, by the stored user id as the guide does. NvCourseFragment restarts it after a forced
 * relogin.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        if (MyApplication.getVersionCode() < versionCode) {
            MyApplication.setVersionCode(versionCode);
            intent.setClass(this, GuideActivity.class);
            intent.putExtra("type", "0");
        } else if ("".equals(MyApplication.getCurrentUserId()) || "-1".equals(MyApplication.getCurrentUserId())) {
            intent.setClass(this, LoginActivity.class);
        } else {
            intent.setClass(this, MainTabActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
