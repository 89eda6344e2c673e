/*
 * A Serializable record for one IM message, holding its identity, sender and receiver, body, media
 * transfer state, read flags and encryption flags. The int constants name the codes stored in the
 * int fields. Constant values overlap across groups: 0 means send success, unread, personal,
 * public and not encrypted, so a code only has meaning together with the field it is stored in.
 * Every accessor stores and returns the value as given, except setOtherreadtime, which replaces
 * null with "0". decryptErr and encryptContent are public and have accessors as well, so they can
 * be changed either way.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * 消息的基本类
 */
@SuppressWarnings("serial")
public class YuntxBaseMsg implements Serializable {

    //发送状态
    public static final int ECMESSAGESTATE_SENDSUCCESS = 0;
    /**
     * Together with ECMESSAGESTATE_SENDSUCCESS above, these are the values for messagestate.
     * Failure is the only negative code, and the field defaults to 0, which is send success.
     */
    public static final int ECMESSAGESTATE_SENDINGORRECEIVE = 1;
    public static final int ECMESSAGESTATE_RECEIVESUCCESS = 2;
    public static final int ECMESSAGESTATE_FAILEDRESENDING = 3;
    public static final int ECMESSAGESTATE_SENDFAIL = -1;

    //消息内容类型
    public static final int MessageBodyType_Text = 1;//普通文本消息
    /**
     * Codes for messagebodytype, which defaults to 1 (text). No constants exist for 6 to 9, so a
     * value in that range has no name here.
     */
    public static final int MessageBodyType_Image = 2;//图片消息
    public static final int MessageBodyType_File = 3;//文件消息
    public static final int MessageBodyType_Voice = 4;//语音 消息
    public static final int MessageBodyType_Location = 5;//地理位置
    public static final int MessageBodyType_TipMessaged = 10;//短推送消息
    public static final int MessageBodyType_Friendmessage = 11;//好友申请消息
    public static final int MessageBodyType_Noticemessage = 12;//通知消息
    public static final int MessageBodyType_Video = 13;//小视频
    public static final int MessageBodyType_Circleemessage = 14;//圈子消息
    public static final int MessageBodyType_BigVideo = 15;
    public static final int MessageBodyType_CloudFile = 16;//云盘文件消息
    public static final int MessageBodyType_AllShare = 17;//共享文件消息
    public static final int MessageBodyType_SystemMessage = 18;//系统消息
    public static final int MessageBodyType_ChannelMessage = 19;
    public static final int MessageBodyType_TodoMessage = 20;//待办消息
    public static final int MessageBodyType_Emoji_Self = 21;//商城自定义表情
    public static final int MessageBodyType_Emoji_FH = 22;//飞会自定义表情
    public static final int MessageBodyType_VoiceCall = 23;//语音会议
    public static final int MessageBodyType_VideoCall = 24;//视频会议

    /**
     * Names the two values of the public decryptErr field.
     */
    public static final int DECRYPTOK = 0;//解密成功
    public static final int DECRYPTERR = 1;//解密失败

    /**
     * Values for privatemsg, which defaults to 0. PULIC_MSG further down has the same value.
     */
    public static final int PULIC_GROUP_MSG = 0;//公有群聊消息
    public static final int PRIVATE_MSG = 1;//私密消息

    /**
     * Values for isencrypt, which defaults to ISNOTENCRYPT.
     */
    public static final int ISENCRYPT = 1;//加密
    public static final int ISNOTENCRYPT = 0;//未加密

    /**
     * Integer codes for personal versus group, while this class itself records that distinction as
     * the boolean isGroup and does no conversion between the two.
     */
    public static final int PERSIONMSG = 0;//个人
    public static final int GROUPMSG = 1;//群组

    public static final int PULIC_MSG = 0;//公有消息
    /**
     * NOTSAVECLOULD pairs with HASSAVECLOULD below as the values of isSaveCloud, which starts at
     * 0.
     */
    public static final int NOTSAVECLOULD = 0;//默认不保存到私有云

    /**
     * Values for isplay. The field defaults to 1 (PLAYED), so a message counts as played unless it
     * is set to UNPLAY.
     */
    public static final int UNPLAY = 0;//未播放
    public static final int PLAYED = 1;//已播放

    /**
     * Values for isread. The field defaults to 1 (READED), so a message counts as read unless it
     * is set to UNREAD.
     */
    public static final int UNREAD = 0;//未阅读
    public static final int READED = 1;//已阅读

    public static final int HASSAVECLOULD = 1;//已经保存到云端

    /**
     * Values for mediadownloadstatus, which defaults to 0. Failure and cancel are the only two
     * negative codes.
     */
    public static final int ECMediaUnDownload = 0;//未下载
    public static final int ECMediaDownloading = 1;//正在下载
    public static final int ECMediaDownloadSuccessed = 2;//下载成功
    public static final int ECMediaDownloadFailure = -1;//下载失败
    public static final int ECMediaDownloadCancel = -2;//下载取消

    /**
     * Values for otherIsRead. They differ from UNREAD/READED above: here 1 is unread and 2 is
     * read, and 0 means no status.
     */
    public static final int MSGOTHER_NONE = 0;//无状态
    public static final int MSGOTHER_UNREAD = 1;//未读
    public static final int MSGOTHER_READ = 2;//已读

    /**
     * Has no initializer, so it stays 0 until set_id is called.
     */
    private int _id;
    private boolean isGroup = false;//是否是群 是 true
    private String messageid = "";//消息id
    private String sessionid = "";//会话id
    private String sessionname = "";//会话名称
    private String from = "";//发送人account
    private String sendername = "";//发送人昵称
    private String to = "";//接收人
    /**
     * Stays 0 until set, since it has no initializer.
     */
    private long timestamp;//消息发送时间
    private int messagebodytype = 1;//消息类型 （默认文本） 具体定义看属性
    private int messagestate = 0;//发送状态 （默认成功） 具体定义看属性
    private String text = "";//消息内容 (文本，地址文本)
    private String filename = "";//文件名称
    /**
     * Kept as a String, while the bytes already transferred are kept as the long loadedsize.
     */
    private String filelength = "";//文件长度
    private String localpath = "";//本地路径
    private String remotepath = "";//服务器路径
    private int mediadownloadstatus = 0;//媒体文件下载状态 默认0 具体定义看属性
    /**
     * Stored as given; no range is enforced by this class.
     */
    private float progress = 0;//上传和下载的媒体文件进度
    private String duration = "";//语音文件的时长 单位秒
    private int isplay = 1;//是否播放 默认1播放 0 没有播放
    private int isread = 1;//是否阅读，默认1 已阅读 0 未阅读
    private int thumbnaildownloadstatus = 0;//小视频录制才用到 缩略图是否下载
    private String thumbnaillocalpath = "";//小视频录制才用到 缩略图的本地路径
    private String thumbnailremotepath = "";//小视频录制才用到 缩略图的服务器路径
    private String userdata = "";//消息扩充字段
    /**
     * Holds one of the MSGOTHER_ codes, starting at MSGOTHER_NONE.
     */
    private int otherIsRead = 0;//对方是否已经阅读
    private int fileIsRead = 0;//文件是否阅读
    /**
     * Defaults to 1, unlike the other read-related flags, which default to 0.
     */
    private int isServerRead = 1;//是否默认同步到服务器已读
    private int privatemsg = 0;//是否是私密消息
    private int isencrypt = 0;//是否加密消息
    /**
     * Starts as "", but setOtherreadtime turns null into "0", so a value that was never set and a
     * value set to null read back differently.
     */
    private String otherreadtime = "";//对方阅读时间
    private int isSaveCloud = 0;//是否已经保存到私有云 默认 0 未保存
    private long loadedsize = 0;//已传输数据大小
    private int terminaltype = 0;//对方终端类型 0为各种pc端，1为移动端
    private String fhimLocReqId="";//记录FhImLocation中对应的reqId

    /**
     * encrypt消息解密时的错误
     * 0为正常，1为解密错误
     **/
    public int decryptErr = 0;

    /**
     * encrypt消息解密前的原始内容
     **/
    public String encryptContent = "";

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSessionname() {
        return sessionname;
    }

    public void setSessionname(String sessionname) {
        this.sessionname = sessionname;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMessagebodytype() {
        return messagebodytype;
    }

    public void setMessagebodytype(int messagebodytype) {
        this.messagebodytype = messagebodytype;
    }

    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilelength() {
        return filelength;
    }

    public void setFilelength(String filelength) {
        this.filelength = filelength;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getRemotepath() {
        return remotepath;
    }

    public void setRemotepath(String remotepath) {
        this.remotepath = remotepath;
    }

    public int getMediadownloadstatus() {
        return mediadownloadstatus;
    }

    public void setMediadownloadstatus(int mediadownloadstatus) {
        this.mediadownloadstatus = mediadownloadstatus;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getIsplay() {
        return isplay;
    }

    public void setIsplay(int isplay) {
        this.isplay = isplay;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getThumbnaildownloadstatus() {
        return thumbnaildownloadstatus;
    }

    public void setThumbnaildownloadstatus(int thumbnaildownloadstatus) {
        this.thumbnaildownloadstatus = thumbnaildownloadstatus;
    }

    public String getThumbnaillocalpath() {
        return thumbnaillocalpath;
    }

    public void setThumbnaillocalpath(String thumbnaillocalpath) {
        this.thumbnaillocalpath = thumbnaillocalpath;
    }

    public String getThumbnailremotepath() {
        return thumbnailremotepath;
    }

    public void setThumbnailremotepath(String thumbnailremotepath) {
        this.thumbnailremotepath = thumbnailremotepath;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public String getFhimLocReqId() {
        return fhimLocReqId;
    }

    public void setFhimLocReqId(String fhimMessageId) {
        this.fhimLocReqId = fhimMessageId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setOtherIsRead(int otherIsRead) {
        this.otherIsRead = otherIsRead;
    }

    public int getOtherIsRead() {
        return otherIsRead;
    }

    public void setFileIsRead(int fileIsRead) {
        this.fileIsRead = fileIsRead;
    }

    public int getFileIsRead() {
        return fileIsRead;
    }

    public void setIsServerRead(int netRead) {
        this.isServerRead = netRead;
    }


    public int getIsServerRead() {
        return isServerRead;
    }

    public int getPrivatemsg() {
        return privatemsg;
    }

    public void setPrivatemsg(int privatemsg) {
        this.privatemsg = privatemsg;
    }

    public int getIsencrypt() {
        return isencrypt;
    }

    public void setIsencrypt(int isencrypt) {
        this.isencrypt = isencrypt;
    }

    public String getOtherreadtime() {
        return otherreadtime;
    }

    public void setOtherreadtime(String otherreadtime) {
        // Null becomes "0" here, so getOtherreadtime never returns null after this setter has been
        // used.
        this.otherreadtime = (otherreadtime == null) ? "0" : otherreadtime;
    }

    public int getIsSaveCloud() {
        return isSaveCloud;
    }

    public void setIsSaveCloud(int isSaveCloud) {
        this.isSaveCloud = isSaveCloud;
    }

    public long getLoadedsize() {
        return loadedsize;
    }

    public void setLoadedsize(long loadedsize) {
        this.loadedsize = loadedsize;
    }

    public int getTerminaltype() {
        return terminaltype;
    }

    public void setTerminaltype(int terminaltype) {
        this.terminaltype = terminaltype;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Reads the public field directly, so a value assigned without the setter is returned just the
     * same.
     */
    public int getDecryptErr() {
        return decryptErr;
    }

    public void setDecryptErr(int decryptErr) {
        this.decryptErr = decryptErr;
    }

    public String getEncryptContent() {
        return encryptContent;
    }

    /**
     * Stores the reference as given, null included; unlike setOtherreadtime, there is no null
     * replacement.
     */
    public void setEncryptContent(String encryptContent) {
        this.encryptContent = encryptContent;
    }
}
