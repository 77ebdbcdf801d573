/*
 * Holds a post's id, praise, comment and read counts and its praise flag, all as strings, and
 * offers setters only.
 */
package com.lanlelia.nvchuang.dynamic.used;

public class FinishDynamicModel {
	private String id;
	private String praiseCount;
	private String commentCount;
	private String isPraise;
	private String readCount;
	
	public void setId(String id) {
		this.id = id;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}
	/**
	 * The labels use snake_case names, with _id for id, rather than the field names.
	 */
	@Override
	public String toString() {
		return "FinishDynamicModel [_id=" + id + ", praise_count="
				+ praiseCount + ", comment_count=" + commentCount
				+ ", is_praise=" + isPraise + ", read_count=" + readCount + "]";
	}
	
}
