/*
 * Gets location fixes from every enabled provider except the passive one, each asked for updates
 * at most every 1000 ms with no minimum distance and delivered on the main looper. A timeout on a
 * main-looper handler runs alongside. The first fix cancels the timeout and goes to
 * onFirstLocationFound, and every later fix goes to onOtherLocationsFound. If the timeout fires
 * first, it calls stop() and then onNoLocationFound.
 */
package dk.taltaren.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the device's position as soon as it is created: the first fix, the later fixes, or no fix within the
 * timeout go to the listener, until {@link #stop()}.
 */
public class NGetMyPositionNow implements LocationListener {

	public interface NGetMyPositionNowListener2 {
		void onFirstLocationFound(Location location);

		void onOtherLocationsFound(Location location);

		void onNoLocationFound();
	}

	private final LocationManager locationManager;
	private final NGetMyPositionNowListener2 listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean found = false;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			stop();
			listener.onNoLocationFound();
		}
	};

	public NGetMyPositionNow(Activity activity, int timeoutMs, NGetMyPositionNowListener2 listener) {
		this.listener = listener;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		boolean listening = false;
		// A provider the app has no permission for throws SecurityException and is skipped, so
		// listening stays false when no provider could be registered.
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue;
			try {
				locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
				listening = true;
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		// When no provider is listening, the delay is 0, so onNoLocationFound still comes later on
		// the main thread and never from inside the constructor.
		handler.postDelayed(timeout, listening ? timeoutMs : 0);
	}

	public void stop() {
		handler.removeCallbacks(timeout);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// found is never reset, so only one fix per instance counts as the first.
		if (!found) {
			found = true;
			handler.removeCallbacks(timeout);
			listener.onFirstLocationFound(location);
		} else
			listener.onOtherLocationsFound(location);
	}
}
