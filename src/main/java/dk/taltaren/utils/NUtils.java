package dk.taltaren.utils;

/**
 * Small helpers.
 */
public class NUtils {

	/** True when more than maxAgeMs have passed since lastLoadedMs (a System.currentTimeMillis() value). */
	public static boolean isOutdated(long maxAgeMs, long lastLoadedMs) {
		return System.currentTimeMillis() - lastLoadedMs > maxAgeMs;
	}
}
