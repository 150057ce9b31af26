package com.android.cloudgame.statistics;

import java.util.ArrayDeque;

/**
 * Finds janks and stalls in the intervals between frames. An interval is a jank when it follows
 * three intervals and is longer than twice their mean and longer than 84 ms; it is a stall when it
 * is 200 ms or more.
 */
public class JankCalculator {
    private static final int HISTORY_SIZE = 3;
    private static final long MIN_JANK_MS = 84;
    private static final long STALL_MS = 200;

    private final ArrayDeque<Long> mIntervals = new ArrayDeque<>();
    private long mLastFrameMs = 0;
    private int mJankTimes = 0;
    private long mJankDuration = 0;
    private int mStallTimes = 0;

    public void onFrame(long nowMs) {
        // 0 means no frame has been seen yet, so the first frame only records its time.
        if (mLastFrameMs != 0) {
            long interval = nowMs - mLastFrameMs;
            if (mIntervals.size() == HISTORY_SIZE) {
                long sum = 0;
                for (long earlier : mIntervals) {
                    sum += earlier;
                }
                // Compares with twice the mean without dividing. After 16, 17 and 17 (sum 50), 120
                // ms is a jank because 360 > 100.
                if (interval * HISTORY_SIZE > 2 * sum && interval > MIN_JANK_MS) {
                    mJankTimes++;
                    mJankDuration += interval;
                }
                // The oldest interval leaves only after the check, so the new interval is judged
                // against the three before it.
                mIntervals.removeFirst();
            }
            mIntervals.addLast(interval);
            // A stall is counted on its own, so one long interval can be both a jank and a stall.
            if (interval >= STALL_MS) {
                mStallTimes++;
            }
        }
        mLastFrameMs = nowMs;
    }

    /**
     * Resets the counts and the interval history. The last frame time stays, as in
     * StreamStatistics, so the first interval after a clear spans back to the previous frame.
     */
    public void clear() {
        // With the history emptied, none of the next three intervals can count as a jank.
        mIntervals.clear();
        mJankTimes = 0;
        mJankDuration = 0;
        mStallTimes = 0;
    }

    public int getJankTimes() {
        return mJankTimes;
    }

    public long getJankDuration() {
        return mJankDuration;
    }

    /**
     * Stalls per minute of the window.
     */
    public int getStall(long windowMs) {
        if (windowMs <= 0) {
            return 0;
        }
        // 3 stalls in a 30000 ms window give 6. The long product avoids int overflow.
        return (int) (mStallTimes * 60000L / windowMs);
    }

    /**
     * The share of the window spent in janks.
     */
    public double getStutter(long windowMs) {
        if (windowMs <= 0) {
            return 0;
        }
        // 1500 ms of janks in a 60000 ms window give 0.025.
        return (double) mJankDuration / windowMs;
    }
}
