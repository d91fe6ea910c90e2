/*
 * Serializable holder for a user's code, password and token, which are set and read only through
 * plain accessors.
 */
package com.ralvomex.zhipao.core.model;

import java.io.Serializable;

public class LoginUser implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form readable across recompilation, as long as
     * the fields stay compatible; changing the number breaks reading older serialized instances.
     */
    private static final long serialVersionUID = 4467243937506724995L;
    private String loginPwd;
    /**
     * 自定义属性token
     */
    private String token;
    private String userCode;

    public String getLoginPwd() {
        return loginPwd;
    }

    public String getToken() {
        return token;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

}
