/*
 * Walks the add and replace selectors through every outcome, with Alice already seated. Picking a
 * profile, a guest or an AI fills the next seat. A dismissal fails with its request id. Replacing
 * a seat with a guest renames it, removing a player frees the seat, and an unknown seat fails at
 * once. The seat helper finds a player in get_players by session_id.
 */
package co.lornevex.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the player selector seats a profile, a guest or an AI, replaces or frees a seat. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSelectorJobTest {

    @Test
    public void picksSeatPlayersAndRemovalsFreeSeats() throws Exception {
        Device device = new Device().start();

        int rid = device.plugin.present_add_player_selector(new int[0]);
        // With no AI types configured the V1 selector is used, and it offers only Bob because
        // Alice already holds seat 0.
        assertNull("no AI types: the V1 selector", device.overlay.getSelectorV2Config());
        assertEquals(List.of(device.bob), device.overlay.getSelectorPlayers());
        device.overlay.pickProfile(device.bob);
        assertEquals(rid, device.last("player_selector_completed")[0]);
        SessionJobTest.assertPlayer(seat(device, 1), device.bob, "Bob", 1);

        device.plugin.present_add_player_selector(null);
        device.overlay.pickGuest();
        assertEquals("Player 3", seat(device, 2).get("name"));
        assertEquals("guest", seat(device, 2).get("type"));

        rid = device.plugin.present_add_player_selector(null);
        device.overlay.dismissSelector();
        assertArrayEquals(new Object[]{rid, "dismissed"}, device.last("player_selector_failed"));
        // The dismissal leaves the count at three: Alice, Bob and the guest.
        assertEquals(3, device.plugin.get_player_count());

        device.plugin.set_ai_player_types(new String[]{"Easy", "Hard"}, new String[]{"calm", "sharp"});
        rid = device.plugin.present_add_player_selector(new int[]{1});
        // The int array picks AI types by index, so {1} offers only the second name, Hard.
        assertArrayEquals(new String[]{"Hard"}, device.overlay.getSelectorV2Config().getStringArray("aiTypeNames"));
        device.overlay.pickAi(1, 12);
        assertEquals(rid, device.last("player_selector_completed")[0]);
        assertEquals("Hard", seat(device, 3).get("name"));
        // The picked avatar index 12 comes back as the string 12 in avatar_id.
        assertEquals("12", seat(device, 3).get("avatar_id"));

        String bobPlayerId = (String) seat(device, 1).get("player_id");
        device.plugin.present_replace_player_selector(1, null);
        assertEquals(bobPlayerId, device.overlay.getSelectorCurrentPlayerId());
        device.overlay.pickGuest();
        assertEquals("Player 2", seat(device, 1).get("name"));

        rid = device.plugin.present_replace_player_selector(3, new int[]{0});
        device.overlay.removePlayer((String) seat(device, 3).get("player_id"));
        assertEquals(rid, device.last("player_selector_completed")[0]);
        assertNull(seat(device, 3));
        // Freeing seat 3 leaves three players, since that seat held the fourth.
        assertEquals(3, device.plugin.get_player_count());

        rid = device.plugin.present_replace_player_selector(9, null);
        // Seat 9 holds no player, so the request fails at once with its id.
        assertArrayEquals(new Object[]{rid, "Failed to show replace selector"}, device.last("player_selector_failed"));
    }

    /** The player in that seat, or null. */
    static Map<?, ?> seat(Device device, int seat) {
        for (Object p : device.plugin.get_players()) {
            // session_id is compared by equals against the boxed int, so a match needs an Integer
            // value.
            if (((Map<?, ?>) p).get("session_id").equals(seat)) {
                return (Map<?, ?>) p;
            }
        }
        return null;
    }
}
