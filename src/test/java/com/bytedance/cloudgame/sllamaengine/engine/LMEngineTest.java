/*
 * Checks LMEngine's two factories against LMEngineImpl's in-process rooms. createEngine hands back
 * one shared engine that keeps the handler of its first call until destroyEngine, while newEngine
 * gives a separate engine on every call. Each handler is a proxy that records which users it hears
 * about, so the test can check which engine's handler heard what.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LMEngineTest {
  // Records "callback:userId" for the key-carrying callbacks it gets.
  private static ILMEngineEventHandler recorder(List<String> calls) {
    // A dynamic proxy answers every interface method; calls with no arguments give null args,
    // which the first check skips. Only calls whose first argument is an LMRemoteStreamKey are
    // recorded, so onRoomStateChanged (which gets an LMLocalStreamKey) leaves no entry.
    return (ILMEngineEventHandler) Proxy.newProxyInstance(ILMEngineEventHandler.class.getClassLoader(),
        new Class<?>[] {ILMEngineEventHandler.class}, (proxy, method, args) -> {
          if (args != null && args[0] instanceof LMRemoteStreamKey) {
            calls.add(method.getName() + ":" + ((LMRemoteStreamKey) args[0]).userId);
          }
          return null;
        });
  }

  @Test
  public void createEngineIsSharedUntilDestroyEngineAndNewEngineIsAlwaysNew() {
    // Clears any shared engine left by an earlier test, so the createEngine below builds a new one
    // with the shared recorder.
    LMEngine.destroyEngine();
    LMEngineConfig config = new LMEngineConfig("/tmp", 0, 2);
    List<String> shared = new ArrayList<>();
    List<String> player = new ArrayList<>();
    LMEngine engine = LMEngine.createEngine(null, config, recorder(shared), null);
    assertNotNull(engine);
    assertSame(engine, LMEngine.createEngine(null, config, recorder(new ArrayList<>()), null));

    LMEngine p = LMEngine.newEngine(null, config, recorder(player), null);
    LMEngine other = LMEngine.newEngine(null, config, recorder(new ArrayList<>()), null);
    assertNotSame(engine, p);
    assertNotSame(p, other);

    // p joins first, so when the pod joins, p's handler gets onUserJoined for pod and the shared
    // handler gets onUserJoined for player.
    p.joinRoom(new LMLocalStreamKey("room", "player"), null, null);
    engine.joinRoom(new LMLocalStreamKey("room", "pod"), null, null);
    // The second createEngine's handler was ignored: the first one hears the player.
    assertEquals(List.of("onUserJoined:player"), shared);

    LMEngine.destroyEngine();
    // Destroying the shared engine makes it leave the room, which adds onUserLeave for pod to p's
    // list.
    assertEquals(List.of("onUserJoined:pod", "onUserLeave:pod"), player);
    LMEngine fresh = LMEngine.createEngine(null, config, recorder(new ArrayList<>()), null);
    assertNotSame(engine, fresh);

    LMEngine.destroyEngine();
    // other never joined a room, so its leave on destroy finds no room and returns at once.
    p.destroy();
    other.destroy();
  }
}
