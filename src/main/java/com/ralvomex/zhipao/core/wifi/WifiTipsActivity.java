/*
 * Entry screen for finding a device. On Android M and later, a tap first requires the GPS location
 * provider to be on and the fine-location permission check to pass. checkWifiAndGo then opens
 * WifiListActivity: in mode "0" if the phone is already on a network whose SSID starts with the
 * device prefix, otherwise in mode "1". If Wi-Fi is off, it shows a dialog that turns Wi-Fi on
 * instead. Permission results are passed to PermissionHelper along with the denial message.
 */
package com.ralvomex.zhipao.core.wifi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.util.PermissionHelper;
import com.ralvomex.zhipao.core.wifi.connect.WifiConnector;
import com.ralvomex.zhipao.core.wifi.helper.WifiDialog;
import com.ralvomex.zhipao.core.wifi.helper.WifiStateHelper;
import app.network.ToastUtil;

public class WifiTipsActivity extends BaseToolbarActivity {
    /**
     * Created on the first tap on Android M and later, so onRequestPermissionsResult skips
     * handling while it is still null.
     */
    private PermissionHelper permissionHelper = null;
    private WifiDialog wifiDialog;

    private void checkWifiAndGo() {
        if (WifiStateHelper.getInstance().isWifiEnabled()) {
            Intent intent = new Intent();
            if (WifiStateHelper.getInstance().isConnected()
                    && WifiStateHelper.getInstance().getCurrentSsid().startsWith(WifiConnector.DEVICE_SSID_PREFIX)) {
                ToastUtil.showText(this, "设备已连接");
                // Already on a network with the device prefix, so mode "0" lists the networks the
                // device reports.
                intent.setAction("0");
            } else {
                intent.setAction("1");
            }
            intent.setClass(this, WifiListActivity.class);
            startActivity(intent);
        } else {
            // Confirming this dialog only turns Wi-Fi on. The user must tap again to open the
            // list.
            wifiDialog = new WifiDialog(this);
            wifiDialog.setLayout(R.layout.dialog_open_wifi,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            wifiDialog.setListener(new WifiDialog.WifiDialogListener() {
                @Override
                public void onConfirm() {
                    wifiDialog.dismiss();
                    WifiStateHelper.getInstance().openWifi();
                }

                @Override
                public void onResult(boolean status) {

                }
            });
            wifiDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // The denial message is set before each result is handled, so a refused permission
            // shows this text.
            permissionHelper.setDeniedMessage(getResources().getString(R.string.permission_location_denied_msg));
            permissionHelper.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void initView() {
        View view = findViewById(R.id.findDevice);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M, the location checks are skipped and the list opens straight
                // away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager == null) {
                        return;
                    }
                    boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGpsEnabled) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // With GPS off, the location settings screen opens with request code 100,
                        // and this tap ends there.
                        startActivityForResult(intent, 100);
                        return;
                    }
                    if (permissionHelper == null) {
                        permissionHelper = new PermissionHelper(WifiTipsActivity.this);
                    }
                    // When checkPermission returns true, the tap ends without opening the list;
                    // only a false result continues to checkWifiAndGo.
                    if (permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        return;
                    }
                }
                checkWifiAndGo();
            }
        });
    }

    @Override
    public void initData() {
        // The layout must be set here for the findViewById call in initView.
        setContentView(R.layout.activity_wifi_tips);
    }
}
