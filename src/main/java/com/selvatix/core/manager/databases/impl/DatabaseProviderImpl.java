/*
 * Stores ManagerBean rows through ORMLite. load opens the database, creating the table on first
 * use, keeps the Dao and returns all rows by ascending id; save and delete reuse that Dao, so load
 * must run first.
 */
package com.selvatix.core.manager.databases.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.databases.DatabaseProvider;

import java.sql.SQLException;
import java.util.List;

/** ORMLite on the app's SQLite database ManagerConstants.DB_PATH, one table of ManagerBean. */
public class DatabaseProviderImpl implements DatabaseProvider {
	private Dao<ManagerBean, Integer> dao;

	public List<ManagerBean> load(Context context) throws Exception {
		dao = new Helper(context).getDao(ManagerBean.class);
		return dao.queryBuilder().orderBy("id", true).query();
	}

	public void save(ManagerBean bean) throws Exception {
		// createOrUpdate inserts when the bean's id is not yet in the table, otherwise updates
		// that row.
		dao.createOrUpdate(bean);
	}

	public void delete(ManagerBean bean) throws Exception {
		dao.delete(bean);
	}

	private static class Helper extends OrmLiteSqliteOpenHelper {
		Helper(Context context) {
			super(context, ManagerConstants.DB_PATH, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource source) {
			try {
				TableUtils.createTableIfNotExists(source, ManagerBean.class);
			} catch (SQLException e) {
				// onCreate cannot throw SQLException, so it is rethrown unchecked and creating the
				// database fails.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
		}
	}
}
