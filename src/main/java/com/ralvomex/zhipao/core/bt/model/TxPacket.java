/*
 * Outgoing frame with FB and FC framing and a role byte, since noRole stays false. The overrides
 * widen Packet's protected setters to public, so code outside the package can fill a frame before
 * calling encode. The frame also carries a waiting-for-response flag and write counters.
 */
package com.ralvomex.zhipao.core.bt.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * 可发送的数据包
 * 
 */
public class TxPacket extends Packet {

	boolean waitingForResponse = false;

	private int writeCount = 0;
	private int maxWriteCount = 0;

	public TxPacket() {

		header = "FB";
		footer = "FC";
	}

	@Override
	public int addData(int data) {
		return super.addData(data);
	}
	
	@Override
	public void clearData() {
		super.clearData();
	}

	@Override
	public void setCommand(CommandType code) {
		super.setCommand(code);
	}

	/**
	 * Appends after any existing data; encode unboxes each element, so a null element would fail
	 * there.
	 */
	public void addAllData(Collection<? extends Integer> datas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Integer>();
		}
		this.datas.addAll(datas);
	}

	public void setWaitingForResponse(boolean waitingForResponse) {
		this.waitingForResponse = waitingForResponse;
	}

	@Override
	public void setType(int type) {
		super.setType(type);
	}

	public void setMaxWriteCount(int maxWriteCount) {
		this.maxWriteCount = maxWriteCount;
	}

	public int getMaxWriteCount() {
		return this.maxWriteCount;
	}

	public int getWriteCount() {
		return this.writeCount;
	}

	/**
	 * Returns the count after incrementing, so the first call gives 1.
	 */
	public int incrementWriteCount() {
		this.writeCount += 1;
		return this.writeCount;
	}

	public boolean isWaitingForResponse() {
		return waitingForResponse;
	}

	@Override
	public String toString() {
		return "TxOrder [waiteForResponse=" + waitingForResponse
				+ ", writeCount=" + writeCount + ", maxWriteCount="
				+ maxWriteCount + ", HEADER=" + header + ", FOOTER=" + footer
				+ ", getCode()=" + getCommand() + ", getType()=" + getType()
				+ ", getMaster()=" + getRole() + ", getDatas()="
				+ Arrays.toString(getDataArray()) + "]";
	}
}
