package com.ralvomex.zhipao.core.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.network.ToastUtil;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.bt.service.BluetoothLeService2;
import com.ralvomex.zhipao.sdk.ble.BleClient;
import com.ralvomex.zhipao.sdk.ble.BleService;

import java.util.ArrayList;
import java.util.List;

/**
 * The machine list: asks for Bluetooth to be switched on, scans through BleService (each device
 * heard arrives as the global broadcast ble.device_found1), lists the devices, and on a tap
 * connects BluetoothLeService2 to one. It follows the link state (local ACTION_CONNECTION_STATE)
 * and closes once the machine's handshake is done (state 4), or shows that the connect failed.
 */
public class DevicesActivity4 extends BaseBleActivity {

    private static final int REQUEST_ENABLE_BT = 1;

    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private DeviceAdapter adapter;
    private TextView stateView;
    /** True from a tap until the link is ready or has failed. */
    private boolean connecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);

        stateView = (TextView) findViewById(R.id.device_state);
        ListView listView = (ListView) findViewById(R.id.device_list);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(devices.get(position));
            }
        });

        registerReceiver(foundReceiver, new IntentFilter("com.ralvomex.zhipao.ble.device_found1"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver,
                new IntentFilter("com.ralvomex.zhipao.ACTION_CONNECTION_STATE"));
        bindBleService();

        if (!BluetoothStateManager.getInstance().isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without Bluetooth there is nothing to list.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!connecting && BluetoothStateManager.getInstance().isEnabled()) {
            startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(foundReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /**
     * BleService is what MyApplication binds and hands out as its BLE client; it is null until
     * that binding completes.
     */
    private BleService getScanner() {
        BleClient client = getMyApp().getBleController();
        return client instanceof BleService ? (BleService) client : null;
    }

    private void startScan() {
        BleService scanner = getScanner();
        if (scanner != null && scanner.startScan()) {
            stateView.setText(R.string.devices_scanning);
        }
    }

    private void stopScan() {
        BleService scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    private void connect(BluetoothDevice device) {
        BluetoothLeService2 service = getBleService();
        if (service == null) {
            ToastUtil.showToast(this, R.string.state_connection_error);
            return;
        }
        stopScan();
        connecting = true;
        stateView.setText(getString(R.string.devices_connecting, nameOf(device)));
        service.setPendingDevice(device);
        if (!service.connect(device.getAddress())) {
            connecting = false;
            stateView.setText(R.string.devices_connect_failed);
        }
    }

    private static String nameOf(BluetoothDevice device) {
        String name = device.getName();
        return name != null && name.length() > 0 ? name : device.getAddress();
    }

    /** Each device is listed once, however often it advertises. */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra("DEVICE");
            if (device == null) {
                return;
            }
            for (BluetoothDevice listed : devices) {
                if (listed.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            adapter.add(device);
        }
    };

    /** 1 connecting, 2 connected, 4 handshake done, 0 (or 3) down; only while connecting from here. */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!connecting) {
                return;
            }
            int state = intent.getIntExtra("com.ralvomex.zhipao.EXTRA_STATE", 0);
            if (state == 2) {
                stateView.setText(R.string.devices_connected);
            } else if (state == 4) {
                connecting = false;
                finish();
            } else if (state == 0 || state == 3) {
                connecting = false;
                stateView.setText(R.string.devices_connect_failed);
            }
        }
    };

    private class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {

        DeviceAdapter() {
            super(DevicesActivity4.this, R.layout.item_device, devices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_device, parent, false);
            BluetoothDevice device = getItem(position);
            ((TextView) view.findViewById(R.id.device_name)).setText(nameOf(device));
            ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
            return view;
        }
    }
}
