package dk.taltaren.controllers;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes, judged by how much of the activity's window it
 * covers.
 */
public class NKeyboardController {

	public interface NKeyboardShowingListener {
		public void onKeyboardShown();

		public void onKeyboardHidden();
	}

	public static void setOnKeyboardListener(Activity activity, final NKeyboardShowingListener listener) {
		final View root = activity.findViewById(android.R.id.content);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean shown;

			@Override
			public void onGlobalLayout() {
				int covered = root.getRootView().getHeight() - root.getHeight();
				boolean showing = covered > NScreenParameters.getDP(150);
				if (showing != shown) {
					shown = showing;
					if (showing)
						listener.onKeyboardShown();
					else
						listener.onKeyboardHidden();
				}
			}
		});
	}
}
