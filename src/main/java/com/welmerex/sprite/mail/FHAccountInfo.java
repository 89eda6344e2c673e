/*
 * Holds a mail user name and password, set once in the constructor and only read through getters.
 */
package com.welmerex.sprite.mail;

/**
 * 邮箱账号信息
 */
class FHAccountInfo {

    /**
     * 邮箱账号
     */
    private String user;
    /**
     * 密码
     */
    private String password;

    FHAccountInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    String getUser() {
        return user;
    }

    String getPassword() {
        return password;
    }
}
