/*
 * Runs the library end to end on Robolectric. It builds a user data service over a fresh temporary
 * save directory with two profiles and registers it, with an overlay service, through StandIns. It
 * then starts the plugin through GodotHost with a listener that prints signals, and drives a few
 * plugin calls whose answers are printed. Signals and return values interleave in the output in
 * the order they happen.
 */
package co.lornevex.board.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import co.lornevex.board.godot.BoardGodotPlugin;
import co.lornevex.systemoverlayservice.SystemOverlayService;
import co.lornevex.userdataservice.UserDataService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the plugin as Godot does, on Robolectric's Android with the stand-ins of stubs/ for the
 * device (two profiles, Alice active), makes a few calls as a game would and prints every signal
 * the plugin emits as it comes. Run with `mvn -B test -Pexample`; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new temporary directory on each run means create_save and list_saves start from no
        // saves.
        UserDataService userData = new UserDataService(Files.createTempDirectory("saves").toFile(), new File("stubs/avatars"));
        userData.setActiveProfile(userData.addProfile("Alice", 3));
        userData.addProfile("Bob", 5);
        // Registered before GodotHost.start, so that binds made for these two components are
        // answered with these binders.
        StandIns.bind(app, userData.asBinder(), new SystemOverlayService(app));

        Godot godot = new Godot();
        // Set before the plugin starts, so signals emitted during startup are printed too.
        godot.setSignalListener(signal -> System.out.println("signal " + signal.name + " " + describe(signal.args)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BoardGodotPlugin plugin = GodotHost.start(godot, activity, "com.example.boardgame");
        // Runs the main-thread tasks queued so far, such as service connection callbacks, so that
        // are_services_ready reflects the binds.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("services ready: " + plugin.are_services_ready());

        System.out.println("get_players: " + describe(plugin.get_players()));
        plugin.create_save("Opening", "move 1".getBytes(StandardCharsets.UTF_8), 42, "1.0", null);
        plugin.list_saves();
        plugin.load_avatar_png(3);
        System.out.println("activate_touch: "
                + plugin.activate_touch(new File("stubs/models/demo-model.txt").getPath(), 0.5f, 0.5f, 4, false));
        plugin.subscribe_touch();
        // Keeps the touch subscription open for 1.5 s so its signals can arrive before
        // unsubscribing.
        Thread.sleep(1500);
        plugin.unsubscribe_touch();
    }

    private static String describe(Object[] args) {
        // Byte arrays are shown by length, so the save payload prints as "<6 bytes>" rather than
        // its contents; deepToString then expands any remaining nested arrays.
        return Arrays.deepToString(Arrays.stream(args)
                .map(a -> a instanceof byte[] ? "<" + ((byte[]) a).length + " bytes>" : a).toArray());
    }
}
