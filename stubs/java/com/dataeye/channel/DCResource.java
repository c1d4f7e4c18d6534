// Stand-in for the DataEye resource events: recorded through DCChannelAgent.
package com.dataeye.channel;

public class DCResource {

	public static void onSearch(String keyword) {
		DCChannelAgent.record("onSearch " + keyword);
	}

	public static void onDownloadFromResourceLocation(String resourceId, String locationId) {
		DCChannelAgent.record("onDownloadFromResourceLocation " + resourceId + " " + locationId);
	}

	public static void onDownloadFromSearch(String resourceId, String keyword) {
		DCChannelAgent.record("onDownloadFromSearch " + resourceId + " " + keyword);
	}

	public static void onDownloadSuccess(String resourceId) {
		DCChannelAgent.record("onDownloadSuccess " + resourceId);
	}
}
