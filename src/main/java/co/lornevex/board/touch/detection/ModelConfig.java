/*
 * Holds an immutable model description: a path, a class count and where the path is resolved from.
 * The constructors check each value once, so every instance has a non-empty path, at least one
 * class and a non-null source; equality and hashing both use all three fields.
 */
package co.lornevex.board.touch.detection;

public class ModelConfig {
  public enum ModelSource {
    ASSET,
    FILE
  }

  private final String modelPath;
  private final int numClasses;
  private final ModelSource source;

  /** Asset-path constructor. */
  public ModelConfig(String modelPath, int numClasses) {
    // Sources default to ASSET when no source is given.
    this(modelPath, numClasses, ModelSource.ASSET);
  }

  public ModelConfig(String modelPath, int numClasses, ModelSource source) {
    if (modelPath == null || modelPath.isEmpty()) {
      throw new IllegalArgumentException("Model path cannot be null or empty");
    }
    if (numClasses < 1) {
      throw new IllegalArgumentException("numClasses must be >= 1, got: " + numClasses);
    }
    if (source == null) {
      throw new IllegalArgumentException("Model source cannot be null");
    }

    this.modelPath = modelPath;
    this.numClasses = numClasses;
    this.source = source;
  }

  public String getModelPath() {
    return modelPath;
  }

  public int getNumClasses() {
    return numClasses;
  }

  public ModelSource getSource() {
    return source;
  }

  /**
   * Returns the model filename, stripping any path prefix.
   */
  public String getModelFilename() {
    // For "models/glyph.tflite", lastIndexOf returns 6 and the result is "glyph.tflite". For a
    // path with no slash it returns -1, so the whole path comes back.
    return modelPath.substring(modelPath.lastIndexOf('/') + 1);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ModelConfig)) return false;
    ModelConfig that = (ModelConfig) o;
    // Enum sources can be compared with == because each constant has a single instance.
    return numClasses == that.numClasses
        && modelPath.equals(that.modelPath)
        && source == that.source;
  }

  @Override
  public int hashCode() {
    int result = modelPath.hashCode();
    result = 31 * result + numClasses;
    result = 31 * result + source.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return String.format("ModelConfig{path='%s', classes=%d, source=%s}",
            modelPath, numClasses, source);
  }
}
