/*
 * Keeps per-user sport targets through an ORMLite DAO from the shared user database helper.
 * saveOrUpdate finds a user's row by userId and either updates it, carrying over the stored gid,
 * or inserts a new row after trimOldest removes one row when more than 5000 exist. Deleting,
 * listing and reading the first row work on the whole table. release closes the helper and nulls
 * both fields, so it must be the last call on an instance. Failures print the stack trace and
 * return false or null.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvomex.zhipao.core.model.SportTarget;

import java.sql.SQLException;
import java.util.List;

public class SportTargetDao implements Repository<SportTarget> {
    private Dao<SportTarget, Integer> mDao = null;
    private UserDatabaseHelper mDatabaseHelper = null;

    public SportTargetDao(Context context) {

        try {
            mDatabaseHelper = UserDatabaseHelper.getInstance(context);
            mDao = mDatabaseHelper.getSportTargetDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the first row queryForAll returns, and only once the count passes 5000, so each
     * insert removes at most one row.
     */
    private void trimOldest() {
        try {
            if (mDao.countOf() > 5000L) {
                List<SportTarget> recordList = mDao.queryForAll();
                mDao.delete(recordList.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public SportTarget findByUserId(Integer userId) {
        try {
            return mDao.queryBuilder().where().eq("userId", userId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true once the list is read, even if single deletes fail, because deleteTarget's
     * result is ignored. It returns false only on a read error or a null list.
     */
    public boolean deleteAll() {
        try {
            List<SportTarget> recordList = mDao.queryForAll();
            if (recordList != null) {
                for (SportTarget target : recordList) {
                    deleteTarget(target);
                }
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteTarget(SportTarget target) {
        try {
            mDao.delete(target);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<SportTarget> findAll() {
        try {
            return mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean insertTarget(SportTarget sportTarget) {
        // 保证最多保存5000条数据
        trimOldest();
        try {
            mDao.create(sportTarget);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * No ordering is set, so the row returned is whichever one the database yields first; returns
     * null when the table is empty or on error.
     */
    public SportTarget findFirst() {
        try {
            return mDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean saveOrUpdate(SportTarget target) {
        if (target == null) {
            return false;
        }
        SportTarget dbResult = findByUserId(target.getUserId());
        if (dbResult != null) {
            // The incoming target takes the stored row's gid before the update; if no row is
            // stored for this userId, it is inserted instead.
            target.setGid(dbResult.getGid());
            return updateTarget(target);
        } else {
            return insertTarget(target);
        }
    }

    public void release() {
        mDao = null;
        mDatabaseHelper.close();
        mDatabaseHelper = null;
    }

    public boolean updateTarget(SportTarget target) {
        try {
            mDao.update(target);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
