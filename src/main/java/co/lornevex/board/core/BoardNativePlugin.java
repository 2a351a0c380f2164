package co.lornevex.board.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import co.lornevex.board.avatar.AvatarManager;
import co.lornevex.board.avatar.AvatarNativeBridge;
import co.lornevex.board.pausescreen.PauseResultCallbackImpl;
import co.lornevex.board.save.BoardSaveGameManager;
import co.lornevex.board.save.BoardSaveGameNativeBridge;
import co.lornevex.board.session.SessionManager;
import co.lornevex.board.session.SessionManagerBridge;
import co.lornevex.board.touch.TouchPauseManager;
import co.lornevex.board.touch.detection.RawDataGlyphDetector;
import co.lornevex.overlayservice.ISystemOverlayService;

import java.util.ArrayList;

/**
 * Board Native Platform Plugin for Android
 * Initializes the Board SDK and manages session lifecycle.
 * Implements Application.ActivityLifecycleCallbacks to react
 * to app foreground/background state changes.
 */
public class BoardNativePlugin implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BoardNativePlugin";
    /**
     * Created eagerly so that the lifecycle callbacks are always registered with this one object.
     */
    private static BoardNativePlugin instance = new BoardNativePlugin();
    /**
     * Set only at the end of a full pass through initialize(). Every early return leaves it false,
     * so onActivityStarted() and onActivityResumed() call initialize() again.
     */
    private static boolean isInitialized = false;

    // Service initialization tracking
    private static volatile boolean servicesReady = false;
    /**
     * Set only by onServiceBindingFailed(). Nothing in this class sets these two fields back to
     * their cleared values.
     */
    private static volatile boolean servicesFailed = false;
    private static volatile String servicesFailedReason = null;

    // App configuration
    private static String appId = null;
    private static Context applicationContext = null;
    private static ServiceConnector serviceConnector = null;
    private static SessionManager sessionManager = null;
    private static BoardSaveGameManager saveGameManager = null;
    private static AvatarManager avatarManager = null;
    private static BoardContext boardContext = null;
    private static PauseResultCallbackImpl pauseResultCallback = null;
    private static boolean profileSwitcherWasShownBeforePause = false;
    private static boolean profileSwitcherIsCurrentlyShown = false;
    private static Thread.UncaughtExceptionHandler originalExceptionHandler = null;
    /**
     * Volatile because it may be set from another thread. It is read only inside initialize(), so
     * later changes do not touch a listener that is already in place.
     */
    private static volatile boolean swallowSystemTouches = true;

    private static final View.OnTouchListener touchSwallower = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the focus view's own touch handling never
            // runs while this listener is attached.
            return true;
        }
    };

    /**
     * Enable or disable the touch swallower. When true (default), all touch events
     * on the current focus view are consumed. Set to false to let touches propagate.
     * Only takes effect if set before initialize().
     */
    public static void setSwallowSystemTouches(boolean swallow) {
        swallowSystemTouches = swallow;
    }

    // Native library state
    public static boolean nativeLibLoaded = false;
    static {
        // This runs once, when the class loads. If loading fails, nativeLibLoaded stays false.
        // Every call into native code and the JNI bridges is gated on that flag.
        try {
            System.loadLibrary("board");
            nativeLibLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load native library", e);
        }
    }

    // Singleton instance for activity lifecycle callbacks
    public static BoardNativePlugin getInstance() {
        return instance;
    }

    public static void setAppId(String id) {
        appId = id;
    }


    /**
     * Set the BoardContext for accessing Activity and lifecycle.
     * If none is set, initialize() tries to create a UnityBoardContext.
     */
    public static void setBoardContext(BoardContext context) {
        boardContext = context;
    }

    /**
     * Get the current BoardContext
     */
    public static BoardContext getBoardContext() {
        return boardContext;
    }

    /**
     * Initialize the Board SDK
     */
    public static synchronized void initialize() {
        // The method is synchronized, so concurrent callers are serialized. After one full
        // success, later calls are no-ops.
        if (isInitialized) {
            Log.w(TAG, "Board SDK already initialized");
            return;
        }

        // For Unity: create UnityBoardContext if not already set
        if (boardContext == null) {
            try {
                // The class is loaded by name, so builds without the Unity context class still
                // link. Returning here leaves isInitialized false.
                Class<?> ctxClass = Class.forName("co.lornevex.board.core.UnityBoardContext");
                boardContext = (BoardContext) ctxClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "No BoardContext set and UnityBoardContext not available - call setBoardContext() before initialize()");
                return;
            } catch (Exception e) {
                Log.e(TAG, "Failed to create UnityBoardContext", e);
                return;
            }
        }

        // Register Activity lifecycle callbacks via BoardContext
        Activity activity = boardContext.getCurrentActivity();
        if (activity != null) {
            try {
                boardContext.registerLifecycleCallbacks(instance);

                if (swallowSystemTouches) {
                    // Register touch swallower on the activity's current focus view
                    try {
                        View focusView = activity.getCurrentFocus();
                        if (focusView != null) {
                            focusView.setOnTouchListener(touchSwallower);
                        } else {
                            Log.w(TAG, "Could not register touch swallower - no current focus view");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to register touch swallower", e);
                    }
                } else {
                    Log.i(TAG, "Skipping touch swallower (setSwallowSystemTouches=false)");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to register lifecycle callbacks", e);
            }
        } else {
            Log.e(TAG, "BoardContext.getCurrentActivity() returned null");
        }

        try {
            // Initialize touch detector (only if native library loaded)
            if (nativeLibLoaded) {
                // A detector failure is only logged. Setup continues without touch detection.
                if (!RawDataGlyphDetector.initialize()) {
                    Log.e(TAG, "Failed to initialize touch detector");
                }

                // Add Unity-specific event writer if available
                try {
                    // Loaded by name for the same reason. ClassNotFoundException is the expected
                    // outcome outside Unity and is ignored.
                    Class<?> writerClass = Class.forName("co.lornevex.board.touch.UnityContactEventWriter");
                    RawDataGlyphDetector.ContactEventWriter writer =
                        (RawDataGlyphDetector.ContactEventWriter) writerClass.getDeclaredConstructor().newInstance();
                    RawDataGlyphDetector.addContactEventWriter(writer);
                } catch (ClassNotFoundException e) {
                    // Not running under Unity - no Unity event writer to add
                } catch (Exception e) {
                    Log.e(TAG, "Failed to create UnityContactEventWriter", e);
                }
            } else {
                Log.w(TAG, "Touch detection unavailable (native library not loaded)");
            }

            // App ID must have been provided before services can start
            if (appId == null || appId.trim().isEmpty()) {
                Log.e(TAG, "App ID not available - must be provided via onNativeInitialize()");
                return;
            }


            // Store application context
            activity = boardContext.getCurrentActivity();
            if (activity != null) {
                applicationContext = activity.getApplicationContext();

                // Initialize TouchPauseManager for native code to use
                TouchPauseManager.initialize(applicationContext);

                // Initialize ServiceConnector (shared across SessionManager, AvatarManager, etc.)
                if (serviceConnector == null) {
                    serviceConnector = new ServiceConnector();
                    serviceConnector.setServiceReadyCallback(new ServiceConnector.ServiceReadyCallback() {
                        @Override
                        public void onServicesReady() {
                            BoardNativePlugin.onServicesReady();
                        }

                        @Override
                        public void onServiceBindingFailed(String serviceName) {
                            BoardNativePlugin.onServiceBindingFailed(serviceName);
                        }
                    });
                    serviceConnector.initialize(applicationContext);
                }

                // Initialize SessionManager using the shared ServiceConnector
                if (sessionManager == null) {
                    sessionManager = new SessionManager(serviceConnector);
                    sessionManager.initialize();
                }

                // Initialize BoardSaveGameManager using ServiceConnector + SessionManager
                saveGameManager = new BoardSaveGameManager(serviceConnector, sessionManager);

                // Initialize AvatarManager using the shared ServiceConnector
                avatarManager = new AvatarManager(serviceConnector);

                // Initialize JNI bridges (only if native library loaded)
                if (nativeLibLoaded) {
                    BoardSaveGameNativeBridge.initialize();
                    AvatarNativeBridge.initialize();
                }

                // The overlay service is usually not bound yet, so this may do nothing.
                // onServicesReady() calls it again once binding completes.
                showSystemMenuButton();

                // Install crash handler to hide overlay buttons on uncaught exceptions
                installCrashHandler();
            } else {
                Log.e(TAG, "Board context not available for initialization");
                return;
            }

            // Reached only when every step above ran without throwing.
            isInitialized = true;

        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize Board SDK", e);
        }
    }

    /**
     * Install an uncaught exception handler that hides the overlay buttons
     * and then delegates to the previously installed handler.
     */
    private static void installCrashHandler() {
        // A non-null saved handler means this handler is already installed.
        if (originalExceptionHandler != null) return; // already installed

        originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Runs on the crashing thread. It hides both overlay buttons so they do not stay on screen
        // after the process ends.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e(TAG, "Uncaught exception - cleaning up UI overlays", throwable);
            // Any failure during cleanup is caught, so the original handler is still reached.
            try {
                ISystemOverlayService overlay = serviceConnector != null
                    ? serviceConnector.getOverlayService() : null;
                if (overlay != null) {
                    try {
                        IBinder token = SessionManagerBridge.getSystemOverlayToken();
                        overlay.hideProfileSwitcherButton(token);
                        overlay.hideSystemMenuButton(token);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to hide overlay buttons during crash", e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception during crash cleanup", e);
            }
            // Delegate to the original handler, or exit if there was none
            if (originalExceptionHandler != null) {
                originalExceptionHandler.uncaughtException(thread, throwable);
            } else {
                // When there was no earlier handler, the process ends with status 1.
                System.exit(1);
            }
        });
    }

    /**
     * Get the current application ID
     * @return Application ID or null if not set
     */
    public static String getAppId() {
        // Returns the ID as soon as one is stored, even if initialize() has not completed.
        synchronized (BoardNativePlugin.class) {
            if (appId != null) {
                return appId;
            }
            Log.w(TAG, "BoardNativePlugin not initialized - app ID not available");
            return null;
        }
    }

    /**
     * Check if the SDK is initialized
     * @return true if initialized and ready for use
     */
    public static synchronized boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Return the app ID, requiring that it is set
     * @return Application ID (guaranteed non-null)
     * @throws IllegalStateException if the app ID is not set
     */
    public static synchronized String requireAppId() {
        // This checks only that an app ID is stored. It does not check that initialization
        // succeeded.
        if (appId != null) {
            return appId;
        }
        throw new IllegalStateException("BoardNativePlugin not initialized - call initialize() first");
    }

    /**
     * Get the current SessionManager instance
     * @return SessionManager instance or null if not initialized
     */
    public static synchronized SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Get the current ServiceConnector instance
     */
    public static synchronized ServiceConnector getServiceConnector() {
        return serviceConnector;
    }

    /**
     * Get the current BoardSaveGameManager instance
     */
    public static synchronized BoardSaveGameManager getSaveGameManager() {
        return saveGameManager;
    }

    /**
     * Get the current AvatarManager instance
     */
    public static synchronized AvatarManager getAvatarManager() {
        return avatarManager;
    }

    /**
     * Get the current application context
     * @return Application context or null if not initialized
     */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Always returns true.
     */
    public static boolean isDeviceSupported() {
        return true;
    }

    /**
     * @return true once onServicesReady() has been called
     */
    public static boolean areServicesReady() {
        return servicesReady;
    }

    /**
     * Check if service binding permanently failed after exhausting retries.
     * @return true if onServiceBindingFailed has been called
     */
    public static boolean haveServicesFailed() {
        return servicesFailed;
    }

    /**
     * Get the reason service binding failed, or null if it hasn't failed.
     * @return failure reason string ("&lt;service&gt; binding failed after exhausting retries") or null
     */
    public static String getServicesFailedReason() {
        return servicesFailedReason;
    }

    /**
     * Called when the bound services are ready.
     * Chains SessionManager.onServicesReady() and refreshes the system menu button.
     */
    public static void onServicesReady() {
        // The flag is set before SessionManager is notified. It is volatile because this callback
        // may arrive on a thread other than the one polling areServicesReady().
        servicesReady = true;
        if (sessionManager != null) {
            sessionManager.onServicesReady();
        }
        // Refresh buttons now that the overlay service may be available
        showSystemMenuButton();
    }

    /**
     * Called when services permanently fail to bind after exhausting retries.
     * @param serviceName identifies which service failed
     */
    public static void onServiceBindingFailed(String serviceName) {
        servicesFailed = true;
        // For a serviceName "S", the reason reads "S binding failed after exhausting retries".
        servicesFailedReason = serviceName + " binding failed after exhausting retries";
        Log.e(TAG, "Service binding failed: " + servicesFailedReason);
    }

    /**
     * Stores the app ID (if valid) and then runs initialize().
     */
    public static void onNativeInitialize(String unityAppId) {
        // The ID is stored trimmed. An invalid value leaves any earlier ID in place, and
        // initialize() still runs.
        if (unityAppId != null && !unityAppId.trim().isEmpty()) {
            appId = unityAppId.trim();
        } else {
            Log.e(TAG, "Unity app ID is null or empty");
        }

        initialize();
    }

    // ========== ActivityLifecycleCallbacks Implementation ==========
    // Manages services, overlay buttons and touch detection based on app foreground/background state

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // No-op
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A start before successful initialization retries the full setup. Later starts only
        // reconnect and re-initialize the detector.
        if (!isInitialized) {
            initialize();
        } else {
            // Reconnect services and re-initialize touch detector (only if native library is loaded)
            if (serviceConnector != null) {
                serviceConnector.ensureConnected();
            }
            if (nativeLibLoaded && !RawDataGlyphDetector.initialize()) {
                Log.w(TAG, "Failed to reinitialize touch detector");
            }
        }

        // Notify native code that activity started - only if native lib loaded
        if (nativeLibLoaded) {
            try {
                notifyActivityStarted();
            } catch (Exception e) {
                Log.e(TAG, "Failed to notify Unity about activity started", e);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Short delay before resuming touch detection
        try {
            // This blocks the thread delivering lifecycle callbacks for 100 ms. Android delivers
            // these on the main thread.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }

        // Resume touch detection (only if relevant components are available)
        if (!isInitialized) {
            // If we weren't initialized at start, do it now
            initialize();
        } else {
            if (serviceConnector != null) {
                serviceConnector.ensureConnected();
            }
            if (nativeLibLoaded) {
                // Re-initialize touch detector, then resume it if it was configured
                if (RawDataGlyphDetector.initialize()) {
                    RawDataGlyphDetector.resumeIfConfigured();
                } else {
                    Log.w(TAG, "Failed to reinitialize touch detector");
                }
            }
        }

        // Refresh remote buttons on resume (system menu, profile switcher)
        showSystemMenuButton();
        // The profile switcher is restored only if it was visible when the activity paused.
        if (BoardNativePlugin.profileSwitcherWasShownBeforePause) {
            BoardNativePlugin.showProfileSwitcherButton();
        }

        // Resume native touch processing
        resumeTouchProcessing();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Hide system menu button
        hideSystemMenuButton();

        // Capture current profile switcher visibility before hiding
        BoardNativePlugin.profileSwitcherWasShownBeforePause = BoardNativePlugin.isProfileSwitcherCurrentlyShown();
        if (BoardNativePlugin.profileSwitcherWasShownBeforePause) {
            BoardNativePlugin.hideProfileSwitcherButton();
        }

        // Clear native touch state
        clearTouchState();

        // Pause touch detection
        if (nativeLibLoaded) {
            // Detection is also paused in onActivityStopped() and onActivitySaveInstanceState(),
            // so pause() can run several times per backgrounding.
            RawDataGlyphDetector.pause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Hide system menu button
        hideSystemMenuButton();

        // Pause touch detection
        if (nativeLibLoaded) {
            RawDataGlyphDetector.pause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Pause touch detection when state is being saved
        if (nativeLibLoaded) {
            RawDataGlyphDetector.pause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Hide system menu button and profile switcher
        hideSystemMenuButton();
        hideProfileSwitcherButton();
        // Cleared so that a later resume does not bring back a switcher from a destroyed activity.
        BoardNativePlugin.profileSwitcherWasShownBeforePause = false;

        // Clean up shared TouchPauseManager
        TouchPauseManager.cleanup(activity);

        // Shut down touch detector
        if (nativeLibLoaded) {
            RawDataGlyphDetector.shutdown();
        }

        // Both objects stay non-null and isInitialized stays true after cleanup. The next start
        // therefore uses ensureConnected() instead of a full initialize().
        if (sessionManager != null) {
            sessionManager.cleanup();
        }

        // Clean up service connections
        if (serviceConnector != null) {
            serviceConnector.cleanup();
        }
    }

    /**
     * Clear all previous touch tracker state
     */
    public static void clearTouchState() {
        if (!nativeLibLoaded) {
            return;
        }

        BoardNativePlugin nativePlugin = BoardNativePlugin.getInstance();
        if (nativePlugin != null) {
            try {
                // Notify native code that the activity stopped
                nativePlugin.notifyActivityStopped();
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear touch state", e);
            }
        }
    }

    /**
     * Resume native touch processing after onResume
     */
    public static void resumeTouchProcessing() {
        if (!nativeLibLoaded) {
            return;
        }

        BoardNativePlugin nativePlugin = BoardNativePlugin.getInstance();
        if (nativePlugin != null) {
            try {
                // Notify native code that the activity started
                nativePlugin.notifyActivityStarted();
            } catch (Exception e) {
                Log.e(TAG, "Failed to resume touch processing", e);
            }
        }
    }

    /**
     * Show the system menu button
     * <p>
     * Automatically invoked when the activity resumes.
     * </p>
     *
     * @see #hideSystemMenuButton()
     */
    public static void showSystemMenuButton() {
        // All four overlay helpers silently do nothing until the connector exists and the overlay
        // service is bound.
        if (serviceConnector == null) {
            return;
        }

        ISystemOverlayService service = serviceConnector.getOverlayService();
        if (service != null) {
            try {
                IBinder token = SessionManagerBridge.getSystemOverlayToken();
                service.showSystemMenuButton(token);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to show system menu button", e);
            }
        }
    }

    /**
     * Hide the system menu button
     * <p>
     * Automatically hidden when the activity pauses, stops or is destroyed.
     * </p>
     *
     * @see #showSystemMenuButton()
     */
    public static void hideSystemMenuButton() {
        if (serviceConnector == null) {
            return;
        }

        ISystemOverlayService service = serviceConnector.getOverlayService();
        if (service != null) {
            try {
                IBinder token = SessionManagerBridge.getSystemOverlayToken();
                service.hideSystemMenuButton(token);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to hide system menu button", e);
            }
        }
    }

    /**
     * Show the profile switcher button
     *
     * @see #hideProfileSwitcherButton()
     */
    public static void showProfileSwitcherButton() {
        if (serviceConnector == null) {
            return;
        }

        ISystemOverlayService service = serviceConnector.getOverlayService();
        if (service != null) {
            try {
                IBinder token = SessionManagerBridge.getSystemOverlayToken();
                service.showProfileSwitcherButton(token);
                // The tracked state changes only after the remote call succeeds. On
                // RemoteException it keeps its previous value.
                BoardNativePlugin.profileSwitcherIsCurrentlyShown = true;
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to show profile switcher button", e);
            }
        }
    }

    /**
     * Hide the profile switcher button
     *
     * @see #showProfileSwitcherButton()
     */
    public static void hideProfileSwitcherButton() {
        if (serviceConnector == null) {
            return;
        }

        ISystemOverlayService service = serviceConnector.getOverlayService();
        if (service != null) {
            try {
                IBinder token = SessionManagerBridge.getSystemOverlayToken();
                service.hideProfileSwitcherButton(token);
                BoardNativePlugin.profileSwitcherIsCurrentlyShown = false;
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to hide profile switcher button", e);
            }
        }
    }

    /**
     * Check if the profile switcher is currently shown, based on locally tracked state.
     */
    private static boolean isProfileSwitcherCurrentlyShown() {
        return BoardNativePlugin.profileSwitcherIsCurrentlyShown;
    }

    /**
     * Set pause context with game-specific data
     */
    public static void setPauseContext(String gameId, String gameName, boolean offerSaveOption,
                                       String[] customButtonIds, String[] customButtonTitles, String[] customButtonIcons,
                                       String[] audioTrackIds, String[] audioTrackNames, int[] audioTrackValues) {
        // A gameId is required. Without one, nothing is sent to the overlay service.
        if (gameId == null || gameId.trim().isEmpty()) {
            Log.e(TAG, "setPauseContext called with null/empty gameId");
            return;
        }

        if (serviceConnector == null) {
            Log.e(TAG, "setPauseContext called but serviceConnector is null");
            return;
        }

        ISystemOverlayService service = serviceConnector.getOverlayService();
        if (service != null) {
            try {
                // Create PauseContext Bundle
                Bundle pauseContextBundle = new Bundle();
                pauseContextBundle.putString("gameId", gameId);
                // A null game name is sent as "Unknown". The color and font style are fixed here
                // and not taken from the caller.
                pauseContextBundle.putString("gameName", gameName != null ? gameName : "Unknown");
                pauseContextBundle.putInt("gameColor", 0);
                pauseContextBundle.putString("fontColorStyle", "LIGHT");
                pauseContextBundle.putBoolean("offerSaveOption", offerSaveOption);

                // Create custom buttons ArrayList
                ArrayList<Bundle> customButtonsList = new ArrayList<>();
                // If any of the three arrays is null, an empty list is still sent under
                // "customButtons".
                if (customButtonIds != null && customButtonTitles != null && customButtonIcons != null) {
                    // Entries are paired by index and cut to the shortest array. For example,
                    // lengths 3, 2 and 3 give 2 buttons.
                    int count = Math.min(customButtonIds.length,
                                Math.min(customButtonTitles.length, customButtonIcons.length));
                    for (int i = 0; i < count; i++) {
                        Bundle buttonBundle = new Bundle();
                        // A null element becomes an empty string instead of being left out.
                        buttonBundle.putString("id", customButtonIds[i] != null ? customButtonIds[i] : "");
                        buttonBundle.putString("text", customButtonTitles[i] != null ? customButtonTitles[i] : "");
                        buttonBundle.putString("iconName", customButtonIcons[i] != null ? customButtonIcons[i] : "");
                        customButtonsList.add(buttonBundle);
                    }
                }
                pauseContextBundle.putParcelableArrayList("customButtons", customButtonsList);

                // Create audio tracks ArrayList
                ArrayList<Bundle> audioTracksList = new ArrayList<>();
                // The same rules apply to audio tracks: any null array gives an empty list, and
                // lengths 4, 4 and 2 give 2 tracks.
                if (audioTrackIds != null && audioTrackNames != null && audioTrackValues != null) {
                    int count = Math.min(audioTrackIds.length,
                                Math.min(audioTrackNames.length, audioTrackValues.length));
                    for (int i = 0; i < count; i++) {
                        Bundle audioBundle = new Bundle();
                        audioBundle.putString("id", audioTrackIds[i] != null ? audioTrackIds[i] : "");
                        audioBundle.putString("name", audioTrackNames[i] != null ? audioTrackNames[i] : "");
                        audioBundle.putInt("value", audioTrackValues[i]);
                        audioTracksList.add(audioBundle);
                    }
                }
                pauseContextBundle.putParcelableArrayList("audioTracks", audioTracksList);

                // One callback object is reused across calls until clearPauseContext() succeeds.
                if (pauseResultCallback == null) {
                    pauseResultCallback = new PauseResultCallbackImpl();
                }
                service.setPauseContext(pauseContextBundle, pauseResultCallback);

            } catch (RemoteException e) {
                Log.e(TAG, "Failed to set pause context", e);
            }
        } else {
            Log.w(TAG, "Cannot set pause context - SystemOverlayService not bound");
        }
    }

    /**
     * Clear pause context
     */
    public static void clearPauseContext() {
        // Does nothing when the connector or overlay service is missing.
        ISystemOverlayService service = serviceConnector != null
            ? serviceConnector.getOverlayService() : null;
        if (service != null) {
            try {
                service.clearPauseContext();
                // The callback is dropped only after the remote clear succeeds. On failure, the
                // next setPauseContext() reuses it.
                pauseResultCallback = null;  // Clear callback reference
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to clear pause context", e);
            }
        }
    }

    // Native methods - implemented in the native library
    private native void notifyActivityStarted();
    private native void notifyActivityStopped();
}
