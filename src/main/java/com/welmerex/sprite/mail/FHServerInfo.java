/*
 * Holds connection settings for a mail server: the host, the port and whether to use SSL/TLS, all
 * set by the constructor. token, salt and url are not part of construction; they stay null until
 * their package-private setters are called. Getters are package-private throughout.
 */
package com.welmerex.sprite.mail;

/**
 * 邮件服务信息
 */
class FHServerInfo {

    /**
     * 邮件服务器地址，比如pop3(s).163.com/smtp(s).163.com
     */
    private String host;
    /**
     * 邮件服务器端口
     */
    private int port;
    /**
     * 是否使用安全连接，比如ssl/tls
     */
    private boolean isSsl;
    /**
     * token
     */
    private String token;
    /**
     * salt
     */
    private String salt;
    /**
     * 地址
     */
    private String url;

    /**
     * 构造方法
     * @param host 服务器地址
     * @param port 服务器端口
     * @param isSsl 是否使用ssl/tls
     */
    FHServerInfo(String host, int port, boolean isSsl) {
        // Port is stored as given, so 0 or a negative value is not rejected.
        this.host = host;
        this.port = port;
        this.isSsl = isSsl;
    }

    String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    boolean isSsl() {
        return isSsl;
    }

    public void setSsl(boolean isSsl) {
        this.isSsl = isSsl;
    }

    /**
     * salt, token and url are only assigned by their own setters, so each may be null when it is
     * read.
     */
    String getSalt() {
        return salt;
    }

    void setSalt(String salt) {
        this.salt = salt;
    }

    String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
