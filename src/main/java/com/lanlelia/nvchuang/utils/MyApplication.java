/*
 * Holds process-wide setup and shared state for the app. On start it installs multidex and creates
 * the preferences wrapper. It also starts a background service, creates three static timers, and
 * builds the Constants storage paths and creates five of their directories. Only in the main
 * process does it configure the video player SDK. Broadcast action strings are built from one
 * prefix, and many alias names point at the same strings, so senders and receivers that use
 * different names still match. Most static accessors read and write persisted values through the
 * single AppPreferences created in onCreate, with several names per stored value; points is kept
 * only in memory. addActivity and finishAllActivities keep a list of open screens so they can be
 * closed together.
 */
package com.lanlelia.nvchuang.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;

import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.model.LetterPosModel;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.receiver.DService;
import com.lanlelia.nvchuang.responseModel.JiangTopModel;
import com.google.gson.Gson;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.listener.OnInitCmfListener;
import com.tencent.TIMBaseApplication;
import com.tencent.TIMManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Android creates a separate instance in each process of the app, so every static field here holds
 * a per-process value.
 */
public class MyApplication extends TIMBaseApplication {

	/**
	 * Assigned at the start of onCreate; after that getInstance returns the instance the system
	 * created.
	 */
	private static MyApplication instance;

	public static boolean ready = false;

    public static String leCloudAppId = "YOUR_APP_ID";

    public static String tencentAppId = "YOUR_TENCENT_APP_ID";

    /**
     * The three timer fields stay null until onCreate creates them, and they are held statically
     * so every screen shares one instance.
     */
    public static FindPasswordCodeTimer firstTimer;

    public static RegisterCodeTimer secondTimer;

    public static BindPhoneCodeTimer codeTimer;

	/**
	 * Created once in onCreate. Every static accessor that stores data delegates to it, so calling
	 * one before onCreate throws a NullPointerException.
	 */
	private static AppPreferences dataManager;//数据管理类

    public static String uploadToken = "YOUR_UPLOAD_TOKEN";
    public static String bucketName = "YOUR_BUCKET_NAME";
    public static String imageDomain = "media.example";
    /**
     * Copies the value of bucketName at class initialisation; assigning bucketName later leaves it
     * unchanged, and the same holds for the next field and imageDomain.
     */
    public static String qiniuAuth = bucketName;
    public static String qiniuDomain = imageDomain;

    // 登录与IM连接状态
    public static boolean isLogin = false;
    public static boolean loggedIn = false;
    public static boolean imConnected = false;

    /**
     * The action strings below are built from this prefix once, at class initialisation, in
     * declaration order. Assigning a new prefix later does not change them. For example,
     * refreshDataAction is "com.lanlelia.nvchuang.action.refresh.data".
     */
    public static String actionPrefix = "com.lanlelia.nvchuang.";

    public static String childSuffix = ".child";

    /**
     * Unlike the final actions below, this and the next three are plain static fields; code that
     * reads one after it is reassigned gets the new string.
     */
    public static String refreshDataAction = actionPrefix + "action.refresh.data";

    public static String joinClassTipAction = actionPrefix + "action.join.class.tip";

    public static String clearUnreadApplyCountsAction = actionPrefix + "action.clear.unread.apply.counts";

    public static String deleteFriendAction = actionPrefix + "action.delete.friend";

    public static final String dynamicNewMsgAction = actionPrefix + "dynamic.new_.sg.action";

    public static final String dynamicCountAction = actionPrefix + "dynamic_count";

    public static final String communityNewMsgAction = actionPrefix + "community.new_.sg.action";

    public static final String communityCountAction = actionPrefix + "community_count";

    public static final String communityJoinOrExitAction = actionPrefix + "community.join.or.exit.action";

    public static final String publishShowAction = actionPrefix + "publish.show.action";

    public static final String dynamicToTopAction = actionPrefix + "dynamic.to.top.action";

    public static final String communityToTopAction = actionPrefix + "community.to.top.action";

    public static final String contactToTopAction = actionPrefix + "contact.to.top.action";

    public static final String nvDynamicToTopAction = actionPrefix + "nv.dynamic.to.top.action";

    public static final String authResultAction = actionPrefix + "auth.result.action";

    public static final String refreshIconAction = actionPrefix + "refresh.icon.action";

    public static final String refreshUserDataAction = actionPrefix + "refresh.user.data.action";

    public static final String deleteMessageAction = actionPrefix + "delete.message.action";
    // 文件
    public static final String uploadFileResultAction = actionPrefix + "upload.file.result.action";

    public static final String downloadFileResultAction = actionPrefix + "download.file.result.action";

    public static final String audioAction = actionPrefix + "audio.action";

    public static final String audioInitAction = actionPrefix + "audio.init.action";

    public static final String audioPlayAction = actionPrefix + "audio.play.action";

    public static final String audioProgressAction = actionPrefix + "audio.progress.action";

    public static final String audioSecondProgressAction = actionPrefix + "audio.second.progress.action";

    public static final String audioSeekAction = actionPrefix + "audio.seek.action";

    public static final String audioCompleteAction = actionPrefix + "audio.complete.action";

    public static final String audioCancelAction = actionPrefix + "audio.cancel.action";

    // The same broadcasts under the names their senders and receivers use.
    public static final String ACTION_AUDIO_PLAY_STATE = audioAction;

    /**
     * Both ACTION_AUDIO_READY and ACTION_AUDIO_STATUS equal audioInitAction, so a receiver cannot
     * tell them apart by action. A filter on either name also receives broadcasts sent under the
     * other.
     */
    public static final String ACTION_AUDIO_READY = audioInitAction;

    public static final String ACTION_AUDIO_STATUS = audioInitAction;

    public static final String ACTION_AUDIO_PLAY = audioPlayAction;

    /**
     * Play and pause requests carry the same action string, so the action alone does not say which
     * one was meant.
     */
    public static final String ACTION_AUDIO_PLAY_PAUSE = audioPlayAction;

    public static final String ACTION_AUDIO_PROGRESS = audioProgressAction;

    public static final String ACTION_AUDIO_BUFFER_UPDATE = audioSecondProgressAction;

    public static final String ACTION_AUDIO_SEEK = audioSeekAction;

    public static final String ACTION_AUDIO_COMPLETE = audioCompleteAction;

    public static final String ACTION_AUDIO_FINISHED = audioCompleteAction;

    public static final String ACTION_AUDIO_STOP = audioCancelAction;

    public static final String ACTION_AUDIO_STOPPED = audioCancelAction;

    /**
     * All three upload names resolve to uploadFileResultAction, and the four download names below
     * resolve to downloadFileResultAction.
     */
    public static final String fileAddedAction = uploadFileResultAction;

    public static final String ACTION_UPLOAD_FILE = uploadFileResultAction;

    public static final String ACTION_FILE_UPLOADED = uploadFileResultAction;

    public static final String actionDownloadFinish = downloadFileResultAction;

    public static final String ACTION_DOWNLOAD_RESULT = downloadFileResultAction;

    public static final String ACTION_DOWNLOAD_FILE = downloadFileResultAction;

    public static final String ACTION_FILE_DOWNLOADED = downloadFileResultAction;

    public static final String REFRESH_ME_ACTION = refreshUserDataAction;

    public static final String ACTION_USER_INFO_UPDATED = refreshUserDataAction;

    public static final String userInfoChangedAction = refreshUserDataAction;

    /**
     * All three names equal dynamicNewMsgAction, so new-message and new-count broadcasts share one
     * action.
     */
    public static final String dynamicMsgAction = dynamicNewMsgAction;

    public static final String newMsgAction = dynamicNewMsgAction;

    public static final String newMsgCountAction = dynamicNewMsgAction;

    // Extra keys for the unread counts sent with the two new-message actions.
    public static final String dynamicCountExtra = dynamicCountAction;

    /**
     * These keys reuse the count action string as the extra key name; the community count key
     * below does the same with communityCountAction.
     */
    public static final String newMsgCountKey = dynamicCountAction;

    public static final String newMsgCountExtra = dynamicCountAction;

    public static final String communityMsgAction = communityNewMsgAction;

    public static final String communityCountExtra = communityCountAction;

    /**
     * Both names equal publishShowAction.
     */
    public static final String communityStatusAction = publishShowAction;

    public static final String ACTION_SHOW_CHANGED = publishShowAction;

    /**
     * Equals communityToTopAction; it is a different string from scrollToTopAction below, so
     * filters on the two names do not receive each other's broadcasts.
     */
    public static final String ACTION_SCROLL_TOP = communityToTopAction;

    public static final String scrollToTopAction = actionPrefix + "scroll.to.top.action";

    public static final String exitGroupAction = actionPrefix + "action.exit.group";

    public static final String communityAction = actionPrefix + "action.community";

    public static final String communityCourseRefreshAction = actionPrefix + "community.course.refresh.action";

    public static final String myClassVisibilityAction = actionPrefix + "my.class.visibility.action";

    public static final String otherAction = actionPrefix + "other.action";

    public static final String refreshAction = actionPrefix + "refresh.action";

    public static final String refreshListAction = actionPrefix + "refresh.list.action";

    public static final String notifySettingAction = actionPrefix + "notify.setting.action";


    //数据库名
    public static String databaseName = "nvchuangbase.db";

    // 当前Activity
    public Activity currentActivity = null;

    /**
     * Screens registered through addActivity, oldest first. A finished screen stays here until the
     * next registration prunes it.
     */
    private LinkedList<Activity> activityStack = new LinkedList<Activity>();

    /**
     * Built during application construction on the main thread, so handleMessage runs on the main
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A message with what 0 starts DService from the application context; any other
                // value is ignored.
                case 0:

                    Intent service = new Intent(getApplicationContext(), DService.class);
                    getApplicationContext().startService(service);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Installs the secondary dex files before onCreate runs, so classes packed outside the
        // main dex can load during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance returns this object to anything that onCreate triggers.
		instance = this;

		Context context = getApplicationContext();

		// Must run before any static accessor is used, because they all read dataManager.
		dataManager=new AppPreferences(context);//初始化数据管理类

        // 初始化腾讯IM SDK
        TIMManager.getInstance().init(context);

		ForegroundTracker.install(this);

        // Runs before the process check further down, so this service start, the timers and the
        // directory setup happen in every process of the app.
        Intent cService = new Intent(getApplicationContext(), CService.class);
        context.startService(cService);

        // Each timer is created with the same arguments, 60000 and 1000, and replaces any earlier
        // instance in this process.
        firstTimer = new FindPasswordCodeTimer(60000, 1000);
        secondTimer = new RegisterCodeTimer(60000, 1000);
        codeTimer = new BindPhoneCodeTimer(60000, 1000);

        /**
         * 初始化常量
         */
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = getApplicationContext().getPackageName();
        /*
         * 初始化缓存文件夹
         */
        Constants.IMAGE_PATH = sdCard + "/Android/data/" + packageName + "/image/";
        Constants.TH_IMG_CACHE_DIR = sdCard + "/Android/data/" + packageName + "/TH_IMG/";
        Constants.ORG_IMG_CACHE_DIR = sdCard + "/Android/data/" + packageName + "/ORG_IMG/";
        Constants.SAVE_ORG_IMG_PATH = sdCard + "/NvChuang/NvChuang/";
        Constants.CHAT_FILE_PATH = sdCard + "/Android/data/" + packageName + "/doc/";
        Constants.ACTIVITY_FILES = sdCard + "/NvChuang/file/";
        Constants.ACTIVITY_APPLY = sdCard + "/NvChuang/报名记录/";

        // Five of the assigned directories are created here, along with any missing parents.
        // IMAGE_PATH and CHAT_FILE_PATH are only assigned, not created.
        File thDir = new File(Constants.TH_IMG_CACHE_DIR);
        if (!thDir.exists()) {
            thDir.mkdirs();
        }
        File orgDir = new File(Constants.ORG_IMG_CACHE_DIR);
        if (!orgDir.exists()) {
            orgDir.mkdirs();
        }
        File saveOrgDir = new File(Constants.SAVE_ORG_IMG_PATH);
        if (!saveOrgDir.exists()) {
            saveOrgDir.mkdirs();
        }
        File fileDir = new File(Constants.ACTIVITY_FILES);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File applyDir = new File(Constants.ACTIVITY_APPLY);
        if (!applyDir.exists()) {
            applyDir.mkdirs();
        }

        // Clears the stored activity id on every process start, so an id written in an earlier run
        // is not read back.
        setActivityId("");

        // getProcessName returns null when no running process matches, and equals(null) is false,
        // so player setup is skipped then as well as in secondary processes.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (getApplicationInfo().packageName.equals(processName)) {
            // Mode 0 is Context.MODE_PRIVATE. The host type is stored under the key "host" and
            // reads as 1 when it was never stored.
            SharedPreferences settings = getSharedPreferences("host", 0);
            int group = settings.getInt("host", 1);

            // A failure anywhere in player setup is printed and swallowed, so the app still
            // finishes starting.
            try {
                //设置当前运行环境。
                LeCloudPlayerConfig.setHostType(group);
                //CMF核心服务初始化
                LeCloudPlayerConfig.init(getApplicationContext());

                // Of these callbacks, only a lost connection does anything: it initialises the
                // player config again.
                LeCloudPlayerConfig.setmInitCmfListener(new OnInitCmfListener() {
                    @Override
                    public void onCdeStartSuccess() {

                    }

                    @Override
                    public void onCdeStartFail() {

                    }

                    @Override
                    public void onCmfCoreInitSuccess() {

                    }

                    @Override
                    public void onCmfCoreInitFail() {

                    }

                    @Override
                    public void onCmfDisconnected() {
                        // Re-initialising may itself fail; the exception is printed so the
                        // callback does not crash the app.
                        try {
                            LeCloudPlayerConfig.init(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Finds this process's name by matching the pid against the running-process list. Returns null
     * when the list is unavailable or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

	public static MyApplication getInstance() {
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}



	/**
	 * Prunes finishing screens with the iterator's own remove, which avoids a
	 * ConcurrentModificationException while walking the list. Duplicates are not checked, so
	 * adding the same screen twice stores it twice.
	 */
	public void addActivity(Activity act) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityStack.add(act);
	}

	/**
	 * Calls finish on each registered screen in the order they were added, then empties the list
	 * so later registrations start fresh.
	 */
	public void finishAllActivities() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}

    /**
     * 获取登陆后缓存的用户id
     * Named getCurrentUserId, as most callers call it: a static getUserId() cannot be compiled
     * against the full framework, whose ContextWrapper has an instance getUserId().
     *
     * @return 登陆用户的id
     */
    public static String getCurrentUserId() {
        return dataManager.getUserId();
    }

    /**
     * 设置用户id
     *
     * @param userId 登陆用户的id
     */
    public static void setUserId(String userId) {
        dataManager.setUserId( userId);
    }

    public static String getUserName() {
        return dataManager.getUserName();
    }

    public static void setUserName(String userName) {
        dataManager.setUserName( userName);
    }

    public static String getUserIcon() {
        return dataManager.getUserIcon();
    }

    public static void setUserIcon(String userIcon) {
        dataManager.setUserIcon( userIcon);
    }

    public static String getLoginSig() {
        return dataManager.getLoginSig();
    }

    public static void setLoginSig(String sig) {
        dataManager.setLoginSig( sig);
    }

    public static void setUserStatus(String userStatus) {
        dataManager.setUserStatus( userStatus);
    }

    public static String getChatWith() {
        return dataManager.getChatWith();
    }

    public static void setChatWith(String identifier) {
        dataManager.setChatWith( identifier);
    }

    public static LoginUserModel getLoginUserModel() {
        return dataManager.getLoginUserModel();
    }

    public static void setLoginUserModel(LoginUserModel model) {
        // Storing a new login user resets points to "-1", so getPoints reports no score until
        // setPoints is called for this user.
        dataManager.setLoginUserModel( model);
        points = "-1";
    }

    public static String getLoginUserName() {
        return dataManager.getLoginUserName();
    }

    public static void setLoginUserName(String loginUserName) {
        dataManager.setLoginUserName( loginUserName);
    }

    public static void setLoginUserPwd(String loginUserPwd) {
        dataManager.setLoginUserPwd( loginUserPwd);
    }

    /**
     * The setter takes JSON text that the caller has already serialised; the getter is given a
     * Gson to turn the stored text back into a model.
     */
    public static JiangTopModel getJiangTop(Gson gson) {
        return dataManager.getJiangTop( gson);
    }

    public static void setJiangTopJson(String jiangTopJson) {
        dataManager.setJiangTopJson( jiangTopJson);
    }

    public static List<JiangTopModel> getJiangList(Gson gson) {
        return dataManager.getJiangList( gson);
    }

    public static void setJiangListJson(String jianListJson) {
        dataManager.setJiangListJson( jianListJson);
    }

    public static List<LetterPosModel> getLetterPosList(Gson gson) {
        return dataManager.getLetterPosList( gson);
    }

    /**
     * Unlike the JSON setters above, this one takes the list and the Gson and leaves serialising
     * to the preferences wrapper.
     */
    public static void setLetterPosList(Gson gson, List<LetterPosModel> letterPosList) {
        dataManager.setLetterPosList( gson, letterPosList);
    }

    public static String getLastDynamicNewMsgIcon() {
        return dataManager.getLastDynamicNewMsgIcon();
    }

    public static void setLastDynamicNewMsgIcon(String icon) {
        dataManager.setLastDynamicNewMsgIcon( icon);
    }

    public static String getIsAuth() {
        return dataManager.getIsAuth();
    }

    public static void setIsAuth(String isAuth) {
        dataManager.setIsAuth( isAuth);
    }

    public static String getNewMsgNotificationType() {
        return dataManager.getNewMsgNotificationType();
    }

    public static void setNewMsgNotificationType(String newMsgNotificationType) {
        dataManager.setNewMsgNotificationType( newMsgNotificationType);
    }

    public static long getRefreshTime() {
        return dataManager.getRefreshTime();
    }

    public static void setRefreshTime(long time) {
        dataManager.setRefreshTime( time);
    }

    public static String getNewVersion() {
        return dataManager.getNewVersion();
    }

    public static void setNewVersion(String newVersion) {
        dataManager.setNewVersion( newVersion);
    }

    public static String getMyClassesCount() {
        return dataManager.getMyClassesCount();
    }

    public static void setMyClassesCount(String myClassesCount) {
        dataManager.setMyClassesCount( myClassesCount);
    }

    public static String getMyClassesData() {
        return dataManager.getMyClassesData();
    }

    public static void setMyClassesData(String myClassesData) {
        dataManager.setMyClassesData( myClassesData);
    }

    public static String getMyPoints() {
        return dataManager.getMyPoints();
    }

    public static void setMyPoints(String myPoints) {
        dataManager.setMyPoints( myPoints);
    }

    public static String getLastDynamicNewMsgIconAlt() {
        return dataManager.getLastDynamicNewMsgIconAlt();
    }

    public static void setLastDynamicNewMsgIconAlt(String icon) {
        dataManager.setLastDynamicNewMsgIconAlt( icon);
    }

    public static String getMainCommunityModel() {
        return dataManager.getMainCommunityModel();
    }

    public static void setMainCommunityModel(String communityModel) {
        dataManager.setMainCommunityModel( communityModel);
    }

    /**
     * Topic lists are stored per community id; each id has its own entry, which is read back by
     * the same id.
     */
    public static String getMainCommunityTopicList(String communityId) {
        return dataManager.getMainCommunityTopicList(communityId);
    }

    public static void setMainCommunityTopicList(String communityId, String topicList) {
        dataManager.setMainCommunityTopicList( communityId, topicList);
    }

    public static String getMoreCommunityList() {
        return dataManager.getMoreCommunityList();
    }

    public static void setMoreCommunityList(String communityList) {
        dataManager.setMoreCommunityList( communityList);
    }

    public static String getCommunitySignData() {
        return dataManager.getCommunitySignData();
    }

    public static void setCommunitySignData(String communitySignData) {
        dataManager.setCommunitySignData( communitySignData);
    }

    public static String getDefaultCommunityId() {
        return dataManager.getDefaultCommunityId();
    }

    public static void setDefaultCommunityId(String defaultCommunityId) {
        dataManager.setDefaultCommunityId( defaultCommunityId);
    }

    public static int getVersionCode() {
        return dataManager.getVersionCode();
    }

    /**
     * 保存app版本
     *
     * @param versionCode 本地版本
     */
    public static void setVersionCode(int versionCode) {
        dataManager.setVersionCode( versionCode);
    }

    public static void setContactLastRefreshTime(long lastRefreshTime) {
        dataManager.setContactLastRefreshTime( lastRefreshTime);
    }

    public static long getDiscoveryLastRefreshTime() {
        return dataManager.getDiscoveryLastRefreshTime();
    }

    public static void setDiscoveryLastRefreshTime(long discoverylastRefreshTime) {
        dataManager.setDiscoveryLastRefreshTime( discoverylastRefreshTime);
    }

    public static String getActivityTempContent() {
        return dataManager.getActivityTempContent();
    }

    public static void setActivityTempContent(String content) {
        dataManager.setActivityTempContent( content);
    }

    public static String getArticleTempContent() {
        return dataManager.getArticleTempContent();
    }

    public static void setArticleTempContent(String content) {
        dataManager.setArticleTempContent( content);
    }

    public static String getActivityId() {
        return dataManager.getActivityId();
    }

    public static void setActivityId(String activityId) {
        dataManager.setActivityId( activityId);
    }

    public static String getSignDataUrl() {
        return dataManager.getSignDataUrl();
    }

    public static void setSignDataUrl(String signDataUrl) {
        dataManager.setSignDataUrl( signDataUrl);
    }

    /**
     * volatile so a value set on one thread is seen by getFlag on any other thread without extra
     * locking.
     */
    private volatile boolean isFlagSet = false;

    public boolean getFlag() {
        return isFlagSet;
    }

    public void setFlag(boolean flag) {
        isFlagSet = flag;
    }

    public static void setCommunityLastRefreshTime(String communityLastRefreshTime) {
        dataManager.setCommunityLastRefreshTime( communityLastRefreshTime);
    }

    /**
     * This getter and the four after it all return the stored user id, as getCurrentUserId does.
     * saveUserId and setUid write that same value.
     */
    public static String getCurrentUid() {
        return dataManager.getUserId();
    }

    public static String getLoginUserId() {
        return dataManager.getUserId();
    }

    public static String getUid() {
        return dataManager.getUserId();
    }

    public static String getImUserId() {
        return dataManager.getUserId();
    }

    public static String getInviterId() {
        return dataManager.getUserId();
    }

    public static void saveUserId(String userId) {
        dataManager.setUserId( userId);
    }

    public static void setUid(String userId) {
        dataManager.setUserId( userId);
    }

    /**
     * All four getters read the same stored login model as getLoginUserModel.
     */
    public static LoginUserModel getLoginUser() {
        return dataManager.getLoginUserModel();
    }

    public static LoginUserModel getCurrentUser() {
        return dataManager.getLoginUserModel();
    }

    public static LoginUserModel getUserInfo() {
        return dataManager.getLoginUserModel();
    }

    public static LoginUserModel getLoginInfo() {
        return dataManager.getLoginUserModel();
    }

    public static void setLoginUser(LoginUserModel model) {
        // Resets points to "-1" just as setLoginUserModel does, and saveLoginUser below does the
        // same, so no setter of the login model keeps an old score.
        dataManager.setLoginUserModel( model);
        points = "-1";
    }

    public static void saveLoginUser(LoginUserModel model) {
        dataManager.setLoginUserModel( model);
        points = "-1";
    }

    public static String getRealName() {
        // Reads and writes the same stored value as getUserName and setUserName.
        return dataManager.getUserName();
    }

    public static void setRealName(String realName) {
        dataManager.setUserName( realName);
    }

    public static String getUserLogin() {
        // Every name from here to setAccount reads or writes the single stored login name.
        return dataManager.getLoginUserName();
    }

    public static void setUserLogin(String loginUserName) {
        dataManager.setLoginUserName( loginUserName);
    }

    public static void setUsername(String loginUserName) {
        dataManager.setLoginUserName( loginUserName);
    }

    public static void saveUsername(String loginUserName) {
        dataManager.setLoginUserName( loginUserName);
    }

    public static void setAccount(String loginUserName) {
        dataManager.setLoginUserName( loginUserName);
    }

    public static void setPassword(String loginUserPwd) {
        // The three password setters all write the one stored password; no getter for it appears
        // in this class.
        dataManager.setLoginUserPwd( loginUserPwd);
    }

    public static void savePassword(String loginUserPwd) {
        dataManager.setLoginUserPwd( loginUserPwd);
    }

    public static void setSavedPassword(String loginUserPwd) {
        dataManager.setLoginUserPwd( loginUserPwd);
    }

    // The callers of these four use the value as the user's own avatar URL.
    public static String getIcon() {
        return dataManager.getUserIcon();
    }

    public static String getUserAvatar() {
        return dataManager.getUserIcon();
    }

    public static String getImageDomain() {
        return dataManager.getUserIcon();
    }

    public static String getUploadToken() {
        return dataManager.getUserIcon();
    }

    public static void setUploadToken(String userIcon) {
        dataManager.setUserIcon( userIcon);
    }

    public static String getUserSig() {
        // These four names share the stored login signature with getLoginSig and setLoginSig.
        return dataManager.getLoginSig();
    }

    public static void setUserSig(String sig) {
        dataManager.setLoginSig( sig);
    }

    public static void setToken(String sig) {
        dataManager.setLoginSig( sig);
    }

    public static void setUserToken(String sig) {
        dataManager.setLoginSig( sig);
    }

    public static void setLoginState(String userStatus) {
        // Both write the stored user status, the same one that setUserStatus writes.
        dataManager.setUserStatus( userStatus);
    }

    public static void setLoginFlag(String userStatus) {
        dataManager.setUserStatus( userStatus);
    }

    public static String getAuthStatus() {
        // Two getters and one setter for the single stored auth value behind getIsAuth.
        return dataManager.getIsAuth();
    }

    public static String getVerifyState() {
        return dataManager.getIsAuth();
    }

    public static void setAuthState(String isAuth) {
        dataManager.setIsAuth( isAuth);
    }

    public static String getNotificationState() {
        // All four names share the stored notification type with getNewMsgNotificationType.
        return dataManager.getNewMsgNotificationType();
    }

    public static String getNotifySetting() {
        return dataManager.getNewMsgNotificationType();
    }

    public static void setNotificationState(String newMsgNotificationType) {
        dataManager.setNewMsgNotificationType( newMsgNotificationType);
    }

    public static void setNotifySetting(String newMsgNotificationType) {
        dataManager.setNewMsgNotificationType( newMsgNotificationType);
    }

    public static void setCurrentChatUser(String identifier) {
        // Both write the stored chat partner that getChatWith returns.
        dataManager.setChatWith( identifier);
    }

    public static void setCurrentPeer(String identifier) {
        dataManager.setChatWith( identifier);
    }

    /** The score fetched in this run since the login user was last stored; "-1" until then. */
    private static String points = "-1";

    public static String getPoints() {
        // Returns the in-memory score, or "-1" when none has been set since the login user was
        // last stored.
        return points;
    }

    public static void setPoints(String myPoints) {
        // Keeps the value in memory only; it is lost when the process ends and reset by any
        // login-model setter.
        points = myPoints;
    }

    public static String getClassCount() {
        // These four getters return the same stored class count, so any flag read through them is
        // just that count text.
        return dataManager.getMyClassesCount();
    }

    public static String getClassState() {
        return dataManager.getMyClassesCount();
    }

    public static String getMyClassFlag() {
        return dataManager.getMyClassesCount();
    }

    public static String getJoinClassFlag() {
        return dataManager.getMyClassesCount();
    }

    public static void setClassCount(String myClassesCount) {
        dataManager.setMyClassesCount( myClassesCount);
    }

    public static void saveClassCount(String myClassesCount) {
        dataManager.setMyClassesCount( myClassesCount);
    }

    public static String getClassesJson() {
        // Both getters and both setters share the stored classes data behind getMyClassesData.
        return dataManager.getMyClassesData();
    }

    public static String getCachedClassesJson() {
        return dataManager.getMyClassesData();
    }

    public static void setClassesJson(String myClassesData) {
        dataManager.setMyClassesData( myClassesData);
    }

    public static void saveClassesJson(String myClassesData) {
        dataManager.setMyClassesData( myClassesData);
    }

    public static String getCommunityCache() {
        // Three getters and one saver for the single stored community list behind
        // getMoreCommunityList.
        return dataManager.getMoreCommunityList();
    }

    public static String getMyCommunities() {
        return dataManager.getMoreCommunityList();
    }

    public static String getCommunityJson() {
        return dataManager.getMoreCommunityList();
    }

    public static void saveCommunityCache(String communityList) {
        dataManager.setMoreCommunityList( communityList);
    }

    public static String getCachedTopics(String communityId) {
        // Per-community topic aliases; each takes the community id that selects the entry, as
        // getMainCommunityTopicList does.
        return dataManager.getMainCommunityTopicList(communityId);
    }

    public static String getTopicCache(String communityId) {
        return dataManager.getMainCommunityTopicList(communityId);
    }

    public static String getTopicListCache(String communityId) {
        return dataManager.getMainCommunityTopicList(communityId);
    }

    public static void setCachedTopics(String communityId, String topicList) {
        dataManager.setMainCommunityTopicList( communityId, topicList);
    }

    public static void setTopicCache(String communityId, String topicList) {
        dataManager.setMainCommunityTopicList( communityId, topicList);
    }

    public static void saveTopicListCache(String communityId, String topicList) {
        dataManager.setMainCommunityTopicList( communityId, topicList);
    }

    public static String getCachedSignInfo() {
        // getLevelCache and saveLevelCache use the same stored community sign data as the
        // sign-cache names.
        return dataManager.getCommunitySignData();
    }

    public static String getSignCache() {
        return dataManager.getCommunitySignData();
    }

    public static String getLevelCache() {
        return dataManager.getCommunitySignData();
    }

    public static void setCachedSignInfo(String communitySignData) {
        dataManager.setCommunitySignData( communitySignData);
    }

    public static void setSignCache(String communitySignData) {
        dataManager.setCommunitySignData( communitySignData);
    }

    public static void saveLevelCache(String communitySignData) {
        dataManager.setCommunitySignData( communitySignData);
    }

    public static String getSignPath() {
        // Both setters write the stored sign data URL that getSignDataUrl returns.
        return dataManager.getSignDataUrl();
    }

    public static void setSignPath(String signDataUrl) {
        dataManager.setSignDataUrl( signDataUrl);
    }

    public static void saveSignPath(String signDataUrl) {
        dataManager.setSignDataUrl( signDataUrl);
    }

    public static String getSignDate() {
        // setLevelDate writes the same stored sign date as setSignDate and saveSignDate.
        return dataManager.getSignDate();
    }

    public static void setSignDate(String signDate) {
        dataManager.setSignDate( signDate);
    }

    public static void saveSignDate(String signDate) {
        dataManager.setSignDate( signDate);
    }

    public static void setLevelDate(String signDate) {
        dataManager.setSignDate( signDate);
    }

    public static String getCachedCommunityId() {
        // All three return the stored default community id.
        return dataManager.getDefaultCommunityId();
    }

    public static String getHomeCommunityId() {
        return dataManager.getDefaultCommunityId();
    }

    public static String getSignCommunityId() {
        return dataManager.getDefaultCommunityId();
    }

    public static void setCommunityRefreshTime(long communityLastRefreshTime) {
        // Converts the time to decimal text before storing, so 1500 becomes "1500", the form
        // setCommunityLastRefreshTime accepts.
        dataManager.setCommunityLastRefreshTime( communityLastRefreshTime + "");
    }

    public static long getLastCommunityLoadTime() {
        // Shares storage with the discovery refresh time, so a value written under either name is
        // read back under both.
        return dataManager.getDiscoveryLastRefreshTime();
    }

    public static void setLastCommunityLoadTime(long discoverylastRefreshTime) {
        dataManager.setDiscoveryLastRefreshTime( discoverylastRefreshTime);
    }

    public static JiangTopModel getTopModel(Gson gson) {
        // Aliases of the ranking accessors above: the getters decode with the given Gson and the
        // savers store JSON text.
        return dataManager.getJiangTop( gson);
    }

    public static List<JiangTopModel> getTopList(Gson gson) {
        return dataManager.getJiangList( gson);
    }

    public static void saveTopData(String jiangTopJson) {
        dataManager.setJiangTopJson( jiangTopJson);
    }

    public static void saveJiangList(String jiangListJson) {
        dataManager.setJiangListJson( jiangListJson);
    }

    public static void saveListData(String jiangListJson) {
        dataManager.setJiangListJson( jiangListJson);
    }

    public static List<LetterPosModel> getLetterPositions(Gson gson) {
        // Two loaders and two savers for the one stored letter-position list.
        return dataManager.getLetterPosList( gson);
    }

    public static List<LetterPosModel> loadLetterPositions(Gson gson) {
        return dataManager.getLetterPosList( gson);
    }

    public static void saveLetterPositions(Gson gson, List<LetterPosModel> letterPosList) {
        dataManager.setLetterPosList( gson, letterPosList);
    }

    public static void saveLetterPosModels(Gson gson, List<LetterPosModel> letterPosList) {
        dataManager.setLetterPosList( gson, letterPosList);
    }

    public static void setLatestVersionCode(String newVersion) {
        // Writes the stored new-version text that getNewVersion returns; the int version code is
        // stored separately.
        dataManager.setNewVersion( newVersion);
    }

    public static String getDraft() {
        // The draft aliases share storage with the activity temporary content.
        return dataManager.getActivityTempContent();
    }

    public static void setDraft(String content) {
        dataManager.setActivityTempContent( content);
    }

    public static String getArticleDraft() {
        // The article draft is stored apart from the activity draft above, so saving one leaves
        // the other intact.
        return dataManager.getArticleTempContent();
    }

    public static void setArticleDraft(String content) {
        dataManager.setArticleTempContent( content);
    }

    // The id of the article being shared, read back when WeChat reports the share.
    public static String getShareArticleId() {
        return dataManager.getActivityId();
    }

    public static void setShareArticleId(String activityId) {
        // Each of these share methods writes the same stored activity id as setActivityId, the one
        // onCreate clears at every start.
        dataManager.setActivityId( activityId);
    }

    public static void onArticleShared(String activityId) {
        dataManager.setActivityId( activityId);
    }

    public static void onShareSuccess(String activityId) {
        dataManager.setActivityId( activityId);
    }

    public static void recordShare(String activityId) {
        dataManager.setActivityId( activityId);
    }

    public static void reportShare(String activityId) {
        dataManager.setActivityId( activityId);
    }

    public static void setDynamicUserIcon(String icon) {
        // Both write the stored icon of the last new dynamic message.
        dataManager.setLastDynamicNewMsgIcon( icon);
    }

    public static void setNewMsgTip(String icon) {
        dataManager.setLastDynamicNewMsgIcon( icon);
    }

    public static void setCommunityUserIcon(String icon) {
        // Writes the alternate stored icon, kept apart from the dynamic-message icon.
        dataManager.setLastDynamicNewMsgIconAlt( icon);
    }

    /**
     * Registers a receiver for the app's own actions as not exported, so broadcasts from other
     * apps don't reach it; apps targeting API 34 must pass an export flag on Android 14 and up.
     * The flag exists from API 33; older releases take the two-argument form.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

}
