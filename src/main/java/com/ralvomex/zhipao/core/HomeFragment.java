/*
 * Runs the home screen: a ring that shows a distance and time target against what has been done, a
 * start button that begins a session on a machine linked over Bluetooth LE, and links to other
 * screens. refreshSportTarget fetches the target through ApiClient. It runs on resume, on a
 * SENDTARGET broadcast and after the bound SportDataService reports an upload, and
 * SportTargetCallback fills the ring from the reply. A PollingThread posts message 10 every two
 * seconds, so checkTargetReached runs on the handler's thread and can raise a completion dialog.
 * Confirming that dialog sends the target again and stores one local copy through SportTargetDao,
 * flagged by the server reply. State changes from SportManager drive a prepare countdown whose end
 * moves the state to 2 and opens the quick-start screen.
 */
package com.ralvomex.zhipao.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.log.DebugLog;
import app.net.HttpTransport;
import app.network.ToastUtil;
import app.event.listener.EventListener;

import com.nineoldandroids.view.ViewHelper;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.bt.BluetoothStateManager;
import com.ralvomex.zhipao.core.bt.BluetoothStateReceiver;
import com.ralvomex.zhipao.core.bt.DevicesActivity4;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportDataReceiver;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.bt.service.BluetoothConnectionService;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.data.SportTargetDao;
import com.ralvomex.zhipao.core.data.UploadSportDataDao;
import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.map.bt.MapActivity;
import com.ralvomex.zhipao.core.map.out.OutdoorActivity;
import com.ralvomex.zhipao.core.model.JsonBase;
import com.ralvomex.zhipao.core.model.SportTarget;
import com.ralvomex.zhipao.core.model.SportTargetJson;
import com.ralvomex.zhipao.core.model.User;
import com.ralvomex.zhipao.core.model.UserJson;
import com.ralvomex.zhipao.core.run.QuickstartActivity;
import com.ralvomex.zhipao.core.run.SportChooseModeActivity;
import com.ralvomex.zhipao.core.service.SportDataService;
import com.ralvomex.zhipao.core.user.LoginActivity;
import com.ralvomex.zhipao.core.user.UserHistoryActivity;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.CountdownHandler;
import com.ralvomex.zhipao.core.util.DialogFactory;
import com.ralvomex.zhipao.core.util.NetworkUtils;
import com.ralvomex.zhipao.core.util.ServiceUtils;
import com.ralvomex.zhipao.core.util.TipHelper;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.ColorCircleProgressBar;
import com.ralvomex.zhipao.core.widget.MessageDialog;
import com.ralvomex.zhipao.core.widget.PrepareDialog;
import com.ralvomex.zhipao.core.widget.circularprogressbutton.CircularProgressButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Listens to four sources at once: app events, sport data broadcasts, Bluetooth connection
 * callbacks and the prepare countdown. The host must be a MainActivity, because onAttach and
 * CountdownTask cast to it, and also a BaseBleActivity, because getBluetoothService casts to that.
 */
public class HomeFragment extends Fragment implements EventListener, SportDataReceiver.SportDataListener, BluetoothConnectionService,
        CountdownHandler.CountdownListener {

    protected String tag = HomeFragment.class.getSimpleName();
    private View historyView;
    private View modeBoxView;
    /**
     * Set in onAttach and read by the callbacks, the dialogs and the polling thread. While it is
     * null the polling thread exits on its next turn.
     */
    private Activity hostActivity;
    private ColorCircleProgressBar progressBar;
    private MessageDialog targetDialog;
    /**
     * Stays 0 until refreshSportTarget finds a logged-in user. The same value is then sent to the
     * server and written into stored targets.
     */
    private int userId = 0;
    private SportDataReceiver sportDataReceiver = null;
    private CircularProgressButton startButton;
    /**
     * Only the newest thread is kept here. Older ones are only flagged to stop, so one may still
     * send a last message after its sleep.
     */
    private PollingThread pollingThread;
    private Dialog startDialog = null;
    private BluetoothStateReceiver btStatusReceiver;
    private Dialog bluetoothDialog;
    private PrepareDialog prepareDialog;
    /**
     * Created on first use in startPrepare, with this fragment as its listener, so onTick,
     * onCountdownStart, onFinish and onCancel come back here.
     */
    private CountdownHandler prepareCounter;
    // The target in km as stored and sent; the bar holds it in the shown unit, x1000 and cut to an int.
    private double targetDistance;

    /**
     * Stores the raw km target first, so uploadSportTarget and fillTarget see km even when the
     * ring shows miles. Distances are scaled by 1000 to keep three decimals in the int ring. A 5
     * km target with 2.5 km done gives max 5000 and progress 2500. Time values go in as whole
     * numbers. All-zero input clears the ring, which also switches off checkTargetReached.
     */
    private void updateProgressBar(double targetDis, double targetTime, double comDis, double wasteTime) {

        System.out.println("targetDis=" + targetDis + ",targetTime=" + targetTime
                + ",comDis" + comDis + ",wasteTime=" + wasteTime);
        targetDistance = targetDis;

        // Only the two distances are converted. The time target and the time used keep their units
        // in both modes.
        if (getMyApplication().isImperialUnit()) {
            targetDis = UnitFormat.kmToMile(targetDis);
            comDis = UnitFormat.kmToMile(comDis);
        }

        // The (int) cast truncates toward zero, so any part below one thousandth of a unit is
        // dropped before it reaches the bar.
        progressBar.setMax((int) (targetDis * 1000));
        progressBar.setSecMaxProgress((int) targetTime);
        progressBar.setProgress((int) (comDis * 1000));
        progressBar.setSecProgress((int) wasteTime);
    }

    /**
     * Bound only from onResume, and only when the service was not yet running. The connection
     * hooks an upload listener, so each successful upload re-reads the target.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            SportDataService sportService = ((SportDataService.LocalBinder) service).getService();
            sportService.setUploadListener(new SportDataService.UploadListener() {
                @Override
                public void onSuccess() {
                    // Posted to the UI thread because refreshSportTarget writes to the ring view
                    // and starts a new polling thread.
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSportTarget();
                        }
                    });
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * UserMovingTargetActivity broadcasts "SENDTARGET" when a new running target is set; the ring
     * is then fetched again.
     */
    private BroadcastReceiver targetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSportTarget();
        }
    };

    /**
     * Built when the fragment is constructed, so it is bound to that thread's looper. Only code 10
     * is handled, and it comes from PollingThread.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10: {
                    checkTargetReached();
                    break;
                }
            }
        }
    };

    /**
     * 核查目标达成情况
     */
    private void checkTargetReached() {
        // Both maximums must be above zero. While the ring holds the zeroed defaults from a
        // missing target, nothing counts as reached.
        if (progressBar.getMax() > 0 && progressBar.getSecMaxProgress() > 0) {
            // 目标已达成
            if (progressBar.getMax() == progressBar.getProgress() || progressBar.getSecProgress() == progressBar.getSecMaxProgress()) {

                // Distance is tested first. If both limits are met together, the mileage message
                // wins over the time message. Only exact equality counts, so with max 5000 the
                // progress must read exactly 5000.
                if (progressBar.getMax() > 0 && progressBar.getMax() == progressBar.getProgress())
                    showCompletionDialog(hostActivity.getString(R.string.Completed_Target_Mileage));
                else
                    showCompletionDialog(hostActivity.getString(R.string.Target_Time_Has_Come));
            }
        }
    }

    /**
     * 轮循线程
     */
    class PollingThread extends Thread {
        /**
         * Read only at the top of each loop. A stop set during the two-second sleep still lets one
         * more message go out.
         */
        public boolean stopRequested = false;

        @Override
        public void run() {
            super.run();
            while (!stopRequested) {

                // Stops the loop for good once the fragment has no host, instead of waiting for
                // stopRequested.
                if (hostActivity == null)
                    return;

                // Each turn sleeps 2 seconds; the message only goes out while a user is logged in.
                try {
                    sleep(2 * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The session is checked for null before isLoggedIn. While logged out the thread
                // keeps looping but posts nothing.
                if (((MyApplication) hostActivity.getApplication()).getUserSession() != null &&
                        ((MyApplication) hostActivity.getApplication()).getUserSession().isLoggedIn()) {
                    Message msg = new Message();
                    msg.what = 10;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * With a network, the server reply decides, through SetTargetCallback, whether the stored copy
     * is flagged as uploaded. Offline, the target is stored at once with its upload flag off,
     * replacing any earlier row.
     */
    private void uploadSportTarget() {

        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            // The distance goes in km as the target came (2.5 stays "2.5"); the second max is held
            // in tenths, so 70 is sent as "7" days.
            ApiClient.getInstance().saveSportTarget(userId + "", targetDistance + "", progressBar.getSecMaxProgress() / 10 + "", new SetTargetCallback());
        } else {
            // deleteAll before insertTarget keeps at most one stored target, and this branch marks
            // it as not yet uploaded.
            SportTargetDao sportTargetDao = new SportTargetDao(hostActivity);
            sportTargetDao.deleteAll();
            SportTarget target = new SportTarget();
            fillTarget(target);
            target.setUpload(false);
            sportTargetDao.insertTarget(target);
        }
    }

    /**
     * Rewrites the single stored target after a save request. The flag is true for reCode "0" and
     * false for "1" or a failed request. Any other reCode, or a null result, leaves the stored
     * target and the queued sport data as they were.
     */
    public class SetTargetCallback extends HttpTransport.ResponseCallback<JsonBase> {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(JsonBase result) {

            if (result != null) {
                String reCode = result.getReCode();

                Log.i(HomeFragment.class.getCanonicalName(), "设置目标完成： reCode=" + reCode);

                if ("0".equals(reCode)) {
                    // 处理已上传的
                    SportTargetDao dao = new SportTargetDao(hostActivity);

                    // Clearing before the insert keeps exactly one target row, so readers of the
                    // table never see two.
                    dao.deleteAll();

                    SportTarget target = new SportTarget();
                    fillTarget(target);
                    target.setUpload(true);

                    dao.insertTarget(target);

                    // Records already flagged as uploaded are removed here on each of the three
                    // outcomes that rewrite the target.
                    new UploadSportDataDao(hostActivity).deleteUploaded();

                } else if ("1".equals(reCode)) {
                    // 处理为上传的
                    SportTargetDao dao = new SportTargetDao(hostActivity);

                    dao.deleteAll();

                    SportTarget target = new SportTarget();
                    fillTarget(target);
                    target.setUpload(false);

                    dao.insertTarget(target);

                    new UploadSportDataDao(hostActivity).deleteUploaded();
                }
            }
        }

        @Override
        public void stop() {
            super.stop();
        }

        @Override
        public void onError(Throwable e) {
            // A failed request is handled like reCode "1": the target is kept locally with its
            // upload flag off.
            e.printStackTrace();

            // 处理为上传的
            SportTargetDao dao = new SportTargetDao(hostActivity);

            dao.deleteAll();

            SportTarget target = new SportTarget();
            fillTarget(target);
            target.setUpload(false);

            dao.insertTarget(target);

            new UploadSportDataDao(hostActivity).deleteUploaded();

        }

        @Override
        public void onParsed(JsonBase json) {

        }
    }

    /**
     * Fills the ring from a fetched target. Only reCode "0" changes the ring; any other code
     * leaves it showing what it held before.
     */
    public class SportTargetCallback extends HttpTransport.ResponseCallback<SportTargetJson> {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(SportTargetJson result) {

            // The null check on result stops a parse failure from throwing here. A null body
            // simply leaves the ring unchanged.
            if (result != null && "0".equals(result.getReCode())) {

                SportTarget sportTarget = result.getSportTarget();

                Log.i(Fragment.class.getCanonicalName(), "sportTarget:" + sportTarget);

                if (sportTarget != null) {
                    updateProgressBar(sportTarget.getTargetDistance(), sportTarget.getTargetTime(),
                            sportTarget.getCompleteDistance(), sportTarget.getWasteTime());
                } else {
                    // No target on the server clears the ring, which also stops completion checks,
                    // as both maximums become zero.
                    updateProgressBar(0, 0, 0, 0);
                }

            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed fetch clears the ring instead of keeping stale values.
            updateProgressBar(0, 0, 0, 0);
        }

        @Override
        public void onParsed(SportTargetJson json) {

        }
    }

    /**
     * 显示完成对话
     */
    private void showCompletionDialog(String msg) {

        // Built lazily on the first call, then kept in targetDialog and reused on later calls.
        if (targetDialog == null) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(hostActivity);
            builder.setLayoutId(R.layout.custom_round_dialog);
            builder.setThemeId(R.style.DialogStyle);
            builder.setMessage(msg);
            builder.setButtonText(R.string.Ok);

            targetDialog = builder.create();

            // Zeroing both progresses stops the next poll from firing again. The same distance and
            // time target is then sent again through uploadSportTarget.
            targetDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    progressBar.setProgress(0);
                    progressBar.setSecProgress(0);
                    uploadSportTarget();
                    targetDialog.dismiss();
                }
            });

            // Without these two calls, a touch outside or the back key would close the dialog
            // without running the OK handler, so the ring would stay full and the dialog would
            // come back on the next poll.
            targetDialog.setCanceledOnTouchOutside(false);
            targetDialog.setCancelable(false);

        }

        // Polling repeats every two seconds while the target stays met. The isShowing test stops a
        // second show on top of an open dialog.
        if (targetDialog != null && !targetDialog.isShowing())
            targetDialog.show();

    }

    /**
     * 填充Target参数
     */
    @SuppressLint("SimpleDateFormat")
    private void fillTarget(SportTarget target) {

        // 填充 Target
        Date curDate = new Date();
        // The end date is the begin date plus one day. Calendar rolls over months and years, so
        // the last day of a month ends on the first day of the next.
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.add(Calendar.DATE, 1);

        // Both dates use the device's default time zone for the day boundary.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        target.setBeginDate(f.format(curDate));
        target.setEndDate(f.format(cal.getTime()));
        target.setCompleteDistance(0.0);
        target.setUserId(userId);
        target.setWasteTime(0);
        // Stored as uploadSportTarget sends it: km, and the time divided by 10 back to days.
        target.setTargetDistance(targetDistance);
        // Integer division drops any remainder, so a second max of 75 is stored as 7, the same as
        // 70.
        target.setTargetTime(progressBar.getSecMaxProgress() / 10);
        target.setId(0);
        target.setSetDate(f.format(curDate));
    }

    /**
     * Use this to build the fragment. onAttach reads ARG_SECTION_NUMBER from the arguments, and
     * without them it would fail.
     */
    public static HomeFragment newInstance(int sectionNumber) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {

        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));

        // Kept before super.onAttach so that every later callback can use the host without calling
        // getActivity.
        this.hostActivity = activity;

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered here and released in onDestroy, so they live as long as
        // the fragment instance.
        registerBtStatusReceiver();
        getActivity().registerReceiver(targetReceiver, new IntentFilter("SENDTARGET"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout root must be a FrameLayout, or this cast fails.
        FrameLayout rootView = (FrameLayout) inflater.inflate(
                R.layout.fragment_main, container, false);

        historyView = rootView.findViewById(R.id.history);
        modeBoxView = rootView.findViewById(R.id.modeBox);
        rootView.findViewById(R.id.mode_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MapActivity.class));
            }
        });
        startButton = (CircularProgressButton) rootView.findViewById(R.id.start);

        progressBar = (ColorCircleProgressBar) rootView.findViewById(R.id.circleProgressBar);

        progressBar.setTextIsDisplay(true);

        // 设置默认数据
        progressBar.setMax(100);
        // Until the first target reply comes in, the ring shows max 100 with no secondary maximum.
        // checkTargetReached therefore stays inert.
        progressBar.setProgress(0);
        progressBar.setSecProgress(0);

        // One listener serves every button. It branches on the view id, and for history and
        // modeBox it also dims them while they are pressed.
        ModeClickListener modeListener = new ModeClickListener();

        historyView.setOnClickListener(modeListener);
        rootView.findViewById(R.id.outdoor_mode).setOnClickListener(modeListener);
        modeBoxView.setOnClickListener(modeListener);
        historyView.setOnTouchListener(modeListener);
        modeBoxView.setOnTouchListener(modeListener);
        startButton.setIndeterminateProgressMode(true);

        startButton.setOnClickListener(modeListener);
        startButton.setEnabled(true);
        // The null guard keeps the receiver from being registered twice when the view is rebuilt
        // on the same fragment instance.
        if (sportDataReceiver == null) {
            sportDataReceiver = new SportDataReceiver(this);
            sportDataReceiver.register(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Cleanup runs after super.onDestroy. Unbinding sits in a try because the service may
        // never have been bound by this fragment, and the unbind call throws in that case.
        super.onDestroy();

        try {
            hostActivity.unbindService(serviceConnection);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        unregisterBtStatusReceiver();
        getActivity().unregisterReceiver(targetReceiver);
        sportDataReceiver.unregister(getActivity());


        if (targetDialog != null) {
            targetDialog.dismiss();
        }

        // Only flags the thread. It ends after its current sleep, and at most one more message can
        // follow.
        if (pollingThread != null)
            pollingThread.stopRequested = true;

        stopSport();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Polling stops while the screen is not in front. onResume starts a fresh thread through
        // refreshSportTarget.
        if (pollingThread != null)
            pollingThread.stopRequested = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The suffix is set on each resume, so a unit switch made on another screen shows up on
        // return.
        progressBar.setSuffix(getMyApplication().getDistanceUnit());
        refreshSportTarget();

        // The service is started and bound only when it is not already running. If it was running,
        // no connection is made here, and its upload listener is not set by this fragment.
        if (!ServiceUtils.isServiceRunning(hostActivity,
                SportDataService.class.getName())) {
            Intent service = new Intent(hostActivity,
                    SportDataService.class);
            hostActivity.startService(service);
            hostActivity.bindService(new Intent(hostActivity,
                            SportDataService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // A button left showing progress from an earlier start is reset unless SportManager is
        // still in state 1.
        if (SportManager.getInstance().getState() != 1 && startButton.getProgress() != 0) {
            startButton.setProgress(0);
        }

        // 延迟重绘开始按钮
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 50 ms later so the button redraws after the reset above and after layout
                // has settled.
                startButton.invalidate();
            }
        }, 50);
    }

    /**
     * Always restarts polling, even when the target could not be fetched. The thread then keeps
     * checking against whatever the ring holds.
     */
    private void refreshSportTarget() {

        if (((MyApplication) hostActivity.getApplication()).getUserSession()
                .isLoggedIn()) {
            userId = ((MyApplication) hostActivity.getApplication())
                    .getUserSession().getCurrentUser().getUserId();

            // Both requests go out at once and finish in their callbacks. The ring is filled only
            // when SportTargetCallback returns.
            if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                // 获取用户信息
                int uid = ((MyApplication) hostActivity.getApplication())
                        .getUserSession().getCurrentUser().getUserId();
                ApiClient.getInstance().getUserInfoById(uid+"",((MyApplication) hostActivity.getApplication())
                        .getUserSession().getCurrentUser().getToken(),new UserInfoCallback());

                ApiClient.getInstance().getSportTarget(uid + "", new SportTargetCallback());
            } else {
                updateProgressBar(0, 0, 0, 0);
            }
        } else {
            updateProgressBar(0, 0, 0, 0);
        }

        // The older thread is flagged before the new one starts, so at most one thread keeps
        // posting once the old one wakes.
        if (pollingThread != null)
            pollingThread.stopRequested = true;

        pollingThread = new PollingThread();
        pollingThread.start();
    }

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set when the start button sends the START command. Cleared when the countdown task sends its
     * state packet, or on states 0, 5, 6 and 7. CountdownTask reads it to decide whether to send.
     */
    boolean startClicked = false;

    /**
     * The first branch needs an actual move into 1 from 0 or 5, so 2 to 1 does nothing. A move
     * into 2 ends the countdown and opens quick start. States 6 and 7 cancel the countdown and
     * show the app's dialogs, and 0 or 5 cancel it and close the app dialog. Later tests run only
     * when earlier ones fail, so a 0-to-0 repeat still reaches the last branch.
     */
    @Override
    public void onStateChanged(int preState, int curState) {
        Log.d(tag, "onStateChanged: 开始运动 状态回调 preState = " + preState + ",curState = " + curState);
        if ((preState == 0 || preState == 5) && preState != curState && curState == 1) {
            startPrepare(SportManager.getInstance().getPrepareTime());
        } else if (preState != curState && curState == 2) {
            // finish ends the running countdown early, and the button is enabled again for the
            // quick-start screen.
            pausePrepare();
            startButton.setEnabled(true);
            openQuickstart();
        } else if (curState == 6) {
            // Cancelling first stops a pending finish from moving the state back to 2 after the
            // unsafe event.
            cancelPrepare();
            Log.e(HomeFragment.class.getSimpleName(), "Statement.STATE_UNSAFE,安全锁脱落");
            startClicked = false;
            getMyApplication().showUnsafeDialog();
        } else if (curState == 7) {
            cancelPrepare();
            startClicked = false;
            getMyApplication().showErrorDialog();
        } else if (curState == 0 || curState == 5) {
            // Back to an idle state: the countdown stops and stopSport closes any dialog the
            // application is showing.
            cancelPrepare();
            startClicked = false;
            stopSport();
        }
    }

    /**
     * Each tick rebuilds the prepare dialog with the remaining seconds. Only one dialog is open at
     * a time.
     */
    @Override
    public void onTick(int prepareTime) {
        Log.e(tag, "onPreparePreparing: prepareTime=" + prepareTime);
        showPrepareDialog(prepareTime);
    }

    @Override
    public void onCountdownStart(int prepareTime) {
        Log.e(tag, "onPrepareStart: prepareTime=" + prepareTime);
        showPrepareDialog(prepareTime);
    }

    /**
     * Later calls reuse the same CountdownHandler and restart it with the new time.
     */
    public void startPrepare(int prepareTime) {
        if (prepareCounter == null) {
            prepareCounter = new CountdownHandler();
            prepareCounter.setListener(this);
        }
        Log.e(tag, "startPrepare: prepareTime=" + prepareTime);
        prepareCounter.start(prepareTime);
    }

    /**
     * If the state is 6 or 7 when the countdown ends, the state is left as it is. Otherwise the
     * end of preparation moves it to 2, and onStateChanged then opens quick start.
     */
    @Override
    public void onFinish() {
        dismissPrepareDialog();
        int state = SportManager.getInstance().getState();
        if (state != 7 && state != 6) {
            SportManager.getInstance().changeState(2);
        }
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onErrorCode(int errorCode) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onServicesDiscovered() {
    }

    @Override
    public void onDisconnecting() {
    }

    @Override
    public void onBluetoothOn() {
    }

    @Override
    public void onBluetoothTurningOn() {
    }

    /**
     * A lost or failed link resets the start button so it no longer shows progress.
     */
    @Override
    public void onDisconnected() {
        startButton.setProgress(0);
    }

    @Override
    public void onConnectFailed() {
        startButton.setProgress(0);
    }

    @Override
    public void onBluetoothOff() {
    }

    @Override
    public void onCancel() {
        dismissPrepareDialog();
    }

    /**
     * Returns whatever the host holds. Callers check for null before sending packets.
     */
    public BluetoothLeService2 getBluetoothService() {
        BaseBleActivity activity = (BaseBleActivity) getActivity();
        return activity.getBleService();
    }

    /**
     * Dims history and modeBox while they are pressed, and routes each click to its screen. Only
     * the history, modeBox, outdoor and start views lead anywhere; other ids return without
     * action.
     */
    class ModeClickListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {

            if (DebugLog.isDebug())
                DebugLog.d(ModeClickListener.class.getSimpleName(), "onclick");

            Intent intent = null;

            if (R.id.modeBox == v.getId()) {
                intent = new Intent(hostActivity, SportChooseModeActivity.class);
            } else if (R.id.history == v.getId()) {

                if (((MyApplication) hostActivity.getApplication())
                        .getUserSession().isLoggedIn()) {
                    intent = new Intent(hostActivity, UserHistoryActivity.class);
                } else {
                    intent = new Intent(hostActivity, LoginActivity.class);
                }
            } else if (R.id.outdoor_mode == v.getId()) {
                intent = new Intent(hostActivity, OutdoorActivity.class);
            } else if (R.id.start == v.getId()) {
                // Rapid repeat taps are dropped before any Bluetooth check.
                if (ClickThrottle.isRapidClick()) return;
                BluetoothLeService2 service = getBluetoothService();
                if (service == null) {
                    ToastUtil.showToast(hostActivity, R.string.state_connection_error);
                    return;
                }

                // With Bluetooth off, a dialog offers to turn it on, and nothing is sent.
                if (!BluetoothStateManager.getInstance().isEnabled()) {
                    getBluetoothDialog().show();
                    return;
                }

                int connectionState = service.getConnectionState();
                // Connection states 0 and 3 send the user to the device list. Later steps run only
                // for other states.
                if (connectionState == 0 || connectionState == 3) {
                    ToastUtil.showToast(hostActivity, R.string.state_connection_tip);
                    Intent devices = new Intent(getActivity(), DevicesActivity4.class);
                    startActivity(devices);
                    return;
                }

                int state = SportManager.getInstance().getState();
                Log.d(tag, "onClick: 运动状态 state = "+state);
                // Only case 8 falls through to startActivity. Each other state acts and returns
                // here.
                switch (state) {
                    case 0:
                    case 5: {
                        // Marks that this tap asked for the start, so CountdownTask sends its
                        // running-state packet after the countdown.
                        startClicked = true;
                        TxPacket txPacket = new TxPacket();
                        txPacket.setCommand(CommandType.CONTROL);
                        txPacket.setType(TypeCode.TYPE_CONTROL_START.getValue());
                        txPacket.setRole(DeviceRole.MASTER);
                        txPacket.setWaitingForResponse(true);
                        // The START control packet waits for a reply and may be written up to
                        // three times. Force send is set on the service first.
                        txPacket.setMaxWriteCount(3);

                        if (getBluetoothService() != null) {
                            getBluetoothService().setForceSend(true);
                            getBluetoothService().enqueueOrder(txPacket);
                        }
                        return;
                    }
                    case 1:
                    case 2:
                    case 4:
                        openQuickstart();
                        return;
                    case 6:
                        ToastUtil.showToast(hostActivity, R.string.state_unsafe);
                        return;
                    case 7:
                        getMyApplication().showErrorDialog();
                        return;
                    case 8: {
                        int linkState = service.getConnectionState();
                        // State 8 with a live link only shows a notice. Without a link, the device
                        // list opens instead.
                        if (linkState != 0 && linkState != 3) {
                            ToastUtil.showToast(hostActivity, R.string.state_disabled);
                            return;
                        }
                        ToastUtil.showToast(hostActivity, R.string.state_connection_tip);
                        intent = new Intent(getActivity(), DevicesActivity4.class);
                        break;
                    }
                    default:
                        return;
                }
            } else {
                return;
            }

            // Reached only from modeBox, history, outdoor_mode or state 8 of the start button, so
            // intent is set in every case that gets here.
            startActivity(intent);
        }

        private void dismissBluetoothDialog() {
            if (bluetoothDialog != null) {
                bluetoothDialog.dismiss();
                bluetoothDialog = null;
            }
        }

        /**
         * Because the old dialog is dismissed and cleared first, each call builds and returns a
         * new dialog.
         */
        public Dialog getBluetoothDialog() {
            dismissBluetoothDialog();
            if (bluetoothDialog == null) {
                bluetoothDialog = DialogFactory.createStateOffDialog(hostActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Tapping the button enables the default adapter if it is off. If it is
                        // already on, a tip is shown instead.
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        boolean isEnabled = adapter.isEnabled();
                        if (!isEnabled) {
                            adapter.enable();
                        } else {
                            TipHelper.showTip(hostActivity, hostActivity.getText(R.string.not_Support_Bluetooth));
                        }
                    }
                });
            }

            return bluetoothDialog;
        }

        /**
         * Pressing halves the alpha of history or modeBox, and lifting or cancelling sets it back
         * to 1.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.history) {
                    ViewHelper.setAlpha(historyView, 0.5f);
                } else if (v.getId() == R.id.modeBox) {
                    ViewHelper.setAlpha(modeBoxView, 0.5f);
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.history) {
                    ViewHelper.setAlpha(historyView, 1f);
                } else if (v.getId() == R.id.modeBox) {
                    ViewHelper.setAlpha(modeBoxView, 1f);
                }
            }

            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (v.getId() == R.id.history) {
                    ViewHelper.setAlpha(historyView, 1f);
                } else if (v.getId() == R.id.modeBox) {
                    ViewHelper.setAlpha(modeBoxView, 1f);
                } else {
                    return false;
                }
            }

            // Always returns false, so the touch still reaches the click listener and onClick
            // runs.
            return false;
        }
    }

    /**
     * Closes the dialog the application keeps. No stop command goes to the machine here.
     */
    private void stopSport() {
        getMyApplication().dismissDialog();
    }

    /**
     * The quick-start screen opens only while SportManager reports itself enabled.
     */
    private void openQuickstart() {
        if (!SportManager.getInstance().isEnabled()) return;

        startActivity(new Intent(hostActivity, QuickstartActivity.class));
    }

    /**
     * Built with the fragment, so it runs on the thread that constructed it. CountdownTask reposts
     * itself through it.
     */
    private Handler handler = new Handler();
    /**
     * The countdown starts from this value. countdownRemaining is reset to it once the final step
     * has run.
     */
    int countdownTotal = 3;
    int countdownRemaining = countdownTotal;
    Runnable countdownTask = new CountdownTask();

    /**
     * 开始按钮倒计时，结束后发送运行状态指令
     */
    class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Each pass shows the current number and reposts itself 950 ms later. From 3, the
            // button reads 3, 2, 1, and then the else branch runs, about 2.85 s after the first
            // pass.
            if (countdownRemaining > 0) {
                BluetoothLeService2 bluetoothService = getBluetoothService();
                int connectionState = bluetoothService != null ? bluetoothService.getConnectionState() : 0;
                // A missing service counts as state 0. Anything but state 2 stops the countdown,
                // resets the button and closes the start dialog.
                if (connectionState != 2) {
                    startButton.setProgress(0);
                    if (startDialog != null) startDialog.dismiss();
                    return;
                }
                // The number is copied into a final local before posting, because the field is
                // decremented right after.
                final int count = countdownRemaining;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startButton.setText(count + "");
                    }
                });
                countdownRemaining--;
                handler.postDelayed(this, 950);
                startButton.setEnabled(true);
            } else {
                startButton.setText("0");
                startButton.setEnabled(true);
                startDialog.dismiss();
                // The host is cast to MainActivity to reach the BLE service, so this task works
                // only inside that activity.
                BluetoothLeService2 service = ((MainActivity) getActivity()).getBleService();
                int sportState = SportManager.getInstance().getState();
                if ((startClicked || MachineType.EXERCISEBIKE.equals(getMyApplication().getDeviceType()))
                        && service != null && SportManager.getInstance().isEnabled()) {
                    // Cleared before the state test, so a single tap leads to at most one
                    // running-state packet.
                    startClicked = false;
                    // No packet is sent while the state is 6 or 7.
                    if (sportState != 7 && sportState != 6) {
                        //每次点击开始运动，都需要先发送运行状态指令
                        TxPacket txPacket = new TxPacket();
                        txPacket.setCommand(CommandType.GET_STATE);
                        txPacket.setType(TypeCode.TYPE_STATE_RUNNING.getValue());
                        txPacket.setRole(DeviceRole.MASTER);
                        txPacket.setWaitingForResponse(true);

                        // Sends the larger of the stored minimum and the current value: a stored
                        // speed of 8 with a current speed of 10 sends 10.
                        int speed = SportManager.getInstance().getMinSpeed();
                        // Speed and incline are each raised to the current reading when that is
                        // higher.
                        if (speed < SportManager.getInstance().getSportData().getSpeed()) {
                            speed = SportManager.getInstance().getSportData().getSpeed();
                        }

                        int incline = SportManager.getInstance().getMinIncline();
                        if (incline < SportManager.getInstance().getSportData().getIncline()) {
                            incline = SportManager.getInstance().getSportData().getIncline();
                        }

                        txPacket.addData(speed);
                        txPacket.addData(incline);
                        Log.w(CountdownTask.class.getSimpleName(), "发送运行状态：" + txPacket + "---2---" + SportManager.getInstance().getSportData());
                        // Half progress marks a sent command that is waiting for the machine.
                        startButton.setProgress(50);

                        service.enqueueOrder(txPacket);

                        // The state moves to 2 at once, without waiting for the machine's reply.
                        SportManager.getInstance().changeState(2);
                    }
                }
                // Reset here, so the next start counts from countdownTotal again.
                countdownRemaining = countdownTotal;
            }
        }
    }

    /**
     * Needs an attached activity. Called after detach, getActivity returns null and this throws.
     */
    public MyApplication getMyApplication() {
        return (MyApplication) getActivity().getApplication();
    }

    /**
     * Does nothing when no countdown is running, so it is safe to call on any state change.
     */
    public void cancelPrepare() {
        if (prepareCounter != null && prepareCounter.isRunning()) {
            prepareCounter.cancel();
        }
    }

    public void pausePrepare() {
        if (prepareCounter != null && prepareCounter.isRunning()) {
            prepareCounter.finish();
        }
    }

    @Override
    public void onSportDataChanged(SportData data) {
    }

    @Override
    public void onFanStateChanged(int state) {
    }

    /**
     * Any open prepare dialog is closed before a new one shows the remaining seconds.
     */
    private void showPrepareDialog(int prepareTime) {
        dismissPrepareDialog();
        Log.d(tag, "showPrepareDialog: mPrepareDialog = "+prepareDialog);
        prepareDialog = new PrepareDialog(getActivity());
        prepareDialog.showTime(String.valueOf(prepareTime));
    }

    private void dismissPrepareDialog() {
        if (prepareDialog != null) {
            prepareDialog.dismiss();
            prepareDialog = null;
        }
    }

    public class UserInfoCallback extends HttpTransport.ResponseCallback<UserJson> {

        @Override
        public void onStart() {

        }

        /**
         * Copies the fetched sport data into the session's user and saves it with UserDao. This
         * happens only for reCode "0" and while a user is still logged in, so a logout during the
         * request writes nothing.
         */
        @Override
        public void onSuccess(UserJson userJson) {
            if (userJson != null && userJson.getReCode().equals("0")
                    && ((MyApplication) hostActivity.getApplication()).getUserSession().isLoggedIn()) {
                User user = ((MyApplication) hostActivity.getApplication()).getUserSession().getCurrentUser();
                user.setSportData(userJson.getUserInfo().getSportData());
                new UserDao(hostActivity).updateUser(user);
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onParsed(UserJson json) {

        }
    }

    public void registerBtStatusReceiver() {
        if (DebugLog.isDebug())
            DebugLog.i(HomeFragment.class.getSimpleName(), "registerBtStatusBCR");

        // The guard prevents a second registration. unregisterBtStatusReceiver clears the field,
        // so it can be registered again later.
        if (btStatusReceiver != null) {
            return;
        }

        btStatusReceiver = new BluetoothStateReceiver(this);

        btStatusReceiver.register(getActivity());
    }

    public void unregisterBtStatusReceiver() {
        // 蓝牙
        if (btStatusReceiver != null) {
            if (DebugLog.isDebug())
                DebugLog.i(HomeFragment.class.getSimpleName(),
                        "unregisterBtStatusBCR");
            btStatusReceiver.unregister(getActivity());
            // Nulling the field lets registerBtStatusReceiver create and register a new receiver
            // afterwards.
            btStatusReceiver = null;
        }
    }

}
