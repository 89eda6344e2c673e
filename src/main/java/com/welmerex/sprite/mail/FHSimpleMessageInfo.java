/*
 * Base message record holding a uid, subject and send time. FHBasicMessageInfo extends it and
 * passes these three values up through its constructors. The send time is kept as a String and is
 * not parsed.
 */
package com.welmerex.sprite.mail;

/**
 * 简洁邮件信息
 */
class FHSimpleMessageInfo {

    /**
     * 邮件唯一标识
     */
    private String uid;
    /**
     * 邮件主题
     */
    private String subject;
    /**
     * 邮件发送时间
     */
    private String sendDate;

    /**
     * 构造函数
     * @param uid 邮件UID
     * @param subject 邮件主题
     * @param sendDate 邮件发送时间
     */
    FHSimpleMessageInfo(String uid, String subject, String sendDate) {
        this.uid = uid;
        this.subject = subject;
        this.sendDate = sendDate;
    }

    /**
     * The uid-only constructor leaves subject and sendDate null, so a caller must allow for null
     * in both.
     */
    FHSimpleMessageInfo(String uid) {
        this.uid = uid;
    }

    String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }
}
