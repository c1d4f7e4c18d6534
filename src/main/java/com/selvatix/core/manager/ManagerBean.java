/*
 * Holds one game's download record. The annotated fields are ORMLite columns, while item,
 * installStatus and the speed, size and text fields live only in memory and are not restored on
 * load. Fields are package-private so the managers in this package write them directly;
 * InstallManagerImpl sets installStatus, errorCode and the previous* progress values.
 */
package com.selvatix.core.manager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.domain.InstallStatus;

/** One download or install record; the stored columns are the download state plus the game as JSON. */
@DatabaseTable(tableName = "download_record")
public class ManagerBean {
	/**
	 * ORMLite assigns id on insert, and save uses it to choose between insert and update.
	 */
	@DatabaseField(generatedId = true)
	int id;
	@DatabaseField
	int type;
	@DatabaseField
	DownloadStatus status;
	@DatabaseField
	int progress;
	@DatabaseField
	long previousProgress;
	@DatabaseField
	long previousLen;
	@DatabaseField
	int errorCode;
	@DatabaseField(dataType = DataType.LONG_STRING)
	String json;

	/**
	 * Not a column; a bean built by the no-arg constructor starts with item null.
	 */
	GameItem item;
	/**
	 * Not stored, so every record loaded from the database starts at NULL.
	 */
	InstallStatus installStatus = InstallStatus.NULL;
	long previousSpeed, updateTime, size;
	String previousSpeedText, previousSizeText, currentLoaded, installBasePath;
	boolean verify;

	/**
	 * For ORMLite, which builds records from rows with this constructor.
	 */
	ManagerBean() {
	}

	public ManagerBean(int type, DownloadStatus status, GameItem item) {
		this.type = type;
		this.status = status;
		this.item = item;
	}

	public GameItem getItem() {
		return item;
	}

	public int getType() {
		return type;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public InstallStatus getInstallStatus() {
		return installStatus;
	}

	/**
	 * Returns null when the bean has no item.
	 */
	public String getFileType() {
		return item == null ? null : item.getFileType();
	}

	/** percent 0-100 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** bytes done */
	public long getPreviousProgress() {
		return previousProgress;
	}

	/** bytes in all */
	public long getPreviousLen() {
		return previousLen;
	}

	/** bytes per second */
	public long getPreviousSpeed() {
		return previousSpeed;
	}

	public String getPreviousSpeedText() {
		return previousSpeedText;
	}

	public String getPreviousSizeText() {
		return previousSizeText;
	}

	public String getCurrentLoaded() {
		return currentLoaded;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getInstallBasePath() {
		return installBasePath;
	}

	public void setInstallBasePath(String installBasePath) {
		this.installBasePath = installBasePath;
	}
}
