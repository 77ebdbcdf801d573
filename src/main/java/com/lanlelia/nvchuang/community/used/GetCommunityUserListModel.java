/*
 * One member row for the member list, with getters only and no setters or constructor;
 * MemberListCloudCommnityAdapter hides the captain label when getLevel is "0".
 */
package com.lanlelia.nvchuang.community.used;

public class GetCommunityUserListModel {
	private String user_icon;
	private String user_name;
	private String school_short_name;
	private String level;
	private String user_id;
	private String user_phone;
	private String member_id;
	private String level_name;
	public  String getUserIcon(){
		return user_icon;
	}
	public String getUserName(){
		return user_name;
	}
	public String getSchoolShortName(){
		return school_short_name;
	}
	public String getLevel(){
		return level;
	}
	public String getUserId(){
		return user_id;
	}
	public String getMemberId(){
		return member_id;
	}
}
