package co.lornevex.board;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "co.lornevex.board";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "godotGeneral";
  public static final String FLAVOR_game = "general";
  public static final String FLAVOR_platform = "godot";
  public static final Boolean WITH_SLIDER = false;
}
