/*
 * Limits set on the user data service before start come back unchanged through the plugin's
 * getters. get_app_storage_info then sums the data sizes of the app's saves against the app limit.
 * An oversized save fails and changes nothing.
 */
package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the storage limits are the service's, and the app's use counts its saves. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobTest {

    @Test
    public void limitsAndUsageComeFromTheService() throws Exception {
        Device device = new Device();
        // The arguments map in order to description length 40, save data size 3000 and app storage
        // 8000.
        device.userData.setStorageLimits(40, 3000, 8000);
        device.start();
        assertEquals(40, device.plugin.get_max_save_description_length());
        assertEquals(3000L, device.plugin.get_max_save_data_size());
        assertEquals(8000L, device.plugin.get_max_app_storage_size());

        device.plugin.create_save("first", new byte[1500], 1, "1", null);
        device.plugin.create_save("second", new byte[500], 1, "1", null);
        // Used storage is 1500 + 500 = 2000, remaining is 8000 - 2000 = 6000, and usage_percentage
        // is the fraction 2000 / 8000 = 0.25, not a percent.
        Map<String, Object> info = device.plugin.get_app_storage_info();
        assertEquals(8000L, info.get("total_storage"));
        assertEquals(2000L, info.get("used_storage"));
        assertEquals(6000L, info.get("remaining_storage"));
        assertEquals(0.25, (Double) info.get("usage_percentage"), 1e-9);

        // 3001 bytes is one over the 3000 data limit, so save_failed names the limit and used
        // storage stays at 2000.
        device.plugin.create_save("too large", new byte[3001], 1, "1", null);
        assertTrue((String) device.last("save_failed")[1], ((String) device.last("save_failed")[1]).contains("larger than 3000"));
        assertEquals(2000L, device.plugin.get_app_storage_info().get("used_storage"));
    }
}
