// Stand-in for the Umeng update SDK's update description: the app reads none of it, so it holds nothing.
package com.umeng.update;

public class UpdateResponse {
}
