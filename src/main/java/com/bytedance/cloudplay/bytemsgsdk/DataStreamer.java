package com.bytedance.cloudplay.bytemsgsdk;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface;
import com.bytedance.cloudplay.bytemsgsdk.util.Logger;
import com.bytedance.cloudplay.bytemsgsdk.util.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * use memoryFile(pre-allocation memory)+aidl Binder(IPC business level sync lock)
 */
public class DataStreamer {
    private String streamId;
    private MemoryFile memoryFile;
    private ParcelFileDescriptor descriptor;
    private Object mLock = new Object();
    private Object remoteLock = new Object();
    /**
     * Reused for every control word, so it is only touched from the sender thread.
     */
    private ByteBuffer mControlBuffer = ByteBuffer.allocate(CONTROL_BYTE_LENGTH);
    static final boolean DEBUG = false;
    /**
     * Every chunk in the memory file is preceded by a 4-byte int length, so the file is sized
     * maxSize + 4; a 100-byte stream takes 104 bytes.
     */
    public static final int CONTROL_BYTE_LENGTH = 4;
    /**
     * Written as the length word after the last chunk to tell the reader the stream has ended.
     */
    public static final int EOF = -1;
    private static final int BUFFER_SIZE = 2;
    /**
     * Holds at most two pending chunks; send blocks once two are queued and not yet written.
     */
    private BlockingQueue<StreamBean> mQueue = new ArrayBlockingQueue<>(BUFFER_SIZE);
    private StreamSenderThread mSenderThread;
    private AtomicBoolean mIsReady = new AtomicBoolean();

    private static class StreamBean {
        private String from;
        private String to;
        private byte[] data;
        private int offset;
        private int size;
        /**
         * Pool of reusable beans, capped at BUFFER_SIZE; extra beans are left to the garbage
         * collector.
         */
        private static LinkedList<StreamBean> buffer = new LinkedList<>();

        static synchronized StreamBean obtain() {
            if (buffer.size() > 0) {
                return buffer.poll();
            }
            return new StreamBean();
        }

        static StreamBean obtain(String from, String to) {
            StreamBean bean = obtain();
            bean.from = from;
            bean.to = to;
            return bean;
        }

        static synchronized void recycle(StreamBean bean) {
            bean.data = null;
            bean.size = 0;
            bean.offset = 0;
            if (buffer.size() < BUFFER_SIZE) {
                buffer.offer(bean);
            }
        }
    }

    public DataStreamer(int maxSize) {
        try {
            streamId = Utils.generateId();
            // Shared memory region whose descriptor is handed to the reader process.
            memoryFile = new MemoryFile(streamId, maxSize + CONTROL_BYTE_LENGTH);
            descriptor = Utils.getParcelFileDesc(memoryFile);

            mSenderThread = new StreamSenderThread();
            mSenderThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStreamId() {
        return streamId;
    }

    public ParcelFileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Due to the limitation of memoryFile memory, you must ensure that the storage = length + control byte
     *
     * @param data  the data to be sent
     * @param start start offset
     * @param length the len will be sent
     */
    public int send(byte[] data, int start, int length) {
        // Without a sender thread (the memory file could not be made) nothing would take the
        // queue, so the send is refused.
        if (mSenderThread == null) {
            return -1;
        }
        StreamBean bean = StreamBean.obtain();
        // Copies bytes start to start + length, so the chunk is written from offset 0 of the copy.
        bean.data = Arrays.copyOfRange(data, start, start + length);
        bean.offset = 0;
        bean.size = length;
        try {
            Logger.d("preSend: queueSize=" + mQueue.size() + "bean size" + bean.size);
            mQueue.put(bean);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Nothing was queued; the interrupt is kept for the caller.
            Thread.currentThread().interrupt();
            return -1;
        }
        return length;
    }

    public void close(boolean force) {
        // A forced close drops the queued chunks and lets the sender thread end without waiting
        // for the reader; otherwise the sender thread drains the queue and writes EOF first. The
        // sender thread frees the memory file when it ends.
        if (force && mSenderThread == null) {
            release();
        }
        if (mSenderThread != null)
            mSenderThread.close(force);
    }

    //Closes the memory file and wakes a remote caller blocked in isReady
    private void release() {
        if (memoryFile != null)
            memoryFile.close();
        synchronized (remoteLock) {
            Logger.d("release remote notify");
            remoteLock.notify();
        }
    }

    private ILockInterface lockInterface = new ILockInterface.Stub() {
        @Override
        public void isReady() throws RemoteException {
            synchronized (remoteLock) {
                Logger.d("isReady:" + mIsReady.get());
                // Returns at once when a chunk is already written; otherwise the remote caller
                // blocks until the writer or release notifies.
                if (mIsReady.get()) return;
                try {
                    remoteLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void unlock() throws RemoteException {
            Logger.d("unlock");
            synchronized (mLock) {
                mIsReady.set(false);
                mLock.notify();
            }
        }
    };

    public ILockInterface getLockInterface() {
        return lockInterface;
    }

    private class StreamSenderThread extends Thread {
        public StreamSenderThread() {
            super("StreamSender_" + streamId);
        }

        private AtomicBoolean mClose = new AtomicBoolean();
        private volatile boolean mForce;

        @Override
        public void run() {
            // Keeps running after close until every queued chunk has been written.
            while (!mClose.get() || mQueue.size() > 0) {
                try {
                    synchronized (mLock) {
                        // Uses if, not while, so one notify is enough to let the writer go on.
                        if (mIsReady.get() && !mForce) { //previous chunk not consumed yet, wait
                            try {
                                mLock.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Logger.d("writedata, queueSize=" + mQueue.size());
                    // Polls so that a close while the queue is empty ends the loop.
                    StreamBean streamBean = mQueue.poll(100, TimeUnit.MILLISECONDS);
                    if (streamBean == null) continue;
                    writeControlInfo(streamBean.size);
                    // Payload goes right after the 4-byte length word, at file offset
                    // CONTROL_BYTE_LENGTH.
                    memoryFile.writeBytes(streamBean.data, streamBean.offset, CONTROL_BYTE_LENGTH, streamBean.size);
                    StreamBean.recycle(streamBean);

                    Logger.d("writeend:" + mIsReady.get());
                    synchronized (remoteLock) {
                        // Set under remoteLock so a reader checking isReady cannot miss the
                        // notify.
                        mIsReady.set(true);
                        remoteLock.notify();
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    Logger.w("error:" + e.getMessage());
                    close();
                }
            }
            //wait for the reader to consume the last chunk
            synchronized (mLock) {
                try {
                    // Waits for unlock on the last data chunk, if still unread, before overwriting
                    // the length word with EOF; this wait has no timeout.
                    if (mIsReady.get() && !mForce) mLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                writeControlInfo(EOF);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //unlock read
            synchronized (remoteLock) {
                mIsReady.set(true);
                remoteLock.notify();
            }

            //wait for read finish
            synchronized (mLock) {
                try {
                    if (mIsReady.get() && !mForce) mLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            release();
        }

        private void writeControlInfo(int length) throws IOException {
            mControlBuffer.clear();
            mControlBuffer.putInt(length);
            memoryFile.writeBytes(mControlBuffer.array(), 0, 0, CONTROL_BYTE_LENGTH);
        }

        public void close() {
            mClose.set(true);
        }

        // A forced close also empties the queue and wakes a wait for the reader.
        public void close(boolean force) {
            if (force) {
                mQueue.clear();
                synchronized (mLock) {
                    mForce = true;
                    mLock.notify();
                }
            }
            close();
        }
    }
}
