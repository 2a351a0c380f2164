package co.lornevex.board.touch.tracking;

/**
 * Smooths a rotation reading by blending unit vectors on the circle instead of raw angles, so
 * readings on both sides of 0/360 degrees average correctly. The angle is held in radians, while
 * callers pass and receive degrees.
 */
public class RotationTracker {
    private static final double PI = Math.PI;

    private final float MIN_ROT_THRESH_RAD = 0.008726647f; // 0.5 degrees

    private final boolean useComplementaryFilter;
    private final float alpha; // Weight for kinematic update
    private float rot;
    private float[] deltaRot; // Complex representation of relative rotation change (real, imag[i])

    private FloatRingBuffer ringBuffer;

    public RotationTracker(float alpha, boolean useComplementaryFilter) {
        this.useComplementaryFilter = useComplementaryFilter;
        this.alpha = alpha;
        // -1000 marks "no reading yet", so the first update adopts the sensor value as is.
        // initRotation replaces the marker.
        rot = -1000;
        deltaRot = new float[]{1.0f, 0.0f}; // Initial relative rotation
        // Holds the recent sensor readings for the jitter test. Until it is full, every frame
        // counts as jitter.
        ringBuffer = new FloatRingBuffer(10);
    }

    public RotationTracker(float alpha) {
        this(alpha, false);
    }

    /**
     * Initializes the rotation tracker with an initial rotation.
     * @param rot The initial rotation angle in degrees.
     */
    public void initRotation(float rot) {
        this.rot = (float)(rot * Math.PI / 180.0); // Convert to radians
        this.deltaRot = new float[]{1.0f, 0.0f}; // Reset deltaRot (identity)
    }

    /**
     * Gets the current rotation in degrees.
     * @return Current rotation angle.
     */
    public float getRotationDeg() {
        return (float)(rot * 180.0f / Math.PI); // Convert to degrees
    }

    /**
     * Returns degrees in [0, 360) once the blend has run, but the very first call returns its
     * input unchanged. While the buffer fills, every frame is treated as jitter, so the output
     * stays at the first reading in both modes.
     */
    public float update(float rotSensor) {
        rotSensor = (float)(rotSensor * Math.PI / 180.0); // Convert to radians

        if (rot == -1000) {
            rot = rotSensor;
            return getRotationDeg();
        }

        ringBuffer.enqueue(rotSensor);

        // The threshold is divided by capacity here, and the jitter sum is divided by capacity
        // again inside checkBufferJitter. With a capacity of 10, the raw sum is therefore compared
        // against 1e-5.
        boolean doesJitter = checkBufferJitter((1e-5f / ringBuffer.capacity), rot);

        // Using rot as the sensor value means a jittery frame adds no new direction to the blend.
        if (doesJitter) {
            rotSensor = rot; // Keep last rotation if jitter is detected
        }

        // Convert rot and rotSensor to complex representation (real, imag[i])
        float[] rotVec = new float[]{(float)Math.cos(rot), (float)Math.sin(rot)};
        float[] rotSensorVec = new float[]{(float)Math.cos(rotSensor), (float)Math.sin(rotSensor)};
        float[] updatedRotVec;

        if (this.useComplementaryFilter) {
            // Update relative rotation deltaRot
            float[] deltaRotT0 = complexDivide(rotSensorVec, rotVec); // deltaRot[t+1] = rotSensor / rot
            // deltaRot becomes an exponential average of the per-frame change: alpha times the old
            // value plus (1 - alpha) times sensor / rot. Its length is not renormalised, and it
            // shrinks when successive changes disagree.
            deltaRotT0 = Utilities.scalarMultiplyArray(1.0f - this.alpha, deltaRotT0); // Weighted update
            this.deltaRot = Utilities.scalarMultiplyArray(this.alpha, deltaRot);
            this.deltaRot = Utilities.addArrays(this.deltaRot, deltaRotT0); // Temporal smoothness constraint

            // Update rot using vector decomposition and deltaRot
            float[] rotVecT0 = complexMultiply(rotVec, this.deltaRot); // Kinematic update
            rotVecT0 = Utilities.scalarMultiplyArray(this.alpha, rotVecT0); // Weighted update
            float[] rotSensorVecT0 = Utilities.scalarMultiplyArray(1.0f - this.alpha, rotSensorVec);
            updatedRotVec = Utilities.addArrays(rotVecT0, rotSensorVecT0); // Vector decomposition
            updatedRotVec = Utilities.normalize(updatedRotVec); // Normalize to maintain unit circle
        } else {
            float[] rotVecT0 = Utilities.scalarMultiplyArray(this.alpha, rotVec);
            float[] rotSensorVecT0 = Utilities.scalarMultiplyArray(1.0f - this.alpha, rotSensorVec);
            updatedRotVec = Utilities.addArrays(rotVecT0, rotSensorVecT0); // Vector decomposition
            updatedRotVec = Utilities.normalize(updatedRotVec);
        }

        // Convert back to angle
        float newRot = (float)Math.atan2(updatedRotVec[1], updatedRotVec[0]);
        // atan2 yields [-PI, PI], so adding 2*PI to negative values maps the result into [0,
        // 2*PI).
        if (newRot < 0) {
            newRot += 2 * (float)PI; // Ensure within [0, 2*PI]
        } else if (newRot >= 2 * (float)PI) {
            newRot -= 2 * (float)PI; // Ensure within [0, 2*PI]
        }

        // Only update if change is significant
        float rotDiff = rot - newRot;
        if (rotDiff < -PI) {
            rotDiff += 2 * (float)PI;
        } else if (rotDiff > PI) {
            rotDiff = 2 * (float)PI - rotDiff;
        }

        // Changes up to 0.5 degrees are dropped and rot is held. Later frames compare against the
        // held value, so slow motion is applied once it adds up past the threshold.
        if (Math.abs(rotDiff) > MIN_ROT_THRESH_RAD) {
            rot = newRot;
        }

        return getRotationDeg();
    }

    /**
     * Check buffer data for jitter. This function checks the ring buffer to see whether the sign of the
     * differences from the baseline changes.
     * If the differences are "noise", their sum will be close to 0, while the sum of their absolute values
     * will be different from 0.
     * @param thresh   Threshold with which we determine whether the frame is jittery.
     * @param baseline Element we compare against to calculate the difference array.
     * @return         True if jitter is detected (or the buffer is not yet full), false otherwise
     */
    public boolean checkBufferJitter(float thresh, float baseline) {
        boolean doesJitter = true;
        if (ringBuffer.isFull()) {
            float[] buffer = ringBuffer.getBuffer();

            // Compute difference from baseline
            float sumAbsD = 0.0f, sumD = 0.0f;
            for (int i = 0; i < buffer.length; i++) {
                float expected = baseline;
                float actual = buffer[i];
                float diff = actual - expected;

                // Handle full circle wrap-around
                if (diff < -PI) {
                    diff = (float)(diff + 2 * PI); // Ensure within [-PI, PI]
                }
                else if (diff > PI) {
                    diff = (float)(diff - 2 * PI); // Ensure within [-PI, PI]
                }
                sumAbsD += Math.abs(diff); // Sum absolute difference
                sumD += diff; // Sum difference
            }

            // Unsigned mean difference
            float jitter = Math.abs(sumAbsD - Math.abs(sumD));
            doesJitter = jitter / ringBuffer.capacity > thresh; // True if jitter is above threshold
        }
        return doesJitter;
    }

    // Helper: Complex multiplication (real, imag)
    private float[] complexMultiply(float[] a, float[] b) {
        float real = a[0] * b[0] - a[1] * b[1];
        float imag = a[0] * b[1] + a[1] * b[0];
        return new float[]{real, imag};
    }

    // Helper: Complex division (real, imag)
    private float[] complexDivide(float[] a, float[] b) {
        // b is always a unit vector in update, so denom is 1 up to rounding.
        float denom = b[0] * b[0] + b[1] * b[1];
        float real = (a[0] * b[0] + a[1] * b[1]) / denom;
        float imag = (a[1] * b[0] - a[0] * b[1]) / denom;
        return new float[]{real, imag};
    }
}
