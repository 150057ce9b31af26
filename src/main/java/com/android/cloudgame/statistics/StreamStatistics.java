/*
 * Collects streaming metrics for one room over a report window and turns them into a report map.
 * The capture, convert, push, audio, duplicate and input callbacks post their updates to the
 * supplied Handler, so counters, timestamps and sample lists change only on that handler's thread.
 * init, setTargetInfo and getReport touch fields directly from whatever thread calls them. init
 * must run first to open the first window; each getReport divides counts by the window length,
 * summarizes each sample list, posts clear so the next window starts empty, and opens the next
 * window. clearList bounds the sample lists by emptying a list once it grows past kMaxListSize.
 */
package com.android.cloudgame.statistics;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @ingroup VideoStatistics 数据统计和上报类
 */
public class StreamStatistics {

    /**
     * Shared by every instance and not final. clearList empties a list only when its size exceeds
     * this value, so a list grows to at most 513 samples before the next add resets it to one.
     */
    public static int kMaxListSize = 512;
    private int mCaptureType;
    public final String mRoomId;
    private Handler mHandler;

    int mCaptureWidth;
    int mCaptureHeight;
    int mPushWidth;
    int mPushHeight;
    int mTargetWidth;
    int mTargetHeight;

    int mTargetBitrate;
    int mTargetMinBitrate;
    int mTargetFps;

    /**
     * Frame and message counts for the current window; clear zeroes them and getReport turns them
     * into per-second rates.
     */
    int mCaptureFrames = 0;
    int mPushFrames = 0;
    int mDuplicatedFrames = 0;

    int mInputMessages = 0;

    /**
     * Wall-clock millisecond times of the latest capture and push frame, where 0 means no frame
     * yet. clear leaves them as they are, so the first interval of a window spans the boundary
     * with the previous one.
     */
    long mCaptureFrameTs = 0;
    long mPushFrameTs = 0;
    long mConvertFrameTs = 0;
    /**
     * Start of the current report window, set by init and by each getReport; every rate divides by
     * now minus this value.
     */
    long mReportTs = 0;

    int mAudioFrames = 0;
    long mCaptureAudioFrameTs = 0;

    JankCalculator mCaptureJankCalculator = new JankCalculator();
    JankCalculator mPushJankCalculator = new JankCalculator();

    /**
     * Interval lists hold the gaps in milliseconds between consecutive callbacks; elapsed lists
     * hold the durations the callers pass in, unchanged.
     */
    ArrayList<Long> mCaptureIntervalList = new ArrayList<Long>();
    ArrayList<Long> mCaptureElapsedList = new ArrayList<Long>();

    ArrayList<Long> mConvertElapsedList = new ArrayList<Long>();

    ArrayList<Long> mPushElapsedList = new ArrayList<Long>();
    ArrayList<Long> mPushIntervalList = new ArrayList<Long>();

    ArrayList<Long> mAudioIntervalList = new ArrayList<Long>();

    public StreamStatistics(String roomId, int capture_type, Handler handler) {
        mRoomId = roomId;
        mCaptureType = capture_type;
        mHandler = handler;
    }

    /**
     * Opens the first window. Without it mReportTs stays 0, so the first getReport divides by the
     * whole epoch time and reports rates near zero.
     */
    public void init(int capture_type, int width, int height) {
        mCaptureType = capture_type;
        mCaptureWidth = width;
        mCaptureHeight = height;
        mReportTs = System.currentTimeMillis();
    }
    public void onCaptureFrame(long capture_elapsed, int width, int height) {
        mHandler.post(() -> {
            clearList(mCaptureElapsedList);
            clearList(mCaptureIntervalList);
            mCaptureWidth = width;
            mCaptureHeight = height;

            mCaptureElapsedList.add(capture_elapsed);

            long now = System.currentTimeMillis();

            // The first frame only primes the timestamp. Frames at 1000 and 1033 ms then record a
            // single interval of 33.
            if (mCaptureFrameTs != 0) {
                long interval = (now - mCaptureFrameTs);
                mCaptureIntervalList.add(interval);
            }
            // The jank calculator receives the same timestamp; getReport later passes it the
            // window length.
            mCaptureJankCalculator.onFrame(now);
            mCaptureFrameTs = now;
            mCaptureFrames++;
         });
    }

    /**
     * Conversion records only a duration sample, with no counter, timestamp or interval.
     */
    public void onConvertFrame(long convert_elapsed) {
        mHandler.post(() -> {
            clearList(mConvertElapsedList);
            mConvertElapsedList.add(convert_elapsed);
        });
    }

    public void onPushFrame(int width, int height, long elapsed) {
        mHandler.post(() -> {

            clearList(mPushIntervalList);
            clearList(mPushElapsedList);

            mPushElapsedList.add(elapsed);
            mPushWidth = width;
            mPushHeight = height;

            long now = System.currentTimeMillis();

            // Same rule as for capture: the first push frame only primes mPushFrameTs.
            if (mPushFrameTs != 0) {
                long interval = (now - mPushFrameTs);
                mPushIntervalList.add(interval);
            }
            mPushJankCalculator.onFrame(now);
            mPushFrameTs = now;
            mPushFrames++;
        });
    }

    /**
     * Like the other counters, these are updated through the handler, where clear resets them.
     */
    public void onDuplicateFrame() {
        mHandler.post(() -> mDuplicatedFrames++);
    }

    public void onInputMessage() {
        mHandler.post(() -> mInputMessages++);
    }

    public void onCaptureAudioFrame() {
        mHandler.post(() -> {

            clearList(mAudioIntervalList);

            long now = System.currentTimeMillis();

            // Audio keeps only intervals and a count, with no elapsed list and no jank tracking.
            if (mCaptureAudioFrameTs != 0) {
                long interval = (now - mCaptureAudioFrameTs);
                mAudioIntervalList.add(interval);
            }
            mCaptureAudioFrameTs = now;
            mAudioFrames++;
        });
    }
    public void clear() {
        // Posted at the front of the queue, so updates already queued count in the next window.
        mHandler.postAtFrontOfQueue(() -> {
            mCaptureFrames = 0;
            mPushFrames = 0;
            mDuplicatedFrames = 0;
            mInputMessages = 0;

            mAudioFrames = 0;

            // The jank calculators are reset with the counters, while the last-frame timestamps
            // are kept.
            mCaptureJankCalculator.clear();
            mPushJankCalculator.clear();

            mCaptureIntervalList.clear();
            mCaptureElapsedList.clear();
            mConvertElapsedList.clear();

            mPushElapsedList.clear();
            mPushIntervalList.clear();

            mAudioIntervalList.clear();
        });
    }

    /**
     * Reads the fields on the caller's thread rather than through the handler. Rates are whole
     * frames per second: 300 capture frames over a 10000 ms window give 300*1000/10000 = 30. The
     * 1000l factor makes the product a long before the division. The window must be at least 1 ms
     * long, because interval is the divisor.
     */
    public Map<String, Object> getReport() {
        long now = System.currentTimeMillis();
        long interval = now - mReportTs;

        int capture_fps = (int)((mCaptureFrames * 1000l) / interval);
        int push_fps = (int)((mPushFrames * 1000l) / interval);
        int audio_fps = (int)((mAudioFrames * 1000l) / interval);

        Map<String, Object> reportMap = new HashMap<>();

        reportMap.put("capture_type", mCaptureType);
        reportMap.put("capture_room_id", mRoomId);
        // message_qps appears only when messages arrived, and it is stored as a long, unlike the
        // int rates.
        if (mInputMessages != 0) {
            reportMap.put("message_qps", ((mInputMessages * 1000l) / interval));
        }
        reportMap.put("capture_width", mCaptureWidth);
        reportMap.put("capture_height", mCaptureHeight);
        reportMap.put("push_width", mPushWidth);
        reportMap.put("push_height", mPushHeight);
        reportMap.put("target_width", mTargetWidth);
        reportMap.put("target_height", mTargetHeight);

        reportMap.put("target_bitrate", mTargetBitrate);
        reportMap.put("target_min_bitrate", mTargetMinBitrate);
        reportMap.put("target_fps", mTargetFps);
        reportMap.put("capture_fps", capture_fps);
        reportMap.put("push_fps", push_fps);

        reportMap.put("duplicate_frames", mDuplicatedFrames);
        reportMap.put("audio_fps", audio_fps);

        // video capture statistics
        if (!mCaptureElapsedList.isEmpty()) {
            reportMap.put("capture_elapsed_avg", calculateAverage(mCaptureElapsedList));
            reportMap.put("capture_elapsed_min", calculateMinimum(mCaptureElapsedList));
            reportMap.put("capture_elapsed_max", calculateMaximum(mCaptureElapsedList));
        }
        if (!mCaptureIntervalList.isEmpty()) {
            reportMap.put("capture_interval_avg", calculateAverage(mCaptureIntervalList));
            reportMap.put("capture_interval_min", calculateMinimum(mCaptureIntervalList));
            reportMap.put("capture_interval_max", calculateMaximum(mCaptureIntervalList));

            // The smooth value is the standard deviation of the intervals, so steadier pacing
            // gives a smaller number. The jank, stall and stutter figures appear only when at
            // least one interval exists.
            reportMap.put("capture_smooth", calculateStandardDeviation(mCaptureIntervalList));
            reportMap.put("capture_jank_times", mCaptureJankCalculator.getJankTimes());
            reportMap.put("capture_jank_duration", mCaptureJankCalculator.getJankDuration());
            // getStall and getStutter receive the window length in ms, the same value the rates
            // use.
            reportMap.put("capture_stall_count", mCaptureJankCalculator.getStall(interval));
            reportMap.put("capture_stutter", mCaptureJankCalculator.getStutter(interval));
        }

        if (!mConvertElapsedList.isEmpty()) {
            reportMap.put("convert_elapsed_avg", calculateAverage(mConvertElapsedList));
            reportMap.put("convert_elapsed_min", calculateMinimum(mConvertElapsedList));
            reportMap.put("convert_elapsed_max", calculateMaximum(mConvertElapsedList));
        }
        // video push statistics
        if (!mPushElapsedList.isEmpty()) {
            reportMap.put("push_elapsed_avg", calculateAverage(mPushElapsedList));
            reportMap.put("push_elapsed_min", calculateMinimum(mPushElapsedList));
            reportMap.put("push_elapsed_max", calculateMaximum(mPushElapsedList));
        }
        if (!mPushIntervalList.isEmpty()) {
            reportMap.put("push_interval_avg", calculateAverage(mPushIntervalList));
            reportMap.put("push_interval_min", calculateMinimum(mPushIntervalList));
            reportMap.put("push_interval_max", calculateMaximum(mPushIntervalList));

            reportMap.put("push_smooth", calculateStandardDeviation(mPushIntervalList));
            reportMap.put("push_jank_times", mPushJankCalculator.getJankTimes());
            reportMap.put("push_jank_duration", mPushJankCalculator.getJankDuration());
            reportMap.put("push_stall_count", mPushJankCalculator.getStall(interval));
            reportMap.put("push_stutter", mPushJankCalculator.getStutter(interval));
        }
        // audio capture statistics
        if (!mAudioIntervalList.isEmpty()) {
            reportMap.put("audio_interval_avg", calculateAverage(mAudioIntervalList));
            reportMap.put("audio_interval_min", calculateMinimum(mAudioIntervalList));
            reportMap.put("audio_interval_max", calculateMaximum(mAudioIntervalList));

            reportMap.put("audio_smooth", calculateStandardDeviation(mAudioIntervalList));
        }
        // The reset is posted to the front of the handler's queue, so it runs after this method
        // returns and before updates that were queued meanwhile.
        clear();

        // The next window starts at the instant this one ended, so no time falls between reports.
        mReportTs = now;
        return reportMap;
    }
    public void onStreamInfo() {

    }
    /**
     * Returns 0 for a null or empty list, which would read as a real zero; getReport avoids this
     * by checking isEmpty first.
     */
    public long calculateMaximum(ArrayList<Long> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }

        return Collections.max(list);
    }

    public long calculateMinimum(ArrayList<Long> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return Collections.min(list);
    }

    public double calculateAverage(ArrayList<Long> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        double average = list.stream().mapToDouble(Long::doubleValue).average().orElse(0);
        return average;
    }

    /**
     * Population variance, computed as the mean of the squares minus the square of the mean.
     * Example [10,20,30]: sum 60, squareSum 1400, mean 20, 1400/3 - 400 ≈ 66.67, so the standard
     * deviation is about 8.16.
     */
    public double calculateVariance(ArrayList<Long> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        int n = list.size();
        double sum = 0;
        double squareSum = 0;
        for (Long num : list) {
            sum += num;
            squareSum += num * num;
        }
        double mean = sum / n;
        return (squareSum / n) - (mean * mean);
    }

    public double calculateStandardDeviation(ArrayList<Long> list) {
        return Math.sqrt(calculateVariance(list));
    }

    /**
     * Stored directly, without the handler, and never reset by clear, so the last values set
     * appear in every later report.
     */
    public void setTargetInfo(int width, int height, int bitrate, int minbitrate, int fps) {
        mTargetWidth = width;
        mTargetHeight = height;
        mTargetBitrate = bitrate;
        mTargetMinBitrate = minbitrate;
        mTargetFps = fps;
    }
    /**
     * Empties the whole list rather than dropping the oldest entries, so after a reset the
     * statistics cover only the samples added since.
     */
    private void clearList(ArrayList<Long> list) {
        if (list.size() > kMaxListSize) {
            list.clear();
        }
    }
}
