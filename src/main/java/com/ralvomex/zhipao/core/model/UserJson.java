package com.ralvomex.zhipao.core.model;

/**
 * Reply carrying one user (login, register, third-party login, profile change, user by id).
 */
public class UserJson extends JsonBase {
    private User userInfo;

    public User getUserInfo() {
        return userInfo;
    }

}
