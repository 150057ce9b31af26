/*
 * Checks, through Robolectric's captured log, that flushing a MonitorEvent writes one onEvent line
 * per call under the MonitorSdkManager tag, that a NaN metric is left out of the metric JSON and
 * reported under the MonitorEvent tag instead, and that flush with no argument stamps the event
 * with the current wall-clock time.
 */
package com.android.cloudgame.Monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorEventTest {

    @Test
    public void flushLogsEventOnceEachTimeAndDropsNonJsonValues() {
        MonitorEvent event = MonitorEvent.create("ev").putCategory("app", "demo")
                .putMetric("fps", 60).putMetric("bad", Double.NaN);
        event.flush(1234L);
        // Flushing twice gives two identical lines, so a flush leaves the event's category and
        // metrics in place.
        event.flush(1234L);

        String line = "onEvent: name=ev, eventAt=1234, category={\"app\":\"demo\"},"
                + " metric={\"fps\":60}, extra={}";
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("MonitorSdkManager");
        assertEquals(2, sent.size());
        assertEquals(line, sent.get(0).msg);
        assertEquals(line, sent.get(1).msg);
        assertTrue(ShadowLog.getLogsForTag("MonitorEvent").get(0).msg.contains("(bad,NaN)"));

        long before = System.currentTimeMillis();
        MonitorEvent.create("now").putExtra("k", "v").flush();
        String msg = ShadowLog.getLogsForTag("MonitorSdkManager").get(2).msg;
        // The regex keeps only the digits between eventAt= and the next comma; they must fall
        // between the clock readings taken before and after the flush.
        long at = Long.parseLong(msg.replaceAll(".*eventAt=(\\d+),.*", "$1"));
        assertTrue(at >= before && at <= System.currentTimeMillis());
        assertTrue(msg.endsWith("category={}, metric={}, extra={\"k\":\"v\"}"));
    }
}
