package co.lornevex.board.touch.detection;

/**
 * Per-frame header returned by {@link RawDataGlyphDetector#nativeHalPollFrame}.
 *
 * Timestamps are in nanoseconds.
 */
public final class FrameHeader {
    /**
     * Passed on to TouchLatencyProfiler and to the event writer as the frame number.
     */
    public final long frameNumber;
    /** HAL frame timestamp. */
    public final long timestampNs;
    /** Number of detections in the frame. */
    public final int numDetections;
    /** Number of classes per detection. */
    public final int numClasses;
    /** Timestamp when the frame was received from the FMQ. */
    public final long fmqRxNs;
    /** Timestamp when the frame was pushed to the queue. */
    public final long queuePushNs;
    /** Timestamp when the frame was popped from the queue. */
    public final long queuePopNs;

    /**
     * FrameProcessor drops the frame when numClasses differs from the running model. It copies
     * fmqRxNs, queuePushNs and queuePopNs into the profiler as halFmqRxNs, javaPost and
     * trackPickup.
     */
    public FrameHeader(long frameNumber, long timestampNs,
                       int numDetections, int numClasses,
                       long fmqRxNs, long queuePushNs, long queuePopNs) {
        this.frameNumber = frameNumber;
        this.timestampNs = timestampNs;
        this.numDetections = numDetections;
        this.numClasses = numClasses;
        this.fmqRxNs = fmqRxNs;
        this.queuePushNs = queuePushNs;
        this.queuePopNs = queuePopNs;
    }
}
