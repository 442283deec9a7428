package dk.taltaren.controllers.heap;

/**
 * Looks at the Java heap of the process.
 */
public class NHeapController {

	/**
	 * The heap is low when more than percent of the maximum heap is in use and less than percentLowHeap of the
	 * heap allocated so far is free.
	 */
	public static boolean isCurrentHeapLow(float percent, float percentLowHeap) {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return used > runtime.maxMemory() * percent && runtime.freeMemory() < runtime.totalMemory() * percentLowHeap;
	}
}
