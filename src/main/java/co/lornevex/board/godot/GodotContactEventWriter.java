package co.lornevex.board.godot;

import co.lornevex.board.touch.detection.RawDataGlyphDetector;
import co.lornevex.board.touch.tracking.BoardContactEvent;

import java.util.List;

import org.godotengine.godot.Dictionary;

/**
 * Bridges Board's raw-data detector to Godot's signal dispatch.
 *
 * RawDataGlyphDetector delivers a List<BoardContactEvent> per frame via the
 * {@link RawDataGlyphDetector.ContactEventWriter} callback. This writer
 * emits the plugin's "on_contacts" signal with one Dictionary per contact.
 */
class GodotContactEventWriter implements RawDataGlyphDetector.ContactEventWriter {

    private final BoardGodotPlugin plugin;

    GodotContactEventWriter(BoardGodotPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onContactEvents(List<BoardContactEvent> contactEvents, long frameNumber, long frameTimestampNs) {
        // Every Dictionary in one call shares that call's frame number. An empty list still emits
        // on_contacts with an empty array.
        Object[] arr = new Object[contactEvents.size()];
        for (int i = 0; i < contactEvents.size(); i++) {
            BoardContactEvent e = contactEvents.get(i);
            arr[i] = toDictionary(e, frameNumber);
        }
        plugin.fireContactsSignal(arr);
    }

    /**
     * Convert a {@link BoardContactEvent} to a Godot Dictionary of named fields.
     */
    static Dictionary toDictionary(BoardContactEvent e, long frameNumber) {
        Dictionary d = new Dictionary();
        d.put("contact_id", e.contactId);
        d.put("x", e.positionX);
        d.put("y", e.positionY);
        // Orientation becomes (-orientation + 90), normalized to [0, 360).
        float gzOrientation = e.orientation;
        // Java's % keeps the sign of the dividend, so this can be negative, and the next line
        // lifts it into [0, 360). For example, orientation 100 gives -10 and then 350, while
        // orientation 0 gives 90.
        float normalized = (-gzOrientation + 90f) % 360f;
        if (normalized < 0) normalized += 360f;
        d.put("orientation", normalized);
        d.put("type_id", e.typeId);
        d.put("phase_id", e.phaseId);
        d.put("glyph_id", e.glyphId);
        d.put("is_touched", e.isTouched != 0);
        d.put("frame_number", frameNumber);
        return d;
    }
}
