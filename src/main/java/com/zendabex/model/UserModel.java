/*
 * Mutable holder filled through setters; a new instance has login false and flag 0, matching the
 * "none" state.
 */
package com.zendabex.model;

/** The signed-in user kept in Global.userModel: flag 0 none, 1 user, 2 merchant. */
public class UserModel {
    private String id;
    private String userName;
    private String realName;
    private String headPortrait;
    /**
     * Kept separately from flag, so code that checks sign-in reads this and code that checks the
     * role reads flag.
     */
    private boolean login;
    private int flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
