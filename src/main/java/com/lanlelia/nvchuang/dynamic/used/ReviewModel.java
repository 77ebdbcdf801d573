/*
 * Public-field record for one comment on a dynamic. A type of "0" marks a plain comment, and any
 * other value is shown as a reply to replyName. toString leaves out remark and labels itself
 * DynamicReviewModel.
 */
package com.lanlelia.nvchuang.dynamic.used;

public class ReviewModel{
	
	public String reviewId;
	public String topicId;
	public String authorId;
	public String authorName;
	public String authorIcon;
	public String replyId;
	public String replyName;
	public String replyIcon;
	public String content;
	public String addTime;
	public String type;
	public String remark;
			
	
	@Override
	public String toString() {
		return "DynamicReviewModel [_id=" + reviewId + ", topic_id=" + topicId + ", author_id="
			+ authorId + ", author_name=" + authorName + ", author_icon=" + authorIcon + ", reply_id="
			+ replyId + ", reply_name=" + replyName + ", reply_icon=" + replyIcon + ", content=" + content
			+ ", add_time=" + addTime + ", type=" + type + "]";
	}
	
}
