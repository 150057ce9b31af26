/*
 * Bridges two processes over Binder for text messages, log events and shared-memory data streams.
 * setMessageSender stores the peer's interface for outgoing calls, and getReceiverBinder hands the
 * peer a local stub whose calls arrive here. Streams this side creates are kept in streamMap and
 * announced to the peer. Streams the peer announces each get a DataStreamThread reader in
 * threadMap. With useMsgThread, outgoing and incoming messages are moved onto two HandlerThreads
 * instead of running on the caller or Binder thread.
 */
package com.bytedance.cloudplay.bytemsgsdk;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.bytedance.cloudplay.bytemsgsdk.api.Constant;
import com.bytedance.cloudplay.bytemsgsdk.api.ILogListener;
import com.bytedance.cloudplay.bytemsgsdk.api.StreamListener;
import com.bytedance.cloudplay.bytemsgsdk.protocol.IByteMsgInterface;
import com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface;
import com.bytedance.cloudplay.bytemsgsdk.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class AidlDataHandler implements DataStreamThread.OnCloseListener {
    /**
     * Streams created here for writing, keyed by stream id; entries leave only through
     * releaseDataStream.
     */
    private ConcurrentHashMap<String, DataStreamer> streamMap = new ConcurrentHashMap<>();
    /**
     * Reader threads for streams the peer announced, keyed by stream id; each thread removes
     * itself through onThreadClose when it closes.
     */
    private ConcurrentHashMap<String, DataStreamThread> threadMap = new ConcurrentHashMap<>();

    private OnDataHandleListener mListener;
    private IByteMsgInterface mReply;
    private ILogListener mLogListener;

    /**
     * If starting the threads throws, the error is only logged and the handlers can stay null;
     * messages then run on the calling thread.
     */
    public AidlDataHandler(boolean useMsgThread) {
        Logger.i("AidlDataHandler useThread " + useMsgThread);
        this.useMsgThread = useMsgThread;
        if(this.useMsgThread)
        {
            try
            {
                mSenderThread = new HandlerThread("message_sender");
                mSenderThread.start();
                mSenderHandler = new Handler(mSenderThread.getLooper());

                mReceiverThread = new HandlerThread("message_receiver");
                mReceiverThread.start();
                mReceiverHandler = new Handler(mReceiverThread.getLooper());
            }
            catch (Exception e)
            {
                Logger.w(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * sendMessageTo, createDataStream and log all need this peer interface. The callback given to
     * BinderDeathRecipient closes all streams through onDisconnect.
     */
    public void setMessageSender(IBinder binder) {
        mReply = IByteMsgInterface.Stub.asInterface(binder);
        new BinderDeathRecipient(binder, new BinderDeathRecipient.OnDeadListener() {
            @Override
            public void onBinderDied() {
                Logger.d("msg binder died.");
                onDisconnect();
            }
        });
    }

    public IBinder getReceiverBinder() {
        return mReceiver.asBinder();
    }

    public void setOnDataHandleListener(OnDataHandleListener listener) {
        mListener = listener;
    }

    /**
     * mListener is read once into a local so that a concurrent destroy cannot null it between the
     * check and the call.
     */
    private void onReceiveMessage(String from, final String to, String msg) {
        Logger.d("AidlDataHandler onReceiveMessage" + msg);
        OnDataHandleListener listener = mListener;
        if(listener != null)
        {
            listener.onMessage(from, to, msg);
        }
    }

    /**
     * Afterwards sendMessageTo returns -1 without notifying anyone, because both the peer and the
     * listener are cleared.
     */
    public void destroy() {
        closeStreaming();
        mListener = null;
        mReply = null;
        if(useMsgThread)
        {
            quitMsgThread();
        }
    }

    private void quitMsgThread()
    {
        Logger.i("quitMsgThread" + this);
        try
        {
            if(mSenderThread != null)
            {
                // quitSafely exists from API 18 and lets already queued messages run; on older
                // versions quit drops pending messages.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    mSenderThread.quit();
                }
                else
                {
                    mSenderThread.quitSafely();
                }
                mSenderThread = null;
            }

            if(mReceiverThread != null)
            {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    mReceiverThread.quit();
                }
                else
                {
                    mReceiverThread.quitSafely();
                }
                mReceiverThread = null;
            }
        }
        catch (Exception e)
        {
            Logger.w("quitMsgThread fail:" + Log.getStackTraceString(e));
        }

        // The handlers are cleared even if quitting threw, so later received messages run on the
        // Binder thread.
        mSenderHandler = null;
        mReceiverHandler = null;
    }

    /**
     * Iterating the concurrent maps while entries are removed is allowed. Each reader's close also
     * removes it from threadMap before the final clear.
     */
    private void closeStreaming() {
        for (String streamId : streamMap.keySet()) {
            releaseDataStream(streamId, true);
        }

        for (DataStreamThread thread : threadMap.values()) {
            thread.close();
        }

        threadMap.clear();
    }

    /**
     * The stream is registered locally before the peer is told. Its id is returned even without a
     * peer or after a failed remote call, in which case the peer never learns of it.
     */
    public String createDataStream(int capacity) {
        DataStreamer streamer = new DataStreamer(capacity);
        String streamId = streamer.getStreamId();
        ParcelFileDescriptor descriptor = streamer.getDescriptor();
        ILockInterface lockInterface = streamer.getLockInterface();
        streamMap.put(streamId, streamer);
        Logger.d("createDataStream:streamId=" + streamId + ", capacity=" + capacity);
        // message对端的
        if (mReply != null) {
            try {
                mReply.onDataStreamAdd(streamId, capacity, descriptor, lockInterface);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return streamId;
    }

    /**
     * Returns -1 for an unknown or already released stream id; otherwise it returns the
     * DataStreamer's own result.
     */
    public int sendStreamData(String streamId, byte[] data, int offset, int size) {
        DataStreamer streamer = streamMap.get(streamId);
        if (streamer != null) {
            return streamer.send(data, offset, size);
        }
        return -1;
    }

    /**
     * Removing before closing makes a second release of the same id a no-op.
     */
    public void releaseDataStream(String streamId, boolean remoteClose) {
        DataStreamer streamer = streamMap.remove(streamId);
        if (streamer != null) {
            streamer.close(remoteClose);
        }
    }

    /**
     * Does nothing if no reader exists for the id, for example before the peer announced it or
     * after it closed.
     */
    public void subscribeStream(String streamId, StreamListener listener) {
        DataStreamThread streamThread = threadMap.get(streamId);
        if (streamThread != null) {
            streamThread.setDataStreamListener(listener);
        }
    }

    /**
     * The listener hears onStreamAdd before the thread starts, so it can call subscribeStream
     * before anything is read. Chunks read while no StreamListener is set are dropped.
     */
    private void onRemoteAddStream(String streamId, int capacity, ParcelFileDescriptor descriptor, ILockInterface lockInterface) {
        Logger.d("onDataStreamAdd, streamId:" + streamId + ", capacity:" + capacity);
        DataStreamThread streamThread = new DataStreamThread(streamId, capacity, descriptor, lockInterface);
        streamThread.setOnCloseListener(this);
        threadMap.put(streamId, streamThread);
        if (mListener != null) {
            mListener.onStreamAdd(streamId);
        }
        streamThread.start();
    }

    // 从远端进程读的
    private IByteMsgInterface mReceiver = new IByteMsgInterface.Stub() {

        @Override
        public void onMessage(final String from, final String to, final String msg) throws RemoteException {
            // Runs on a Binder thread. With the receiver thread in use, the message is posted and
            // the call returns at once; otherwise the listener runs inside the Binder call.
            Logger.d("IByteMsgInterface onMessage, " + (mReceiverHandler != null && useMsgThread));
            Handler receiverHandler = mReceiverHandler;
            if(receiverHandler != null && useMsgThread)
            {
                receiverHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReceiveMessage(from, to, msg);
                    }
                });
            }
            else
            {
                onReceiveMessage(from, to, msg);
            }
        }

        @Override
        public void onDataStreamAdd(String streamId, int capacity, ParcelFileDescriptor descriptor, ILockInterface lockInterface) throws RemoteException {
            // message 本端的
            onRemoteAddStream(streamId, capacity, descriptor, lockInterface);
        }

        @Override
        public void sendLog(String event, String parameter) {
            // Log events from the peer go only to the listener given to setLogListener; without
            // one they are dropped.
            if(mLogListener != null)
            {
                mLogListener.logEvent(event, parameter);
            }
        }
    };
    private boolean useMsgThread = false;
    private Handler mSenderHandler;
    private HandlerThread mSenderThread;
    private HandlerThread mReceiverThread;
    private Handler mReceiverHandler;

    /**
     * Returns -1 and reports code 3 to the listener when there is no peer or when from equals
     * target. Otherwise it returns 0 once the message is queued, or the direct send's result.
     */
    public int sendMessageTo(final Constant.Role from, final Constant.Role target, final String message) {
        Logger.d("sendMessageTo" + (mSenderHandler != null && useMsgThread));
        if(mReply == null || from == target)
        {
            if(mListener != null)
            {
                String desp = "";
                if(mReply == null)
                {
                    desp = "messenger null";
                }
                else
                {
                    desp = "can't send message to self.";
                }
                mListener.onFailed(3, desp);
            }
            return -1;
        }

        // The handler is read into a local so that a concurrent quitMsgThread cannot null it
        // between the check and the post.
        Handler senderHandler = mSenderHandler;
        if(senderHandler != null && useMsgThread) {
            // post fails once the sender looper has quit; the message is then not sent.
            return senderHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSendMessageTo(from, target, message);
                }
            }) ? 0 : -1;
        }
        else
        {
            return onSendMessageTo(from, target, message);
        }
    }

    /**
     * Any exception from the Binder call is logged, reported to the listener with code 3 and
     * turned into -1.
     */
    public int onSendMessageTo(Constant.Role from, Constant.Role target, final String message)
    {
        Logger.d("onSendMessageTo " + message);
        try {
            if (mReply != null) {
                mReply.onMessage(from.desc, target.desc, message);
            }
            else
                return -1;
        }catch (Exception e)
        {
            Logger.w(Log.getStackTraceString(e));
            if(mListener != null)
            {
                mListener.onFailed(3, e.getMessage());
            }
            return -1;
        }
        return 0;
    }

    public interface OnDataHandleListener {
        void onStreamAdd(String streamId);

        void onMessage(String from, String to, String message);

        void onFailed(int errorCode, String desp);
    }

    @Override
    public void onThreadClose(String streamId) {
        threadMap.remove(streamId);
    }

    /**
     * Without a peer, the event is dropped without notice; a RemoteException is reported to the
     * listener with code 3.
     */
    public void log(String event, String parameter) {
        try {
            if(mReply != null) {
                mReply.sendLog(event, parameter);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if(mListener != null)
            {
                mListener.onFailed(3, "messenger null");
            }
        }
    }

    private void onDisconnect() {
        closeStreaming();
    }
    public void setLogListener(ILogListener listener)
    {
        mLogListener = listener;
    }
}
