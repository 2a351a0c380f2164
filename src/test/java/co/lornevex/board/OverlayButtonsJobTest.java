/*
 * Follows the overlay's two buttons through the activity lifecycle. The system menu button is
 * shown whenever the activity is resumed. The profile switcher is shown only after the game asks
 * for it, and it comes back on resume only if it was showing before the pause. One token, read
 * once after start, identifies the game's buttons through every pause, stop, restart and destroy.
 */
package co.lornevex.board;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import co.lornevex.board.session.SessionManagerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the overlay buttons follow the activity's lifecycle and the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class OverlayButtonsJobTest {

    @Test
    public void buttonsHideInTheBackgroundAndComeBackOnResume() throws Exception {
        Device device = new Device().start();
        IBinder token = SessionManagerBridge.getSystemOverlayToken();
        assertTrue(device.overlay.isSystemMenuButtonShown(token));
        assertFalse(device.overlay.isProfileSwitcherButtonShown(token));

        device.plugin.show_profile_switcher();
        assertTrue(device.overlay.isProfileSwitcherButtonShown(token));
        device.controller.pause();
        assertFalse(device.overlay.isSystemMenuButtonShown(token));
        assertFalse(device.overlay.isProfileSwitcherButtonShown(token));
        device.controller.resume();
        assertTrue(device.overlay.isSystemMenuButtonShown(token));
        // The plugin must remember the switcher's state across a pause, because pausing hides both
        // buttons.
        assertTrue("a switcher shown before the pause is shown again", device.overlay.isProfileSwitcherButtonShown(token));

        device.plugin.hide_profile_switcher();
        assertFalse(device.overlay.isProfileSwitcherButtonShown(token));
        device.controller.pause();
        device.controller.resume();
        assertFalse("a hidden switcher stays hidden", device.overlay.isProfileSwitcherButtonShown(token));

        // Stopping and restarting the activity brings the menu button back under the same token.
        device.controller.pause().stop();
        assertFalse(device.overlay.isSystemMenuButtonShown(token));
        device.controller.start().resume();
        assertTrue(device.overlay.isSystemMenuButtonShown(token));
        device.plugin.show_profile_switcher();
        // Destroying hides both buttons, even when the switcher was asked for just before.
        device.controller.pause().stop().destroy();
        assertFalse(device.overlay.isSystemMenuButtonShown(token));
        assertFalse(device.overlay.isProfileSwitcherButtonShown(token));
    }
}
