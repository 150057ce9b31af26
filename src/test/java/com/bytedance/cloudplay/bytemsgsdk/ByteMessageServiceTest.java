/*
 * Runs ByteMessageService under Robolectric and plays both ends of its binder link. The pod end is
 * the IUserMsgDelegate that MessageManager keeps per user id, with a Recorder as its handler. The
 * game end is a Game binder stub that records what it is sent. Each test connects one or more user
 * ids through connect, which also installs mPod on the delegate. tearDown disconnects every id and
 * calls init(null) on MessageManager. Each callback becomes one string in a blocking queue that
 * next polls for up to five seconds, so a missing event shows up as a null rather than a hang.
 */
package com.bytedance.cloudplay.bytemsgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bytedance.cloudplay.bytemsgsdk.api.ByteCmd;
import com.bytedance.cloudplay.bytemsgsdk.api.Constant.Role;
import com.bytedance.cloudplay.bytemsgsdk.api.ILogListener;
import com.bytedance.cloudplay.bytemsgsdk.api.IUserMsgDelegate;
import com.bytedance.cloudplay.bytemsgsdk.api.MessageHandler;
import com.bytedance.cloudplay.bytemsgsdk.api.MsgConfig;
import com.bytedance.cloudplay.bytemsgsdk.api.StreamListener;
import com.bytedance.cloudplay.bytemsgsdk.protocol.IByteMsgInterface;
import com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface;
import com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ByteMessageServiceTest {
    private IConnectInterface mService;
    /**
     * User ids to disconnect in tearDown. The set keeps one entry when a test reconnects the same
     * id, and keeps the order of first connection.
     */
    private final Set<String> mUsers = new LinkedHashSet<>();
    /** What the pod side (MessageHandler, StreamListener, ILogListener) hears, in order. */
    private final Recorder mPod = new Recorder();

    /** Records every callback as one line. */
    static class Recorder implements MessageHandler, StreamListener, ILogListener {
        /**
         * Unbounded and thread-safe, because callbacks arrive on binder, message or stream-reader
         * threads while the test reads on its own thread.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        /**
         * Gives null after five seconds with no event. Everything from the first "@" on is cut
         * off, which removes the thread-name suffix but would also cut a message that contains
         * "@".
         */
        String next() throws InterruptedException {
            String e = events.poll(5, TimeUnit.SECONDS);
            return e == null ? null : e.replaceAll("@.*", "");
        }

        /**
         * Only received texts carry the thread name, which messageThreadsCarryTextBothWays reads
         * by polling events directly.
         */
        public void onReceive(String msg) { events.add("receive:" + msg + "@" + Thread.currentThread().getName()); }
        public void onCommand(MessageInfo<ByteCmd> info) { events.add("cmd:" + info.data.cmd + "/" + info.data.text); }
        public void onStreamAdd(String streamId) { events.add("add:" + streamId); }
        public void onFailed(int code, String msg) { events.add("failed:" + code); }
        /**
         * Uses the platform default charset, which is enough for the ASCII payloads these tests
         * send.
         */
        public void onStream(String streamId, byte[] data) { events.add("stream:" + new String(data)); }
        public void onClose() { events.add("close"); }
        public void logEvent(String event, String parameter) { events.add("log:" + event + "=" + parameter); }
    }

    /** The game's own binder; it reads the pod's streams with a DataStreamThread, as the SDK does. */
    static class Game extends IByteMsgInterface.Stub {
        final BlockingQueue<String> msgs = new LinkedBlockingQueue<>();
        final Recorder reader = new Recorder();
        /**
         * Set by the test thread and read on whatever thread delivers onMessage, so it is
         * volatile.
         */
        volatile boolean unreachable;
        DeathRecipient death;

        public void onMessage(String from, String to, String msg) throws RemoteException {
            // A DeadObjectException is a RemoteException, so the service sees the game as gone
            // while the Game object still exists.
            if (unreachable) throw new DeadObjectException();
            msgs.add(from + "|" + to + "|" + msg + "@" + Thread.currentThread().getName());
        }

        public void onDataStreamAdd(String id, int capacity, ParcelFileDescriptor pfd, ILockInterface lock) {
            // Reads the pod's shared-memory stream on its own thread and reports chunks and the
            // close to reader. The "stream|" line is queued only after the thread starts.
            DataStreamThread thread = new DataStreamThread(id, capacity, pfd, lock);
            thread.setDataStreamListener(reader);
            thread.start();
            msgs.add("stream|" + id + "|" + capacity + "|" + (pfd != null));
        }

        /**
         * The game ignores logs the pod sends it; the tests only check logs flowing from game to
         * pod.
         */
        public void sendLog(String event, String parameter) {
        }

        /** Keeps the recipient so that a test can play the game process dying. */
        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            // Only the last recipient is kept, so a test that calls binderDied reaches whatever
            // the service linked most recently.
            death = recipient;
        }

        String next() throws InterruptedException {
            String m = msgs.poll(5, TimeUnit.SECONDS);
            return m == null ? null : m.replaceAll("@.*", "");
        }
    }

    @Before
    public void setUp() {
        // Builds and creates the service, then takes the binder it returns for an empty Intent,
        // the way a bound client would.
        IBinder binder = Robolectric.buildService(ByteMessageService.class).create().get().onBind(new Intent());
        mService = IConnectInterface.Stub.asInterface(binder);
    }

    @After
    public void tearDown() throws RemoteException {
        for (String user : mUsers) {
            mService.disconnect(user);
        }
        // Runs after every test because messageThreadsCarryTextBothWays installs its own MsgConfig
        // through init.
        MessageManager.inst().init(null);
    }

    private IByteMsgInterface connect(String userId, Game game) throws RemoteException {
        mUsers.add(userId);
        // The package name and "validate" string are passed as given. The returned binder is what
        // the game calls to reach the pod.
        IBinder receiver = mService.connect(userId, "com.example.game", "validate", game);
        IUserMsgDelegate delegate = MessageManager.inst().getUserMsgDelegate(userId);
        // The handler and log listener are installed after connect returns, so events raised
        // during connect itself are not recorded.
        delegate.setMessageHandler(mPod);
        delegate.setLogListener(mPod);
        return IByteMsgInterface.Stub.asInterface(receiver);
    }

    private static IUserMsgDelegate delegate(String userId) {
        return MessageManager.inst().getUserMsgDelegate(userId);
    }

    @Test
    public void connectGivesReceiverAndDelegateAndDisconnectRemovesIt() throws Exception {
        Game game = new Game();
        IByteMsgInterface receiver = connect("u1", game);
        IUserMsgDelegate delegate = delegate("u1");
        assertNotNull(delegate);
        receiver.onMessage("game", "client", "hi");
        // A game text sent to "client" arrives at the pod as a plain onReceive.
        assertEquals("receive:hi", mPod.next());

        mService.disconnect("u1");
        assertNull(delegate("u1"));
        // The delegate kept from before the disconnect still accepts send. poll has no wait here,
        // so this checks only that nothing is already queued for the game.
        delegate.send("after");
        assertNull(game.msgs.poll());
    }

    @Test
    public void textReachesGameAndKeptTextsThenCommandsGoOutOnReconnect() throws Exception {
        Game game = new Game();
        connect("u2", game);
        delegate("u2").send("a");
        assertEquals("client|game|a", game.next());

        game.unreachable = true;
        // The game now throws on every message, so b, the command and d all fail to go out.
        delegate("u2").send("b");
        delegate("u2").sendCmd("c", "t");
        delegate("u2").send("d");
        // Only the first pod event is read. The three failed sends are expected to give failed:3
        // first.
        assertEquals("failed:3", mPod.next());

        Game again = new Game();
        // Reconnecting the same user id with a new game binder delivers what was kept. a went out
        // before the failure, so it is not sent again.
        connect("u2", again);
        assertEquals("client|game|b", again.next());
        assertEquals("client|game|d", again.next());
        // The kept texts b and d come first and the kept command last, even though the command was
        // sent between them. A command goes out from "system" as flat JSON with cmd and text.
        assertEquals("system|game|{\"cmd\":\"c\",\"text\":\"t\"}", again.next());
    }

    @Test
    public void commandReachesGameAsByteCmdJson() throws Exception {
        Game game = new Game();
        connect("u3", game);
        delegate("u3").sendCmd("volume", "80");
        // The pipe is escaped because split takes a regex; the three parts are from, to and the
        // message body.
        String[] parts = game.next().split("\\|");
        assertEquals("system", parts[0]);
        assertEquals("game", parts[1]);
        ByteCmd cmd = new com.google.gson.Gson().fromJson(parts[2], ByteCmd.class);
        assertEquals("volume", cmd.cmd);
        assertEquals("80", cmd.text);
    }

    @Test
    public void gameTextAndCommandReachHandler() throws Exception {
        IByteMsgInterface receiver = connect("u4", new Game());
        receiver.onMessage("game", "client", "hello");
        // An incoming command is sent to "system" with the ByteCmd wrapped in a "data" object,
        // unlike the flat JSON the pod sends out.
        receiver.onMessage("game", "system", "{\"data\":{\"cmd\":\"pause\",\"text\":\"now\"}}");
        assertEquals("receive:hello", mPod.next());
        assertEquals("cmd:pause/now", mPod.next());
    }

    @Test
    public void streamToGameArrivesWholeInOrderAndEndsOnRelease() throws Exception {
        Game game = new Game();
        connect("u5", game);
        String id = delegate("u5").createDataStream(8);
        // The game is told the new stream's id, its capacity of 8 and that a descriptor came with
        // it.
        assertEquals("stream|" + id + "|8|true", game.next());

        byte[] data = "..abcdefgh".getBytes();
        // The arguments are offset then length, and the result is the count written. Offset 2,
        // length 3 gives "abc"; offset 5, length 5 gives "defgh", which still fits the capacity of
        // 8.
        assertEquals(3, delegate("u5").sendStreamData(id, data, 2, 3));
        assertEquals(5, delegate("u5").sendStreamData(id, data, 5, 5));
        // Each write reaches the reader as one whole chunk, in the order written.
        assertEquals("stream:abc", game.reader.next());
        assertEquals("stream:defgh", game.reader.next());

        delegate("u5").releaseDataStream(id);
        // Releasing the stream on the pod side ends the game's reader with onClose.
        assertEquals("close", game.reader.next());
    }

    @Test
    public void streamFromGameReachesSubscriber() throws Exception {
        IByteMsgInterface receiver = connect("u6", new Game());
        DataStreamer streamer = new DataStreamer(16);
        String id = streamer.getStreamId();
        // The game side owns this streamer and announces it through the receiver. The pod handler
        // then hears onStreamAdd with the same id.
        receiver.onDataStreamAdd(id, 16, streamer.getDescriptor(), streamer.getLockInterface());
        assertEquals("add:" + id, mPod.next());

        Recorder listener = new Recorder();
        delegate("u6").subscribeStream(id, listener);
        // Offset 4, length 3 of "xyz-123" sends "123".
        streamer.send("xyz-123".getBytes(), 4, 3);
        streamer.send("456".getBytes(), 0, 3);
        assertEquals("stream:123", listener.next());
        assertEquals("stream:456", listener.next());
        // Closing the writer closes the subscriber's stream.
        streamer.close(false);
        assertEquals("close", listener.next());
    }

    @Test
    public void gameLogReachesLogListener() throws Exception {
        IByteMsgInterface receiver = connect("u7", new Game());
        receiver.sendLog("fps", "60");
        assertEquals("log:fps=60", mPod.next());
    }

    @Test
    public void gameBinderDeathClosesItsStreams() throws Exception {
        Game game = new Game();
        IByteMsgInterface receiver = connect("u8", game);
        String out = delegate("u8").createDataStream(8);
        DataStreamer streamer = new DataStreamer(8);
        // Sets up one stream in each direction: out is written by the pod, and the streamer is
        // written by the game and read by listener.
        receiver.onDataStreamAdd(streamer.getStreamId(), 8, streamer.getDescriptor(), streamer.getLockInterface());
        Recorder listener = new Recorder();
        delegate("u8").subscribeStream(streamer.getStreamId(), listener);

        // Plays the game process dying through the recipient the service linked on the game
        // binder.
        game.death.binderDied();
        assertEquals("close", listener.next());
        // After the death the pod's outgoing stream refuses writes with -1.
        assertEquals(-1, delegate("u8").sendStreamData(out, new byte[1], 0, 1));
        streamer.close(true);
    }

    @Test
    public void messageThreadsCarryTextBothWays() throws Exception {
        MsgConfig config = new MsgConfig();
        config.useMsgThread = true;
        // The config is installed before connect, so this user's delegate is set up with it.
        MessageManager.inst().init(config);
        Game game = new Game();
        IByteMsgInterface receiver = connect("u9", game);

        delegate("u9").send("to-game");
        // Reads msgs directly instead of through next, to keep the name of the sending thread.
        assertEquals("client|game|to-game@message_sender", game.msgs.poll(5, TimeUnit.SECONDS));
        receiver.onMessage("game", "client", "to-pod");
        assertEquals("receive:to-pod@message_receiver", mPod.events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void badMessagesReachNothingAndSendsWithoutPeerOrToSelfFail() throws Exception {
        IByteMsgInterface receiver = connect("f1", new Game());
        receiver.onMessage("game", "client", "");
        receiver.onMessage("game", "system", "{oops");
        receiver.onMessage("game", "system", "[1]");
        receiver.onMessage("game", "nobody", "lost");
        receiver.onMessage("game", "client", "last");
        // The empty text, the malformed JSON, the JSON array and the text for the unknown
        // recipient "nobody" reach nothing: the first pod event is the last text.
        assertEquals("receive:last", mPod.next());

        // A game built on this SDK sends through its own AidlDataHandler.
        AidlDataHandler gameSide = new AidlDataHandler(false);
        Recorder failures = new Recorder();
        gameSide.setOnDataHandleListener(new AidlDataHandler.OnDataHandleListener() {
            public void onStreamAdd(String streamId) { }
            public void onMessage(String from, String to, String message) { }
            public void onFailed(int errorCode, String desp) { failures.onFailed(errorCode, desp); }
        });
        // No message sender has been set yet, so the send fails with -1 and onFailed code 3.
        assertEquals(-1, gameSide.sendMessageTo(Role.GAME, Role.CLIENT, "no peer"));
        assertEquals("failed:3", failures.next());
        gameSide.setMessageSender(receiver.asBinder());
        // With a sender set, a message from GAME to GAME still fails the same way.
        assertEquals(-1, gameSide.sendMessageTo(Role.GAME, Role.GAME, "self"));
        assertEquals("failed:3", failures.next());
        assertEquals(0, gameSide.sendMessageTo(Role.GAME, Role.CLIENT, "ok"));
        // Sent through the receiver's binder, the text reaches the pod as an ordinary onReceive.
        assertEquals("receive:ok", mPod.next());
        gameSide.destroy();
    }

    @Test
    public void chunkLongerThanAnnouncedCapacityFailsTheReader() throws Exception {
        IByteMsgInterface receiver = connect("f2", new Game());
        DataStreamer streamer = new DataStreamer(8);
        // The game announces a capacity of 4 while its buffer holds 8, so a chunk can be written
        // that is longer than the reader expects.
        receiver.onDataStreamAdd(streamer.getStreamId(), 4, streamer.getDescriptor(), streamer.getLockInterface());
        Recorder listener = new Recorder();
        delegate("f2").subscribeStream(streamer.getStreamId(), listener);

        streamer.send("123456".getBytes(), 0, 6);
        // The 6-byte chunk is larger than the announced 4, so the reader reports onFailed with
        // code 6 and then closes.
        assertEquals("failed:6", listener.next());
        assertEquals("close", listener.next());
        streamer.close(true);
    }
}
