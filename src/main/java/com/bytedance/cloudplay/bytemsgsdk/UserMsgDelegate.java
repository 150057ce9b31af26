/*
 * Wraps one user's data handler, passing each incoming message to the registered handler by its
 * recipient role and sending outgoing text and commands tagged with the client or system role and
 * the game role. Incoming system messages are parsed from JSON into a MessageInfo carrying a
 * ByteCmd before onCommand is called. A send that returns a nonzero result is kept in a pending
 * queue and retried in order when onConnect reports a reconnect. Stream calls go straight to the
 * data handler.
 */
package com.bytedance.cloudplay.bytemsgsdk;

import android.os.IBinder;
import android.text.TextUtils;

import com.bytedance.cloudplay.bytemsgsdk.api.ByteCmd;
import com.bytedance.cloudplay.bytemsgsdk.api.Constant;
import com.bytedance.cloudplay.bytemsgsdk.api.ILogListener;
import com.bytedance.cloudplay.bytemsgsdk.api.IUserMsgDelegate;
import com.bytedance.cloudplay.bytemsgsdk.api.MessageHandler;
import com.bytedance.cloudplay.bytemsgsdk.api.MsgConfig;
import com.bytedance.cloudplay.bytemsgsdk.api.StreamListener;
import com.bytedance.cloudplay.bytemsgsdk.util.GsonUtil;
import com.bytedance.cloudplay.bytemsgsdk.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserMsgDelegate implements IUserMsgDelegate {

    private final String mUserId;
    private final String mPackageName;
    private final AidlDataHandler mDataHandler;
    /**
     * Text messages whose send returned nonzero; replayed by onConnect on reconnect and cleared by
     * close.
     */
    private LinkedList<String> mPendingQueue = new LinkedList<>();
    /**
     * Commands whose send returned nonzero, kept as objects and serialized again when replayed.
     */
    private LinkedList<ByteCmd> mPendingCmdQueue = new LinkedList<>();
    private MessageHandler mMessageHandler;

    UserMsgDelegate(String userId, String packageName, MsgConfig config) {
        mUserId = userId;
        mPackageName = packageName;
        // A null config turns the message thread off; it is used only when useMsgThread is set.
        mDataHandler = new AidlDataHandler(config != null && config.useMsgThread);
        mDataHandler.setOnDataHandleListener(new AidlDataHandler.OnDataHandleListener() {
            @Override
            public void onFailed(int code, String msg) {
                // With no handler set, failures are dropped.
                if (mMessageHandler != null) {
                    mMessageHandler.onFailed(code, msg);
                }
            }

            @Override
            public void onMessage(String from, String to, String msg) {
                Logger.d("onRecMessage[" + from + "->" + to + "]:" + msg + " from " + mUserId);
                // Null or empty messages are ignored, and so are messages addressed to roles other
                // than client and system.
                if (mMessageHandler != null && !TextUtils.isEmpty(msg)) {
                    Constant.Role who = Constant.Role.who(to);
                    if (who == Constant.Role.CLIENT) {
                        mMessageHandler.onReceive(msg);
                    } else if (who == Constant.Role.SYSTEM) {
                        //Processing system cmd
                        final Type cmdRefType = new ParameterizedType() {
                            @Override
                            public Type getOwnerType() {
                                return null;
                            }

                            @Override
                            public Type getRawType() {
                                return MessageInfo.class;
                            }

                            @Override
                            public Type[] getActualTypeArguments() {
                                return new Type[]{ByteCmd.class};
                            }
                        };
                        MessageInfo<ByteCmd> info = GsonUtil.fromJson(msg, cmdRefType);
                        // A message that parses to null does not reach onCommand.
                        if (info != null)
                            mMessageHandler.onCommand(info);
                    }
                }
            }

            @Override
            public void onStreamAdd(String streamId) {
                if (mMessageHandler != null)
                    mMessageHandler.onStreamAdd(streamId);
            }
        });
    }

    String getPackageName() {
        return mPackageName;
    }

    @Override
    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    /**
     * Hands the remote binder to the data handler and returns the handler's own receiver binder,
     * so each side gets the other's endpoint.
     */
    IBinder setReplyMessenger(IBinder binder) {
        mDataHandler.setMessageSender(binder);
        return mDataHandler.getReceiverBinder();
    }

    @Override
    public void send(String msg) {
        Logger.d("sendMessage:" + msg + " to " + mUserId);
        int ret = mDataHandler.sendMessageTo(Constant.Role.CLIENT, Constant.Role.GAME, msg);
        // A nonzero result is treated as offline, and the message waits for the next reconnect.
        if (ret != 0) { //offline
            mPendingQueue.add(msg);
        }
    }

    @Override
    public void sendCmd(String cmd, String data) {
        Logger.d("sendCmd:" + cmd + "," + data + " to " + mUserId);
        ByteCmd cmdInfo = new ByteCmd(cmd);
        cmdInfo.text = data;
        sendCmd(cmdInfo);
    }

    private void sendCmd(ByteCmd cmd) {
        int ret = mDataHandler.sendMessageTo(Constant.Role.SYSTEM, Constant.Role.GAME, GsonUtil.toJson(cmd));
        if (ret != 0) { //offline
            mPendingCmdQueue.add(cmd);
        }
    }

    @Override
    public String createDataStream(int size) {
        return mDataHandler.createDataStream(size);
    }

    @Override
    public int sendStreamData(String streamId, byte[] data, int offset, int size) {
        return mDataHandler.sendStreamData(streamId, data, offset, size);
    }

    @Override
    public void releaseDataStream(String streamId) {
        Logger.d("releaseDataStream:" + streamId + " with " + mUserId);
        mDataHandler.releaseDataStream(streamId, false);
    }

    @Override
    public void subscribeStream(String streamId, StreamListener listener) {
        Logger.d("subscribeStream:" + streamId + " with " + mUserId);
        mDataHandler.subscribeStream(streamId, listener);
    }

    /**
     * Only the text queue is cleared here; pending commands stay queued.
     */
    void close() {
        Logger.i("close " + mUserId);
        mDataHandler.destroy();
        mPendingQueue.clear();
    }

    void onConnect(Boolean reconnect) {
        Logger.i("MsgDelegate.onConnect=" + reconnect + " with " + mUserId);
        // The reconnect flag must not be null, since the if unboxes it.
        if (reconnect) {
            Logger.i("reconnect succcess, pendingSize=" + mPendingQueue.size());
            // The queue is copied and cleared before resending, because a send that fails again
            // adds back to mPendingQueue. With three pending and one failing, the queue ends with
            // just that one, and the loop never changes the list it is walking.
            List<String> pendingMessages = new ArrayList<>(mPendingQueue);
            mPendingQueue.clear();
            for (String msg : pendingMessages) {
                send(msg);
            }

            List<ByteCmd> pendingCmds = new ArrayList<>(mPendingCmdQueue);
            mPendingCmdQueue.clear();
            for (ByteCmd cmd : pendingCmds) {
                sendCmd(cmd);
            }
        }
    }

    @Override
    public void setLogListener(ILogListener listener) {
        mDataHandler.setLogListener(listener);
    }
}
