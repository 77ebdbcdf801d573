/*
 * Cached information about one user. Identity rests on the id alone: equals and hashCode ignore
 * name, avatar and remark, and two objects whose ids are both null count as equal.
 */
package com.lanlelia.nvchuang.chat;

//用于全局缓存用户信息
public class UserInfo2 {
	private String id = null; //用户 id
	private String name = null;//昵称
	private int avatar; //头像
	private String remark;//好友备注
	
	public String getDisplayName(){
		// If no name is set, the id is shown instead.
		return name != null ? name : id;
	}
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o == this) {
				return true;
			} else if (o instanceof UserInfo2 && (this.id != null ? this.id.equals(((UserInfo2) o).id) : ((UserInfo2) o).id == null)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which stays consistent with equals treating two null ids as
		// equal.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public String toString() {
		// The remark is left out of this text.
		return "UserInfo [id=" + id + ", avatar=" + avatar + 
				",  name=" + name + "]";
	}
}
