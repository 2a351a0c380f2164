/*
 * Starts the plugin as Godot would, from the class registered in the host manifest, first with an
 * empty app id and then through initialize. With the empty id nothing binds and the native plugin
 * stays uninitialised. initialize binds both services asynchronously, so readiness only turns true
 * after Device.idle. Last, every connection is dropped and the activity destroyed, to show
 * unbinding still covers services that disconnected.
 */
package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.example.GodotHost;
import co.lornevex.board.godot.BoardGodotPlugin;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** Job 1: Godot creates the plugin from its manifest; initialize binds both services, and destroying the activity unbinds them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void initializeBindsBothServicesAndAnEmptyAppIdDoesNot() throws Exception {
        assertEquals(BoardGodotPlugin.class.getName(), GodotHost.registeredPluginClass(new File(GodotHost.MANIFEST)));
        Device device = new Device();
        BoardGodotPlugin plugin = GodotHost.start(device.godot, device.controller.get(), "");
        Device.idle();
        // An empty app id leaves both services unbound and the native plugin uninitialised.
        assertFalse(plugin.are_services_ready());
        assertFalse(BoardNativePlugin.isInitialized());

        plugin.initialize(Device.APP_ID);
        // Right after initialize, before any idle, the services are still not ready.
        assertFalse("services bind asynchronously", plugin.are_services_ready());
        Device.idle();
        assertTrue(plugin.are_services_ready());
        assertTrue(BoardNativePlugin.isInitialized());
        assertTrue(plugin.is_session_ready());

        ShadowApplication app = shadowOf(device.app);
        // The loop walks a copy of the bound connections rather than the shadow's live list.
        for (ServiceConnection connection : new ArrayList<>(app.getBoundServiceConnections())) {
            // Each service is made to drop; destroy below must still unbind these connections.
            connection.onServiceDisconnected(null);
        }
        device.controller.pause().stop().destroy();
        assertTrue("services that dropped are unbound too", app.getBoundServiceConnections().isEmpty());
    }
}
