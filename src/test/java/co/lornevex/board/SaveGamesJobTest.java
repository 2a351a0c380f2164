/*
 * Drives one device through the save-game flow from start to end. It seats players through the
 * overlay selector, creates a save, lists it, and reloads it after the seats are reset and a
 * profile is deleted. It then updates the save, strips profiles off saves, loads a missing save
 * and saves AI seats. Each plugin call returns a request id, and the matching signal echoes that
 * id as its first argument, so every step pairs the id with device.last for that signal. The
 * device's user data service is shared with the plugin and is read directly to check what was
 * stored.
 */
package co.lornevex.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import co.lornevex.userdataservice.SaveGameMetadata;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: save games are created, listed, loaded with their players, updated and trimmed. */
@RunWith(RobolectricTestRunner.class)
public class SaveGamesJobTest {

    @Test
    public void savesRoundTripThroughTheServiceAndRestoreTheirPlayers() throws Exception {
        // Start seats the active profile, alice, at seat 0; picking bob and then a guest gives the
        // three players the save records.
        Device device = new Device().start();
        device.plugin.present_add_player_selector(null);
        device.overlay.pickProfile(device.bob);
        device.plugin.present_add_player_selector(null);
        device.overlay.pickGuest();
        // The UTF-8 bytes of "turn 12" are 7 long, which is the file_size checked below.
        byte[] data = "turn 12".getBytes(StandardCharsets.UTF_8);
        byte[] cover = {(byte) 0x89, 'P', 'N', 'G'};

        int rid = device.plugin.create_save("Before the storm", data, 95, "1.2", cover);
        Object[] created = device.last("save_created");
        assertEquals(rid, created[0]);
        Map<?, ?> save = (Map<?, ?>) created[1];
        String saveId = (String) save.get("id");
        assertEquals("Before the storm", save.get("description"));
        assertEquals(95L, save.get("played_time"));
        assertEquals(7L, save.get("file_size"));
        assertEquals("1.2", save.get("game_version"));
        // played_time and file_size come back as longs, while player_count is an int.
        assertEquals(3, save.get("player_count"));

        rid = device.plugin.list_saves();
        Object[] listed = device.last("save_listed");
        assertEquals(rid, listed[0]);
        // listed[1] is an array of save maps; only one save exists at this point, so it must be
        // the first.
        assertEquals(saveId, ((Map<?, ?>) ((Object[]) listed[1])[0]).get("id"));

        // The seats are reset and bob's profile is deleted before loading, so the three seats can
        // only come from the save record.
        device.plugin.reset_players();
        device.userData.removeProfile(device.bob);
        rid = device.plugin.load_save(saveId);
        assertArrayEquals(new Object[]{rid, data}, device.last("save_loaded"));
        assertEquals(3, device.plugin.get_player_count());
        SessionJobTest.assertPlayer(PlayerSelectorJobTest.seat(device, 0), device.alice, "Alice", 0);
        // Bob's seat, with his profile gone, returns as a plain "Guest", while the original guest
        // keeps the seat name "Player 3".
        assertEquals("a deleted profile comes back as a guest", "Guest", PlayerSelectorJobTest.seat(device, 1).get("name"));
        assertEquals("Player 3", PlayerSelectorJobTest.seat(device, 2).get("name"));

        byte[] newer = "turn 13".getBytes(StandardCharsets.UTF_8);
        // The cover is passed as null here, and the cover check below shows the stored cover
        // survives the update unchanged.
        rid = device.plugin.update_save(saveId, "After the storm", newer, 120, "1.3", null);
        assertArrayEquals(new Object[]{rid}, device.last("save_updated"));
        device.plugin.load_save(saveId);
        assertArrayEquals(newer, (byte[]) device.last("save_loaded")[1]);
        device.plugin.load_save_cover_image(saveId);
        assertArrayEquals(cover, (byte[]) device.last("save_cover_image_loaded")[1]);

        // Alice is the active profile, so after this a query for her saves under the app id finds
        // nothing.
        rid = device.plugin.remove_active_profile_from_save(saveId);
        assertArrayEquals(new Object[]{rid}, device.last("save_active_profile_removed"));
        List<SaveGameMetadata> stored = device.userData.getSaveGames(new String[]{device.alice}, Device.APP_ID).saveGames;
        assertTrue("the active profile is off the save", stored.isEmpty());

        device.plugin.present_add_player_selector(null);
        device.overlay.pickGuest();
        rid = device.plugin.create_save("Second", data, 1, "1.3", null);
        String second = (String) ((Map<?, ?>) device.last("save_created")[1]).get("id");
        // The second save is created after alice was already taken off the first, and then all its
        // profiles are removed, so no listed save remains.
        rid = device.plugin.remove_players_from_save(second);
        assertArrayEquals(new Object[]{rid}, device.last("save_players_removed"));
        device.plugin.list_saves();
        assertEquals("no device profile is left on either save", 0, ((Object[]) device.last("save_listed")[1]).length);

        // An unknown id answers with save_failed carrying the request id and a message containing
        // "not found".
        rid = device.plugin.load_save("no-such-save");
        Object[] failed = device.last("save_failed");
        assertEquals(rid, failed[0]);
        assertTrue((String) failed[1], ((String) failed[1]).contains("not found"));

        device.plugin.reset_players();
        // After the reset, seat 0 is the active profile. One AI type is registered, and the
        // selector offers type index 0, so the two AI picks with avatars 10 and 11 land on seats 1
        // and 2.
        device.plugin.set_ai_player_types(new String[]{"Easy"}, new String[]{"calm"});
        for (int avatar : new int[]{10, 11}) {
            device.plugin.present_add_player_selector(new int[]{0});
            device.overlay.pickAi(0, avatar);
        }
        device.plugin.create_save("Robots", data, 1, "1.3", null);
        device.plugin.load_save((String) ((Map<?, ?>) device.last("save_created")[1]).get("id"));
        // Both AI seats have the same type, yet after a load each must keep its own player_id.
        assertNotEquals("two AI players of one type come back as two players",
                PlayerSelectorJobTest.seat(device, 1).get("player_id"), PlayerSelectorJobTest.seat(device, 2).get("player_id"));
    }
}
