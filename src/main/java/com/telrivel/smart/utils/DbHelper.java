/*
 * Lazily opens the xUtils database "smart" at schema version 6 and caches the DbManager in a
 * static field, so every later call returns the same instance. Each time the database opens,
 * write-ahead logging is switched on. On upgrade, columns are added in version steps.
 */
package com.telrivel.smart.utils;

import com.telrivel.smart.model.CategoryEntity;
import com.telrivel.smart.model.GoodEntity;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

/***
 * 数据库处理类
 */
public class DbHelper {
	private static DbManager db = null;

	public static DbManager getDb() throws DbException {
		if (db == null) {
			// 获取db对象，如果有修改请在该处更改。
			db = x.getDb(new DbManager.DaoConfig().setDbName("smart").setDbVersion(6)
				.setAllowTransaction(true)
				.setTableCreateListener(new DbManager.TableCreateListener() {
					@Override
					public void onTableCreated(DbManager db, TableEntity<?> table) {

					}
				})
				.setDbOpenListener(new DbManager.DbOpenListener() {
					@Override
					public void onDbOpened(DbManager db) {
						// 开启WAL, 加速写入
						db.getDatabase().enableWriteAheadLogging();
					}
				}).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
						try {
							// Each step runs only when the old version is below that step's
							// version. For example, an upgrade from 4 to 6 runs both blocks, while
							// an upgrade from 5 to 6 runs only the second.
							if (oldVersion < 5 && newVersion >= 5) {
								db.addColumn(GoodEntity.class, "F_FaceBookUrl");
								db.addColumn(GoodEntity.class, "F_VideoUrl");
							}
							if (oldVersion < 6 && newVersion >= 6) {
								db.addColumn(CategoryEntity.class, "F_IconUrl");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}));
		}
		return db;
	}
}
