/*
 * Singleton SQLite helper for MyDatas.db, which holds tables for User, UserSportData, SportTarget,
 * UploadSportData, SystemMsg, ProgramData and RunDataDto. Callers obtain the helper through
 * getInstance, fetch lazily cached DAOs for five of those entity types, and hand their reference
 * back with close. A shared open count decides when the connection really closes. Any version
 * change drops all seven tables and recreates them empty, so every stored row is lost on upgrade.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvomex.zhipao.core.model.ProgramData;
import com.ralvomex.zhipao.core.model.RunDataDto;
import com.ralvomex.zhipao.core.model.SportTarget;
import com.ralvomex.zhipao.core.model.SystemMsg;
import com.ralvomex.zhipao.core.model.UploadSportData;
import com.ralvomex.zhipao.core.model.User;
import com.ralvomex.zhipao.core.model.UserSportData;
import app.log.DebugLog;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class UserDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Counts getInstance calls not yet matched by close; both getInstance and close change it
	 * while holding the class lock.
	 */
	private final static AtomicInteger openCount = new AtomicInteger(0);
	private static UserDatabaseHelper instance = null;
	private Dao<User, Integer> userDao = null;
	private Dao<SystemMsg, Integer> systemMsgDao = null;
	private Dao<UploadSportData, Integer> uploadSportDataDao = null;
	private Dao<RunDataDto, Integer> runDataDao = null;
	private Dao<SportTarget, Integer> sportTargetDao = null;


	private static final String TABLE_DATABASE_NAME = "MyDatas.db";
	/**
	 * Raising this makes onUpgrade wipe all seven tables on existing installs.
	 */
	private static final int DATABASE_VERSION = 23;


	private UserDatabaseHelper(Context context) {
		super(context, TABLE_DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	/**
	 * The first call creates the helper with the given context; each call adds one to the open
	 * count and must be matched by exactly one close.
	 */
	public synchronized static UserDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserDatabaseHelper(context);
		}
		openCount.incrementAndGet();
		return instance;
	}
	
	private String getTag() {
		return UserDatabaseHelper.class.getSimpleName();
	}
	
	private boolean isDebug() {
		return DebugLog.isEnabled();
	}
	
	/**
	 * This getter and the other DAO getters each build their DAO on the first call and return the
	 * same one after that.
	 */
	public Dao<RunDataDto, Integer> getRunDataDao() throws SQLException {
		if (runDataDao == null) {
			runDataDao = getDao(RunDataDto.class);
		}
		return runDataDao;
	}
	
	public Dao<UploadSportData, Integer> getUploadSportDataDao() throws SQLException {
		if (uploadSportDataDao == null) {
			uploadSportDataDao = getDao(UploadSportData.class);
		}
		return uploadSportDataDao;
	}

	public Dao<User, Integer> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}
	

	@Override
	public void close() {
		// Only the last outstanding close() releases the connection and clears the singleton;
		// locked as getInstance is, so no caller gets the helper while it is cleared.
		synchronized (UserDatabaseHelper.class) {
			if (openCount.decrementAndGet() == 0) {
				super.close();
				userDao = null;
				instance = null;
			}
		}
	}
	
	public Dao<SystemMsg, Integer> getSystemMsgDao() throws SQLException {
		if (systemMsgDao == null) {
			systemMsgDao = getDao(SystemMsg.class);
		}
		return systemMsgDao;
	}

	
	public Dao<SportTarget, Integer> getSportTargetDao() throws SQLException {
		if (sportTargetDao == null) {
			sportTargetDao = getDao(SportTarget.class);
		}
		return sportTargetDao;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			if (this.isDebug()) {
				DebugLog.info(this.getTag(), "onCreate");
			}
			
			// Tables are created in this order; the first failure stops the remaining ones, so
			// later tables are left missing, and it is only logged.
			TableUtils.createTable(this.connectionSource, User.class);
			TableUtils.createTable(this.connectionSource, UserSportData.class);
			TableUtils.createTable(this.connectionSource, SportTarget.class);
			TableUtils.createTable(this.connectionSource, UploadSportData.class);
			TableUtils.createTable(this.connectionSource, SystemMsg.class);
			TableUtils.createTable(this.connectionSource, ProgramData.class);
			TableUtils.createTable(this.connectionSource, RunDataDto.class);
		} catch (SQLException e) {
			if (this.isDebug()) {
				DebugLog.error(this.getTag(), "Can not create databases!");
			}
			e.printStackTrace();
		}
	}
	
	
	
	
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
		try {
			if (this.isDebug()) {
				DebugLog.info(this.getTag(), "onUpgrade");
			}
			
			// ignoreErrors is true, so an absent table does not stop the sequence; all rows are
			// discarded, not migrated.
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, UserSportData.class, true);
			TableUtils.dropTable(connectionSource, SportTarget.class, true);
			TableUtils.dropTable(connectionSource, UploadSportData.class, true);
			TableUtils.dropTable(connectionSource, SystemMsg.class, true);
			TableUtils.dropTable(connectionSource, ProgramData.class, true);
			TableUtils.dropTable(connectionSource, RunDataDto.class, true);
			// Rebuilds the schema with empty tables, since this helper seeds no data.
			onCreate(database, source);
		} catch (SQLException e) {
			if (this.isDebug()) {
				DebugLog.error(this.getTag(), "Can not drop databases!");
			}
			
			DebugLog.warn(this.getTag(), e.getMessage());
			e.printStackTrace();
		}
	}
}
