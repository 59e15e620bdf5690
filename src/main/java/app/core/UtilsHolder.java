/*
 * Declares an empty final class whose private constructor blocks instantiation.
 */
package app.core;

public final class UtilsHolder {
	private UtilsHolder() {
	}
}
