/*
 * Groups the one-method callback interfaces through which asynchronous message, group, presence
 * and typing-status operations report back, and a plain holder for group details. Every callback
 * receives a return code and a message string. Some also carry a result, such as a new id, a list
 * of messages, an existence flag or arrays of values.
 */
package com.welmerex.imsdk.network;

import java.util.List;

public class IMCommCallbacks {
    public interface SendMsgCallback{
        void onResult(int retCode, String message, long msgId);
    }

    public interface GetOfflineMsgsCallback{
        void onResult(int retCode, String message, List<IMCommNormalMessage> msgs);
    }

    public interface SetMsgReadedCallback{
        void onResult(int retCode, String message);
    }

    public interface CreateGroupCallback{
        void onResult(int retCode, String message, long groupId);
    }

    public interface DeleteGroupCallback{
        void onResult(int retCode, String message);
    }

    public interface SetGroupNameCallback{
        void onResult(int retCode, String message);
    }

    public interface AddGroupMemberCallback{
        void onResult(int retCode, String message);
    }

    public interface RemoveGroupMemberCallback{
        void onResult(int retCode, String message);
    }

    public interface SetGroupBlockStatusCallback{
        void onResult(int retCode, String message);
    }

    public interface GetGroupInfoCallback{
        void onResult(int retCode, String message, GroupInfo groupInfo);
    }

    public interface GroupExistsCallback{
        void onResult(int retCode, String message, boolean isExist);
    }

    public interface GetGroupsCallback{
        void onResult(int retCode, String message, long[] groupIds, long[] lastupdates);
    }

    public interface GetOnlineStatusCallback{
        void onResult(int retCode, String message, int[] status, int[] terminalType, String[] multiTerminalStatus);
    }

    public interface InputStatusCallback{
        void onResult(int retCode, String message);
    }


    /**
     * Mutable group record with public fields. Unless a caller overwrites them, type starts as "1"
     * and rename starts as 1. Every other field keeps the Java default: 0, null or an empty
     * reference.
     */
    public static class GroupInfo{
        public long groupId;
        public String type = "1";
        public String name;
        public String notice;
        public String todo;
        public int rename = 1;
        public int creator;
        public int lastupdate;
        /**
         * Members are held as int user ids. Group ids elsewhere in this type are long.
         */
        public int[] members;
        public int[] block_status;
    }
}
