package co.lornevex.board.touch.tracking;

/** Parameter set for the tracking algorithm. */
public class TrackerParameters {
    /**
     * Mix ratio of the current position and the previous position. Lower values result in higher
     * responsiveness but lower stability. Range [0, 1].
     */
    public float alphaPos;

    /**
     * Mix ratio of the current finger rotation and the previous finger rotation. Lower values result in
     * higher responsiveness but lower stability. Range [0, 1].
     */
    public float alphaRot;

    /** Maximum energy of a track, i.e. how long a track persists. Range [0, inf[. */
    public int maxEnergy;

    /**
     * Mix ratio of the current distance and the previous distance. Lower values result in higher
     * responsiveness but lower stability. Range [0, 1].
     */
    public float alphaDist;

    /**
     * Mix ratio of the current touched state and the previous touch state. Controls how responsive
     * finger touch events are. Range [0, 1].
     */
    public float alphaTouch;

    /**
     * Initial energy for new finger tracks (before classification, type is unknown). Defines how much
     * lifetime new inputs are granted. Should be kept low to support flickers and spatial jitter.
     * Range [0, inf[.
     */
    public int birthEnergy;

    /**
     * Once a track starts, how long should the track be "locked" for its type to minimize the number
     * of track splits during type switches. Range [0, inf[.
     */
    public int classLockSteps;

    /**
     * For maximum lifetime, finger tracks must have an initial distance to the
     * keyboard/proto-keyboard smaller than this value for correlation to be considered
     * before an object is classified. Range [0, inf[.
     */
    public float distanceCorrelationSTD;

    /** Whether the tracker runs in fast mode. */
    public boolean enableFastMode;

    /** Default maximum track energy. */
    public static final int DEFAULT_MAX_ENERGY = 4;

    /** Default energy for new tracks. */
    public static final int DEFAULT_BIRTH_ENERGY = 3;

    /** Default number of class lock steps. */
    public static final int DEFAULT_CLASS_LOCK_STEPS = 15;

    /** Default position smoothing. */
    public static final float DEFAULT_ALPHA_POS = 0.5f;

    /** Default rotation smoothing. */
    public static final float DEFAULT_ALPHA_ROT = 0.5f;

    /** Default distance mix ratio. */
    public static final float DEFAULT_ALPHA_DIST = 0.96f;

    /** Default touch state mix ratio. */
    public static final float DEFAULT_ALPHA_TOUCH = 0.9f;

    /** Default distance correlation standard deviation. */
    public static final float DEFAULT_DISTANCE_CORRELATION_STD = 10;

    /**
     * Position and rotation both get 0.5 as normalized smoothing. The other constructor turns that
     * into 0.5^0.4 ≈ 0.758, so alphaPos does not end up equal to DEFAULT_ALPHA_POS. Fast mode is
     * off.
     */
    public TrackerParameters() {
        this(DEFAULT_ALPHA_POS, DEFAULT_ALPHA_ROT, DEFAULT_MAX_ENERGY, false);
    }

    /** Exponent applied when denormalizing mix ratios. */
    private final float ALPHA_DENORMALIZATION_EXPONENT = 0.4f;

    /** Min mix ratio value on supplied constructor alpha param. */
    private final float ALPHA_DENORMALIZATION_MINIMUM = 0;

    /** Max mix ratio value on supplied constructor alpha param. */
    private final float ALPHA_DENORMALIZATION_MAXIMUM = 0.99f;

    /**
     * Creates a parameter set for the tracking algorithm.
     *
     * @param positionSmoothing Normalized position smoothing, denormalized into {@link #alphaPos}.
     * @param rotationSmoothing Normalized rotation smoothing, denormalized into {@link #alphaRot}.
     * @param persistence Maximum energy of a track.
     * @param enableFastMode Whether the tracker runs in fast mode.
     */
    public TrackerParameters(float positionSmoothing, float rotationSmoothing, int persistence, boolean enableFastMode) {
        // Smoothing is raised to the power 0.4 and then clamped to [0, 0.99]. For example, 0.5
        // gives about 0.758, 0.1 gives about 0.398, 1 or more gives 0.99, and 0 gives 0. The
        // bounds are instance constants declared below, but they are already set here because
        // field initializers run before the constructor body.
        this.alphaPos = Utilities.clamp((float) Math.pow(positionSmoothing, ALPHA_DENORMALIZATION_EXPONENT), ALPHA_DENORMALIZATION_MINIMUM, ALPHA_DENORMALIZATION_MAXIMUM);
        this.alphaRot = Utilities.clamp((float) Math.pow(rotationSmoothing, ALPHA_DENORMALIZATION_EXPONENT), ALPHA_DENORMALIZATION_MINIMUM, ALPHA_DENORMALIZATION_MAXIMUM);
        // Touch mix, distance mix, class lock, birth energy and correlation spread always start at
        // their defaults. Only smoothing, persistence and fast mode come from the caller.
        this.alphaTouch = DEFAULT_ALPHA_TOUCH;
        this.alphaDist = DEFAULT_ALPHA_DIST;
        this.classLockSteps = DEFAULT_CLASS_LOCK_STEPS;
        this.birthEnergy = DEFAULT_BIRTH_ENERGY;
        // Persistence is stored unchanged, so nothing here keeps it at or above birthEnergy. A
        // persistence below 3 gives a maxEnergy smaller than birthEnergy.
        this.maxEnergy = persistence;
        this.distanceCorrelationSTD = DEFAULT_DISTANCE_CORRELATION_STD;
        this.enableFastMode = enableFastMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TrackerParameters)) return false;

        TrackerParameters that = (TrackerParameters) o;

        // Float.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0. This matches
        // floatToIntBits in hashCode, so equal objects get equal hashes.
        return classLockSteps == that.classLockSteps
                && Float.compare(that.alphaDist, alphaDist) == 0
                && Float.compare(that.alphaPos, alphaPos) == 0
                && Float.compare(that.alphaRot, alphaRot) == 0
                && Float.compare(that.alphaTouch, alphaTouch) == 0
                && birthEnergy == that.birthEnergy
                && maxEnergy == that.maxEnergy
                && Float.compare(that.distanceCorrelationSTD, distanceCorrelationSTD) == 0
                && enableFastMode == that.enableFastMode;
    }

    @Override
    public int hashCode() {
        // Combines the same nine fields that equals compares. Add or drop a field in both methods
        // together. The fields are public and mutable, so the hash changes if an instance is
        // edited after being used as a key.
        int result = classLockSteps;
        result = 31 * result + Float.floatToIntBits(alphaDist);
        result = 31 * result + Float.floatToIntBits(alphaPos);
        result = 31 * result + Float.floatToIntBits(alphaRot);
        result = 31 * result + Float.floatToIntBits(alphaTouch);
        result = 31 * result + birthEnergy;
        result = 31 * result + maxEnergy;
        result = 31 * result + Float.floatToIntBits(distanceCorrelationSTD);
        result = 31 * result + (enableFastMode ? 1 : 0);
        return result;
    }
}
