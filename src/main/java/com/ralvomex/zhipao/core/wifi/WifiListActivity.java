/*
 * Lists Wi-Fi networks in one of two modes taken from the intent action. In mode "0", a background
 * thread polls WifiProvisioningClient.getWifiList until it returns more than one entry or the
 * activity stops; tapping a row opens WifiInputActivity for that SSID. In mode "1", the list comes
 * from WifiConnector's scan results; tapping a row tries up to five times to join that network,
 * and on success this activity reopens in mode "0". The refresh button runs scanWifi again, which
 * first offers to turn Wi-Fi on if it is off. The stopped flag, set by onStart and onStop, is
 * shared between the UI and the polling threads.
 */
package com.ralvomex.zhipao.core.wifi;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ToastUtil;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.wifi.connect.WifiConnector;
import com.ralvomex.zhipao.core.wifi.model.ScanResultItem;
import com.ralvomex.zhipao.core.wifi.helper.WifiDialog;
import com.ralvomex.zhipao.core.wifi.helper.WifiStateHelper;

import java.util.List;

public class WifiListActivity extends BaseToolbarActivity {
    private LoadingDialog loadingDialog;
    private WifiDialog wifiDialog;
    private View refreshView;
    private WifiListAdapter adapter;
    // "0": list networks reported by the connected device; "1": list nearby networks to join
    private String mode;
    /**
     * Written by the polling thread in mode "0" and by the UI thread in mode "1". It is read by
     * updateList and by the mode "0" click handler.
     */
    private List<ScanResultItem> scanResults;
    /**
     * Set in onStop and cleared in onStart. Both polling loops check it and exit once it is true.
     */
    private boolean stopped;
    /**
     * Set on the UI thread when a polled list is shown. The waiting loop in startScanThread ends
     * when this is true.
     */
    private boolean scanDone;

    private void updateList() {
        // Replaces the rows, so a scan that ends after a refresh started another one adds no
        // second copy.
        adapter.clear();
        adapter.addWifiList(scanResults);
        // An empty result shows a tip toast instead of leaving a blank list with no explanation.
        if (adapter.getCount() <= 0) {
            ToastUtil.showText(this, getResources().getString(R.string.find_device_result_tips));
        }
        stopRefreshAnimation();
    }

    private void scanWifi() {
        // The list is cleared first so old rows disappear even when Wi-Fi is off and the method
        // returns early.
        adapter.clear();
        // With Wi-Fi off, no scan starts. Confirming the dialog only turns Wi-Fi on, and the list
        // stays empty until scanWifi runs again.
        if (!WifiStateHelper.getInstance().isWifiEnabled()) {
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
            return;
        }
        startRefreshAnimation();
        // Any other action, including null, starts the animation but loads no list.
        if ("0".equals(mode)) {
            startScanThread();
        } else if ("1".equals(mode)) {
            // In mode "1", the scan results are read straight away on the UI thread, so the list
            // appears without any polling.
            scanResults = WifiConnector.getInstance().getScanResults();
            updateList();
        }
    }

    private void loopScan() {
        while (!stopped) {
            try {
                WifiProvisioningClient wifiProvisioningClient = WifiProvisioningClient.getInstance(this);
                // If getWifiList throws, scanResults keeps its previous value, and the size check
                // below decides whether to retry.
                scanResults = wifiProvisioningClient.getWifiList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null list, an empty list or a list of one entry counts as not ready, and polling
            // retries after 500 ms. For example, one entry keeps polling, while two entries are
            // shown.
            if (scanResults == null || scanResults.size() <= 1) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // updateList touches the adapter and views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanDone = true;
                    updateList();
                }
            });
            // Each thread delivers at most one list and then leaves the loop.
            break;
        }
    }

    private void startScanThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loopScan();
                // After loopScan returns, this loop waits in 100 ms steps until the list has been
                // shown or the activity stops.
                while (!stopped) {
                    if (scanDone) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void startRefreshAnimation() {
        // refreshView stays null when there is no action bar, and both animation helpers then do
        // nothing.
        if (refreshView == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        refreshView.startAnimation(animation);
    }

    private void stopRefreshAnimation() {
        if (refreshView == null) {
            return;
        }
        refreshView.clearAnimation();
    }

    private void connectTo(final ScanResultItem item) {
        // The dialog is shown only if it is not already open, but the connect thread starts either
        // way.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.showWithMessage();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1: connected, 0: timed out, -1: failed
                int result = -1;
                // Up to five attempts, stopping at the first success. result keeps the value of
                // the last attempt, so four timeouts followed by a failure report -1.
                for (int i = 0; i < 5; i++) {
                    result = WifiConnector.getInstance().connect(item.getSsid());
                    if (result == 1) {
                        break;
                    }
                }
                // The dismiss is posted to the UI thread before the result is checked, so the
                // dialog closes on success and on failure alike.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
                if (result == 1) {
                    // On success, this activity restarts with action "0" to list the networks
                    // reported by the device now joined, and the current instance finishes.
                    Intent intent = new Intent(WifiListActivity.this, WifiListActivity.class);
                    intent.setAction("0");
                    startActivity(intent);
                    finish();
                } else {
                    final int connectResult = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result other than -1 or 0 leaves the toast text empty.
                            String msg = "";
                            if (connectResult == -1) {
                                msg = getResources().getString(R.string.wifi_connected_fail);
                            } else if (connectResult == 0) {
                                msg = getResources().getString(R.string.wifi_connected_timeout);
                            }
                            Toast.makeText(WifiListActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRefreshAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting this makes any polling thread leave its loop within one sleep interval, so no
        // thread keeps polling after the activity stops.
        stopped = true;
    }

    @Override
    public void initView() {
        ListView listView = (ListView) findViewById(R.id.wifi_listview);
        adapter = new WifiListAdapter(WifiListActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("0".equals(mode)) {
                    Intent intent = new Intent(WifiListActivity.this,
                            WifiInputActivity.class);
                    // Reads the SSID from scanResults at the tapped position and finishes this
                    // activity after passing it on.
                    intent.putExtra("ssid", scanResults.get(position).getSsid());
                    startActivity(intent);
                    finish();
                } else if ("1".equals(mode)) {
                    connectTo(adapter.getWifiAt(position));
                }
            }
        });
        // The first scan runs as soon as the views are set up. It depends on mode, which initData
        // reads from the intent.
        scanWifi();
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_wifi_list);
        Intent intent = getIntent();
        // The action carries the mode, "0" or "1", set by WifiTipsActivity or by this class after
        // a successful join.
        mode = intent.getAction();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            refreshView = actionBar.getCustomView().findViewById(R.id.Refresh);
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanWifi();
                }
            });
            if ("0".equals(mode)) {
                TextView actionTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionTitle);
                actionTitle.setText(getResources().getString(R.string.wifi_select));
            }
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.wifi_connecting));
    }
}
