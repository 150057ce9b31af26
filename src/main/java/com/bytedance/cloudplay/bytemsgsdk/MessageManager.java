package com.bytedance.cloudplay.bytemsgsdk;

import android.os.IBinder;

import com.bytedance.cloudplay.bytemsgsdk.api.IUserMsgDelegate;
import com.bytedance.cloudplay.bytemsgsdk.api.MsgConfig;
import com.bytedance.cloudplay.bytemsgsdk.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one UserMsgDelegate per connected user. ByteMessageService reports joins and leaves; the
 * pod side looks a user's delegate up with getUserMsgDelegate.
 */
public class MessageManager {
    /**
     * Created with the class, so inst() needs no lock and always returns this one instance.
     */
    private static final MessageManager sInstance = new MessageManager();

    private final ConcurrentHashMap<String, UserMsgDelegate> mDelegates = new ConcurrentHashMap<>();
    /**
     * Delegates made before init is called get null here.
     */
    private MsgConfig mConfig;

    private MessageManager() {
    }

    public static MessageManager inst() {
        return sInstance;
    }

    /**
     * The config that every delegate made from now on gets.
     */
    public void init(MsgConfig config) {
        mConfig = config;
    }

    /**
     * Null when that user is not connected.
     */
    public IUserMsgDelegate getUserMsgDelegate(String userId) {
        // Unsynchronized read; the concurrent map allows it while a join or leave runs.
        return mDelegates.get(userId);
    }

    /**
     * A user that is still known (the game reconnects without a disconnect) keeps its delegate,
     * which then resends what it kept while the game could not be reached.
     */
    public synchronized IBinder onUserJoin(String userId, String source, String validateInfo, IBinder connectBinder) {
        Logger.i("onUserJoin " + userId + " from " + source);
        // Lookup and insert share the instance lock with onUserLeave, so one user never gets two
        // delegates.
        UserMsgDelegate delegate = mDelegates.get(userId);
        boolean reconnect = delegate != null;
        if (delegate == null) {
            delegate = new UserMsgDelegate(userId, source, mConfig);
            mDelegates.put(userId, delegate);
        }
        // The reply binder is set before onConnect, so a reconnect resends to the new binder.
        IBinder receiver = delegate.setReplyMessenger(connectBinder);
        delegate.onConnect(reconnect);
        return receiver;
    }

    public synchronized void onUserLeave(String userId) {
        Logger.i("onUserLeave " + userId);
        // Removed before close, so lookups miss it while it closes; an unknown user does nothing.
        UserMsgDelegate delegate = mDelegates.remove(userId);
        if (delegate != null) {
            delegate.close();
        }
    }
}
