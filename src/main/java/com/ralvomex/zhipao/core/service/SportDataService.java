/*
 * Uploads locally stored workout records and the locally stored sport target to the server through
 * ApiClient. On each pass the sport-data thread sends one addSportData request for every record
 * whose upload status is false, and each record gets its own callback. On reply code "0" that
 * callback marks the record uploaded and notifies the registered UploadListener; on any other code
 * it deletes the record. The target thread sends the first stored target when it is not yet
 * uploaded and has a positive user id, and its callback, while the session is still logged in,
 * replaces all stored targets with the uploaded copy. The two threads share the destroyed flag.
 */
package com.ralvomex.zhipao.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.net.HttpTransport;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.SportTargetDao;
import com.ralvomex.zhipao.core.data.UploadSportDataDao;
import com.ralvomex.zhipao.core.model.JsonBase;
import com.ralvomex.zhipao.core.model.SportTarget;
import com.ralvomex.zhipao.core.model.UploadSportData;

import java.util.List;

/**
 * Started service whose onCreate launches two polling threads that run until onDestroy. Bound
 * clients reach the instance through LocalBinder to register an UploadListener.
 */
public class SportDataService extends Service {
	private LocalBinder binder = new LocalBinder();
	private int userId;
	private UploadListener uploadListener;
	private Thread sportDataUploadThread, targetUploadThread;
	/**
	 * Volatile so both polling threads see the write from onDestroy without locking.
	 */
	private volatile boolean destroyed;

	/**
	 * 上传待上传运动数据
	 */
	private void uploadPendingSportData() {
		// A new DAO is opened on every pass and released at the end of the same pass.
		final UploadSportDataDao dao = new UploadSportDataDao(SportDataService.this);

		if(dao.findAll() != null && dao.findAll().size() > 0) {
			if(dao.hasPendingUploads()) {
				// Only records whose upload flag is false are sent.
				List<UploadSportData> list = dao.findByUploadStatus(false);
				if(list.size() > 0) {
 					UploadSportData sportData = null;

					for(int i = 0; i < list.size(); i++) {
						sportData = list.get(i);

						// Numeric fields go to the API as strings built by concatenation. Each
						// request carries a callback bound to its own record, so the reply updates
						// or deletes exactly that row.
						ApiClient.getInstance().addSportData("" + sportData.getUserId(), sportData.getStartTime(),
								sportData.getEndTime(), "" + sportData.getDistance(),
								"" + sportData.getTimeLength(), "" + sportData.getCalori(),
								sportData.getDeviceType(), new SportDataUploadCallback(sportData.getGid(), sportData));
					}
				}
			}
		}
		dao.release();
	}

	/**
	 * 上传待上传运动目标
	 */
	private void uploadPendingTarget() {
		SportTargetDao dao = new SportTargetDao(SportDataService.this);

		if(dao.findAll() != null && dao.findAll().size() > 0) {
			// Only the first stored target is ever considered, however many rows exist.
			SportTarget sportTarget = dao.findFirst();//读取第一条
			if(!sportTarget.isUpload()) {
				userId = sportTarget.getUserId();

				// A target with user id 0 or less is never sent, so the thread keeps re-reading it
				// every 5 s without a request.
				if(userId > 0) {
					ApiClient.getInstance().saveSportTarget("" + userId,
							"" + sportTarget.getTargetDistance(), "" + sportTarget.getTargetTime(),
							new TargetUploadCallback(sportTarget));
				}
			}
		}
		dao.release();
	}

	public interface UploadListener {
		void onSuccess();
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications. It is called once for each
	 * record the server accepts.
	 */
	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		sportDataUploadThread = new SportDataUploadThread();
		sportDataUploadThread.start();
		targetUploadThread = new TargetUploadThread();
		targetUploadThread.start();
	}

	@Override
	public void onDestroy() {
		// The flag is set before the interrupts, so the sport-data thread, woken from its sleep,
		// sees it in the catch and returns at once.
		destroyed = true;
		sportDataUploadThread.interrupt();
		targetUploadThread.interrupt();
		super.onDestroy();
	}

	/**
	 * 上传运动数据线程
	 */
	private class SportDataUploadThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Sleeps before uploading, so the first pass runs 30 s after onCreate. An interrupt
			// ends the thread after onDestroy; before it, it only cuts the sleep short.
			while(!destroyed) {
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					if(destroyed) return;
					e.printStackTrace();
				}

				uploadPendingSportData();
			}
		}
	}

	/**
	 * 上传运动目标线程
	 */
	private class TargetUploadThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Uploads first, then waits 5 s, until onDestroy.
			while(!destroyed) {
				uploadPendingTarget();

				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Service绑定
	 */
	public class LocalBinder extends Binder {
		
		public SportDataService getService() {
			return SportDataService.this;
		}
	}
	
	/**
	 * 上传运动数据请求回调
	 */
	public class SportDataUploadCallback extends HttpTransport.ResponseCallback<JsonBase> {
		UploadSportData sportData = null;

		public SportDataUploadCallback(int gid, UploadSportData sportData) {
			this.sportData = sportData;
		}

		@Override
		public void onStart() {}
		
		@Override
		public void onError(Throwable e) {}

		@Override
		public void onParsed(JsonBase obj) {}

		@Override
		public void onSuccess(JsonBase base) {
			// "0".equals also treats a null reply code as a failure rather than throwing.
			if(base != null) {
				String recode = base.getReCode();
				
				UploadSportDataDao dao = new UploadSportDataDao(SportDataService.this);
				//成功
				if("0".equals(recode)) {
					sportData.setUpload(true);
					dao.updateRecord(sportData);
					if(uploadListener != null) {
						uploadListener.onSuccess();
					}
				} else {
					System.err.println("\u4e0a\u4f20\u5931\u8d25\uff0c\u5220\u9664");
					// Any other code drops the record locally, so it is never retried.
					dao.deleteRecord(sportData);
				}

				dao.release();
			}
		}
	}

	/**
	 * 上传运动目标数据回调
	 *
	 */
	public class TargetUploadCallback extends HttpTransport.ResponseCallback<JsonBase> {
		//保存在本地的运动目标数据
		SportTarget sportTarget = null;

		public TargetUploadCallback(SportTarget sportTarget) {
			this.sportTarget = sportTarget;
		}

		@Override
		public void onStart() {}

		@Override
		public void onError(Throwable e) {}

		@Override
		public void onParsed(JsonBase obj) {}

		@Override
		public void onSuccess(JsonBase base) {
			if(base != null) {
				//登录状态仍然存在
				if(((MyApplication)getApplication()).getUserSession().isLoggedIn()) {
					String recode = base.getReCode();
					//成功，更新上传状态
					if(recode.equals("0")) {
						SportTargetDao dao = new SportTargetDao(SportDataService.this);
						sportTarget.setUpload(true);
						// Clearing the table first leaves the uploaded target as the only row. The
						// next findFirst then returns it with upload true, and the thread stops
						// sending it.
						dao.deleteAll();
						dao.saveOrUpdate(sportTarget);
						dao.release();
					}
				}
			}
		}

		@Override
		public void stop() {
			super.stop();
		}
	}
}
