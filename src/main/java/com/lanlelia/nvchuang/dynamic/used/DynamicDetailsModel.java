/*
 * Data holder for one dynamic post as shown on its details screen: its text, author profile,
 * counters, image URLs, web link fields and the comment list. Most fields can only be read. The
 * praise count, comment count and praised flag also have setters, so a screen can update them in
 * place after a like or a comment. Every counter and flag is kept as a String, so a caller must
 * parse it before doing any arithmetic.
 */
package com.lanlelia.nvchuang.dynamic.used;

import com.lanlelia.nvchuang.community.used.MySchoolModel;
import com.lanlelia.nvchuang.community.used.RemarksModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情模型
 *
 */
public class DynamicDetailsModel {
	
	/**
	 * 动态id
	 */
	private String id;
	
	/**
	 * 动态内容
	 */
	private String content;
	
	/**
	 * 动态作者ID
	 */
	private String authorId;
	
	/**
	 * 动态用户名
	 */
	private String userName;
	
	/**
	 * 用户头像
	 */
	private String userIcon;
	
	/**
	 * 用户公司
	 */
	private String userCompany;
	
	/**
	 * 用户职位
	 */
	private String userJob;
	
	/**
	 * 校园模型
	 */
	private List<MySchoolModel> school;
	
	/**
	 * 动态类型
	 */
	private String type;
	
	/**
	 * 分享次数
	 */
	private String shareCount;
	
	/**
	 * 点赞次数
	 */
	private String praiseCount;
	
	/**
	 * 评论次数
	 */
	private String commentCount;

	/**
	 * 动态图片集
	 */
	private List<String> imgUrls;
	
	/**
	 * 动态添加时间
	 */
	private String addTime;
	
	/**
	 * 动态是否被赞
	 */
	private String isPraise;
	
	/**
	 * 阅读次数
	 */
	private String readCount;
	
	/**
	 * 网页标题
	 */
	private String title;
	
	/**
	 * 网页地址
	 */
	private String wapUrl;
	
	/**
	 * 校园简称
	 */
	private String schoolShortName;
	
	/**
	 * 评论集
	 */
	private List<RemarksModel> remarksList = new ArrayList<RemarksModel>();
	
	
	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserCompany() {
		return userCompany;
	}

	public String getUserJob() {
		return userJob;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	/**
	 * The count is stored as text, so a caller that adds one must parse the value, add to it and
	 * store the new text here.
	 */
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	
	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Takes the praised flag as a String, the same form that getIsPraise returns.
	 */
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	
	public List<String> getImgUrls() {
		return imgUrls;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public String getReadCount() {
		return readCount;
	}

	public String getTitle() {
		return title;
	}

	public String getSchoolShortName() {
		return schoolShortName;
	}
	
	public String getWapUrl() {
		return wapUrl;
	}

	/**
	 * Returns the model's own list rather than a copy, so anything added to or removed from the
	 * result changes this model.
	 */
	public List<RemarksModel> getRemarks() {
		return remarksList;
	}

	/**
	 * The school, type and shareCount fields have no getters and can be seen only in this output,
	 * which labels them with underscore names that differ from the field names.
	 */
	@Override
	public String toString() {
		return "DynamicDetailsModel [_id=" + id + ", content=" + content
				+ ", author_id=" + authorId + ", user_name=" + userName
				+ ", user_icon=" + userIcon + ", user_company=" + userCompany
				+ ", user_job=" + userJob + ", school=" + school + ", type="
				+ type + ", share_count=" + shareCount + ", praise_count="
				+ praiseCount + ", comment_count=" + commentCount
				+ ", img_url=" + imgUrls
				+ ", add_time=" + addTime + ", is_praise=" + isPraise
				+ ", read_count=" + readCount + ", title=" + title
				+ ", wap_url=" + wapUrl + ", school_short_name="
				+ schoolShortName + ", remarks_an=" + remarksList + "]";
	}
	
}
