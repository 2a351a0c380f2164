package co.lornevex.board.touch.detection;

/**
 * Flat-array detection data for one frame.
 *
 * Layout:
 *   centersFlat: numDetections * 2  -> [cx0, cy0, cx1, cy1, ...]
 *   distributionsFlat: numDetections * (numClasses + 3) -> one row of (numClasses + 3) floats per detection
 *
 * The 2D views {@link #centers} and {@link #distributions} are only built on demand
 * by {@link #materializeJagged()}.
 */
public final class Detections {
    /** Empty 2D array singleton for zero detections (avoids allocation). */
    public static final float[][] EMPTY_2D = new float[0][];
    /**
     * Shared by every instance from empty(), so writing into the flat arrays of one empty result
     * changes all of them.
     */
    private static final float[] EMPTY_1D = new float[0];

    /**
     * Detection center coordinates: numDetections * 2 floats -> [cx0, cy0, cx1, cy1, ...].
     */
    public float[] centersFlat;
    /**
     * Per-detection vectors: numDetections * (numClasses + 3) floats.
     */
    public float[] distributionsFlat;
    /** Number of detections in this frame. */
    public int numDetections;
    /** Number of glyph classes per detection. */
    public int numClasses;
    /** Frame timestamp in nanoseconds. */
    public final long frameTimestampNs;
    /**
     * Centers as a 2D array, lazily populated from centersFlat only when needed.
     */
    public float[][] centers;
    /**
     * Distributions as a 2D array, lazily populated from distributionsFlat only when needed.
     */
    public float[][] distributions;

    /**
     * Primary constructor.
     *
     * @param centersFlat flat array of center coordinates
     * @param distributionsFlat flat array of class distributions
     * @param numDetections number of detections
     * @param numClasses number of classes
     * @param frameTimestampNs timestamp in nanoseconds
     */
    public Detections(float[] centersFlat, float[] distributionsFlat, int numDetections, int numClasses, long frameTimestampNs)
    {
        this.centersFlat = centersFlat;
        this.distributionsFlat = distributionsFlat;
        this.numDetections = numDetections;
        this.numClasses = numClasses;
        this.frameTimestampNs = frameTimestampNs;
    }

    /** Returns a new instance with no detections, backed by shared empty arrays. Do not mutate. */
    public static Detections empty(long frameTimestampNs) {
        // numClasses is 0 here, so the stride in materializeJagged is 3; with numDetections 0 it
        // returns before using the stride.
        return new Detections(EMPTY_1D, EMPTY_1D, 0, 0, frameTimestampNs);
    }

    /**
     * Lazily build 2D convenience arrays from the flat arrays.
     * After this call, {@link #centers} and {@link #distributions} are populated.
     */
    public void materializeJagged() {
        // Skips the rebuild only when both views exist. Once built, the views are copies, so later
        // changes to the flat arrays or numDetections are not reflected.
        if (centers != null && distributions != null)
            return;
        int n = numDetections;
        // Example: numClasses 4 gives a stride of 7, so detection 2 starts at
        // distributionsFlat[14].
        int stride = numClasses + 3;  // numClasses values plus 3 per detection
        if (n == 0) {
            centers = EMPTY_2D;
            distributions = EMPTY_2D;
            return;
        }
        // Reads only the first n*2 and n*stride floats, so the flat arrays may be longer than
        // needed. Arrays shorter than that throw ArrayIndexOutOfBoundsException.
        float[][] c = new float[n][2];
        float[][] d = new float[n][stride];
        for (int i = 0; i < n; i++) {
            c[i][0] = centersFlat[i * 2];
            c[i][1] = centersFlat[i * 2 + 1];
            System.arraycopy(distributionsFlat, i * stride, d[i], 0, stride);
        }
        centers = c;
        distributions = d;
    }
}
