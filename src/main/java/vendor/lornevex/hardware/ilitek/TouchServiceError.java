/*
 * Groups integer error codes by hundreds: 1xx model, 2xx inference, 3xx FMQ, 4xx device. Integer
 * division gives the group, so 203 / 100 = 2 marks an inference error.
 */
package vendor.lornevex.hardware.ilitek;

/**
 * Fields declared in an annotation type are implicitly public static final constants.
 */
public @interface TouchServiceError {
  // Model errors
  int MODEL_NOT_FOUND = 100;
  int MODEL_INVALID_FORMAT = 101;
  int MODEL_LOAD_FAILED = 102;
  int MODEL_ALREADY_LOADED = 103;
  int MODEL_NOT_LOADED = 104;

  // Inference errors
  int INFERENCE_INIT_FAILED = 200;
  int INFERENCE_NPU_UNAVAILABLE = 201;
  int INFERENCE_TIMEOUT = 202;
  int INFERENCE_PROCESS_ERROR = 203;

  // FMQ errors
  int FMQ_INIT_FAILED = 300;
  int FMQ_WRITE_FAILED = 301;
  int FMQ_NOT_INITIALIZED = 302;

  // Device errors
  int DEVICE_NOT_FOUND = 400;
  int DEVICE_OPEN_FAILED = 401;
  int DEVICE_MMAP_FAILED = 402;
}
