package co.lornevex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.example.GodotHost;
import co.lornevex.board.godot.BoardGodotPlugin;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: Godot creates the plugin from its manifest; initialize binds both services. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void initializeBindsBothServicesAndAnEmptyAppIdDoesNot() throws Exception {
        assertEquals(BoardGodotPlugin.class.getName(), GodotHost.registeredPluginClass(new File(GodotHost.MANIFEST)));
        Device device = new Device();
        BoardGodotPlugin plugin = GodotHost.start(device.godot, device.controller.get(), "");
        Device.idle();
        assertFalse(plugin.are_services_ready());
        assertFalse(BoardNativePlugin.isInitialized());

        plugin.initialize(Device.APP_ID);
        assertFalse("services bind asynchronously", plugin.are_services_ready());
        Device.idle();
        assertTrue(plugin.are_services_ready());
        assertTrue(BoardNativePlugin.isInitialized());
        assertTrue(plugin.is_session_ready());
    }
}
