/*
 * Stand-in for the Godot engine's Android plugin base class (org.godotengine.godot.plugin.GodotPlugin).
 * emitSignal checks a signal as the engine does, against the plugin's declared signals, and hands
 * an accepted one to the Godot object.
 */
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.view.View;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    /** Called when the engine's activity is created; a plugin may return a view of its own. */
    public View onMainCreate(Activity activity) {
        return null;
    }

    public void onMainDestroy() {
    }

    /**
     * Refuses a signal that getPluginSignals() does not declare, or whose arguments do not match
     * the declared count and types, with IllegalArgumentException.
     */
    protected void emitSignal(String signalName, Object... signalArgs) {
        Object[] args = signalArgs == null ? new Object[0] : signalArgs;
        SignalInfo declared = null;
        for (SignalInfo info : getPluginSignals()) {
            if (info.getName().equals(signalName)) {
                declared = info;
                break;
            }
        }
        if (declared == null) {
            throw new IllegalArgumentException("Signal " + signalName + " is not declared by " + getPluginName());
        }
        Class<?>[] types = declared.getParamTypes();
        if (types.length != args.length) {
            throw new IllegalArgumentException("Signal " + signalName + " takes " + types.length
                    + " arguments, got " + args.length);
        }
        for (int i = 0; i < types.length; i++) {
            if (!types[i].isInstance(args[i])) {
                throw new IllegalArgumentException("Argument " + i + " of signal " + signalName + " must be "
                        + types[i].getName() + ", got " + (args[i] == null ? "null" : args[i].getClass().getName()));
            }
        }
        // The signal is handed over at once on the caller's thread, whereas Godot queues it to run
        // on its render thread and passes it to native code.
        godot.receiveSignal(getPluginName(), signalName, args);
    }
}
