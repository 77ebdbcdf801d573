/*
 * Registers the screen with the application's activity list, then shows the my-message layout; the
 * activity runs no other code of its own here.
 */
package com.lanlelia.nvchuang.nv_me;

import android.os.Bundle;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

public class NvMyMessageActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_me_my_message_view);
    }
}
