/*
 * Carries a full mail message: it inherits uid, subject and sendDate from FHSimpleMessageInfo and
 * adds the sender, the to, cc and bcc lists, flags, attachments, IDs and the text and HTML bodies.
 * The shorter constructor suits a header-level view and leaves the IDs and bodies null. The longer
 * one fills them as well. sendType, receiveType and networkAttachments are set by neither
 * constructor, so they stay 0 or null until their package-private setters run. Arrays and lists
 * are stored and returned as the same references, so changes made through one holder are visible
 * to all.
 */
package com.welmerex.sprite.mail;

import java.util.List;

/**
 * 邮件信息
 */
class FHBasicMessageInfo extends FHSimpleMessageInfo {
    /**
     * 邮件发送人信息
     */
    private FHMailAddressInfo from;
    /**
     * 邮件接收人信息
     */
    private FHMailAddressInfo[] to;
    /**
     * 邮件抄送人信息
     */
    private FHMailAddressInfo[] cc;
    /**
     * 邮件密送人信息
     */
    private FHMailAddressInfo[] bcc;
    /**
     * 邮件发送类型
     */
    private int sendType;
    /**
     * 邮件接收类型
     */
    private String receiveType;
    /**
     * 邮件重要性标志
     */
    private int priority;
    /**
     * 是否需要回复
     */
    private boolean hasReplySign;
    /**
     * 是否有附件
     */
    private boolean hasAttachment;
    /**
     * 邮件附件信息
     */
    private List<FHAttachmentInfo> attachments;
    /**
     * 邮件网络附件信息
     */
    private List<FHNetworkAttachmentInfo> networkAttachments;

    /**
     * 邮件ID
     */
    private String messageId;

    /**
     * 邮件回复或转发原邮件ID
     */
    private String referenceId;

    /**
     * 邮件文本正文
     */
    private String bodyText;

    /**
     * 邮件HTML正文
     */
    private String bodyHtml;

    /**
     * 构造方法
     */
    FHBasicMessageInfo(String uid, String subject, String sendDate, FHMailAddressInfo from, FHMailAddressInfo[] to,
            FHMailAddressInfo[] cc, FHMailAddressInfo[] bcc, int priority, boolean hasReplySign, boolean hasAttachment,
            List<FHAttachmentInfo> attachments) {
        // The superclass constructor must run first, and it stores uid, subject and sendDate there
        // rather than in this class.
        super(uid, subject, sendDate);
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.priority = priority;
        this.hasReplySign = hasReplySign;
        this.hasAttachment = hasAttachment;
        // hasAttachment is stored apart from attachments and is never checked against it, so a
        // true flag can sit beside a null or empty list.
        this.attachments = attachments;
    }

    /**
     * 构造方法
     */
    FHBasicMessageInfo(String uid, String subject, String sendDate, FHMailAddressInfo from, FHMailAddressInfo[] to,
            FHMailAddressInfo[] cc, FHMailAddressInfo[] bcc, int priority, boolean hasReplySign, boolean hasAttachment,
            List<FHAttachmentInfo> attachments, String messageId, String referenceId, String bodyText, String bodyHtml) {
        // This constructor sets the same fields as the shorter one, plus the four fields that
        // follow.
        super(uid, subject, sendDate);
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.priority = priority;
        this.hasReplySign = hasReplySign;
        this.hasAttachment = hasAttachment;
        this.attachments = attachments;
        // referenceId holds the ID of the original mail that this message replies to or forwards,
        // and it is null when the shorter constructor is used.
        this.messageId = messageId;
        this.referenceId = referenceId;
        this.bodyText = bodyText;
        this.bodyHtml = bodyHtml;
    }

    FHMailAddressInfo getFrom() {
        return from;
    }

    public void setFrom(FHMailAddressInfo from) {
        this.from = from;
    }

    /**
     * getTo, getCc and getBcc return the stored arrays themselves, so writing an element into a
     * returned array changes this message.
     */
    FHMailAddressInfo[] getTo() {
        return to;
    }

    public void setTo(FHMailAddressInfo[] to) {
        this.to = to;
    }

    FHMailAddressInfo[] getCc() {
        return cc;
    }

    public void setCc(FHMailAddressInfo[] cc) {
        this.cc = cc;
    }

    FHMailAddressInfo[] getBcc() {
        return bcc;
    }

    public void setBcc(FHMailAddressInfo[] bcc) {
        this.bcc = bcc;
    }

    /**
     * sendType is 0 unless setSendType has been called, because no constructor takes it.
     */
    int getSendType() {
        return sendType;
    }

    void setSendType(int sendType) {
        this.sendType = sendType;
    }

    /**
     * receiveType is null unless setReceiveType has been called.
     */
    String getReceiveType() {
        return receiveType;
    }

    void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    boolean isHasReplySign() {
        return hasReplySign;
    }

    public void setHasReplySign(boolean hasReplySign) {
        this.hasReplySign = hasReplySign;
    }

    /**
     * This returns the stored flag as given. It is not worked out from the size of the attachments
     * list.
     */
    boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    List<FHAttachmentInfo> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FHAttachmentInfo> attachments) {
        this.attachments = attachments;
    }

    /**
     * networkAttachments is kept apart from attachments and is null until setNetworkAttachments is
     * called.
     */
    List<FHNetworkAttachmentInfo> getNetworkAttachments() {
        return networkAttachments;
    }

    void setNetworkAttachments(List<FHNetworkAttachmentInfo> networkAttachments) {
        this.networkAttachments = networkAttachments;
    }

    String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    String getBodyHtml() {
        return bodyHtml;
    }

    public void setBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

}
