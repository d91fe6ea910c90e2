/*
 * Singleton SQLite helper for AutoProgramData.db, which holds one ProgramData table that is filled
 * with fixed program data when the database is first created. getInstance and close share an open
 * count: each getInstance adds one, each close removes one, and only the close that brings the
 * count to zero closes the connection and clears the cached DAO and the singleton. Any version
 * change drops the table and reruns onCreate, so the seeded rows are rebuilt from scratch.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AutoProgramDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Number of getInstance calls not yet matched by a close.
	 */
	private final static AtomicInteger openCount = new AtomicInteger(0);
	private static AutoProgramDatabaseHelper instance = null;
	private Dao<ProgramData, Integer> programDao = null;
	
	
	private static final String TABLE_DATABASE_NAME = "AutoProgramData.db";
	/**
	 * Raising this makes onUpgrade drop and reseed the program table on existing installs.
	 */
	private static final int DATABASE_VERSION = 22;


	private AutoProgramDatabaseHelper(Context context) {
		super(context, TABLE_DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	/**
	 * Synchronized on the class so two first callers cannot each build a helper; every call must
	 * be paired with exactly one close.
	 */
	public synchronized static AutoProgramDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AutoProgramDatabaseHelper(context);
		}
		openCount.incrementAndGet();
		return instance;
	}
	
	private String getTag() {
		return AutoProgramDatabaseHelper.class.getSimpleName();
	}
	
	/**
	 * Splits the string into groups on the bar and each group into values on commas; pair j of
	 * group i becomes a row with id j, index i+1, speed equal to the first value times 10, and
	 * slope equal to the second. For example, the first group starts 1,0,2,0, which gives (id 0,
	 * index 1, speed 10, slope 0) and (id 1, index 1, speed 20, slope 0). The string holds 16
	 * groups, so index runs from 1 to 16.
	 */
	private void seedPrograms() throws SQLException {
		// 每组程序以“|”分隔，组内按“速度,坡度”成对排列
		String valuesString = "1,0,2,0,2,0,2,0,3,0,3,0,3,0,3,0,2,0,3,0,4,0,4,0,1,0,2,5,2,3,2,1,2,3,2,5,3,3,3,1,3,0,3,0,4,2,4,3|3,2,3,3,3,2,2,3,4,2,4,8,4,1,5,3,4,6,5,7,5,6,6,8,2,8,6,6,6,4,5,5,5,5,3,7,7,5,5,3,7,6,5,7,5,6,6,8|3,6,3,9,5,3,3,6,5,4,5,8,9,4,8,8,5,6,6,7,7,6,10,8,3,8,5,5,5,5,7,6,6,6,5,5,6,6,8,8,9,6,6,7,7,6,10,8|7,6,6,9,5,4,5,6,6,4,5,8,4,4,3,8,5,3,6,7,9,6,10,6,4,6,4,8,4,6,5,8,7,8,6,8,5,8,3,8,4,3,6,7,9,6,10,6|7,8,5,9,7,5,5,6,7,8,6,8,10,4,5,8,6,7,6,5,10,3,7,9,5,9,8,4,8,3,8,12,8,6,8,6,9,5,5,3,7,7,6,5,10,3,7,9|5,8,5,2,7,5,5,9,8,8,6,8,4,6,7,3,5,7,9,5,11,3,10,9,6,9,6,5,7,5,6,9,9,5,6,5,7,6,7,0,10,7,10,5,11,3,10,9|5,6,8,2,8,7,8,9,9,6,7,7,10,6,9,7,6,3,10,5,9,3,10,5,7,5,5,5,5,5,5,10,10,8,9,9,6,5,9,7,4,3,6,5,9,3,12,5|5,6,5,8,5,7,8,9,10,6,7,7,4,6,3,7,3,8,6,8,6,7,10,5,8,5,2,10,3,6,2,9,5,7,6,10,3,12,3,7,7,8,11,8,6,7,10,5|7,4,5,8,5,4,8,9,10,6,7,7,9,8,5,3,3,8,6,8,8,7,7,8,9,8,3,6,3,4,4,5,3,5,5,6,5,8,5,3,11,8,3,8,8,7,7,8|7,4,6,4,5,4,8,9,10,6,9,7,4,8,7,3,2,3,9,8,9,4,7,8,10,8,3,3,2,3,2,3,4,3,2,2,2,3,7,3,5,3,9,9,9,4,7,8|5,4,8,1,3,4,5,9,9,8,9,7,8,8,10,6,6,9,10,8,10,4,10,8,12,8,8,4,8,3,8,12,8,6,8,6,9,5,10,6,7,9,10,8,10,4,10,8|5,6,8,1,3,4,5,6,8,7,10,5,4,10,3,6,5,9,6,8,10,4,10,4,10,4,6,5,7,5,6,9,9,5,6,5,7,6,3,6,12,12,6,12,10,7,11,4|5,6,8,4,8,6,5,6,7,6,10,5,11,10,5,3,6,3,6,8,11,4,10,4,8,4,5,5,5,5,5,10,10,8,9,9,6,5,5,3,4,3,6,8,11,4,10,10|5,2,5,4,8,3,3,6,5,5,11,3,5,10,7,3,3,3,6,4,9,6,10,4,6,4,2,10,3,6,2,9,5,7,6,10,3,12,7,3,7,3,6,4,9,6,10,4|3,2,4,4,4,2,2,2,4,1,5,3,3,6,11,5,3,7,11,4,6,6,6,4,4,4,3,6,3,4,4,5,3,5,5,6,5,8,11,5,12,7,11,4,6,6,6,4|2,0,3,0,3,0,2,0,3,0,3,0,2,0,5,0,2,0,3,0,5,0,5,0,2,0,3,3,2,3,2,3,4,3,2,2,2,3,5,0,6,0,3,0,5,0,5,0";
		String[] itemValues = valuesString.split("\\|");
		List<ProgramData> list = new ArrayList<ProgramData>();
		
		for(int i = 0; i < itemValues.length; i++) {
			String[] values = itemValues[i].split(",");
			
			// Integer division drops a trailing unpaired value in a group.
			for(int j = 0; j < values.length/2; j++) {
				ProgramData program = new ProgramData();
				program.setId(j);
				program.setIndex(i+1);
				// 速度按10倍存储
				program.setSpeed(Integer.parseInt(values[j*2]) * 10);
				program.setSlope(Integer.parseInt(values[j*2+1]));
				list.add(program);
				// Each row is inserted as soon as it is built, so a parse or insert failure stops
				// seeding but keeps the rows already stored.
				this.getProgramDao().create(program);
			}
		}
	}
	
	
	private boolean isDebug() {
		return DebugLog.isEnabled();
	}

	/**
	 * Builds the DAO on first call and caches it; the last close clears the cache.
	 */
	public Dao<ProgramData, Integer> getProgramDao() throws SQLException {
		if (programDao == null) {
			programDao = getDao(ProgramData.class);
		}
		return programDao;
	}

	@Override
	public void close() {
		// Clearing instance lets the next getInstance build a fresh helper with a new open
		// connection.
		if (openCount.decrementAndGet() == 0) {
			super.close();
			programDao = null;
			instance = null;
		}
	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			if (this.isDebug()) {
				DebugLog.info(this.getTag(), "onCreate");
			}
			// If the table cannot be created, the method returns before seeding, which leaves the
			// database without program rows.
			TableUtils.createTable(this.connectionSource, ProgramData.class);
		} catch (SQLException e) {
			if (this.isDebug()) {
				DebugLog.error(this.getTag(), "Can not create databases!");
			}
			e.printStackTrace();
			return;
		}

		// 初始化程序表的数据
		try {
			// Catches any exception type, so a bad value in the seed string is logged instead of
			// escaping onCreate.
			this.seedPrograms();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
		try {
			if (this.isDebug()) {
				DebugLog.info(this.getTag(), "onUpgrade");
			}
			
			// ignoreErrors is true, so a missing table does not abort; old rows are discarded, not
			// migrated.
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
