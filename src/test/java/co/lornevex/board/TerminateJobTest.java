/*
 * terminate_application reaches the overlay service, which records the request; the flag starts
 * false, so the plugin call alone sets it.
 */
package co.lornevex.board;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the game asks the overlay service to end the app. */
@RunWith(RobolectricTestRunner.class)
public class TerminateJobTest {

    @Test
    public void terminateApplicationReachesTheOverlayService() throws Exception {
        Device device = new Device().start();
        assertFalse(device.overlay.isTerminateRequested());
        device.plugin.terminate_application();
        assertTrue(device.overlay.isTerminateRequested());
    }
}
