/*
 * Holds one frame's command, type, role and data bytes and turns them into an uppercase hex
 * string. encode adds the length, command code, type, role and data into a one-byte checksum. It
 * then writes header, length, command, type, role, data, checksum and footer in that order.
 * Subclasses change the header, the footer and whether a role byte is present. RxPacket.parse
 * checks incoming frames against the same length and checksum rules.
 */
package com.ralvomex.zhipao.core.bt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的数据包
 *
 */
public class Packet {

    /**
     * When true, the role byte is left out of encode's output, its checksum and getLength, so the
     * frame is one byte shorter.
     */
    protected boolean noRole;
    String              header;        // 包头
    String              footer;        // 包尾
    private CommandType command;        // 命令码
    private DeviceRole  role;        // 1=master 0=slave

    private int type;               // 类型

    /**
     * encode writes each element with %02X, so a value above 0xFF, such as 0x100, takes three hex
     * digits instead of two.
     */
    protected List<Integer> datas     = new ArrayList<Integer>(); // 数据

    public Packet() {
        header = "FB";
        footer = "FC";
        role = DeviceRole.SLAVE;
    }

    /**
     * 依次将结果左移 (参数值 + 8) 位
     */
    public static long packShifted(int... scope) {
        long ret = 0;
        if (scope == null || scope.length == 0) {
            return ret;
        }
        for (int i : scope) {
            ret = ret << (i + 8);
        }
        return ret;
    }

    /**
     * Creates the list on first use if setDatas left it null, and returns the element count after
     * adding.
     */
    protected int addData(int v) {
        if (datas == null) {
            datas = new ArrayList<Integer>();
        }
        datas.add(v);
        return datas.size();
    }

    protected void clearData() {
        if (datas != null) {
            datas.clear();
        }
    }

    protected void setCommand(CommandType code) {
        this.command = code;
    }

    protected static String toHex(int v) {
        return String.format("%02X", v);
    }

    public void setRole(DeviceRole role) {
        this.role = role;
    }

    protected void setDatas(List<Integer> datas) {
        this.datas = datas;
    }
    
    /**
     * An index out of range returns 0 instead of throwing, so a missing byte reads the same as a
     * zero byte.
     */
    public int getData(int index) {
        if (index >= 0 && index < getDataCount()) {
            return datas.get(index);
            
        }
        return 0;
    }
    /**
     * FB DLC CMD TYPE MASTER DATA1 Data2 ... DataN CHK FC
     */
    public String encode() {

        StringBuilder datastr = new StringBuilder();
        // Running sum of the data bytes, built in the same loop that writes their hex; the header
        // fields are added to it below.
        int bcc = 0;
        if (datas != null && datas.size() > 0) {
            for (int index = 0, size = datas.size(); index < size; index++) {
                bcc += datas.get(index);
                datastr.append(toHex(datas.get(index)));
            }
        }
        int dlc = getLength();
        int master = getRole().getValue();
        int code = 0;
        if (command != null)
            code = command.getCode();
        // 校验和对256取余
        bcc = (dlc + bcc + code + type + (this.noRole ? 0 : master)) & 0xFF;
        System.out.println("check:" + bcc + ",str=" + toHex(bcc));
        StringBuilder sb = new StringBuilder();
        sb.append(getHeader());
        sb.append(toHex(getLength()));
        sb.append(toHex(code));
        sb.append(toHex(type));
        sb.append(this.noRole ? "" : toHex(master));
        sb.append(datastr.toString());
        sb.append(toHex(bcc));
        sb.append(footer);
        return sb.toString();
    }

    public CommandType getCommand() {
        return command;
    }

    protected void setType(int type) {
        // Keeps only the low byte, so 0x1A5 is stored as 0xA5 and always encodes as two hex
        // digits.
        this.type = (type & 0xFF);
    }

    public int getLength() {
        // Example: 1 data byte with the role byte gives 3+1+1+1 = 6. With noRole it gives 5.
        int len = 3;
        len += (this.noRole ? 0 : 1) + (datas == null ? 0 : datas.size()) + 1;
        return len;
    }

    public boolean isValid() {
        return true;
    }

    public List<Integer> getDatas() {
        return datas;
    }

    public Integer[] getDataArray() {
        Integer[] arr = new Integer[getDataCount()];
        datas.toArray(arr);
        return arr;
    }

    public int getDataCount() {
        return datas == null ? 0 : datas.size();
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public DeviceRole getRole() {
        return role;
    }

    public int getType() {
        return type;
    }

}
