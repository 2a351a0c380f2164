package co.lornevex.board.touch.detection;

import co.lornevex.board.BuildConfig;
import co.lornevex.board.touch.TouchLatencyProfiler;
import co.lornevex.board.touch.tracking.BoardContactEvent;
import co.lornevex.board.touch.tracking.GlyphTracker;
import co.lornevex.board.touch.tracking.SpyCraftSlider;
import co.lornevex.board.touch.tracking.TrackerParameters;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one tracking thread per startProcessing call. Frames come either from postInferenceResults
 * or from polling the native HAL.
 */
public class FrameProcessor {

  private GlyphTracker glyphTracker = null;
  private RawDataGlyphDetector eventWriter = null;

  private final AtomicInteger nClasses     = new AtomicInteger(0);
  private final AtomicBoolean isRunning    = new AtomicBoolean(false);
  // When true, runTracking pulls frames directly from the native HAL.
  private final AtomicBoolean halPollMode         = new AtomicBoolean(false);
  private final AtomicReference<FrameData> latestFrameData =
      new AtomicReference<>(null);
  private Thread trackingThread = null;
  /**
   * The HAL buffers hold at most 128 detections per frame, so halCenters is 256 floats.
   */
  private static final int HAL_MAX_DETECTIONS = 128;
  private       float[] halCenters              = new float[HAL_MAX_DETECTIONS * 2];
  private       float[] halDistributions        = new float[0];  // sized in startProcessing()

  public void startProcessing(TrackerParameters params, int numClasses, boolean useHalPoll) {
    // Stops any previous thread before the buffers and tracker are replaced. If that thread
    // outlives the 2 s join, it can still be running alongside the new one.
    stopProcessing();
    this.nClasses.set(numClasses);

    this.halPollMode.set(useHalPoll);
    // Example: numClasses 4 needs 128 * 7 = 896 floats. The buffer is reallocated only when that
    // size changes.
    int requiredDist = HAL_MAX_DETECTIONS * (numClasses + 3);
    if (halDistributions.length != requiredDist)
      halDistributions = new float[requiredDist];

    // If accessory slider is enabled in build flavor, reset it
    if (BuildConfig.WITH_SLIDER) {
      SpyCraftSlider.reset();
    }
    glyphTracker = new GlyphTracker(params, numClasses);

    isRunning.set(true);
    trackingThread = new Thread(this::runTracking, "BoardSDK-Tracking");
    trackingThread.start();
  }

  public void stopProcessing() {
    isRunning.set(false);
    if (trackingThread != null) {
      // Waits at most 2000 ms. The reference is cleared whether or not the thread has ended.
      try { trackingThread.join(2000); } catch (InterruptedException ignored) {}
      trackingThread = null;
    }
  }

  public void registerEventWriter(RawDataGlyphDetector writer) {
    this.eventWriter = writer;
  }

  public void postInferenceResults(float[] centers, float[] distributions,
                                   byte[] frameBuffer, long frameNumber) {
    TouchLatencyProfiler.javaPost = System.nanoTime();
    TouchLatencyProfiler.onFramePosted();
    int nClasses = this.nClasses.get();
    // Frames posted before a positive class count is set, or while stopped, are discarded.
    if (nClasses <= 0) return;
    if (!isRunning.get()) return;
    // Zero-queue: always replace — tracking thread picks up the newest frame.
    latestFrameData.set(new FrameData(centers, distributions, frameBuffer, frameNumber));
  }
  /** Dispatch: HAL poll or legacy postInferenceResults() path. */
  public void runTracking() {
    if (halPollMode.get()) {
      runTrackingHalPoll();
    } else {
      runTrackingLegacy();
    }
  }

  /** Legacy path: pick up frames posted via postInferenceResults(). */
  private void runTrackingLegacy() {
    // Loops without waiting between checks. isRunning is tested after a picked-up frame is
    // processed, so that frame is always finished.
    while (true) {
      FrameData frameData = latestFrameData.getAndSet(null);
      if (frameData != null) {
        TouchLatencyProfiler.trackPickup  = System.nanoTime();
        TouchLatencyProfiler.frameNumber  = frameData.frameNumber;
        TouchLatencyProfiler.halKernelTs  = 0;
        TouchLatencyProfiler.halFmqRxNs   = 0;
        TouchLatencyProfiler.onFramePickedUp();

        int nClasses = this.nClasses.get();
        // Example: 10 center floats give 5 detections. ts is the pickup time, not the capture
        // time.
        int numDetections = frameData.centers.length / 2;
        long ts = System.nanoTime();

        Detections results = new Detections(frameData.centers, frameData.distributions,
                                             numDetections, nClasses, ts);
        // eventWriter must be registered before the first frame, or this line throws
        // NullPointerException.
        List<BoardContactEvent> events = glyphTracker.process(results, frameData.frameBuffer);
        eventWriter.writeBoardContactEvent(events, frameData.frameNumber, ts);
      }
      if (!isRunning.get()) {
        break;
      }
    }
  }

  /** HAL path: pull frames directly from the native HAL. */
  private void runTrackingHalPoll() {
    // Elevate scheduling priority for lower tracking latency.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

    while (true) {
      // The same two arrays are passed on every poll, so a Detections built from them shares
      // storage with the next frame's data.
      FrameHeader header = RawDataGlyphDetector.nativeHalPollFrame(halCenters, halDistributions);

      // Drop frames whose class count doesn't match the current model
      if (header == null || header.numClasses != nClasses.get()) {
        // Checking isRunning here lets the loop exit while only null or mismatched frames arrive.
        if (!isRunning.get()) break;
        continue;
      }

      // Profiler timestamps come from the header instead of the local clock.
      TouchLatencyProfiler.javaPost     = header.queuePushNs;
      TouchLatencyProfiler.trackPickup  = header.queuePopNs;
      TouchLatencyProfiler.frameNumber  = header.frameNumber;
      TouchLatencyProfiler.halKernelTs  = header.timestampNs;
      TouchLatencyProfiler.halFmqRxNs   = header.fmqRxNs;
      TouchLatencyProfiler.onFramePosted();
      TouchLatencyProfiler.onFramePickedUp();

      if (header.numDetections == 0) {
        // No detections — still run the tracker with an empty result
        dispatch(Detections.empty(header.timestampNs), header.frameNumber, header.timestampNs);
      } else {
        // Pass the flat HAL buffers directly.
        Detections results = new Detections(
            halCenters, halDistributions,
            header.numDetections, header.numClasses, header.timestampNs);
        dispatch(results, header.frameNumber, header.timestampNs);
      }

      if (!isRunning.get()) break;
    }
  }

  /** Shared end of both tracking loops: tracker.process() + eventWriter. */
  private void dispatch(Detections results, long frameNumber, long frameTimestampNs) {
    // No frame buffer is passed to the tracker on this path.
    List<BoardContactEvent> events = glyphTracker.process(results, null);
    eventWriter.writeBoardContactEvent(events, frameNumber, frameTimestampNs);
  }

  /**
   * Bundle of one inference frame's data.
   *
   * <p>All fields are written before the instance is published to the
   * {@link AtomicReference}.
   */
  class FrameData {
    /**
     * The fields are not final. Other threads see them only through publication via
     * latestFrameData.
     */
    float[] centers;
    float[] distributions;
    byte[] frameBuffer;
    long frameNumber;

    public FrameData(float[] centers, float[] distributions, byte[] frameBuffer, long frameNumber) {
      this.centers = centers;
      this.distributions = distributions;
      this.frameBuffer = frameBuffer;
      this.frameNumber = frameNumber;
    }
  }
}
