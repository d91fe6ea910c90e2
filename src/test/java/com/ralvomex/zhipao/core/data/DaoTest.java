/*
 * Checks two ORMLite data access objects against SQLite under Robolectric: UploadSportDataDao for
 * run records waiting to be uploaded, and AutoProgramDao for the seeded automatic programs. Each
 * test builds its own DAO from the application context and always releases it in a finally block,
 * so a failed assertion does not leave the helper open for the next test. The upload tests move
 * records through insert, query by status, update and delete, and check what each step leaves in
 * the table.
 */
package com.ralvomex.zhipao.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvomex.zhipao.core.model.ProgramData;
import com.ralvomex.zhipao.core.model.UploadSportData;

/** The ORMLite stores on Android's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/**
	 * Inserts one complete run and one with no user id. Only the first must come back as pending,
	 * with every field intact. Flipping its flag through updateRecord must then move it from the
	 * false query to the true one.
	 */
	@Test
	public void pendingRunIsSavedReadBackAndMarkedUploaded() {
		UploadSportDataDao dao = new UploadSportDataDao(RuntimeEnvironment.getApplication());
		try {
			UploadSportData run = new UploadSportData();
			run.setUserId(7);
			run.setStartTime("2026-12-14 08:00:00");
			run.setEndTime("2026-12-14 08:30:00");
			run.setDistance(4.25);
			run.setTimeLength(1800);
			run.setCalori(310.5);
			run.setDeviceType("TREADMILL");
			run.setUpload(false);
			assertTrue(dao.insertRecord(run));

			UploadSportData anonymous = new UploadSportData();
			anonymous.setUpload(false);
			assertTrue(dao.insertRecord(anonymous));

			// rows of no user are never pending
			List<UploadSportData> pending = dao.findByUploadStatus(false);
			assertEquals(1, pending.size());
			UploadSportData read = pending.get(0);
			assertEquals(7, read.getUserId());
			assertEquals("2026-12-14 08:00:00", read.getStartTime());
			// The deltas are zero, so the stored doubles must come back exactly; 4.25 and 310.5
			// are exact in binary, so no rounding can creep in.
			assertEquals(4.25, read.getDistance(), 0);
			assertEquals(1800, read.getTimeLength(), 0);
			assertEquals(310.5, read.getCalori(), 0);
			assertEquals("TREADMILL", read.getDeviceType());

			// The object updated is the one returned by the query, not the one inserted.
			read.setUpload(true);
			assertTrue(dao.updateRecord(read));
			assertTrue(dao.findByUploadStatus(false).isEmpty());
			assertEquals(1, dao.findByUploadStatus(true).size());
		} finally {
			dao.release();
		}
	}

	/**
	 * hasPendingUploads stays false while the only row is uploaded, and turns true once a pending
	 * row for the same user is added. deleteUploaded then removes the uploaded row and keeps the
	 * pending one.
	 */
	@Test
	public void onlyUploadedRunsAreDeletedAndPendingOnesAreSeen() {
		UploadSportDataDao dao = new UploadSportDataDao(RuntimeEnvironment.getApplication());
		try {
			UploadSportData sent = new UploadSportData();
			sent.setUserId(7);
			sent.setUpload(true);
			assertTrue(dao.insertRecord(sent));
			assertFalse(dao.hasPendingUploads());
			UploadSportData pending = new UploadSportData();
			pending.setUserId(7);
			pending.setUpload(false);
			assertTrue(dao.insertRecord(pending));
			assertTrue(dao.hasPendingUploads());

			assertTrue(dao.deleteUploaded());
			assertTrue(dao.findByUploadStatus(true).isEmpty());
			assertEquals(1, dao.findByUploadStatus(false).size());
		} finally {
			dao.release();
		}
	}

	/**
	 * Programs 0 to 23 each hold 16 steps and id 24 holds none, so exactly 24 programs are seeded.
	 * Steps are numbered from 1, so step 16 sits at list position 15.
	 */
	@Test
	public void autoProgramsAreSeededAsSixteenStepsEach() {
		AutoProgramDao dao = new AutoProgramDao(RuntimeEnvironment.getApplication());
		try {
			for (int id = 0; id < 24; id++) {
				List<ProgramData> steps = dao.queryPrograms(id);
				assertEquals("program " + id, 16, steps.size());
			}
			assertTrue(dao.queryPrograms(24).isEmpty());
			List<ProgramData> first = dao.queryPrograms(0);
			// first step of program 0: speed 1 km/h stored x10, incline 0; its last step 2 km/h
			assertEquals(1, first.get(0).getIndex());
			assertEquals(10, first.get(0).getSpeed());
			assertEquals(0, first.get(0).getSlope());
			assertEquals(16, first.get(15).getIndex());
			// Speed 20 in the stored x10 form is 2 km/h.
			assertEquals(20, first.get(15).getSpeed());
			assertFalse(first.get(15).getSpeed() == 0);
		} finally {
			dao.release();
		}
	}
}
