/*
 * Runs touch end to end. A model file feeds the detector, and contacts reach Godot in on_contacts
 * signals. One glyph contact is followed from BEGAN through MOVED to ENDED, again with fast scan
 * on, and then unsubscribing is shown to stop the signals. writeModel builds the frames, and
 * awaitEnded polls the recorded signals, since detection runs on another thread.
 */
package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.lornevex.board.touch.detection.DetectorState;
import co.lornevex.board.touch.detection.RawDataGlyphDetector;
import co.lornevex.board.touch.tracking.BoardContactEvent;
import co.lornevex.board.util.ScreenConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: contacts computed from the panel's frames reach Godot on the plugin inference path. */
@RunWith(RobolectricTestRunner.class)
public class TouchJobTest {

    @Test
    public void contactsFollowTheModelsFramesWithFastScanOffAndOn() throws Exception {
        Device device = new Device().start();
        // A missing model file fails activation, and the detector stays INITIALIZED with no model
        // loaded.
        assertFalse(device.plugin.activate_touch("/no/such/model.txt", 0.5f, 0.5f, 4, false));
        assertEquals("no model is loaded", DetectorState.INITIALIZED, RawDataGlyphDetector.getState());

        File model = writeModel();
        // The last argument turns fast scan off for this first pass.
        assertTrue(device.plugin.activate_touch(model.getPath(), 0.5f, 0.5f, 4, false));
        device.plugin.subscribe_touch();
        List<Map<?, ?>> contacts = awaitEnded(device, 0);
        Map<?, ?> began = contacts.get(0);
        assertEquals(BoardContactEvent.BC_PHASE_BEGAN, began.get("phase_id"));
        assertEquals(BoardContactEvent.BC_TYPE_GLYPH, began.get("type_id"));
        assertEquals(1, began.get("glyph_id"));
        assertEquals(false, began.get("is_touched"));
        // The model's rotation columns, rotY 0 and rotX 1, arrive as an orientation of 90 degrees,
        // within one degree.
        assertEquals(90f, (Float) began.get("orientation"), 1f);
        assertTrue((Long) began.get("frame_number") > 0);
        // Dividing by SCALE turns the position back into panel grid units. The axes swap: the
        // model's cy (40 to 51) shows up in x and its cx (20 to 25.5) in y, each checked with a
        // margin.
        float gridX = (Float) began.get("x") / ScreenConstants.SCALE;
        float gridY = (Float) began.get("y") / ScreenConstants.SCALE;
        assertTrue("x is the model's cy: " + gridX, gridX > 39 && gridX < 53);
        assertTrue("y is the model's cx: " + gridY, gridY > 19 && gridY < 27);
        assertTrue(contacts.stream().anyMatch(c -> c.get("phase_id").equals(BoardContactEvent.BC_PHASE_MOVED)));
        // Every event of the run, including MOVED and ENDED, shares the contact_id of the BEGAN
        // event.
        assertTrue(contacts.stream().allMatch(c -> c.get("contact_id").equals(began.get("contact_id"))));
        Object[] current = device.plugin.get_current_contacts();
        // get_current_contacts is empty while the model is in its empty frames, so it is polled
        // for up to five seconds.
        for (long deadline = System.currentTimeMillis() + 5000; current.length == 0 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(5);
            current = device.plugin.get_current_contacts();
        }
        // A polled snapshot reports frame_number 0, while signalled contacts carry a positive
        // frame number.
        assertEquals("a polled snapshot has no frame number", 0L, ((Map<?, ?>) current[0]).get("frame_number"));

        // Activating again with fast scan on; the wait starts at the current signal count so only
        // newer contacts count.
        assertTrue(device.plugin.activate_touch(model.getPath(), 0.5f, 0.5f, 4, true));
        awaitEnded(device, device.signals("on_contacts").size());

        // The 100 ms sleep lets any frame already in flight land before the count is taken, and
        // the next 300 ms must add no signal.
        device.plugin.unsubscribe_touch();
        Thread.sleep(100);
        int seen = device.signals("on_contacts").size();
        Thread.sleep(300);
        assertEquals(seen, device.signals("on_contacts").size());
    }

    /**
     * A stand-in model of two classes: a glyph of class 1 that moves over twelve frames, then
     * twelve frames with nothing on the panel.
     */
    static File writeModel() throws Exception {
        // The first line gives the number of classes, 2.
        StringBuilder text = new StringBuilder("2\n");
        for (int i = 0; i < 12; i++) {
            // Each line is one frame: cx, cy, two class scores, touch, rotY and rotX. cx steps by
            // 0.5 from 20 to 25.5, cy by 1 from 40 to 51, and class 1 wins with 0.95.
            text.append(20 + i * 0.5f).append(' ').append(40 + i).append(" 0.05 0.95 0 0 1\n");
        }
        // Twelve blank lines are twelve frames with nothing detected, enough for the contact to
        // end.
        text.append("\n".repeat(12));
        File model = File.createTempFile("model", ".txt");
        Files.writeString(model.toPath(), text);
        return model;
    }

    /** The contacts of the on_contacts signals after the first `from`, from one that begins to one that ends. */
    static List<Map<?, ?>> awaitEnded(Device device, int from) throws InterruptedException {
        // Gives up after ten seconds and throws the AssertionError below.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // The list is rebuilt on every pass from all signals recorded so far, starting at
            // index from.
            List<Map<?, ?>> contacts = new ArrayList<>();
            List<Object[]> signals = device.signals("on_contacts");
            for (Object[] args : signals.subList(from, signals.size())) {
                for (Object c : (Object[]) args[0]) {
                    Object phase = ((Map<?, ?>) c).get("phase_id");
                    // Contacts before the first BEGAN are skipped, so a contact already in
                    // progress when waiting starts is ignored.
                    if (!contacts.isEmpty() || phase.equals(BoardContactEvent.BC_PHASE_BEGAN)) {
                        contacts.add((Map<?, ?>) c);
                    }
                    // Returns at the first ENDED after a BEGAN; that ENDED contact was already
                    // added just above.
                    if (!contacts.isEmpty() && phase.equals(BoardContactEvent.BC_PHASE_ENDED)) {
                        return contacts;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No contact began and ended; signals: " + device.signals("on_contacts").size());
    }
}
