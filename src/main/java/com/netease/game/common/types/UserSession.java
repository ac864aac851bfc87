/*
 * Plain mutable holder of the signed-in user's state, name and id. A fresh instance starts with
 * state 0 and a null user and id, with no checks on setting.
 */
package com.netease.game.common.types;

/**
 * The signed-in user: state 0 is logged out.
 */
public class UserSession {
    private int state;
    private String user;
    private String id;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
