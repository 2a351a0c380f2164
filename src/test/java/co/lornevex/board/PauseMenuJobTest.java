package co.lornevex.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the pause menu's context reaches the overlay and the user's action comes back. */
@RunWith(RobolectricTestRunner.class)
public class PauseMenuJobTest {

    @Test
    public void contextReachesTheOverlayAndTheChosenActionComesBack() throws Exception {
        Device device = new Device().start();
        device.plugin.set_pause_context("{not json");
        // Malformed JSON leaves the overlay with no context at all, not an empty or partial one.
        assertNull("a malformed JSON sends nothing", device.overlay.getPauseContext());

        device.plugin.set_pause_context("{\"gameName\": \"Chess\", \"offerSaveOption\": true,"
                + " \"customButtons\": [{\"id\": \"hint\", \"title\": \"Hint\", \"icon\": \"bulb\"}],"
                + " \"audioTracks\": [{\"id\": \"music\", \"name\": \"Music\", \"value\": 70}, {\"id\": \"sfx\", \"name\": \"Effects\"}]}");
        Bundle context = device.overlay.getPauseContext();
        assertEquals(Device.APP_ID, context.getString("gameId"));
        assertEquals("Chess", context.getString("gameName"));
        assertTrue(context.getBoolean("offerSaveOption"));
        List<Bundle> buttons = context.getParcelableArrayList("customButtons");
        assertEquals("hint", buttons.get(0).getString("id"));
        assertEquals("Hint", buttons.get(0).getString("text"));
        assertEquals("bulb", buttons.get(0).getString("iconName"));
        List<Bundle> tracks = context.getParcelableArrayList("audioTracks");
        assertEquals(2, tracks.size());
        assertEquals(70, tracks.get(0).getInt("value"));
        assertEquals(50, tracks.get(1).getInt("value"));

        device.overlay.openPauseScreen();
        // The overlay reports three parallel arrays of track ids, names and values; the signal
        // keeps only id and value pairs, so music reports 40 and sfx 10.
        device.overlay.choosePauseAction("CUSTOM", "hint", new String[]{"music", "sfx"},
                new String[]{"Music", "Effects"}, new int[]{40, 10});
        Object[] signal = device.last("pause_result_received");
        assertEquals("CUSTOM", signal[0]);
        assertEquals("hint", signal[1]);
        Object[] signalTracks = (Object[]) signal[2];
        assertEquals(Map.of("id", "music", "value", 40), signalTracks[0]);
        assertEquals(Map.of("id", "sfx", "value", 10), signalTracks[1]);
        Map<String, Object> polled = device.plugin.poll_pause_result();
        assertEquals("CUSTOM", polled.get("action"));
        assertEquals("hint", polled.get("custom_button_id"));
        // The polled result carries the same action, button id and track list as the signal.
        assertArrayEquals(signalTracks, (Object[]) polled.get("audio_tracks"));

        device.overlay.openPauseScreen();
        device.overlay.dismissPauseScreen();
        // Dismissing the screen after an action leaves nothing to poll.
        assertTrue("a dismissal clears the result", device.plugin.poll_pause_result().isEmpty());

        device.plugin.clear_pause_context();
        // clear_pause_context removes the context from the overlay.
        assertNull(device.overlay.getPauseContext());
    }
}
