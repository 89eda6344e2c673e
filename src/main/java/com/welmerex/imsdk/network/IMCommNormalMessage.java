/*
 * Models one chat message and converts it to and from a text form of unquoted key:value pairs.
 * fromJson fills the fields from a Gson JsonObject. toString(listener) builds the outgoing text,
 * and toString() builds a log-style text. When isencrypt is 1 and ContentParser reports MIME type
 * 1, both listener methods pass the content through EncryptAgent and report the result from its
 * callback. Otherwise they call the listener before returning. sort orders a list of messages by
 * msgid.
 */
package com.welmerex.imsdk.network;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.im.iminfo.EncryptAgent;
import com.welmerex.imsdk.network.impl.MsgApiImpl;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IMCommNormalMessage {
    /**
     * Shared by every instance. gson.toJson(String) returns a quoted JSON string literal, and
     * disabling HTML escaping keeps characters such as < > & unescaped inside it.
     */
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().disableInnerClassSerialization().create();
    public static final int TERMINALTYPE_UNKNOW = 0;
    public static final int TERMINALTYPE_PC = 1;
    public static final int TERMINALTYPE_MOBILE = 2;
    public static final int TERMINALTYPE_WEB = 3;

    public static final int SEND_SUCCESS = 0;
    public static final int SEND_SENDING = 1;// 发送中
    public static final int SEND_RECEIVER = 2;// 已获取
    public static final int SEND_RESEND = 3;
    public static final int SEND_FAILURE = -1;// 发送失败

    public static final int LOADSTATUS_UNLOAD = 0;
    public static final int LOADSTATUS_LOADING = 1;
    public static final int LOADSTATUS_SUCCESS = 2;
    public static final int LOADSTATUS_FAILURE = 3;


    /**
     * Sort key used by sort.
     */
    public long msgid;

    public long localseq;

    public int sender;

    /**
     * sender name
     */
    public String senderName;

    public int receiver;

    /**
     * receiver name
     */
    public String receiverName;

    public long group;

    /**
     * 群名称
     */
    public String groupName;

    public long time;

    public String mime;

    public String content = "";


    public String userdata;

    /**
     * Defaults to mobile. fromJson replaces it only when the JSON has a non-null terminalType.
     */
    public int terminalType = IMCommNormalMessage.TERMINALTYPE_MOBILE;

    public boolean isimconnect = true;

    public int privatemsg;

    /**
     * A value of 1 together with text MIME type 1 makes fromJson decrypt the content and
     * toString(listener) encrypt it.
     */
    public int isencrypt = 0;

    /**
     * fromJson sets this to 1 when decryption fails and to 0 when it succeeds.
     */
    public int decryptErr = 0;

    /**
     * Holds the ciphertext after fromJson replaces content with the decrypted text or with the
     * failure placeholder.
     */
    public String encryptContent = "";

    public int sendingStatus = SEND_SUCCESS; // 发送消息的状态

    public int loadingStatus = LOADSTATUS_UNLOAD;  // 加载语音的状态

    public boolean readed;


    public Object parsedObject;

    /**
     * Returns whichever party is not myId. For example, with sender 5 and receiver 9, myId 5 gives
     * 9 and any other myId gives 5.
     */
    public int getPeerId(int myId){
        if(myId == sender){
            return receiver;
        }else {
            return sender;
        }
    }

    /**
     * Leaves out localseq when it is 0, leaves out the names and userdata when they are null, and
     * writes type as the constant 3. String fields go through gson so that they appear quoted and
     * escaped.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder(256);
        sb.append("msgid:").append(msgid).append(",");
        sb.append("type:").append(3).append(",");
        if(localseq != 0){
            sb.append("localseq:").append(localseq).append(',');
        }
        sb.append("sender:").append(sender).append(',');
        if(senderName != null){
            sb.append("senderName:").append(gson.toJson(senderName)).append(',');
        }
        sb.append("receiver:").append(receiver).append(',');
        if(receiverName != null){
            sb.append("receiverName:").append(gson.toJson(receiverName)).append(',');
        }
        sb.append("group:").append(group).append(',');
        if(groupName != null){
            sb.append("groupName:").append(gson.toJson(groupName)).append(',');
        }
        sb.append("time:").append(time).append(',');
        // mime is placed between quotes without gson escaping, and a null mime becomes an empty
        // string.
        sb.append("mime:\"").append(mime == null ? "" : mime).append("\",");
        sb.append("content:");

        sb.append(gson.toJson(content));

        if(userdata != null){
            sb.append(",").append("userdata:");
            sb.append(gson.toJson(userdata));
        }
        sb.append(",");
        sb.append("privatemsg:").append(privatemsg);
        sb.append(",");
        sb.append("isencrypt:").append(isencrypt);
        sb.append(",");
        sb.append("terminalType:").append(terminalType);
        return sb.toString();
    }

    /**
     * Delivers the text through the listener instead of returning it. Unlike toString(), it leaves
     * out msgid and puts content last.
     */
    public void toString(FhImDataEncryptListener listener) {
        // mime type 1 is plain text, the only kind that gets encrypted
        if (this.isencrypt == 1 && 1 == ContentParser.getMimeType(this)) {
            // The encryption target is the group id when group is non-zero, otherwise the
            // receiver. For example, group 0 with receiver 42 gives "42".
            boolean isGroup = this.group == 0 ? false : true;
            String targetId = isGroup ? this.group + "" : this.receiver + "";
            EncryptAgent.getInstance().encryptText(isGroup, targetId, content, new FhImDataEncryptListener() {
                @Override
                public void onFailed(String msg) {
                    listener.onFailed(msg);
                }

                @Override
                public void onFinish(String msg) {
                    // The ciphertext is wrapped in quotes by hand so that the content field still
                    // reads as a quoted string, like the gson.toJson form on the plain path.
                    String content = "\"" + msg + "\"";
                    listener.onFinish(content2String(content));
                }
            });
        } else {
            listener.onFinish(content2String(gson.toJson(content)));
        }
    }

    /**
     * The content argument must already be quoted. Each field, including the last one before
     * content, ends with a comma, so content is appended with no separator after it.
     */
    private String content2String(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("type:").append(3).append(",");
        if(localseq != 0){
            sb.append("localseq:").append(localseq).append(',');
        }
        sb.append("sender:").append(sender).append(',');
        if(senderName != null){
            sb.append("senderName:").append(gson.toJson(senderName)).append(',');
        }
        sb.append("receiver:").append(receiver).append(',');
        if(receiverName != null){
            sb.append("receiverName:").append(gson.toJson(receiverName)).append(',');
        }
        sb.append("group:").append(group).append(',');
        if(groupName != null){
            sb.append("groupName:").append(gson.toJson(groupName)).append(',');
        }
        sb.append("time:").append(time).append(',');
        sb.append("mime:\"").append(mime == null ? "" : mime).append("\",");

        if(userdata != null){
            sb.append("userdata:").append(gson.toJson(userdata)).append(",");
        }
        sb.append("privatemsg:").append(privatemsg).append(",");
        sb.append("isencrypt:").append(isencrypt).append(",");
        sb.append("terminalType:").append(terminalType).append(",");
        sb.append("content:").append(content);

        return sb.toString();
    }

    /**
     * Fields whose keys are missing keep their current values. The exceptions are receiver and
     * group, which are reset to 0, and time, which is always read. Any exception is only logged,
     * and the decryption step below still runs with whatever was assigned before the failure.
     */
    public void fromJson(JsonObject encodedMsg, final FhImDataEncryptListener listener){
        try {
            if (encodedMsg.has("msgid")) {
                this.msgid = encodedMsg.get("msgid").getAsLong();
            }
            if (encodedMsg.has("localseq")) {
                // has() is true for a JSON null member, so a null value is checked for
                // explicitly.
                if (!encodedMsg.get("localseq").isJsonNull()) {
                    this.localseq = encodedMsg.get("localseq").getAsLong();
                } else {
                    this.localseq = 0;
                }
            }
            if (encodedMsg.has("sender")) {
                this.sender = encodedMsg.get("sender").getAsInt();
            }

            // The value is read as a string first, so an absent or empty receiver becomes 0
            // instead of being parsed. For example, "" gives 0 and "17" gives 17.
            String reciver = "";
            if (encodedMsg.has("receiver")) {
                reciver = encodedMsg.get("receiver").getAsString();
            }
            if (StringUtils.isNotEmpty(reciver)) {
                this.receiver = encodedMsg.get("receiver").getAsInt();
            } else {
                this.receiver = 0;
            }

            if (encodedMsg.has("receiverName")) {
                if (!encodedMsg.get("receiverName").isJsonNull()) {
                    this.receiverName = encodedMsg.get("receiverName").getAsString();
                } else {
                    this.receiverName = "";
                }
            }
            if (encodedMsg.has("senderName")) {
                if (!encodedMsg.get("senderName").isJsonNull()) {
                    this.senderName = encodedMsg.get("senderName").getAsString();
                } else {
                    this.senderName = "";
                }
            }

            // Same rule as receiver: an absent or empty group gives 0, and 0 marks a one-to-one
            // message elsewhere in this class.
            String groupStr = "";
            if (encodedMsg.has("group")) {
                groupStr = encodedMsg.get("group").getAsString();
            }
            if (StringUtils.isNotEmpty(groupStr)) {
                this.group = encodedMsg.get("group").getAsLong();
            } else {
                this.group = 0;
            }
            if (encodedMsg.has("groupName")) {
                if (!encodedMsg.get("groupName").isJsonNull()) {
                    this.groupName = encodedMsg.get("groupName").getAsString();
                } else {
                    this.groupName = "";
                }
            }

            // time is required. Without it, get returns null, the next call throws, and the catch
            // skips every field read after this one.
            this.time = encodedMsg.get("time").getAsLong();
            if (encodedMsg.has("mime")) {
                this.mime = encodedMsg.get("mime").getAsString();
            }

            if (encodedMsg.has("userdata")) {
                if (!encodedMsg.get("userdata").isJsonNull()) {
                    this.userdata = encodedMsg.get("userdata").getAsString();
                } else {
                    this.userdata = "";
                }

            }

            if (encodedMsg.has("terminalType") && !encodedMsg.get("terminalType").isJsonNull()) {
                this.terminalType = encodedMsg.get("terminalType").getAsInt();
            }
            if (encodedMsg.has("privatemsg")) {
                if (!encodedMsg.get("privatemsg").isJsonNull())

                    this.privatemsg = encodedMsg.get("privatemsg").getAsInt();

                else
                    this.privatemsg = 0;
            }
            if (encodedMsg.has("isencrypt") && !encodedMsg.get("isencrypt").isJsonNull()) {
                this.isencrypt = encodedMsg.get("isencrypt").getAsInt();
            }
            if (encodedMsg.has("content") && encodedMsg.get("content") != null) {
                this.content = encodedMsg.get("content").getAsString();
            }
        }catch (Exception e){
            ImLogUtil.getInstance().getLogger().d("---im消息解析失败---" + encodedMsg.toString());
        }

        // For a one-to-one message, decryption uses the other party as the target. The sender is
        // compared, as text, with the login name, and the receiver is chosen when they match.
        String peerId = (sender+"").equals(IMUtil.getMineLoginName())?receiver+"":sender+"";

        if(this.isencrypt == 1 && 1 == ContentParser.getMimeType(this)){
            // Each decryption request increments putNum, and each callback, success or failure,
            // increments outNum. The logged difference shows how many requests are still pending.
            MsgApiImpl.putNum++;
            ImLogUtil.getInstance().getLogger().d("EncryptAgent put -------------- :" + MsgApiImpl.putNum);
            EncryptAgent.getInstance().decryptText(group==0?false:true, group==0?peerId:group+"", this.content, new FhImDataEncryptListener() {

                @Override
                public void onFinish(String msg) {
                    MsgApiImpl.outNum++;
                    ImLogUtil.getInstance().getLogger().d("EncryptAgent out:" + MsgApiImpl.outNum);
                    decryptErr = 0;
                    encryptContent = content;
                    // The listener receives null, so the caller reads the plaintext from
                    // this.content.
                    content = msg;
                    listener.onFinish(null);
                }

                @Override
                public void onFailed(String msg) {
                    MsgApiImpl.outNum++;
                    ImLogUtil.getInstance().getLogger().d("EncryptAgent out: " + MsgApiImpl.outNum);
                    decryptErr = 1;
                    encryptContent = content;
                    // Content becomes a localized placeholder so that the UI has text to show. The
                    // listener message combines the target, that placeholder and the agent's
                    // error.
                    content = Utils.getString(R.string.im_encrypt_message_failed);
                    listener.onFailed("targetId : " + (group == 0 ? receiver : group) + ";content : " + content + ";" + msg);
                }


            });

        }else {
            // Messages that are unencrypted or not text complete here, before fromJson returns.
            listener.onFinish(null);
        }
    }


    /**
     * Sorts the list in place in ascending msgid order. For example, ids 3, 1, 2 become 1, 2, 3.
     * Collections.sort is stable, so messages with equal msgid keep their relative order.
     */
    public static void sort(List<IMCommNormalMessage> msgs) {
        Collections.sort(msgs, new Comparator<IMCommNormalMessage>() {
            @Override
            public int compare(IMCommNormalMessage lhs, IMCommNormalMessage rhs) {
                // The comparator compares explicitly instead of subtracting. A long difference
                // cast to int could overflow and return the wrong sign.
                if(lhs.msgid > rhs.msgid)
                    return 1;
                else if(lhs.msgid < rhs.msgid)
                    return -1;
                else
                    return 0;
            }

        });
    }

}
