package co.lornevex.board.touch.detection;

/**
 * Listener for touch frame data from native code.
 */
public interface TouchFrameCallback {
    /**
     * Arguments match by position; the names differ from RawDataGlyphDetector's implementation.
     */
    void onFrameData(long frameNumber, long frameTimestampNs,
                     float[] centersXY, float[] bbDimensions,
                     byte[] touchMatrix);
}
