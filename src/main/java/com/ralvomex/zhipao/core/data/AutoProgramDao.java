/*
 * Reads seeded program rows through the shared, reference-counted AutoProgramDatabaseHelper:
 * construction takes one reference, queries run on its ProgramData DAO, and release gives that
 * reference back.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralvomex.zhipao.core.model.ProgramData;

import java.sql.SQLException;
import java.util.List;

public class AutoProgramDao implements Repository<ProgramData> {
	private Dao<ProgramData, Integer> programDao = null;

	private AutoProgramDatabaseHelper helper = null; 

	
	public AutoProgramDao(Context context) {
		
		// On SQLException only the stack trace is printed, and programDao stays null.
		try {
			helper = AutoProgramDatabaseHelper.getInstance(context);
			programDao = helper.getProgramDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the rows whose column named id equals index, or null if the query throws
	 * SQLException; the result is also printed to stderr.
	 */
	public List<ProgramData> queryPrograms(Integer index) {
		try {
			QueryBuilder<ProgramData, Integer> queryBuilder = programDao.queryBuilder();
			List<ProgramData> list = queryBuilder.where().eq("id", index).query();
			System.err.println("auto program " + index + ":" + list);
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Call once: it gives back this object's helper reference and nulls it, so afterwards neither
	 * queryPrograms nor release can be used.
	 */
	public void release() {
		this.programDao = null;
		helper.close();
		helper = null;
	}
	
}
