/*
 * Holds one cloud class entry: class id, an is_has value, class name, member count and school id,
 * all as Strings. There are only getters, so instances are filled by reflection and nothing here
 * changes them afterwards.
 */
package com.lanlelia.nvchuang.responseModel;

/**
 * 云端班级通讯录
 */
public class YunClassesModel {

	private String class_id;

	private String is_has;

	private String class_name;

	private String num_people;

	private String school_id;

	public String getClassId() {
		return class_id;
	}

	public String getIsHas() {
		return is_has;
	}

	public String getClassName() {
		return class_name;
	}

	public String getNumPeople() {
		return num_people;
	}

	public String getSchoolId() {
		return school_id;
	}

	@Override
	public String toString() {
		return "YunClassesModel{" +
				"class_id='" + class_id + '\'' +
				", is_has='" + is_has + '\'' +
				", class_name='" + class_name + '\'' +
				", num_people='" + num_people + '\'' +
				", school_id='" + school_id + '\'' +
				'}';
	}

}
