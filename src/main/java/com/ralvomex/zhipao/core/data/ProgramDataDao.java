/*
 * Reads and updates program rows through an ORMLite DAO taken from the shared program database
 * helper. The constructor fetches the helper and the DAO once, and the query and update methods
 * use them until release closes the helper and clears both fields. If the constructor's lookup
 * throws, the error is printed and both fields stay null. Each method catches SQLException, prints
 * it, and returns null or false instead of throwing.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvomex.zhipao.core.model.ProgramData;

import java.sql.SQLException;
import java.util.List;

public class ProgramDataDao implements Repository<ProgramData> {
    private Dao<ProgramData, Integer> mDao = null;
    private UserProgramDatabaseHelper mDatabaseHelper = null;

    public ProgramDataDao(Context context) {
        try {
            mDatabaseHelper = UserProgramDatabaseHelper.getInstance(context);
            mDao = mDatabaseHelper.getProgramDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every row whose id column equals the given id and logs them to stderr; returns null
     * on SQLException.
     */
    public List<ProgramData> findListById(Integer id) {
        try {
            List<ProgramData> recordList =
                    mDao.queryBuilder().where().eq("id", id).query();
            System.err.println("User program " + id + ":" + recordList);
            return recordList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release() {
        mDao = null;
        mDatabaseHelper.close();
        mDatabaseHelper = null;
    }

    public boolean updateProgram(ProgramData program) {
        boolean isSuccess = false;
        try {
            mDao.update(program);
            isSuccess = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
