/*
 * Holds one post as a serializable record and also acts as its own Comparator: pinned posts sort
 * first, the rest newest first. Equality and hash code follow _id, so two instances with the same
 * id count as the same post in sets and in list lookups such as contains and remove. The nested
 * school and remark lists start empty instead of null.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 动态 Model
 */
public class DynamicModel implements Serializable, Comparator {

	private String _id;

	private String content;
	private String author_id;
	private String user_name;
	private String user_icon;
	private String user_company;
	private String user_job;
	private String share_count;
	private String praise_count;
	private String comment_count;
	private String add_time;
	private List<String> img_url;
	private String img_url_listString;
	private String type;
	private String is_praise;
public String getId() {
	return _id;
}
public void setId(String id) {
	this._id = id;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
public String getAuthorId() {
	return author_id;
}
public void setAuthorId(String authorId) {
	this.author_id = authorId;
}
public String getUserName() {
	return user_name;
}
public void setUserName(String userName) {
	this.user_name = userName;
}
public String getUserIcon() {
	return user_icon;
}
public void setUserIcon(String userIcon) {
	this.user_icon = userIcon;
}
public String getUserCompany() {
	return user_company;
}
public void setUserCompany(String userCompany) {
	this.user_company = userCompany;
}
public String getUserJob() {
	return user_job;
}
public void setUserJob(String userJob) {
	this.user_job = userJob;
}
public void setShareCount(String ShareCount) {
	this.share_count = ShareCount;
}
public String getPraiseCount() {
	return praise_count;
}
public void setPraiseCount(String praiseCount) {
	this.praise_count = praiseCount;
}
public String getCommentCount() {
	return comment_count;
}
public void setCommentCount(String commentCount) {
	this.comment_count = commentCount;
}
public String getAddTime() {
	return add_time;
}
public void setAddTime(String addTime) {
	this.add_time = addTime;
}
public List<String> getImgUrl() {
	return img_url;
}
public void setImgUrl(List<String> imgUrl) {
	this.img_url = imgUrl;
}
public void setType(String type) {
	this.type = type;
}
public String getIsPraise() {
	return is_praise;
}
public void setIsPraise(String isPraise) {
	this.is_praise = isPraise;
}
public DynamicModel() {
	super();
}
	private List<MySchoolModel> school = new ArrayList<MySchoolModel>();
	private String school_listString;
	private String read_count;
	private String title;
	private String school_short_name;

	/**
	 * The default "-1" counts as not pinned, because compare treats a post as pinned only when
	 * StringUtils.toInt gives a value above zero.
	 */
	private String to_stick = "-1";
	
	/**
	 * Starts empty; the class exposes it only through getRemarksAn.
	 */
	private List<RemarksModel> remarks_an = new ArrayList<RemarksModel>();
	private String remarks_listString;

	public String getReadCount() {
		return read_count;
	}

	public void setReadCount(String readCount) {
		this.read_count = readCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSchoolShortName() {
		return school_short_name;
	}

	public void setSchoolShortName(String schoolName) {
		this.school_short_name = schoolName;
	}
	
	public String getToStick() {
		return to_stick;
	}

	public void setToStick(String to_stick) {
		this.to_stick = to_stick;
	}
	

	// 置顶的排在前面，其余按添加时间倒序
	@Override
	public int compare(Object lhsObject, Object rhsObject) {
		// The instance it is called on plays no part; only the two arguments are compared.
		DynamicModel lhs = (DynamicModel) lhsObject;
		DynamicModel rhs = (DynamicModel) rhsObject;
		int flag = 0;
		
		// Both unset, both pinned or both unpinned: rhs.add_time is compared with lhs.add_time,
		// which puts later times first. Mixed cases are fixed: lhs pinned with rhs "-1" gives -1,
		// so lhs comes first, and the reverse gives 1.
		if (StringUtils.isEmpty(rhs.getToStick()) && StringUtils.isEmpty(lhs.getToStick())) {
			// add_time is compared as text, so newest-first holds only when all values share one
			// fixed-width format; it must be non-null whenever this branch runs.
			flag = rhs.getAddTime().compareTo(lhs.getAddTime());
		}else if (StringUtils.toInt(rhs.getToStick()) > 0) {
			if (StringUtils.toInt(lhs.getToStick()) > 0) {
				flag = rhs.getAddTime().compareTo(lhs.getAddTime());
			}else {
				flag = 1;
			}
		}else if(StringUtils.toInt(lhs.getToStick()) > 0){
			flag = -1;
		}else {
			flag = rhs.getAddTime().compareTo(lhs.getAddTime());
		}
		return flag;
	}

	@Override
	public boolean equals(Object object){   
		boolean sameSame = false;   
		if(object instanceof DynamicModel){
			DynamicModel orderItem = (DynamicModel)object;
			// With a null id only the same instance is equal; otherwise another model is equal
			// when its id matches, for example two copies with _id "42".
			sameSame = getId() == null ? this == orderItem : getId().equals(orderItem.getId()); 
		}else {
			sameSame = super.equals(object);   
		}
	
	    return sameSame;   
	}   

	@Override
	public int hashCode() {
		// Matches equals: the id hash when set and the identity hash otherwise, so equal models
		// share a hash.
		return _id == null ? super.hashCode() : _id.hashCode();
	}

	public List<RemarksModel> getRemarksAn() {
		return remarks_an;
	}
	@Override
	public String toString() {
		return "DynamicModel [_id=" + _id + ", content=" + content
				+ ", author_id=" + author_id + ", user_name=" + user_name
				+ ", user_icon=" + user_icon + ", user_company=" + user_company
				+ ", user_job=" + user_job + ", share_count=" + share_count
				+ ", praise_count=" + praise_count + ", comment_count="
				+ comment_count + ", add_time=" + add_time + ", img_url="
				+ img_url + ", img_url_listString=" + img_url_listString
				+ ", type=" + type + ", is_praise=" + is_praise + ", school="
				+ school + ", school_listString=" + school_listString
				+ ", read_count=" + read_count + ", title=" + title
				+ ", school_short_name=" + school_short_name + ", to_stick="
				+ to_stick + ", remarks_an=" + remarks_an
				+ ", remarks_listString=" + remarks_listString + "]";
	}

}
