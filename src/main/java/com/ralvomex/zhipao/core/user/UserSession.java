/*
 * Keeps the logged-in user in memory. A user counts as logged in only when one is set and it has a
 * user id.
 */
package com.ralvomex.zhipao.core.user;

import android.content.Context;

import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.model.User;

/**
 * description: Log in user session management
 */

public class UserSession {


    private User currentUser = null;

    private User getUser() {
        return currentUser;
    }

    public User getCurrentUser() {
        return this.getUser();
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    /**
     * Drops the token, deletes the stored user through UserDao and empties the session, returning
     * the delete result. The session is cleared even when the delete fails.
     */
    public boolean logout(Context context) {
        currentUser.setToken(null);
        boolean result = new UserDao(context).deleteUser(this.currentUser);
        // Clear the session
        this.currentUser = null;
        return result;
    }

    public boolean isLoggedIn() {
        if (this.getCurrentUser() != null && this.getCurrentUser().getUserId() != null)
            return true;
        return false;
    }

}
