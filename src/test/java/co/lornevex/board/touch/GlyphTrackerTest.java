/*
 * Checks the tracker rules that contacts rest on, with frames built by hand. A glyph's track is
 * born silently, begins on its second frame and ends after its persistence runs out. A finger
 * begins on its first match and ends on its first miss. An unconfirmed track dies quietly, and a
 * class change ends one contact and begins another. Rotation is followed across zero degrees, and
 * the slider only reports a finger where its line is touched. frame and glyph build the Detections
 * in the packed layout the tracker reads.
 */
package co.lornevex.board.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.lornevex.board.touch.detection.Detections;
import co.lornevex.board.touch.tracking.BoardContactEvent;
import co.lornevex.board.touch.tracking.GlyphTracker;
import co.lornevex.board.touch.tracking.RotationTracker;
import co.lornevex.board.touch.tracking.SpyCraftSlider;
import co.lornevex.board.touch.tracking.TrackerParameters;

import java.util.List;

import org.junit.Test;

/** The tracker's rules that contacts rest on: birth, persistence, class changes, rotation and the slider. */
public class GlyphTrackerTest {

    /** One frame; each detection is cx, cy, the class distribution, touch, rotY, rotX. */
    private static Detections frame(int classes, float[]... detections) {
        // centers are packed as cx, cy pairs, and each detection's dists slot holds classes + 3
        // floats: the class scores, touch, rotY and rotX. With 2 classes, each slot is 5 floats
        // copied from index 2 of the detection array.
        float[] centers = new float[detections.length * 2];
        float[] dists = new float[detections.length * (classes + 3)];
        for (int i = 0; i < detections.length; i++) {
            centers[i * 2] = detections[i][0];
            centers[i * 2 + 1] = detections[i][1];
            System.arraycopy(detections[i], 2, dists, i * (classes + 3), classes + 3);
        }
        // Each frame is stamped with System.nanoTime.
        return new Detections(centers, dists, detections.length, classes, System.nanoTime());
    }

    private static float[] glyph(float cx, float cy, float... distribution) {
        // The layout is cx, cy, the distribution, then touch, rotY and rotX. Only rotX is set, so
        // with 2 classes d has 7 floats and d[6] = 1.
        float[] d = new float[distribution.length + 5];
        d[0] = cx;
        d[1] = cy;
        System.arraycopy(distribution, 0, d, 2, distribution.length);
        d[distribution.length + 4] = 1; // rotation 0
        return d;
    }

    private static void assertEvent(List<BoardContactEvent> events, int phase, int glyphId) {
        // Exactly one event must come out of the frame.
        assertEquals("events: " + events.size(), 1, events.size());
        assertEquals(phase, events.get(0).phaseId);
        assertEquals(glyphId, events.get(0).glyphId);
    }

    @Test
    public void glyphBeginsMovesAndEndsAfterItsPersistence() {
        // Persistence is 4 frames and there are 2 classes. The first frame only creates the track,
        // the second gives BEGAN and the third gives MOVED.
        GlyphTracker tracker = new GlyphTracker(new TrackerParameters(0.5f, 0.5f, 4, false), 2);
        assertTrue("a new track is born silently", tracker.process(frame(2, glyph(20, 40, 0.05f, 0.95f)), null).isEmpty());
        List<BoardContactEvent> began = tracker.process(frame(2, glyph(20.5f, 41, 0.05f, 0.95f)), null);
        assertEvent(began, BoardContactEvent.BC_PHASE_BEGAN, 1);
        assertEquals(BoardContactEvent.BC_TYPE_GLYPH, began.get(0).typeId);
        assertEvent(tracker.process(frame(2, glyph(21, 42, 0.05f, 0.95f)), null), BoardContactEvent.BC_PHASE_MOVED, 1);
        // Four empty frames keep the contact held, and the fifth empty frame ends it with the same
        // contactId as BEGAN.
        for (int missed = 1; missed <= 4; missed++) {
            assertTrue("still held after " + missed + " missed frames", tracker.process(frame(2), null).isEmpty());
        }
        List<BoardContactEvent> ended = tracker.process(frame(2), null);
        assertEvent(ended, BoardContactEvent.BC_PHASE_ENDED, 1);
        assertEquals(began.get(0).contactId, ended.get(0).contactId);
    }

    @Test
    public void fingerBeginsOnItsFirstMatchAndEndsOnItsFirstMiss() {
        // Class 0 scores 0.9 here. In both fast modes it begins on its second frame and ends on
        // the very first empty frame, even though persistence is 8.
        for (boolean fastMode : new boolean[]{false, true}) {
            GlyphTracker tracker = new GlyphTracker(new TrackerParameters(0.5f, 0.5f, 8, fastMode), 2);
            tracker.process(frame(2, glyph(30, 50, 0.9f, 0.1f)), null);
            assertEvent(tracker.process(frame(2, glyph(30, 51, 0.9f, 0.1f)), null), BoardContactEvent.BC_PHASE_BEGAN, 0);
            assertEvent(tracker.process(frame(2), null), BoardContactEvent.BC_PHASE_ENDED, 0);
        }
    }

    @Test
    public void unconfirmedTrackDiesWithoutEvents() {
        // A track seen only once emits nothing, and after five empty frames the tracker holds no
        // glyph.
        GlyphTracker tracker = new GlyphTracker(new TrackerParameters(0.5f, 0.5f, 4, false), 2);
        tracker.process(frame(2, glyph(20, 40, 0.05f, 0.95f)), null);
        for (int i = 0; i < 5; i++) {
            assertTrue(tracker.process(frame(2), null).isEmpty());
        }
        assertTrue(tracker.getGlyphs().isEmpty());
    }

    @Test
    public void classChangeEndsOneContactAndBeginsAnother() {
        // Persistence is 2 and there are 3 classes. Class 1 leads 0.6 to 0.4 and then the scores
        // flip. The switch need not be immediate, so up to 40 frames are allowed.
        GlyphTracker tracker = new GlyphTracker(new TrackerParameters(0.5f, 0.5f, 2, false), 3);
        tracker.process(frame(3, glyph(20, 40, 0, 0.6f, 0.4f)), null);
        assertEvent(tracker.process(frame(3, glyph(20, 40, 0, 0.6f, 0.4f)), null), BoardContactEvent.BC_PHASE_BEGAN, 1);
        for (int i = 0; i < 40; i++) {
            List<BoardContactEvent> events = tracker.process(frame(3, glyph(20, 40, 0, 0.4f, 0.6f)), null);
            if (!events.isEmpty()) {
                // When the switch comes, ENDED for glyph 1 and BEGAN for glyph 2 arrive together
                // in one frame, in that order.
                assertEquals(2, events.size());
                assertEquals(BoardContactEvent.BC_PHASE_ENDED, events.get(0).phaseId);
                assertEquals(1, events.get(0).glyphId);
                assertEquals(BoardContactEvent.BC_PHASE_BEGAN, events.get(1).phaseId);
                assertEquals(2, events.get(1).glyphId);
                return;
            }
        }
        throw new AssertionError("the class never changed");
    }

    @Test
    public void steadyTurnAcrossZeroDegreesIsNotTakenForJitter() {
        // Starting at 359 and adding 0.3 ten times gives 362 % 360 = 2. A result under 5 shows the
        // tracker followed the turn past 0 rather than holding near 359.
        RotationTracker rotation = new RotationTracker(0.5f);
        rotation.update(359);
        float degrees = 0;
        for (int step = 1; step <= 10; step++) {
            degrees = rotation.update((359 + step * 0.3f) % 360);
        }
        assertTrue("turned past 0: " + degrees, degrees < 5);
    }

    @Test
    public void sliderReportsAFingerOnlyWhereItsLineIsTouched() {
        // Each pass runs once with the line untouched (0) and once touched (200).
        for (int touch : new int[]{0, 200}) {
            // The slider is reset first, so the second pass starts from the same slider state as
            // the first.
            SpyCraftSlider.reset();
            GlyphTracker tracker = new GlyphTracker(new TrackerParameters(0.5f, 0.5f, 4, false), 5);
            // Two glyphs of the fifth class, at cx 10 and 26 with cy 10, are the slider's ends.
            Detections ends = frame(5, glyph(10, 10, 0, 0, 0, 0, 1), glyph(26, 10, 0, 0, 0, 0, 1));
            ends.materializeJagged();
            byte[] raw = new byte[60 * 106];
            // Index 18 * 106 + 10 pairs 18, the midpoint of the ends' cx values 10 and 26, with
            // their shared cy of 10.
            raw[18 * 106 + 10] = (byte) touch;
            Detections out = SpyCraftSlider.updateNetResult(raw, ends, tracker, 0, 0);
            // Without touch the output keeps one distribution entry; touching the line adds a
            // second entry for a finger.
            assertEquals("the frame, and a finger where touched", touch == 0 ? 1 : 2, out.distributions.length);
        }
    }
}
