/*
 * Watches a remote binder and reports its death to a single listener.
 */
package com.bytedance.cloudplay.bytemsgsdk;

import android.os.IBinder;
import android.os.RemoteException;

import com.bytedance.cloudplay.bytemsgsdk.util.Logger;

/**
 * Links itself to the binder's death on construction; on death it unlinks and tells the listener.
 */
public class BinderDeathRecipient implements IBinder.DeathRecipient {
    private final IBinder mBinder;
    private final OnDeadListener mListener;

    public BinderDeathRecipient(IBinder binder, OnDeadListener listener) {
        mBinder = binder;
        mListener = listener;
        try {
            // When linking throws RemoteException, only a warning is logged and construction still
            // finishes; because nothing is linked, this recipient's binderDied is never triggered
            // for that binder.
            mBinder.linkToDeath(this, 0);
        } catch (RemoteException e) {
            Logger.w("linkToDeath fail:" + e.getMessage());
        }
    }

    @Override
    public void binderDied() {
        // Unlinks before notifying, with the same flags value 0 used to link, so this recipient
        // does not stay registered on the dead binder.
        mBinder.unlinkToDeath(this, 0);
        mListener.onBinderDied();
    }

    public interface OnDeadListener {
        void onBinderDied();
    }
}
