/*
 * Stand-in for the Godot engine's signal declaration (org.godotengine.godot.plugin.SignalInfo):
 * a signal's name and the types of its arguments. Signals are told apart by name.
 */
package org.godotengine.godot.plugin;

public final class SignalInfo {
    private final String name;
    private final Class<?>[] paramTypes;

    public SignalInfo(String signalName, Class<?>... paramTypes) {
        if (signalName == null || signalName.isEmpty()) {
            throw new IllegalArgumentException("Invalid signal name: " + signalName);
        }
        this.name = signalName;
        this.paramTypes = paramTypes == null ? new Class<?>[0] : paramTypes;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignalInfo && name.equals(((SignalInfo) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
