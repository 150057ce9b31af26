/*
 * Runs both host-side flows inside Robolectric and prints what happens rather than asserting.
 * messageService creates ByteMessageService, binds to it, connects a printing game stub as user-1,
 * then exchanges one message in each direction through the pod's delegate and the returned
 * receiver binder before disconnecting. streamingEngine joins a player LMEngine to room-1, then
 * creates the stream manager's engine through EngineFactory, configures encoding, joins the same
 * room as pod, pushes one video frame and trades one message each way before tearing everything
 * down. Every engine callback goes to a proxy that prints the method and its arguments.
 */
package com.android.cloudgame;

import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.android.streamingengine.Bytedance.GameVideoFrame;
import com.android.streamingengine.CaptureConfigure;
import com.android.streamingengine.StreamManager.EngineFactory;
import com.android.streamingengine.StreamManager.IStreamNodeEventHandler;
import com.android.streamingengine.StreamManager.IStreamingEngine;
import com.android.streamingengine.StreamManager.StreamingConfig;
import com.bytedance.cloudgame.sllamaengine.engine.ILMEngineEventHandler;
import com.bytedance.cloudgame.sllamaengine.engine.ILMVideoFrameObserver;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngine;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngineConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMLocalStreamKey;
import com.bytedance.cloudgame.sllamaengine.engine.LMRemoteStreamKey;
import com.bytedance.cloudgame.sllamaengine.engine.LMRoomConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMVideoFrame;
import com.bytedance.cloudplay.bytemsgsdk.ByteMessageService;
import com.bytedance.cloudplay.bytemsgsdk.MessageInfo;
import com.bytedance.cloudplay.bytemsgsdk.MessageManager;
import com.bytedance.cloudplay.bytemsgsdk.api.ByteCmd;
import com.bytedance.cloudplay.bytemsgsdk.api.MessageHandler;
import com.bytedance.cloudplay.bytemsgsdk.protocol.IByteMsgInterface;
import com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface;
import com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The host's part, run in Robolectric: Android binds the message service and a game talks through
 * it; the stream manager creates the streaming engine and meets a player in a room.
 * Run: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        messageService();
        streamingEngine();
    }

    private void messageService() throws Exception {
        // create() runs the service's onCreate before onBind, so the binder comes from a fully
        // created service.
        ByteMessageService service = Robolectric.buildService(ByteMessageService.class).create().get();
        // The bound binder is wrapped as the connection interface, the way a client process would
        // see it.
        IConnectInterface connector = IConnectInterface.Stub.asInterface(service.onBind(new Intent()));
        // Game side of the channel: prints each message it is given and ignores stream additions
        // and log forwarding.
        IByteMsgInterface game = new IByteMsgInterface.Stub() {
            @Override
            public void onMessage(String from, String to, String msg) {
                System.out.println("game got message from=" + from + " to=" + to + " msg=" + msg);
            }

            @Override
            public void onDataStreamAdd(String streamId, int capacity, ParcelFileDescriptor descriptor, ILockInterface lock) {
            }

            @Override
            public void sendLog(String event, String parameter) {
            }
        };
        // Connects user-1 from the package name with empty validate info; the returned binder is
        // the pod's receiver, which the game calls later to send its own messages.
        IBinder receiver = connector.connect("user-1", "com.example.game", "", game.asBinder());
        System.out.println("game connected as user-1");
        // The lookup would throw a NullPointerException unless connect has registered user-1 with
        // MessageManager, so the handler can only be set after connect.
        MessageManager.inst().getUserMsgDelegate("user-1").setMessageHandler(new MessageHandler() {
            @Override
            public void onReceive(String msg) {
                System.out.println("pod got message from game: " + msg);
            }

            @Override
            public void onCommand(MessageInfo<ByteCmd> info) {
            }

            @Override
            public void onStreamAdd(String streamId) {
            }

            @Override
            public void onFailed(int code, String msg) {
                System.out.println("pod message failed: " + code + " " + msg);
            }
        });
        // Pod-to-game direction; whatever reaches the game arrives in the stub's onMessage
        // printout above.
        MessageManager.inst().getUserMsgDelegate("user-1").send("hello game");
        // Game-to-pod direction: the receiver is wrapped in the same message interface, and "game"
        // and "client" are the wire names of Role.GAME and Role.CLIENT.
        IByteMsgInterface.Stub.asInterface(receiver).onMessage("game", "client", "hello pod");
        // When a disconnect reaches MessageManager.onUserLeave, the user's entry is removed and
        // its delegate closed, so the line below would print null.
        connector.disconnect("user-1");
        System.out.println("game disconnected, delegate now " + MessageManager.inst().getUserMsgDelegate("user-1"));
    }

    private void streamingEngine() {
        // A printing proxy stands in for the stream manager's event handler, so every event the
        // engine raises shows up on stdout.
        IStreamNodeEventHandler manager = printer(IStreamNodeEventHandler.class, "stream manager");
        // Player engine whose events and decoded video are printed; it joins room-1 as user player
        // before the pod does.
        LMEngine player = LMEngine.newEngine(RuntimeEnvironment.getApplication(),
                new LMEngineConfig("", 0, 2), printer(ILMEngineEventHandler.class, "player"), null);
        player.registerVideoFrameObserver(printer(ILMVideoFrameObserver.class, "player video"));
        player.joinRoom(new LMLocalStreamKey("room-1", "player"), new LMRoomConfig(true, true, true), null);

        // Stream manager side: the factory's llama engine, initialised with app id app-1, the
        // printing handler, an empty parameter map and a fresh StreamingConfig.
        IStreamingEngine engine = EngineFactory.createEngine(EngineFactory.EngineType.LLAMA);
        System.out.println("engine " + EngineFactory.getLlamaVersion() + " init: "
                + engine.init(RuntimeEnvironment.getApplication(), "app-1", null, manager, new HashMap<>(), new StreamingConfig()));
        // One encode description, set before joinRoom as the engine tests also do: 4x2 at 30 fps,
        // 2000 to 8000 kbps, matching the frame pushed below.
        CaptureConfigure.VideoStreamDescription video = new CaptureConfigure.VideoStreamDescription();
        video.width = 4;
        video.height = 2;
        video.frameRate = 30;
        video.maxKbps = 8000;
        video.minKbps = 2000;
        engine.setVideoEncodeConfigure(List.of(video));
        // Joins room-1 as user pod, the id the player addresses its message to further down.
        System.out.println("joinRoom: " + engine.joinRoom("room-1", "token", "pod", true, false));

        // An I420 frame of 4x2 needs 4 * 2 = 8 luma bytes plus two 2x1 chroma planes of 2 bytes
        // each, 12 in all; the direct buffer is left zeroed.
        GameVideoFrame frame = new GameVideoFrame();
        frame.format = GameVideoFrame.PixelFormat.I420;
        frame.width = 4;
        frame.height = 2;
        frame.stride = 4;
        frame.buffer = ByteBuffer.allocateDirect(12);
        System.out.println("pushVideoFrame: " + engine.pushVideoFrame(frame));
        // Pod-to-player message with the current time as its third argument; the returned code is
        // printed.
        System.out.println("sendMessage: " + engine.sendMessage("player", "{\"hello\":\"player\"}", System.currentTimeMillis()));
        // Player-to-pod message, addressed by a remote stream key made of room and user id.
        player.sendUserMessage(new LMRemoteStreamKey("room-1", "pod"), "{\"hello\":\"pod\"}", 0);

        // Teardown order: the pod leaves the room, its engine is released with unint, and the
        // player engine is destroyed last.
        engine.leaveRoom();
        engine.unint();
        player.destroy();
    }

    /** A listener that prints each call it gets with its values. */
    @SuppressWarnings("unchecked")
    private static <T> T printer(Class<T> type, String who) {
        // Methods declared on Object are answered directly: equals compares proxy identity, while
        // hashCode and toString run on the who string, so the proxy prints as its name.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(who, args);
            }
            // Works on a copy so video frames can be swapped for a size and plane summary without
            // touching the real argument array; no-argument calls arrive as null and become an
            // empty array.
            Object[] shown = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < shown.length; i++) {
                if (shown[i] instanceof LMVideoFrame) {
                    LMVideoFrame f = (LMVideoFrame) shown[i];
                    shown[i] = "LMVideoFrame " + f.getWidth() + "x" + f.getHeight() + " planes=" + f.getNumberOfPlanes();
                }
            }
            // deepToString also prints the contents of nested arrays such as byte[] payloads.
            System.out.println(who + " got " + method.getName() + " " + Arrays.deepToString(shown));
            // Methods declared to return int get 0 and all others get null.
            return method.getReturnType() == int.class ? (Object) 0 : null;
        });
    }
}
