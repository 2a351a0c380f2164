/*
 * Tracks one detected glyph across frames: position, rotation and touch are smoothed by their own
 * trackers, while a class distribution is blended until it locks. A glyph is filled from a
 * detector's center and distribution arrays, flat or not, or from a BoardContactEvent, and then
 * absorbs each matched detection through mergeWithGlyph. Matching scores come from Gaussian
 * distance kernels, optionally limited by a speed-dependent radius, and from a Jensen-Shannon
 * similarity of class distributions. Speed is refreshed only by a merge and is reset to zero by
 * the data inits and the candidate reset.
 */
package co.lornevex.board.touch.tracking;

public class Glyph {

    /**
     * Radius rules for getDistanceCorrProbFastMode: at or above the speed limit no radius applies,
     * and below it targets beyond the 15 px threshold are rejected.
     */
    public static final boolean FASTMODE_USE_DYNAMIC_RADIUS = true;
    public static final float FASTMODE_DYNAMIC_MAX_SPEED = 70.0f; // px/s
    public static final float FASTMODE_DYNAMIC_RADIUS_THRESH = 15.0f; // px
    public static final float FASTMODE_RADIUS_THRESH_CONSTANT = 25.0f; // px
    public static final float CLASS_LOCK_MIN_MOVEMENT = 1.0f; // px
    public static final int STATE_VOID = 0;
    public static final int STATE_EVOLVING = 1;
    public static final int STATE_ACTIVE = 2;
    public static final int STATE_HALTED = 3;
    public static final int STATE_DEAD = 4;
    public static final String[] STATES = new String[]{"V", "E", "A", "H", "D"};

    /**
     * Static counter shared by every glyph; each construction with ID -1 takes its current value
     * and advances it.
     */
    public static int NEXT_ID = 0;

    public int ID;
    public int state;
    public int energy;
    public PositionTracker positionTracker;
    public RotationTracker rotationTracker;
    public TouchTracker touchTracker;
    public int classLabel;
    public float[] classDst;
    /**
     * Second buffer of classDst's length that mergeWithGlyph swaps with classDst, so blending
     * allocates nothing; the two must never be the same array.
     */
    private float[] mergeScratch;
    public float matchedGlyphProb;
    public boolean classIsLocked;
    public int classLockCounter;
    /**
     * Position of the last counted lock step; it starts at the origin.
     */
    public float[] lastLockPos;
    public long lastUpdatedNs;
    /**
     * computeSpeed divides differences of this by 1000 to get seconds, so it is in milliseconds.
     */
    public long frameTime;
    public int[] bucketGridCoord;
    public float speed;

    Glyph matchedGlyph;

    public Glyph(int numClasses, TrackerParameters params) {
        this(-1, numClasses, params);
    }

    public Glyph(int ID, int numClasses, TrackerParameters params) {
        // -1 requests an auto-assigned ID; resetForCandidate later marks candidates with -2.
        if (ID == -1) {
            this.ID = Glyph.NEXT_ID++;
        } else {
            this.ID = ID;
        }
        this.state = Glyph.STATE_VOID;
        this.energy = 0;
        this.positionTracker = new PositionTracker(params.alphaPos);
        this.rotationTracker = new RotationTracker(params.alphaRot);
        this.touchTracker = new TouchTracker(params.alphaTouch, false);
        this.classLabel = -1;
        this.classDst = new float[numClasses];
        this.mergeScratch = new float[numClasses];
        this.matchedGlyphProb = 0.0f;
        this.classIsLocked = false;
        this.classLockCounter = 0;
        this.lastLockPos = new float[]{0.0f, 0.0f};
        this.bucketGridCoord = new int[2];
        this.speed = 0.0f;
    }

    public int getID() {
        return ID;
    }

    public float[] getPosition() {
        return positionTracker.getPosition();
    }

    public float getRotationDeg() {
        return rotationTracker.getRotationDeg();
    }

    public int getClassLabel() {
        return classLabel;
    }

    public void initFromData(float[] center, float[] dist, int numClasses, long frameTime, long frameTimestampNs) {
        // dist holds the class distribution, then touch value, then the two rotation components
        float rotation = (float) Math.atan2(dist[numClasses + 1], dist[numClasses + 2]);
        float rotationDeg = (float) (rotation / Math.PI * 180);
        float touchValue = dist[numClasses];
        this.positionTracker.initPosition(center);
        this.rotationTracker.initRotation(rotationDeg);
        this.touchTracker.initTouch(touchValue);
        System.arraycopy(dist, 0, this.classDst, 0, numClasses);
        // The label is the most likely class of the raw, unsmoothed distribution.
        this.classLabel = Utilities.argMax(this.classDst);
        this.frameTime = frameTime;
        this.lastUpdatedNs = frameTimestampNs;
        this.speed = 0.0f;
    }

    /**
     * Same as initFromData, but the center is the pair at cOff and cOff+1, and the distribution
     * block starts at dOff with the same class, touch and rotation layout.
     */
    public void initFromDataFlat(float[] cFlat, int cOff, float[] dFlat, int dOff, int numClasses, long frameTime, long frameTimestampNs) {
        float rotation = (float) Math.atan2(dFlat[dOff + numClasses + 1], dFlat[dOff + numClasses + 2]);
        float rotationDeg = (float) (rotation / Math.PI * 180);
        float touchValue = dFlat[dOff + numClasses];
        this.positionTracker.initPosition(cFlat[cOff], cFlat[cOff + 1]);
        this.rotationTracker.initRotation(rotationDeg);
        this.touchTracker.initTouch(touchValue);
        System.arraycopy(dFlat, dOff, this.classDst, 0, numClasses);
        this.classLabel = Utilities.argMax(this.classDst);
        this.frameTime = frameTime;
        this.lastUpdatedNs = frameTimestampNs;
        this.speed = 0.0f;
    }

    /**
     * Clears matching and locking state; trackers, classDst and classLabel keep their old values
     * until an init call overwrites them.
     */
    public void resetForCandidate() {
        this.ID = -2;
        this.state = Glyph.STATE_VOID;
        this.energy = 0;
        this.matchedGlyph = null;
        this.matchedGlyphProb = 0.0f;
        this.classIsLocked = false;
        this.classLockCounter = 0;
        this.lastLockPos[0] = 0.0f;
        this.lastLockPos[1] = 0.0f;
        this.speed = 0.0f;
    }

    /**
     * Rebuilds only the trackers, ID, label and timestamp; classDst, state, energy and speed are
     * left as they were.
     */
    public void initFromEvent(BoardContactEvent bce) {
        this.ID = bce.contactId;
        this.classLabel = bce.glyphId;
        float[] pos = new float[]{bce.positionX, bce.positionY};
        this.positionTracker.initPosition(pos);
        this.rotationTracker.initRotation(bce.orientation);
        this.touchTracker.initTouch(bce.isTouched);
        this.lastUpdatedNs = bce.lastUpdatedNs;
    }

    /**
     * Speed in px/s from this glyph's stored position to the target's; e.g. 10 px apart with the
     * target's frameTime 100 ms later gives 100 px/s, and a time step of 10 microseconds or less,
     * or a negative one, gives 0.
     */
    private void computeSpeed(Glyph target) {
        float[] diff = Utilities.subtractArrays(this.positionTracker.getPosition(), target.positionTracker.getPosition());
        float ds = (float) Math.sqrt(diff[0] * diff[0] + diff[1] * diff[1]);
        float dt = (target.frameTime - this.frameTime) / 1000.0f; // seconds
        if (dt > 1e-5) {
            this.speed = ds / dt;
        } else {
            this.speed = 0.0f;
        }
    }

    public void mergeWithGlyph(Glyph target, int classLockSteps, float alphaDist) {
        // Must run before the position update, because it measures from this glyph's previous
        // position.
        computeSpeed(target);
        // do alpha_pos and alpha_rot filtered averages
        this.positionTracker.update(target.positionTracker.getPosition());
        this.frameTime = target.frameTime;
        this.lastUpdatedNs = target.lastUpdatedNs;
        this.touchTracker.update(target.touchTracker.getTouchValue());
        // do class label based on alpha_dist filtered average from distributions
        if (!this.classIsLocked) { // if not locked yet
            float[] newDst = this.mergeScratch; // reuse scratch buffer
            for (int i = 0; i < newDst.length; i++) {
                // Exponential blend weighted towards history; e.g. alphaDist 0.8, old [1, 0] and
                // new [0, 1] give [0.8, 0.2].
                newDst[i] = this.classDst[i] * alphaDist + (1 - alphaDist) * target.classDst[i];
            }
            float norm = Utilities.sum(newDst);
            // A near-zero sum skips normalizing and swapping, so classDst keeps its previous
            // values and the label below is recomputed from them.
            if (norm > 1e-9) {
                for (int i = 0; i < newDst.length; i++) {
                    newDst[i] /= norm;
                }
                // swap buffers: old array becomes scratch, new becomes active
                this.mergeScratch = this.classDst;
                this.classDst = newDst;
            }
            int prevLabel = this.classLabel;
            this.classLabel = Utilities.argMax(this.classDst);

            if (prevLabel != this.classLabel) { // detected class switched
                this.classLockCounter = 0; // reset class locking counter
                this.rotationTracker.initRotation(target.rotationTracker.getRotationDeg()); // reset rotation filter
                // Returning here skips the rotation merge at the end for this update.
                return;
            } else { // detected class has stayed the same
                // lastLockPos starts at the origin, so the first consistent update usually counts
                // as movement.
                float[] distVec = Utilities.subtractArrays(this.lastLockPos, target.positionTracker.getPosition());
                float dist = Utilities.euclideanNorm(distVec);
                // Updates without real movement do not advance the lock, and locking takes
                // classLockSteps + 1 counted moves.
                if (dist > Glyph.CLASS_LOCK_MIN_MOVEMENT) {
                    this.lastLockPos = target.positionTracker.getPosition().clone();
                    this.classLockCounter++; // increment counter
                    if (this.classLockCounter > classLockSteps) { // compare counter to lock time and lock class distribution if needed
                        this.classIsLocked = true;
                    }
                }
            }
        } // class is locked

        // if detected class label in this update same as consensus, merge rotation
        int newDetectedLabel = Utilities.argMax(target.classDst);
        // Once locked, classDst and classLabel no longer change, but rotation still merges only
        // from detections whose own argmax agrees.
        if (newDetectedLabel == this.classLabel) {
            this.rotationTracker.update(target.rotationTracker.getRotationDeg());
        }
    }

    /**
     * Gaussian kernel on squared distance: zero distance gives 1, and a squared distance equal to
     * variance gives exp(-0.5), about 0.61.
     */
    public float getDistanceCorrProb(Glyph target, float variance) {
        float[] diff = Utilities.subtractArrays(this.positionTracker.getPosition(), target.positionTracker.getPosition());
        float sqrDist = diff[0] * diff[0] + diff[1] * diff[1];
        return (float) Math.exp(sqrDist / variance * -0.5);
    }

    // returns -1 when the target lies outside the matching radius; fast glyphs are not limited by radius
    public float getDistanceCorrProbFastMode(Glyph target, float variance) {
        float sqrMaxRadius;
        // At 70 px/s or more the radius is unbounded, so any distance gets a kernel value; below
        // it the squared limit is 225, e.g. a target 20 px away (400) returns -1.
        if (this.speed >= Glyph.FASTMODE_DYNAMIC_MAX_SPEED) {
            sqrMaxRadius = Float.MAX_VALUE;
        } else {
            sqrMaxRadius = Glyph.FASTMODE_DYNAMIC_RADIUS_THRESH * Glyph.FASTMODE_DYNAMIC_RADIUS_THRESH;
        }

        float[] diff = Utilities.subtractArrays(this.positionTracker.getPosition(), target.positionTracker.getPosition());
        float sqrDist = diff[0] * diff[0] + diff[1] * diff[1];
        if (sqrDist > sqrMaxRadius) {
            return -1.0f;
        }

        return (float) Math.exp(sqrDist / variance * -0.5);
    }

    /**
     * Exact float comparison of x, y and rotation, so any tiny difference counts as a different
     * pose.
     */
    public boolean hasSamePose(float[] loc, float rotDeg) {
        float[] xy = this.positionTracker.getPosition();
        if (xy[0] == loc[0] && xy[1] == loc[1]) {
            return rotDeg == this.rotationTracker.getRotationDeg();
        } else {
            return false;
        }
    }

    // one minus the Jensen-Shannon divergence of both class distributions
    public float getDistributionCorrProb(Glyph target) {
        float[] ownDst = this.classDst;
        float[] otherDst = target.classDst;

        // Zeros are replaced so the log ratios stay finite and mixDst is never zero.
        float epsilon = 1.0e-10f;
        float[] pDst = Utilities.replaceZeros(ownDst, epsilon);
        float[] qDst = Utilities.replaceZeros(otherDst, epsilon);

        float[] mixDst = new float[pDst.length];
        for (int i = 0; i < pDst.length; i++) {
            mixDst[i] = (pDst[i] + qDst[i]) * 0.5f;
        }

        float kl1 = 0.0f;
        float kl2 = 0.0f;
        for (int i = 0; i < pDst.length; i++) {
            kl1 += pDst[i] * Math.log(pDst[i] / mixDst[i]);
            kl2 += qDst[i] * Math.log(qDst[i] / mixDst[i]);
        }
        // The divergence uses natural logs and lies between 0 and ln 2, so the result runs from 1
        // for identical distributions down to about 0.31 for disjoint ones.
        return 1.0f - (kl1 + kl2) * 0.5f;
    }


    /**
     * Clears only the link; matchedGlyphProb keeps its value until resetForCandidate.
     */
    public void resetMatch() {
        this.matchedGlyph = null;
    }
}
