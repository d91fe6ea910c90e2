/*
 * Lets the signed-in user pick a running distance target over a 7-day or 30-day period on an arc
 * seek bar, and save it. On setup, initViews asks the server for the stored target through
 * SyncTargetCallback. That callback fills the seek bar, dates and period buttons, then replaces
 * the SportTargetDao copy with the server's target. With no network, the screen is also filled at
 * once from that local copy. The practice and runMonth handlers set the period, the date range
 * from today and the bar maximum (100 or 500 km). The save button broadcasts the target and posts
 * it to the server, and SaveTargetCallback reports the outcome.
 */
package com.ralvomex.zhipao.core.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import app.network.ActivityHelper;
import app.net.HttpTransport;
import app.network.NetworkUtil;
import app.network.ToastUtil;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.SportTargetDao;
import com.ralvomex.zhipao.core.model.JsonBase;
import com.ralvomex.zhipao.core.model.SportTarget;
import com.ralvomex.zhipao.core.model.SportTargetJson;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.TipHelper;
import com.ralvomex.zhipao.core.widget.MyArcSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserMovingTargetActivity extends BaseBleActivity {
    
    /**
     * The device and scan callbacks here are left empty, so Bluetooth events do not change this
     * screen.
     */
    @Override
    public void onDeviceConnected() {
    }

    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onDeviceConnecting() {
    }

    @Override
    public void onConnectFailed() {
    }

    @Override
    public void onScanStarted() {
    }

    /**
     * 目标天数
     */
    private int       targetDays;

    /**
     * 开始日期控件
     */
    private TextView  startTimeView;

    /**
     * 结限日期控件
     */
    private TextView  targetTimeView;

    /**
     * 选择运动目标控件
     */
    private MyArcSeekBar seekBar;
    private TextView  weekButton;  // 周按钮
    private TextView  monthButton; // 月按钮

    /**
     * The current user's id as text, set in initViews and sent with each save.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onServicesDiscovered() {
    }

    @Override
    public void onDataReceived() {
    }

    /**
     * Sets up the custom action bar with a back label and a save button, looks up the target
     * views, and starts the server fetch of the saved target.
     */
    @Override
    public void initViews() {
        super.initViews();
        // Concatenating with an empty string turns the numeric id into the text form that
        // saveSportTarget takes.
        userId = ""+((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserId();
        View topView = getSupportActionBar().getCustomView();
        /*--------顶部标题栏Layout控件--------*/
        View left = topView
                .findViewById(R.id.left_box);// 返回按钮布局
        left.setVisibility(View.VISIBLE);

        TextView left_text = (TextView) left.findViewById(R.id.left_text);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText(getResources().getString(R.string.Return));
        TextView saveText = (TextView) topView
                .findViewById(R.id.right_text);
        saveText.setVisibility(View.VISIBLE);
        saveText.setText(getResources()
                .getString(R.string.save_text));
        View right = topView
                .findViewById(R.id.right_box);

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Taps that ClickThrottle reports as rapid are dropped, so a burst of taps does
                // not send repeated broadcasts and saves.
                if(ClickThrottle.isRapidClick())
                {
                    return;
                }
                // A period must be chosen first. With neither week nor month selected, only a tip
                // is shown and nothing is broadcast or saved.
                if(!(weekButton.isSelected())&&!(monthButton.isSelected())){
                    TipHelper.showTip(UserMovingTargetActivity.this, getText(R.string.SelectTheTime));
                }else{
                    Intent intent = new Intent();
                    intent.setAction("SENDTARGET");
                    
                    //设置数据
                    intent.putExtra("distance", seekBar.getKm());
                    // The period comes from the button state at tap time, not from a targetDays
                    // value set earlier: a selected week gives 7, otherwise 30.
                    targetDays =(weekButton.isSelected()==true)?7:30;
                    // The same targetDays also goes to the server as text ("7" or "30"). The
                    // server distance is progress times max km over max progress, cast to double;
                    // for example, progress 25 with max 500 and a max progress of 100 gives the
                    // text 125.0.
                    intent.putExtra("time", targetDays);
                    
                  //发送广播
                    sendBroadcast(intent);
                    
                    // The broadcast goes out before the server replies, so receivers get the
                    // target even if the save later fails. The distance goes out in km, the unit it is
                    // read back in (getKm() gives miles in imperial mode).
                    ApiClient.getInstance().saveSportTarget(userId, (double) (float) (seekBar.getCurrentProgress() * seekBar.getMaxKm() / seekBar.getMaxProgress()) + "", targetDays+"", new SaveTargetCallback());
                }
            }
        });
        // Only the custom bar view is shown; the title, home, up and logo parts are switched off.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // These lookups need the layout set in initData. The save listener above reads weekButton,
        // monthButton and seekBar only when tapped, which comes after these assignments.
        startTimeView = (TextView) this.findViewById(R.id.startTimeValue);
        targetTimeView = (TextView) this.findViewById(R.id.targetTimeValue);
        seekBar=(MyArcSeekBar)this.findViewById(R.id.seekBar);
        weekButton=(TextView)this.findViewById(R.id.weekBtn);
        monthButton=(TextView)this.findViewById(R.id.monthBtn);
        // Starts at the weekly maximum; the sync callback, the local load or a period choice may
        // raise it to 500.
        seekBar.setMaxKm(100);
        // Unit mode and label suffix follow the app's distance setting.
        seekBar.setImperialUnits(getMyApp().isImperialUnit());
        seekBar.setSuffix(getMyApp().getDistanceUnit());

        // 使用上次保存的数据(本地 or 服务器)
        String currentUserId = ""+((MyApplication)getApplication()).getUserSession().getCurrentUser().getUserId();
        // The server fetch is started whatever the network state; SyncTargetCallback fills the
        // screen when the reply arrives.
        ApiClient.getInstance().getSportTarget(currentUserId, new SyncTargetCallback());
        
        // With no network, the stored copy is shown right away instead of waiting on the fetch.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            loadLocalTarget(currentUserId);
        }

    }

    /**
     * Shows this user's stored target, but only if the store is non-empty and has a row for the
     * id, which is parsed back to an int for the lookup; otherwise the screen is left as it is.
     * The DAO is released on every path.
     */
    private void loadLocalTarget(String currentUserId) {
        SportTargetDao dao = new SportTargetDao(this);
        if (dao.findAll()!=null&&dao.findAll().size()>0) {
            SportTarget sportTarget=dao.findByUserId(Integer.parseInt(currentUserId));
            if (sportTarget!=null) {
                // The stored distance becomes a percentage of the period's maximum (100 km for 7
                // days, 500 for 30), with fractions dropped: 25 km with max 100 gives 25, and 12.9
                // km gives 12.
                seekBar.setMaxKm(sportTarget.getTargetTime() == 30 ? 500 : 100);
                int distance=(int)(sportTarget.getTargetDistance()/seekBar.getMaxKm() * 100);
                // Only 7 or 30 selects a button, and the other button is not cleared here.
                int time=sportTarget.getTargetTime();
                if(time==7)
                    weekButton.setSelected(true);
                else if(time==30)
                    monthButton.setSelected(true);
                startTimeView.setText(sportTarget.getBeginDate());
                targetTimeView.setText(sportTarget.getEndDate());
                seekBar.setProgress(distance);
            }
        }
        dao.release();
        
    }
    /**
     * Handles the fetch started in initViews. It shows a cancelable loading dialog, fills the
     * screen from a found target, and copies that target into local storage.
     */
    public class SyncTargetCallback extends HttpTransport.ResponseCallback<SportTargetJson> {

        @Override
        public void onSuccess(SportTargetJson data) {
            if (data != null) {
                // Code "0" means the fetch succeeded, and "1" shows a failure toast. Null data or
                // any other code leaves the screen unchanged.
                if (data.getReCode().equals("0")) {
                    if(data.getSportTarget()!=null){
                        double distance=data.getSportTarget().getTargetDistance();
                        String beginTime=data.getSportTarget().getBeginDate();
                        String endTime=data.getSportTarget().getEndDate();
                        int days=data.getSportTarget().getTargetTime();
                        
                        // Same mapping as in loadLocalTarget: a 30-day target uses max 500,
                        // anything else uses 100. For example, 250 km over 30 days gives progress
                        // 250/500*100 = 50.
                        seekBar.setMaxKm(days == 30 ? 500 : 100);
                        int value=(int)(distance/seekBar.getMaxKm() * 100);
                        seekBar.setProgress(value);
                        startTimeView.setText(beginTime);
                        targetTimeView.setText(endTime);
                        
                        // Unlike the local load, this also clears the other button and records
                        // targetDays. A period other than 7 or 30 leaves the buttons and
                        // targetDays unchanged.
                        if(days==7){
                            weekButton.setSelected(true);
                            monthButton.setSelected(false);
                            targetDays=7;
                        }else if(days==30){
                            monthButton.setSelected(true);
                            weekButton.setSelected(false);
                            targetDays=30;
                        }
                        
                        // The target is marked as uploaded because it came from the server. The
                        // store is cleared before the insert, so the local copy is replaced by
                        // this server target.
                        data.getSportTarget().setUpload(true);
                        SportTargetDao dao = new SportTargetDao(UserMovingTargetActivity.this);
                        dao.deleteAll();
                        dao.insertTarget(data.getSportTarget());
                        dao.release();
                    }else {
                        // If the server has no saved target, the bar goes to zero while the dates
                        // and buttons stay as they were.
                        seekBar.setProgress(0);
                    }
                    

                } else if (data.getReCode().equals("1")) {
                    ToastUtil.showToast(UserMovingTargetActivity.this, R.string.FailureToObtainTheTarget);
                }
            }
            // Runs for every reply, including null data and unknown codes, so the dialog opened in
            // onStart is always closed.
            delayedDismissLoading();
        }

        @Override
        public void onParsed(SportTargetJson data) {
        }

        @Override
        public void onStart() {
            // Cancelling the dialog dismisses it and also finishes the activity.
            showLoading(R.string.SyncingTarget, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            NetworkErrorHandler.showNetworkError(UserMovingTargetActivity.this, error);
            delayedDismissLoading();
        }
    }

    /**
     * Sets the page layout; the views that initViews looks up come from this layout.
     */
    @Override
    public void initData() {
        super.initData();
        setContentView(R.layout.user_movingtarget_page);
    }

    /**
     * Selects the 7-day period: the dates run from today to seven days on, and the bar maximum
     * becomes 100 km.
     */
    public void practice(View view) {
        weekButton.setClickable(false);
        weekButton.setSelected(true);
        monthButton.setSelected(false);
        // Today is formatted and then parsed back, so begin is today at midnight with the time of
        // day dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String beginTime=dateFormat.format(date);
        String currentUserId = ""+((MyApplication)getApplication()).getUserSession().getCurrentUser().getUserId();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date begin = null;
        try {
            begin = dateFormat.parse(beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(begin);
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        // Calendar months count from zero, hence the +1. Adding days rolls over into the next
        // month or year as needed. Month and day are joined without zero padding, unlike the
        // yyyy-MM-dd form of beginTime.
        String endTime=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
        
        startTimeView.setText(beginTime);
        targetTimeView.setText(endTime);
        
        seekBar.setMaxKm(100);
        targetDays=7;
        weekButton.setClickable(true);
    }

    /**
     * Does the same steps as practice, but for the 30-day period, with the bar maximum raised to
     * 500 km.
     */
    public void runMonth(View view) {
        monthButton.setClickable(false);
        weekButton.setSelected(false);
        monthButton.setSelected(true);
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String beginTime=dateFormat.format(date);
        String currentUserId = ""+((MyApplication)getApplication()).getUserSession().getCurrentUser().getUserId();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date begin = null;
        try {
            begin = dateFormat.parse(beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(begin);
        // Thirty days are added rather than one calendar month, so the end day of the month
        // depends on how long the current month is.
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        String endTime=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
        
        startTimeView.setText(beginTime);
        targetTimeView.setText(endTime);
        
        seekBar.setMaxKm(500);
        targetDays=30;
        
        monthButton.setClickable(true);
    }
    
    /**
     * Reports the outcome of the save started by the save button. Like the sync callback, it shows
     * a cancelable loading dialog and closes it on a reply, an error or a stop.
     */
    public class SaveTargetCallback extends HttpTransport.ResponseCallback<JsonBase> {

        @Override
        public void onSuccess(JsonBase data) {
            if (data != null) {
                // Code "0" shows a success toast and "1" a failure toast; other codes show
                // nothing. The screen stays open in every case.
                if (data.getReCode().equals("0")) {
                    ToastUtil.showToast(UserMovingTargetActivity.this, R.string.SettingSuccess);
                } else if (data.getReCode().equals("1")) {
                    ToastUtil.showToast(UserMovingTargetActivity.this, R.string.SettingFailure);
                }
            }
            delayedDismissLoading();
        }

        @Override
        public void onParsed(JsonBase data) {
        }

        @Override
        public void onStart() {
            showLoading(R.string.Preservation, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            NetworkErrorHandler.showNetworkError(UserMovingTargetActivity.this, error);
            delayedDismissLoading();
        }

        @Override
        public void stop() {
            super.stop();
            delayedDismissLoading();
        }
    }
    
    
}
