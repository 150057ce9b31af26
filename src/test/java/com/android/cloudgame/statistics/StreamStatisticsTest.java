/*
 * Feeds StreamStatistics timed batches of capture, convert, push and audio frames plus input
 * messages, then checks the figures getReport derives from one window. Real sleeps set the gaps,
 * so rates and per-minute counts are checked against bounds drawn from the shortest possible
 * window (the sum of the gaps) and the measured longest. Each getReport starts a new window, which
 * the second half of the first test confirms. The second test pins down the three conditions a
 * long interval must meet before it counts as a jank.
 */
package com.android.cloudgame.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The statistics read the wall clock, so the frames here are real gaps apart.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamStatisticsTest {
    /**
     * frames() idles the main looper after every frame, so work posted to this handler has run
     * before the next step or report.
     */
    private final StreamStatistics mStats = new StreamStatistics("room", 2, new Handler(Looper.getMainLooper()));
    /**
     * Frame n reports capture 10+n, convert 3+n and push 20+n ms, which gives known averages and
     * extremes.
     */
    private int mFrame = 0;

    /** One capture, convert, push and audio frame after each gap, run on the handler. */
    private void frames(long... gapsMs) throws InterruptedException {
        for (long gap : gapsMs) {
            // Sleeping before the frame makes a gap of 0 mean the first frame arrives at once.
            Thread.sleep(gap);
            mStats.onCaptureFrame(10 + mFrame, 1280, 720);
            mStats.onConvertFrame(3 + mFrame);
            mStats.onPushFrame(640, 360, 20 + mFrame);
            mStats.onCaptureAudioFrame();
            mFrame++;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reportCoversTheWindowAndStartsANewOne() throws Exception {
        // start is taken before init, so the later reading of the clock bounds the window from
        // above; the gaps bound it from below at 0+30+30+30+300 = 390 ms.
        long start = System.currentTimeMillis();
        mStats.init(2, 1280, 720);
        // Five frames give intervals of about 30, 30, 30 and 300 ms, with capture elapsed 10..14,
        // convert 3..7 and push 20..24.
        frames(0, 30, 30, 30, 300);
        mStats.onInputMessage();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> report = mStats.getReport();
        long maxWindow = System.currentTimeMillis() - start;
        // One message in at least 390 ms is at most 1000 / 390 = 2 per second in integer division.
        assertTrue((Long) report.get("message_qps") <= 1000 / 390);
        int fps = (Integer) report.get("capture_fps");
        // Five frames over the window: between 5000 / maxWindow and 5000 / 390 = 12 fps.
        assertTrue(fps >= 5000 / maxWindow && fps <= 5000 / 390);
        assertEquals(fps, report.get("push_fps"));
        assertEquals(fps, report.get("audio_fps"));
        // Worked values: (10+11+12+13+14) / 5 = 12, (3+4+5+6+7) / 5 = 5, and the push maximum is
        // 20 + 4 = 24.
        assertEquals(12.0, report.get("capture_elapsed_avg"));
        assertEquals(10L, report.get("capture_elapsed_min"));
        assertEquals(14L, report.get("capture_elapsed_max"));
        assertEquals(5.0, report.get("convert_elapsed_avg"));
        assertEquals(24L, report.get("push_elapsed_max"));
        assertEquals(640, report.get("push_width"));
        for (String kind : new String[]{"capture", "push", "audio"}) {
            long min = (Long) report.get(kind + "_interval_min");
            long max = (Long) report.get(kind + "_interval_max");
            // Sleeps can only lengthen gaps, so the shortest interval is at least 30 and the
            // longest at least 300; with those the smoothness comes to about 270 * 0.433 = 117.
            assertTrue(min >= 30 && max >= 300);
            // Three even gaps and one long one: the deviation is about (max - min) * sqrt(3) / 4.
            assertEquals((max - min) * Math.sqrt(3) / 4, (Double) report.get(kind + "_smooth"), 8);
        }
        // The 300 ms interval follows three of 30 ms, so it is one jank whose duration is that
        // whole interval; stalls are scaled per minute (at most 60000 / 390 = 153), and stutter is
        // jank time divided by the window.
        for (String kind : new String[]{"capture", "push"}) {
            assertEquals(1, report.get(kind + "_jank_times"));
            long jank = (Long) report.get(kind + "_jank_duration");
            assertEquals(report.get(kind + "_interval_max"), jank);
            int stall = (Integer) report.get(kind + "_stall_count");
            assertTrue(stall >= 60000 / maxWindow && stall <= 60000 / 390);
            double stutter = (Double) report.get(kind + "_stutter");
            assertTrue(stutter >= (double) jank / maxWindow && stutter <= jank / 390.0);
        }

        // One more frame after getReport: the new window has no message, so message_qps is absent,
        // at most 1000 / 50 = 20 fps, and neither the 300 ms interval nor its jank remains.
        frames(50);
        Map<String, Object> next = mStats.getReport();
        assertFalse(next.containsKey("message_qps"));
        assertTrue((Integer) next.get("capture_fps") <= 1000 / 50);
        assertTrue((Long) next.get("capture_interval_max") < 300);
        assertEquals(0, next.get("capture_jank_times"));
    }

    @Test
    public void jankNeedsThreeEarlierIntervalsTwiceTheirMeanAndOver84Ms() throws Exception {
        // Each getReport below closes a window, so every group of gaps is judged separately.
        mStats.init(2, 1280, 720);
        // 250 ms after only two intervals: a stall, not a jank.
        frames(0, 20, 20, 250);
        Map<String, Object> report = mStats.getReport();
        assertEquals(0, report.get("capture_jank_times"));
        assertTrue((Integer) report.get("capture_stall_count") > 0);
        // Over twice the mean but not over 84 ms.
        frames(10, 10, 10, 40);
        // Here the mean of 10 ms sets the doubling threshold at 20 ms, which 40 passes, yet 40
        // stays under 84 and under the stall rule too.
        report = mStats.getReport();
        assertEquals(0, report.get("capture_jank_times"));
        assertEquals(0, report.get("capture_stall_count"));
        // Over 84 ms but not over twice the mean.
        frames(100, 100, 100, 150);
        // A mean of 100 ms sets the threshold at 200 ms, which 150 does not reach.
        assertEquals(0, mStats.getReport().get("capture_jank_times"));
    }
}
