/*
 * Holds one lecture entry for the top of the screen: id, status, teacher name, title, picture,
 * class time, video, intro text, an is_ope value, and enrollment and detail URLs. All fields are
 * private and there are no setters, so values can only be filled by reflection. enroll_url, video
 * and intro_txt also have no getter and appear only in toString.
 */
package com.lanlelia.nvchuang.responseModel;

/**
 * 顶部讲座结果
 */
public class JiangTopModel {

	private String id;
	
	private String enroll_url;
	
	private String status;
	
	private String teacher_name;
	
	private String name;

	private String pic;

	/**
	 * The class time stays a raw String. It is not parsed here.
	 */
	private String schooltime;

	private String video;

	private String intro_txt;

	private String is_ope;

	private String detail_url;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getTeacherName() {
		return teacher_name;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getSchooltime() {
		return schooltime;
	}

	public String getIsOpe() {
		return is_ope;
	}

	public String getDetailUrl() {
		return detail_url;
	}

	@Override
	public String toString() {
		return "JiangTopModel{" +
				"id='" + id + '\'' +
				", enroll_url='" + enroll_url + '\'' +
				", status='" + status + '\'' +
				", teacher_name='" + teacher_name + '\'' +
				", name='" + name + '\'' +
				", pic='" + pic + '\'' +
				", schooltime='" + schooltime + '\'' +
				", video='" + video + '\'' +
				", intro_txt='" + intro_txt + '\'' +
				", is_ope='" + is_ope + '\'' +
				", detail_url='" + detail_url + '\'' +
				'}';
	}

}
