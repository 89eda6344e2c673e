/*
 * Turns JSON requests from the script side into mail operations and turns the results back into
 * JSON. Reading uses IMAP: getIMAPStore connects, getIMAPFolder opens a folder, and the fetch
 * methods batch-load headers before they build FHSimpleMessageInfo or FHBasicMessageInfo objects.
 * Those objects are then serialized by the *ToJSON methods. Sending goes one of two ways: directly
 * over SMTP through sendMessage, or through an HTTP gateway, where uploadFiles pushes local
 * attachments one at a time before sendMPlusMessage posts the AES-encoded message fields. Two
 * static fields carry state between calls: sAttachmentIndex for attachment lookup by name and
 * order, and mFileUploadingDone for signalling the end of an upload chain.
 */
package com.welmerex.sprite.mail;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welmerex.sprite.sdk.common.FHBase64;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.net.FHConnectManager;
import com.welmerex.sprite.sdk.net.FHHttpRequest;
import com.welmerex.sprite.sdk.net.HttpRequestCallback;
import com.welmerex.sprite.sdk.utils.FHCodeUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.FHNumberUtil;
import com.welmerex.sprite.v8.ParamObject;
import com.sun.mail.imap.IMAPFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邮件工具类
 */
class FHMailUtil {
    // 记录当前正在处理第几个附件
    static int sAttachmentIndex = 0;

    /**
     * Set to true on every path that ends an uploadFiles chain: an empty list, a response code
     * other than 1, a transport failure, or an exception. This class never sets it back to false,
     * so it must be cleared before a new chain if anything waits on it.
     */
    static boolean mFileUploadingDone = false;

    /************************************* 结构化邮件信息数据 *************************************/

    /**
     * 根据 JSON 对象获取 FHAccountInfo
     *
     * @param jsonObj JSON 对象
     * @return 返回 FHAccountInfo
     */
    static FHAccountInfo getAccountInfo(JSONObject jsonObj) {
        // Every field is read from the nested "accountInfo" object, not from the top level of the
        // request.
        JSONObject accountInfoJO = FHJsonUtil.getJSONObject(jsonObj, "accountInfo");
        String user = FHJsonUtil.getString(accountInfoJO, "user");// 邮箱账号
        String password = FHJsonUtil.getString(accountInfoJO, "password");// 密码
        // Missing keys are not rejected here; getIMAPStore later refuses an account whose user or
        // password is empty.
        return new FHAccountInfo(user, password);
    }

    /**
     * 根据 JSON 对象获取 FHServerInfo
     *
     * @param jsonObj JSON 对象
     * @return 返回 FHServerInfo
     */
    static FHServerInfo getServerInfo(JSONObject jsonObj) {
        JSONObject serverInfoJO = FHJsonUtil.getJSONObject(jsonObj, "serverInfo");
        String host = FHJsonUtil.getString(serverInfoJO, "host");// HOST名
        // The -1 default is a marker: getIMAPStore treats port -1 as "no port given" and returns
        // null instead of connecting.
        int port = FHJsonUtil.getInt(serverInfoJO, "port", -1);// port
        boolean isSsl = FHJsonUtil.getBoolean(serverInfoJO, "isSsl");
        // salt, token and url are used only by the HTTP gateway path: salt keys aesBase64Encode,
        // token becomes the mpsession field, and url is the POST target.
        String salt = FHJsonUtil.getString(serverInfoJO, "salt");
        String token = FHJsonUtil.getString(serverInfoJO, "token");
        String url = FHJsonUtil.getString(serverInfoJO, "url");
        FHServerInfo seviceInfo = new FHServerInfo(host, port, isSsl);
        seviceInfo.setSalt(salt);
        seviceInfo.setToken(token);
        seviceInfo.setUrl(url);
        return seviceInfo;
    }

    /**
     * 根据 JSON 对象获取 FHFolderInfo
     *
     * @param jsonObj JSON 对象
     * @return 返回 FHFolderInfo
     */
    static FHFolderInfo getFolderInfo(JSONObject jsonObj) {
        JSONObject folderInfoJO = FHJsonUtil.getJSONObject(jsonObj, "folderInfo");
        // With no "folderInfo" or no name, the folder is INBOX.
        String folderName = FHJsonUtil.getString(folderInfoJO, "folderName", "INBOX");// INBOX
        // The type is passed unchanged to Folder.open, where JavaMail uses 1 for READ_ONLY and 2
        // for READ_WRITE. The default of 1 opens the folder read-only.
        int folderType = FHJsonUtil.getInt(folderInfoJO, "folderType", 1);// 文件夹类型，1只读，2读写
        return new FHFolderInfo(folderName, folderType);
    }

    /************************************* IMAP 相关 *************************************/

    /**
     * 获取 IMAPStore
     *
     * @param account 账户信息
     * @param server  服务器信息
     * @return 返回 IMAPStore
     * @throws MessagingException MessagingException
     */
    static Store getIMAPStore(FHAccountInfo account, FHServerInfo server) throws MessagingException {
        // Returns null rather than throwing when any connection input is missing, so callers must
        // check for null. An account that passes this check but has wrong credentials still makes
        // connect throw.
        if ((account == null) || TextUtils.isEmpty(account.getUser())
                || TextUtils.isEmpty(account.getPassword()) || (server == null)
                || TextUtils.isEmpty(server.getHost()) || (server.getPort() == -1)) {
            return null;
        }

        Properties props = new Properties();
        props.setProperty("mail.store.protocol", "imap");
        props.setProperty("mail.imap.host", server.getHost());
        // Properties only holds strings, so the int port is turned into text by concatenation.
        props.setProperty("mail.imap.port", server.getPort() + "");
        // With SSL the connection goes through the JSSE socket factory on the same port. Fallback
        // is off, so a failed TLS handshake is not retried in plain text, and the server's
        // certificate host name is checked.
        if (server.isSsl()) {
            props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.setProperty("mail.imap.socketFactory.port", server.getPort() + "");
            props.setProperty("mail.imap.socketFactory.fallback", "false");
            props.setProperty("mail.imap.ssl.checkserveridentity", "true");
        }

        // The session has no Authenticator; the credentials are passed straight to connect
        // instead.
        Session session = Session.getInstance(props, null);
        Store store = session.getStore("imap");
        // The returned store is already connected, and the caller owns it and must close it.
        store.connect(account.getUser(), account.getPassword());

        return store;
    }

    /**
     * 获取 IMAPFolder
     *
     * @param imapStore  IMAPStore
     * @param folderInfo 邮件文件夹信息
     * @return 返回 IMAPFolder
     * @throws MessagingException MessagingException
     */
    static IMAPFolder getIMAPFolder(Store imapStore, FHFolderInfo folderInfo) throws MessagingException {
        if (imapStore == null) {
            return null;
        }
        // The cast holds only because the store was created with the "imap" protocol, so its
        // folders are IMAPFolder instances.
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folderInfo.getFolderName());
        // The folder must be open before getMessages, fetch or getUID can be used on it; the
        // callers below rely on that.
        imapFolder.open(folderInfo.getFolderType());
        return imapFolder;
    }

    /**
     * 获取邮件简单信息列表
     *
     * @param folder    邮件文件夹信息
     * @param fetchUids 是否只需要获取 uids
     * @return 返回 FHSimpleMessageInfo的列表，
     * fetchUids为true时只包含UID，
     * 否则包含UID、主题和发送时间
     * @throws MessagingException MessagingException
     */
    static List<FHSimpleMessageInfo> fetchIMAPSimpleMessageInfoList(IMAPFolder folder, boolean fetchUids)
            throws MessagingException {
        if (folder == null) {
            return null;
        }

        List<FHSimpleMessageInfo> messageInfoList = new ArrayList<FHSimpleMessageInfo>();
        // getMessages returns lightweight Message objects. Their data is loaded lazily, which is
        // why the fetch below batches the needed items into one round trip.
        Message[] messages = folder.getMessages();

        FetchProfile profile = new FetchProfile();
        // The UID is always fetched, because getUID below needs it for every message.
        profile.add(UIDFolder.FetchProfileItem.UID);
        if (!fetchUids) {
            // ENVELOPE brings in subject and sent date in the same batch. Without it each
            // getSubject/getSentDate call would query the server once per message.
            profile.add(UIDFolder.FetchProfileItem.ENVELOPE);
        }
        folder.fetch(messages, profile);

        if (messages.length > 0) {
            for (Message message : messages) {
                MimeMessage mimeMessage = (MimeMessage) message;
                String uid = Long.toString(folder.getUID(mimeMessage));
                FHSimpleMessageInfo messageInfo;
                if (fetchUids) {
                    messageInfo = new FHSimpleMessageInfo(uid);
                } else {
                    String subject = mimeMessage.getSubject();
                    Date sendDate = mimeMessage.getSentDate();
                    // SimpleDateFormat is not thread-safe, so a new one is built for each message
                    // rather than shared. The pattern matches the one toDate parses when sending.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.US);
                    // A message with no Date header gets an empty string rather than null, so the
                    // JSON output never has a missing sendDate.
                    String sendDateStr = "";
                    if (sendDate != null) {
                        sendDateStr = sdf.format(sendDate);
                    }
                    messageInfo = new FHSimpleMessageInfo(uid, subject, sendDateStr);
                }
                messageInfoList.add(messageInfo);
            }
        }

        return messageInfoList;
    }

    /**
     * 获取邮件基本信息列表
     *
     * @param folder   folder
     * @param messages messages
     * @return result
     * @throws MessagingException MessagingException
     * @throws IOException        IOException
     */
    static List<FHBasicMessageInfo> receiveIMAPBasicMessageInfoList(IMAPFolder folder,
                                                                    Message[] messages) throws MessagingException, IOException {
        // messages must come from this same folder, because getUID below asks the folder for each
        // message's UID.
        if ((folder == null) || (messages == null)) {
            return null;
        }

        List<FHBasicMessageInfo> messageInfoList = new ArrayList<FHBasicMessageInfo>();

        // Besides UID and envelope, this profile asks for flags, size, content info and the two
        // headers that getPriority and getReplySign read. Those later reads are then served from
        // the batch and do not hit the server again.
        FetchProfile profile = new FetchProfile();
        profile.add(UIDFolder.FetchProfileItem.UID);
        profile.add(UIDFolder.FetchProfileItem.FLAGS);
        profile.add(UIDFolder.FetchProfileItem.SIZE);
        profile.add(UIDFolder.FetchProfileItem.ENVELOPE);
        profile.add(UIDFolder.FetchProfileItem.CONTENT_INFO);
        profile.add("X-Priority");
        profile.add("Disposition-Notification-To");
        folder.fetch(messages, profile);

        if (messages.length > 0) {
            for (Message message : messages) {
                MimeMessage mimeMessage = (MimeMessage) message;
                String uid = Long.toString(folder.getUID(mimeMessage));
                String subject = mimeMessage.getSubject();
                Date sendDate = mimeMessage.getSentDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String sendDateStr = "";
                if (sendDate != null) {
                    sendDateStr = sdf.format(sendDate);
                }
                // getFrom returns Address[]; the cast to InternetAddress[] assumes IMAP messages
                // carry internet addresses. Only the first sender is kept.
                InternetAddress[] fromAddrs = (InternetAddress[]) mimeMessage.getFrom();
                // A message with no From header gets an empty InternetAddress, so getPersonal and
                // getAddress below return null instead of failing. checkNullString turns those
                // into empty strings.
                InternetAddress fromAddr = ((fromAddrs != null) && (fromAddrs.length > 0)) ? fromAddrs[0]
                        : new InternetAddress();
                String user1 = fromAddr.getPersonal();
                user1 = checkNullString(user1);
                String user = checkNullString(fromAddr.getAddress());
                // If the display name is empty or just repeats the address, extractUserName puts
                // the part of the address before '@' in its place.
                user1 = extractUserName(user1, user);
                FHMailAddressInfo from = new FHMailAddressInfo(user1, user);
                FHMailAddressInfo[] to = fromInternetAddressArray(
                        (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.TO));
                FHMailAddressInfo[] cc = fromInternetAddressArray(
                        (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.CC));
                FHMailAddressInfo[] bcc = fromInternetAddressArray(
                        (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.BCC));
                int priority = getPriority(mimeMessage);
                boolean hasReplySign = getReplySign(mimeMessage);
                boolean hasAttachment = containAttachment(mimeMessage);
                // needContent is false here, so inline images are not downloaded or
                // base64-encoded. Listing many messages therefore reads only attachment names and
                // sizes, not their bytes.
                List<FHAttachmentInfo> attachmentInfoList = getAttachments(mimeMessage, false);
                FHBasicMessageInfo messageInfo = new FHBasicMessageInfo(uid, subject, sendDateStr, from, to,
                        cc, bcc, priority, hasReplySign, hasAttachment, attachmentInfoList);
                messageInfoList.add(messageInfo);
            }
        }

        return messageInfoList;
    }

    /**
     * 获取指定的邮件基本信息
     *
     * @param imapFolder imapFolder
     * @param message    message 指定的邮件
     * @return 返回 FHBasicMessageInfo
     * @throws MessagingException MessagingException
     * @throws IOException        IOException
     */
    static FHBasicMessageInfo receiveIMAPBasicMessageInfo(IMAPFolder imapFolder, Message message)
            throws MessagingException, IOException {
        if ((imapFolder == null) || (message == null)) {
            return null;
        }

        FetchProfile profile = new FetchProfile();
        profile.add(UIDFolder.FetchProfileItem.UID);
        profile.add(UIDFolder.FetchProfileItem.FLAGS);
        profile.add(UIDFolder.FetchProfileItem.SIZE);
        profile.add(UIDFolder.FetchProfileItem.ENVELOPE);
        profile.add(UIDFolder.FetchProfileItem.CONTENT_INFO);
        profile.add("X-Priority");
        profile.add("Disposition-Notification-To");
        // The single message is wrapped in an array because FetchProfile batching works on arrays;
        // the profile is the same as the one used for lists.
        imapFolder.fetch(new Message[]{message}, profile);

        MimeMessage mimeMessage = (MimeMessage) message;

        String uid = Long.toString(imapFolder.getUID(mimeMessage));
        String subject = mimeMessage.getSubject();
        Date sendDate = mimeMessage.getSentDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String sendDateStr = "";
        if (sendDate != null) {
            sendDateStr = sdf.format(sendDate);
        }
        InternetAddress[] fromAddrs = (InternetAddress[]) mimeMessage.getFrom();
        InternetAddress fromAddr = ((fromAddrs != null) && (fromAddrs.length > 0)) ? fromAddrs[0]
                : new InternetAddress();
        String user1 = fromAddr.getPersonal();
        user1 = checkNullString(user1);
        String user = checkNullString(fromAddr.getAddress());
        user1 = extractUserName(user1, user);
        FHMailAddressInfo from = new FHMailAddressInfo(user1, user);
        FHMailAddressInfo[] to = fromInternetAddressArray(
                (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.TO));
        FHMailAddressInfo[] cc = fromInternetAddressArray(
                (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.CC));
        FHMailAddressInfo[] bcc = fromInternetAddressArray(
                (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.BCC));
        int priority = getPriority(mimeMessage);
        boolean hasReplySign = getReplySign(mimeMessage);
        boolean hasAttachment = containAttachment(mimeMessage);
        // needContent is true, so inline images with a Content-ID are read and base64-encoded.
        // updateBodyHtml needs that data to inline them into the HTML.
        List<FHAttachmentInfo> attachmentInfoList = getAttachments(mimeMessage, true);
        String messageId = mimeMessage.getMessageID();
        String referenceId = getReferenceId(mimeMessage);

        StringBuilder bodyTextSB = new StringBuilder();
        StringBuilder bodyHtmlSB = new StringBuilder();
        // Both builders start empty and are filled by the recursive walk. bodyTextSB may end up
        // holding text derived from the HTML if the message has no plain-text part.
        parseMailContent(mimeMessage, bodyTextSB, bodyHtmlSB);

        // The body text leaves as base64 so it can travel as a plain JSON string. sendMessage and
        // getDataFromMsgSent decode base64 before they use a body that comes back from the script
        // side.
        byte[] bodyTextBytes = bodyTextSB.toString().getBytes();
        byte[] b64BodyTextBytes = FHBase64.encodeBase64(bodyTextBytes);
        String bodyText = new String(b64BodyTextBytes, "utf-8");

        String bodyHtmlStr = bodyHtmlSB.toString();
        // The cid: references are replaced with base64 data before encoding, so the HTML shows
        // inline images without fetching the attachments separately.
        byte[] b64BodyHtmlBytes = FHBase64.encodeBase64(updateBodyHtml(bodyHtmlStr, attachmentInfoList).getBytes());
        String bodyHtml = new String(b64BodyHtmlBytes, "utf-8");

        // This must run after updateBodyHtml. It removes every entry that has a Content-ID, and
        // those entries are exactly what updateBodyHtml used for the cid replacements; the
        // remaining list holds only real attachments.
        updateAttachments(attachmentInfoList);

        FHBasicMessageInfo messageInfo = new FHBasicMessageInfo(uid, subject, sendDateStr, from, to, cc, bcc,
                priority, hasReplySign, hasAttachment, attachmentInfoList, messageId, referenceId, bodyText, bodyHtml);
        return messageInfo;
    }

    /**
     * 解析邮件内容
     *
     * @param part  邮件
     * @param sbTxt 解析纯文本
     * @param sbHtml 解析HTML的文本
     */
    private static void parseMailContent(Part part, StringBuilder sbTxt, StringBuilder sbHtml)
            throws MessagingException, IOException {
        // Walks the MIME tree depth-first and appends every text/plain part to sbTxt and every
        // text/html part to sbHtml, in document order. Parts of other types are ignored.
        String contentType = part.getContentType();
        // Despite its name, this flag is true when the content type carries a name parameter. Such
        // a text part is treated as a file and left out of both bodies.
        boolean notAttachment = !TextUtils.isEmpty(contentType) && contentType.trim().contains("name");
        if (part.isMimeType("text/plain") && !notAttachment) {
            String txt;
            // With a declared charset, the raw bytes are read first so they are still available if
            // JavaMail's own decoding fails.
            if (!TextUtils.isEmpty(contentType) && contentType.trim().contains("charset")) {
                InputStream inputStream = part.getInputStream();
                byte[] bytes = readBytes(inputStream);
                // The GB family is always decoded as GBK. GBK is a superset of GB2312 and covers
                // most GB18030 text in practice, so one decoder handles all three labels.
                if (contentType.trim().contains("gb2312") || contentType.trim().contains("gbk")
                        || contentType.trim().contains("gb18030")) {
                    txt = new String(bytes, "gbk");
                } else {
                    try {
                        // For other charsets JavaMail decodes using the declared charset. If Java
                        // does not support that charset, the exception message is checked for
                        // "utf" to choose between UTF-8 and GBK for the raw bytes.
                        txt = (String) part.getContent();
                    } catch (UnsupportedEncodingException e) {
                        if (e.getMessage().contains("utf")) {
                            txt = new String(bytes, "utf-8");
                        } else {
                            txt = new String(bytes, "gbk");
                        }
                    }
                }
            } else {
                InputStream inputStream = part.getInputStream();
                byte[] bytes = readBytes(inputStream);
                // With no charset declared, the bytes are taken as UTF-8.
                txt = new String(bytes, "utf-8");
            }
            if (txt != null) {
                // &nbsp; entities sometimes appear in plain-text parts; they are turned into
                // ordinary spaces.
                txt = txt.replace("&nbsp;", " ");
            }

            sbTxt.append(txt);
        } else if (part.isMimeType("text/html") && !notAttachment) {
            if (!TextUtils.isEmpty(contentType) && contentType.trim().contains("charset")) {
                InputStream inputStream = part.getInputStream();
                byte[] bytes = readBytes(inputStream);
                String html;
                if (contentType.trim().contains("gb2312") || contentType.trim().contains("gbk")
                        || contentType.trim().contains("gb18030")) {
                    html = new String(bytes, "gbk");
                } else {
                    try {
                        html = (String) part.getContent();
                    } catch (UnsupportedEncodingException e) {
                        if (e.getMessage().contains("utf")) {
                            html = new String(bytes, "utf-8");
                        } else {
                            html = new String(bytes, "gbk");
                        }
                    }
                }
                sbHtml.append(html);
            } else {
                String content = (String) part.getContent();
                // With no charset on an HTML part, JavaMail's default decoding produces one char
                // per byte. Re-encoding as ISO-8859-1 gets the original bytes back, and they are
                // then read as UTF-8. For example, the two bytes of a UTF-8 "é" come back together
                // as one character.
                sbHtml.append(new String(content.getBytes("iso-8859-1"), "utf-8"));
            }
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            int counts = multipart.getCount();
            for (int i = 0; i < counts; i++) {
                parseMailContent(multipart.getBodyPart(i), sbTxt, sbHtml);
            }
            // 如果文本内容为空，则将html转text；不为空，直接赋值；没有内容，则为空。
            if (sbTxt.length() == 0 && sbHtml.length() != 0) {
                String txt = FHHtmlParse.html2text(sbHtml.toString());
                sbTxt.append(txt);
            }
        } else if (part.isMimeType("message/rfc822")) {
            // An attached message (message/rfc822) has its text merged into the same builders, so
            // a forwarded mail's body becomes part of the outer body.
            parseMailContent((Part) part.getContent(), sbTxt, sbHtml);
        }
    }

    /**
     * 读取 Bytes
     *
     * @param inputStream 输入流
     * @return 返回字节数组
     */
    private static byte[] readBytes(InputStream inputStream) {
        // Reads the stream to its end in 1 KB chunks. Any failure is logged and gives an empty
        // array, so callers get no bytes rather than an exception.
        byte[] bytes;
        try {
            // 8196 is only the starting capacity; the output stream grows as needed.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8196);
            byte[] bs = new byte[1024];
            int len;
            while ((len = inputStream.read(bs)) > 0) {
                outputStream.write(bs, 0, len);
            }
            bytes = outputStream.toByteArray();
        } catch (Exception e) {
            FHLog.e(e.getMessage());
            bytes = "".getBytes();
        }
        return bytes;
    }

    /**
     * 更新 BodyHtml
     *
     * @param bodyHtml           bodyHtml
     * @param attachmentInfoList 附件集合
     * @return 返回替换cid后的 BodyHtml
     */
    private static String updateBodyHtml(String bodyHtml, List<FHAttachmentInfo> attachmentInfoList) {
        // With no attachments there is nothing to substitute, and the HTML is returned unchanged.
        if ((attachmentInfoList == null) || (attachmentInfoList.size() == 0)) {
            return bodyHtml;
        }

        for (FHAttachmentInfo mailAttachmentInfo : attachmentInfoList) {
            String contentId = mailAttachmentInfo.getContentId();
            // Only entries with a Content-ID take part. getAttachments sets one only for inline
            // parts whose angle brackets it has already removed, so "cid:" + id matches how HTML
            // refers to them.
            if (contentId != null) {
                String base64 = mailAttachmentInfo.getBase64Value();
                String fileName = mailAttachmentInfo.getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    fileName = fileName.trim();
                    int lastIndex = fileName.lastIndexOf(".");
                    // The dot must come after at least one character, so a name like ".png" gets
                    // no prefix. Names with no extension, or other extensions, get bare base64
                    // with no data: URI. For example "logo.PNG" matches case-insensitively and
                    // becomes data:image/png;base64,....
                    if (lastIndex > 0) {
                        String suffix = fileName.substring(lastIndex + 1);
                        if ("png".equalsIgnoreCase(suffix)) {
                            base64 = "data:image/png;base64," + base64;
                        } else if ("jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix)) {
                            base64 = "data:image/jpeg;base64," + base64;
                        } else if ("gif".equalsIgnoreCase(suffix)) {
                            base64 = "data:image/gif;base64," + base64;
                        }
                    }
                }
                // Every occurrence of that cid in the HTML is replaced, so an image used twice is
                // inlined twice.
                bodyHtml = replaceText(bodyHtml, contentId, base64);
            }
        }

        return bodyHtml;
    }

    /**
     * 用 base64 替换字符串的 cid
     *
     * @param bodyHtml  bodyHtml
     * @param contentID cid
     * @param base64Str base64字符串
     * @return 替换后的字符串
     */
    private static String replaceText(String bodyHtml, String contentID, String base64Str) {
        // A null body stays null; String.replace is literal, with no regex meaning, so special
        // characters in the id need no escaping.
        return bodyHtml != null ? bodyHtml.replace("cid:" + contentID, base64Str) : null;
    }

    /**
     * 更新 AttachmentInfo
     * 把attachmentInfoList中可以作为cid显示的内联图片去掉
     *
     * @param attachmentInfoList attachmentInfoList
     */
    private static void updateAttachments(List<FHAttachmentInfo> attachmentInfoList) {
        // The matches are collected first and removed afterwards, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        List<FHAttachmentInfo> inlineImageList = new ArrayList<FHAttachmentInfo>();
        for (FHAttachmentInfo mailAttachmentInfo : attachmentInfoList) {
            String contentId = mailAttachmentInfo.getContentId();
            if (contentId != null) {
                inlineImageList.add(mailAttachmentInfo);
            }
        }
        attachmentInfoList.removeAll(inlineImageList);
    }

    /**
     * 获取 ReferenceId
     *
     * @param mimeMessage mimeMessage
     * @return 引用ReferenceId
     */
    private static String getReferenceId(MimeMessage mimeMessage) throws MessagingException {
        // getHeader returns null when the header is absent, which becomes an empty string here.
        // When the header is present, only its first occurrence is used.
        String[] referenceId = mimeMessage.getHeader("References");
        return referenceId != null ? referenceId[0] : "";
    }

    /**
     * 获取邮件的优先级
     *
     * @param mimeMessage mimeMessage
     * @return 优先级，默认为3(普通)
     */
    private static byte getPriority(MimeMessage mimeMessage) throws MessagingException {
        // 3 is the normal level of the X-Priority scale, where 1 is highest and 5 lowest. It is
        // returned when the header is absent or cannot be understood.
        byte priority = 3;// 3-普通
        String[] header = mimeMessage.getHeader("X-Priority");
        if (header == null) {
            return priority;
        }

        try {
            // Tried in order: a plain number, then its first character, then known words. For
            // example "3 (Normal)" fails as a whole, and its first character "3" gives 3. "High"
            // fails both numeric attempts, and the lowercase word "high" gives 1.
            priority = Byte.valueOf(header[0]);
        } catch (NumberFormatException e) {
            try {
                priority = Byte.valueOf(header[0].substring(0, 1));
            } catch (NumberFormatException e1) {
                // An unknown word leaves the default 3 in place.
                String key = header[0].toLowerCase();
                if ("normal".equals(key)) {
                    priority = 3;
                } else if ("urgent".equals(key)) {
                    priority = 1;
                } else if ("non-urgent".equals(key)) {
                    priority = 5;
                } else if ("high".equals(key)) {
                    priority = 1;
                } else if ("low".equals(key)) {
                    priority = 5;
                }
            } catch (StringIndexOutOfBoundsException e1) {
            }
        }

        return priority;
    }

    /**
     * 获取回复标志
     *
     * @param mimeMessage mimeMessage
     * @return true-有已读回执，false-没有已读回执
     */
    private static boolean getReplySign(MimeMessage mimeMessage) throws MessagingException {
        boolean hasReplySign = false;
        String[] needReply = mimeMessage.getHeader("Disposition-Notification-To");
        // Only the header's presence counts; its value, the address for the receipt, is not read.
        if (needReply != null) {
            hasReplySign = true;
        }
        return hasReplySign;
    }

    /**
     * 分析邮件是否包含附件
     *
     * @param part 一封邮件的某一部分
     * @return true-包含附件，false-不包含
     */
    private static boolean containAttachment(Part part) throws MessagingException, IOException {
        // Looks only for parts whose disposition is "attachment", recursing into nested multiparts
        // and attached messages. A part with no disposition but a file name does not count here.
        boolean attachment = false;
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                String disposition = "";

                try {
                    // 解析Content-Disposition可能抛出ParseException，此时手动从header判断是否为附件
                    disposition = bodyPart.getDisposition();
                } catch (ParseException e) {
                    String[] tempDisposition = bodyPart.getHeader("Content-Disposition");
                    if ((tempDisposition != null) && tempDisposition[0].startsWith("attachment")) {
                        disposition = "attachment";
                        String[] contentIDArr = bodyPart.getHeader("Content-ID");
                        if ((contentIDArr != null) && !contentIDArr[0].equals("") && bodyPart
                                .isMimeType("image/*")) {// 可当作cid来显示的图
                            // null means "not an attachment". An image with a non-empty Content-ID
                            // is meant to be shown through a cid: reference in the HTML body, not
                            // offered as a file.
                            disposition = null;
                        }
                    }
                }

                if ((disposition != null) && disposition.equals("attachment")) {
                    String[] contentIDArr = bodyPart.getHeader("Content-ID");
                    // The same inline-image rule applied to parts whose disposition parsed
                    // normally; such images are skipped, not counted.
                    if ((contentIDArr != null) && !contentIDArr[0].equals("") && bodyPart.isMimeType("image/*")) {
                        // 可当作cid来显示的图
                        continue;
                    }
                    attachment = true;
                } else if (bodyPart.isMimeType("multipart/*")) {
                    // The OR keeps a true result already found at this level when a later nested
                    // multipart has no attachments.
                    attachment = containAttachment(bodyPart) || attachment;
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            // An attached message is checked on its own contents.
            attachment = containAttachment((Part) part.getContent());
        }
        return attachment;
    }

    /**
     * 获取该邮件参数中对应的附件
     *
     * @param part        part
     * @param needContent true 需要内联图片的base64, false的时候不需要
     * @return 返回附件信息集合
     */
    private static List<FHAttachmentInfo> getAttachments(Part part, boolean needContent)
            throws MessagingException, IOException {
        // Collects one FHAttachmentInfo per attachment or inline part with a file name,
        // depth-first. When needContent is true it also collects inline images that have a
        // Content-ID but no disposition, together with their base64 data.
        List<FHAttachmentInfo> attachmentInfoList = new ArrayList<FHAttachmentInfo>();

        // fileName is declared outside the loop, so its value can carry over from one body part to
        // the next.
        String fileName = "";
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                String disposition = "";

                try {
                    // 解析Content-Disposition可能抛出ParseException，此时手动从header判断是否为附件或内联
                    disposition = bodyPart.getDisposition();
                } catch (ParseException e) {
                    String[] tempDisposition = bodyPart.getHeader("Content-Disposition");
                    // Unlike containAttachment, this fallback uses contains and also knows
                    // "inline". Inline parts with file names are listed as attachments too.
                    if ((tempDisposition != null) && tempDisposition[0].contains("attachment")) {
                        disposition = "attachment";
                    } else if ((tempDisposition != null) && tempDisposition[0].contains("inline")) {
                        disposition = "inline";
                    }
                }

                if ((disposition != null) && (disposition.equals("attachment") || disposition.equals("inline"))) {
                    try {
                        fileName = bodyPart.getFileName();
                    } catch (ParseException e) {
                        String[] tempDisposition = bodyPart.getHeader("Content-Disposition");
                        if ((tempDisposition != null) && tempDisposition[0].contains("filename=")) {
                            String key = "filename=";
                            // Everything after "filename=" is taken as the raw name, including any
                            // quotes or following parameters, and is then passed through MIME
                            // decoding.
                            fileName = tempDisposition[0].substring(tempDisposition[0].indexOf(key) + key.length());
                        }
                    }

                    if (!TextUtils.isEmpty(fileName)) {
                        // decodeText turns RFC 2047 encoded words, such as a name encoded as
                        // "=?UTF-8?B?...?=", back into readable text.
                        fileName = MimeUtility.decodeText(fileName);
                        int fileSize = getAttachmentSize(bodyPart);// 文件大小
                        FHAttachmentInfo attachmentInfo = new FHAttachmentInfo(fileName, fileSize);
                        attachmentInfoList.add(attachmentInfo);
                    }
                } else if (bodyPart.isMimeType("multipart/*")) {
                    // The recursive call gets the same needContent, so nested inline images follow
                    // the same rule.
                    attachmentInfoList.addAll(getAttachments(bodyPart, needContent));
                } else {
                    fileName = bodyPart.getFileName();
                    // A part with no disposition is recorded only while needContent is true and
                    // only if it has a file name and a Content-ID, which is how inline images in
                    // related multiparts usually appear.
                    if ((!needContent) || (fileName == null)) {
                        continue;
                    }
                    String[] contentIDArr = bodyPart.getHeader("Content-ID");
                    if (contentIDArr == null) {
                        continue;
                    }
                    String fileNameStr = MimeUtility.decodeText(fileName);
                    int fileSize = getAttachmentSize(bodyPart);// 文件大小
                    FHAttachmentInfo mailAttachmentInfo = new FHAttachmentInfo(fileNameStr, fileSize);
                    String contentID = contentIDArr[0];
                    // Content-ID values are written as <id> in headers but referred to as cid:id
                    // in HTML, so the angle brackets are removed. For example "<img1>" becomes
                    // "img1".
                    if ((contentID != null) && contentID.trim().startsWith("<") && contentID.trim().endsWith(">")) {
                        contentID = contentID.substring(1, contentID.length() - 1);
                    }
                    mailAttachmentInfo.setContentId(contentID);
                    // 将内联图片转为base64编码
                    String base64 = streamToBase64((InputStream) bodyPart.getContent());
                    mailAttachmentInfo.setBase64Value(base64);
                    attachmentInfoList.add(mailAttachmentInfo);
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            attachmentInfoList.addAll(getAttachments((Part) part.getContent(), needContent));
        }

        return attachmentInfoList;
    }

    /**
     * 将输入流转换成 base64 字符串
     *
     * @param in 输入流
     * @return 返回输入流转换成的 base64 字符串
     */
    private static String streamToBase64(@NonNull InputStream in) {
        // Reads the whole stream into memory in 4 KB chunks and encodes it with FHCodeUtil. If
        // reading throws, byteArray stays null and that null is passed to the encoder.
        byte[] byteArray = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int length;
        try {
            while ((length = in.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            byteArray = bos.toByteArray();
        } catch (IOException e) {
            FHLog.e(e.getMessage());
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                FHLog.e(e.getMessage());
            }
        }
        return FHCodeUtil.base64Encode(byteArray);
    }

    /**
     * 获取 Attachment Size
     *
     * @param bodyPart bodyPart
     * @return 返回附件的大小，单位为KB
     * @throws MessagingException MessagingException
     */
    private static int getAttachmentSize(BodyPart bodyPart) throws MessagingException {
        // Rounds the part size up to whole kilobytes. For example 1500 bytes gives 1500 / 1024 = 1
        // with a remainder of 476, so 2 KB, while exactly 2048 bytes gives 2 KB.
        int fileSize = 0;
        if (bodyPart != null) {
            // 以KB为单位，不足1KB的部分向上进位
            int temp = bodyPart.getSize();
            int k = 1024;
            if ((temp % k) > 0) {
                fileSize = (temp / k) + 1;
            } else {
                fileSize = temp / k;
            }
        }
        return fileSize;
    }

    /**
     * 根据文件名保存附件
     *
     * @param part           part
     * @param m_attachmentId 要保存的附件的文件名
     * @param filePath       要写入磁盘的路径
     * @param attachOrder    附件第几个名字相同的
     * @param context        Context
     * @return 返回附件保存路径
     */
    static String saveAttachmentByFileName(Part part, String m_attachmentId, String filePath, int attachOrder,
                                           Context context) throws MessagingException, IOException {
        // Finds the attachment whose decoded name equals m_attachmentId and saves it. attachOrder
        // picks which one to save when several share that name, counting matches through the
        // static sAttachmentIndex across the whole recursive walk.
        String savePath = "";
        String fileName = "";
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            int counts = multipart.getCount();
            for (int i = 0; i < counts; i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                String disposition = "";

                try {
                    // 解析Content-Disposition可能抛出ParseException，此时手动从header判断是否为附件或内联
                    disposition = bodyPart.getDisposition();
                } catch (ParseException e) {
                    String[] tempDisposition = bodyPart.getHeader("Content-Disposition");
                    if ((tempDisposition != null) && tempDisposition[0].contains("attachment")) {
                        disposition = "attachment";
                    } else if ((tempDisposition != null) && tempDisposition[0].contains("inline")) {
                        disposition = "inline";
                    }
                }

                // Any part with a disposition of attachment or inline is matched only by its
                // decoded file name; a missing name becomes "" and cannot match a non-empty id.
                if ((disposition != null) && (disposition.equals("attachment") || disposition.equals("inline"))) {
                    try {
                        fileName = bodyPart.getFileName();
                    } catch (ParseException e) {
                        String[] tempDisposition = bodyPart.getHeader("Content-Disposition");
                        if ((tempDisposition != null) && tempDisposition[0].contains("filename=")) {
                            String key = "filename=";
                            fileName = tempDisposition[0].substring(tempDisposition[0].indexOf(key) + key.length());
                        }
                    }

                    fileName = fileName != null ? MimeUtility.decodeText(fileName) : "";
                    if (m_attachmentId.equals(fileName)) {
                        // The counter is shared and is increased on every name match, saved or
                        // not. For example, with attachOrder 1 and two parts named a.pdf, the
                        // first sees 0 and moves it to 1, and the second sees 1 and is saved. This
                        // class only ever increases the counter, so each new search depends on its
                        // value at the start.
                        if (sAttachmentIndex == attachOrder) {
                            sAttachmentIndex++;
                            savePath = saveFile(filePath, bodyPart.getInputStream(), context);
                        } else {
                            sAttachmentIndex++;
                        }
                    }
                } else if (bodyPart.isMimeType("multipart/*")) {
                    String nestedPath = saveAttachmentByFileName(bodyPart, m_attachmentId, filePath, attachOrder,
                            context);
                    // A nested multipart that found nothing returns "", and that must not
                    // overwrite a path already found at this level.
                    if (!TextUtils.isEmpty(nestedPath)) {
                        savePath = nestedPath;
                    }
                } else {
                    fileName = bodyPart.getFileName();
                    if (fileName != null) {
                        if (!fileName.trim().equalsIgnoreCase("gb2312")) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    String[] contentIDArr = bodyPart.getHeader("Content-ID");
                    if (contentIDArr != null) {
                        continue;
                    }
                    fileName = MimeUtility.decodeText(fileName);
                    if (m_attachmentId.equals(fileName)) {
                        if (sAttachmentIndex == attachOrder) {
                            savePath = saveFile(filePath, bodyPart.getInputStream(), context);
                        } else {
                            sAttachmentIndex++;
                        }
                    }
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            // An attached message is searched with the same counter, so matches inside it count
            // toward attachOrder as well.
            savePath = saveAttachmentByFileName((Part) part.getContent(), m_attachmentId, filePath, attachOrder,
                    context);
        }

        return savePath;
    }

    /**
     * 保存到磁盘
     *
     * @param filePath    要写入磁盘的路径
     * @param inputStream 输入流
     * @param context     Context
     * @return 返回附件保存路径
     */
    private static String saveFile(String filePath, InputStream inputStream, Context context) throws IOException {
        // Returns "" rather than throwing when there is nothing to write to or read from. Callers
        // should treat an empty result as "not saved".
        String savePath = "";
        if ((inputStream == null) || TextUtils.isEmpty(filePath)) {
            return savePath;
        }

        byte[] bs = new byte[1024];
        // The path given by the caller is resolved against the current app id, so the file lands
        // in that app's storage area, not at the raw path.
        savePath = FHFileUtil
                .getFilePath(filePath, FHApplicationInfoManager.spriteAppId, context);
        File file = new File(savePath);

        // An existing file is deleted first so that createNewFile below can succeed and the new
        // content fully replaces the old.
        if (file.exists() && file.delete()) {
            FHLog.d(FHMailUtil.class.getSimpleName(), "The file is deleted.");
        }

        // Missing parent directories are created. If that fails, the method returns "" and never
        // opens the input stream for writing.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            savePath = "";
            FHLog.d(FHMailUtil.class.getSimpleName(), "The parent dir can not be created.");
            return savePath;
        }
        boolean successCreate = file.createNewFile();
        if (!successCreate) {
            savePath = "";
            FHLog.e(FHMailUtil.class.getSimpleName(), "The file cannot be created.");
            return savePath;
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        int len;
        while ((len = inputStream.read(bs)) > 0) {
            fileOutputStream.write(bs, 0, len);
            // Flushing after every 1 KB chunk keeps the data on the file even if a later read
            // throws. After that point the method throws rather than returning an empty path.
            fileOutputStream.flush();
        }

        fileOutputStream.close();
        // The input stream is closed here, so callers must not reuse the stream they passed in.
        inputStream.close();

        return savePath;
    }

    /************************************* json 转换 *************************************/

    /**
     * 将FHSimpleMessageInfo的列表转成JSON列表返回给JS端
     *
     * @param messageInfoList 邮件简单信息列表
     * @return JSONArray
     */
    static JSONArray simpleMessageListToJSON(List<FHSimpleMessageInfo> messageInfoList) {
        JSONArray simpleMessageList = new JSONArray();
        // Both null and empty input give an empty JSON array, never null.
        if ((messageInfoList == null) || (messageInfoList.size() <= 0)) {
            return simpleMessageList;
        }

        JSONObject tempJO;
        for (FHSimpleMessageInfo simpleMessageInfo : messageInfoList) {
            tempJO = new JSONObject();
            // Null fields become "", so the script side always sees all three keys as strings.
            FHJsonUtil.putString(tempJO, "uid",
                    simpleMessageInfo.getUid() == null ? "" : simpleMessageInfo.getUid());
            FHJsonUtil
                    .putString(tempJO, "subject",
                            simpleMessageInfo.getSubject() == null ? "" : simpleMessageInfo.getSubject());
            FHJsonUtil
                    .putString(tempJO, "sendDate",
                            simpleMessageInfo.getSendDate() == null ? "" : simpleMessageInfo.getSendDate());
            simpleMessageList.put(tempJO);
        }

        return simpleMessageList;
    }

    /**
     * 将FHBasicMessageInfo的列表转成JSON列表返回给JS端
     *
     * @param mailList mailList
     * @return 返回JSONArray
     */
    static JSONArray basicMessageListToJSON(List<FHBasicMessageInfo> mailList) {
        JSONArray basicMessageList = new JSONArray();
        if ((mailList == null) || (mailList.size() <= 0)) {
            return basicMessageList;
        }

        for (FHBasicMessageInfo messageInfo : mailList) {
            // Each entry goes through basicMessageToJSON, so list and single-message JSON have the
            // same shape.
            basicMessageList.put(basicMessageToJSON(messageInfo));
        }
        return basicMessageList;
    }

    /**
     * 将FHBasicMessageInfo转成JSON对象
     *
     * @param messageInfo messageInfo
     * @return JSONObject
     */
    static JSONObject basicMessageToJSON(FHBasicMessageInfo messageInfo) {
        JSONObject messageJSONObject = new JSONObject();
        FHJsonUtil.putString(messageJSONObject, "uid",
                checkNullString(messageInfo.getUid()));
        FHJsonUtil.putString(messageJSONObject, "subject",
                checkNullString(messageInfo.getSubject()));
        FHJsonUtil.putString(messageJSONObject, "sendDate",
                checkNullString(messageInfo.getSendDate()));
        JSONObject fromJSONObject = new JSONObject();

        // The display-name rule is applied again here, so objects built elsewhere with an empty or
        // address-like name also get the local part of the address.
        String user1Str = checkNullString(messageInfo.getFrom().getPersonal());
        String userStr = checkNullString(messageInfo.getFrom().getAddress());
        user1Str = extractUserName(user1Str, userStr);
        FHJsonUtil.putString(fromJSONObject, "name", user1Str);
        FHJsonUtil.putString(fromJSONObject, "address", userStr);

        FHJsonUtil.putJsonObject(messageJSONObject, "from", fromJSONObject);

        // toAddressJSONArray turns a null array into [], so "to", "cc" and "bcc" are always arrays
        // in the output.
        JSONArray toJSONArray = toAddressJSONArray(messageInfo.getTo());
        FHJsonUtil.putJsonArray(messageJSONObject, "to", toJSONArray);
        JSONArray ccJSONArray = toAddressJSONArray(messageInfo.getCc());
        FHJsonUtil.putJsonArray(messageJSONObject, "cc", ccJSONArray);
        JSONArray bccJSONArray = toAddressJSONArray(messageInfo.getBcc());
        FHJsonUtil.putJsonArray(messageJSONObject, "bcc", bccJSONArray);
        FHJsonUtil.putInt(messageJSONObject, "priority", messageInfo.getPriority());
        FHJsonUtil.putBoolean(messageJSONObject, "hasReplySign",
                messageInfo.isHasReplySign());
        FHJsonUtil.putBoolean(messageJSONObject, "hasAttachment",
                messageInfo.isHasAttachment());
        // After updateAttachments, inline cid images are no longer in this list, so only real
        // attachments show up in "attachments".
        List<FHAttachmentInfo> attachmentInfoList = messageInfo.getAttachments();

        JSONArray attachmentJsonArray = new JSONArray();
        if ((attachmentInfoList != null) && (attachmentInfoList.size() > 0)) {
            for (FHAttachmentInfo attachmentInfo : attachmentInfoList) {
                // [{"fileName":"a.jpg","fileSize":178},...]
                JSONObject attachmentJO = new JSONObject();
                FHJsonUtil
                        .putString(attachmentJO, "fileName", checkNullString(attachmentInfo.getFileName()));
                FHJsonUtil.putInt(attachmentJO, "fileSize", attachmentInfo.getFileSize());
                attachmentJsonArray.put(attachmentJO);
            }
        }
        FHJsonUtil.putJsonArray(messageJSONObject, "attachments", attachmentJsonArray);
        FHJsonUtil.putString(messageJSONObject, "messageId",
                checkNullString(messageInfo.getMessageId()));
        FHJsonUtil.putString(messageJSONObject, "referenceId",
                checkNullString(messageInfo.getReferenceId()));
        // bodyText and bodyHtml are still base64 here, exactly as receiveIMAPBasicMessageInfo
        // stored them. Messages built for lists have none and give "".
        FHJsonUtil.putString(messageJSONObject, "bodyText",
                checkNullString(messageInfo.getBodyText()));
        FHJsonUtil.putString(messageJSONObject, "bodyHtml",
                checkNullString(messageInfo.getBodyHtml()));

        return messageJSONObject;
    }

    /**
     * 提取 userName
     *
     * @param user1 user1
     * @param user user
     * @return email的用户名
     */
    private static String extractUserName(String user1, String user) {
        // The name is replaced only when an address exists and the name is empty or equals the
        // address ignoring case. For example, a name equal to its address "abc@x" becomes "abc",
        // while any other name is kept as is.
        if (!TextUtils.isEmpty(user) && (TextUtils.isEmpty(user1) || user.equalsIgnoreCase(user1))) {
            String[] userArr = user.split("@");
            // split always returns at least one element, so index 0 is valid even for an address
            // with no '@'; the whole address is then used.
            return userArr[0].trim();
        }

        return user1;
    }

    /**
     * 将 JSON 对象转成 FHBasicMessageInfo
     *
     * @param jsonObj JSON 对象
     * @return 返回 FHBasicMessageInfo
     */
    static FHBasicMessageInfo jsonToBasicMessageInfo(JSONObject jsonObj) {
        // Builds the outgoing message model from the script side's JSON; bodyText and bodyHtml are
        // expected to be base64, as sendMessage and getDataFromMsgSent decode them.
        String messageId = FHJsonUtil.getString(jsonObj, "messageId");
        String subject = FHJsonUtil.getString(jsonObj, "subject");
        String sentDate = FHJsonUtil.getString(jsonObj, "sendDate");
        JSONObject from = FHJsonUtil.getJSONObject(jsonObj, "from");

        String fromPerson = FHJsonUtil.getString(from, "name");
        String fromAddress = FHJsonUtil.getString(from, "address");
        FHMailAddressInfo fromAddressInfo = new FHMailAddressInfo(fromPerson, fromAddress);

        JSONArray tos = FHJsonUtil.getJSONArray(jsonObj, "to");
        // Missing or empty "to", "cc" and "bcc" become null arrays; both send paths treat null as
        // "no recipients of this kind".
        FHMailAddressInfo[] toAddressArr = fromAddressJSONArray(tos);

        JSONArray ccs = FHJsonUtil.getJSONArray(jsonObj, "cc");
        FHMailAddressInfo[] ccAddressArr = fromAddressJSONArray(ccs);

        JSONArray bccs = FHJsonUtil.getJSONArray(jsonObj, "bcc");
        FHMailAddressInfo[] bccAddressArr = fromAddressJSONArray(bccs);

        // Priority defaults to 3, the same normal level getPriority uses when reading.
        int priority = FHJsonUtil.getInt(jsonObj, "priority", 3);
        boolean hasReplySign = FHJsonUtil.getBoolean(jsonObj, "hasReplySign", false);
        String bodyText = FHJsonUtil.getString(jsonObj, "bodyText");
        String bodyHtml = FHJsonUtil.getString(jsonObj, "bodyHtml");

        JSONArray attachmentInfoArray = FHJsonUtil.getJSONArray(jsonObj, "attachments");
        // For sending, each attachment carries a local filePath instead of a size; sendMessage and
        // uploadFiles resolve that path against the app's storage.
        List<FHAttachmentInfo> attachmentInfoList = toAttachmentInfoList(attachmentInfoArray);

        // 默认为有附件
        FHBasicMessageInfo messageInfo = new FHBasicMessageInfo("", subject, sentDate, fromAddressInfo,
                toAddressArr, ccAddressArr, bccAddressArr, priority,
                hasReplySign, true, attachmentInfoList,
                messageId, "", bodyText, bodyHtml);

        // 发送模式，默认为1
        int sendType = FHJsonUtil.getInt(jsonObj, "sendType", 1);
        messageInfo.setSendType(sendType);
        // 接收类型，默认为IMAP4
        String receiveType = FHJsonUtil.getString(jsonObj, "receiveType", "IMAP4");
        messageInfo.setReceiveType(receiveType);
        // 网络附件
        boolean hasNetworkAttachments = FHJsonUtil.containsKey(jsonObj, "networkAttachments");
        if (hasNetworkAttachments) {
            JSONArray networkAttachments = FHJsonUtil.getJSONArray(jsonObj, "networkAttachments");
            List<FHNetworkAttachmentInfo> networkAttachmentInfoList = toNetworkAttachmentInfoList(networkAttachments);
            messageInfo.setNetworkAttachments(networkAttachmentInfoList);
        }

        return messageInfo;
    }

    /**
     * 将 JSONArray 转为附件
     *
     * @param array JSONArray
     * @return 附件集合
     */
    private static List<FHAttachmentInfo> toAttachmentInfoList(JSONArray array) {
        List<FHAttachmentInfo> attachmentInfoList = new ArrayList<FHAttachmentInfo>();
        if ((array == null) || (array.length() <= 0)) {
            return attachmentInfoList;
        }

        int len = array.length();
        for (int i = 0; i < len; i++) {
            // A missing or non-object element becomes an empty object, so it still produces an
            // entry, just with empty fields.
            JSONObject attachmentJSONObject = FHJsonUtil.getJSONObject(array, i, new JSONObject());
            String fileName = FHJsonUtil.getString(attachmentJSONObject, "fileName");
            String filePath = FHJsonUtil.getString(attachmentJSONObject, "filePath");
            FHAttachmentInfo attachmentInfo = new FHAttachmentInfo(fileName, filePath);
            attachmentInfoList.add(attachmentInfo);
        }

        return attachmentInfoList;
    }

    /**
     * 将网络 JSONArray 转为附件
     *
     * @param array JSONArray
     * @return 网络附件集合
     */
    private static List<FHNetworkAttachmentInfo> toNetworkAttachmentInfoList(JSONArray array) {
        List<FHNetworkAttachmentInfo> attachmentInfoList = new ArrayList<FHNetworkAttachmentInfo>();
        if ((array == null) || (array.length() <= 0)) {
            return attachmentInfoList;
        }

        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = FHJsonUtil.getJSONObject(array, i, new JSONObject());
            String uid = FHJsonUtil.getString(jsonObject, "uid");
            String attachName = FHJsonUtil.getString(jsonObject, "attachName");
            // attachOrder tells which of several same-named attachments is meant, in the same
            // sense as in saveAttachmentByFileName.
            int attachOrder = FHJsonUtil.getInt(jsonObject, "attachOrder");
            FHNetworkAttachmentInfo attachmentInfo = new FHNetworkAttachmentInfo(uid, attachName, attachOrder);
            attachmentInfoList.add(attachmentInfo);
        }

        return attachmentInfoList;
    }

    /************************************* 邮件发送 *************************************/

    /**
     * smtp发送邮件
     *
     * @param context Context，用于获取附件文件路径
     * @param account account
     * @param server  server
     * @param message message
     * @param touser  是否需要认证
     */
    static void sendMessage(Context context, FHAccountInfo account, FHServerInfo server, FHBasicMessageInfo message,
                            boolean touser) throws MessagingException, UnsupportedEncodingException {

        // Final copies are taken because the anonymous Authenticator below can only capture final
        // variables.
        final FHAccountInfo accountInfo = account;
        final FHServerInfo serverInfo = server;

        Properties props = new Properties();
        props.put("mail.smtp.host", serverInfo.getHost());
        props.put("mail.smtp.port", serverInfo.getPort());
        // touser turns on SMTP AUTH; without it the Authenticator is never asked for credentials.
        if (touser) {
            props.put("mail.smtp.auth", "true");
        }
        // With sendpartial, valid recipients still get the mail when the server rejects some
        // addresses; the send then throws SendFailedException.
        props.put("mail.smtp.sendpartial", "true");
        // The read timeout is 60 s and the connect timeout 10 s, both in milliseconds, so an
        // unreachable server fails instead of blocking forever.
        props.put("mail.smtp.timeout", "60000");
        props.put("mail.smtp.connectiontimeout", "10000");
        if (serverInfo.isSsl()) {
            props.put("mail.smtp.socketFactory.port", serverInfo.getPort());
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");
            props.put("mail.smtp.ssl.checkserveridentity", "true");
        }
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(accountInfo.getUser(), accountInfo.getPassword());
            }
        });

        // MyMessage keeps the Message-ID chosen by the caller instead of the one JavaMail would
        // generate on saveChanges.
        Message mimeMessage = new MyMessage(session, message.getMessageId());

        mimeMessage.setSubject(message.getSubject());
        // toDate falls back to the current time for an empty or badly formed date, so the Date
        // header is always set.
        mimeMessage.setSentDate(toDate(message.getSendDate()));
        InternetAddress from = toInternetAddress(message.getFrom());
        mimeMessage.setFrom(from);

        InternetAddress[] to = toInternetAddressArray(message.getTo());
        if (to != null) {
            mimeMessage.setRecipients(Message.RecipientType.TO, to);
        }
        InternetAddress[] cc = toInternetAddressArray(message.getCc());
        if (cc != null) {
            mimeMessage.setRecipients(Message.RecipientType.CC, cc);
        }
        InternetAddress[] bcc = toInternetAddressArray(message.getBcc());
        if (bcc != null) {
            mimeMessage.setRecipients(Message.RecipientType.BCC, bcc);
        }

        int priority = message.getPriority();
        // The priority number goes out as text, which is the form getPriority parses first on the
        // receiving side.
        mimeMessage.setHeader("X-Priority", "" + priority);// 设置邮件优先级

        boolean hasReplySign = message.isHasReplySign();
        if (hasReplySign) {// 设置邮件已读回执
            // The header is added with an empty value; only its presence is what getReplySign
            // checks when reading.
            mimeMessage.setHeader("Disposition-Notification-To", "");
        }

        MimeBodyPart textMimeBodyPart;
        String bodyTextStr = message.getBodyText();
        String bodyHtmlStr = message.getBodyHtml();
        textMimeBodyPart = new MimeBodyPart();
        // Only one body part is sent: plain text wins when present, and HTML is used only when
        // there is no text. Both arrive base64-encoded and are decoded as UTF-8 before they are
        // attached.
        if (!TextUtils.isEmpty(bodyTextStr)) {
            byte[] bs = FHBase64.decodeBase64(bodyTextStr.getBytes());
            bodyTextStr = new String(bs, "utf-8");

            textMimeBodyPart.setText(bodyTextStr, "utf-8");
        } else if (!TextUtils.isEmpty(bodyHtmlStr)) {
            byte[] bs = FHBase64.decodeBase64(bodyHtmlStr.getBytes());
            bodyHtmlStr = new String(bs, "utf-8");

            textMimeBodyPart.setContent(bodyHtmlStr, "text/html;charset=utf-8");
        } else {
            // A message with neither body still gets an empty text part, so the multipart below
            // always has its first part.
            textMimeBodyPart.setText("");
        }

        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(textMimeBodyPart);// 添加正文部分
        List<FHAttachmentInfo> attachmentInfoList = message.getAttachments();
        if ((attachmentInfoList != null) && (attachmentInfoList.size() > 0)) {// 添加附件部分
            int size = attachmentInfoList.size();
            for (int i = 0; i < size; i++) {
                MimeBodyPart mimeBodyPart = new MimeBodyPart();// 创建新的节点
                String filePath = attachmentInfoList.get(i).getFilePath();
                // Attachment paths from the script side are resolved against the app's storage,
                // the same way saveFile resolves its target.
                filePath = FHFileUtil.getFilePath(filePath, FHApplicationInfoManager.spriteAppId, context);
                File file = new File(filePath);
                if (!file.exists()) {
                    // A missing file is skipped without an error, so the mail goes out with fewer
                    // attachments than requested.
                    continue;
                }
                FileDataSource fileDataSource = new FileDataSource(file);// 得到数据源
                DataHandler dataHandler = new DataHandler(fileDataSource);// 初始化数据源
                mimeBodyPart.setDataHandler(dataHandler);// 设定附件的数据处理器
                // The file name is RFC 2047-encoded when needed, so non-ASCII names survive in
                // headers; getAttachments decodes them with MimeUtility.decodeText on the way
                // back.
                String encodeAttachmentStr = MimeUtility.encodeText(dataHandler.getName());
                mimeBodyPart.setFileName(encodeAttachmentStr);// 设定附件的文件名
                multipart.addBodyPart(mimeBodyPart);// 将附件添加到"节点"
            }
            multipart.setSubType("mixed");
        }
        mimeMessage.setContent(multipart);// 设置邮件内容
        // saveChanges builds the final MIME headers and calls updateMessageID, which MyMessage
        // overrides.
        mimeMessage.saveChanges();

        // Transport.send opens a connection with the session's properties and Authenticator and
        // closes it when done; it throws MessagingException on failure.
        Transport.send(mimeMessage);
    }

    /**
     * 把时间字符串解析成时间
     *
     * @param time yyyy-MM-dd HH:mm:ss
     * @return sentDate
     */
    private static Date toDate(String time) {
        // Parses the "yyyy-MM-dd HH:mm:ss" form used by the receive path in the device's local
        // time zone. Any shape other than two space-separated parts of three fields each falls
        // back to the current time.
        Date sentDate;
        if (TextUtils.isEmpty(time)) {
            sentDate = new Date();
        } else {
            time = time.trim();
            String spaceKey = " ";
            String[] times = time.split(spaceKey);// 按空格来分隔
            if (times.length != 2) {
                sentDate = new Date();
            } else {
                String YMD = times[0].trim();
                String HMS = times[1].trim();
                String yearKey = "-";
                String[] date = YMD.split(yearKey);// 按-来分隔
                String clockKey = ":";
                String[] clock = HMS.split(clockKey);// 按:来分隔
                if ((date.length != 3) || (clock.length != 3)) {
                    sentDate = new Date();
                } else {
                    int year = FHNumberUtil.parseToInt(date[0]);
                    // Calendar months start at zero, so a month field of 1 becomes 0 and 12
                    // becomes 11.
                    int month = FHNumberUtil.parseToInt(date[1]) - 1;
                    int day = FHNumberUtil.parseToInt(date[2]);
                    int hour = FHNumberUtil.parseToInt(clock[0]);
                    int minute = FHNumberUtil.parseToInt(clock[1]);
                    int seconds = FHNumberUtil.parseToInt(clock[2]);
                    Calendar camera = Calendar.getInstance();
                    // Only the six fields are set. Values that FHNumberUtil.parseToInt cannot turn
                    // into a proper number are still passed on, and the lenient Calendar rolls
                    // out-of-range ones over.
                    camera.set(year, month, day, hour, minute, seconds);
                    sentDate = camera.getTime();
                }
            }
        }

        return sentDate;
    }

    /**
     * 把 FHMailAddressInfo 转换转为 InternetAddress
     *
     * @param addressInfo addressInfo
     * @return addressInfo
     */
    private static InternetAddress toInternetAddress(FHMailAddressInfo addressInfo)
            throws UnsupportedEncodingException {
        // The three-argument constructor RFC 2047-encodes the display name in UTF-8, so non-ASCII
        // names survive in the From header; null input gives null.
        return addressInfo != null ? new InternetAddress(addressInfo.getAddress(), addressInfo.getPersonal(),
                "utf-8") : null;
    }

    /**
     * 把 FHMailAddressInfo[] 转换转为 InternetAddress[]
     *
     * @param addressInfoArray addressInfoArray
     * @return addressInfo
     */
    private static InternetAddress[] toInternetAddressArray(FHMailAddressInfo[] addressInfoArray)
            throws UnsupportedEncodingException {
        // A null or empty input gives null, not an empty array, and sendMessage checks for null to
        // skip that recipient type.
        InternetAddress[] addresss = null;
        if ((addressInfoArray != null) && (addressInfoArray.length > 0)) {
            addresss = new InternetAddress[addressInfoArray.length];
            int index = 0;
            for (FHMailAddressInfo addressInfo : addressInfoArray) {
                addresss[index++] = new InternetAddress(addressInfo.getAddress(), addressInfo.getPersonal(),
                        "utf-8");
            }
        }
        return addresss;
    }

    /**
     * 把 InternetAddress[] 转换转为 FHMailAddressInfo[]
     *
     * @param internetAddresses internetAddresses
     * @return addressInfo
     */
    private static FHMailAddressInfo[] fromInternetAddressArray(InternetAddress[] internetAddresses) {
        // Same null-for-empty rule as toInternetAddressArray, so messages with no CC or BCC keep
        // null fields.
        FHMailAddressInfo[] addressInfoArr = null;
        if ((internetAddresses != null) && (internetAddresses.length > 0)) {
            addressInfoArr = new FHMailAddressInfo[internetAddresses.length];
            int index = 0;
            for (InternetAddress internetAddress : internetAddresses) {
                FHMailAddressInfo addressInfo = new FHMailAddressInfo(internetAddress.getPersonal(), internetAddress
                        .getAddress());
                addressInfoArr[index++] = addressInfo;
            }
        }
        return addressInfoArr;
    }

    /**
     * 把 FHMailAddressInfo[] 转换转为 JSONArray
     *
     * @param addressInfoArray addressInfoArray
     * @return JSONArray
     */
    private static JSONArray toAddressJSONArray(FHMailAddressInfo[] addressInfoArray) {
        // Unlike the two converters above, this always returns an array, empty for null input, so
        // the JSON never has a null list.
        JSONArray addresss = new JSONArray();
        if ((addressInfoArray != null) && (addressInfoArray.length > 0)) {
            for (FHMailAddressInfo addressInfo : addressInfoArray) {
                JSONObject jsonObject = new JSONObject();
                FHJsonUtil.putString(jsonObject, "name",
                        checkNullString(addressInfo.getPersonal()));
                FHJsonUtil.putString(jsonObject, "address",
                        checkNullString(addressInfo.getAddress()));
                addresss.put(jsonObject);
            }
        }
        return addresss;
    }

    /**
     * 根据 JSONArray 获取 FHMailAddressInfo[]
     *
     * @param addressArray addressArray
     * @return FHMailAddressInfo[]
     */
    private static FHMailAddressInfo[] fromAddressJSONArray(JSONArray addressArray) {
        FHMailAddressInfo[] addressInfoArr = null;
        if ((addressArray != null) && (addressArray.length() > 0)) {
            addressInfoArr = new FHMailAddressInfo[addressArray.length()];
            for (int i = 0; i < addressArray.length(); i++) {
                // Each element is read as an object with "name" and "address"; elements without
                // those keys give entries with empty fields.
                JSONObject jsonObject = FHJsonUtil.getJSONObject(addressArray, i);
                String person = FHJsonUtil.getString(jsonObject, "name");// 别名
                String address = FHJsonUtil.getString(jsonObject, "address");// 邮箱地址
                FHMailAddressInfo addressInfo = new FHMailAddressInfo(person, address);
                addressInfoArr[i] = addressInfo;
            }
        }

        return addressInfoArr;
    }

    /**
     * 检查 str 是否为 null
     *
     * @param str str
     * @return str是否为null，是返回""，否直接返回str
     */
    static String checkNullString(String str) {
        // Used to keep nulls out of JSON strings; it returns "" for null and the same reference
        // otherwise.
        return str == null ? "" : str;
    }

    /**
     * 自定义 message-id
     */
    private static class MyMessage extends MimeMessage {
        private String messageId;

        MyMessage(Session session, String messageId) {
            super(session);
            this.messageId = messageId;
        }

        /**
         * MimeMessage.saveChanges calls this while updating headers. Overriding it keeps the given
         * ID, and when no ID was given no Message-ID header is set here at all.
         */
        @Override
        protected void updateMessageID() throws MessagingException {
            if (!TextUtils.isEmpty(messageId)) {
                setHeader("Message-ID", messageId);
            }
        }
    }

    /************************************* 邮件附件上传、邮件正式发送【企业邮箱】 *************************************/

    /**
     * 获取 文件上传数据
     *
     * @param tokenId            tokenId
     * @param account            account
     * @param attachmentNameEcde attachmentNameEcde
     * @param attachmentInfoEcde attachmentInfoEcde
     * @return 文件上传数据
     */
    private static JSONArray getDataFromFileUploaded(String tokenId, FHAccountInfo account, String attachmentNameEcde,
                                                     String attachmentInfoEcde) {
        // The request body is a list of name/value pairs in a fixed order: format, version,
        // method, session token, account, then the encoded attachment name and encoded file
        // content.
        JSONArray data = new JSONArray();

        JSONObject formatJO = new JSONObject();
        FHJsonUtil.putString(formatJO, "name", "format");
        FHJsonUtil.putString(formatJO, "value", "json");
        data.put(formatJO);

        JSONObject vJO = new JSONObject();
        FHJsonUtil.putString(vJO, "name", "v");
        FHJsonUtil.putString(vJO, "value", "1.0");
        data.put(vJO);

        JSONObject methodJO = new JSONObject();
        FHJsonUtil.putString(methodJO, "name", "method");
        FHJsonUtil.putString(methodJO, "value", "mapps.seg.usermail.attachupload");
        data.put(methodJO);

        JSONObject tokenIdJO = new JSONObject();
        FHJsonUtil.putString(tokenIdJO, "name", "mpsession");
        // The token comes from FHServerInfo and is sent as the session field of every gateway
        // request.
        FHJsonUtil.putString(tokenIdJO, "value", tokenId);
        data.put(tokenIdJO);

        JSONObject userJO = new JSONObject();
        FHJsonUtil.putString(userJO, "name", "mailaccount");
        FHJsonUtil.putString(userJO, "value", account.getUser());
        data.put(userJO);

        JSONObject attachNameJO = new JSONObject();
        FHJsonUtil.putString(attachNameJO, "name", "attachname");
        FHJsonUtil.putString(attachNameJO, "value", attachmentNameEcde);
        data.put(attachNameJO);

        JSONObject attachInfoJO = new JSONObject();
        FHJsonUtil.putString(attachInfoJO, "name", "attachinfo");
        FHJsonUtil.putString(attachInfoJO, "value", attachmentInfoEcde);
        data.put(attachInfoJO);

        return data;
    }

    /**
     * 获取 邮件信息数据
     *
     * @param tokenId                   tokenId
     * @param salt                      salt
     * @param account                   account
     * @param messageInfo               messageInfo
     * @param attachmentList            attachmentList
     * @param networkAttachmentInfoList 网络附件集合
     * @return 邮件发送数据
     */
    private static JSONArray getDataFromMsgSent(String tokenId, String salt, FHAccountInfo account,
                                                FHBasicMessageInfo messageInfo,
                                                List<String> attachmentList,
                                                List<FHNetworkAttachmentInfo> networkAttachmentInfoList) {
        // Builds the send request in the same name/value form as the upload request. Every field
        // that holds mail content (sender, recipients, subject, body, attachments) is AES-encoded
        // with the server's salt.
        JSONArray data = new JSONArray();

        JSONObject formatJO = new JSONObject();
        FHJsonUtil.putString(formatJO, "name", "format");
        FHJsonUtil.putString(formatJO, "value", "json");
        data.put(formatJO);

        JSONObject vJO = new JSONObject();
        FHJsonUtil.putString(vJO, "name", "v");
        FHJsonUtil.putString(vJO, "value", "1.0");
        data.put(vJO);

        JSONObject methodJO = new JSONObject();
        FHJsonUtil.putString(methodJO, "name", "method");
        FHJsonUtil.putString(methodJO, "value", "mapps.seg.usermail.sent");
        data.put(methodJO);

        JSONObject tokenIdJO = new JSONObject();
        FHJsonUtil.putString(tokenIdJO, "name", "mpsession");
        FHJsonUtil.putString(tokenIdJO, "value", tokenId);
        data.put(tokenIdJO);

        JSONObject userJO = new JSONObject();
        FHJsonUtil.putString(userJO, "name", "mailaccount");
        FHJsonUtil.putString(userJO, "value", account.getUser());
        data.put(userJO);

        JSONObject fromJO = new JSONObject();
        String nameStr = messageInfo.getFrom().getPersonal();
        String addressStr = messageInfo.getFrom().getAddress();
        // The sender goes out as "name <address>", the usual form of a single mailbox.
        String str = nameStr + " <" + addressStr + ">";
        String strEcde = aesBase64Encode(salt, str);
        FHJsonUtil.putString(fromJO, "name", "mailfrom");
        FHJsonUtil.putString(fromJO, "value", checkNullString(strEcde));
        data.put(fromJO);

        JSONObject toJO = new JSONObject();
        // getReceiversEcde returns null for no recipients, which checkNullString turns into "" so
        // the field is always present.
        String toStr = getReceiversEcde(messageInfo.getTo(), salt);
        FHJsonUtil.putString(toJO, "name", "mailto");
        FHJsonUtil.putString(toJO, "value", checkNullString(toStr));
        data.put(toJO);

        JSONObject ccJO = new JSONObject();
        String ccStr = getReceiversEcde(messageInfo.getCc(), salt);
        FHJsonUtil.putString(ccJO, "name", "mailcc");
        FHJsonUtil.putString(ccJO, "value", checkNullString(ccStr));
        data.put(ccJO);

        JSONObject bccJO = new JSONObject();
        String bccStr = getReceiversEcde(messageInfo.getBcc(), salt);
        FHJsonUtil.putString(bccJO, "name", "mailbcc");
        FHJsonUtil.putString(bccJO, "value", checkNullString(bccStr));
        data.put(bccJO);

        JSONObject subjectJO = new JSONObject();
        String subject = messageInfo.getSubject();
        subject = aesBase64Encode(salt, subject);
        FHJsonUtil.putString(subjectJO, "name", "subject");
        FHJsonUtil.putString(subjectJO, "value", subject);
        data.put(subjectJO);

        JSONObject mailbodytypeJO = new JSONObject();
        boolean isEmptyBodyHtml = isEmptyBodyHtml(messageInfo);
        FHJsonUtil.putString(mailbodytypeJO, "name", "bodytype");
        // bodytype 1 means the plain-text body is sent and 2 the HTML body; HTML is chosen
        // whenever it is non-empty.
        FHJsonUtil.putString(mailbodytypeJO, "value", isEmptyBodyHtml ? "1" : "2");
        data.put(mailbodytypeJO);

        JSONObject mailbodyJO = new JSONObject();
        String body;
        if (isEmptyBodyHtml) {
            body = messageInfo.getBodyText();
        } else {
            body = messageInfo.getBodyHtml();
        }
        String bodyEcde = "";
        if (!TextUtils.isEmpty(body)) {
            // The body arrives base64-encoded from jsonToBasicMessageInfo. It is decoded first so
            // the AES step encrypts the real text, not its base64 form.
            body = FHCodeUtil.base64Decode(body);// 先将mailBody做base64解码，再进行aes编码
            bodyEcde = aesBase64Encode(salt, body);
        }
        FHJsonUtil.putString(mailbodyJO, "name", "mailbody");
        FHJsonUtil.putString(mailbodyJO, "value", checkNullString(bodyEcde));
        data.put(mailbodyJO);

        JSONObject priorityJO = new JSONObject();
        FHJsonUtil.putString(priorityJO, "name", "priority");
        FHJsonUtil.putString(priorityJO, "value", messageInfo.getPriority() + "");
        data.put(priorityJO);

        JSONObject readreplyJO = new JSONObject();
        FHJsonUtil.putString(readreplyJO, "name", "readreply");
        FHJsonUtil.putString(readreplyJO, "value", messageInfo.isHasReplySign() ? "1" : "0");
        data.put(readreplyJO);

        JSONObject recvtypeJO = new JSONObject();
        FHJsonUtil.putString(recvtypeJO, "name", "recvtype");
        // receiveType and sendType are sent as given, with defaults of IMAP4 and 1 from
        // jsonToBasicMessageInfo.
        FHJsonUtil.putString(recvtypeJO, "value", messageInfo.getReceiveType() + "");
        data.put(recvtypeJO);

        JSONObject sendtypeJO = new JSONObject();
        FHJsonUtil.putString(sendtypeJO, "name", "sendtype");
        FHJsonUtil.putString(sendtypeJO, "value", messageInfo.getSendType() + "");
        data.put(sendtypeJO);

        JSONObject attachmentsJO = new JSONObject();
        // The attachment list is built as a JSON string and then encrypted as a whole, so the
        // network mail uids inside it are encrypted twice.
        String attachments = getAttachments(salt, attachmentList, networkAttachmentInfoList);
        String attachmentsEcde = aesBase64Encode(salt, attachments);
        FHJsonUtil.putString(attachmentsJO, "name", "attachments");
        FHJsonUtil.putString(attachmentsJO, "value", attachmentsEcde);
        data.put(attachmentsJO);

        return data;
    }

    /**
     * 获取收件人
     *
     * @param addressInfoArray 地址信息数组
     * @param salt             salt
     * @return 收件人
     */
    private static String getReceiversEcde(FHMailAddressInfo[] addressInfoArray, String salt) {
        // Joins every address as "name <address>," and cuts off the final comma before encrypting.
        // For example two recipients give "A <a>,B <b>". Null or empty input returns null.
        String receiversEcde = null;

        if ((addressInfoArray != null) && (addressInfoArray.length > 0)) {
            StringBuilder bufferR = new StringBuilder();
            for (FHMailAddressInfo addressInfo : addressInfoArray) {
                String personal = addressInfo.getPersonal();
                String address = addressInfo.getAddress();
                String str = personal + " <" + address + ">,";
                bufferR.append(str);
            }

            String receivers = bufferR.toString();
            receivers = receivers.substring(0, receivers.length() - 1);
            receiversEcde = aesBase64Encode(salt, receivers);
        }

        return receiversEcde;
    }

    /**
     * 是否为空 message-html
     *
     * @param messageInfo messageInfo
     * @return 是否为空 message-html
     */
    private static boolean isEmptyBodyHtml(FHBasicMessageInfo messageInfo) {
        String bodyHtml = messageInfo.getBodyHtml();
        return TextUtils.isEmpty(bodyHtml);
    }

    /**
     * 获取 附件字符串
     *
     * @param salt                      salt
     * @param attachmentIds             附件id集合
     * @param networkAttachmentInfoList 网络附件信息集合
     * @return 获取 附件字符串
     */
    private static String getAttachments(String salt, List<String> attachmentIds,
                                         List<FHNetworkAttachmentInfo> networkAttachmentInfoList) {
        // Uploaded files become entries with attachtype 1 and the id returned by the upload.
        // Server-side attachments become attachtype 2 with an encrypted mail uid, the plain
        // attachment name and the order number as a string.
        JSONArray jsonArray = new JSONArray();

        if ((attachmentIds != null) && (attachmentIds.size() > 0)) {
            JSONObject tempJA;
            for (String attachmentId : attachmentIds) {
                tempJA = new JSONObject();
                FHJsonUtil.putInt(tempJA, "attachtype", 1);
                FHJsonUtil.putString(tempJA, "attachid",
                        checkNullString(attachmentId));
                jsonArray.put(tempJA);
            }
        }

        if ((networkAttachmentInfoList != null) && (networkAttachmentInfoList.size() > 0)) {
            JSONObject networkAttachmentJO;
            for (FHNetworkAttachmentInfo networkAttachmentInfo : networkAttachmentInfoList) {
                networkAttachmentJO = new JSONObject();
                FHJsonUtil.putInt(networkAttachmentJO, "attachtype", 2);
                FHJsonUtil.putString(networkAttachmentJO, "mailuid",
                        checkNullString(aesBase64Encode(salt, networkAttachmentInfo.getUid())));
                FHJsonUtil.putString(networkAttachmentJO, "attachname",
                        checkNullString(networkAttachmentInfo.getAttachmentName()));
                FHJsonUtil.putString(networkAttachmentJO, "attachorder",
                        "" + networkAttachmentInfo.getAttachmentOrder());
                jsonArray.put(networkAttachmentJO);
            }
        }

        JSONObject jsonObject = new JSONObject();
        FHJsonUtil.putJsonArray(jsonObject, "attachments", jsonArray);

        // The array is wrapped in {"attachments": [...]} before being turned into a string; with
        // no attachments of either kind the result is {"attachments":[]}.
        return jsonObject.toString();
    }

    /**
     * AES-Base64编码
     *
     * @param salt 特定id的salt
     * @param src  原文
     * @return AES - Base64编码，失败时返回原文
     */
    private static String aesBase64Encode(String salt, String src) {
        // Any encoding error is swallowed and the original text is returned unchanged, so a field
        // may go out unencrypted instead of failing the request.
        try {
            src = FHCodeUtil.aesBase64Encode(salt, src);
        } catch (Exception e) {
            // do nothing
        }

        return src;
    }


    /**
     * 上传文件
     *
     * @param serverInfo      serverInfo
     * @param accountInfo     accountInfo
     * @param localAttachList localAttachList
     * @param result          result
     * @param context         context
     * @param scriptInstance  scriptInstance
     */
    static void uploadFiles(final FHServerInfo serverInfo, final FHAccountInfo accountInfo,
                            final List<FHAttachmentInfo> localAttachList, final JSONArray result, final Context context, final FHJScriptInstance scriptInstance) {
        // A one-element array lets the anonymous callback write the response code into a variable
        // it could not otherwise change.
        final int[] code = {0};
        final JSONObject obj = new JSONObject();

        try {
            FHHttpRequest httpRequest;
            httpRequest = new FHHttpRequest(1, serverInfo.getUrl());
            httpRequest.scriptInstance = scriptInstance;
            // Uploads one file per call: the first list entry is sent, and the response handler
            // calls uploadFiles again for the rest. The chain ends when the list is empty or a
            // step fails.
            if (localAttachList != null && localAttachList.size() > 0) {
                FHAttachmentInfo mailAttachmentInfo = localAttachList.get(0);
                String encodeAttachmentStr = FHCodeUtil.aesBase64Encode(serverInfo.getSalt(),
                        mailAttachmentInfo.getFileName());
                String filePath = FHFileUtil.getFilePath(mailAttachmentInfo.getFilePath(),
                        FHApplicationInfoManager.spriteAppId, context);
                InputStream inputStream = new FileInputStream(filePath);
                byte[] attachBase64Bt = readBytes(inputStream);
                // The whole file is read into memory and AES-encoded with the salt, as is its
                // name, before being placed in the request fields.
                String encodeFileAttachStr = FHCodeUtil.aesBase64Encode(serverInfo.getSalt(), attachBase64Bt);

                JSONObject tempJO = FHJsonUtil.string2JsonObject("");
                FHJsonUtil.putString(tempJO, "method", "POST");
                FHJsonUtil.putBoolean(tempJO, "isBlock", true);
                FHJsonUtil.putJsonArray(tempJO, "data", getDataFromFileUploaded(
                        serverInfo.getToken(),
                        accountInfo, encodeAttachmentStr, encodeFileAttachStr));

                httpRequest.send(tempJO, new HttpRequestCallback() {
                    @Override
                    public void onResponse(Response response) {
                        JSONObject resJson = new JSONObject();
                        if (response.isSuccessful()) {
                            try {
                                String resText = response.body().string();
                                resJson = FHJsonUtil.string2JsonObject(resText);
                                // The first entry is removed on every successful HTTP response,
                                // before the code is checked, so a rejected file is also gone from
                                // the list.
                                localAttachList.remove(0);
                                code[0] = FHJsonUtil.getInt(resJson, "code", 0);
                            } catch (IOException e) {

                            }
                        }

                        // Only code 1 continues the chain: the server's response is appended to
                        // result and the next file is sent. When all files succeed, result holds
                        // one response per file and the last call only sets the done flag.
                        if ((code[0]) == 1) {
                            result.put(resJson);

                            uploadFiles(serverInfo, accountInfo, localAttachList, result, context, scriptInstance);
                        } else {
                            // On a stop, a {"code": n} object is appended after any earlier
                            // successful responses, so the last element of result tells how the
                            // chain ended.
                            FHJsonUtil.putInt(obj, "code", code[0]);
                            result.put(obj);
                            mFileUploadingDone = true;
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A transport failure is reported the same way as a rejected upload, with
                        // code 0, and ends the chain.
                        FHJsonUtil.putInt(obj, "code", 0);
                        result.put(obj);
                        mFileUploadingDone = true;
                    }


                });
            } else {
                mFileUploadingDone = true;
            }
        } catch (Exception e) {
            FHJsonUtil.putInt(obj, "code", 0);
            result.put(obj);
            mFileUploadingDone = true;
            // A failure before the request is sent, such as a missing file, also ends the chain
            // with code 0. The progress bar is hidden explicitly in this case.
            FHConnectManager.getInstance().hideProgressBar();
        }

    }

    /**
     * Posts the prepared send request to the gateway and always reports through callback: code 0
     * when the server answers with code 1, and -2 for any other answer, a transport failure or an
     * exception while building the request.
     */
    static void sendMPlusMessage(final FHServerInfo serverInfo, final FHAccountInfo accountInfo,
                                 final FHBasicMessageInfo messageInfo, List<String> attachmentIds,
                                 final List<FHNetworkAttachmentInfo> attachmentList,
                                 final JSONObject result, final int callbackId, final FHMailComponent mailComponent,
                                 final Activity activity, final FHJScriptInstance scriptInstance) {
        FHHttpRequest httpRequest = null;
        try {
            httpRequest = new FHHttpRequest(1, serverInfo.getUrl());
            httpRequest.scriptInstance = scriptInstance;
            JSONObject tempJO = FHJsonUtil.string2JsonObject("");
            FHJsonUtil.putString(tempJO, "method", "POST");
            FHJsonUtil.putBoolean(tempJO, "isBlock", true);
            // attachmentIds are the ids returned by earlier uploadFiles calls, and attachmentList
            // holds attachments already on the server.
            FHJsonUtil.putJsonArray(tempJO, "data", getDataFromMsgSent(
                    serverInfo.getToken(),
                    serverInfo.getSalt(), accountInfo,
                    messageInfo, attachmentIds, attachmentList));
            httpRequest.send(tempJO, new HttpRequestCallback() {
                @Override
                public void onResponse(Response response) {
                    // code starts at 0, so an unsuccessful HTTP status or an unreadable body
                    // counts as a failure.
                    int code = 0;
                    if (response.isSuccessful()) {
                        try {
                            String resText = response.body().string();

                            JSONObject resJson = FHJsonUtil.string2JsonObject(resText);
                            code = FHJsonUtil.getInt(resJson, "code", 0);
                        } catch (IOException e) {

                        }
                    }


                    // The server's code 1 is mapped to 0 for the script side and anything else to
                    // -2, so callers only ever see those two values.
                    if (code != 1) {
                        FHJsonUtil.putInt(result, "code", -2);
                    } else {
                        FHJsonUtil.putInt(result, "code", 0);
                    }

                    // The result object passed in is filled in and handed back, so the caller's
                    // own JSON can carry extra fields through to the callback.
                    callback(callbackId, result, mailComponent, activity);
                }

                @Override
                public void onFailure(Exception e) {
                    FHJsonUtil.putInt(result, "code", -2);
                    callback(callbackId, result, mailComponent, activity);
                }


            });
        } catch (Exception e) {
            FHJsonUtil.putInt(result, "code", -2);
            callback(callbackId, result, mailComponent, activity);
            // Only the exception path hides the progress bar here.
            FHConnectManager.getInstance().hideProgressBar();
        }

    }

    static void callback(final int callbackId, final JSONObject result, final FHMailComponent mailComponent,
                         final Activity activity) {
        // The result is delivered on the UI thread, because the HTTP callbacks above may run on a
        // network thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mailComponent.callBack(callbackId, new ParamObject(result));
            }
        });
    }
}
