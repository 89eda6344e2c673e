/*
 * Pairs a mail folder name with an integer folder type, both set by the constructor. The getters
 * are package-private and the setters are public, so either value can be replaced after creation.
 */
package com.welmerex.sprite.mail;

/**
 * 邮件文件夹信息
 */
class FHFolderInfo {

    /**
     * 文件夹名称
     */
    private String folderName;
    /**
     * 文件夹类型
     */
    private int folderType;

    /**
     * 构造函数
     * @param folderName 文件夹名称
     * @param folderType 文件夹类型
     */
    FHFolderInfo (String folderName, int folderType) {
        // The values are stored unchecked, so a null name or any int type is accepted.
        this.folderName = folderName;
        this.folderType = folderType;
    }

    String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }
}
