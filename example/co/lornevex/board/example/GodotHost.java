/*
 * Reproduces how Godot loads the plugin. registeredPluginClass scans the manifest's meta-data
 * entries and returns the class named by the first v2 entry. start then loads that class
 * reflectively, builds it with the engine and calls onMainCreate before initialize.
 */
package co.lornevex.board.example;

import android.app.Activity;

import co.lornevex.board.godot.BoardGodotPlugin;

import java.io.File;
import java.lang.reflect.Constructor;

import javax.xml.parsers.DocumentBuilderFactory;

import org.godotengine.godot.Godot;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Godot's part in starting the plugin: it finds the plugin class through the v2 registration in
 * the library's AndroidManifest.xml, creates it with the engine, hands it the activity and
 * initializes the SDK with the game's app id.
 */
public final class GodotHost {
    /**
     * A relative path, resolved against the working directory, so the example must run from the
     * project root.
     */
    public static final String MANIFEST = "src/main/AndroidManifest.xml";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String V2_PREFIX = "org.godotengine.plugin.v2.";

    private GodotHost() {
    }

    /** The class that the manifest registers as a Godot v2 plugin. */
    public static String registeredPluginClass(File manifest) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // getAttributeNS only matches android: attributes when the parser is namespace aware.
        factory.setNamespaceAware(true);
        NodeList metaData = factory.newDocumentBuilder().parse(manifest).getElementsByTagName("meta-data");
        for (int i = 0; i < metaData.getLength(); i++) {
            Element e = (Element) metaData.item(i);
            // An entry without the name attribute yields an empty string, which never matches, so
            // only v2 entries count and the first one wins.
            if (e.getAttributeNS(ANDROID_NS, "name").startsWith(V2_PREFIX)) {
                return e.getAttributeNS(ANDROID_NS, "value");
            }
        }
        throw new IllegalStateException("No Godot v2 plugin is registered in " + manifest);
    }

    /** Creates the registered plugin as Godot does, attaches it to the activity and initializes it. */
    public static BoardGodotPlugin start(Godot godot, Activity activity, String appId) throws Exception {
        // The class needs a public constructor taking Godot, and the cast below throws
        // ClassCastException if the class is not a BoardGodotPlugin.
        Constructor<?> constructor = Class.forName(registeredPluginClass(new File(MANIFEST))).getConstructor(Godot.class);
        BoardGodotPlugin plugin = (BoardGodotPlugin) constructor.newInstance(godot);
        plugin.onMainCreate(activity);
        plugin.initialize(appId);
        return plugin;
    }
}
