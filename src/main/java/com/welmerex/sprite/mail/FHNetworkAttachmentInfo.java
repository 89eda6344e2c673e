/*
 * Records a reference to an attachment held remotely: the uid of its message, the attachment's
 * name, and its order among that message's attachments. FHBasicMessageInfo keeps a list of these
 * apart from its local attachments.
 */
package com.welmerex.sprite.mail;

/**
 * The class is public, but its constructor and getters are package-private, so code outside this
 * package can only call the setters.
 */
public class FHNetworkAttachmentInfo {

    private String uid;
    private String attachmentName;
    private int attachmentOrder;

    /**
     * attachmentOrder is stored as given, with no range check.
     */
    FHNetworkAttachmentInfo(String uid, String attachmentName, int attachmentOrder) {
        this.uid = uid;
        this.attachmentName = attachmentName;
        this.attachmentOrder = attachmentOrder;
    }

    String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    int getAttachmentOrder() {
        return attachmentOrder;
    }

    public void setAttachmentOrder(int attachmentOrder) {
        this.attachmentOrder = attachmentOrder;
    }
}
