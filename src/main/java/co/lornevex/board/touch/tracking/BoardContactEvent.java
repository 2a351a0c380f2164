/*
 * Carries one contact's reported state as plain public fields: id, position, orientation, type and
 * phase codes, glyph class, a 0 or 1 touch flag, a bounding box and the update time in
 * nanoseconds. The Glyph constructor copies these from a glyph's trackers and always sets the
 * glyph type.
 */
package co.lornevex.board.touch.tracking;

public class BoardContactEvent {
    public static final int BC_TYPE_FINGER = 0;
    public static final int BC_TYPE_GLYPH = 1;
    public static final int BC_PHASE_NONE = 0;
    public static final int BC_PHASE_BEGAN = 1;
    public static final int BC_PHASE_MOVED = 2;
    public static final int BC_PHASE_ENDED = 3;
    public static final int BC_PHASE_CANCELED = 4;
    public static final int BC_PHASE_STATIONARY = 5;

    public BoardContactEvent(int cID, float posX, float posY, float orientation, int typeID, int phaseID, int glyphID, int isTouched, long lastUpdatedNs) {
        this.contactId = cID;
        this.positionX  = posX;
        this.positionY = posY;
        this.orientation = orientation;
        this.typeId = typeID;
        this.phaseId = phaseID;
        this.glyphId = glyphID;
        this.isTouched = isTouched;
        // Neither constructor takes a box, so every event gets a center of -1 and zero extents.
        this.boundingBoxCenterX = -1.0f; // NA
        this.boundingBoxCenterY = -1.0f;
        this.boundingBoxExtentsX = 0.0f;
        this.boundingBoxExtentsY = 0.0f;
        this.lastUpdatedNs = lastUpdatedNs;
    }

    public BoardContactEvent(Glyph glyph, int phase) {
        // Converts the tracker's boolean touch state to 1 or 0, and uses classLabel as glyphId,
        // which is -1 for a glyph that was only constructed.
        this(glyph.ID, glyph.positionTracker.getPosition()[0], glyph.positionTracker.getPosition()[1], glyph.rotationTracker.getRotationDeg(),
                BC_TYPE_GLYPH, phase, glyph.classLabel, (glyph.touchTracker.isTouched() ? 1 : 0), glyph.lastUpdatedNs);
    }

    public int contactId;
    public float positionX;
    public float positionY;
    public float orientation;
    public int typeId;
    public int phaseId;
    public int glyphId;
    public int isTouched;
    public float boundingBoxCenterX;
    public float boundingBoxCenterY;
    public float boundingBoxExtentsX;
    public float boundingBoxExtentsY;
    public long lastUpdatedNs;
}
