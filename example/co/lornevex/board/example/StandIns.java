/*
 * Registers each binder with Robolectric's shadow application under a component built from a
 * package and class name, so a bindService naming that component receives the binder.
 */
package co.lornevex.board.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/** Binds the stand-ins of stubs/ for the device's services, as Robolectric's host. */
public final class StandIns {
    private StandIns() {
    }

    /** Makes bindService deliver the user data and system overlay stand-ins for their components. */
    public static void bind(Application app, IBinder userData, IBinder overlay) {
        bind(app, "co.lornevex.userdataservice", "UserDataService", userData);
        bind(app, "co.lornevex.systemoverlayservice", "SystemOverlayService", overlay);
    }

    private static void bind(Application app, String pkg, String name, IBinder binder) {
        // The class name is the package plus the simple name; for example, "UserDataService" in
        // package p gives p.UserDataService.
        ComponentName component = new ComponentName(pkg, pkg + "." + name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }
}
