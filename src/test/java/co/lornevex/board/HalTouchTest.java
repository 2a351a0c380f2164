/*
 * Runs touch detection with the touch HAL registered in the service manager. It checks which
 * loader the HAL reports, its streaming flag, the detector's state after a direct reload, and that
 * pausing the activity stops streaming while the model stays loaded.
 */
package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import co.lornevex.board.touch.detection.DetectorState;
import co.lornevex.board.touch.detection.RawDataGlyphDetector;
import co.lornevex.board.touch.tracking.TrackerParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import vendor.lornevex.hardware.ilitek.IIlitekService;
import vendor.lornevex.hardware.ilitek.IlitekService;

/** Job 9 on the HAL path: with the touch HAL registered, frames come from its queue. */
@RunWith(RobolectricTestRunner.class)
public class HalTouchTest {

    @Test
    public void contactsComeThroughTheHalQueue() throws Exception {
        IlitekService hal = new IlitekService();
        // The HAL is registered before Device starts, so the plugin can find it when it starts.
        ShadowServiceManager.addBinderService("vendor.lornevex.hardware.ilitek.IIlitekService/default",
                IIlitekService.class, hal);
        Device device = new Device().start();

        File refused = File.createTempFile("refused", ".txt");
        Files.writeString(refused.toPath(), "2\n1 2 3\n");
        // The plugin returns false for a model file the HAL refuses.
        assertFalse("the HAL refuses a malformed model", device.plugin.activate_touch(refused.getPath(), 0.5f, 0.5f, 4, false));

        File model = TouchJobTest.writeModel();
        assertTrue(device.plugin.activate_touch(model.getPath(), 0.5f, 0.5f, 4, false));
        assertEquals("regular", hal.getLastLoader());
        assertTrue(hal.isStreaming());
        device.plugin.subscribe_touch();
        List<Map<?, ?>> contacts = TouchJobTest.awaitEnded(device, 0);
        assertEquals(1, contacts.get(0).get("glyph_id"));

        // A copy of the same model under a .dla name is loaded next, and the assertion expects the
        // HAL to report the neuron loader for it.
        File dla = new File(model.getParentFile(), model.getName().replace(".txt", ".dla"));
        Files.copy(model.toPath(), dla.toPath());
        assertTrue(device.plugin.activate_touch(dla.getPath(), 0.5f, 0.5f, 4, false));
        assertEquals("a .dla model on version 3 takes the Neuron loader", "neuron", hal.getLastLoader());
        // Each wait is given the number of on_contacts signals seen so far, because the earlier
        // contacts are already recorded.
        TouchJobTest.awaitEnded(device, device.signals("on_contacts").size());

        File empty = File.createTempFile("empty", ".txt");
        Files.writeString(empty.toPath(), "2\n");
        // This loads a model straight through the HAL, outside the plugin, and then activates the
        // detector directly. The detector refuses to start without frames and stays in
        // MODEL_LOADED. Reloading the good model lets the same parameters start it.
        hal.loadModelFromFd(ParcelFileDescriptor.open(empty, ParcelFileDescriptor.MODE_READ_ONLY), null);
        TrackerParameters params = new TrackerParameters(0.6f, 0.5f, 4, false);
        assertFalse("a queue without frames can't restart", RawDataGlyphDetector.activate(params));
        assertEquals(DetectorState.MODEL_LOADED, RawDataGlyphDetector.getState());
        hal.loadModelFromFd(ParcelFileDescriptor.open(model, ParcelFileDescriptor.MODE_READ_ONLY), null);
        assertTrue("the same params start it again", RawDataGlyphDetector.activate(params));
        TouchJobTest.awaitEnded(device, device.signals("on_contacts").size());

        // Pausing the activity stops the HAL's streaming but keeps the model loaded.
        device.controller.pause();
        assertEquals(DetectorState.MODEL_LOADED, RawDataGlyphDetector.getState());
        assertFalse(hal.isStreaming());
    }
}
