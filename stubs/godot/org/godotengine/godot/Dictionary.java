/*
 * Stand-in for the Godot engine's Dictionary (org.godotengine.godot.Dictionary), which reaches
 * GDScript as a Dictionary: a map from String keys to values.
 */
package org.godotengine.godot;

import java.util.HashMap;

/**
 * Unlike Godot's Dictionary, this stub has no get_keys, get_values, set_keys or set_values
 * methods.
 */
public class Dictionary extends HashMap<String, Object> {
}
