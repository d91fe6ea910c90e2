/*
 * Base activity for Bluetooth LE screens: it builds a custom action bar whose left box closes the
 * screen, registers itself with the application on create and removes itself on destroy, and
 * offers one modal loading dialog with a minimum-display dismiss. Subclasses call bindBleService;
 * the connection stores the bound BluetoothLeService2 and then calls the onBtServiceConnected
 * hook, and onDestroy unbinds only while that service reference is set. Every startActivity and
 * finish plays a horizontal push animation, and two image option sets supply female and male
 * avatar placeholders.
 */
package com.ralvomex.zhipao.core.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.ToastUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.bt.BluetoothStateReceiver;
import com.ralvomex.zhipao.core.bt.service.BluetoothConnectionService;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.util.TipHelper;
import com.ralvomex.zhipao.core.widget.toast.CustomToast;
import com.ralvomex.zhipao.sdk.ble.BleClient;

/**
 * Implements BluetoothConnectionService so the activity itself can be handed out as the callback
 * (see getBtServiceCallback and the receiver built in registerBtStatusReceiver).
 */
public abstract class BaseBleActivity extends AppCompatActivity implements
        BluetoothConnectionService {

    /**
     * Uses the runtime subclass's simple name, so log tags identify the concrete screen rather
     * than this base class.
     */
    protected String tag = this.getClass().getSimpleName();
    private Dialog loadingDialog;
    private Dialog tipDialog;
    private BluetoothStateReceiver btStatusReceiver;
    public DisplayImageOptions femaleOptions;
    public DisplayImageOptions maleOptions;

    /**
     * Builds two avatar option sets that differ only in the placeholder drawable shown while
     * loading and for an empty URI; both cache in memory and on disk and honour EXIF orientation.
     */
    public BaseBleActivity() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.head_female1);
        builder.showImageForEmptyUri(R.drawable.head_female1);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);

        femaleOptions = builder.build();
        DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
        builder2.showImageOnLoading(R.drawable.head_male1);
        builder2.showImageForEmptyUri(R.drawable.head_male1);
        builder2.cacheInMemory(true);
        builder2.cacheOnDisk(true);
        builder2.considerExifParams(true);
        maleOptions = builder2.build();
    }

    /**
     * Bluetooth Ble Service
     */
    private BluetoothLeService2 bleService;

    /**
     * Empty hook that onCreate calls last, after initData, once the action bar is set up.
     */
    public void initViews() {

    }

    /**
     * Null until the service connection delivers the service, and null again after
     * onServiceDisconnected.
     */
    public BluetoothLeService2 getBleService() {
        return bleService;
    }

    public BluetoothConnectionService getBtServiceCallback() {
        return this;
    }

    /**
     * Delegates to the application, so every activity shares the same BLE client instance.
     */
    public BleClient getBleDevice() {
        return this.getMyApp().getBleController();
    }

    public MyApplication getMyApp() {
        return (MyApplication) getApplication();
    }

    /**
     * The action bar holding the actionbar_custom_view installed in onCreate (getCustomView).
     */
    public ActionBar getTitleBar() {
        return getSupportActionBar();
    }

    /**
     * Goes through the overridden startActivity, so the system enable prompt also gets the
     * push-left animation; no result comes back because startActivityForResult is not used.
     */
    public void requestEnableBluetooth() {
        Intent requestBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivity(requestBtIntent);
    }

    public MachineType getDeviceType(){
        return this.getMyApp().getDeviceType();
    }

    /**
     * Calling equals on the constant means a null device type yields false instead of throwing.
     */
    public boolean isExerciseBike(){
        return MachineType.EXERCISEBIKE.equals(this.getDeviceType());
    }

    public boolean isTreadmill(){
        return MachineType.TREADMILLI.equals(this.getMyApp().getDeviceType());
    }
    /**
     * Register and unregister receiver method
     */
    public void registerBtStatusReceiver() {

        if (app.log.DebugLog.isDebug()) {
            app.log.DebugLog.log(getClass().getSimpleName(), "registerBtStatusBCR");
        }
        // Guard makes repeated registration a no-op; the single receiver is kept until
        // unregisterBtStatusReceiver.
        if (btStatusReceiver != null) {
            return;
        }
        btStatusReceiver = new BluetoothStateReceiver(this);
        btStatusReceiver.register(this);
    }

    public void unregisterBtStatusReceiver() {
        if (btStatusReceiver != null) {
            if (app.log.DebugLog.isDebug()) {
                app.log.DebugLog.log(getClass().getSimpleName(), "unregisterBtStatusBCR");
            }
            btStatusReceiver.unregister(this);
            // Clearing the field lets a later registerBtStatusReceiver create and register a fresh
            // receiver.
            btStatusReceiver = null;
        }
    }

    /**
     * Empty hook that onCreate runs before initViews, so data can be prepared before views are set
     * up.
     */
    public void initData() {

    }

    /**
     * Inflates the loading layout, starts the loading animation on its image and sets the text,
     * then uses the inner dialog_view layout as the content of a non-cancelable dialog;
     * showLoading may make it cancelable afterwards.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.loading_dialog, null);
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        final ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        final TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation_custom);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        return loadingDialog;
    }

    private void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    public void showLoading(int msgId, DialogInterface.OnCancelListener cancelListener) {
        showLoading(getString(msgId), cancelListener);
    }

    /**
     * Hook run from the service connection after bleService is already assigned, so getBleService
     * returns the same object inside it.
     */
    protected void onBtServiceConnected(BluetoothLeService2 bleService) {
        System.err.println("onBtServiceConnected");
    }

    public void showLoading(CharSequence msg) {
        showLoading(msg, null);
    }

    /**
     * Message 0 is the deferred dismiss posted by delayedDismissLoading; it runs on the thread
     * that created the activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0)
                dismissLoading();
            return false;
        }
    });

    /**
     * Wall-clock time of the last showLoading, read by delayedDismissLoading.
     */
    private long lastDialogTime = 0l;

    /**
     * Dismisses any current dialog first so only one loading dialog is referenced; msg + "" turns
     * the CharSequence into a String, so a null message shows "null". Outside touches never cancel
     * it, and back cancels only when a listener is given.
     */
    public void showLoading(CharSequence msg, DialogInterface.OnCancelListener cancelListener) {
        dismissLoading();
        loadingDialog = createLoadingDialog(this, msg + "");
        loadingDialog.setCanceledOnTouchOutside(false);
        if (cancelListener != null) {
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
        lastDialogTime = System.currentTimeMillis();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Keeps the dialog up for about one second in total. Example: shown at t=5000, called at
     * t=5300, so elapsed is 300 and the delay is 1000 - 5300 + 5000 = 700, dismissing near t=6000;
     * past 1000 ms the dismiss is posted at once.
     */
    public void delayedDismissLoading() {
        long elapsed = System.currentTimeMillis() - lastDialogTime;
        if (elapsed > 1000)
            handler.sendEmptyMessage(0);
        else
            handler.sendEmptyMessageDelayed(0, 1000 - System.currentTimeMillis()
                    + lastDialogTime);
    }

    public void startActivityByClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Cancels the current custom toast first so tips replace each other instead of queuing.
     */
    protected void showToast(String msg) {
        CustomToast.cancelCurrent();
        TipHelper.showTip(this, msg);
    }

    @Override
    public void onBtStateChanged() {

    }

    /**
     * Push-right exit animation, the reverse of the push-left used in startActivity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    public void showLoadingById(int msgId) {
        showLoading(getString(msgId));
    }

    protected void showToastById(int msgId) {
        CustomToast.cancelCurrent();
        TipHelper.showTip(this, getText(msgId));
    }

    /**
     * The custom view must be installed before the title TextView is looked up through
     * getCustomView; the title comes from the activity's title, and the subclass hooks run last so
     * they see a finished action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(getClass().getSimpleName(), "oncreate");
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.actionbar_custom_view, null);
        View viewActionBar = customView.findViewById(R.id.left_box);
        getSupportActionBar().setCustomView(customView, lp);
        viewActionBar.setFocusable(true);
        // Tapping the left box closes the screen, matching the home handling in
        // onOptionsItemSelected.
        viewActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(
                R.id.actionTitle);
        textViewTitle.setText(this.getTitle());
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Transparent background lets the layout behind show through the action bar.
        Drawable color = getResources().getDrawable(R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(color);
        // Paired with removeActivity in onDestroy so the application's record of open activities
        // stays in step.
        getMyApp().addActivity(this);
        initData();
        initViews();
    }

    /**
     * Releases the service binding and both dialogs before removing the activity from the
     * application.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindBleService();
        dismissTipDialog();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        this.getMyApp().removeActivity(this);
    }

    /**
     * Home/Up finishes the activity only when the superclass did not handle the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled == false) {
            // Respond to the action bar's Up/Home button
            if (item.getItemId() == android.R.id.home) {
                this.finish();
                return true;
            }
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Every launch from this activity slides left, including startActivityByClass and
     * requestEnableBluetooth.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * Binds only when the device reports BLE support, otherwise shows a toast. BIND_AUTO_CREATE
     * starts the service if needed, and BIND_ABOVE_CLIENT ranks the service above this activity;
     * the result arrives asynchronously in serviceConnection.
     */
    protected void bindBleService() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Intent gattServiceIntent = new Intent(this, BluetoothLeService2.class);
            bindService(gattServiceIntent, serviceConnection, BIND_ABOVE_CLIENT
                    | BIND_AUTO_CREATE);
        } else {
            ToastUtil.showText(this, getString(R.string.bt_no_ble_message));
        }
    }

    /**
     * Gated on the stored service, so it does nothing when no connection has been delivered.
     */
    private void unbindBleService() {
        if (getBleService() != null)
            unbindService(serviceConnection);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // The cast to LocalBinder requires the service to run in this process and return its
            // local binder.
            bleService = ((BluetoothLeService2.LocalBinder) iBinder).getService();
            onBtServiceConnected(bleService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;

        }
    };

}
