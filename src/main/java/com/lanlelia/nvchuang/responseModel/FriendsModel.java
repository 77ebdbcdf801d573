/*
 * Holds one person's contact entry: job, icon, user id, the pinyin of the name and its first
 * letter, company, real name, representative, school, an authentication value and phone, plus a
 * selection flag. The alias getters and setters lower down read and write the same fields as the
 * primary accessors, so a value set under one name is returned under the other. Phone and
 * is_authenticate have getters but no setters, and representative and school have no accessors at
 * all, so outside this class only reflection can fill them.
 */
package com.lanlelia.nvchuang.responseModel;

import com.lanlelia.nvchuang.model.SchoolModel;

import java.io.Serializable;

/**
 * 用户返回结果
 */
public class FriendsModel implements Serializable {

	private String job;

	private String icon;

	private String user_id;

	/**
	 * Shares storage with getLetter and setLetter. In the same way, pyin is shared with getPinyin
	 * and setPinyin.
	 */
	private String pyin_first;

	private String pyin;

	private String company;

	private String real_name;

	/**
	 * Only toString reads representative and school. Nothing in this class sets them.
	 */
	private String representative;

	/**
	 * A selection flag held next to the person's data. setChecked and isChecked are its only
	 * accessors, and toString prints it.
	 */
	private boolean isChecked;
	
	private SchoolModel school;

	private String is_authenticate;

	private String phone;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public String getPyinFirst() {
		return pyin_first;
	}

	public void setPyinFirst(String pyin_first) {
		this.pyin_first = pyin_first;
	}

	public String getPyin() {
		return pyin;
	}

	public void setPyin(String pyin) {
		this.pyin = pyin;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRealName() {
		return real_name;
	}

	public void setRealName(String real_name) {
		this.real_name = real_name;
	}

	public String getIsAuthenticate() {
		return is_authenticate;
	}

	@Override
	public String toString() {
		// Prints every field except phone, which is the one value this method leaves out.
		return "FriendsModel{" +
				"job='" + job + '\'' +
				", icon='" + icon + '\'' +
				", user_id='" + user_id + '\'' +
				", pyin_first='" + pyin_first + '\'' +
				", pyin='" + pyin + '\'' +
				", company='" + company + '\'' +
				", real_name='" + real_name + '\'' +
				", representative='" + representative + '\'' +
				", isChecked=" + isChecked +
				", school=" + school +
				", is_authenticate='" + is_authenticate + '\'' +
				'}';
	}

	// The same fields under the names DService and LocalDataManager use.
	public String getUid() {
		// Returns the same user_id as getUserId. There is no setUid, so writes go through
		// setUserId.
		return user_id;
	}

	public String getName() {
		return real_name;
	}

	/**
	 * Writes real_name, so getRealName also sees the new value.
	 */
	public void setName(String real_name) {
		this.real_name = real_name;
	}

	public String getHeadImg() {
		return icon;
	}

	public String getPosition() {
		return job;
	}

	/**
	 * Writes job, the same field that getJob returns.
	 */
	public void setPosition(String job) {
		this.job = job;
	}

	public String getPinyin() {
		return pyin;
	}

	public void setPinyin(String pyin) {
		this.pyin = pyin;
	}

	public String getLetter() {
		return pyin_first;
	}

	public void setLetter(String pyin_first) {
		this.pyin_first = pyin_first;
	}

	public String getPhone() {
		return phone;
	}
}
