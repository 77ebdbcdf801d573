/*
 * Adds itself to the list MyApplication keeps through addActivity, then sets
 * new_nv_course_store_view as the content of this screen.
 */
package com.lanlelia.nvchuang.nv_course;

import android.os.Bundle;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

public class NvCourseStoreActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_nv_course_store_view);
    }
}
