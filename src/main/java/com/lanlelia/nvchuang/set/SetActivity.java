/*
 * Acts as the settings hub. Its rows open the password change, phone binding, notification,
 * feedback and about screens, while cache clearing and logout run in place. Cache clearing runs on
 * a background CacheClearThread that empties three image cache directories through clearDirectory.
 * clearDirectory counts deleted files in deletedFileCount and, on its third call, posts a message
 * to messageHandler, which reports the count and re-enables the clear row. Logout resets the
 * stored login state, ends registered activities and opens the login screen.
 */
package com.lanlelia.nvchuang.set;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.ImLoginHelper;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.io.File;

/** 设置页面 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	
	/** 意见反馈的标识，传给编辑页面 */
	public static int feedbackKey = 411;
	
	/** 记录删除的文件数量 */
	private int deletedFileCount;
	
	/** 已清理完成的目录数，3个目录都清理完后通知结果 */
	private int clearTaskCount;
	
	/** 用于处理删除结果的handler */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The Handler is created while the activity is constructed, so this runs on that
				// thread's Looper rather than on the clearing thread, and the Toast and view
				// change happen there. With deletedFileCount 0 a plain success text is shown;
				// otherwise, for example, 5 gives 共清除5个文件. The counter is then reset and the clear
				// row, disabled on tap, is enabled again.
				switch(msg.what) {
				case 0:
					if(deletedFileCount == 0) {
						// 清除成功
						Toast.makeText(SetActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SetActivity.this, "共清除" + deletedFileCount + "个文件", Toast.LENGTH_SHORT).show();
					}
					deletedFileCount = 0;
					findViewById(R.id.set_clear_cache_ll).setEnabled(true);
					break;
				
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/** 重载onCreate方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.set);

		initViews();
	}

	/** 初始化界面 */
	private void initViews() {
		try {
			// 设置标题
			TextView title = (TextView) findViewById(R.id.middle_tv);
			title.setText(R.string.set);

			// 设置返回键
			Button backButton = (Button) findViewById(R.id.left_btn);
			backButton.setBackgroundResource(R.drawable.nv_back_selector);
			
			// 控件声明及绑定
			LinearLayout modifyPwdLayout = (LinearLayout) findViewById(R.id.set_modify_pwd_ll);
			LinearLayout bindPhoneLayout = (LinearLayout) findViewById(R.id.set_bind_phone_ll);
			LinearLayout notificationLayout = (LinearLayout) findViewById(R.id.set_notification_ll);
			LinearLayout callBackLayout = (LinearLayout) findViewById(R.id.set_call_back_ll);
			LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.set_about_ll);
			LinearLayout clearCacheLayout = (LinearLayout) findViewById(R.id.set_clear_cache_ll);
			Button exitBtn = (Button) findViewById(R.id.me_exit_btn);
			View bindPhoneLine = findViewById(R.id.set_bind_phone_line);

			// 设置单击事件监听器
			backButton.setOnClickListener(this);
			modifyPwdLayout.setOnClickListener(this);
			bindPhoneLayout.setOnClickListener(this);
			notificationLayout.setOnClickListener(this);
			callBackLayout.setOnClickListener(this);
			aboutLayout.setOnClickListener(this);
			clearCacheLayout.setOnClickListener(this);
			exitBtn.setOnClickListener(this);
			// 判断手机号码是否为空，如果为空就将绑定手机隐藏
			if(MyApplication.getLoginUser()!=null && MyApplication.getLoginUser().getPhone()!=null && "".equals(MyApplication.getLoginUser().getPhone())) {
				bindPhoneLayout.setVisibility(View.GONE);
				bindPhoneLine.setVisibility(View.GONE);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** 重载onClick方法 */
	@Override
	public void onClick(View v) {

		// intent stays null for the back, cache clear and logout actions, so the startActivity at
		// the end is skipped for them.
		Intent intent = null;
		Intent myIntent = new Intent();

		try {
			switch (v.getId()) {
			
			case R.id.left_btn:
				finish();
				break;
				
			case R.id.set_modify_pwd_ll:
				// 修改密码
				myIntent.setClass(this, ModifyPasswordActivity.class);
				intent = myIntent;
				break;
				
			case R.id.set_bind_phone_ll:
				// 绑定手机
				myIntent.setClass(this, BindPhoneActivity.class);
				intent = myIntent;
				break;
				
			case R.id.set_notification_ll:
				// 通知设置
				myIntent.setClass(this, NotificationSetActivity.class);
				intent = myIntent;
				break;
				
			case R.id.set_call_back_ll:

				// 意见反馈，跳到编辑界面
				myIntent.setClass(this, ModifyInfoActivity.class);
				// 传递标识到编辑页面
				myIntent.putExtra("key", feedbackKey);
				// 将编辑界面的标题传过去
				myIntent.putExtra("title", "意见反馈");
				// 当前显示的文字
				myIntent.putExtra("value", "");
				intent = myIntent;
				
				break;
				
			case R.id.set_about_ll:
				// 关于我们
				myIntent.setClass(this, AboutActivity.class);
				intent = myIntent;
				break;
				
			case R.id.set_clear_cache_ll:
				
				// 清除缓存
				v.setEnabled(false);
				CacheClearThread cct = new CacheClearThread();
				cct.start();
				
				break;
				
			case R.id.me_exit_btn:

				// 退出登陆
				logout();
				
				break;
				
			default:
				intent = myIntent;
				break;
				
			}

			if (intent != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 退出登陆 */
	private void logout() {
		
		// Stored credentials and the user model are cleared before any screen ends, and the login
		// screen is started last, after the registered screens, this one included, have been told
		// to finish.
		try {

			// 关闭数据库
			new LocalDataManager().close();
			// 清除所有通知
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			
			// 设置是否登陆成功
			MyApplication.isLogin = false;
			// 设置状态
			MyApplication.setLoginState("-1");
			// 将账号密码重置
			MyApplication.setAccount("");
			MyApplication.setPassword("");
			MyApplication.setUid("");
			// 清除登陆用户的信息
			MyApplication.setLoginUser(new LoginUserModel());
			
			new ImLoginHelper().logout();
			
			// 退出登陆，结束掉所有的activity
			MyApplication.getInstance().finishAllActivities();
			// 跳转到登陆页面
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 缓存清理线程 */
	public class CacheClearThread extends Thread {

		/** 重载run方法 */
		@Override
		public void run() {
			
			try {
				// 缓存图片主目录
				File mainDir = new File(Constants.IMAGE_PATH);
				// 缩略图缓存
				File thDir = new File(Constants.TH_IMG_CACHE_DIR);
				// 原图缓存
				File orgDir = new File(Constants.ORG_IMG_CACHE_DIR);
				// 执行清理
				clearDirectory(mainDir);
				// The three directories are cleared one after another on this thread; each call
				// raises clearTaskCount, and the third call triggers the result message.
				clearDirectory(thDir);
				clearDirectory(orgDir);
			} catch(Exception e) {
				e.printStackTrace();
			}
				
		}
		
	}
	
	/** 清空指定目录下的内容 */
	private void clearDirectory(File file) {
		// Runs on the clearing thread; deletedFileCount and clearTaskCount are written here, and
		// deletedFileCount is read and reset by messageHandler.
		try {
			
			// 清理一遍后结束，出错则停止
			while (true) {
				
				// A single pass deletes files up to two levels deep, then the path itself, and the
				// loop then ends. An exception ends the loop without
				// recreating the directory.
				try {
	
					// 判断缓存目录是否存在
					if (file.exists()) {
						if (file.isFile()) {
							// 如果是一个文件，直接删除即可
							if (file.delete()) {
								deletedFileCount++;
							}
						} else if (file.isDirectory()) {
							// 获取目录下的所有文件和子目录
							File files[] = file.listFiles();
							// 对所有文件夹进行遍历
							for (int i = 0; i < files.length; i++) {
								if (files[i].isFile()) {
									// 判断是否是文件，如果是文件直接删除
									if (files[i].delete()) {
										deletedFileCount++;
									}
								} else if (files[i].isDirectory()) {
									// 如果是子目录，先删除其中的文件再删除该目录
									File childFiles[] = files[i].listFiles();
									for(int j=0; j < childFiles.length; j++) {
										// isFile is read before delete because a deleted path no
										// longer reports as a file. Only files add to the count,
										// so a removed empty subdirectory does not: two top-level
										// files plus a subdirectory holding three files give a
										// count of 5.
										boolean isChildFile = childFiles[j].isFile();
										if (childFiles[j].delete() && isChildFile) {
											deletedFileCount++;
										}
									}
									// This succeeds only if every child was removed, so a
									// subdirectory left non-empty stays in place.
									files[i].delete();
								}
							}
						}
						// 将自身的文件也直接删除了
						file.delete();
					}
					
				} catch(Exception e) {
					e.printStackTrace();
					break;
				}
				
				// 如果最后文件不存在，则重新创建目录，这样才不会引起错误
				if (!file.exists()) {
					// Recreates the emptied directory, along with any missing parents, so the path
					// exists again after the pass.
					file.mkdirs();
				}
				// This unconditional break makes the loop body run exactly once.
				break;
				
			}
			
			clearTaskCount++;
			// After the third directory the counter goes back to 0 for the next run, and message 0
			// is posted with a 100 ms delay.
			if(3 == clearTaskCount) {
				// 执行了3个任务则返回结果
				clearTaskCount = 0;
				messageHandler.sendEmptyMessageDelayed(0, 100);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
