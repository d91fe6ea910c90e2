/*
 * Singleton SQLite helper for UserProgramData.db, which holds a single ProgramData table that
 * starts with default rows. It counts references the same way as the other helpers: getInstance
 * adds a reference, close removes one under the same class lock, and the last close shuts the
 * connection and clears the DAO cache and the singleton. On a version change the table is dropped
 * and rebuilt with the defaults.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvomex.zhipao.core.model.ProgramData;
import app.log.DebugLog;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class UserProgramDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private final static AtomicInteger openCount = new AtomicInteger(0);
	private static UserProgramDatabaseHelper instance = null;
	private Dao<ProgramData, Integer> programDao = null;
	
	
	private static final String TABLE_DATABASE_NAME = "UserProgramData.db";
	private static final int DATABASE_VERSION = 21;


	private UserProgramDatabaseHelper(Context context) {
		super(context, TABLE_DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	/**
	 * The first call builds the helper; every call must be paired with one close.
	 */
	public synchronized static UserProgramDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserProgramDatabaseHelper(context);
		}
		openCount.incrementAndGet();
		return instance;
	}
	
	private String getTag() {
		return UserProgramDatabaseHelper.class.getSimpleName();
	}
	
	private boolean isDebug() {
		return DebugLog.isEnabled();
	}

	/**
	 * Cached after the first call; the last close clears it so a new helper builds its own.
	 */
	public Dao<ProgramData, Integer> getProgramDao() throws SQLException {
		if (programDao == null) {
			programDao = getDao(ProgramData.class);
		}
		return programDao;
	}

	@Override
	public void close() {
		// Locked as getInstance is, so no caller gets the helper while the last close clears it.
		synchronized (UserProgramDatabaseHelper.class) {
			if (openCount.decrementAndGet() == 0) {
				super.close();
				programDao = null;
				instance = null;
			}
		}
	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			if (this.isDebug()) {
				DebugLog.info(this.getTag(), "onCreate");
			}
			
			// Table creation and seeding share one try block, so a failed insert stops seeding but
			// keeps the earlier rows, and the failure is only logged.
			TableUtils.createTable(this.connectionSource, ProgramData.class);
			
			// 初始化程序表的数据
			for(int i = 0; i < 3; i++) {
				
				// Builds 3 x 16 = 48 rows: for each id i from 0 to 2, steps with index 1 to 16,
				// each with slope 0 and speed 1.
				for(int j = 0; j < 16; j++) {
					ProgramData program = new ProgramData();
					program.setId(i);
					program.setIndex(j+1);
					program.setSlope(0);
					program.setSpeed(1);
					this.getProgramDao().create(program);
				}
			}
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
			
			// Drops the table with errors ignored, then onCreate recreates and refills it, which
			// discards any edits made to the rows.
			TableUtils.dropTable(connectionSource, ProgramData.class, true);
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
