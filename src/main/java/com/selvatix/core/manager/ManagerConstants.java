package com.selvatix.core.manager;

public class ManagerConstants {
	/** name of the download-record database in the app's databases folder */
	public static String DB_PATH = "selvatix_download.db";

	/** ManagerBean types: an active download, a finished one (history); -2 is an unstored install wrapper */
	public static final int TYPE_DOWNLOAD = 0;
	public static final int TYPE_HISTORY = 1;

	/** DownloadWraperListener.onChangeStatus codes */
	public static final int STATUS_STARTING = -257;
	public static final int STATUS_STARTED = -258;
	public static final int STATUS_STOPPING = -259;
	public static final int STATUS_STOPED = -260;
	public static final int STATUS_CANCELED = -261;
	public static final int STATUS_DELETED = -262;
	public static final int STATUS_DOWNLOADED = -265;
	public static final int STATUS_WAIT = -272;

	/** DownloadWraperListener.onError codes (the app's DownloadTools maps them to text) */
	public static final int ERROR_404 = -3001;
	public static final int ERROR_SERVER = -3002;
	public static final int ERROR_DATABASE = -3003;
	public static final int ERROR_LENGTH_ZERO = -3005;
	public static final int ERROR_NO_LENGTH = -3006;
	public static final int ERROR_SAVE = -3008;
	public static final int ERROR_NOT_FULL = -3009;
	public static final int ERROR_TIMEOUT = -3010;
	public static final int ERROR_NETWORK = -3011;
	public static final int ERROR_MKDIRS = -3012;
	public static final int ERROR_OTHER = -3013;
	public static final int ERROR_URL = -3015;
	public static final int ERROR_SDCARD_NOT_FOUND = -4001;
	public static final int ERROR_SDCARD_NOT_ENOUGH = -4002;
	public static final int ERROR_MKDIR = -4004;
	/** both managers: the file is gone / the card holding it is removed */
	public static final int FILE_MISSING = -8001;
	public static final int CARD_REMOVED = -8002;
}
