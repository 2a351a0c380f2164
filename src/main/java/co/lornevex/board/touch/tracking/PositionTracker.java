package co.lornevex.board.touch.tracking;

/**
 * PositionTracker uses a predictive model based on recent position data to produce smooth
 * position estimates. While the tracked object is nearly stationary, it also filters out
 * sensor jitter around the current position.
 */

public class PositionTracker {

    private final float alpha;

    /** Current estimated position [x, y] in pixels. */
    private float[] position;

    /** Current estimated velocity [x, y] in pixels/frame. Speed = sqrt(vx^2 + vy^2). */
    private float[] velocity;

    private FloatRingBuffer bufferX;
    private FloatRingBuffer bufferY;

    /** Threshold for minimum position change to update (in pixels). */
    private final float MIN_MOVE_THRESH_PX = 0.03f;

    /**
     * @param alpha position update weight in [0.0, 1.0]. Higher values
     *        lean on prediction more; lower values trust new measurements more.
     *        Clamped to [0.0, 1.0] if out of range.
     */
    public PositionTracker(float alpha) {
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.alpha = (float) Math.max(0.0, Math.min(alpha, 1.0));
        this.position = new float[]{0.0f, 0.0f};
        this.velocity = new float[]{0.0f, 0.0f};
        // Jitter checks begin only after 7 samples per axis, since checkBufferJitter skips buffers
        // that are not full.
        this.bufferX = new FloatRingBuffer(7);
        this.bufferY = new FloatRingBuffer(7);
    }

    public void initPosition(float[] pos) {
        initPosition(pos[0], pos[1]);
    }

    /**
     * Resets velocity only. The jitter buffers keep their earlier samples.
     */
    public void initPosition(float x, float y) {
        position[0] = x;
        position[1] = y;
        velocity[0] = 0.0f;
        velocity[1] = 0.0f;
    }

    /**
     * Updates the estimated position based on a noisy sensor reading.
     *
     * This method performs:
     *   1. Jitter buffering when objects are stationary
     *   2. Predictive motion estimation
     *   3. Exponential smoothing between prediction and measurement
     *   4. Velocity estimation from smoothed position updates
     *   5. Threshold clamping to hold stable position when motion is small
     *
     * @param posSensor noisy sensor observation [x, y] in pixels
     * @return updated position estimate [x, y] in pixels
     */
    public float[] update(float[] posSensor) {

        // Squared speed
        float velSqr = velocity[0] * velocity[0] + velocity[1] * velocity[1];

        // Raw readings are buffered before any replacement below, so the buffers never hold
        // held-back positions.
        bufferX.enqueue(posSensor[0]);
        bufferY.enqueue(posSensor[1]);

        // ------------------------------------------------------------
        // Stationary Jitter Buffering
        // ------------------------------------------------------------
        // When an object is not moving, sensor noise (jitter) can cause
        // false movement detection. This checks the recent samples for
        // movements on both sides of the current position.
        //
        // If the recent samples jitter around the position, keep the
        // current position for that axis instead of the measurement.
        if (velSqr < 0.001) {
            // checkBufferJitter divides the jitter by the capacity as well, so this reduces to
            // total jitter above 1e-9. Any sample on the other side of the position triggers it.
            boolean doesJitterR = checkBufferJitter(bufferX, position[0], 1e-9f / bufferX.capacity);
            boolean doesJitterC = checkBufferJitter(bufferY, position[1], 1e-9f / bufferY.capacity);
            if (doesJitterR) {
                // This writes into the caller's array, so the caller sees the held value.
                posSensor[0] = position[0];
            }
            if (doesJitterC) {
                posSensor[1] = position[1];
            }
        }

        // ------------------------------------------------------------
        // Predictive Tracking
        // ------------------------------------------------------------
        // Predict the next position based on the current estimate
        // plus the current velocity.
        //
        // predicted = position + velocity
        float[] positionPlusVelocity = Utilities.addArrays(
            position,
            velocity
        );

        // ------------------------------------------------------------
        // Exponential Smoothing
        // ------------------------------------------------------------
        // Blend the predicted motion with the new sensor measurement.
        // Higher alpha trusts motion prediction more heavily.
        // Lower values trust the newest observed position.

        float[] s1 = Utilities.scalarMultiplyArray(
                (1 - alpha),
                posSensor
        );
        // With alpha 0.5, position 10, velocity 0 and sensor 12, the new position is 0.5*12 +
        // 0.5*10 = 11.
        float[] s2 = Utilities.scalarMultiplyArray(
                alpha,
                positionPlusVelocity
        );
        // Add the weighted sensor and prediction arrays.
        float[] newPos = Utilities.addArrays(s1, s2);

        // ------------------------------------------------------------
        // Velocity Estimation in Position Prediction
        // ------------------------------------------------------------
        // Estimate new velocity from positional displacement.
        //
        // The 0.5 multiplier smooths velocity updates.
        float[] velFromPos = Utilities.subtractArrays(newPos, position);
        // Continuing the example, the displacement 1 becomes 0.5, and the new velocity is 0.5*0 +
        // 0.5*0.5 = 0.25.
        velFromPos = Utilities.scalarMultiplyArray(
                0.5f,
                velFromPos
        );
        velocity = Utilities.addArrays(
                Utilities.scalarMultiplyArray(1 - alpha, velocity),
                Utilities.scalarMultiplyArray(alpha, velFromPos)
        );

        // ------------------------------------------------------------
        // Dead Zone Position Clamping
        // ------------------------------------------------------------
        // If position change is below the threshold, lock position.
        float diffR = Math.abs(newPos[0] - position[0]);
        if (diffR < MIN_MOVE_THRESH_PX){
            newPos[0] = position[0];
        }
        float diffC = Math.abs(newPos[1] - position[1]);
        if (diffC < MIN_MOVE_THRESH_PX){
            newPos[1] = position[1];
        }

        // A copy is stored so changes to the returned array do not alter the tracker's state.
        this.position = newPos.clone();

        return newPos;
    }

    public float[] getPosition(){
        return this.position.clone();
    }

    public float[] getVelocity(){
        return this.velocity.clone();
    }

    /**
     * Check this ring's position buffer for movements that cancel each other out, which
     * indicates sensor jitter rather than real motion. Returns true if the observed jitter
     * exceeds the provided threshold. Only full buffers are checked.
     *
     * @param ringBuffer circular buffer of scalar positions
     * @param pos a position in a set axis of the ringBuffer's samples.
     * @param thresh jitter threshold per sample
     * @return true if oscillation suggests jitter; false otherwise
     */
    public boolean checkBufferJitter(FloatRingBuffer ringBuffer, float pos, float thresh){
        boolean doesJitter = false;
        if (ringBuffer.isFull()){
            float[] buffer = ringBuffer.getBuffer();
            float sumAbsD = 0;
            float sumD = 0;
            for (float v : buffer){
                float diff = v - pos;
                sumAbsD += Math.abs(diff);
                sumD += diff;
            }
            // sum|d| - |sum d| is twice the total on the smaller side. Diffs of +0.2 and -0.1 give
            // 0.2. If all samples lie on one side, the result is 0.
            float jitter = Math.abs(sumAbsD - Math.abs(sumD));
            doesJitter = jitter / ringBuffer.capacity > thresh;
        }
        return doesJitter;
    }

}
