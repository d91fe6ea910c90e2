/*
 * Base class for the response wrappers in this package. It holds a status code and a message, both
 * as plain strings, and every subclass here inherits them.
 */
package com.ralvomex.zhipao.core.model;

public class JsonBase {
    private String reCode;
    private String reMsg;

    public String getReCode() {
        return reCode;
    }

    public String getReMsg() {
        return reMsg;
    }

    public void setReCode(String reCode) {
        this.reCode = reCode;
    }

    /**
     * Prints each field twice, once directly and once through its getter. It also prints the
     * runtime class, the hashCode() result and Object.toString(). Subclasses that do not override
     * toString produce this text too.
     */
    @Override
    public String toString() {
        return "JsonBase [reCode=" + reCode + ", reMsg=" + reMsg
                + ", getReCode()=" + getReCode() + ", getReMsg()=" + getReMsg()
                + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
                + ", toString()=" + super.toString() + "]";
    }

    public void setReMsg(String reMsg) {
        this.reMsg = reMsg;
    }

}
