/*
 * ORMLite entity for table t_program. Each row holds integer id, index, slope and speed values,
 * plus a database-generated gid key. Slope and speed can also be set from text.
 */
package com.ralvomex.zhipao.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_program")
public class ProgramData {
    /**
     * The database assigns gid when a row is created, so gid is the primary key; id is an ordinary
     * column that is not unique by itself.
     */
    @DatabaseField(generatedId = true)
    private int gid;
    @DatabaseField
    private int id;
    @DatabaseField
    private int index;
    @DatabaseField
    private int slope;
    @DatabaseField
    private int speed;

    public int getGid() {
        return gid;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getSlope() {
        return slope;
    }

    public int getSpeed() {
        return speed;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSlope(int slope) {
        this.slope = slope;
    }

    /**
     * Parses the text with Integer.valueOf and unboxes the result, so "12" stores 12. Non-numeric
     * or null text throws NumberFormatException, and the field then keeps its old value.
     */
    public void setSlope(String slope) {
        this.slope = Integer.valueOf(slope);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Same parsing as setSlope(String): "8" stores 8, and bad or null text throws
     * NumberFormatException.
     */
    public void setSpeed(String speed) {
        this.speed = Integer.valueOf(speed);
    }

    @Override
    public String toString() {
        return "ProgramData [gid=" + gid + ", id=" + id + ", speed=" + speed
                + ", slope=" + slope + ", index=" + index + "]";
    }
}
