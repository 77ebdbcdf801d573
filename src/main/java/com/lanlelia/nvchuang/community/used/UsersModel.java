/*
 * Serializable user record: an id, company, icon, job, name, phone, add time, school list and
 * short school name, plus a check flag, sort letters and pinyin.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;
import java.util.ArrayList;

public class UsersModel implements Serializable {

	private String _id;

	private String user_company;

	private String user_icon;

	private String user_job;

	private String user_name;

	private ArrayList<SchoolModel> school;

	private String user_phone;

	private String add_time;

	private String school_short_name;

	private boolean isCheck;

	private String sortLetters;

	private String pinyin;

}
