/*
 * Holds one entry of the global address book, which is organised by school: pinyin and first
 * letter, school name, icon, id and member count, plus a user id, a phone and a type value. getId,
 * getName and getIcon and their setters are aliases that read and write the same school_id,
 * school_name and school_icon as the getSchool accessors. All values are Strings, so num_people
 * must be parsed before it can be used as a number.
 */
package com.lanlelia.nvchuang.responseModel;

/**
 * 获取全局通讯录结果
 */
public class GlobalContactModel {

	private String pyin_first;

	private String pyin;

	private String school_name;

	private String school_icon;

	/**
	 * Kept as text exactly as received. Nothing in this class converts or checks it.
	 */
	private String num_people;
	
	private String school_id;

	private String user_id;

	private String phone;

	/**
	 * Stored and returned unchanged. This class gives it no meaning.
	 */
	private String type;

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

	public String getSchoolName() {
		return school_name;
	}

	public void setSchoolName(String school_name) {
		this.school_name = school_name;
	}

	public String getSchoolIcon() {
		return school_icon;
	}

	public void setSchoolIcon(String school_icon) {
		this.school_icon = school_icon;
	}

	public String getNumPeople() {
		return num_people;
	}

	public void setNumPeople(String num_people) {
		this.num_people = num_people;
	}

	public String getSchoolId() {
		return school_id;
	}

	public void setSchoolId(String school_id) {
		this.school_id = school_id;
	}

	@Override
	public String toString() {
		// Leaves out user_id, phone and type, so two entries that differ only in those fields
		// print the same.
		return "GlobalContactModel{" +
				"pyin_first='" + pyin_first + '\'' +
				", pyin='" + pyin + '\'' +
				", school_name='" + school_name + '\'' +
				", school_icon='" + school_icon + '\'' +
				", num_people='" + num_people + '\'' +
				", school_id='" + school_id + '\'' +
				'}';
	}

	// The names LocalDataManager uses: id, name and icon are the school's.
	public String getId() {
		// Returns school_id, so getId and getSchoolId always agree.
		return school_id;
	}

	public void setId(String school_id) {
		this.school_id = school_id;
	}

	public String getName() {
		return school_name;
	}

	public void setName(String school_name) {
		this.school_name = school_name;
	}

	public String getIcon() {
		return school_icon;
	}

	public void setIcon(String school_icon) {
		this.school_icon = school_icon;
	}

	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
