/*
 * Pairs a display name with a mail address for senders and recipients. Both values come from the
 * constructor and can be replaced later through public setters.
 */
package com.welmerex.sprite.mail;

/**
 * 邮件用户信息
 */
class FHMailAddressInfo {

    /**
     * 用户昵称
     */
    private String personal;
    /**
     * 用户邮箱地址
     */
    private String address;

    /**
     * 构造方法
     * @param personal 用户昵称
     * @param address 用户邮箱地址
     */
    FHMailAddressInfo(String personal, String address) {
        // Either value may be null, because no check is made here.
        this.personal = personal;
        this.address = address;
    }

    String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
