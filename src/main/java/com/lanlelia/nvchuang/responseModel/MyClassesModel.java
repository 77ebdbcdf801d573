/*
 * Holds one entry of the user's class address book: ids for the record, school, class and
 * department, the school and class names and icon, begin year, representative, counts, an
 * authentication value, an invite URL and a status. There are no setters, so instances are filled
 * by reflection. id, department_id, school_num and is_authenticate have no getter and are visible
 * only through toString.
 */
package com.lanlelia.nvchuang.responseModel;

/**
 * 我的班级通讯录
 */
public class MyClassesModel {

	private String id;
	
	private String school_id;
	
	private String class_id;

	private String department_id;
	
	private String school_name;
	
	private String school_icon;
	
	private String class_name;
	
	/**
	 * Kept as text. No year arithmetic happens here.
	 */
	private String begin_year;
	
	private String representative;
	
	private String department_name;
	
	private String school_num;
	
	private String class_num;
	
	private String is_authenticate;
	
	private String invite_url;

	private String status;

	public String getSchoolId() {
		return school_id;
	}

	public String getClassId() {
		return class_id;
	}

	public String getSchoolName() {
		return school_name;
	}

	public String getSchoolIcon() {
		return school_icon;
	}

	public String getClassName() {
		return class_name;
	}

	public String getBeginYear() {
		return begin_year;
	}

	public String getRepresentative() {
		return representative;
	}

	public String getDepartmentName() {
		return department_name;
	}

	public String getClassNum() {
		return class_num;
	}

	public String getInviteUrl() {
		return invite_url;
	}

	@Override
	public String toString() {
		// status is the only field this method leaves out.
		return "MyClassesModel{" +
				"id='" + id + '\'' +
				", school_id='" + school_id + '\'' +
				", class_id='" + class_id + '\'' +
				", department_id='" + department_id + '\'' +
				", school_name='" + school_name + '\'' +
				", school_icon='" + school_icon + '\'' +
				", class_name='" + class_name + '\'' +
				", begin_year='" + begin_year + '\'' +
				", representative='" + representative + '\'' +
				", department_name='" + department_name + '\'' +
				", school_num='" + school_num + '\'' +
				", class_num='" + class_num + '\'' +
				", is_authenticate='" + is_authenticate + '\'' +
				", invite_url='" + invite_url + '\'' +
				'}';
	}

	public String getStatus() {
		return status;
	}
}
