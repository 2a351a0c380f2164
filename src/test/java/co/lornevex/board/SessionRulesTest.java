/*
 * Puts one device with the overlay at API version 1 through the seat rules. The V1 selector is
 * shown even though AI types are set. Two guests get avatars from 1 to 8 and avoid sharing one. A
 * freed seat is the first to be filled again. Switching to an already seated profile keeps all
 * four seats.
 */
package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session's rules: V1 fallback, lowest free seat, guest avatars and switches to a seated profile. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    @Test
    public void seatsSelectorVersionAndProfileSwitchesFollowTheRules() throws Exception {
        Device device = new Device();
        // The overlay version is set before start, so the plugin sees version 1 from its first
        // selector onward.
        device.overlay.setApiVersion(1);
        device.start();
        device.plugin.set_ai_player_types(new String[]{"Easy"}, new String[]{"calm"});
        device.plugin.present_add_player_selector(new int[]{0});
        // A null V2 config means the V1 selector was presented even though AI types were set.
        assertNull("an overlay below version 2 gets the V1 selector", device.overlay.getSelectorV2Config());
        device.overlay.pickProfile(device.bob);
        device.plugin.present_add_player_selector(null);
        device.overlay.pickGuest();
        device.plugin.present_add_player_selector(null);
        device.overlay.pickGuest();
        // Seats run alice 0, bob 1, then the two guests at 2 and 3.
        Map<?, ?> first = PlayerSelectorJobTest.seat(device, 2);
        Map<?, ?> second = PlayerSelectorJobTest.seat(device, 3);
        // avatar_id is held as a string, so it is parsed before the 1 to 8 range check.
        int avatar = Integer.parseInt((String) first.get("avatar_id"));
        assertTrue(avatar >= 1 && avatar <= 8);
        assertNotEquals("guests take the least used avatars", first.get("avatar_id"), second.get("avatar_id"));

        // Removing the guest at seat 2 frees it, so the next guest fills seat 2, not seat 4, and
        // is named "Player 3" (seat index 2 plus one).
        device.plugin.present_replace_player_selector(2, null);
        device.overlay.removePlayer((String) first.get("player_id"));
        device.plugin.present_add_player_selector(null);
        device.overlay.pickGuest();
        assertEquals("the lowest free seat is taken", "Player 3", PlayerSelectorJobTest.seat(device, 2).get("name"));

        // Bob already sits at seat 1, so the switch only changes the active profile, while alice
        // stays at seat 0 and the count stays 4.
        device.userData.setActiveProfile(device.bob);
        Device.idle();
        assertEquals("a switch to a seated profile keeps the seats", 4, device.plugin.get_player_count());
        SessionJobTest.assertPlayer(PlayerSelectorJobTest.seat(device, 0), device.alice, "Alice", 0);
        assertEquals("Bob", device.plugin.get_active_profile().get("name"));
    }
}
