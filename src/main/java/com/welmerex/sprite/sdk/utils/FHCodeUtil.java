/*
 * Static helpers for text encoding, hashing, colour conversion and AES encryption, holding no
 * state apart from one lazily created salt. The Base64 and AES wrappers pass byte work to
 * FHBase64. The plain AES variants share encryptByAES and decryptByAES, which fit the key through
 * updateAESKey. The CBC variants share encryptByAESCBC and decryptByAESCBC, which derive the key
 * with PBKDF2 and keep the salt as the first 32 bytes of each ciphertext. unEscapeXml calls
 * entityIdentifier at each '&' to decode one entity and learn where that entity ended.
 */
package com.welmerex.sprite.sdk.utils;

import android.text.TextUtils;

import com.welmerex.sprite.sdk.common.FHBase64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FHCodeUtil {


    /**
     * 获取uuid
     *
     * @return
     */
    public static String uuid() {
        // A random UUID in its standard 36-character text form with hyphens.
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        return uuidStr;
    }

    /**
     * Base64 加密
     *
     * @param bodyStr
     * @return
     */
    public static String base64Encode(String bodyStr) {
        byte[] bodyBytes;
        try {
            // Java requires every platform to support UTF-8, so the fallback to the default
            // charset in the catch is not expected to run.
            bodyBytes = bodyStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex1) {
            FHLog.e(FHCodeUtil.class.getSimpleName(), "base64Encode() " + ex1.getMessage());
            bodyBytes = bodyStr.getBytes();
        }
        return base64Encode(bodyBytes);
    }

    /**
     * Base64 加密
     *
     * @param bodyBytes
     * @return
     */
    public static String base64Encode(byte[] bodyBytes) {
        byte[] base64Bytes = FHBase64.encodeBase64(bodyBytes);
        // Base64 output holds only ASCII characters, so decoding it with the default charset gives
        // the same text.
        String base64St = new String(base64Bytes);
        return base64St;
    }

    /**
     * Base64 解密
     *
     * @param src
     * @return
     */
    public static String base64Decode(String src) {
        byte[] base64Bytes;
        try {
            base64Bytes = src.getBytes("utf-8");
        } catch (UnsupportedEncodingException ex1) {
            ex1.printStackTrace();
            base64Bytes = src.getBytes();
        }
        byte[] bodyBytes = FHBase64.decodeBase64(base64Bytes);
        // The decoded bytes become text through the default charset, not the explicit UTF-8 of
        // base64Encode(String); on Android the default is UTF-8, so round trips match.
        return new String(bodyBytes);
    }

    /***
     * MD5 加密 生成32位md5码
     *
     * @param src
     * @return
     */
    public static String md5(String src) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the default charset, so the digest of non-ASCII text depends on that
            // charset.
            byte[] result = digest.digest(src.getBytes());
            StringBuffer buffer = new StringBuffer();
            // 把每一个byte 做一个与运算 0xff;
            for (byte b : result) {
                // 与运算
                int number = b & 0xff;
                // Masking with 0xff maps a negative byte into 0-255 before hex conversion. For
                // example, byte -1 gives 255 -> "ff", and byte 10 gives "a", padded to "0a". Every
                // byte therefore yields two digits, and the 16-byte MD5 becomes 32 characters.
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(str);
            }

            // 标准的md5加密后的结果
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get an empty string instead of an exception when the digest is unavailable.
            return "";
        }
    }

    /**
     * @param src:需要加密的字符串
     * @param type:SHA1,SHA256,SHA384,SHA512 默认SHA1
     * @return
     */
    public static String sha(String src, String type) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance(type.equals("") ? "SHA1" : type);
            byte[] result = digest.digest(src.getBytes());
            StringBuffer buffer = new StringBuffer();
            // 把每一个byte 做一个与运算 0xff;
            for (byte b : result) {
                // 与运算
                int number = b & 0xff;
                // Uses the same two-digit hex encoding as md5, so the output is twice the digest
                // size, for example 40 characters for SHA1.
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(str);
            }

            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 对url进行编码，在请求前调用
     *
     * @param url
     * @param code 0:gb2312,1:utf-8
     * @return
     */
    public static String urlEncode(String url, int code) {

        String urlStr = url;
        // Null input is returned as null before any work.
        if (urlStr == null) {
            return urlStr;
        }
        String codeName = "gb2312";

        // Code 1 selects utf-8; 0 and every other value fall back to gb2312.
        switch (code) {

            case 0:
                codeName = "gb2312";
                break;
            case 1:
                codeName = "utf-8";
                break;

            default:
                codeName = "gb2312";
                break;
        }

        String protocol = "";
        String ret;
        String param = null;

        // The match, found case-insensitively, is cut off before encoding so its "://" is not
        // percent-encoded, and it is re-added in lower case at the end.
        Pattern p = Pattern.compile("^http://|ftp://|https://|sftp://",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(urlStr);
        if (m.find()) {
            protocol = m.group();
        }


        // Spaces, plus signs and exclamation marks are swapped for placeholder words, because
        // URLEncoder would turn them into "+", "%2B" and "%21". The placeholders pass through
        // encoding unchanged and are restored at the end, a space as "%20" and + and ! as
        // themselves.
        urlStr = urlStr.replace(" ", "gaea_space");
        urlStr = urlStr.replace("+", "gaea_plus");
        urlStr = urlStr.replace("!", "gaea_pll");

        if (protocol.length() > 0) {
            urlStr = urlStr.substring(protocol.length());
        }

        // off > 0 means a query follows a non-empty path; a '?' at index 0 leaves the whole string
        // treated as path.
        int off = urlStr.indexOf('?');
        if (off > 0) {
            ret = urlStr.substring(0, off);
            param = urlStr.substring(off + 1);

            StringBuffer sb = new StringBuffer();
            try {

                String[] pgs = param.split("&");


                for (String pg : pgs) {

                    // Key and value are encoded separately so the '=' stays literal. A piece with
                    // no '=', or with '=' first, is encoded whole, e.g. "=x" becomes "%3Dx". If
                    // encoding throws, param keeps its raw text.
                    int p1 = pg.indexOf("=");
                    String vk;


                    if (p1 > 0) {
                        vk = URLEncoder.encode(pg.substring(0, p1),
                                codeName)
                                + "="
                                + URLEncoder.encode(pg.substring(p1 + 1),
                                codeName);
                    } else {
                        vk = URLEncoder.encode(pg, codeName);
                    }
                    sb.append(vk);
                    sb.append("&");
                }

                String nw = sb.toString();
                // The loop leaves a trailing '&', which is removed unless the original query ended
                // with one. Because split drops trailing empty strings, "a=1&" yields just "a=1",
                // and the result "a=1&" keeps the original ending.
                if (param.endsWith("&")) {
                    param = nw;
                } else {
                    param = nw.substring(0, nw.length() - 1);
                }
            } catch (Exception ex) {
            }

        } else {
            ret = urlStr;
        }


        // Backslashes become slashes so both act as separators in the split below.
        ret = ret.replace("\\", "/");
        // Only the first colon, such as the one before a port in "host:8080/x", is protected and
        // later restored as ':'; any later colon is encoded as %3A.
        ret = ret.replaceFirst(":", "gaea_colon");
        // split drops trailing empty segments, which is why the trailing slash is restored below
        // from ret.endsWith("/").
        String[] terms = ret.split("/");


        StringBuffer sb = new StringBuffer();
        for (String pg : terms) {
            try {
                // Each path segment is encoded alone so the slashes between them stay literal; a
                // segment whose encoding throws is left out, but its slash is still appended.
                String vk = URLEncoder.encode(pg, codeName);

                sb.append(vk);
            } catch (Exception ex) {
            }
            sb.append("/");
        }

        String nw = sb.toString();

        if (ret.endsWith("/")) {
            ret = nw;
        } else {
            ret = nw.substring(0, nw.length() - 1);
        }


        urlStr = protocol.toLowerCase() + ret + (param == null ? "" : ("?" + param));
        urlStr = urlStr.replace("gaea_plus", "+");
        urlStr = urlStr.replace("gaea_pll", "!");
        urlStr = urlStr.replace("gaea_space", "%20");
        urlStr = urlStr.replace("gaea_colon", ":");
        return urlStr;

    }


    /**
     * xml字符串特殊字符转义,在将字符串写进XML文件前调用
     *
     * @param text
     * @return
     */
    public static String escapeXml(String text) {

        // Null and empty input are returned unchanged.
        if (text == null || text.length() == 0)
            return text;

        StringBuffer str = new StringBuffer();

        // Each of the five XML special characters becomes its named entity, e.g. a<b&c becomes
        // a&lt;b&amp;c.
        for (int i = 0; i < text.length(); i++) {

            char c = text.charAt(i);

            switch (c) {
                case '>':
                    str.append("&gt;");
                    break;
                case '<':
                    str.append("&lt;");
                    break;
                case '\'':
                    str.append("&apos;");
                    break;
                case '"':
                    str.append("&quot;");
                    break;
                case '&':
                    str.append("&amp;");
                    break;
                default:
                    str.append(c);
                    break;
            }
        }
        return str.toString();
    }

    /***
     * 解码xml特殊字符 如 &lt;替换为 <
     *
     * @param s
     */
    public static String unEscapeXml(String s) {
        if (s == null || s.length() == 0)
            return s;

        StringBuffer sb = new StringBuffer();
        int len = s.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = s.charAt(i);
            switch (c) {
                case '&':
                    // entityIdentifier returns the decoded char and the index of the entity's last
                    // character, and the loop's i++ then steps past the entity: "&lt;x" gives '<'
                    // at index 3, then 'x'. A zero char means no entity was recognised, so '&' is
                    // kept and the following characters are copied on later passes.
                    int[] ints = entityIdentifier(s, i, len);
                    final char c1 = (char) ints[0];
                    if (c1 != '\0') {
                        i = ints[1];
                        sb.append(c1);
                    } else {
                        sb.append('&');
                    }
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /***
     * rgb转为16进制 16进制是#******，其中#是写死的，要填充其他rgb的内容，每两位是其中一个颜色，共6位
     *
     * @param red
     * @param green
     * @param blue
     * @return 十六进制字符串
     */
    public static String rgbToHex(int red, int green, int blue) {
        String R, G, B;
        // toHexString does not pad, so one-digit values get a leading zero: (255, 0, 16) gives
        // "ff", "00" and "10", so "#ff0010". A value above 255 produces more than two digits and
        // lengthens the result.
        R = Integer.toHexString(red);
        G = Integer.toHexString(green);
        B = Integer.toHexString(blue);
        R = R.length() < 2 ? ('0' + R) : R;
        G = G.length() < 2 ? ('0' + G) : G;
        B = B.length() < 2 ? ('0' + B) : B;
        return '#' + R + G + B;
    }

    /***
     * 将16进制的转为rgb颜色 示范:rgb rgba除以255的效果
     * #ffffff change to rgb like: {'red':255,'green':255,'blue':255}
     *
     * @param hexStr #ffffff
     * @return JSONObject
     */
    public static JSONObject hexToRgb(String hexStr) {
        JSONObject rgbJson = new JSONObject();
        // The first character is dropped as the '#' without being checked, and the next six are
        // read as three hex pairs: "#1a2b3c" gives red 26, green 43, blue 60. Short or non-hex
        // input throws an exception that the JSONException catch does not cover.
        String rgbStr = hexStr.substring(1);
        try {
            String R = rgbStr.substring(0, 2);
            if (R.substring(0, 1).equals("0") && R.substring(1, 2).equals("0")) {
                R = "0";
            }
            int r = Integer.parseInt(R, 16);

            String G = rgbStr.substring(2, 4);
            if (G.substring(0, 1).equals("0") && G.substring(1, 2).equals("0")) {
                G = "0";
            }
            int g = Integer.parseInt(G, 16);

            String B = rgbStr.substring(4, 6);
            if (B.substring(0, 1).equals("0") && B.substring(1, 2).equals("0")) {
                B = "0";
            }
            int b = Integer.parseInt(B, 16);
            rgbJson.put("red", r);
            rgbJson.put("green", g);
            rgbJson.put("blue", b);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rgbJson;
    }

    /***
     * rgba 转为16进制 16进制是#******，其中#是写死的，要填充其他rgb的内容，每两位是其中一个颜色，alpha占两位，共8位
     *
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 十六进制字符串
     */
    public static String rgbaToHex(int red, int green, int blue, float alpha) {
        String R, G, B, A;
        String str1;
        // Alpha is a 0-1 fraction scaled to 0-255 with truncation and written first, so (255, 0,
        // 0, 0.5) gives 127 -> "7f" and "#7fff0000".
        int num = (int) (255 * alpha);
        str1 = Integer.toHexString(num);
        if (str1.length() < 2) {
            str1 = '0' + str1;
        }
        R = Integer.toHexString(red);
        G = Integer.toHexString(green);
        B = Integer.toHexString(blue);
        R = R.length() < 2 ? ('0' + R) : R;
        G = G.length() < 2 ? ('0' + G) : G;
        B = B.length() < 2 ? ('0' + B) : B;
        A = str1;
        return '#' + A + R + G + B;
    }

    /***
     * 将16进制的转为rgb颜色 示范:rgb rgba除以255的效果
     * #ffffffff change to rgba like: {'red':255,'green':255,'blue':255,'alpha':1}
     *
     * @param hexStr #ffffffff (alpha在前)
     * @return JSONObject
     */

    public static JSONObject hexToRgba(String hexStr) {

        JSONObject rgbaJson = new JSONObject();

        // Eight hex digits after the '#' are read in alpha-first order, the same order rgbaToHex
        // writes.
        String rgbStr = hexStr.substring(1);

        try {
            String A = rgbStr.substring(0, 2);
            if (A.substring(0, 1).equals("0") && A.substring(1, 2).equals("0")) {
                A = "0";
            }
            int A1 = Integer.parseInt(A, 16);
            // Alpha becomes a fraction rounded to two decimals: "7f" = 127, 127/255 = 0.498, which
            // rounds to 0.5. A value sent through rgbaToHex and back here can therefore differ
            // slightly.
            double A2 = (double) A1 / 255;
            A2 = (double) Math.round(A2 * 100) / 100;

            String R = rgbStr.substring(2, 4);
            if (R.substring(0, 1).equals("0") && R.substring(1, 2).equals("0")) {
                R = "0";
            }
            int r = Integer.parseInt(R, 16);

            String G = rgbStr.substring(4, 6);
            if (G.substring(0, 1).equals("0") && G.substring(1, 2).equals("0")) {
                G = "0";
            }
            int g = Integer.parseInt(G, 16);

            String B = rgbStr.substring(6, 8);
            if (B.substring(0, 1).equals("0") && B.substring(1, 2).equals("0")) {
                B = "0";
            }
            int b = Integer.parseInt(B, 16);

            rgbaJson.put("red", r);
            rgbaJson.put("green", g);
            rgbaJson.put("blue", b);
            rgbaJson.put("alpha", A2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rgbaJson;
    }


    /**
     * 解析从位置i开始的xml实体
     *
     * @return [0]为解码后的字符(无效实体为0), [1]为最后读取的位置
     */
    public static int[] entityIdentifier(String ca, int i, int len) {
        // The default result is char 0 with the index left at the '&'.
        int[] ret = {0, i};
        // Four NUL characters are appended so the lookahead reads below cannot run past the end. A
        // NUL never matches an expected letter, so a cut-off entity such as "&am" fails with char
        // 0.
        ca = ca + "\0\0\0\0";
        // An entity is tried only if at least one character follows the '&'; otherwise '&' itself
        // is returned at index i.
        if (i + 1 < len) {
            final int c1 = ca.charAt(++i);
            switch (c1) {
                case 'l':
                    if (ca.charAt(++i) == 't') {
                        if (ca.charAt(++i) == ';') {
                            ret[0] = '<';
                            ret[1] = i;
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }
                    } else {
                        ret[0] = 0;
                        ret[1] = i;
                    }
                    return ret;

                case 'g':
                    if (ca.charAt(++i) == 't') {
                        if (ca.charAt(++i) == ';') {
                            ret[0] = '>';
                            ret[1] = i;
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }
                    } else {
                        ret[0] = 0;
                        ret[1] = i;
                    }
                    return ret;

                // Numeric references: "&#x41;" reads hex digits up to 65 ('A'), and "&#65;" reads
                // decimal digits to the same value; the returned index is the ';'. Without a
                // closing ';' the char is 0.
                case '#':
                    int h = 0;
                    int ch = ca.charAt(++i);

                    if (ch == 'x') {
                        while (((ch = ca.charAt(++i)) >= '0' && ch <= '9') ||
                                (ch >= 'a' && ch <= 'f') ||
                                (ch >= 'A' && ch <= 'F')) {
                            int v = ch <= '9' ? ch - '0' :
                                    (ch <= 'F' ? ch - 'A' + 10 : ch - 'a' + 10);
                            h = (h << 4) + v;
                        }

                        if (ch == ';') {
                            ret[0] = h;
                            ret[1] = i;
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }
                    } else {
                        while (ch >= '0' && ch <= '9') {
                            h = h * 10 + (ch - '0');
                            ch = ca.charAt(++i);
                        }

                        if (ch == ';') {
                            ret[0] = h;
                            ret[1] = i;
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }
                    }
                    return ret;

                case 'a':
                    // 'a' starts both "amp;" and "apos;". If the next letter is not 'm', the same
                    // position is read again without advancing, to test for 'p'.
                    if (ca.charAt(++i) == 'm') {
                        if (ca.charAt(++i) == 'p') {
                            if (ca.charAt(++i) == ';') {
                                ret[0] = '&';
                                ret[1] = i;
                            } else {
                                ret[0] = 0;
                                ret[1] = i;
                            }
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }

                    } else if (ca.charAt(i) == 'p') {
                        if (ca.charAt(++i) == 'o') {
                            if (ca.charAt(++i) == 's') {
                                if (ca.charAt(++i) == ';') {
                                    ret[0] = '\'';
                                    ret[1] = i;
                                } else {
                                    ret[0] = 0;
                                    ret[1] = i;
                                }
                            } else {
                                ret[0] = 0;
                                ret[1] = i;
                            }
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }
                    } else {
                        ret[0] = 0;
                        ret[1] = i;
                    }
                    return ret;

                case 'q':
                    if (ca.charAt(++i) == 'u') {
                        if (ca.charAt(++i) == 'o') {
                            if (ca.charAt(++i) == 't') {
                                if (ca.charAt(++i) == ';') {
                                    ret[0] = '"';
                                    ret[1] = i;
                                } else {
                                    ret[0] = 0;
                                    ret[1] = i;
                                }
                            } else {
                                ret[0] = 0;
                                ret[1] = i;
                            }
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }
                    } else {
                        ret[0] = 0;
                        ret[1] = i;
                    }
                    return ret;

                case 'd':
                    // A "dor" entity followed by ';' is decoded to '$'.
                    if (ca.charAt(++i) == 'o') {
                        if (ca.charAt(++i) == 'r') {
                            if (ca.charAt(++i) == ';') {
                                ret[0] = '$';
                                ret[1] = i;
                            } else {
                                ret[0] = 0;
                                ret[1] = i;
                            }
                        } else {
                            ret[0] = 0;
                            ret[1] = i;
                        }
                    } else {
                        ret[0] = 0;
                        ret[1] = i;
                    }
                    return ret;

                default:
                    // Any other letter after '&' starts no entity, so i steps back to the '&' and
                    // '&' is returned; the caller copies it and goes on with the next character.
                    --i;
                    ret[0] = '&';
                    ret[1] = i;
                    return ret;
            }
        } else {
            ret[0] = '&';
            ret[1] = i;
            return ret;
        }
    }


    /**
     * Salt used by every encryptByAESCBC call in this process, created on first use.
     * decryptByAESCBC never reads it; it takes the salt from the ciphertext instead.
     */
    private static byte[] mSalt = null;

    /**
     * AES数据base64加密
     *
     * @param encryptionKey
     * @param data
     * @return
     */
    public static String aesBase64Encode(String encryptionKey, byte[] data) throws Exception {
        // Null or empty data gives null. An empty key returns the data as UTF-8 text without
        // encrypting it.
        if (data == null || data.length == 0) {
            return null;
        }
        if (TextUtils.isEmpty(encryptionKey)) {
            return new String(data, "utf-8");
        }

        // The key is trimmed here and in every decrypt wrapper, so surrounding whitespace never
        // changes the key.
        byte[] encryptData = encryptByAES(encryptionKey.trim(), data);
        byte[] base64Data = FHBase64.encodeBase64(encryptData);

        return new String(base64Data, "utf-8");
    }

    /**
     * AES数据base64解密
     *
     * @param decryptionKey
     * @param data
     * @return
     */
    public static String base64AesDecode(String decryptionKey, byte[] data) throws Exception {
        // Unlike the encode overload, this one returns null for an empty key, and a null array
        // throws on data.length.
        if (TextUtils.isEmpty(decryptionKey) || data.length == 0) {
            return null;
        }

        byte[] base64Data = FHBase64.decodeBase64(data);
        byte[] decryptData = decryptByAES(decryptionKey.trim(), base64Data);

        return new String(decryptData, "utf-8");
    }

    /**
     * AES字符串base64加密
     *
     * @param encryptionKey
     * @param data
     * @return
     */
    public static String aesBase64Encode(String encryptionKey, String data) throws Exception {
        // An empty key or empty data returns data as given, so a null stays null.
        if (TextUtils.isEmpty(encryptionKey) || TextUtils.isEmpty(data)) {
            return data;
        }
        byte[] dataBytes = data.getBytes("utf-8");
        byte[] encryptData = encryptByAES(encryptionKey.trim(), dataBytes);
        byte[] base64Data = FHBase64.encodeBase64(encryptData);

        return new String(base64Data, "utf-8");
    }

    /**
     * AES字符串base64解密
     *
     * @param decryptionKey
     * @param data
     * @return
     */

    public static String base64AesDecode(String decryptionKey, String data) throws Exception {
        if (TextUtils.isEmpty(decryptionKey) || TextUtils.isEmpty(data)) {
            return data;
        }

        byte[] dataBytes = data.getBytes("utf-8");
        byte[] base64Data = FHBase64.decodeBase64(dataBytes);
        byte[] decryptData = decryptByAES(decryptionKey.trim(), base64Data);

        return new String(decryptData, "utf-8");
    }


    /**
     * AESCBC数据base64加密
     *
     * @param encryptionKey
     * @param data
     * @return
     */
    public static String aesCBCBase64Encode(String encryptionKey, byte[] data) throws Exception {
        if (data == null || data.length == 0) {
            return null;
        }
        if (TextUtils.isEmpty(encryptionKey)) {
            return new String(data, "utf-8");
        }

        // The result is Base64 of the salt followed by the ciphertext, as built by
        // encryptByAESCBC.
        byte[] encryptData = encryptByAESCBC(encryptionKey.trim(), data);
        byte[] base64Data = FHBase64.encodeBase64(encryptData);

        return new String(base64Data, "utf-8");
    }

    /**
     * AESCBC数据base64解密
     *
     * @param decryptionKey
     * @param data
     * @return
     */
    public static String base64AesCBCDecode(String decryptionKey, byte[] data) throws Exception {
        if (TextUtils.isEmpty(decryptionKey) || data.length == 0) {
            return null;
        }

        // The decoded bytes must begin with the 32-byte salt, so text made by the plain AES
        // wrappers cannot be read here.
        byte[] base64Data = FHBase64.decodeBase64(data);
        byte[] decryptData = decryptByAESCBC(decryptionKey.trim(), base64Data);

        return new String(decryptData, "utf-8");
    }

    /**
     * AESCBC字符串base64加密
     *
     * @param encryptionKey
     * @param data
     * @return
     */
    public static String aesCBCBase64Encode(String encryptionKey, String data) throws Exception {
        if (TextUtils.isEmpty(encryptionKey) || TextUtils.isEmpty(data)) {
            return data;
        }
        byte[] dataBytes = data.getBytes("utf-8");
        byte[] encryptData = encryptByAESCBC(encryptionKey.trim(), dataBytes);
        byte[] base64Data = FHBase64.encodeBase64(encryptData);

        return new String(base64Data, "utf-8");
    }

    /**
     * AESCBC字符串base64解密
     *
     * @param decryptionKey
     * @param data
     * @return
     */

    public static String base64AesCBCDecode(String decryptionKey, String data) throws Exception {
        if (TextUtils.isEmpty(decryptionKey) || TextUtils.isEmpty(data)) {
            return data;
        }

        byte[] dataBytes = data.getBytes("utf-8");
        byte[] base64Data = FHBase64.decodeBase64(dataBytes);
        byte[] decryptData = decryptByAESCBC(decryptionKey.trim(), base64Data);

        return new String(decryptData, "utf-8");
    }

    /**
     * 数据进行AES加密
     *
     * @param encryptionKeyOr:加密密钥
     * @param data:被加密的数据
     * @return 加密后数据
     */
    public static byte[] encryptByAES(String encryptionKeyOr, byte[] data) throws Exception {
        String charEncodingMode = "utf-8";
        // The key text is fitted to 16, 24 or 32 characters, and the key bytes are its UTF-8
        // encoding. Keys must be ASCII for the byte count to match: a single two-byte character
        // makes 17 bytes, which AES rejects.
        String encryptionKey = updateAESKey(encryptionKeyOr);
        SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(charEncodingMode), "AES");
        // The plain "AES" transformation leaves mode and padding to the provider's defaults, and
        // decryptByAES uses the same transformation so the two match.
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * 数据进行AES解密：
     *
     * @param decryptionKeyOr:解密密钥
     * @param data:被解密的数据
     * @return 解密后的字节数据
     */
    public static byte[] decryptByAES(String decryptionKeyOr, byte[] data) throws Exception {
        String charEncodingMode = "utf-8";
        String decryptionKey = updateAESKey(decryptionKeyOr);
        SecretKeySpec key = new SecretKeySpec(decryptionKey.getBytes(charEncodingMode), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }


    /**
     * AES加密/解密密钥处理
     *
     * @param originalKey
     * @return
     */
    private static String updateAESKey(String originalKey) {
        String updateKey;
        int keyLen = originalKey.length();
        // Keys are cut to the longest AES length they reach, or padded with '0' to 16: 20
        // characters keep the first 16, 30 keep 24, 40 keep 32, and "abc" becomes "abc" followed
        // by thirteen '0'.
        if (keyLen >= 32) {
            updateKey = originalKey.substring(0, 32);
        } else if (keyLen >= 24) {
            updateKey = originalKey.substring(0, 24);
        } else if (keyLen >= 16) {
            updateKey = originalKey.substring(0, 16);
        } else {
            int zeroLen = 16 - keyLen;
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(originalKey);
            for (int index = 0; index < zeroLen; index++) {
                keyBuilder.append("0");
            }
            updateKey = keyBuilder.toString();
        }
        return updateKey;
    }


    /**
     * 数据进行AESCBC加密
     *
     * @param encryptionKey:加密密钥
     * @param data:被加密的数据
     * @return 加密后数据
     */
    public static byte[] encryptByAESCBC(String encryptionKey, byte[] data) throws Exception {
        // A 256-bit key gives a 32-byte salt (256/8). decryptByAESCBC splits off the same length,
        // so these three values must stay equal in both methods.
        int keyStrength = 256;
        int iterationCount = 100;
        int saltLength = keyStrength / 8;

        if (mSalt == null) {
            SecureRandom random = new SecureRandom();
            mSalt = new byte[saltLength];
            random.nextBytes(mSalt);
        }
        // PBKDF2 with HMAC-SHA1 stretches the password with the salt over 100 iterations into 256
        // bits of AES key.
        PBEKeySpec keySpec = new PBEKeySpec(
                encryptionKey.toCharArray(),
                mSalt,
                iterationCount,
                keyStrength);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();

        // The IV is the UTF-8 bytes of a fixed 16-character string. decryptByAESCBC builds the
        // same IV, and it is not stored in the output.
        byte[] ivBytes = "0102030405060708".getBytes("utf-8");
        IvParameterSpec ivParameter = new IvParameterSpec(ivBytes);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);
        byte[] encrypted = cipher.doFinal(data);
        // The salt goes before the enciphered bytes, so that the key can be derived again in any
        // process.
        byte[] out = new byte[mSalt.length + encrypted.length];
        // The output is 32 bytes longer than the ciphertext: 20 bytes of data pad to 32 bytes of
        // ciphertext, making 64 bytes in all.
        System.arraycopy(mSalt, 0, out, 0, mSalt.length);
        System.arraycopy(encrypted, 0, out, mSalt.length, encrypted.length);
        return out;
    }

    /**
     * 数据进行AESCBC解密：
     *
     * @param decryptionKey:解密密钥
     * @param data:被解密的数据
     * @return 解密后的字节数据
     */

    public static byte[] decryptByAESCBC(String decryptionKey, byte[] data) throws Exception {
        int keyStrength = 256;
        int iterationCount = 100;
        int saltLength = keyStrength / 8;

        // The salt that encryptByAESCBC put before the enciphered bytes.
        byte[] salt = Arrays.copyOf(data, saltLength);

        PBEKeySpec keySpec = new PBEKeySpec(
                decryptionKey.toCharArray(),
                salt,
                iterationCount,
                keyStrength);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();

        byte[] ivBytes = "0102030405060708".getBytes("utf-8");
        IvParameterSpec ivParameter = new IvParameterSpec(ivBytes);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameter);
        // Only the bytes after the salt are deciphered. Data shorter than 32 bytes gives a
        // negative length, and the call fails with an exception.
        return cipher.doFinal(data, saltLength, data.length - saltLength);
    }


}
