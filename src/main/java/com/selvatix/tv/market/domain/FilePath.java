/*
 * Serializable per-file entry from DownloadPaths.getFiles. URL, backup and type are only read,
 * while the save directory and file name are the two writable fields.
 */
package com.selvatix.tv.market.domain;

import java.io.Serializable;

/**
 * 游戏的一个文件: 地址, 备用地址, 类型(4为补丁); 保存目录与文件名由下载器填写
 */
public class FilePath implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private String backup;

	private int fileType;

	/**
	 * Save directory, null until setPath is called. The file name lives separately in fileName.
	 */
	private String path;

	private String fileName;

	public String getUrl() {
		return url;
	}

	public String getBackup() {
		return backup;
	}

	public int getFileType() {
		return fileType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
