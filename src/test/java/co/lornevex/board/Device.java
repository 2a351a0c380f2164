package co.lornevex.board;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import co.lornevex.board.example.GodotHost;
import co.lornevex.board.example.StandIns;
import co.lornevex.board.godot.BoardGodotPlugin;
import co.lornevex.systemoverlayservice.SystemOverlayService;
import co.lornevex.userdataservice.UserDataService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.godotengine.godot.Godot;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device as the tests see it: the two services' stand-ins bound for their components, with two
 * profiles and Alice active, a Robolectric activity, and the plugin started from its manifest by the
 * Godot stand-in.
 */
public final class Device {
    public static final String APP_ID = "com.example.boardgame";

    public final Application app = RuntimeEnvironment.getApplication();
    public final UserDataService userData;
    public final SystemOverlayService overlay = new SystemOverlayService(app);
    public final String alice;
    public final String bob;
    /**
     * setup drives the activity through create, start and resume, so lifecycle tests begin with
     * the activity in the foreground.
     */
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    public final Godot godot = new Godot();
    public BoardGodotPlugin plugin;

    public Device() throws Exception {
        userData = new UserDataService(Files.createTempDirectory("saves").toFile(), new File("stubs/avatars"));
        alice = userData.addProfile("Alice", 20);
        bob = userData.addProfile("Bob", 21);
        userData.setActiveProfile(alice);
        StandIns.bind(app, userData.asBinder(), overlay);
    }

    /** Starts the plugin as Godot does and lets the services connect. */
    public Device start() throws Exception {
        plugin = GodotHost.start(godot, controller.get(), APP_ID);
        // Service connections are posted to the main looper, which under Robolectric runs only
        // when idled; running it here lets them land before the test calls the plugin.
        idle();
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The arguments of every signal of that name received so far, oldest first. */
    public List<Object[]> signals(String name) {
        // Filters the recorded signals by name, in emission order, and keeps only their argument
        // arrays.
        return godot.getSignals().stream().filter(s -> s.name.equals(name)).map(s -> s.args)
                .collect(Collectors.toList());
    }

    /** The arguments of the last signal of that name. */
    public Object[] last(String name) {
        List<Object[]> all = signals(name);
        if (all.isEmpty()) {
            // Fails with every recorded signal listed rather than returning null, so a missing
            // signal shows what arrived instead.
            throw new AssertionError("No " + name + " signal; got " + godot.getSignals());
        }
        return all.get(all.size() - 1);
    }
}
