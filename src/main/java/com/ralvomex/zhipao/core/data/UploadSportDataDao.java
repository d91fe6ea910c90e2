/*
 * Keeps sport records waiting to be uploaded, using an ORMLite DAO from the shared user database
 * helper and an isUpload flag on each row. Pending rows are read with findByUploadStatus(false) or
 * counted by hasPendingUploads, and both require a userId above 0. Rows are written back with
 * updateRecord, and deleteUploaded clears the rows whose flag is true. insertRecord trims one row
 * once more than 5000 exist. Errors are printed and turned into false or null.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvomex.zhipao.core.model.UploadSportData;

import java.sql.SQLException;
import java.util.List;

public class UploadSportDataDao implements Repository<UploadSportData> {
    private Dao<UploadSportData, Integer> mDao = null;
    private UserDatabaseHelper mDatabaseHelper = null;

    public UploadSportDataDao(Context context) {
        try {
            mDatabaseHelper = UserDatabaseHelper.getInstance(context);
            mDao = mDatabaseHelper.getUploadSportDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the first row queryForAll returns, and only when the count exceeds 5000; at most one
     * row goes per insert.
     */
    private void trimOldest() {
        try {
            if (mDao.countOf() > 5000L) {
                List<UploadSportData> recordList = mDao.queryForAll();
                mDao.delete(recordList.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<UploadSportData> findByUploadStatus(boolean isUpload) {
        try {
            // Both conditions must hold, so rows with a userId of 0 or below are never returned,
            // whatever their flag.
            return mDao.queryBuilder().where().eq("isUpload", isUpload).and()
                    .gt("userId", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the rows already uploaded; pending rows stay. True means the list was read, not that
     * each delete succeeded.
     */
    public boolean deleteUploaded() {
        try {
            // queryForEq matches the column value exactly, so only rows flagged true are selected.
            List<UploadSportData> uploadSportDatas = mDao.queryForEq("isUpload", true);
            if (uploadSportDatas != null) {
                for (UploadSportData runData : uploadSportDatas) {
                    deleteRecord(runData);
                }
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteRecord(UploadSportData record) {

        try {
            mDao.delete(record);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the given SQL statement directly through the DAO; true only means that no SQLException
     * was thrown.
     */
    public boolean executeRaw(String sql) {
        try {
            mDao.executeRaw(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<UploadSportData> findAll() {
        try {
            return mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean insertRecord(UploadSportData record) {
        // 保证最多保存5000条数据
        trimOldest();

        try {
            mDao.create(record);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when a row of a user (userId above 0) is not yet uploaded, as findByUploadStatus(false)
     * reads them.
     */
    public boolean hasPendingUploads() {
        try {
            return mDao.queryBuilder().where().eq("isUpload", false).and()
                    .gt("userId", 0).countOf() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean updateRecord(UploadSportData record) {
        try {
            mDao.update(record);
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
}
