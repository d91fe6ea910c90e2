/*
 * Keeps one BLE link to a fitness machine as a bound service, and relays link events from the BLE
 * client broadcasts as connection-state local broadcasts. Once notifications are enabled, a chain
 * of info requests starts and OrderSendThread drains orderQueue every 300 ms, writing each packet
 * as hex bytes to the write characteristic. When nothing is queued, the thread writes a GET_STATE
 * poll built from the current sport state instead. Incoming notification bytes are parsed into
 * RxPackets, which handleInfoOrder and handleStateOrder turn into SportManager updates and queued
 * replies. currentOrder holds a sent packet that waits for a response and blocks dequeuing until a
 * reply clears it; repeatOrder rewrites a packet until it reaches its write limit.
 */
package com.ralvomex.zhipao.core.bt.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvomex.zhipao.constants.BleUuids;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.bt.model.CommandParseException;
import com.ralvomex.zhipao.core.bt.model.CommandType;
import com.ralvomex.zhipao.core.bt.model.DeviceRole;
import com.ralvomex.zhipao.core.bt.model.ErrorCode;
import com.ralvomex.zhipao.core.bt.model.Packet;
import com.ralvomex.zhipao.core.bt.model.RxPacket;
import com.ralvomex.zhipao.core.bt.model.SportData;
import com.ralvomex.zhipao.core.bt.model.SportManager;
import com.ralvomex.zhipao.core.bt.model.TxPacket;
import com.ralvomex.zhipao.core.bt.model.TypeCode;
import com.ralvomex.zhipao.core.command.MachineType;
import com.ralvomex.zhipao.core.command.UnitSystem;
import com.ralvomex.zhipao.core.util.HexUtils;
import com.ralvomex.zhipao.sdk.ble.BleService;
import com.ralvomex.zhipao.sdk.ble.BleCharacteristic;
import com.ralvomex.zhipao.sdk.ble.BleClient;
import com.ralvomex.zhipao.sdk.ble.BleGattService;
import com.ralvomex.zhipao.sdk.ble.BleRequestInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

/**
 * Clients bind through LocalBinder and drive the link with connect, disconnect and enqueueOrder,
 * while the receiver registered in onCreate reacts to link events for the address stored in
 * deviceAddress.
 */
public class BluetoothLeService2 extends Service {
    private final String TAG = BluetoothLeService2.class.getSimpleName();

    /**
     * Lets an in-process client get the service object itself and call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService2 getService() {
            return BluetoothLeService2.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A new binder is built per bind, but every one returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any connect call and kept for the service's whole life; onDestroy must
        // unregister it with the same receiver object.
        registerReceiver(this.gattEventReceiver, BleService.getIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disconnect uses its argument only as the logged reason; the link it closes is the one in
        // the deviceAddress field.
        disconnect(deviceAddress);

        // After this, link broadcasts are no longer handled by this service.
        unregisterReceiver(this.gattEventReceiver);
    }

    /** 自动重连次数 */
    private int reconnectCount = 0;

    /**
     * Dispatches on the action string; extras are read from the intent bundle under "VALUE",
     * "DEVICE", "REQUEST" and "REASON" depending on the action.
     */
    private final BroadcastReceiver gattEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // The not_supported, device_found, indication and write actions are accepted here but
            // change no state of the service.
            if ("com.ralvomex.zhipao.ble.not_supported1".equals(action)) {
            } else if ("com.ralvomex.zhipao.ble.no_bt_adapter1".equals(action)) {
                // Resets the retry budget so a later drop may reconnect again.
                reconnectCount = 0;
            } else if ("com.ralvomex.zhipao.ble.device_found1".equals(action)) {
                BluetoothDevice device = bundle.getParcelable("DEVICE");

            } else if ("com.ralvomex.zhipao.ble.service_discovered1".equals(action)) {

                // Discovery path: confirm the expected service and notify characteristic exist,
                // check the write characteristic, then request notifications; the result returns
                // as the characteristic_notification1 action.
                BleClient bleManager = getBleManager();

                // Without a BLE client the event is dropped silently.
                if (bleManager == null) {
                    return;
                }
                List<BleGattService> gattServices = bleManager.getServices(deviceAddress);

                // checkServices also stores the matching service in gattService, so the null check
                // and characteristic lookups below rely on it having run first.
                if (!checkServices(gattServices)) {
                    // On a failed check, bonding is requested for the address and the handler
                    // returns without disconnecting.
                    getBleManager().bond(deviceAddress);
                    Log.w(TAG, "onReceive: 没有找到特征值，断开重连！");
                    return;
                }
                if (gattService == null) {
                    disconnect("服务为空");
                    return;
                }

                // Without a write characteristic no packet could be sent, so the link is closed.
                writeCharacteristic = gattService.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID);
                if (writeCharacteristic == null) {
                    disconnect("特征值为空");
                    return;
                }
                // 使能通知
                getBleManager().enableNotification(deviceAddress,
                        gattService.getCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID));

            } else if ("com.ralvomex.zhipao.ble.gatt_connected1".equals(action)) {
                // A successful connect resets the counter, giving the next drop two fresh
                // reconnect attempts.
                reconnectCount = 0;
                // connected
                connectionState = 2;

                // Broadcasting state 2 also clears pendingFlag, because broadcastConnectionState
                // sets it only for state 4.
                broadcastConnectionState("com.ralvomex.zhipao.ACTION_CONNECTION_STATE", connectionState);

                if (getBleManager() != null) {
                    getBleManager().bond(deviceAddress);
                }
                return;
            } else if ("com.ralvomex.zhipao.ble.gatt_disconnected1".equals(action)) {
                // Example with sport state 2: first drop at count 0 reconnects and count becomes
                // 1; second drop reconnects with count 2; a third drop skips reconnecting and
                // reports state 0.
                Log.i(TAG, "BLE_GATT_DISCONNECTED");

                // shouldReconnect is true only for sport states 1 to 4, so drops in other states
                // go straight to the disconnected report.
                if (shouldReconnect() && reconnectCount < 2) {
                    // The sender is stopped before reconnecting so no writes target the dropped
                    // link; this also clears the queue and the pending orders.
                    stopSendThread();
                    // When the connect call returns true, the handler leaves connectionState at 1,
                    // as set by reconnect.
                    if (reconnect()) {
                        return;
                    }
                }

                // Safe to repeat after the call above, since stopSendThread does nothing to the
                // thread when sendThread is already null.
                stopSendThread();
                // disconnected
                connectionState = 0;

                broadcastConnectionState(
                        "com.ralvomex.zhipao.ACTION_CONNECTION_STATE",
                        connectionState);
                // SportManager is moved to state 8 here as well as inside broadcastConnectionState
                // for state 0.
                SportManager.getInstance().changeState(8);

            } else if ("com.ralvomex.zhipao.ble.characteristic_indication1".equals(action)) {
            } else if ("com.ralvomex.zhipao.ble.characteristic_write1".equals(action)) {
            } else if ("com.ralvomex.zhipao.ble.characteristic_read1".equals(action)
                    || "com.ralvomex.zhipao.ble.characteristic_changed1".equals(action)) {

                // The bytes are turned into a lowercase hex string, which is the form
                // RxPacket.parse takes.
                byte[] bytes = bundle.getByteArray("VALUE");
                String content = new String(Hex.encodeHex(bytes));
                Log.d(TAG, "received value=" + content);
                try {
                    // Packets that fail to parse are only logged; nothing is queued in reply.
                    RxPacket rxOrder = RxPacket.parse(content);
                    handleReceivedOrder(rxOrder);
                } catch (CommandParseException e) {
                    e.printStackTrace();
                }
            } else if ("com.ralvomex.zhipao.ble.characteristic_notification1".equals(action)) {
                // Here VALUE is a boolean success flag, unlike the byte array read for the read
                // and changed actions.
                boolean success = bundle.getBoolean("VALUE");
                if (success) {
                    try {
                        // The 50 ms pause runs on the thread delivering the broadcast, before the
                        // first packet is queued.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Starts the info request chain and the send thread.
                    onNotifyEnabled();
                } else {
                    disconnect("mNotifyStarted failed");
                }
            } else if ("com.ralvomex.zhipao.ble.request_failed1".equals(action)) {
                // REQUEST holds the request type; REASON is an ordinal into FailureReason values,
                // so an out-of-range number throws here.
                BleRequestInfo.RequestType requestType = (BleRequestInfo.RequestType) bundle
                        .getSerializable("REQUEST");
                int reasonCode = bundle.getInt("REASON");
                BleRequestInfo.FailureReason reason = BleRequestInfo.FailureReason.values()[reasonCode];
                Log.w(TAG, "BLE_REQUERST_FAILED, TYPE=" + requestType + ", REASON=" + reason);

                String errorMsg = "";
                // Notification failures disconnect only when connected and timed out; discovery
                // failures are ignored; write failures always disconnect; connect failures
                // disconnect only during a reconnect attempt; any other type is ignored.
                if (BleRequestInfo.RequestType.CHARACTERISTIC_NOTIFICATION.equals(requestType)) {
                    if (getBleManager() == null) {
                        return;
                    }
                    if (connectionState == 2
                            && BleRequestInfo.FailureReason.TIMEOUT.equals(reason)) {
                        errorMsg = "CHARACTERISTIC_NOTIFICATION 失败";
                    } else {
                        return;
                    }
                } else if (BleRequestInfo.RequestType.DISCOVER_SERVICE.equals(requestType)) {
                    return;
                } else if (BleRequestInfo.RequestType.WRITE_CHARACTERISTIC.equals(requestType)) {
                    errorMsg = "写数据失败了";
                } else if (BleRequestInfo.RequestType.CONNECT_GATT.equals(requestType)) {
                    // With a count of 0, a failed first connect is not turned into a disconnect
                    // here.
                    if (reconnectCount <= 0) {
                        return;
                    }
                    errorMsg = "RequestType.CONNECT_GATT";
                } else {
                    return;
                }
                // errorMsg serves only as the logged reason.
                disconnect(errorMsg);
            }
        }
    };
    /**
     * When true, handleStateOrder reads replies against currentOrder even if its role is not
     * MASTER, and bike running echoes are suppressed; info replies and unsafe or error reports
     * reset it.
     */
    private boolean forceSend = false;
    /**
     * FIFO of packets to send, accessed through the synchronized enqueueOrder, pollOrder and
     * clearOrderQueue, which share the service's monitor with handleReceivedOrder.
     */
    private final List<TxPacket> orderQueue = new ArrayList<TxPacket>();
    /**
     * Stored by setPendingDevice and returned by getPendingDevice; nothing else in this class
     * reads it.
     */
    private BluetoothDevice pendingDevice;

    /**
     * Stays false until the max/min info reply broadcasts state 4; until then GET_STATE reports
     * restart the info chain instead of being handled.
     */
    private boolean pendingFlag = false;

    /**
     * Assigned on service discovery; writeOrder looks its characteristic up again for each write.
     */
    private BleCharacteristic writeCharacteristic;

    /**
     * Set by checkServices to the service whose UUID matches SERVICE_UUID.
     */
    private BleGattService gattService;

    /**
     * Takes 0, 1 or 2 as marked in the code; state 4 is broadcast but never stored here, and
     * received packets are handled only at 2.
     */
    int connectionState = 0;

    /**
     * Set by connect and used by reconnect, writeOrder, disconnect and the receiver.
     */
    String deviceAddress;

    /**
     * 当前等待恢复的指令
     */
    TxPacket currentOrder;
    /**
     * A packet with a positive max write count that the send loop rewrites on later passes, ahead
     * of the queue, until its count reaches the max.
     */
    TxPacket repeatOrder;

    /**
     * Null while no sender runs; replaced by startSendThread and cleared by stopSendThread.
     */
    OrderSendThread sendThread = null;

    /**
     * 连接成功后，写入通知符后发送命令
     */
    private void onNotifyEnabled() {
        // When no send thread was running, the new thread's first pass writes this queued GET_INFO
        // request.
        sendInitOrder();
        startSendThread();
    }

    /**
     * 发送配置指令
     */
    private void sendInitOrder() {
        Log.d(TAG, "发送初始化指令");
        // First step of the info chain: device info, then factory date, then max/min, then user
        // info, each request queued from the reply to the one before.
        TxPacket txOrder = new TxPacket();
        txOrder.setCommand(CommandType.GET_INFO);
        txOrder.setType(TypeCode.TYPE_INFO_DEVICE.getValue());
        txOrder.setRole(DeviceRole.MASTER);
        // Waiting for a response makes the send loop keep it as currentOrder, which holds back the
        // queue until the reply clears it.
        txOrder.setWaitingForResponse(true);
        enqueueOrder(txOrder);
    }

    /**
     * States 3 and 0 also move SportManager to state 8; pendingFlag becomes true for state 4 and
     * false for every other state.
     */
    private void broadcastConnectionState(String action, int state) {
        if (state == 3 || state == 0) {
            SportManager.getInstance().changeState(8);
        }

        setPendingFlag(state == 4);

        Intent intent = new Intent(action);
        intent.putExtra("com.ralvomex.zhipao.EXTRA_STATE", state);

        // LocalBroadcastManager delivers only to receivers inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startSendThread() {
        // The old thread is flagged and interrupted first, so its loop ends after its current
        // pass.
        stopSendThread();

        sendThread = new OrderSendThread();
        sendThread.start();
    }

    /**
     * Stopping is cooperative: the flag ends the loop and the interrupt cuts short its 300 ms
     * sleep.
     */
    private void stopSendThread() {
        if (sendThread != null) {
            sendThread.stopRequested = true;
            sendThread.interrupt();
            sendThread = null;

            // The queue is cleared only when a thread existed; repeatOrder and currentOrder are
            // reset on every call.
            clearOrderQueue();
        }

        repeatOrder = null;
        if (currentOrder != null) {
            clearPendingOrder("stopSend");
        }
    }

    /**
     * Synchronized on the service, the same monitor enqueueOrder uses, so the replies it queues do
     * not interleave with other queue changes.
     */
    private synchronized void handleReceivedOrder(RxPacket rxOrder) {
        // only handled while connected
        if (getConnectionState() != 2) {
            return;
        }
        if (rxOrder == null || !rxOrder.isValid()) {
            Log.w(TAG, "Received invalid Order:" + rxOrder);
            return;
        }
        Log.d(TAG, "Received order:" + rxOrder);
        if (rxOrder.getCommand() == CommandType.GET_INFO) {
            handleInfoOrder(rxOrder);
        } else if (CommandType.GET_STATE == rxOrder.getCommand()) {
            Log.e(TAG, "received  000000 order=" + rxOrder + "," + isPendingFlag());
            // Before pendingFlag is set, a state report queues the init request again;
            // enqueueOrder skips it when it matches the last queued packet.
            if (!isPendingFlag()) {
                sendInitOrder();
            } else {
                handleStateOrder(rxOrder);
            }
        } else if (CommandType.CONTROL == rxOrder.getCommand()) {
            // control replies need no handling
        }
    }

    private void setDeviceType(MachineType deviceType) {
        getApp().setDeviceType(deviceType);
    }

    /**
     * 处理设备信息返回结果
     */
    private void handleInfoOrder(RxPacket rxOrder) {
        // Any info reply ends force mode.
        setForceSend(false);
        int typeCode = rxOrder.getType();
        TxPacket txOrder;
        if (typeCode == TypeCode.TYPE_INFO_DEVICE.getValue()) {
            // 类型和出货型号
            Log.d(TAG, "收到设备的类型和出货型号");
            // Only a pending device-info request is cleared, so a reply of this type leaves other
            // waiting orders in place.
            if (currentOrder != null && currentOrder.isWaitingForResponse()
                    && currentOrder.getType() == TypeCode.TYPE_INFO_DEVICE.getValue()) {
                clearPendingOrder("收到设备的类型和出货型号");
            }
            // Byte 1 selects the machine type; an unknown code falls back to TREADMILLI.
            MachineType deviceType = MachineType.fromCode(rxOrder.getData(1));
            if (deviceType == null) {
                deviceType = MachineType.TREADMILLI;
            }
            setDeviceType(deviceType);
            // The type is stored both on the application and in its BT config.
            getApp().getBtConfig().setMachineType(deviceType);
            txOrder = new TxPacket();
            txOrder.setCommand(CommandType.GET_INFO);
            txOrder.setType(TypeCode.TYPE_INFO_FACTORY_DATE.getValue());
            txOrder.setRole(DeviceRole.MASTER);
            txOrder.setWaitingForResponse(true);
            enqueueOrder(txOrder);
        } else if (typeCode == TypeCode.TYPE_INFO_FACTORY_DATE.getValue()) {
            // TYPE_INFO_FACTORY_DATE
            Log.d(TAG, "收到设备的出厂日期");
            if (currentOrder != null && currentOrder.isWaitingForResponse()
                    && currentOrder.getType() == TypeCode.TYPE_INFO_FACTORY_DATE.getValue()) {
                clearPendingOrder("收到设备的出厂日期");
            }
            txOrder = new TxPacket();
            txOrder.setCommand(CommandType.GET_INFO);
            txOrder.setType(TypeCode.TYPE_INFO_MAX_MIN.getValue());
            txOrder.setRole(DeviceRole.MASTER);
            txOrder.setWaitingForResponse(true);
            enqueueOrder(txOrder);
        } else if (typeCode == TypeCode.TYPE_INFO_MAX_MIN.getValue()) {
            Log.d(TAG, "收到最大最小参数");
            if (currentOrder != null && currentOrder.isWaitingForResponse()
                    && currentOrder.getType() == TypeCode.TYPE_INFO_MAX_MIN.getValue()) {
                clearPendingOrder("收到最大最小参数");
            }
            // 最大最小参数
            SportManager sportManager = SportManager.getInstance();
            // Layout: bytes 0 to 3 are max/min speed and incline, byte 4 the device option, byte 5
            // above 0 gives option mode 3, byte 6 above 0 selects English units.
            sportManager.setMaxSpeed(rxOrder.getData(0));
            sportManager.setMinSpeed(rxOrder.getData(1));
            sportManager.setMaxIncline(rxOrder.getData(2));
            sportManager.setMinIncline(rxOrder.getData(3));
            sportManager.setDeviceOption(rxOrder.getData(4));
            sportManager.setOptionMode(rxOrder.getData(5) <= 0 ? 0 : 3);
            getApp().getBtConfig().setUnitSystem(
                    rxOrder.getData(6) > 0 ? UnitSystem.ENGLISHUNIT
                            : UnitSystem.METRIC);
            // Bytes 8 and 9, then 10 and 11, are each combined by Packet.packShifted; byte 7 is
            // not read here.
            sportManager.setWaitTime(Packet
                    .packShifted(rxOrder.getData(8), rxOrder.getData(9)));
            sportManager.setTimeout(Packet
                    .packShifted(rxOrder.getData(10), rxOrder.getData(11)));
            // Broadcasting state 4 sets pendingFlag, so later GET_STATE reports reach
            // handleStateOrder.
            broadcastConnectionState("com.ralvomex.zhipao.ACTION_CONNECTION_STATE", 4);
            txOrder = new TxPacket();
            txOrder.setCommand(CommandType.GET_INFO);
            txOrder.setType(TypeCode.TYPE_INFO_USER.getValue());
            txOrder.setRole(DeviceRole.MASTER);
            txOrder.setWaitingForResponse(true);
            enqueueOrder(txOrder);

            // Queued after the user request; while that request waits as currentOrder, the loop
            // writes polls and dequeues this one only after the user reply clears it.
            requestIdleState();
        } else if (typeCode == TypeCode.TYPE_INFO_USER.getValue()) {
            Log.d(TAG, "设备已收到用户信息");
            // Any pending order that waits for a response is cleared here, whatever its type.
            if (currentOrder != null && currentOrder.isWaitingForResponse()) {
                // Also runs when the pending order is of another type.
                clearPendingOrder("设备已收到用户信息");
            }
        }

    }

    private void writeOrder(TxPacket txOrder) {
        // Encoded as a hex string, then turned back into bytes for the write; runs on the send
        // thread.
        String str = txOrder.encode();
        Log.i(TAG, "write txOrder:" + str);
        BleClient bleManager = getBleManager();
        if (bleManager == null) {
            return;
        }
        try {
            // The service is looked up by UUID on each write rather than taken from gattService.
            BleGattService bleGattService = bleManager.getService(getDeviceAddress(),
                    BleUuids.SERVICE_UUID);
            if (bleGattService == null) {
                // The lookup is retried right after the connect call, and the link is closed if
                // the service is still missing.
                connect(deviceAddress);
                bleGattService = bleManager.getService(getDeviceAddress(),
                        BleUuids.SERVICE_UUID);
                if (bleGattService == null) {
                    disconnect("服务为空");
                    return;
                }
            }
            // 最后要写入的特征值
            BleCharacteristic bleCharacteristic = bleGattService.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID);
            if (bleCharacteristic == null) {
                disconnect("特征值为空");
                return;
            }
            // HexUtils converts the encoded hex string to the bytes that go out.
            bleCharacteristic.writeValue(HexUtils.hexToBytes(str));
            // WRITE_TYPE_DEFAULT asks the peer to acknowledge the write.
            bleCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            bleManager.writeCharacteristic(getDeviceAddress(), bleCharacteristic, "FitApp");
        } catch (Exception e) {
            // Exceptions are printed and swallowed so the send loop keeps running.
            e.printStackTrace();
        }
    }

    /**
     * Compares UUID strings ignoring case; returns true on the first service matching SERVICE_UUID
     * that has the notify characteristic, and false for a null list.
     */
    public boolean checkServices(List<BleGattService> gattServices) {
        if (gattServices == null) {
            return false;
        }

        Log.i(TAG, "Count is:" + gattServices.size());
        for (BleGattService bleGattService : gattServices) {
            Log.i(TAG, bleGattService.getUuid().toString());
            Log.i(TAG, BleUuids.SERVICE_UUID.toString());

            if (!bleGattService.getUuid().toString()
                    .equalsIgnoreCase(BleUuids.SERVICE_UUID.toString())) {
                continue;
            }

            // Side effect the receiver relies on: the last matching service examined stays in
            // gattService, even when the method then returns false.
            gattService = bleGattService;

            List<BleCharacteristic> gattCharacteristics = bleGattService
                    .getCharacteristics();
            Log.i(TAG, "Count is:" + gattCharacteristics.size());
            if (gattCharacteristics.isEmpty()) {

                // An empty characteristic list on a matching service ends the search with false at
                // once.
                return false;
            }

            for (BleCharacteristic characteristic : gattCharacteristics) {
                if (characteristic.getUuid().toString()
                        .equalsIgnoreCase(BleUuids.NOTIFY_CHARACTERISTIC_UUID.toString())) {
                    Log.i(TAG, characteristic.getUuid().toString());
                    Log.i(TAG, BleUuids.NOTIFY_CHARACTERISTIC_UUID.toString());

                    return true;
                }

            }

        }
        // Reached when no matching service had the notify characteristic.
        return false;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }


    private boolean shouldReconnect() {
        // True for sport states 1, 2, 3 and 4; false for every other state.
        int state = SportManager.getInstance().getState();
        return state == 3 || state == 1
                || state == 2 || state == 4;
    }

    /**
     * Does nothing when there is no BLE client, leaving connectionState unchanged; tips is only
     * logged.
     */
    public void disconnect(String tips) {
        if (getBleManager() != null) {
            Log.w(TAG, "主动断开连接, reason=" + tips);
            connectionState = 0;

            // Listeners hear state 0 before the sender stops and the client closes the device
            // link.
            broadcastConnectionState(
                    "com.ralvomex.zhipao.ACTION_CONNECTION_STATE", connectionState);

            stopSendThread();
            getBleManager().disconnectDevice(deviceAddress);

        }
    }

    private BleClient getBleManager() {
        // Can return null; each caller here checks before use.
        return getApp().getBleController();
    }

    private MyApplication getApp() {
        return (MyApplication) getApplication();
    }

    public void setPendingFlag(boolean flag) {
        pendingFlag = flag;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    /**
     * The echo copies command, type and data in the slave role; unsafe and error reports are
     * handled first, then reports are read against a pending master or forced order, else they
     * drive the sport state directly.
     */
    private void handleStateOrder(RxPacket rxOrder) {
        int type = rxOrder.getType();
        TxPacket txOrder = new TxPacket();
        txOrder.setCommand(rxOrder.getCommand());
        txOrder.setType(rxOrder.getType());
        txOrder.setRole(DeviceRole.SLAVE);
        txOrder.addAllData(rxOrder.getDatas());
        // 设备处于安全锁脱落状态
        if (type == TypeCode.TYPE_STATE_UNSAFE.getValue()) {
            // Clears any pending order, moves to state 6 and echoes the report.
            Log.d(TAG, "安全锁脱落状态");
            clearPendingOrder("安全锁脱落状态");
            SportManager.getInstance().changeState(6);
            setForceSend(false);
            enqueueOrder(txOrder);
        }
        // 设备处于故障状态
        else if (type == TypeCode.TYPE_STATE_ERROR.getValue()) {
            // Data byte 0 becomes the error code passed with state 7; the pending order is dropped
            // and the report echoed.
            Log.d(TAG, "设备故障状态");
            ErrorCode errorCode = ErrorCode.fromCode(rxOrder
                    .getData(0));
            clearPendingOrder("设备故障状态: data=" + rxOrder.getData(0) + ", code=" + errorCode);
            SportManager.getInstance().changeStateWithError(7, errorCode);
            setForceSend(false);
            enqueueOrder(txOrder);
        }

        else if (currentOrder != null
                && (currentOrder.getRole() == DeviceRole.MASTER || isForceSend())) {
            CommandType lastCode = currentOrder.getCommand();
            int lastType = currentOrder.getType();
            Log.e(TAG, "processStateOrder: 11111  lastType = " + lastType + " , lastCode = " + lastCode);
            System.err.println("已进入等待响应！   - ------  " + currentOrder);
            // After a start command, running or stopping reports keep the order pending; any other
            // type rewrites the echo to GET_STATE/PREPARE and clears it.
            if (lastCode == CommandType.CONTROL &&
                    lastType == TypeCode.TYPE_CONTROL_START.getValue()) {
                // After a start command, a DISABLE report also reaches the else branch below, so
                // the echo is switched to PREPARE too.
                if (type == TypeCode.TYPE_STATE_DISABLE.getValue()) {
                    clearPendingOrder("禁止启动！");
                    // A DISABLE report clears the pending order and moves to state 8 before the
                    // PREPARE echo below is built.
                    SportManager.getInstance().changeState(8);
                }
                if (type == TypeCode.TYPE_STATE_RUNNING.getValue()
                        || type == TypeCode.TYPE_STATE_STOPING.getValue()) {
                } else {
                    txOrder.setType(TypeCode.TYPE_STATE_PREPARE.getValue());
                    txOrder.setCommand(CommandType.GET_STATE);

                    if (type == TypeCode.TYPE_STATE_PREPARE.getValue()) {
                        // Data byte 0 sets the prepare time; the state changes to 1 only if it is
                        // not already 1.
                        SportManager.getInstance().setPrepareTime(rxOrder.getData(0));
                        System.out.println("准备时间：" + rxOrder.getData(0));
                        if (SportManager.getInstance().getState() != 1) {
                            SportManager.getInstance().changeState(1);
                        }
                    }
                    clearPendingOrder("已准备好啦");
                }
            } else if (lastCode == CommandType.CONTROL &&
                    lastType == TypeCode.TYPE_CONTROL_STOP.getValue()) {
                // 停止启动
                if (type == TypeCode.TYPE_STATE_STOPING.getValue()) {
                    // After a stop command, STOPING moves to state 4; STOPED or IDLE passes
                    // through 5 to 0; other types keep the order pending.
                    SportManager.getInstance().changeState(4);
                    clearPendingOrder("已开始停止啦！");
                } else if (type == TypeCode.TYPE_STATE_STOPED.getValue() ||
                        type == TypeCode.TYPE_STATE_IDLE.getValue()) {
                    SportManager.getInstance().changeState(5);
                    SportManager.getInstance().changeState(0);
                    clearPendingOrder("已停止啦！");
                }
            } else if (lastCode == CommandType.GET_STATE &&
                    lastType == TypeCode.TYPE_STATE_RUNNING.getValue()) {
                // While a GET_STATE running order is pending, STOPING drops it; PREPARE or RUNNING
                // rewrite the echo as GET_STATE/RUNNING, RUNNING also sets state 2, and the order
                // is cleared.
                Log.e(TAG, "processStateOrder: 22222  type = " + type);
                if (type == TypeCode.TYPE_STATE_STOPING.getValue()) {
                    currentOrder = null;
                }

                if (type == TypeCode.TYPE_STATE_PREPARE.getValue() ||
                        (type == TypeCode.TYPE_STATE_RUNNING.getValue())) {
                    txOrder.setCommand(CommandType.GET_STATE);
                    txOrder.setType(TypeCode.TYPE_STATE_RUNNING.getValue());
                    if (type == TypeCode.TYPE_STATE_RUNNING.getValue()) {
                        SportManager.getInstance().changeState(2);
                    }
                    clearPendingOrder("已开始啦！");
                }
            }
            // Every path of this branch queues the echo, whatever the outcome above.
            enqueueOrder(txOrder);
        } else {
            // Snapshot used below so most report types are echoed only when they change the sport
            // state, not on every repeat.
            int lastState = SportManager.getInstance().getState();

            // 处于待机状态
            if (type == TypeCode.TYPE_STATE_IDLE.getValue()) {
                Log.d(TAG, "待机状态");
                // In sport state 1 the state is left as it is, so no echo is queued; otherwise the
                // state becomes 0 and a change queues the echo.
                if (SportManager.getInstance().getState() == 1) {
                    txOrder.setType(SportManager.getInstance().getState());
                } else {
                    SportManager.getInstance().changeState(0);

                }
                if (lastState != SportManager.getInstance().getState()) {
                    enqueueOrder(txOrder);
                }

            }
            // 准备状态
            else if (type == TypeCode.TYPE_STATE_PREPARE.getValue()) {
                // 准备倒计时
                // data0=TIME

                Log.d(TAG, "准备启动状态，倒计时时间：" + rxOrder.getData(0));
                // In sport state 2 the state isn't touched, so the enqueue below is skipped.
                // Otherwise byte 0 sets the prepare time and the state becomes 1.
                if (SportManager.getInstance().getState() == 2) {
                    txOrder.setCommand(CommandType.GET_STATE);
                    txOrder.setType(TypeCode.TYPE_STATE_RUNNING.getValue());
                } else {
                    SportManager.getInstance().setPrepareTime(rxOrder.getData(0));
                    SportManager.getInstance().changeState(1);

                }
                if (lastState != SportManager.getInstance().getState()) {
                    enqueueOrder(txOrder);
                }
            }
            // 运行状态
            else if (type == TypeCode.TYPE_STATE_RUNNING.getValue()) {
                // Layout: bytes 0 and 1 speed, 2 target incline, 3 incline, 4-5 minutes, 6
                // seconds, 7-8 distance, 9-10 calories, 11 heart rate; 16-bit values are high byte
                // first.
                Log.d(TAG, "1运行状态, lastState=" + lastState);
                int curSpeed1 = rxOrder.getData(0);
                int curSpeed2 = rxOrder.getData(1);
                int targetIncline = rxOrder.getData(2);
                int incline = rxOrder.getData(3);
                // Example: byte 4 = 0, byte 5 = 10, byte 6 = 30 gives 10 minutes, and time below
                // becomes 600000 + 30000 = 630000 ms.
                long minutes = (rxOrder.getData(4) << 8)
                        + rxOrder.getData(5);
                int sec = rxOrder.getData(6);
                // Example: bytes 0x01 and 0x2C give 300, stored below as distance 3.0 after
                // dividing by 100.
                int milleage = (rxOrder.getData(7) << 8)
                        + rxOrder.getData(8);
                int calorie = (rxOrder.getData(9) << 8)
                        + rxOrder.getData(10);
                int heartbeat = rxOrder.getData(11);


                long time = minutes * 60 * 1000 + sec * 1000;
                // For non-bikes a report with speed byte 1 equal to zero is skipped whole: no data
                // update and no state change.
                if (curSpeed2 > 0 || isExerciseBike()) {
                    SportData mSportData = SportManager.getInstance().getSportData();
                    if (isExerciseBike()) {
                        // Bikes carry a 16-bit speed: H=1 and L=44 give 256 + 44 = 300, set as
                        // both target and current speed.
                        int speed = (curSpeed1 << 8) + curSpeed2;
                        Log.w(TAG, "速度为：" + speed + ",  H=" + curSpeed1 + ", L=" + curSpeed2);
                        mSportData.setTargetSpeed(speed, false);
                        mSportData.setSpeed(speed, false);
                        txOrder.clearData();
                        // The bike echo is rebuilt from the received bytes and queued without
                        // waiting unless the state is 4 or 0 or force mode is on; non-bikes queue
                        // no echo here.
                        if (SportManager.getInstance().getState() != 4 &&
                                SportManager.getInstance().getState() != 0 &&
                                !isForceSend()) {
                            txOrder.addAllData(rxOrder.getDatas());
                            txOrder.setWaitingForResponse(false);

                            enqueueOrder(txOrder);
                        }

                    } else {
                        mSportData.setTargetSpeed(curSpeed1, false);
                        mSportData.setSpeed(curSpeed2, false);
                        txOrder.clearData();
                    }
                    mSportData.setTargetIncline(targetIncline);
                    mSportData.setIncline(incline, false);
                    mSportData.setDistance(milleage / 100.0, false);
                    mSportData.setPulse(heartbeat);
                    // Calories are the 16-bit value divided by 10.
                    mSportData.setCalories(calorie / 10.0, false);
                    mSportData.setTime(time, true);
                    Log.i(TAG, "运行状态 mSportData=" + mSportData + " ---------- state=" + SportManager.getInstance().getState());
                    if (isExerciseBike()) {
                        // Bikes move to state 2 unless the current state is 4 or 0; non-bikes move
                        // to state 2 on every such report.
                        if (SportManager.getInstance().getState() == 1 ||
                                SportManager.getInstance().getState() != 4 &&
                                        SportManager.getInstance().getState() != 0) {
                            SportManager.getInstance().changeState(2);
                        }
                    } else {
                        SportManager.getInstance().changeState(2);
                    }
                }
            }
            // 暂停状态
            else if (type == TypeCode.TYPE_STATE_PAUSE.getValue()) {
                Log.d(TAG, "暂停状态");
                // Moves to state 3 and echoes only when that is a change.
                SportManager.getInstance().changeState(3);
                if (lastState != SportManager.getInstance().getState()) {
                    enqueueOrder(txOrder);
                }
            }
            // 减速停机中
            else if (type == TypeCode.TYPE_STATE_STOPING.getValue()) {
                Log.d(TAG, "减速停机中状态, lastState=" + lastState);
                // Same byte layout as the running report; bikes get target speed 0 and a 16-bit
                // speed.
                int curSpeed1 = rxOrder.getData(0);
                int curSpeed2 = rxOrder.getData(1);
                int targetIncline = rxOrder.getData(2);
                int incline = rxOrder.getData(3);
                long minutes = (rxOrder.getData(4) << 8)
                        + rxOrder.getData(5);
                int sec = rxOrder.getData(6);
                int milleage = (rxOrder.getData(7) << 8)
                        + rxOrder.getData(8);
                int calorie = (rxOrder.getData(9) << 8)
                        + rxOrder.getData(10);
                int heartbeat = rxOrder.getData(11);
                SportData mSportData = SportManager.getInstance().getSportData();
                if (isExerciseBike()) {
                    mSportData.setTargetSpeed(0, false);
                    mSportData.setSpeed(((curSpeed1 << 8) + curSpeed2), false);
                } else {
                    mSportData.setTargetSpeed(curSpeed1, false);
                    mSportData.setSpeed(curSpeed2, false);
                }
                mSportData.setTargetIncline(targetIncline);
                mSportData.setIncline(incline, false);
                mSportData.setDistance(milleage / 100.0, false);
                mSportData.setPulse(heartbeat);
                mSportData.setCalories(calorie / 10.0, false);
                mSportData.setTime(minutes * 60 * 1000 + sec * 1000, true);
                System.err.println("time=" + mSportData.getTime());
                // Only bikes echo this report, and only on entering state 4.
                SportManager.getInstance().changeState(4);
                if (isExerciseBike() && lastState != SportManager.getInstance().getState()) {
                    enqueueOrder(txOrder);
                }
            }
            // 已停机状态
            else if (type == TypeCode.TYPE_STATE_STOPED.getValue()) {
                Log.d(TAG, "已停机状态");
                // From states other than 0 and 1 it passes through 5 to 0; the echo is queued only
                // if the state changed.
                if (SportManager.getInstance().getState() != 0 && SportManager.getInstance().getState() != 1) {
                    SportManager.getInstance().changeState(5);
                    SportManager.getInstance().changeState(0);
                }
                if (lastState != SportManager.getInstance().getState()) {
                    enqueueOrder(txOrder);
                }
            }
            // 禁启动
            else if (type == TypeCode.TYPE_STATE_DISABLE.getValue()) {
                Log.d(TAG, "禁止启动状态");
                // Bikes echo every DISABLE report, with no change check.
                SportManager.getInstance().changeState(8);
                if (isExerciseBike()) {
                    enqueueOrder(txOrder);
                }
            }
        }
        // Logs the echo as finally built, whether or not it was queued.
        System.err.println("回复状态：" + txOrder.toString() + ",str=" + txOrder.encode());
    }


    public boolean reconnect() {
        // Returns false without trying when there is no client or no stored address.
        if (getBleManager() == null || TextUtils.isEmpty(deviceAddress)) {
            return false;
        }

        Log.w(TAG,
                "重新连接: mBluetoothDeviceAddress=" + deviceAddress);
        // Counted before the attempt, so a failed connect still uses up one of the retries.
        reconnectCount++;
        // connecting
        connectionState = 1;


        broadcastConnectionState("com.ralvomex.zhipao.ACTION_CONNECTION_STATE", connectionState);
        // Returns the client's connect result; the outcome of the link arrives later as a
        // broadcast.
        return getBleManager().connect(deviceAddress);
    }

    public void requestIdleState() {
        // A GET_STATE request for the idle type in the master role; handleStateOrder reads later
        // reports against it only if it became currentOrder.
        TxPacket statePlanOrder = new TxPacket();
        statePlanOrder.setCommand(CommandType.GET_STATE);
        statePlanOrder.setType(TypeCode.TYPE_STATE_IDLE.getValue());
        statePlanOrder.setRole(DeviceRole.MASTER);
        enqueueOrder(statePlanOrder);
    }


    private boolean isExerciseBike() {
        // Compares with the enum constant first, so a null device type gives false.
        return MachineType.EXERCISEBIKE.equals(getDeviceType());
    }


    private void clearPendingOrder(String tag) {
        Log.d(TAG, "已清除指令,原因：" + tag + " ===========   指令：" + currentOrder);
        // Lets the send loop dequeue again on its next pass; repeatOrder is not touched.
        currentOrder = null;
    }


    public synchronized void clearOrderQueue() {
        // Synchronized, like the other queue methods, because the send thread and the receiver
        // both touch the queue.
        orderQueue.clear();
    }

    public void setPendingDevice(BluetoothDevice device) {
        pendingDevice = device;
        Log.d(TAG, "保存要连接的设备");
    }

    public synchronized void enqueueOrder(TxPacket txOrder) {
        if (txOrder == null) {
            return;
        }

        System.err.println("orders size=" + orderQueue.size());
        // A new master GET_STATE running request replaces earlier queued ones, so only the newest
        // stays.
        if (txOrder.getCommand() == CommandType.GET_STATE &&
                txOrder.getType() == TypeCode.TYPE_STATE_RUNNING.getValue() &&
                txOrder.getRole() == DeviceRole.MASTER) {
            for (int i = 0; i < orderQueue.size(); i++) {
                TxPacket order = orderQueue.get(i);
                if (order.getCommand() == CommandType.GET_STATE &&
                        order.getType() == TypeCode.TYPE_STATE_RUNNING.getValue() &&
                        order.getRole() == DeviceRole.MASTER) {
                    orderQueue.remove(i);
                    // Stepping back keeps the index on the element that shifted into the removed
                    // slot.
                    i--;
                }
            }
        }
        // Packets count as identical when their encoded strings match, and only the tail entry is
        // compared.
        String value = txOrder.encode();
        // skip an order identical to the last queued one
        if (!orderQueue.isEmpty() && value.equals(orderQueue.get(orderQueue.size() - 1).encode())) {
            return;
        }
        orderQueue.add(txOrder);
        // When the queue goes from empty to one entry, the sender is woken from its 300 ms sleep
        // so the packet goes out sooner.
        if (orderQueue.size() == 1) {
            if (sendThread != null && !sendThread.stopRequested) {
                sendThread.interrupt();
            }
        }
    }

    public void setForceSend(boolean force) {
        forceSend = force;
    }

    public boolean isForceSend() {
        return forceSend;
    }

    public boolean connect(String address) {
        if (getBleManager() == null) {
            return false;
        }
        // Stored before the attempt, so reconnect and disconnect use it even if the connect fails.
        deviceAddress = address;
        // connecting
        connectionState = 1;
        broadcastConnectionState("com.ralvomex.zhipao.ACTION_CONNECTION_STATE", connectionState);
        // Returns the client's connect call result after state 1 is broadcast.
        return getBleManager().connect(address);
    }

    public BluetoothDevice getPendingDevice() {
        Log.d(TAG, "获取要连接的设备");
        return pendingDevice;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public MachineType getDeviceType() {
        // Read from the application object, where setDeviceType stores it.
        return getApp().getDeviceType();
    }

    /**
     * Each pass writes at most one packet: repeatOrder first, then the queue head when nothing is
     * pending, otherwise a status poll; then it sleeps 300 ms.
     */
    class OrderSendThread extends Thread {
        boolean stopRequested = false;

        public OrderSendThread() {
        }

        @Override
        public void run() {
            super.run();

            while (!stopRequested) {
                TxPacket txOrder = null;
                // Example with max 3, starting from a write count of 0: dequeuing writes at count
                // 1, the next two passes write at counts 2 and 3, and repeatOrder is cleared after
                // the third write.
                if (repeatOrder != null && repeatOrder.getWriteCount() < repeatOrder.getMaxWriteCount()) {
                    txOrder = repeatOrder;
                    Log.w(TAG, "111继续发送！次数=" + repeatOrder.getWriteCount());
                    txOrder.incrementWriteCount();
                    if (txOrder.getWriteCount() >= repeatOrder.getMaxWriteCount()) {
                        repeatOrder = null;
                    }
                } else if (currentOrder == null) {
                    // The queue is polled only while no order awaits a reply; a pending order
                    // makes the loop write status polls instead.
                    txOrder = pollOrder();
                    if (txOrder != null) {
                        if (txOrder.isWaitingForResponse()) {
                            // Packets that don't wait are written and forgotten; waiting ones
                            // block the queue until a reply clears them.
                            currentOrder = txOrder;
                        }
                    }


                    if (txOrder != null && txOrder.getMaxWriteCount() > 0) {
                        Log.w(TAG, "设置继续发送！次数=" + txOrder.getWriteCount());
                        txOrder.incrementWriteCount();
                        repeatOrder = txOrder;
                    }
                }
                // nothing queued: poll the current state
                if (txOrder == null) {
                    // In sport state 8 an empty pass writes nothing.
                    int state = SportManager.getInstance().getState();
                    if (state != 8) {
                        txOrder = new TxPacket();
                        txOrder.setCommand(CommandType.GET_STATE);
                        // The sport state number itself is used as the type. In state 2,
                        // non-bikes also send the current speed and incline.
                        txOrder.setType(state);
                        if (state == 2) {
                            SportData sportData = SportManager.getInstance().getSportData();
                            if (!isExerciseBike()) {
                                txOrder.addData(sportData.getSpeed());
                                txOrder.addData(sportData.getIncline());
                            }
                        }

                        // Polls go out in the slave role and never become currentOrder.
                        txOrder.setRole(DeviceRole.SLAVE);
                        txOrder.setWaitingForResponse(false);
                    }
                }
                if (txOrder != null) {
                    Log.i(TAG, "写指令：" + txOrder.toString());
                    writeOrder(txOrder);
                }


                try {
                    // An interrupt from enqueueOrder or stopSendThread ends the sleep early; the
                    // exception is printed and stopRequested is checked at the top of the loop.
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


        }

    }

    public synchronized TxPacket pollOrder() {
        // Removes the head in FIFO order, or returns null when the queue is empty.
        if (orderQueue != null && orderQueue.size() > 0) {
            return orderQueue.remove(0);
        }
        return null;
    }

}
