/*
 * Checks the detector's state machine. The allowed moves between states come first. Then it walks
 * initialize, model load and activate, shows each step fails out of order, collects contacts
 * through a writer, and shows a bad model leaves the old one running. Last, it pauses and resumes
 * for an overlay and shuts down, then shows only resume, not an overlay closing, restarts a
 * shut-down detector. The detector is called statically, so its state carries across these calls.
 */
package co.lornevex.board.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.core.GodotBoardContext;
import co.lornevex.board.touch.detection.DetectorState;
import co.lornevex.board.touch.detection.RawDataGlyphDetector;
import co.lornevex.board.touch.tracking.BoardContactEvent;
import co.lornevex.board.touch.tracking.TrackerParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The detector's state machine, on the plugin inference path with the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {

    @Test
    public void stateMachineAllowsOnlyItsTransitions() {
        // UNINITIALIZED can only go up to INITIALIZED, never straight to MODEL_LOADED; INITIALIZED
        // cannot repeat itself or jump to ACTIVE.
        assertTrue(DetectorState.UNINITIALIZED.canTransitionTo(DetectorState.INITIALIZED));
        assertFalse(DetectorState.UNINITIALIZED.canTransitionTo(DetectorState.MODEL_LOADED));
        assertFalse(DetectorState.INITIALIZED.canTransitionTo(DetectorState.INITIALIZED));
        assertFalse(DetectorState.INITIALIZED.canTransitionTo(DetectorState.ACTIVE));
        assertTrue(DetectorState.MODEL_LOADED.canTransitionTo(DetectorState.INITIALIZED));
        // ACTIVE may move to ACTIVE again, as reactivation does, but not back to INITIALIZED.
        assertTrue(DetectorState.ACTIVE.canTransitionTo(DetectorState.ACTIVE));
        assertFalse(DetectorState.ACTIVE.canTransitionTo(DetectorState.INITIALIZED));
        // Every state, UNINITIALIZED included, may move to UNINITIALIZED.
        for (DetectorState s : DetectorState.values()) {
            assertTrue(s.canTransitionTo(DetectorState.UNINITIALIZED));
        }
    }

    @Test
    public void detectorLoadsActivatesPausesAndResumes() throws Exception {
        // The board context gets a built activity and is set on the native plugin before the
        // detector is used.
        GodotBoardContext context = new GodotBoardContext();
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        BoardNativePlugin.setBoardContext(context);
        assertTrue(BoardNativePlugin.nativeLibLoaded);
        File model = File.createTempFile("model", ".txt");
        // Two classes, three frames of one class-1 glyph, then eight empty frames.
        Files.writeString(model.toPath(), "2\n" + "20 40 0.05 0.95 0 0 1\n".repeat(3) + "\n".repeat(8));
        TrackerParameters params = new TrackerParameters(0.5f, 0.5f, 4, false);

        // The order is initialize, then load a model, then activate; loading before initialize and
        // activating before a model both fail.
        assertFalse("not initialized", RawDataGlyphDetector.loadModelFromFile(model.getPath()));
        assertTrue(RawDataGlyphDetector.initialize());
        assertFalse("no model", RawDataGlyphDetector.activate(params));
        assertTrue(RawDataGlyphDetector.loadModelFromFile(model.getPath()));
        assertEquals(DetectorState.MODEL_LOADED, RawDataGlyphDetector.getState());

        // The writer is called from the detection thread while the test reads the list, so a
        // CopyOnWriteArrayList holds the events.
        List<BoardContactEvent> events = new CopyOnWriteArrayList<>();
        RawDataGlyphDetector.addContactEventWriter((contacts, frame, ns) -> events.addAll(contacts));
        assertTrue(RawDataGlyphDetector.activate(params));
        awaitPhase(events, BoardContactEvent.BC_PHASE_ENDED);

        File malformed = File.createTempFile("malformed", ".txt");
        Files.writeString(malformed.toPath(), "two\n");
        // "two" is not a number, so the load fails and the detector stays ACTIVE on the model
        // loaded before.
        assertFalse(RawDataGlyphDetector.loadModelFromFile(malformed.getPath()));
        assertEquals("the previous model stays active", DetectorState.ACTIVE, RawDataGlyphDetector.getState());

        // An overlay pause drops the state to MODEL_LOADED, and resuming from it restores ACTIVE.
        RawDataGlyphDetector.pauseForOverlay();
        assertEquals(DetectorState.MODEL_LOADED, RawDataGlyphDetector.getState());
        RawDataGlyphDetector.resumeFromOverlay();
        assertEquals(DetectorState.ACTIVE, RawDataGlyphDetector.getState());

        RawDataGlyphDetector.shutdown();
        assertEquals(DetectorState.UNINITIALIZED, RawDataGlyphDetector.getState());
        // After shutdown the detector is UNINITIALIZED, and resumeFromOverlay leaves it there.
        RawDataGlyphDetector.resumeFromOverlay();
        assertEquals("an overlay closing does not restart a shut down detector",
                DetectorState.UNINITIALIZED, RawDataGlyphDetector.getState());
        // resume does restart the detector to ACTIVE, and a new BEGAN shows frames flow again.
        assertTrue(RawDataGlyphDetector.resume());
        assertEquals(DetectorState.ACTIVE, RawDataGlyphDetector.getState());
        // Clearing first means only a BEGAN from after the restart counts.
        events.clear();
        awaitPhase(events, BoardContactEvent.BC_PHASE_BEGAN);
        // Shutting down leaves the static detector UNINITIALIZED.
        RawDataGlyphDetector.shutdown();
    }

    private static void awaitPhase(List<BoardContactEvent> events, int phase) throws InterruptedException {
        // Checks every 20 ms for up to ten seconds, then fails with the number of events seen.
        for (long deadline = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < deadline; ) {
            if (events.stream().anyMatch(e -> e.phaseId == phase)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event of phase " + phase + " in " + events.size());
    }
}
