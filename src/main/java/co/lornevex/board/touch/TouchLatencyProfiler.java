/*
 * Collects per-frame touch pipeline timestamps in a fixed ring of 256 rows and logs the latest 120
 * rows every 120 frames. Callers fill the public static fields for a frame and then call
 * advance(), which copies them into the next row. The fields are never cleared, so any not set for
 * a frame keep the previous frame's value. onFramePosted and onFramePickedUp keep a separate drop
 * count that appears in each dump header.
 */
package co.lornevex.board.touch;

import android.util.Log;

/**
 * Per-frame latency profiler for the touch pipeline.
 *
 * Timestamps recorded per frame:
 *   T9:  javaPost
 *   T10: trackPickup
 *   T11: trackerStart
 *   T12: trackerDone
 *   T13: writeStart
 *   T14: writeDone
 *
 * Dumps to logcat every DUMP_INTERVAL frames.
 */
public class TouchLatencyProfiler {

    private static final String TAG = "BOARD_LATENCY";
    public static final boolean ENABLED = true;

    private static final int RING_SIZE = 256;
    private static final int DUMP_INTERVAL = 120;

    // Ring buffer columns: T9, T10, T11, T12, T13, T14, frameNumber, eventCount, kernTs, fmqRxTs
    private static final int RING_COLS = 10;
    /**
     * Rows are reused modulo RING_SIZE; because RING_SIZE is at least DUMP_INTERVAL, the rows a
     * dump reads have not yet been overwritten.
     */
    private static final long[][] ring = new long[RING_SIZE][RING_COLS];
    private static int writeIndex = 0;
    private static int totalFrames = 0;

    // Pipeline health counters
    private static volatile int postedCount = 0;
    private static volatile int pickedUpCount = 0;
    private static volatile int droppedFrames = 0;

    // Timestamps of the current frame, stored into the ring by advance()
    public static long javaPost;
    public static long trackPickup;
    public static long trackerStart;
    public static long trackerDone;
    public static long writeStart;
    public static long writeDone;
    public static long frameNumber;
    public static int eventCount;
    public static long halKernelTs;
    public static long halFmqRxNs;

    public static synchronized void onFramePosted() {
        postedCount++;
    }

    public static synchronized void onFramePickedUp() {
        pickedUpCount++;
        // If posts ran ahead of pickups, the gap counts as dropped and the counters are resynced:
        // with posted 5 and picked 2, this pickup makes picked 3, adds 2 to droppedFrames and sets
        // picked to 5.
        int dropped = postedCount - pickedUpCount;
        if (dropped > 0) {
            droppedFrames += dropped;
            pickedUpCount = postedCount;
        }
    }

    /**
     * Takes no lock, so the ring, writeIndex and totalFrames stay consistent only if one thread at
     * a time calls it.
     */
    public static void advance() {
        int i = writeIndex;
        ring[i][0] = javaPost;
        ring[i][1] = trackPickup;
        ring[i][2] = trackerStart;
        ring[i][3] = trackerDone;
        ring[i][4] = writeStart;
        ring[i][5] = writeDone;
        ring[i][6] = frameNumber;
        ring[i][7] = eventCount;
        ring[i][8] = halKernelTs;
        ring[i][9] = halFmqRxNs;

        writeIndex = (writeIndex + 1) % RING_SIZE;
        totalFrames++;

        if (totalFrames % DUMP_INTERVAL == 0) {
            dump();
        }
    }

    private static void dump() {
        // dump runs only when totalFrames is a multiple of 120, so count is 120. Adding RING_SIZE
        // keeps the operand non-negative, since Java's % can return a negative value. With
        // totalFrames 360, writeIndex is 104 and start is 240, so rows 240 to 255 and then 0 to
        // 103 are logged oldest first.
        int count = Math.min(totalFrames, DUMP_INTERVAL);
        int start = (writeIndex - count + RING_SIZE) % RING_SIZE;

        Log.i(TAG, "--- dump " + count
                + " frames, total=" + totalFrames
                + ", dropped=" + droppedFrames + " ---");

        for (int i = 0; i < count; i++) {
            int idx = (start + i) % RING_SIZE;
            long[] e = ring[idx];

            Log.i(TAG, "BOARD_LATENCY|JAVA"
                    + "|fn=" + e[6]
                    + "|T_KERN=" + e[8]
                    + "|T_FMQ_RX=" + e[9]
                    + "|T9=" + e[0]
                    + "|T10=" + e[1]
                    + "|T11=" + e[2]
                    + "|T12=" + e[3]
                    + "|T13=" + e[4]
                    + "|T14=" + e[5]
                    + "|evts=" + e[7]);
        }
        Log.i(TAG, "--- end dump ---");
    }
}
