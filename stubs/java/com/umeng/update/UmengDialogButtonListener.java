// Stand-in for the Umeng update SDK's dialog button callback (the stand-in never shows a dialog).
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
