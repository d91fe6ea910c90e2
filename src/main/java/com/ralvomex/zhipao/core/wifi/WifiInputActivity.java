/*
 * Asks for the Wi-Fi password for the SSID passed in the "ssid" extra and sends both to the device
 * through WifiProvisioningClient. A tap starts a chain of static runnables, each holding the one
 * before it. SendClickListener checks the phone's connection and the password, saves the password,
 * and posts ConnectRunnable. ConnectRunnable shows the loading dialog and starts SendRunnable on a
 * new thread. That thread posts SendSuccessRunnable or SendFailRunnable back to the UI thread,
 * which closes the dialog and shows a toast. initData must run before initView, because initView
 * looks up views in the layout that initData sets.
 */
package com.ralvomex.zhipao.core.wifi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.wifi.connect.WifiConnector;
import com.ralvomex.zhipao.core.wifi.helper.WifiStateHelper;

public class WifiInputActivity extends BaseToolbarActivity {
    /**
     * Created in initData and reached by every runnable in the chain through
     * SendClickListener.activity; its showing state also blocks repeated sends.
     */
    LoadingDialog loadingDialog;

    static class SendSuccessRunnable implements Runnable {
        final SendRunnable sendRunnable;

        SendSuccessRunnable(SendRunnable sendRunnable) {
            this.sendRunnable = sendRunnable;
        }

        @Override
        public void run() {
            // The activity is reached through SendRunnable, then ConnectRunnable, then
            // SendClickListener, which holds the only activity reference in the chain.
            WifiInputActivity activity = sendRunnable.connectRunnable.sendClickListener.activity;
            activity.loadingDialog.dismiss();
            Toast.makeText(activity, activity.getResources().getString(R.string.wifi_send_success), Toast.LENGTH_SHORT).show();
        }
    }

    static class SendFailRunnable implements Runnable {
        final SendRunnable sendRunnable;

        SendFailRunnable(SendRunnable sendRunnable) {
            this.sendRunnable = sendRunnable;
        }

        @Override
        public void run() {
            WifiInputActivity activity = sendRunnable.connectRunnable.sendClickListener.activity;
            activity.loadingDialog.dismiss();
            Toast.makeText(activity, activity.getResources().getString(R.string.wifi_send_fail), Toast.LENGTH_SHORT).show();
        }
    }

    static class SendRunnable implements Runnable {
        final ConnectRunnable connectRunnable;

        SendRunnable(ConnectRunnable connectRunnable) {
            this.connectRunnable = connectRunnable;
        }

        @Override
        public void run() {
            WifiProvisioningClient wifiProvisioningClient = WifiProvisioningClient.getInstance(connectRunnable.sendClickListener.activity);
            // This runs on the worker thread started by ConnectRunnable, so configureWifi blocks
            // that thread and not the UI. The length check counted the untrimmed text, so
            // surrounding spaces count toward the 8 characters but are removed here.
            if (wifiProvisioningClient.configureWifi(connectRunnable.sendClickListener.ssid, connectRunnable.password.trim(), true)) {
                // The result is posted back with runOnUiThread because dismissing the dialog and
                // showing a toast must happen on the UI thread.
                connectRunnable.sendClickListener.activity.runOnUiThread(new SendSuccessRunnable(this));
            } else {
                connectRunnable.sendClickListener.activity.runOnUiThread(new SendFailRunnable(this));
            }
        }
    }

    static class ConnectRunnable implements Runnable {
        final SendClickListener sendClickListener;
        final String password;

        ConnectRunnable(SendClickListener sendClickListener, String password) {
            this.sendClickListener = sendClickListener;
            this.password = password;
        }

        @Override
        public void run() {
            // The dialog is shown before the worker starts, so the isShowing check in onClick
            // blocks a second send while this one runs.
            sendClickListener.activity.loadingDialog.showWithMessage();
            new Thread(new SendRunnable(this)).start();
        }
    }

    static class SendClickListener implements View.OnClickListener {
        final WifiInputActivity activity;
        final EditText passwordEdit;
        final String ssid;

        SendClickListener(WifiInputActivity activity, EditText passwordEdit, String ssid) {
            this.activity = activity;
            this.passwordEdit = passwordEdit;
            this.ssid = ssid;
        }

        @Override
        public void onClick(View v) {
            // Only send when the phone is joined to the device's own access point
            if (!WifiStateHelper.getInstance().isWifiEnabled() || !WifiStateHelper.getInstance().isConnected()
                    || !WifiStateHelper.getInstance().getCurrentSsid().startsWith(WifiConnector.DEVICE_SSID_PREFIX)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.device_not_connected), Toast.LENGTH_SHORT).show();
                return;
            }
            String password = passwordEdit.getText().toString();

            // Fewer than 8 characters is rejected. For example, "1234567" (7 characters) shows the
            // error toast, and nothing is saved or sent.
            if (password.length() < 8) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_pwd), Toast.LENGTH_SHORT).show();
            } else {
                // The password is saved before the send, so the field is filled in on the next
                // visit even if the send fails.
                activity.savePassword(ssid, password);
                // While the dialog is showing, a send is in progress, so further taps start no
                // second thread. A null dialog also blocks the send.
                if (activity.loadingDialog != null && !activity.loadingDialog.isShowing()) {
                    // onClick already runs on the UI thread, so runOnUiThread runs ConnectRunnable
                    // at once instead of queuing it.
                    activity.runOnUiThread(new ConnectRunnable(this, password));
                }
            }
        }
    }

    private void savePassword(String ssid, String password) {
        SharedPreferences rkEchoPrefer = getEchoPrefs();
        SharedPreferences.Editor localEdit = rkEchoPrefer.edit();
        // Keyed by SSID, so each network keeps its own password and a later save replaces the
        // earlier one.
        localEdit.putString(ssid, password);
        localEdit.apply();
    }

    private String getSavedPassword(String ssid) {
        SharedPreferences rkEchoPrefer = getEchoPrefs();
        // Returns an empty string when nothing is saved, which initView treats as no saved
        // password.
        return rkEchoPrefer.getString(ssid, "");
    }

    private SharedPreferences getEchoPrefs() {
        return getSharedPreferences("rk_echo", MODE_PRIVATE);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        String ssid = intent.getStringExtra("ssid");
        EditText ssidEdit = (EditText) findViewById(R.id.wifi_name_et);
        ssidEdit.setText(ssid);
        EditText passwordEdit = (EditText) findViewById(R.id.wifi_pwd_et);
        // HideReturnsTransformationMethod shows the password as plain, readable text.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        if (!getSavedPassword(ssid).equals("")) {
            passwordEdit.setText(getSavedPassword(ssid));
        }
        View sendButton = findViewById(R.id.sendWifi);
        sendButton.setOnClickListener(new SendClickListener(this, passwordEdit, ssid));
    }

    @Override
    public void initData() {
        // The layout must be set here before initView calls findViewById.
        setContentView(R.layout.activity_wifi_input);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.wifi_setting_up));
    }
}
