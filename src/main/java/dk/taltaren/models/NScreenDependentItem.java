package dk.taltaren.models;

import dk.taltaren.controllers.NScreenParameters;

/**
 * A size with one value for each class of screen width, from the widest to the narrowest.
 */
public class NScreenDependentItem {

	private static final int[] MIN_WIDTH_DP = { 720, 600, 360, 320, 0 };

	private final int[] sizes;

	public NScreenDependentItem(int xlarge, int large, int normal, int small, int xsmall) {
		sizes = new int[] { xlarge, large, normal, small, xsmall };
	}

	/** The size for this screen. */
	public int getSize() {
		int widthDp = NScreenParameters.screenWidth * 160 / Math.max(1, NScreenParameters.getDP(160));
		int i = 0;
		while (widthDp < MIN_WIDTH_DP[i])
			i++;
		return sizes[i];
	}
}
