/*
 * Holds one entry of a community file listing, either a folder or a file, as plain string fields.
 * Several fields have two accessor names. getDocId and setDocId read and write id, getFileUrl and
 * setFileUrl read and write file_name, and setDownloadState and setFileSizeText write the same
 * fields as setDownloadStatus and setFileSize. A value set under one name is therefore read back
 * under the other. Every value, flags and counts included, is kept as a string, with no parsing or
 * checks.
 */
package com.lanlelia.nvchuang.model;

public class FolderModel {
	/**
	 * id is shared by getId and getDocId, so writing it through either setter replaces it for
	 * both.
	 */
	private String id;
    // 创建时间
    private String create_time;
    // 创建者
    private String user_id;
    // 文件名称
    private String file_name;
    // 社群id
    private String community_id;
    // 是否文件夹
    private String is_dir;
    // 文件类型
    private String file_type;
    // 父id
    private String parent_id;
    // 同步状态
    private String download_status;
    // 文件大小
    private String file_size;
    // 创建者姓名
    private String user_name;
    // 总数
    private String total;
   
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/** id, under the name the folder screens use (the doc_id that fileAdd answers). */
	public String getDocId() {
		return id;
	}
	public void setDocId(String id) {
		this.id = id;
	}
	 
	public String getCreateTime() {
		return create_time;
	}
	public void setCreateTime(String create_time) {
		this.create_time = create_time;
	}
	public String getUserId() {
		return user_id;
	}
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	public String getFileName() {
		return file_name;
	}
	public void setFileName(String file_name) {
		this.file_name = file_name;
	}
	/** file_name: a file's name is its download URL. */
	public String getFileUrl() {
		return file_name;
	}
	public void setFileUrl(String file_name) {
		this.file_name = file_name;
	}
	public String getIsDir() {
		return is_dir;
	}
	public void setIsDir(String is_dir) {
		this.is_dir = is_dir;
	}
	/**
	 * file_type and parent_id have setters only, so they are read back only through toString.
	 */
	public void setFileType(String file_type) {
		this.file_type = file_type;
	}
	public void setParentId(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getCommunityId() {
		return community_id;
	}
	public void setCommunityId(String community_id) {
		this.community_id = community_id;
	}
	public String getDownloadStatus() {
		return download_status;
	}
	public void setDownloadStatus(String download_status) {
		this.download_status = download_status;
	}
	/**
	 * Writes the same field as setDownloadStatus, so whichever of the two is called last wins.
	 */
	public void setDownloadState(String download_status) {
		this.download_status = download_status;
	}
	public String getFileSize() {
		return file_size;
	}
	/**
	 * setFileSize and setFileSizeText share file_size, so a formatted text replaces the raw size
	 * and getFileSize returns whichever was written last.
	 */
	public void setFileSize(String file_size) {
		this.file_size = file_size;
	}
	/** file_size, once formatted for display. */
	public void setFileSizeText(String file_size) {
		this.file_size = file_size;
	}
	public String getUserName() {
		return user_name;
	}
	public void setUserName(String user_name) {
		this.user_name = user_name;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	/**
	 * Fields are printed under their snake_case names, so a value written through an alias such as
	 * setDocId shows here as id.
	 */
	@Override
	public String toString() {
		return "FolderModel{" +
				"id='" + id + '\'' +
				", create_time='" + create_time + '\'' +
				", user_id='" + user_id + '\'' +
				", file_name='" + file_name + '\'' +
				", community_id='" + community_id + '\'' +
				", is_dir='" + is_dir + '\'' +
				", file_type='" + file_type + '\'' +
				", parent_id='" + parent_id + '\'' +
				", download_status='" + download_status + '\'' +
				", file_size='" + file_size + '\'' +
				", user_name='" + user_name + '\'' +
				", total='" + total + '\'' +
				'}';
	}
}
