/*
 * Holds one mail attachment's metadata and optional content, filled in stages: a constructor sets
 * the name plus either a size or a local path, and the package-private setters add an inline
 * content ID and Base64 content later. Reads go through package-private getters, so only code in
 * this package can read the values, while the setters for name, size and path are public.
 */
package com.welmerex.sprite.mail;

/**
 * 邮件附件信息
 */
class FHAttachmentInfo {

    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件大小
     */
    private int fileSize;
    /**
     * 文件本地路径
     */
    private String filePath;
    /**
     * HTML正文中的内联图片附件ID
     */
    private String contentId;
    /**
     * Base64编码的附件内容
     */
    private String base64Value;

    /**
     * 构造方法
     *
     * @param fileName 附件文件名
     * @param fileSize 附件文件大小
     */
    FHAttachmentInfo(String fileName, int fileSize) {
        // This constructor leaves filePath, contentId and base64Value null.
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    /**
     * 构造方法
     *
     * @param fileName 附件文件名
     * @param filePath 附件文件本地路径
     */
    FHAttachmentInfo(String fileName, String filePath) {
        // This constructor leaves fileSize at 0, so a size of 0 can mean either an empty file or a
        // size that was never set.
        this.fileName = fileName;
        this.filePath = filePath;
    }

    String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    String getContentId() {
        return contentId;
    }

    /**
     * contentId and base64Value start as null under both constructors and are only set here and in
     * setBase64Value.
     */
    void setContentId(String contentId) {
        this.contentId = contentId;
    }

    String getBase64Value() {
        return base64Value;
    }

    void setBase64Value(String base64Value) {
        this.base64Value = base64Value;
    }

}
