/*
 * Stand-in for the Godot engine (org.godotengine.godot.Godot): the engine cannot run here, so this
 * object only receives the signals that its plugins emit. It keeps every one, in order, for the
 * code that drives the plugin to read, and hands each to a listener if one is set.
 */
package org.godotengine.godot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class Godot {

    /** One emitted signal: the plugin's name, the signal's name and its arguments. */
    public static final class Signal {
        public final String pluginName;
        public final String name;
        public final Object[] args;

        Signal(String pluginName, String name, Object[] args) {
            this.pluginName = pluginName;
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return pluginName + "." + name + Arrays.deepToString(args);
        }
    }

    /**
     * Godot itself keeps no log of emitted signals, so this list and getSignals exist only in the
     * stub.
     */
    private final List<Signal> signals = new ArrayList<>();
    private volatile Consumer<Signal> signalListener;

    /** Called by GodotPlugin.emitSignal once the signal has been checked against its declaration. */
    public void receiveSignal(String pluginName, String name, Object[] args) {
        Signal signal = new Signal(pluginName, name, args);
        synchronized (signals) {
            signals.add(signal);
        }
        Consumer<Signal> listener = signalListener;
        if (listener != null) {
            listener.accept(signal);
        }
    }

    /** Every signal received so far, oldest first. */
    public List<Signal> getSignals() {
        synchronized (signals) {
            return new ArrayList<>(signals);
        }
    }

    public void setSignalListener(Consumer<Signal> listener) {
        signalListener = listener;
    }
}
