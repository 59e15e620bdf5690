/*
 * Declares an empty final class whose private constructor blocks instantiation.
 */
package app.filecache;

public final class FileLibHolder {
	private FileLibHolder() {
	}
}
