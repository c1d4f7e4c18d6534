/*
 * Describes one game as parsed from the server's JSON, together with the paths, sizes, times and
 * progress that the download and install managers attach to it. Equality and hash code use only
 * packagename, so two parsed copies of the same game match, which is how InstallManagerImpl finds
 * that a game is already queued or installing. Most fields are plain getter and setter pairs with
 * no checks; a few have no setter, and files is copied on set.
 */
package com.selvatix.core.manager.domain;

import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.domain.FilePath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A game as the server's JSON gives it (Gson: field names are the JSON keys), plus what the managers add; equal by package name. */
public class GameItem implements Serializable {
	/**
	 * Set explicitly so the serialized form's version does not change with unrelated edits to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String appid;
	/**
	 * The identity key: equals and hashCode read only this field.
	 */
	private String packagename;
	private String title;
	private String version;
	private int versioncode;
	/**
	 * Boxed, so it can be null, unlike the primitive long fields below.
	 */
	private Long size;
	private String iconpath;
	private String icontvpath;
	private String description;
	private String category;
	private String language;
	private String updatetime;
	private String downloadscount;
	private String[] screenshot;
	private String[] smallscreenshot;
	private List<GameItem> related;
	private String signature;
	private String fileType;
	/**
	 * Typed as Object, so it holds whatever value the deserializer builds for this key; the same
	 * holds for newest, adaptation, datapackcount and drives.
	 */
	private Object type;
	private Object newest;
	private Object adaptation;
	private Object datapackcount;
	private long unzipsize;
	private long pathsize;
	private boolean datainstallsdcard;
	private boolean propCamera;
	private boolean propGameHandle;
	private boolean propMouseController;
	private boolean propCommonController;
	private String mainAcitivtyName;
	private long firstInstallTime;
	private boolean local;
	private DownloadPaths[] downloadPaths;
	private DownloadPaths[] againDownloadPaths;
	private String apkpath;
	private String defaultDownloadPath;
	private int driveType;
	private boolean needLoadUrl;
	/**
	 * Separately downloaded files; when null or empty, DownloadCheckerImpl validates apkpath
	 * instead.
	 */
	private ArrayList<FilePath> files;
	private String logSessionId;
	private String dataRootPath;
	/**
	 * The checker creates this file's parent folder, and the installer reads the file from here.
	 */
	private String savePath;
	private long contentlength;
	private long operateTime;
	private int againTag;
	private long downloadStartTime;
	private long downloadUseTime;
	private String downloaderVersion;
	private Object drives;
	private long driveTime;
	private int progress;
	private long currentSize;
	private long currentIntallSize;
	private String speed;

	/**
	 * For the JSON deserializer and for callers that fill fields through setters.
	 */
	public GameItem() {
	}

	/**
	 * Matches any GameItem with the same non-null packagename, e.g. two copies with
	 * "com.example.game" are equal; with packagename null an item equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof GameItem && packagename != null && packagename.equals(((GameItem) o).packagename);
	}

	/**
	 * Consistent with equals: a null packagename hashes to 0. Changing packagename while the item
	 * is a key in a hash-based collection leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		return packagename == null ? 0 : packagename.hashCode();
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * Also passed to InstallTask as its package-name argument.
	 */
	public String getPackagename() {
		return packagename;
	}

	/**
	 * Changes the identity: afterwards the item may equal different items than before.
	 */
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	/**
	 * Callers unboxing this value must handle null.
	 */
	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	/**
	 * icontvpath, updatetime, screenshot, smallscreenshot, related, propGameHandle and
	 * propMouseController have getters but no setter here, so only code writing the fields
	 * directly, such as the JSON deserializer, fills them.
	 */
	public String getIcontvpath() {
		return icontvpath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getDownloadscount() {
		return downloadscount;
	}

	public void setDownloadscount(String downloadscount) {
		this.downloadscount = downloadscount;
	}

	public String[] getScreenshot() {
		return screenshot;
	}

	public String[] getSmallscreenshot() {
		return smallscreenshot;
	}

	/**
	 * Nested games of the same type, each with its own package-name identity.
	 */
	public List<GameItem> getRelated() {
		return related;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public Object getNewest() {
		return newest;
	}

	public void setNewest(Object newest) {
		this.newest = newest;
	}

	public Object getAdaptation() {
		return adaptation;
	}

	public void setAdaptation(Object adaptation) {
		this.adaptation = adaptation;
	}

	public Object getDatapackcount() {
		return datapackcount;
	}

	public void setDatapackcount(Object datapackcount) {
		this.datapackcount = datapackcount;
	}

	public long getUnzipsize() {
		return unzipsize;
	}

	public void setUnzipsize(long unzipsize) {
		this.unzipsize = unzipsize;
	}

	public long getPathsize() {
		return pathsize;
	}

	public void setPathsize(long pathsize) {
		this.pathsize = pathsize;
	}

	public boolean isDatainstallsdcard() {
		return datainstallsdcard;
	}

	public void setDatainstallsdcard(boolean datainstallsdcard) {
		this.datainstallsdcard = datainstallsdcard;
	}

	public boolean isPropCamera() {
		return propCamera;
	}

	public void setPropCamera(boolean propCamera) {
		this.propCamera = propCamera;
	}

	public boolean isPropGameHandle() {
		return propGameHandle;
	}

	public boolean isPropMouseController() {
		return propMouseController;
	}

	public boolean isPropCommonController() {
		return propCommonController;
	}

	/**
	 * Writes the field that isPropCommonController returns, despite the different method name.
	 */
	public void setPropCustomController(boolean propCommonController) {
		this.propCommonController = propCommonController;
	}

	public String getMainAcitivtyName() {
		return mainAcitivtyName;
	}

	public void setMainAcitivtyName(String mainAcitivtyName) {
		this.mainAcitivtyName = mainAcitivtyName;
	}

	public long getFirstInstallTime() {
		return firstInstallTime;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public DownloadPaths[] getDownloadPaths() {
		return downloadPaths;
	}

	public void setDownloadPaths(DownloadPaths[] downloadPaths) {
		this.downloadPaths = downloadPaths;
	}

	public DownloadPaths[] getAgainDownloadPaths() {
		return againDownloadPaths;
	}

	public void setAgainDownloadPaths(DownloadPaths[] againDownloadPaths) {
		this.againDownloadPaths = againDownloadPaths;
	}

	/**
	 * When files is null or empty, the checker parses this with java.net.URL and reports ERROR_URL
	 * if that throws.
	 */
	public String getApkpath() {
		return apkpath;
	}

	public void setApkpath(String apkpath) {
		this.apkpath = apkpath;
	}

	public String getDefaultDownloadPath() {
		return defaultDownloadPath;
	}

	public void setDefaultDownloadPath(String defaultDownloadPath) {
		this.defaultDownloadPath = defaultDownloadPath;
	}

	public int getDriveType() {
		return driveType;
	}

	public void setDriveType(int driveType) {
		this.driveType = driveType;
	}

	/**
	 * Getter without the usual is prefix; returns the field as stored.
	 */
	public boolean needLoadUrl() {
		return needLoadUrl;
	}

	public void setNeedLoadUrl(boolean needLoadUrl) {
		this.needLoadUrl = needLoadUrl;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller change this item.
	 */
	public ArrayList<FilePath> getFiles() {
		return files;
	}

	/**
	 * Copies into a new ArrayList, so the caller's list, of any List type, is not kept; null stays
	 * null.
	 */
	public void setFiles(List<FilePath> files) {
		this.files = files == null ? null : new ArrayList<FilePath>(files);
	}

	public String getLogSessionId() {
		return logSessionId;
	}

	public void setLogSessionId(String logSessionId) {
		this.logSessionId = logSessionId;
	}

	public String getDataRootPath() {
		return dataRootPath;
	}

	public void setDataRootPath(String dataRootPath) {
		this.dataRootPath = dataRootPath;
	}

	/**
	 * InstallManagerImpl checks this path before queueing and passes it to InstallTask.
	 */
	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public long getContentlength() {
		return contentlength;
	}

	public void setContentlength(long contentlength) {
		this.contentlength = contentlength;
	}

	public long getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(long operateTime) {
		this.operateTime = operateTime;
	}

	public int getAgainTag() {
		return againTag;
	}

	public void setAgainTag(int againTag) {
		this.againTag = againTag;
	}

	public long getDownloadStartTime() {
		return downloadStartTime;
	}

	public void setDownloadStartTime(long downloadStartTime) {
		this.downloadStartTime = downloadStartTime;
	}

	public long getDownloadUseTime() {
		return downloadUseTime;
	}

	public void setDownloadUseTime(long downloadUseTime) {
		this.downloadUseTime = downloadUseTime;
	}

	public String getDownloaderVersion() {
		return downloaderVersion;
	}

	public void setDownloaderVersion(String downloaderVersion) {
		this.downloaderVersion = downloaderVersion;
	}

	public Object getDrives() {
		return drives;
	}

	public void setDrives(Object drives) {
		this.drives = drives;
	}

	public long getDriveTime() {
		return driveTime;
	}

	public void setDriveTime(long driveTime) {
		this.driveTime = driveTime;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getCurrentIntallSize() {
		return currentIntallSize;
	}

	public void setCurrentIntallSize(long currentIntallSize) {
		this.currentIntallSize = currentIntallSize;
	}

	/**
	 * Speed kept as text, unlike ManagerBean's numeric previousSpeed.
	 */
	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}
}
