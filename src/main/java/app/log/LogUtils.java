/*
 * Non-instantiable holder with no members; the private constructor blocks creation.
 */
package app.log;

public final class LogUtils {
    private LogUtils() { }
}
