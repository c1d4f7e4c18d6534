/*
 * Holds the relative directory paths, each marked with DirTag type 1, along with a per-directory
 * record. The record carries a name, a relative path, a type and a resolved absolute path, and its
 * fields are filled through setters once the directory is set up.
 */
package com.selvatix.tv.market.dir;

/**
 * 目录表: 带DirTag的静态字段值即DirManager.getPath的键(也是相对路径); 实例为DirManager建立的一个目录
 */
public class Dir {

	@DirTag(type = 1)
	public static final String CACHE_SERVERS = "/cache/servers";

	@DirTag(type = 1)
	public static final String GAME_FILTER = "/gamefilter";

	@DirTag(type = 1)
	public static final String UPDATE = "/update";

	@DirTag(type = 1)
	public static final String CONTROLLER = "/datas/controller";

	private String name;

	private String path;

	private int type;

	/**
	 * Full path on disk, stored apart from the relative path so either can be read back.
	 */
	private String absolutePath;

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}
}
