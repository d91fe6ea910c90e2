/*
 * Holds a verification code string, along with the reCode and reMsg status fields it inherits from
 * JsonBase.
 */
package com.ralvomex.zhipao.core.model;

public class CheckCode extends JsonBase {
    /**
     * 利用checkCode保留验证码
     */
    String checkCode;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
