/*
 * Checks how the session follows the active profile. After start, the active profile sits alone at
 * seat 0. A profile switch in the user data service replaces it, and reset_players drops added
 * seats but keeps the active one. assertPlayer holds the rules for one profile seat and is reused
 * by the other session and save tests.
 */
package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.lornevex.board.util.BoardSaveGameData;

import java.util.Map;

import org.godotengine.godot.Dictionary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the session seats the active profile, follows a profile switch and resets. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    @Test
    public void activeProfileIsSeatedReplacedOnSwitchAndKeptOnReset() throws Exception {
        Device device = new Device().start();

        assertTrue(device.plugin.is_session_ready());
        assertEquals(1, device.plugin.get_player_count());
        Object[] players = device.plugin.get_players();
        assertEquals(1, players.length);
        assertPlayer(players[0], device.alice, "Alice", 0);
        Dictionary active = device.plugin.get_active_profile();
        assertEquals("Alice", active.get("name"));
        // The active profile's player_id is the profile id hashed with the app id, the same value
        // a seat carries.
        assertEquals(BoardSaveGameData.hashProfileIdWithAppId(device.alice, Device.APP_ID), active.get("player_id"));
        // The players_changed count is kept so the switch below can be shown to emit at least one
        // more signal.
        int changes = device.signals("players_changed").size();
        assertTrue(changes >= 1);

        device.userData.setActiveProfile(device.bob);
        // The switch is only read after Device.idle, so the seat check sees the new profile.
        Device.idle();
        players = device.plugin.get_players();
        assertEquals(1, players.length);
        assertPlayer(players[0], device.bob, "Bob", 0);
        assertEquals("Bob", device.plugin.get_active_profile().get("name"));
        assertTrue(device.signals("players_changed").size() > changes);

        // Even an empty AI type array still gives a selector where a guest can be picked, which
        // makes two seats for the reset to trim.
        device.plugin.present_add_player_selector(new int[0]);
        device.overlay.pickGuest();
        assertEquals(2, device.plugin.get_player_count());
        // reset_players answers true and leaves only the current active profile, now bob, at seat
        // 0.
        assertTrue(device.plugin.reset_players());
        players = device.plugin.get_players();
        assertEquals(1, players.length);
        assertPlayer(players[0], device.bob, "Bob", 0);
    }

    /** Seat of a profile, as get_players gives it to Godot. */
    static void assertPlayer(Object player, String profileId, String name, int seat) {
        Map<?, ?> p = (Map<?, ?>) player;
        // A profile seat's player_id is its profile id hashed with the app id.
        assertEquals(BoardSaveGameData.hashProfileIdWithAppId(profileId, Device.APP_ID), p.get("player_id"));
        assertEquals(name, p.get("name"));
        // session_id is the seat index and is compared as an int.
        assertEquals(seat, p.get("session_id"));
        assertEquals("profile", p.get("type"));
        // The player id must differ from the raw profile id, so Godot is only ever handed the
        // hashed form.
        assertFalse(((String) p.get("player_id")).equals(profileId));
    }
}
