/*
 * Holds the ID of one of the user's own dynamic posts that is to be deleted.
 */
package com.lanlelia.nvchuang.dynamic.used;

/**
 * 删除我的动态
 */
public class DeleteMyDynamicModel {

	/**
	 * 我的动态ID
	 */
	private String id;

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "DeleteMyDynamicModel [id=" + id + "]";
	}

	
}
