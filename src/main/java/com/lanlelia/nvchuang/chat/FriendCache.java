/*
 * A lazily created singleton for user and friend data. It holds a map of user info keyed by id, a
 * list of friend ids, several string caches and sync settings. Only the current user id and the
 * user info map are exposed.
 */
package com.lanlelia.nvchuang.chat;

import com.tencent.TIMFriendAllowType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCache {
	private static final String TAG = FriendCache.class.getSimpleName();
	private static FriendCache instance;
	//用户信息
	private String currentUserId = null;
	
	//默认好友验证方式
	private TIMFriendAllowType allowType = null;
	private long lastSyncTime = 0;

	//用户资料信息
	private Map<String, UserInfo2> userInfos = new HashMap<>();
	//好友id
	private List<String> friendIds = new ArrayList<>();
	
	private Map<String,Object> cache = new HashMap<>();
	private Map<String, String> remarkCache = new HashMap<>();
	private Map<String, String> nicknameCache = new HashMap<>();
	private Map<String, String> avatarCache = new HashMap<>();
	
	/**
	 * This constructor is package-private, so code outside this package has to go through
	 * getInstance.
	 */
	FriendCache(){
		
	}
	
	public static FriendCache getInstance(){
		if (instance == null) {
			instance = new FriendCache();
		}
		return instance;
	}
	
	public Map<String, UserInfo2> getUserInfos(){
		// The live map is returned, so changes the caller makes to it alter the cache itself.
		return userInfos;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}
}
