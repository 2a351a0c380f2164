package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.lornevex.board.avatar.AvatarNativeBridge;
import co.lornevex.board.save.BoardSaveGameNativeBridge;
import co.lornevex.board.session.SessionManagerBridge;
import co.lornevex.board.storage.BoardStorageNativeBridge;
import co.lornevex.board.util.BoardPlayer;
import co.lornevex.userdataservice.SaveGameMetadata;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: the native side's save, avatar, storage and session calls reach the same services and
 * session. Their answers go to the native stand-in's callbacks, which print them.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallersJobTest {

    @Test
    public void nativeCallsActOnTheSameServicesAndSession() throws Exception {
        Device device = new Device().start();

        // 41 and 42 are request ids chosen by the test; each comes back as the first argument of
        // player_selector_completed.
        SessionManagerBridge.showAddPlayerSelector(41);
        device.overlay.pickProfile(device.bob);
        assertEquals(41, device.last("player_selector_completed")[0]);
        BoardPlayer[] players = SessionManagerBridge.getPlayers();
        assertEquals(2, SessionManagerBridge.getPlayerCount());
        // Bob lands in the second slot, and adding a player leaves Alice as the active profile.
        assertEquals("Bob", players[1].name);
        assertEquals(device.alice, SessionManagerBridge.getActiveProfile().profileId);
        SessionManagerBridge.showPlayerSelectorReplace(1, 42);
        device.overlay.pickGuest();
        assertEquals(42, device.last("player_selector_completed")[0]);
        // The guest put in seat 1 is named Player 2.
        assertEquals("Player 2", SessionManagerBridge.getPlayers()[1].name);
        SessionManagerBridge.showProfileSwitcher();
        assertTrue(device.overlay.isProfileSwitcherButtonShown(SessionManagerBridge.getSystemOverlayToken()));
        SessionManagerBridge.hideProfileSwitcher();

        byte[] data = "board state".getBytes(StandardCharsets.UTF_8);
        // The checksum argument is the lowercase hex SHA-256 of the data, and the test expects it
        // stored unchanged as blobChecksum, with the save tied to two profiles.
        BoardSaveGameNativeBridge.createSaveGame(data, "native", null, 10, "2.0", sha256(data), null, 1);
        List<SaveGameMetadata> saves = device.userData.getSaveGames(new String[]{device.alice}, Device.APP_ID).saveGames;
        assertEquals(1, saves.size());
        SaveGameMetadata save = saves.get(0);
        assertEquals("native", save.description);
        assertEquals(sha256(data), save.blobChecksum);
        assertEquals(2, save.associatedProfileIds.length);

        byte[] cover = {1, 2, 3};
        BoardSaveGameNativeBridge.updateSaveGame(save.id, data, "updated", cover, 20, "2.1", 2);
        save = device.userData.getSaveGames(new String[]{device.alice}, Device.APP_ID).saveGames.get(0);
        assertEquals("updated", save.description);
        assertEquals(20, save.playedTime);
        // The update supplies a cover, and the stored cover checksum is expected to be the SHA-256
        // hex of those cover bytes.
        assertEquals(sha256(cover), save.coverImageChecksum);

        // These calls are not asserted; they only need to finish without throwing.
        BoardSaveGameNativeBridge.getSaveGames(3);
        BoardSaveGameNativeBridge.loadSaveGame(save.id, 4);
        BoardSaveGameNativeBridge.loadSaveGameCoverImage(save.id, 5);
        BoardStorageNativeBridge.getStorageInfo(6);
        AvatarNativeBridge.loadAvatarPNG(3, 77L);
        AvatarNativeBridge.loadAvatarPNG(99, 78L);

        BoardSaveGameNativeBridge.removeActiveProfileFromSaveGame(save.id, 7);
        // Takes the first save left for Alice, if any, so an empty list gives null instead of an
        // exception.
        save = device.userData.getSaveGames(new String[]{device.alice}, Device.APP_ID).saveGames.stream().findFirst().orElse(null);
        assertNull("the active profile is off the save", save);
        SessionManagerBridge.resetPlayers();
        assertEquals(1, SessionManagerBridge.getPlayerCount());
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, and %02x on a byte adds 256 to
        // negative values, so -1 prints as ff; the 32-byte digest gives 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
