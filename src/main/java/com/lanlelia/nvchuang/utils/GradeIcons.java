/*
 * Maps a member grade number to its level badge drawable in the mipmap resources.
 */
package com.lanlelia.nvchuang.utils;

import com.lanlelia.nvchuang.R;

public class GradeIcons {
	/**
	 * 根据grade获取对应的等级icon
	 */
	public static int getGradeIcon(int grade){
		// Grades 1 through 18 pick the matching icon_grade_lv badge. Any other value, such as 0, a
		// negative number or 19, matches no case and keeps this lv1 default, so it shares grade
		// 1's icon.
		int result = R.mipmap.icon_grade_lv1;
		switch (grade) {
		case 1:
			result = R.mipmap.icon_grade_lv1;
			break;
		case 2:
			result = R.mipmap.icon_grade_lv2;
			break;
		case 3:
			result = R.mipmap.icon_grade_lv3;
			break;
		case 4:
			result = R.mipmap.icon_grade_lv4;
			break;
		case 5:
			result = R.mipmap.icon_grade_lv5;
			break;
		case 6:
			result = R.mipmap.icon_grade_lv6;
			break;
		case 7:
			result = R.mipmap.icon_grade_lv7;
			break;
		case 8:
			result = R.mipmap.icon_grade_lv8;
			break;
		case 9:
			result = R.mipmap.icon_grade_lv9;
			break;
		case 10:
			result = R.mipmap.icon_grade_lv10;
			break;
		case 11:
			result = R.mipmap.icon_grade_lv11;
			break;
		case 12:
			result = R.mipmap.icon_grade_lv12;
			break;
		case 13:
			result = R.mipmap.icon_grade_lv13;
			break;
		case 14:
			result = R.mipmap.icon_grade_lv14;
			break;
		case 15:
			result = R.mipmap.icon_grade_lv15;
			break;
		case 16:
			result = R.mipmap.icon_grade_lv16;
			break;
		case 17:
			result = R.mipmap.icon_grade_lv17;
			break;
		case 18:
			result = R.mipmap.icon_grade_lv18;
			break;
		}
		
		return result;
	}
}
