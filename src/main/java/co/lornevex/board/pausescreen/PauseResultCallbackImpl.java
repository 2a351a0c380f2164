package co.lornevex.board.pausescreen;

import android.os.Bundle;
import android.util.Log;

import co.lornevex.overlayservice.IPauseResultCallback;

/**
 * IPauseResultCallback implementation that stores pause screen results directly
 * and forwards them to a listener for real-time Unity notification.
 *
 * <p>Results are stored as static fields for synchronous retrieval by the native
 * bridge, and a {@link PauseResultListener} is invoked on each result
 * so the plugin layer can relay the signal to Unity immediately.
 */
public class PauseResultCallbackImpl extends IPauseResultCallback.Stub {
    private static final String TAG = "BoardNativePlugin-PauseResultCallback";

    /**
     * Listener interface for real-time pause result notifications.
     * Implemented by the plugin class to bridge native callbacks to Unity messages.
     */
    public interface PauseResultListener {
        /** Called on the Binder thread after a pause action result is stored. */
        void onPauseResult();
    }

    // Static storage for pause action results
    private static volatile String storedActionType = null;
    private static volatile String storedCustomButtonId = null;
    private static volatile String[] storedAudioTrackIds = null;
    private static volatile String[] storedAudioTrackNames = null;
    private static volatile int[] storedAudioTrackValues = null;

    // Registered listener for real-time Unity notification.
    private static volatile PauseResultListener listener = null;

    @Override
    public void onResult(Bundle result) {
        // Store the result for retrieval
        storedActionType = result.getString("actionType");
        storedCustomButtonId = result.getString("customButtonId");
        storedAudioTrackIds = result.getStringArray("audioTrackIds");
        storedAudioTrackNames = result.getStringArray("audioTrackNames");
        storedAudioTrackValues = result.getIntArray("audioTrackValues");

        // Forward to listener for real-time Unity notification (native notification is opportunistic).
        // Log any listener exception but do not crash the Binder callback thread.
        PauseResultListener l = listener;
        if (l != null) {
            try {
                l.onPauseResult();
            } catch (Throwable t) {
                Log.e(TAG, "PauseResultListener threw", t);
            }
        }
        // This runs whether or not a Java listener is registered. An UnsatisfiedLinkError only
        // means no native method is bound, so it is swallowed and the Java listener path stays
        // independent.
        try {
            notifyPauseResultChanged();
        } catch (UnsatisfiedLinkError e) {
            // Native notification not registered; stored values remain available through the getters.
        }
    }

    // Native notification that a new pause result is available
    private static native void notifyPauseResultChanged();

    @Override
    public void onDismissed() {
        // Clear stored values on dismissal
        storedActionType = null;
        storedCustomButtonId = null;
        storedAudioTrackIds = null;
        storedAudioTrackNames = null;
        storedAudioTrackValues = null;
    }

    @Override
    public void onError(String errorMessage) {
        Log.e(TAG, "Pause screen error: " + errorMessage);
        // Clear stored values on error
        storedActionType = null;
        storedCustomButtonId = null;
        storedAudioTrackIds = null;
        storedAudioTrackNames = null;
        storedAudioTrackValues = null;
    }

    /**
     * Gets the stored action type.
     *
     * @return the action type, or null if not available
     */
    public static String getActionType() {
        return storedActionType;
    }

    /**
     * Gets the stored custom button ID.
     *
     * @return the custom button ID, or null if not available
     */
    public static String getCustomButtonId() {
        return storedCustomButtonId;
    }

    /**
     * Gets the stored audio track IDs.
     *
     * @return the audio track IDs, or null if not available
     */
    public static String[] getAudioTrackIds() {
        return storedAudioTrackIds;
    }

    /**
     * Gets the stored audio track names.
     *
     * @return the audio track names, or null if not available
     */
    public static String[] getAudioTrackNames() {
        return storedAudioTrackNames;
    }

    /**
     * Gets the stored audio track values.
     *
     * @return the audio track values, or null if not available
     */
    public static int[] getAudioTrackValues() {
        return storedAudioTrackValues;
    }

    /**
     * Registers the listener that will be notified in real-time when pause
     * results arrive. Pass null to unregister.
     *
     * <p>At most one listener is active at a time; calling this method
     * replaces any previously registered listener.
     */
    public static void setListener(PauseResultListener l) {
        listener = l;
    }
}
