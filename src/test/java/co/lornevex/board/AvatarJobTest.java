/*
 * Checks avatar loading through the plugin. The avatar_loaded signal carries the returned request
 * id and bytes equal to stubs/avatars/3.png, the folder Device hands to the user data service. Id
 * 99 yields avatar_failed with that request id and a message naming the missing avatar.
 */
package co.lornevex.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: an avatar's PNG comes back as bytes; an unknown id fails. */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobTest {

    @Test
    public void avatarPngIsLoadedAndAnUnknownIdFails() throws Exception {
        Device device = new Device().start();
        int rid = device.plugin.load_avatar_png(3);
        assertEquals(rid, device.last("avatar_loaded")[0]);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/avatars/3.png")), (byte[]) device.last("avatar_loaded")[1]);

        rid = device.plugin.load_avatar_png(99);
        Object[] failed = device.last("avatar_failed");
        assertEquals(rid, failed[0]);
        assertTrue((String) failed[1], ((String) failed[1]).contains("Avatar 99 not found"));
    }
}
