/*
 * Checks the rules that save-game answers rest on. The checks cover how service error codes become
 * exception types, how the error data adds context to a message, and how metadata becomes native
 * save records with hashed device profiles and fixed, zero-terminated text buffers.
 */
package co.lornevex.board.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.lornevex.board.util.BoardSaveGameData;
import co.lornevex.board.util.ErrorDataParser;
import co.lornevex.board.util.SaveGameException;
import co.lornevex.userdataservice.SaveGameMetadata;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that save game answers rest on: error types, messages and the native save records. */
@RunWith(RobolectricTestRunner.class)
public class SaveGameRulesTest {

    @Test
    public void serviceErrorCodesMapToTheirExceptionTypes() {
        // Codes 2 and 202 both map to NotFoundException, 204 to StorageFullException and 201 to
        // SizeLimitExceededException.
        assertTrue(SaveGameException.fromErrorCode(2, "m", null, "load") instanceof SaveGameException.NotFoundException);
        assertTrue(SaveGameException.fromErrorCode(202, "m", null, "load") instanceof SaveGameException.NotFoundException);
        assertTrue(SaveGameException.fromErrorCode(204, "m", null, "create") instanceof SaveGameException.StorageFullException);
        assertTrue(SaveGameException.fromErrorCode(201, "m", null, "create") instanceof SaveGameException.SizeLimitExceededException);
        // An unmapped code such as 77 falls back to the base SaveGameException, which still keeps
        // the code and the operation.
        SaveGameException other = SaveGameException.fromErrorCode(77, "m", "{}", "list");
        assertEquals(SaveGameException.class, other.getClass());
        assertEquals(77, other.getErrorCode());
        assertEquals("list", other.getOperation());
    }

    @Test
    public void enhancedMessageCarriesTheErrorContext() {
        // Only operation and saveId are appended, in that order, while profileId is left out; data
        // that is not JSON, or null, leaves the message as it is.
        assertEquals("Save game not found [Operation: load] [Save: s1]", ErrorDataParser.createEnhancedErrorMessage(
                "Save game not found", "{\"operation\": \"load\", \"saveId\": \"s1\", \"profileId\": \"p\"}"));
        assertEquals("plain", ErrorDataParser.createEnhancedErrorMessage("plain", "not json"));
        assertEquals("plain", ErrorDataParser.createEnhancedErrorMessage("plain", null));
    }

    @Test
    public void nativeSaveRecordsHashDeviceProfilesAndTruncateText() {
        String device = "0f8fad5b-d9cb-469f-a165-70867728950e";
        // The id counts as a device profile even upper-cased, while the same id with a "guest_"
        // prefix does not.
        assertTrue(BoardSaveGameData.isDeviceProfileId(device.toUpperCase()));
        assertFalse(BoardSaveGameData.isDeviceProfileId("guest_" + device));
        SaveGameMetadata m = new SaveGameMetadata();
        m.id = "save-1";
        m.description = "d".repeat(300);
        m.associatedProfileIds = new String[]{device, "guest_1"};
        m.coverImagePath = "/covers/save-1.png";
        BoardSaveGameData data = BoardSaveGameData.fromSaveGameMetadataList(List.of(m), "app")[0];
        String hashed = BoardSaveGameData.hashProfileIdWithAppId(device, "app");
        assertEquals(32, hashed.length());
        // playerIds is a comma-joined, zero-terminated byte buffer. Device ids appear hashed with
        // the app id, and the guest id is passed through as it is.
        assertEquals(hashed + ",guest_1", zeroTerminated(data.playerIds));
        // A 300-character description is cut to 255 bytes with a zero at index 255.
        assertEquals(255, zeroTerminated(data.description).length());
        assertEquals(0, data.description[255]);
        assertEquals("save-1", zeroTerminated(data.saveId));
        // With a cover path set, coverImageSize comes out as 1.
        assertEquals(1, data.coverImageSize);
    }

    private static String zeroTerminated(byte[] buffer) {
        // The buffer must contain a zero byte; the string is read up to it as UTF-8, and without
        // one the loop would run past the end and throw.
        int n = 0;
        while (buffer[n] != 0) {
            n++;
        }
        return new String(buffer, 0, n, StandardCharsets.UTF_8);
    }
}
