/*
 * Holds the two enums that describe a failed Bluetooth request. A receiver turns REASON back into
 * a value by indexing FailureReason.values() with the ordinal.
 */
package com.ralvomex.zhipao.sdk.ble;

/**
 * What a com.ralvomex.zhipao.ble.request_failed1 broadcast reports: the request type travels as
 * the Serializable extra "REQUEST", the failure reason as its ordinal in the int extra "REASON".
 */
public class BleRequestInfo {

	/**
	 * Which BleService operation failed.
	 */
	public enum RequestType {
		CONNECT_GATT, DISCOVER_SERVICE, CHARACTERISTIC_NOTIFICATION, WRITE_CHARACTERISTIC
	}

	/**
	 * START_FAILED: Android refused to start the request; RESULT_FAILED: its callback reported a
	 * GATT error; TIMEOUT: no callback came in time.
	 */
	public enum FailureReason {
		START_FAILED, RESULT_FAILED, TIMEOUT
	}
}
