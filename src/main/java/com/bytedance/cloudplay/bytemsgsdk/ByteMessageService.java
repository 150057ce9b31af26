/*
 * An Android service whose bind returns a connector Binder. Peers call connect and disconnect on
 * it, and these are passed to the MessageManager singleton as a user joining or leaving. connect
 * returns whatever Binder MessageManager gives back for that user, along with the caller's source,
 * validation info and own Binder.
 */
package com.bytedance.cloudplay.bytemsgsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface;
import com.bytedance.cloudplay.bytemsgsdk.util.Logger;

public class ByteMessageService extends Service {

    public ByteMessageService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("onBind");
        return mConnector.asBinder();
    }

    /**
     * When a peer process calls these stub methods, they run on this process's Binder threads, not
     * on the main thread.
     */
    private IConnectInterface mConnector = new IConnectInterface.Stub() {


        @Override
        public IBinder connect(String userId, String source, String validateInfo, IBinder connectBinder) throws RemoteException {
            return MessageManager.inst().onUserJoin(userId, source, validateInfo, connectBinder);
        }

        @Override
        public void disconnect(String userId) throws RemoteException {
            MessageManager.inst().onUserLeave(userId);
        }
    };


}
