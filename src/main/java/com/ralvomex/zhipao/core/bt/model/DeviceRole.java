package com.ralvomex.zhipao.core.bt.model;

/**
 * 发出指令的角色
 *
 */
public enum DeviceRole {
    /**
     * The value is the role byte in encoded frames and is added to the checksum unless noRole
     * is set.
     */
    SLAVE(0x00), MASTER(0x01);

    int value;

    DeviceRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
