/*
 * Pauses RawDataGlyphDetector while an overlay is reported visible and resumes it otherwise,
 * driven by broadcasts of the overlay-visibility action. initialize registers the receiver on the
 * given context and keeps it in a static field. cleanup unregisters it from the context passed in
 * and clears the field.
 */
package co.lornevex.board.touch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import co.lornevex.board.touch.detection.RawDataGlyphDetector;

/**
 * Touch Pause Manager - Listens for overlay visibility changes
 * and pauses/resumes touch event processing when any overlay is shown.
 * Use initialize() method at app startup.
 */
public class TouchPauseManager {
    private static final String TAG = "TouchPauseManager";
    private static final String ACTION_OVERLAY_VISIBILITY = "co.lornevex.action.OVERLAY_VISIBILITY_CHANGED";

    private static BroadcastReceiver overlayReceiver;

    /**
     * Initialize overlay visibility listener.
     * @param context Application context
     */
    public static void initialize(Context context) {
        overlayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // A broadcast without the visible extra counts as hidden and resumes detection.
                boolean visible = intent.getBooleanExtra("visible", false);
                if (visible) {
                    RawDataGlyphDetector.pauseForOverlay();
                } else {
                    RawDataGlyphDetector.resumeFromOverlay();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_OVERLAY_VISIBILITY);
        context.registerReceiver(overlayReceiver, filter);
    }

    /**
     * Cleanup: Unregister broadcast receiver.
     * @param context Application context
     */
    public static void cleanup(Context context) {
        if (overlayReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered with this context; that is logged as a warning, not rethrown.
                context.unregisterReceiver(overlayReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Receiver already unregistered", e);
            }
            // Cleared even after that exception, so a second cleanup call does nothing.
            overlayReceiver = null;
        }
    }
}
