/*
 * Hosts the jiang_activity layout without a title bar. It makes the status bar translucent on
 * KitKat and later when BaseActivity.immersiveStatusBar is set. Releasing Back finishes it with a
 * slide-right transition.
 */
package com.lanlelia.nvchuang.jiang;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;

public class JiangActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		// requestWindowFeature must come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jiang_activity);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// The key-up still reaches super after finish has been called.
		return super.onKeyUp(keyCode, event);
	}
	
}
