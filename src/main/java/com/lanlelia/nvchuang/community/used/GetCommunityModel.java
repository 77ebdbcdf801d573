/*
 * Serializable holder for one community: name and remark can be read and set, while captain and
 * logo can only be read.
 */
package com.lanlelia.nvchuang.community.used;

import com.lanlelia.nvchuang.model.CaptainModel;

import java.io.Serializable;

public class GetCommunityModel implements Serializable {

	private CaptainModel captain;
	private String community_name;

	public CaptainModel getCaptain() {
		return captain;
	}

	public String getCommunityName() {
		return community_name;
	}

	public void setCommunityName(String community_name) {
		this.community_name = community_name;
	}

	public String getLogoImg() {
		return logo_img;
	}

	private String logo_img;

	private String member_count;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	private String remark;

}
