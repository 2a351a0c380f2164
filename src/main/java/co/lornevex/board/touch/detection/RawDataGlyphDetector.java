/*
 * Drives the touch detection lifecycle on the device. initialize picks an inference path; a model
 * file is staged into the app data directory and loaded through that path; activate starts frame
 * streaming into the shared FrameProcessor. Processed contacts come back through
 * writeBoardContactEvent, where they are re-mapped, published and passed to the registered
 * writers. All lifecycle state is static and is changed only while stateLock is held. Calls must
 * go initialize, then a model load, then activate; deactivate and pause drop back to MODEL_LOADED,
 * and shutdown returns to UNINITIALIZED but keeps the last model and parameters so resume can
 * rebuild them.
 */
package co.lornevex.board.touch.detection;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import co.lornevex.board.core.BoardNativePlugin;
import co.lornevex.board.touch.TouchLatencyProfiler;
import co.lornevex.board.touch.tracking.BoardContactEvent;
import co.lornevex.board.touch.tracking.TrackerParameters;
import co.lornevex.board.util.ScreenConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import vendor.lornevex.hardware.ilitek.IIlitekService;

/**
 * Raw sensor data detector with inference support (device-only).
 * <p>
 * Implements a state machine for managing the detection lifecycle:
 * {@code UNINITIALIZED → INITIALIZED → MODEL_LOADED → ACTIVE}
 * <p>
 * Inference paths (auto-selected by {@link #initialize()}):
 * <ul>
 *   <li><b>HAL</b> – models are loaded by the HAL service; frame data is
 *       read from its fast message queue</li>
 *   <li><b>Legacy plugin</b> – models are loaded in-process; frame data
 *       arrives via JNI callback</li>
 * </ul>
 */
public class RawDataGlyphDetector {
    private static final String TAG = "BoardNativePlugin";
    /**
     * getServiceBinder looks up this name in the Android service manager; when no binder is
     * registered under it, initialize falls back to the plugin path.
     */
    private static final String HAL_SERVICE_NAME = "vendor.lornevex.hardware.ilitek.IIlitekService/default";

    /**
     * Read and changed only under stateLock, and every change goes through transitionTo so that
     * DetectorState can reject an illegal step.
     */
    private static DetectorState currentState = DetectorState.UNINITIALIZED;
    /**
     * Holds the last model that loaded successfully, with its path, source and class count, and
     * stays null until the first load succeeds. Failed loads restore the previous value, and
     * shutdown keeps it so resume can reload it.
     */
    private static ModelConfig currentModel = null;
    /**
     * Starts as a default-constructed set and is replaced by each activate call that passes its
     * state checks; resume and resumeFromOverlay re-activate with whatever is stored here.
     */
    private static TrackerParameters currentParams = new TrackerParameters();
    private static final Object stateLock = new Object();

    /**
     * Read from native code during initialization on either path and passed to nativeLoadModel on
     * the plugin path.
     */
    private static boolean isPanelTES = false;
    /**
     * Set when the HAL path is chosen and reset when the plugin path is chosen. It selects the
     * branch taken by model loading, activation, deactivation and shutdown.
     */
    private static boolean halMode = false;
    /**
     * Kept from tryInitializeWithHal and used for model loads and streaming control; it is used
     * only on branches taken while halMode is true.
     */
    private static IIlitekService halService = null;

    /**
     * Client token passed to the HAL service with model load calls.
     */
    private static final Binder halClientToken = new Binder();

    /**
     * Shared by both inference paths: inference output is posted into it, and activate and
     * deactivateInternal start and stop it.
     */
    private static final FrameProcessor frameProcessor = new FrameProcessor();
    /**
     * Replaced whole by each delivered frame. Volatile, so a getLatestContacts call on another
     * thread sees the newest list reference.
     */
    private static volatile List<BoardContactEvent> latestContacts = Collections.emptyList();
    /**
     * Iteration works on a snapshot, so a writer added or removed while a frame is being delivered
     * takes effect from the next frame.
     */
    private static final CopyOnWriteArrayList<ContactEventWriter> eventWriters
            = new CopyOnWriteArrayList<>();

    /**
     * Writers receive the event objects after writeBoardContactEvent has swapped their axes and
     * scaled their positions.
     */
    public interface ContactEventWriter {
        void onContactEvents(List<BoardContactEvent> contact_events, long frame_number, long frame_timestamp_ns);
    }

    public static void addContactEventWriter(ContactEventWriter writer) {
        // addIfAbsent makes repeated registration of an equal writer a no-op, so a writer is
        // called at most once per frame.
        eventWriters.addIfAbsent(writer);
    }

    public static void removeContactEventWriter(ContactEventWriter writer) {
        // Removing a writer that was never added changes nothing.
        eventWriters.remove(writer);
    }

    static {
        // The processor is given the one instance of this class that is created here;
        // writeBoardContactEvent is the only instance method the class has.
        frameProcessor.registerEventWriter(new RawDataGlyphDetector());
    }

    // Native Plugin JNI declarations
    private static native int nativeLoadModel(String model_path, boolean is_panel_tes);

    public static native void writeTouch(int touch_id, float x, float y, float pressure, byte state, float size_x, float size_y, float orientation, float confidence, int touch_width, long timestamp);
    public static native void writeGlyph(int glyph_id, float center_x, float center_y, float angle, int bb_width, byte glyph_shape, float bb_x, float bb_y, float width, float height, int orientation, long timestamp);

    /**
     * writeBoardContactEvent pushes each frame's number and timestamp through these before any
     * writer runs.
     */
    private static native void setCurrentFrameNumber(long frame_number);
    private static native void setCurrentFrameTimestampNs(long frame_ns);
    /**
     * Used only on the plugin path, at initialization, during model swaps and at shutdown; the HAL
     * branches never call them.
     */
    private static native void nativeBeginKernelStreamer();
    private static native void nativeCancelKernelStreamer();
    /**
     * Called by deactivateInternal after the frame processor has stopped, so native code drops
     * contacts that will get no further updates.
     */
    public static native void cancelAllContacts();
    private static native boolean nativeIsPanelTES();
    /**
     * Returns whether registration worked. Besides initialization, activate and the plugin-path
     * model swap register the listener again.
     */
    private static native boolean nativeRegisterListener(TouchFrameCallback listener);

    // HAL-specific JNI
    private static native boolean nativeTryHalConnect();
    /**
     * On failure the Java side wraps the descriptor again with adoptFd and closes it.
     */
    private static native boolean nativeInitFmqReader(int fd, long dataOffset, long dataSize,
                                                       long readPtrOffset, long writePtrOffset,
                                                       long eventFlagOffset, int numClasses);
    /**
     * Takes the same listener used by the plugin path, so frames from both paths enter through
     * nativePluginListener.
     */
    private static native boolean nativeHalStartStreaming(TouchFrameCallback listener);
    private static native void nativeHalStopStreaming();
    static native FrameHeader nativeHalPollFrame(float[] centers_x_y, float[] bb_dists);

    /**
     * Transition to a new state with validation.
     */
    private static void transitionTo(DetectorState newState) {
        // Validation is left to DetectorState.canTransitionTo. Every caller holds stateLock, so
        // the check and the write cannot interleave with another lifecycle call.
        if (!currentState.canTransitionTo(newState)) {
            // An illegal step throws instead of returning false, so it reaches the caller of the
            // public method unless that method catches Exception.
            throw new IllegalStateException(
                    String.format("Invalid state transition: %s → %s", currentState, newState));
        }
        currentState = newState;
    }

    /**
     * Get the current detector state.
     */
    public static DetectorState getState() {
        synchronized (stateLock) {
            return currentState;
        }
    }

    // ========== Public API ==========

    /** Initialize the detection subsystem and detect inference path. Idempotent. */
    public static boolean initialize() {
        // Holding the lock for the whole probe makes a concurrent initialize wait, after which it
        // sees the state that has already been set.
        synchronized (stateLock) {
            // Any state other than UNINITIALIZED returns true without probing again; the path
            // chosen here is probed afresh only after shutdown.
            if (currentState != DetectorState.UNINITIALIZED) {
                Log.w(TAG, "Already initialized, state: " + currentState);
                return true;
            }

            // The HAL is tried first. The in-process plugin is started only when the HAL probe
            // returns false.
            if (tryInitializeWithHal()) {
                Log.i(TAG, "Using HAL inference path");
                transitionTo(DetectorState.INITIALIZED);
                return true;
            }

            Log.i(TAG, "HAL not available, using legacy plugin inference path");
            // The plugin path performs its own transition to INITIALIZED and ends the process if
            // native setup fails.
            return initializePluginInference();
        }
    }

    // ========== HAL Inference Path ==========

    private static boolean tryInitializeWithHal() {
        try {
            // Returns null when the lookup itself fails, which is treated the same as an
            // unregistered service.
            IBinder binder = getServiceBinder(HAL_SERVICE_NAME);
            if (binder == null) {
                Log.d(TAG, "HAL service not registered");
                return false;
            }

            IIlitekService service = IIlitekService.Stub.asInterface(binder);
            int version = service.getApiVersion();
            // Version 1 or lower is rejected. The accepted version is stored in halApiVersion
            // because loadModelHal chooses the .dla loader only for version 3 and later.
            if (version < 2) {
                Log.d(TAG, "HAL API version " + version + " too old (need >= 2)");
                return false;
            }

            // startStreaming() and getFmqFd() are deferred to activate time.
            nativeTryHalConnect();

            // The fields are assigned only after every check has passed, so a failed probe leaves
            // halService and halMode as they were.
            halService = service;
            halApiVersion = version;
            isPanelTES = nativeIsPanelTES();
            halMode = true;

            Log.i(TAG, "Connected to HAL service (API version " + version + ")");
            return true;
        } catch (RemoteException e) {
            // Each catch turns a missing or failing HAL into false, which sends initialize down
            // the plugin path. The two Error types cover a device without the native HAL methods
            // or without the generated AIDL classes.
            Log.w(TAG, "HAL service connection failed: " + e.getMessage());
            return false;
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "HAL native methods not available: " + e.getMessage());
            return false;
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "HAL AIDL classes not available: " + e.getMessage());
            return false;
        }
    }

    // ========== Plugin Inference Path ==========

    private static boolean initializePluginInference() {
        try {
            isPanelTES = nativeIsPanelTES();
            halMode = false;

            // Registration runs on a dedicated thread while the caller blocks on this latch,
            // waiting until the thread finishes or 5 seconds pass.
            CountDownLatch initLatch = new CountDownLatch(1);
            AtomicBoolean initSuccess = new AtomicBoolean(false);

            // Success is recorded only after both the listener registration and the streamer start
            // have returned.
            Thread nativeThread = new Thread(() -> {
                try {
                    if (nativeRegisterListener(nativePluginListener)) {
                        nativeBeginKernelStreamer();
                        initSuccess.set(true);
                    } else {
                        Log.e(TAG, "Failed to register native plugin listener. Terminating.");
                        System.exit(0);
                    }
                } finally {
                    // Counting down in finally releases the waiting caller as soon as a native
                    // call throws, instead of after the full timeout; initSuccess then stays
                    // false.
                    initLatch.countDown();
                }
            }, "BoardSDK-Native-Thread");

            nativeThread.start();

            try {
                // A timeout, an interrupt or a reported failure each end the process with
                // System.exit(0).
                if (!initLatch.await(5, TimeUnit.SECONDS)) {
                    Log.e(TAG, "Fatal: Timeout waiting for native initialization. Terminating.");
                    System.exit(0);
                    return false;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Fatal: Interrupted waiting for native initialization. Terminating.", e);
                System.exit(0);
                return false;
            }

            if (!initSuccess.get()) {
                Log.e(TAG, "Fatal: Native initialization failed. Terminating.");
                System.exit(0);
                return false;
            }

            // Reached only when the native thread reported success within the time limit.
            transitionTo(DetectorState.INITIALIZED);
            return true;

        } catch (Exception e) {
            // Only Exception subclasses land here, for example from nativeIsPanelTES or from
            // starting the thread; Errors such as UnsatisfiedLinkError propagate to the caller of
            // initialize.
            Log.e(TAG, "Initialization failed", e);
            return false;
        }
    }

    /** Receives frame data from native code and forwards it to the frame processor. */
    private static final TouchFrameCallback nativePluginListener = new TouchFrameCallback() {
        @Override
        public void onFrameData(long framenumber, long timestamp, float[] bb_centers_x_y, float[] bb_dists, byte[] rawData) {
            // Only the frame number travels with the arrays and raw bytes into the processor; the
            // timestamp argument is not passed on.
            frameProcessor.postInferenceResults(bb_centers_x_y, bb_dists, rawData, framenumber);
        }
    };

    /** Load ML model from app assets. */
    public static boolean loadModel(String model_path) {
        // With the asset source, the path is an asset name that the application's AssetManager
        // opens during staging.
        return loadModelInternal(model_path, ModelConfig.ModelSource.ASSET);
    }

    /** Load ML model from an external file on the shared filesystem. */
    public static boolean loadModelFromFile(String absolutePath) {
        // With the file source, the path must name a readable, non-empty regular file; otherwise
        // staging throws and the load returns false.
        return loadModelInternal(absolutePath, ModelConfig.ModelSource.FILE);
    }

    private static boolean loadModelInternal(String model_path, ModelConfig.ModelSource source) {
        synchronized (stateLock) {
            // A model can be loaded from INITIALIZED, or swapped from MODEL_LOADED or ACTIVE.
            if (currentState == DetectorState.UNINITIALIZED) {
                Log.e(TAG, "Cannot load model - not initialized");
                return false;
            }

            // Skip reload if the same model is already loaded and ready
            if (!halMode && currentModel != null
                    && currentModel.getModelPath().equals(model_path)
                    && currentModel.getSource() == source
                    && (currentState == DetectorState.MODEL_LOADED
                        || currentState == DetectorState.ACTIVE)) {
                // This short cut applies only on the plugin path; on the HAL path the model is
                // always sent to the service again. Example: calling loadModel("m") twice on the
                // plugin path returns true the second time without touching native code.
                return true;
            }

            if (halMode) {
                return loadModelHal(model_path, source);
            } else {
                return loadModelLegacy(model_path, source);
            }
        }
    }

    /**
     * Swaps in a model on the HAL path. An active detector is stopped first. On failure the
     * previous model is restored and, only if it was active, re-activated with its old parameters,
     * which restarts HAL streaming. On success an INITIALIZED detector moves to MODEL_LOADED,
     * while one that was active stays MODEL_LOADED until activate runs again.
     */
    private static boolean loadModelHal(String model_path, ModelConfig.ModelSource source) {
        // These are captured before deactivation changes the state, so the rollback branches know
        // what was running.
        ModelConfig previousModel = currentModel;
        TrackerParameters previousParams = currentParams;
        boolean wasActive = (currentState == DetectorState.ACTIVE);

        if (currentState == DetectorState.ACTIVE) {
            deactivateInternal();
        }

        // Copy model into the app data directory so the HAL can access it via FD.
        String data_dir = BoardNativePlugin.getBoardContext().getApplicationContext().getApplicationInfo().dataDir;
        // The staged copy is named only by the last path segment, so two models with the same file
        // name in different folders overwrite each other. Example: asset "models/x.bin" is staged
        // as dataDir + "/x.bin".
        String model_filename = new File(model_path).getName();
        String data_dir_model_path = data_dir + "/" + model_filename;

        try {
            stageModelToDataDir(
                    BoardNativePlugin.getBoardContext().getApplicationContext(),
                    data_dir_model_path,
                    model_path,
                    source);
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy model to filesystem for HAL", e);
            // When the previous model was merely loaded, currentModel has not changed yet, so
            // nothing needs restoring.
            if (previousModel != null && wasActive) {
                currentModel = previousModel;
                activate(previousParams);
            }
            return false;
        }

        // Try-with-resources closes this side's descriptor once the RPC returns, whether the load
        // succeeded or not.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(
                new File(data_dir_model_path),
                ParcelFileDescriptor.MODE_READ_ONLY)) {
            // Route .dla files to the Neuron model loader on HAL v3+;
            // other models use the regular FD path.
            int numClasses;
            // The loader is chosen by suffix and service version together. Example: a ".dla" file
            // on a version-2 service still goes through loadModelFromFd.
            if (data_dir_model_path.endsWith(".dla") && halApiVersion >= 3) {
                numClasses = halService.loadNeuronModelFromFd(pfd, halClientToken);
            } else {
                numClasses = halService.loadModelFromFd(pfd, halClientToken);
            }

            // A class count below 1 counts as failure. The count is later passed to the frame
            // processor and to the native queue reader.
            if (numClasses < 1) {
                Log.e(TAG, "HAL model load returned invalid numClasses: " + numClasses);
                if (previousModel != null && wasActive) {
                    currentModel = previousModel;
                    activate(previousParams);
                }
                return false;
            }

            // The caller's original path and source are recorded, not the staged copy, so later
            // same-path comparisons match.
            currentModel = new ModelConfig(model_path, numClasses, source);
            Log.i(TAG, "HAL model loaded via fd: " + numClasses + " classes");
        } catch (RemoteException e) {
            Log.e(TAG, "HAL loadModelFromFd RPC failed: " + e.getMessage());
            if (previousModel != null && wasActive) {
                currentModel = previousModel;
                activate(previousParams);
            }
            return false;
        } catch (IOException e) {
            Log.e(TAG, "Failed to open model file for HAL: " + e.getMessage());
            if (previousModel != null && wasActive) {
                currentModel = previousModel;
                activate(previousParams);
            }
            return false;
        }

        if (currentState == DetectorState.INITIALIZED) {
            transitionTo(DetectorState.MODEL_LOADED);
        }
        return true;
    }

    /**
     * Plugin-path counterpart of loadModelHal. It also stops the kernel streamer around the native
     * load, and rolls back whenever a previous model exists, not only when one was active.
     */
    private static boolean loadModelLegacy(String model_path, ModelConfig.ModelSource source) {
        ModelConfig previousModel = currentModel;
        TrackerParameters previousParams = currentParams;
        boolean wasActive = (currentState == DetectorState.ACTIVE);

        if (currentState == DetectorState.ACTIVE) {
            deactivateInternal();
        }

        // Only cancel the kernel streamer if it is already running
        boolean needs_kernel_restart = (currentState == DetectorState.MODEL_LOADED
                || currentState == DetectorState.ACTIVE);
        // Evaluated after the deactivation above, so a detector that was ACTIVE is MODEL_LOADED by
        // now and still counts. For an INITIALIZED detector the streamer is neither cancelled nor
        // restarted here.
        if (needs_kernel_restart) {
            // The streamer is cancelled before staging and nativeLoadModel run, and each exit path
            // below registers the listener and starts it again when it was cancelled.
            nativeCancelKernelStreamer();
        }

        String data_dir = BoardNativePlugin.getBoardContext().getApplicationContext().getApplicationInfo().dataDir;
        String model_filename = new File(model_path).getName();
        String data_dir_model_path = data_dir + "/" + model_filename;

        try {
            stageModelToDataDir(
                    BoardNativePlugin.getBoardContext().getApplicationContext(),
                    data_dir_model_path,
                    model_path,
                    source);
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy model to filesystem", e);

            if (previousModel != null) {
                Log.w(TAG, "Rolling back to previous model: " + previousModel.getModelPath());
                currentModel = previousModel;
                if (needs_kernel_restart) {
                    nativeRegisterListener(nativePluginListener);
                    nativeBeginKernelStreamer();
                }
                if (wasActive) {
                    activate(previousParams);
                }
            }
            return false;
        }

        // Native code receives the staged path and the panel flag, and returns the model's class
        // count; any value below 1 means failure.
        int numClasses = nativeLoadModel(data_dir_model_path, isPanelTES);
        if (numClasses < 1) {
            Log.e(TAG, "Failed to load model or extract numClasses");
            if (previousModel != null) {
                Log.w(TAG, "Rolling back to previous model: " + previousModel.getModelPath());
                currentModel = previousModel;
                if (needs_kernel_restart) {
                    nativeRegisterListener(nativePluginListener);
                    nativeBeginKernelStreamer();
                }
                if (wasActive) {
                    activate(previousParams);
                }
            }
            return false;
        }

        // Assigned before the streamer restarts, so a failed re-registration below still leaves
        // the new model recorded.
        currentModel = new ModelConfig(model_path, numClasses, source);

        if (needs_kernel_restart) {
            // The listener is registered again before the streamer restarts, in the same order
            // used at initialization.
            if (!nativeRegisterListener(nativePluginListener)) {
                Log.e(TAG, "Failed to re-register listener after model reload");
                return false;
            }
            nativeBeginKernelStreamer();
        }

        if (currentState == DetectorState.INITIALIZED) {
            transitionTo(DetectorState.MODEL_LOADED);
        }
        return true;
    }

    /** Activate detection with the given tracking parameters. */
    public static boolean activate(TrackerParameters params) {
        synchronized (stateLock) {
            // Activation needs MODEL_LOADED or ACTIVE and a recorded model.
            if (currentState != DetectorState.MODEL_LOADED && currentState != DetectorState.ACTIVE) {
                Log.e(TAG, "Cannot activate in state: " + currentState);
                return false;
            }

            if (currentModel == null) {
                Log.e(TAG, "Cannot activate without loaded model");
                return false;
            }

            if (currentState == DetectorState.ACTIVE) {
                // Equal parameters make re-activation a no-op, while different ones restart
                // processing with the new set.
                if (currentParams.equals(params)) {
                    return true;
                }
                // Stops the running detector and leaves it MODEL_LOADED, so a failed restart below
                // does not leave it ACTIVE and a retry with the same params starts it again.
                deactivateInternal();
            }

            // Stored before the start attempt, so even after a failed start these are the
            // parameters that resume and resumeFromOverlay use.
            currentParams = params;

            if (halMode) {
                // The HAL branch opens the shared queue and its reader thread; the plugin branch
                // registers the frame listener again.
                if (!startHalStreaming()) {
                    Log.e(TAG, "Failed to start HAL streaming");
                    return false;
                }
            } else {
                if (!nativeRegisterListener(nativePluginListener)) {
                    Log.e(TAG, "Failed to register listener");
                    return false;
                }
            }

            // The processor starts only after the data source is live, and receives the model's
            // class count and the path flag.
            frameProcessor.startProcessing(params, currentModel.getNumClasses(), halMode);

            if (currentState != DetectorState.ACTIVE) {
                transitionTo(DetectorState.ACTIVE);
            }
        }
        return true;
    }

    /** Deactivate detection (keeps model loaded). */
    public static void deactivate() {
        synchronized (stateLock) {
            deactivateInternal();
        }
    }

    /**
     * Callers must hold stateLock. The HAL reader and service stream stop first, then the frame
     * processor, then native code cancels all contacts, and only then is MODEL_LOADED recorded.
     * The plugin-path kernel streamer keeps running; only shutdown and model swaps cancel it.
     */
    private static void deactivateInternal() {
        // When the detector is not active, this only logs and changes nothing.
        if (currentState != DetectorState.ACTIVE) {
            Log.w(TAG, "Not active, nothing to deactivate");
            return;
        }

        if (halMode) {
            stopHalStreaming();
        }

        frameProcessor.stopProcessing();
        cancelAllContacts();
        transitionTo(DetectorState.MODEL_LOADED);
    }

    /**
     * Pause detection.
     * Stops processing but leaves the state machine intact for {@link #resume()}.
     */
    public static void pause() {
        synchronized (stateLock) {
            // Only an ACTIVE detector is affected. It ends in MODEL_LOADED just as it would after
            // deactivate, with the model and parameters kept for resume.
            if (currentState == DetectorState.UNINITIALIZED
                    || currentState == DetectorState.INITIALIZED) {
                return;
            }

            if (currentState == DetectorState.MODEL_LOADED) {
                // Model loaded but not active, nothing to stop
                return;
            }

            // State is ACTIVE, stop processing but leave model and params intact
            deactivateInternal();
        }
    }

    /** Release all resources and reset to uninitialized state. */
    public static void shutdown() {
        synchronized (stateLock) {
            if (currentState == DetectorState.UNINITIALIZED) {
                return;
            }

            // Deactivating first stops HAL streaming and the frame processor before the kernel
            // streamer is cancelled.
            if (currentState == DetectorState.ACTIVE) {
                deactivateInternal();
            }

            if (currentState != DetectorState.UNINITIALIZED) {
                // Only the plugin path cancels the kernel streamer here. currentModel,
                // currentParams and the HAL fields survive, so resume can rebuild the same setup.
                if (!halMode) {
                    nativeCancelKernelStreamer();
                }
                transitionTo(DetectorState.UNINITIALIZED);
            }
        }
    }

    public static boolean resume() {
        synchronized (stateLock) {
            // A model must have loaded at some earlier point, since resume rebuilds the setup from
            // currentModel and currentParams.
            if (currentModel == null) {
                Log.w(TAG, "No model loaded, cannot resume");
                return false;
            }

            // After shutdown this probes the inference path and runs initialization again.
            if (currentState == DetectorState.UNINITIALIZED && !initialize()) {
                return false;
            }

            // Plugin path with a model already in place activates directly;
            // otherwise the current model is loaded again first.
            if ((!halMode
                    && (currentState == DetectorState.MODEL_LOADED
                        || currentState == DetectorState.ACTIVE))
                    || loadModelInternal(currentModel.getModelPath(), currentModel.getSource())) {
                // Example: after shutdown on the plugin path, initialize leaves the detector
                // INITIALIZED, so the model is reloaded into MODEL_LOADED before activate. On the
                // HAL path the reload always runs, because loadModelInternal never skips on that
                // path.
                return activate(currentParams);
            }

            return false;
        }
    }

    public static void applyInputSettings(float translation_smoothing, float rotation_smoothing,
                                           int persistence, String model_file_path) {
        // The smoothing values and persistence are wrapped with a fourth argument of true and
        // handled by the TrackerParameters overload.
        TrackerParameters params = new TrackerParameters(translation_smoothing, rotation_smoothing, persistence, true);
        applyInputSettings(params, model_file_path);
    }

    /**
     * Brings the detector to ACTIVE with the given parameters and model, doing only what is
     * needed: initialize when UNINITIALIZED, load when the path differs, then activate. Failures
     * are logged and the method returns without a result.
     */
    public static void applyInputSettings(TrackerParameters params, String model_file_path) {
        synchronized (stateLock) {
            try {
                if (currentState == DetectorState.UNINITIALIZED && !initialize()) {
                    Log.e(TAG, "Failed to initialize");
                    return;
                }

                // Only the path is compared, not the source, and a differing path is always loaded
                // from assets.
                boolean model_changed = (currentModel == null || !currentModel.getModelPath().equals(model_file_path));
                if (model_changed) {
                    if (!loadModel(model_file_path)) {
                        Log.e(TAG, "Failed to load model");
                        return;
                    }
                }

                if (!activate(params)) {
                    Log.e(TAG, "Failed to activate");
                    return;
                }

            } catch (Exception e) {
                // Exceptions, including an IllegalStateException from a rejected transition, are
                // logged here instead of reaching the caller.
                Log.e(TAG, "Error applying input settings", e);
            }
        }
    }

    public static void resumeIfConfigured() {
        // The model is checked without taking stateLock; resume repeats the check under the lock.
        if (currentModel != null) {
            resume();
        }
    }

    /**
     * Pause for overlay - keeps the model loaded for fast resume.
     */
    public static void pauseForOverlay() {
        // Identical to deactivate. The parameters stay in currentParams for resumeFromOverlay.
        deactivate();
    }

    /**
     * Resume after overlay completes by re-activating with the current parameters.
     */
    public static void resumeFromOverlay() {
        synchronized (stateLock) {
            // Only a detector paused in MODEL_LOADED resumes here; before a model load or after
            // shutdown this only logs.
            if (currentState != DetectorState.MODEL_LOADED || currentParams == null) {
                Log.w(TAG, "Cannot resume from overlay - state: " + currentState);
                return;
            }
            activate(currentParams);
        }
    }

    // ========== HAL-specific helpers ==========

    private static int halApiVersion = 0;

    /**
     * Starts the service stream, fetches the queue descriptor and layout, hands them to native
     * code, and then starts the native reader that delivers frames to nativePluginListener.
     */
    private static boolean startHalStreaming() {
        try {
            halService.startStreaming();

            // The service fills this array with queue layout values; the indices read below are 0,
            // 2, 4, 5 and 6.
            long[] info = new long[8];
            ParcelFileDescriptor pfd = halService.getFmqFd(info);
            if (pfd == null) {
                Log.e(TAG, "getFmqFd returned null fd");
                return false;
            }
            if (info.length < 6) {
                Log.e(TAG, "getFmqFd returned insufficient grantor info: " + info.length);
                pfd.close();
                return false;
            }

            int numClasses = (currentModel != null) ? currentModel.getNumClasses() : 0;
            // The native reader needs the model's class count, so streaming is refused without a
            // positive one.
            if (numClasses <= 0) {
                Log.e(TAG, "startHalStreaming: invalid numClasses=" + numClasses);
                pfd.close();
                return false;
            }

            // detachFd moves ownership of the descriptor out of pfd, so the descriptor is not
            // closed together with it; on the failure branch just below it is wrapped again with
            // adoptFd so it can be closed.
            int fd = pfd.detachFd();

            long readPtrOffset = info[0];
            long writePtrOffset = info[2];
            long dataOffset = info[4];
            long dataSize = info[5];
            long eventFlagOffset = (info.length >= 8) ? info[6] : -1;

            Log.i(TAG, "FMQ info: fd=" + fd + " readPtr=" + readPtrOffset
                    + " writePtr=" + writePtrOffset
                    + " data=" + dataOffset + " size=" + dataSize
                    + " eventFlag=" + eventFlagOffset + " numClasses=" + numClasses);

            if (!nativeInitFmqReader(fd, dataOffset, dataSize,
                    readPtrOffset, writePtrOffset, eventFlagOffset, numClasses)) {
                Log.e(TAG, "Failed to initialize native FMQ reader");
                ParcelFileDescriptor.adoptFd(fd).close();
                // The native reader thread has not started yet, so only the service stream is
                // stopped here.
                halService.stopStreaming();
                return false;
            }

            if (!nativeHalStartStreaming(nativePluginListener)) {
                Log.e(TAG, "Failed to start native HAL reader thread");
                // The full stop is used here, which also tells native code to stop its reader
                // before stopping the service stream.
                stopHalStreaming();
                return false;
            }

            return true;
        } catch (RemoteException e) {
            // Any RPC above, from startStreaming to getFmqFd, lands here and makes activate fail.
            Log.e(TAG, "HAL streaming RPC failed: " + e.getMessage());
            return false;
        } catch (IOException e) {
            // Only closing the descriptor on the early-return paths throws IOException here.
            Log.e(TAG, "Failed to close FMQ fd: " + e.getMessage());
            return false;
        }
    }

    private static void stopHalStreaming() {
        // The native reader stops before the service stream. A failing stop RPC is only logged, so
        // deactivation still completes.
        nativeHalStopStreaming();
        try {
            halService.stopStreaming();
        } catch (RemoteException e) {
            Log.w(TAG, "HAL stopStreaming RPC failed: " + e.getMessage());
        }
    }

    private static IBinder getServiceBinder(String name) {
        try {
            // The lookup goes through the ServiceManager class by reflection. Any failure, such as
            // the class or method being unavailable, returns null, which initialize treats as no
            // HAL.
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method getService = smClass.getMethod("getService", String.class);
            return (IBinder) getService.invoke(null, name);
        } catch (Exception e) {
            Log.d(TAG, "ServiceManager.getService() not available: " + e.getMessage());
            return null;
        }
    }

    // ========== Model staging ==========

    private static void stageModelToDataDir(Context context,
            String destinationFilePath,
            String modelPath,
            ModelConfig.ModelSource source) throws IOException {
        // The file source copies from the filesystem; every other source is read from the app's
        // assets.
        if (source == ModelConfig.ModelSource.FILE) {
            copyFileToFS(destinationFilePath, modelPath);
        } else {
            copyModelToFS(context, destinationFilePath, modelPath);
        }
    }

    private static void copyModelToFS(Context context, String destinationFilePath, String modelName) throws IOException {
        // Files.newOutputStream with no options creates the file or truncates an existing one, so
        // a model staged again fully replaces the old copy.
        try (InputStream is = context.getAssets().open(modelName);
             OutputStream os = Files.newOutputStream(new File(destinationFilePath).toPath())) {
            copyStream(is, os);
        }
    }

    private static void copyFileToFS(String destinationFilePath, String sourceAbsolutePath) throws IOException {
        File source = new File(sourceAbsolutePath);
        // A missing, unreadable, non-regular or zero-length source fails before the destination is
        // opened, so a bad path leaves the staged copy untouched.
        if (!source.isFile() || !source.canRead()) {
            throw new IOException("Model file not readable: " + sourceAbsolutePath);
        }
        if (source.length() == 0) {
            throw new IOException("Model file is empty: " + sourceAbsolutePath);
        }

        try (InputStream is = new FileInputStream(source);
             OutputStream os = Files.newOutputStream(new File(destinationFilePath).toPath())) {
            copyStream(is, os);
        }
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in chunks of up to 8192 bytes until read returns -1. Example: a 20000-byte file
        // read in full chunks takes reads of 8192, 8192 and 3616 bytes.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
    }

    /**
     * Get latest contact events (glyphs and touch).
     *
     * @return List of current contact events
     */
    public static List<BoardContactEvent> getLatestContacts() {
        // Returns the list reference published by the last delivered frame, or an empty list
        // before the first one; no copy is made here.
        return latestContacts;
    }

    /**
     * Rewrites each event in place from sensor axes to screen axes, publishes a copy of the list,
     * pushes the frame metadata to native code, then calls every registered writer with the
     * original list and records latency timestamps around those calls.
     */
    public void writeBoardContactEvent(List<BoardContactEvent> contact_events, long frame_number, long frame_timestamp_ns) {
        float scale = ScreenConstants.SCALE;
        for (BoardContactEvent event : contact_events) {
            // Swap X/Y for positions (scaled to screen) and bounding boxes
            float swapped_x = event.positionY * scale;
            float swapped_y = event.positionX * scale;
            // Example with a SCALE of 2: position (10, 20) gives swapped_x = 20 × 2 = 40 and
            // swapped_y = 10 × 2 = 20, so it is stored as (40, 20).
            event.positionX = swapped_x;
            event.positionY = swapped_y;

            // Boxes are swapped without scaling. Example: centre (3, 7) with extents (4, 1)
            // becomes centre (7, 3) with extents (1, 4).
            float swapped_bb_x = event.boundingBoxCenterY;
            float swapped_bb_y = event.boundingBoxCenterX;
            float swapped_bb_width = event.boundingBoxExtentsY;
            float swapped_bb_height = event.boundingBoxExtentsX;

            event.boundingBoxCenterX = swapped_bb_x;
            event.boundingBoxCenterY = swapped_bb_y;
            event.boundingBoxExtentsX = swapped_bb_width;
            event.boundingBoxExtentsY = swapped_bb_height;
        }

        // The published list is a fresh copy, but it holds the same, already rewritten event
        // objects that the writers receive.
        latestContacts = new ArrayList<>(contact_events);

        setCurrentFrameNumber(frame_number);
        setCurrentFrameTimestampNs(frame_timestamp_ns);
        // writeStart and writeDone bracket only the writer loop, and advance runs once per
        // delivered frame.
        TouchLatencyProfiler.writeStart = System.nanoTime();
        for (ContactEventWriter w : eventWriters) {
            w.onContactEvents(contact_events, frame_number, frame_timestamp_ns);
        }
        TouchLatencyProfiler.writeDone = System.nanoTime();
        TouchLatencyProfiler.eventCount = contact_events.size();
        TouchLatencyProfiler.advance();
    }
}
