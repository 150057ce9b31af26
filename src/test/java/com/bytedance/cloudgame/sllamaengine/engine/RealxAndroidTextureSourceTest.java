/*
 * Under Robolectric, checks that create gives a source whose shared native context handle is
 * non-zero and equals that of its shared EGL context, and that release logs "release()" under the
 * "Llama" tag.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RealxAndroidTextureSourceTest {

  @Test
  public void createGivesSharedContextAndReleaseRuns() {
    RealxAndroidTextureSource source = RealxAndroidTextureSource.create(42L);
    assertNotNull(source);
    long handle = source.getSharedNativeContext();
    assertNotEquals(0L, handle);
    assertEquals(handle, source.getSharedContext().getNativeEglContext());
    source.release();
    // Only the first entry under the tag is read, so release must be the first thing logged there.
    assertEquals("release()", ShadowLog.getLogsForTag("Llama").get(0).msg);
  }
}
