/*
 * Registers itself through MyApplication.getInstance().addActivity and then shows the
 * new_nv_course_mine_view layout; everything on the screen comes from that layout.
 */
package com.lanlelia.nvchuang.nv_course;

import android.os.Bundle;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

public class NvMyCoursesActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_nv_course_mine_view);
    }
}
