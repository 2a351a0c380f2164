/*
 * With touch active, showing an overlay selector drops the detector to MODEL_LOADED, and
 * dismissing the selector restores ACTIVE. Pausing and resuming the activity does the same.
 * Destroying it shuts the detector to UNINITIALIZED. After each return to ACTIVE, awaitEnded shows
 * a full contact still reaches Godot.
 */
package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.lornevex.board.touch.detection.DetectorState;
import co.lornevex.board.touch.detection.RawDataGlyphDetector;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: detection pauses under an overlay and in the background, and comes back after. */
@RunWith(RobolectricTestRunner.class)
public class TouchPauseTest {

    @Test
    public void detectionPausesUnderOverlaysAndInTheBackground() throws Exception {
        Device device = new Device().start();
        File model = TouchJobTest.writeModel();
        assertTrue(device.plugin.activate_touch(model.getPath(), 0.3f, 0.3f, 5, false));
        device.plugin.subscribe_touch();
        assertEquals(DetectorState.ACTIVE, RawDataGlyphDetector.getState());

        device.plugin.present_add_player_selector(null);
        // The overlay's state only reaches the detector after Device.idle.
        Device.idle();
        assertEquals("an overlay shows", DetectorState.MODEL_LOADED, RawDataGlyphDetector.getState());
        device.overlay.dismissSelector();
        Device.idle();
        assertEquals(DetectorState.ACTIVE, RawDataGlyphDetector.getState());
        // Waiting from the current signal count proves fresh contacts arrive after the overlay
        // closes.
        TouchJobTest.awaitEnded(device, device.signals("on_contacts").size());

        // Activity pause and resume change the state at once, with no idle needed.
        device.controller.pause();
        assertEquals(DetectorState.MODEL_LOADED, RawDataGlyphDetector.getState());
        device.controller.resume();
        assertEquals(DetectorState.ACTIVE, RawDataGlyphDetector.getState());
        TouchJobTest.awaitEnded(device, device.signals("on_contacts").size());

        device.controller.pause().stop().destroy();
        assertEquals(DetectorState.UNINITIALIZED, RawDataGlyphDetector.getState());
    }
}
