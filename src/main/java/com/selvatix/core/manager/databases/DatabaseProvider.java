package com.selvatix.core.manager.databases;

import android.content.Context;

import com.selvatix.core.manager.ManagerBean;

import java.util.List;

/** Keeps the download records. */
public interface DatabaseProvider {
	/** opens the database and returns every record, oldest first */
	List<ManagerBean> load(Context context) throws Exception;

	/** inserts or updates */
	void save(ManagerBean bean) throws Exception;

	void delete(ManagerBean bean) throws Exception;
}
