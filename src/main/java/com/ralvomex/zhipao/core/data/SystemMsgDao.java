/*
 * Stores system messages through an ORMLite DAO from the shared user database helper, using plain
 * list, insert, update and delete calls. insertMsg first runs trimOldest, which deletes the first
 * row queryForAll returns once more than 5000 are stored. Each operation prints any SQLException
 * and returns false or null. release closes the helper and nulls both fields, so it must be the
 * last call on an instance.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvomex.zhipao.core.model.SystemMsg;

import java.sql.SQLException;
import java.util.List;

public class SystemMsgDao implements Repository<SystemMsg> {
    private Dao<SystemMsg, Integer> mDao = null;
    private UserDatabaseHelper mDatabaseHelper = null;

    public SystemMsgDao(Context context) {
        try {
            // 获得数据库helper
            mDatabaseHelper = UserDatabaseHelper.getInstance(context);
            mDao = mDatabaseHelper.getSystemMsgDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one row is removed per call, so a table already well above 5000 shrinks by just one row
     * per insert.
     */
    private void trimOldest() {
        try {
            if (mDao.countOf() > 5000L) {
                List<SystemMsg> recordList = mDao.queryForAll();
                mDao.delete(recordList.get(0));
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    public List<SystemMsg> findAll() {

        try {
            // 查询所有记录
            return mDao.queryForAll();
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }

    public boolean deleteMsg(SystemMsg msg) {
        try {
            mDao.delete(msg);
            return true;
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return false;
    }

    public void release() {
        mDao = null;
        mDatabaseHelper.close();
        mDatabaseHelper = null;
    }

    public boolean insertMsg(SystemMsg msg) {
        //保证最多保存5000条数据
        trimOldest();
        try {
            mDao.create(msg);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true whenever update does not throw, whatever row count it reports.
     */
    public boolean updateMsg(SystemMsg msg) {

        try {
            mDao.update(msg);
            return true;
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return false;
    }
}
