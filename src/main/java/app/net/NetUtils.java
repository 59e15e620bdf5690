/*
 * Non-instantiable holder with no members; the private constructor blocks creation.
 */
package app.net;

public final class NetUtils {
    private NetUtils() { }
}
