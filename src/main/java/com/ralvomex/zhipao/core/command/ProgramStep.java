/*
 * Mutable holder for one program step: an index, a float speed and an integer incline, with plain
 * getters and setters.
 */
package com.ralvomex.zhipao.core.command;

/**程序信息
 *
 */
public class ProgramStep{
    private int index;
    private float speed;
    private int incline;
    /**程序索引
     * @return
     */
    public int getIndex() {
        return index;
    }
    /**斜度
     * @return
     */
    public int getIncline() {
        return incline;
    }
    /**速度
     * @param speed
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    /**斜度
     * @param incline
     */
    public void setIncline(int incline) {
        this.incline = incline;
    }
    /**速度
     * @return
     */
    public float getSpeed() {
        return speed;
    }
    /**程序索引
     * @param index
     */
    public void setIndex(int index) {
        this.index=index;
    }
    @Override
    public String toString(){
        // The text is labelled ProgramBean rather than with this class's name, so search logs for
        // that label.
        return  "ProgramBean [index="+index+", speed="+speed+", incline="+incline+"]";
    }
}
