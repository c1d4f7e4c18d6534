// Stand-in for the Umeng update SDK's update description (never filled: the stand-in reports no update).
package com.umeng.update;

public class UpdateResponse {
}
