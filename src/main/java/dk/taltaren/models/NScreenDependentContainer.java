/*
 * Keeps one lazily created registry that maps names to NScreenDependentItem. putItem replaces any
 * item with the same name, and getItem returns null for a name never put.
 */
package dk.taltaren.models;

import java.util.HashMap;

/**
 * The screen dependent sizes of the app, by name.
 */
public class NScreenDependentContainer {

	private static NScreenDependentContainer instance;

	private final HashMap<String, NScreenDependentItem> items = new HashMap<String, NScreenDependentItem>();

	public static NScreenDependentContainer getIntance() {
		if (instance == null)
			instance = new NScreenDependentContainer();
		return instance;
	}

	public void putItem(String name, NScreenDependentItem item) {
		items.put(name, item);
	}

	public NScreenDependentItem getItem(String name) {
		return items.get(name);
	}
}
