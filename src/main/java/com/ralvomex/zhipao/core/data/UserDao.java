/*
 * Stores user records through an ORMLite DAO from the shared user database helper. saveOrUpdate
 * keys users by userId. A stored match gives its gid to the incoming user before the update;
 * otherwise insertUser trims one row past 5000 and creates the user. getLatestUser picks the user
 * with the greatest lastLogin. Failures print a stack trace and give false or null.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvomex.zhipao.core.model.User;

import java.sql.SQLException;
import java.util.List;

public class UserDao implements Repository<User> {

    private Dao<User, Integer> mDao = null;
    private UserDatabaseHelper mDatabaseHelper = null;

    public UserDao(Context context) {
        try {
            mDatabaseHelper = UserDatabaseHelper.getInstance(context);
            mDao = mDatabaseHelper.getUserDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first row queryForAll returns, and only when more than 5000 are stored.
     */
    private void trimOldest() {
        try {
            if (mDao.countOf() > 5000L) {
                List<User> recordList = mDao.queryForAll();
                mDao.delete(recordList.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public User getLatestUser() {
        try {
            // Descending order on lastLogin puts the newest login first; ties are left to the
            // database, and an empty table returns null.
            return mDao.queryBuilder().orderBy("lastLogin", false)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public User findByUserId(Integer userId) {
        try {
            return mDao.queryBuilder().where().eq("userId", userId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean deleteUser(User user) {
        try {
            mDao.delete(user);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the shared helper and nulls both fields; any later call on this instance dereferences
     * a null DAO.
     */
    public void release() {
        mDao = null;
        mDatabaseHelper.close();
        mDatabaseHelper = null;
    }

    public boolean insertUser(User user) {
        // 保证最多保存5000条数据
        trimOldest();

        try {
            mDao.create(user);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveOrUpdate(User user) {
        if (user == null) {
            return false;
        }
        User dbResult = findByUserId(user.getUserId());
        if (dbResult != null) {
            user.setGid(dbResult.getGid());
            return updateUser(user);
        } else {
            return insertUser(user);
        }
    }

    public boolean updateUser(User user) {
        try {
            mDao.update(user);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
