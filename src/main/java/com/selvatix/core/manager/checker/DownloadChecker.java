package com.selvatix.core.manager.checker;

import com.selvatix.core.manager.domain.GameItem;

public interface DownloadChecker {
	/** checks before a download starts: 0, or an error code of ManagerConstants */
	int check(GameItem item, long needBytes);
}
