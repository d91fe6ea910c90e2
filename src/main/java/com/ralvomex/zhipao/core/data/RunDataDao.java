/*
 * Stores daily run records for each user through an ORMLite DAO from the shared user database
 * helper, merging runs that fall on the same day and capping the table size. saveOrUpdate looks up
 * the day with findByDate. On a match it adds the stored totals into the incoming record and
 * updates; otherwise it inserts after trimOldest has removed one row when more than 60 exist.
 * getMonthlyTotal and findRecent read a user's stored rows back. Errors are printed, not thrown.
 */
package com.ralvomex.zhipao.core.data;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.ralvomex.zhipao.core.model.RunDataDto;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RunDataDao implements Repository<RunDataDto> {
    private Dao<RunDataDto, Integer> mDao = null;
    private UserDatabaseHelper mDatabaseHelper = null;

    public RunDataDao(Context context) {
        try {// 获得数据库helper
            mDatabaseHelper = UserDatabaseHelper.getInstance(context);
            mDao = mDatabaseHelper.getRunDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes at most one row, the first one queryForAll returns, and only when more than 60
     * exist. With exactly 60 stored nothing is removed, so the next insert leaves 61.
     */
    private void trimOldest() {
        try {
            if (mDao.countOf() > 60L) {
                List<RunDataDto> runDataDtoList = mDao.queryForAll();
                mDao.delete(runDataDtoList.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取某个人一个月的跑步总数据
     */
    public RunDataDto getMonthlyTotal(int userId) {
        Calendar time = Calendar.getInstance();
        // Moves the local calendar to the first day of this month at 00:00:00. This set call
        // leaves the current milliseconds in place.
        time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), 1, 0, 0, 0);
        // Midnight on the 1st, milliseconds dropped as when a run is saved.
        long firstDayTimestamp = time.getTimeInMillis() / 1000 * 1000;
        List<RunDataDto> results = null;
        try {
            results = mDao.queryBuilder().where().eq("userId", userId).and()
                    .ge("date", firstDayTimestamp).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        RunDataDto all = null;
        if (results != null && !results.isEmpty()) {
            for (RunDataDto r : results) {
                // The first matching row becomes the accumulator itself, and later rows' distance,
                // calories and time are added into that object. For example, rows with distances 3
                // and 5 give a distance of 8. With no result, an empty new RunDataDto is returned.
                if (all == null) {
                    all = r;
                } else {
                    all.setDistance(all.getDistance() + r.getDistance());
                    all.setCalories(all.getCalories() + r.getCalories());
                    all.setTime(all.getTime() + r.getTime());
                }
            }
        }
        return all == null ? new RunDataDto() : all;
    }

    public RunDataDto findByDate(String simpleDate, int userId) {

        RunDataDto runData = null;

        try {
            runData = mDao.queryBuilder().where().eq("userId", userId).and()
                    .eq("simpleDate", simpleDate)
                    .queryForFirst();
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return runData;
    }

    public List<RunDataDto> findRecent(int userId, long limit) {

        List<RunDataDto> runDataDTOList = null;
        try {
            // Groups rows by date, sorts the newest date first and caps the result at limit rows;
            // an error gives an empty list rather than null.
            runDataDTOList = mDao.queryBuilder().groupBy("date").limit(limit)
                    .orderBy("date", false).where().eq("userId", userId).query();
        } catch (SQLException e) {

            e.printStackTrace();
        }

        return runDataDTOList == null ? new ArrayList<RunDataDto>() :
                runDataDTOList;
    }

    public boolean insertRecord(RunDataDto runData) {
        // 保证最多保存60条数据
        trimOldest();
        boolean isSuccess = false;
        try {
            mDao.create(runData);
            isSuccess = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 当天如果已经有跑步记录，就是更新，否则就是添加
     */
    public boolean saveOrUpdate(RunDataDto runDataDto) {
        if (runDataDto == null) {
            return false;
        }
        RunDataDto dbRecord =
                findByDate(runDataDto.getSimpleDate(), runDataDto.getUserId());
        Log.e("DBUtil", "saveOrUpdate: runDataDto=" + dbRecord);
        if (dbRecord != null) {
            // Adds the stored day's totals into the incoming record and takes over the stored id,
            // so update rewrites that row. For example, a stored time of 600 plus a new 300 saves
            // 900.
            runDataDto.setTime(runDataDto.getTime() + dbRecord.getTime());
            runDataDto.setDistance(runDataDto.getDistance() +
                                           dbRecord.getDistance());
            runDataDto.setCalories(runDataDto.getCalories() +
                                           dbRecord.getCalories());
            runDataDto.setId(dbRecord.getId());
            return updateRecord(runDataDto);
        } else {
            return insertRecord(runDataDto);
        }
    }

    public boolean updateRecord(RunDataDto runData) {
        boolean isSuccess = false;

        try {
            mDao.update(runData);
            isSuccess = true;
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return isSuccess;
    }
}
