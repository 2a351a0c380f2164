package co.lornevex.board.touch.detection;

/**
 * Lifecycle states for {@link RawDataGlyphDetector}.
 *
 * <p>Transitions allowed by {@link #canTransitionTo}:
 * <pre>
 *   UNINITIALIZED ──► INITIALIZED
 *   INITIALIZED   ──► MODEL_LOADED
 *   MODEL_LOADED  ──► ACTIVE
 *   MODEL_LOADED  ──► INITIALIZED
 *   ACTIVE        ──► MODEL_LOADED
 *   ACTIVE        ──► ACTIVE
 *   * ──► UNINITIALIZED
 * </pre>
 */
public enum DetectorState {
    UNINITIALIZED,
    INITIALIZED,
    MODEL_LOADED,
    ACTIVE;

    /**
     * Returns {@code true} if transitioning from this state to {@code target}
     * is permitted.
     *
     * @param target the desired next state
     * @return {@code true} if the transition is valid, {@code false} otherwise
     */
    public boolean canTransitionTo(DetectorState target) {
        // Returning to UNINITIALIZED is always permitted from any state
        if (target == UNINITIALIZED)
            return true;

        // ACTIVE is the only state that may transition to itself. A repeated INITIALIZED or
        // MODEL_LOADED transition returns false.
        switch (this) {
            case UNINITIALIZED:
                return target == INITIALIZED;

            case INITIALIZED:
                return target == MODEL_LOADED;

            case MODEL_LOADED:
                return target == ACTIVE || target == INITIALIZED;

            case ACTIVE:
                return target == MODEL_LOADED || target == ACTIVE;

            // The four constants are all handled above. A constant added without a case is refused
            // here.
            default:
                return false;
        }
    }
}
