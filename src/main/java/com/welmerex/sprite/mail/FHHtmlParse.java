/*
 * Converts HTML mail text, which may be null, to plain text.
 */
package com.welmerex.sprite.mail;

import android.text.Html;

/**
 * HTML 邮件正文转纯文本 (邮件只有 HTML 正文时用)
 */
class FHHtmlParse {

    static String html2text(String html) {
        if (html == null) {
            return "";
        }
        // script/style 的内容不是正文
        String body = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
        // fromHtml drops the remaining tags and decodes entities, and trim removes surrounding
        // whitespace.
        return Html.fromHtml(body).toString().trim();
    }
}
