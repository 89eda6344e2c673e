/*
 * Exposes mail operations to the JavaScript side of a script instance. Each annotated method reads
 * a request object and a callback id, builds account, server and folder descriptions through
 * FHMailUtil, and does the network work off the calling thread. It then reports a JSON result
 * whose "code" is 0 on success and -1 on failure (-2 in one setup path) through callBackId on the
 * UI thread. The IMAP handlers each open and close their own store and folder, so calls share no
 * connection. The mplus send path instead queues an upload task and a send task on one
 * SerialExecutor, so uploads finish before sending; the two tasks share the attachment id list, a
 * refusal flag and the result object.
 */
package com.welmerex.sprite.mail;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.singleton.FHSingletonComponent;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.net.FHConnectManager;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.FHNumberUtil;
import com.welmerex.sprite.v8.ParamObject;
import com.sun.mail.imap.IMAPFolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Created once per script instance as a singleton component; every JavaScript call lands on one of
 * the annotated methods below, which return immediately and answer later through the callback id.
 */
public class FHMailComponent extends FHSingletonComponent {
  /**
   * Taken from the script instance at construction; used to post callbacks with runOnUiThread and
   * passed to FHMailUtil for sending, saving attachments and uploading.
   */
  private Activity mActivity;
  /**
   * Lives as long as the component, so mplus tasks from every sendMplusMessage call share one
   * queue and run strictly in the order they were submitted.
   */
  private SerialExecutor mSerialExecutor;

  public FHMailComponent(FHJScriptInstance scriptInstance) {
    super(scriptInstance);
    mActivity = scriptInstance.getActivity();
    // The wrapped executor has a single thread, and SerialExecutor additionally hands it only one
    // task at a time, keeping upload and send steps in FIFO order.
    mSerialExecutor = new SerialExecutor(Executors.newSingleThreadExecutor());
  }

  //get imap folders
  @JavaScriptMethod(jsFunctionName = "getImapFolders")
  public void getImapFolders(String[] params) {
    // Every handler expects the request object as the first parameter and the callback id as the
    // second; the callback id is echoed back unchanged so the JavaScript side can match the reply.
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    // Account and server descriptions are built on the calling thread before the worker starts and
    // captured as final locals for the runnable.
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    // A fresh thread per call keeps the blocking IMAP I/O off the calling thread; there is no
    // pooling, so concurrent calls each open their own connection.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        Folder[] folders = null;
        final JSONObject result = new JSONObject();
        Store imapStore = null;
        try
        {
          imapStore = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          IMAPFolder defaultFolder = (IMAPFolder)imapStore.getDefaultFolder();
          // In JavaMail the "*" pattern matches folders at every level of the hierarchy, not just
          // the top level, so nested folders appear in the flat array too.
          folders = defaultFolder.list("*");
          JSONArray jsonArray = new JSONArray();
          // A null or empty listing still yields code 0 with an empty "folders" array, so an
          // account without folders is reported as a success.
          if (folders != null && folders.length > 0) {
            for (Folder folder : folders) {
              String folderName = folder.getName();
              folderName = FHMailUtil.checkNullString(folderName);
              String fullName = folder.getFullName();
              fullName = FHMailUtil.checkNullString(fullName);
              JSONObject jsonFolder = new JSONObject();
              FHJsonUtil.putString(jsonFolder, "name", folderName);
              FHJsonUtil.putString(jsonFolder, "fullName", fullName);
              // "path" always carries the same value as "fullName"; both keys are emitted for the
              // JavaScript side.
              FHJsonUtil.putString(jsonFolder, "path", fullName);
              jsonArray.put(jsonFolder);
            }
          }
          FHJsonUtil.putInt(result, "code", 0);
          FHJsonUtil.putJsonArray(result, "folders", jsonArray);
        } catch (MessagingException e) {
          // Failures keep the same result shape, code -1 plus an empty "folders" array, so the
          // caller can read both keys unconditionally.
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "folders", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          // The finally block runs after try or catch has fully built the result, so the posted
          // callback always sees a complete object; the close below happens afterwards on the
          // worker thread and does not delay the reply.
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            // imapStore stays null when getIMAPStore throws, so the null check keeps cleanup from
            // failing on a connection that never existed.
            if (imapStore != null) {
              if (imapStore.isConnected()) {
                imapStore.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //fetch msg info from imap server.
  @JavaScriptMethod(jsFunctionName = "fetchImapMessages")
  public void fetchImapMessages(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    // The folder description comes from the same request object as the account and server data.
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        final JSONObject result = new JSONObject();
        Store store = null;
        try
        {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          // Identical to fetchImapUids except for the second argument, false here and true there;
          // both handlers produce the same result shape.
          List<FHSimpleMessageInfo> list = FHMailUtil.fetchIMAPSimpleMessageInfoList(folder, false);
          // A null list counts as failure and is reported exactly like a MessagingException: code
          // -1 with an empty "messages" array.
          if (list == null) {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          } else {
            JSONArray jsonList = FHMailUtil.simpleMessageListToJSON(list);
            FHJsonUtil.putInt(result, "code", 0);
            FHJsonUtil.putJsonArray(result, "messages", jsonList);
          }
        } catch (MessagingException e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          // As in every handler, the reply is posted before cleanup, so close errors are only
          // logged and never change the reported code.
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //fetch uids from imap server.
  @JavaScriptMethod(jsFunctionName = "fetchImapUids")
  public void fetchImapUids(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        final JSONObject result = new JSONObject();
        Store store = null;
        try
        {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          // Passing true is the only difference from fetchImapMessages; the conversion and reply
          // below are the same.
          List<FHSimpleMessageInfo> list = FHMailUtil.fetchIMAPSimpleMessageInfoList(folder, true);
          if (list == null) {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          } else {
            JSONArray jsonList = FHMailUtil.simpleMessageListToJSON(list);
            FHJsonUtil.putInt(result, "code", 0);
            FHJsonUtil.putJsonArray(result, "messages", jsonList);
          }
        } catch (MessagingException e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                 folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //receive basic info from imap server.
  @JavaScriptMethod(jsFunctionName = "receiveImapBasicMessages")
  public void receiveImapBasicMessages(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        Store store = null;
        final JSONObject result = new JSONObject();
        try
        {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          // Unlike the two fetch handlers, a null folder is checked explicitly and answered with
          // code -1 instead of being passed on.
          if (folder == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          }
          else
          {
            // getMessages() with no arguments returns every message in the open folder; the list
            // conversion below decides how much of each message is read.
            Message[] messages = folder.getMessages();
            // Conversion happens while the folder is still open, because cleanup in finally closes
            // it right after the reply is posted.
            List<FHBasicMessageInfo> list = FHMailUtil.receiveIMAPBasicMessageInfoList(folder, messages);
            if (list == null) {
              FHJsonUtil.putInt(result, "code", -1);
              FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
            } else {
              JSONArray jsonList = FHMailUtil.basicMessageListToJSON(list);
              FHJsonUtil.putInt(result, "code", 0);
              FHJsonUtil.putJsonArray(result, "messages", jsonList);
            }
          }
        } catch (Exception e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //receive basic info from imap server.
  @JavaScriptMethod(jsFunctionName = "receiveImapBasicMessagesByUidRange")
  public void receiveImapBasicMessagesByUidRange(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        Store store = null;
        final JSONObject result = new JSONObject();
        try
        {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          if (folder == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          }
          else
          {
            // Both bounds arrive as strings and are parsed to long with -1 as the fallback
            // argument; for example "120" and "150" request UIDs 120 through 150.
            String beginUid = FHJsonUtil.getString(jsonObject, "startUid");
            String endUid = FHJsonUtil.getString(jsonObject, "endUid");
            // JavaMail treats -1 as an end UID as UIDFolder.LASTUID, so a request whose end value
            // parses to -1 asks for everything from the start UID to the newest message.
            Message[] messages = folder.getMessagesByUID(FHNumberUtil.parseToLong(beginUid, -1), FHNumberUtil.parseToLong(endUid, -1));
            List<FHBasicMessageInfo> list = FHMailUtil.receiveIMAPBasicMessageInfoList(folder, messages);
            if (list == null) {
              FHJsonUtil.putInt(result, "code", -1);
              FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
            } else {
              JSONArray jsonList = FHMailUtil.basicMessageListToJSON(list);
              FHJsonUtil.putInt(result, "code", 0);
              FHJsonUtil.putJsonArray(result, "messages", jsonList);
            }
          }
        } catch (Exception e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //receive basic info from imap server.
  @JavaScriptMethod(jsFunctionName = "receiveImapBasicMessagesByUids")
  public void receiveImapBasicMessagesByUids(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        Store store = null;
        final JSONObject result = new JSONObject();
        try
        {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          if (folder == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          }
          else
          {
            // The UIDs are read as a JSON array and turned into strings before parsing, so numeric
            // and string entries in the request are handled the same way.
            JSONArray allUids = FHJsonUtil.getJSONArray(jsonObject, "uids");
            String[] uids = FHJsonUtil.toStringArray(allUids);
            // An absent or empty UID list is reported as failure (code -1), not as an empty
            // success, even though the store and folder were already opened.
            if ((uids == null) || (uids.length == 0))
            {
              FHJsonUtil.putInt(result, "code", -1);
              FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
            }
            else
            {
              // i indexes ids in step with the loop, preserving request order; for ["12","15"] the
              // array becomes {12, 15}, and an entry that does not parse becomes the fallback -1.
              int i = 0;
              long[] ids = new long[uids.length];
              for (String uid : uids) {
                ids[(i++)] = FHNumberUtil.parseToLong(uid, -1);
              }
              // JavaMail returns an array of the same length and order as ids, with null entries
              // for UIDs not present in the folder; those entries go to the conversion as they
              // are.
              Message[] messageAry = folder.getMessagesByUID(ids);
              List<FHBasicMessageInfo> list = FHMailUtil.receiveIMAPBasicMessageInfoList(folder, messageAry);
              if (list == null) {
                FHJsonUtil.putInt(result, "code", -1);
                FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
              } else {
                JSONArray jsonList = FHMailUtil.basicMessageListToJSON(list);
                FHJsonUtil.putInt(result, "code", 0);
                FHJsonUtil.putJsonArray(result, "messages", jsonList);
              }
            }
          }
        } catch (Exception e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            } 
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //receive basic info from imap server.
  @JavaScriptMethod(jsFunctionName = "receiveImapBasicMessagesByNums")
  public void receiveImapBasicMessagesByNums(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        Store store = null;
        final JSONObject result = new JSONObject();
        try
        {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          if (folder == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          }
          else
          {
            JSONArray jsonNums = FHJsonUtil.getJSONArray(jsonObject, "nums");
            // Message numbers are folder sequence numbers, which JavaMail counts from 1, not UIDs;
            // they shift when messages are expunged.
            int[] nums = FHJsonUtil.toIntArray(jsonNums);
            // An absent or empty number list reports code -1 rather than an empty success.
            if ((nums == null) || (nums.length == 0))
            {
              FHJsonUtil.putInt(result, "code", -1);
              FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
            }
            else
            {
              // JavaMail throws IndexOutOfBoundsException if any number is outside 1..message
              // count; the broad catch below turns that into code -1 with an empty array.
              Message[] messageAry = folder.getMessages(nums);
              List<FHBasicMessageInfo> list = FHMailUtil.receiveIMAPBasicMessageInfoList(folder, messageAry);
              if (list == null) {
                FHJsonUtil.putInt(result, "code", -1);
                FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
              } else {
                JSONArray jsonList = FHMailUtil.basicMessageListToJSON(list);
                FHJsonUtil.putInt(result, "code", 0);
                FHJsonUtil.putJsonArray(result, "messages", jsonList);
              }
            }
          }
        } catch (Exception e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //receive basic info from imap server.
  @JavaScriptMethod(jsFunctionName = "receiveImapBasicMessagesByNumRange")
  public void receiveImapBasicMessagesByNumRange(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        Store store = null;
        final JSONObject result = new JSONObject();
        try {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          if (folder == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
            // Returning inside try still runs finally, so the -1 reply is posted and the store is
            // closed before the thread ends.
            return;
          }

          // Both bounds are read with -1 as the fallback argument; startNum 1 and endNum 20 select
          // the first twenty messages, inclusive at both ends.
          int beginNum = FHJsonUtil.getInt(jsonObject, "startNum", -1);
          int endNum = FHJsonUtil.getInt(jsonObject, "endNum", -1);
          // A bound outside 1..message count, such as a fallback -1, makes JavaMail throw
          // IndexOutOfBoundsException, which the catch below reports as code -1.
          Message[] messages = folder.getMessages(beginNum, endNum);
          List<FHBasicMessageInfo> list = FHMailUtil.receiveIMAPBasicMessageInfoList(folder, messages);
          if (list == null) {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          } else {
            JSONArray jsonList = FHMailUtil.basicMessageListToJSON(list);
            FHJsonUtil.putInt(result, "code", 0);
            FHJsonUtil.putJsonArray(result, "messages", jsonList);
          }
        } catch (Exception e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store  != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //receive basic info from imap server.
  @JavaScriptMethod(jsFunctionName = "receiveImapMessageByUid")
  public void receiveImapMessageByUid(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        Store store = null;
        final JSONObject result = new JSONObject();
        try {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          if (folder == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            // This single-message handler replies under the key "message" with an object, not an
            // array, including on every failure path.
            FHJsonUtil.putJsonObject(result, "message", new JSONObject());
            return;
          }

          String uid = FHJsonUtil.getString(jsonObject, "uid");
          // getMessageByUID returns one message, or null when the UID is not in the folder; the
          // result goes straight to the conversion.
          Message message = folder.getMessageByUID(FHNumberUtil.parseToLong(uid, -1));
          FHBasicMessageInfo messageInfo = FHMailUtil.receiveIMAPBasicMessageInfo(folder, message);
          // Only a null conversion result marks failure here; a successful conversion is
          // serialized with basicMessageToJSON and reported with code 0.
          if (messageInfo == null) {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonObject(result, "message", new JSONObject());
          } else {
            JSONObject jsonMessage = FHMailUtil.basicMessageToJSON(messageInfo);
            FHJsonUtil.putInt(result, "code", 0);
            FHJsonUtil.putJsonObject(result, "message", jsonMessage);
          }
        } catch (Exception e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putJsonObject(result, "message", new JSONObject());
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store  != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //download attachment according to uid and file name.
  @JavaScriptMethod(jsFunctionName = "downloadImapAttachment")
  public void downloadImapAttachment(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    final FHFolderInfo folderInfo = FHMailUtil.getFolderInfo(jsonObject);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        IMAPFolder folder = null;
        Store store = null;
        final JSONObject result = new JSONObject();
        try {
          store = FHMailUtil.getIMAPStore(accountInfo, serverInfo);
          folder = FHMailUtil.getIMAPFolder(store, folderInfo);
          if (folder == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putJsonArray(result, "messages", new JSONArray());
            // As in the other handlers, this return still runs the finally block, so the callback
            // fires and cleanup runs.
            return;
          }

          // uid selects the message, fileName and path are handed to the save routine with
          // orderIndex, and orderIndex falls back to 0 when absent.
          String uid = FHJsonUtil.getString(jsonObject, "uid");
          String fileName = FHJsonUtil.getString(jsonObject, "fileName");
          String path = FHJsonUtil.getString(jsonObject, "path");
          int orderIndex = FHJsonUtil.getInt(jsonObject, "orderIndex", 0);
          Message message = folder.getMessageByUID(FHNumberUtil.parseToLong(uid, -1));
          // A UID that is not in the folder yields a null message, reported as code -1 with an
          // empty "path" string.
          if (message == null)
          {
            FHJsonUtil.putInt(result, "code", -1);
            FHJsonUtil.putString(result, "path", "");
          }
          else
          {
            // FHMailUtil.sAttachmentIndex is a static field reset to 0 right before each save
            // call; being static, it is process-wide state on FHMailUtil rather than per request.
            FHMailUtil.sAttachmentIndex = 0;
            String targetPath = FHMailUtil.saveAttachmentByFileName(message, fileName, path, orderIndex, mActivity);

            // Code 0 is set whenever saveAttachmentByFileName returns without throwing, and the
            // JavaScript side receives whatever path it returned.
            FHJsonUtil.putInt(result, "code", 0);
            FHJsonUtil.putString(result, "path", targetPath);
          }
        } catch (Exception e) {
          FHJsonUtil.putInt(result, "code", -1);
          FHJsonUtil.putString(result, "path", "");
          FHLog.e(e.getMessage());
        } finally {
          mActivity.runOnUiThread(new Runnable()
                                  {
                                    @Override
                                    public void run() {
                                      callBackId(callbackId, new ParamObject(result));
                                    }
                                  });
          try
          {
            if (store  != null) {
              if (store.isConnected()) {   
                store.close();
              }
            }
            if (folder != null) {
              if (folder.isOpen()) {   
                folder.close();
              }
            }
          } catch (MessagingException e) {
            FHLog.e(e.getMessage());
          }
        }
      }
    }).start();
  }

  //send msg, retrying once with the alternative mode on failure.
  @JavaScriptMethod(jsFunctionName = "sendMessage")
  public void sendMessage(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    // Created on the calling thread but written only by the worker and read by the UI runnable,
    // which is posted after the last write.
    final JSONObject result = new JSONObject();
    JSONObject msgObject = FHJsonUtil.getJSONObject(jsonObject, "message");
    // The outgoing message is converted from the nested "message" object before the thread starts,
    // so the worker only sends.
    final FHBasicMessageInfo messageInfo = FHMailUtil.jsonToBasicMessageInfo(msgObject);
    new Thread(new Runnable()
     {
       @Override
       public void run()
       {
         try {
           // The first attempt passes true; only a MessagingException or
           // UnsupportedEncodingException leads to the second attempt with false.
           FHMailUtil.sendMessage(mActivity, accountInfo, serverInfo, messageInfo, true);
           FHJsonUtil.putInt(result, "code", 0);
         } catch (MessagingException | UnsupportedEncodingException exc) {
           try	{
             FHMailUtil.sendMessage(mActivity, accountInfo, serverInfo, messageInfo, false);
             // A successful retry reports code 0 just like a successful first attempt, so the
             // caller cannot tell which mode delivered the mail.
             FHJsonUtil.putInt(result, "code", 0);
           } catch (MessagingException | UnsupportedEncodingException e) {
             FHJsonUtil.putInt(result, "code", -1);
             FHLog.e(exc.getMessage());
           }
         }
         
         // Posted once, after both attempts are settled, on either outcome of the retry logic.
         mActivity.runOnUiThread(new Runnable()
         {
           @Override
           public void run() {
             callBackId(callbackId, new ParamObject(result));
           }
         });
       }
     }).start();
  }
  
  /**
   * Sends through the mplus path in two queued steps: optional upload of local attachments, then
   * the send that receives the collected attachment ids and the network attachments as they are.
   */
  @JavaScriptMethod(jsFunctionName = "sendMplusMessage")
  public void sendMplusMessage(String[] params) {
    final JSONObject jsonObject = getParamJson(params, 0);
    final int callbackId = getParamInt(params, 1);
    final FHAccountInfo accountInfo = FHMailUtil.getAccountInfo(jsonObject);
    final FHServerInfo serverInfo = FHMailUtil.getServerInfo(jsonObject);
    JSONObject msgObject = FHJsonUtil.getJSONObject(jsonObject, "message");
    final FHBasicMessageInfo messageInfo = FHMailUtil.jsonToBasicMessageInfo(msgObject);
    // Shared by the upload task, the send task and the setup catch; whichever path reports failure
    // writes its code here first.
    final JSONObject result = new JSONObject();

    // The try covers only setup and queuing on the calling thread; the queued tasks run later on
    // the executor thread, so exceptions inside them are not caught here.
    try {
      final List<FHAttachmentInfo> localAttachments = messageInfo.getAttachments();
      final List<FHNetworkAttachmentInfo> networkAttachments = messageInfo.getNetworkAttachments();

      // Filled by the upload task and read by the send task, which the executor starts only after
      // the upload task has finished.
      final List<String> attachIds = new ArrayList<String>();
      // A one-element array lets the anonymous runnables set a flag through a captured final
      // reference.
      final boolean[] uploadRefused = {false};
      // With no local attachments only the send task is queued, and it runs with an empty
      // attachIds list.
      if (localAttachments != null && localAttachments.size() > 0) {
        FHConnectManager.getInstance();
  
        //upload attachment files to mplus server.
        mSerialExecutor.execute(new Runnable()
        {
          @Override
          public void run()
          {
            boolean isUploadSuccess = true;
            JSONArray uploadArr = new JSONArray();
            // uploadFiles receives uploadArr to fill with one result object per upload; completion
            // is signalled through the static flag polled below.
            FHMailUtil.uploadFiles(serverInfo, accountInfo, localAttachments, uploadArr, mActivity, getScriptInstance());
            
            // wait until the upload reports completion
            while (!FHMailUtil.mFileUploadingDone) {
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
                FHLog.e(e.getMessage());
              }
            }
            
            // Cleared immediately after the wait so that a later upload task blocks again until
            // its own completion is signalled.
            FHMailUtil.mFileUploadingDone = false;    
            
            // Success requires every entry to have code 1. For codes [1,1,1] all three ids are
            // collected; for [1,1,0] the last entry fails and the loop never runs; for [1,0,1] the
            // loop stops at index 1 after adding the first id. An empty array leaves success true.
            int num = uploadArr.length();
            if (num > 0) {
              // The last entry is read with a fallback of 0, so a missing code counts as failure
              // before any ids are collected.
              int lastCode = FHJsonUtil.getInt(FHJsonUtil.getJSONObject(uploadArr, num - 1), "code", 0);
              if (lastCode == 1) {
                for (int i = 0; i < num; i++) {
                  JSONObject uploadResult = FHJsonUtil.getJSONObject(uploadArr, i);
                  int code = FHJsonUtil.getInt(uploadResult, "code");
                  
                  if (code == 1) {
                    String attachId = FHJsonUtil.getString(uploadResult, "attachid");
                    attachIds.add(attachId);
                  } else {
                    isUploadSuccess = false;
                    break;
                  }
                }
              } else {
                isUploadSuccess = false;
              }
            }
          
            if (!isUploadSuccess) {
              // Setting the flag before replying ensures the already queued send task sees it,
              // because that task cannot start until this one returns.
              uploadRefused[0] = true;
              FHJsonUtil.putInt(result, "code", -1);
              // The failure reply goes through FHMailUtil.callback from the executor thread, with
              // this component and the activity, rather than through runOnUiThread here.
              FHMailUtil.callback(callbackId, result, FHMailComponent.this, mActivity);                 
            }
          } 
        });
      }

      //send mail to mplus server.
      mSerialExecutor.execute(new Runnable()
       {
         @Override
         public void run()
         {
           // a mail whose attachments were refused is not sent
           if (uploadRefused[0]) {
             return;
           }
           // No callback is posted in this task; the result object, callback id, component and
           // activity are all handed to sendMPlusMessage together with the ids collected by the
           // upload.
           FHMailUtil.sendMPlusMessage(serverInfo, accountInfo, messageInfo, attachIds, networkAttachments, result, callbackId, FHMailComponent.this, mActivity, getScriptInstance()); 
         }
       });
    } catch(Exception ex) {
      // -2 separates a failure during setup on the calling thread from the -1 failures reported by
      // the queued tasks.
      FHJsonUtil.putInt(result, "code", -2);
      FHMailUtil.callback(callbackId, result, this, mActivity);
    }
  }
  
  /**
   * Hands queued runnables to the wrapped executor one at a time; each wrapper schedules the next
   * in its finally. Example: execute(A) while idle starts A; execute(B) during A only queues B;
   * when A ends, scheduleNext starts B.
   */
  private class SerialExecutor implements Executor {
    /**
     * Both tasks and active are read and written only inside the synchronized methods, which keeps
     * execute and scheduleNext from interleaving.
     */
    final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    final Executor executor;
    /**
     * Null means no task is running or handed over, which is the signal for execute to start the
     * chain.
     */
    Runnable active;
    
    SerialExecutor(Executor executor) {
      this.executor = executor;
    }
    
    @Override
    public synchronized void execute(@NonNull final Runnable r) {
      tasks.add(new Runnable() {
        @Override
        public void run() {
          // Scheduling in finally keeps the queue moving even when a task throws; otherwise active
          // would stay set and every later task would wait forever.
          try {
            r.run();
          } finally {
            scheduleNext();
          }
        }
      });
      // When a task is already active, the new one is only queued and will be started by that
      // task's finally block.
      if (active == null) {
        scheduleNext();
      }
    }
    
    synchronized void scheduleNext() {
      // poll returns null on an empty queue, which resets active to null so the next execute call
      // restarts the chain.
      if ((active = tasks.poll()) != null) {
        executor.execute(active);
      }
    }
  }
}
