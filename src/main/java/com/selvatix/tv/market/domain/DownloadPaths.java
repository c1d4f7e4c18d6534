/*
 * Serializable download source for a game, with an id, a name, main and backup URLs, a parse flag
 * and per-file entries. It exposes getters only, so the fields come from whatever fills the
 * object, such as a JSON parser.
 */
package com.selvatix.tv.market.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 下载点: id, 名称, 地址, 备用地址, 是否需解析地址, 多文件游戏的文件列表
 */
public class DownloadPaths implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	private String url;

	private String backup;

	private boolean parse;

	private List<FilePath> files;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getBackup() {
		return backup;
	}

	public boolean isParse() {
		return parse;
	}

	public List<FilePath> getFiles() {
		return files;
	}
}
