/*
 * Fixed constants naming this log module's package, build type, flavor and version; as static
 * final primitives and strings they are inlined wherever referenced.
 */
package app.log;

public final class LogConstants {
  public static final boolean DEBUG = false;
  public static final String PACKAGE = "com.example.sdk.component.log";
  @Deprecated
  public static final String PACKAGE_LEGACY = "com.example.sdk.component.log";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
