/*
 * Reads one shared-memory stream from a peer process on its own thread. Each loop calls the peer's
 * lock, reads a length header and then that many bytes from the start of the shared file, and
 * hands them to the subscribed StreamListener. It then unlocks so the writer can continue. An end
 * marker, an invalid length or a read or Binder failure ends the loop through close, which tells
 * both the owning handler and the listener.
 */
package com.bytedance.cloudplay.bytemsgsdk;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bytedance.cloudplay.bytemsgsdk.api.StreamListener;
import com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface;
import com.bytedance.cloudplay.bytemsgsdk.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataStreamThread extends Thread {
    private final String mStreamId;
    private final int mCapacity;
    private final ParcelFileDescriptor mDescriptor;
    private final FileInputStream mFileInputStream;

    /**
     * Set by close and checked once per loop, so the thread ends after the current chunk.
     */
    private AtomicBoolean mClose = new AtomicBoolean();
    private ILockInterface mRemoteLock;
    private StreamListener mDataStreamListener;

    /**
     * Reused for every header read.
     */
    private byte[] controlBuffer = new byte[DataStreamer.CONTROL_BYTE_LENGTH];

    public DataStreamThread(String streamId, int capacity, ParcelFileDescriptor descriptor, ILockInterface lockInterface) {
        super("DataStream_" + streamId);
        mStreamId = streamId;
        mCapacity = capacity;
        mDescriptor = descriptor;
        mFileInputStream = new FileInputStream(descriptor.getFileDescriptor());
        mRemoteLock = lockInterface;
    }

    public void setDataStreamListener(StreamListener listener) {
        // Guarded by this object's monitor, so the listener cannot change while run or close is
        // calling it.
        synchronized (this) {
            mDataStreamListener = listener;
        }
    }

    @Override
    public void run() {
        while (!mClose.get()) {
            try {
                // Called before each chunk; the file position is then reset so every chunk is read
                // from offset 0 of the shared file.
                mRemoteLock.isReady();
                mFileInputStream.getChannel().position(0);
                int total = 0;
                // 4-byte length header; -1 marks the end of the stream
                mFileInputStream.read(controlBuffer, 0, DataStreamer.CONTROL_BYTE_LENGTH);
                int datalen = ByteBuffer.wrap(controlBuffer).getInt();
                if (datalen != DataStreamer.EOF) {
                    // A length beyond the capacity given at creation is rejected. With a capacity
                    // of 1024, a header of 2048 throws, reports code 6 and closes the stream.
                    if (datalen < 0 || datalen > mCapacity) {
                        throw new IOException("invalid stream data length:" + datalen);
                    }

                    byte[] bytes = new byte[datalen];
                    total = mFileInputStream.read(bytes);
                    // A read returning -1 drops the chunk, but the lock is still released below.
                    if (total != -1) {
                        Logger.d("readtotal:" + total);
                        synchronized (this) {
                            if (mDataStreamListener != null) {
                                mDataStreamListener.onStream(mStreamId, bytes);
                            }
                        }
                    }

                } else {
                    // The end marker closes the reader, but the lock is still released below
                    // before the loop ends.
                    close();
                }
                mRemoteLock.unlock();
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
                Logger.w("remote exception close:" + e.getMessage());
                synchronized (this) {
                    if (mDataStreamListener != null) {
                        mDataStreamListener.onFailed(6, "remote exception close:" + e.getMessage());
                    }
                }
                // The writer waits for this chunk to be consumed, so it is let go before the
                // reader ends.
                try {
                    mRemoteLock.unlock();
                } catch (RemoteException ignored) {
                }
                close();
            }
        }
        Logger.d("release:" + getName());
    }

    /**
     * Can run more than once, for example from the error path and from the owner's closeStreaming.
     * onThreadClose fires each time, but the listener's onClose fires once, because the listener
     * is cleared afterwards.
     */
    public void close() {
        mClose.set(true);

        if (listener != null) {
            listener.onThreadClose(mStreamId);
        }

        synchronized (this) {
            if (mDataStreamListener != null) {
                mDataStreamListener.onClose();
            }

            mDataStreamListener = null;
        }
    }

    interface OnCloseListener {
        void onThreadClose(String streamId);
    }

    private OnCloseListener listener;

    void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }
}
