package com.welmerex.sprite.mail;

/**
 * 邮箱字符串常量表
 */
final class FHConstant {
    // 字符编码集名称 GB2312
    static final String GB2312 = "gb2312";
    // 字符编码集名称 GBK
    static final String GBK = "gbk";
    // 字符编码集名称 GB18030
    static final String GB18030 = "gb18030";
    // 字符编码集名称 UTF-8
    static final String UTF_8 = "utf-8";
    // 字符编码集名称 ISO_8859_1
    static final String ISO_8859_1 = "iso-8859-1";

}
