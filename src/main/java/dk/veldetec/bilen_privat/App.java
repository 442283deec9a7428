package dk.veldetec.bilen_privat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import dk.taltaren.utils.NAndroidIntents;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.parser.NJSONObject;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;
import dk.veldetec.bilen_privat.util.model.Data;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class App extends Application {

	private static final String TAG = App.class.getSimpleName();

	/** The file in the app's files that keeps App.data between starts. */
	public static final String DATA_FILE = "data.ser";

	/**
	 * Set in onCreate; getInstance and saveData need onCreate to have run first.
	 */
	private static App instance;

	public static Data data;
	public static SharedPreferences sharePreferences;
	public static MyLocation myLocation;

	public String WEBSERVICE_URL, TRANSLATION_URL, WEATHERSERVICE_URL1, WEATHERSERVICE_URL2, WEATHERSERVICE_URL3, HOCKEY_API;
	public ImageLoader mVolleyImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		WEBSERVICE_URL = getString(R.string.webservice_url);
		TRANSLATION_URL = getString(R.string.translation_url);
		WEATHERSERVICE_URL1 = getString(R.string.weatherservice_url1);
		WEATHERSERVICE_URL2 = getString(R.string.weatherservice_url2);
		WEATHERSERVICE_URL3 = getString(R.string.weatherservice_url3);
		HOCKEY_API = getString(R.string.hockey_api);

		sharePreferences = getSharedPreferences("bilen_privat", MODE_PRIVATE);
		// Any failure, including a missing file or one that no longer deserializes into Data,
		// starts with an empty Data.
		data = loadData();
		myLocation = new MyLocation();
		mVolleyImageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
			// With the default sizeOf this counts entries, so it holds up to 50 bitmaps whatever
			// their size.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});

		// The push choice in My data
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "enable" extra counts as enabled; commit writes synchronously on the
				// receiving thread.
				sharePreferences.edit().putBoolean("MY_DATA_ALLOW_PUSH", intent.getBooleanExtra("enable", true)).commit();
			}
		}, new IntentFilter("ENABLE_PUSH"));
	}

	public static App getInstance() {
		return instance;
	}

	/** Loads the translation through the webservice when the saved one is outdated; returns the webservice code. */
	public static int loadWebserviceDataWithCountry() {
		// Returns 200 without any request when the saved translation is current.
		if (!data.isTranslationOutdated())
			return 200;
		return Webservice.getInstance().getTranslation();
	}

	/** Writes App.data to the app's files in the background, to be read back at the next start. */
	public static void saveDataAsync() {
		// Captures the current reference, so a later reassignment of data does not change what is
		// written. The object itself is not copied, so changes made to it during the write can
		// reach the file.
		final Data toSave = data;
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveData(toSave);
			}
		}).start();
	}

	/**
	 * Synchronized so two saves never write the same .part file at once.
	 */
	private static synchronized void saveData(Data toSave) {
		File file = instance.getFileStreamPath(DATA_FILE);
		// Writes the whole object to .part before renaming, so a failed write leaves the previous
		// data.ser as it was.
		File part = new File(file.getPath() + ".part");
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(part));
			out.writeObject(toSave);
			out.close();
			part.renameTo(file);
		} catch (Exception e) {
			NLog.e(TAG + " saveData", e);
		}
	}

	private Data loadData() {
		try (FileInputStream file = openFileInput(DATA_FILE)) {
			return (Data) new ObjectInputStream(file).readObject();
		} catch (Exception e) {
			return new Data();
		}
	}

	/** Keeps a webservice answer as a file in the app's files. */
	public void saveJson(NJSONObject json, String fileName) throws IOException {
		FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
	}

	/** Sets the regular ('r') or medium ('m') typeface on each of the views that shows text. */
	public static void setFont(char weight, View... views) {
		// Any weight other than 'm' gives the regular typeface.
		Typeface typeface = Typeface.create(weight == 'm' ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL);
		// Views that are not TextViews, and so not Buttons either, are skipped.
		for (View view : views)
			if (view instanceof TextView)
				((TextView) view).setTypeface(typeface);
	}

	/** Asks whether to call the number, and then opens the dialer with it. */
	public static void callNumber(final Activity activity, final String number) {
		// The message is the translated text followed directly by the number.
		new TwoButtonsDialog(activity, data.translation.callDialogTitle, data.translation.callDialogMessage + number,
				data.translation.utilNo, data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {
					@Override
					public void onLeftBtnClicked() {
					}

					@Override
					public void onRightBtnClicked() {
						NAndroidIntents.dialNumber(activity, number);
					}
				});
	}

	/**
	 * The device's last known position and its address. A first fix always looks up the address; a later fix
	 * (isUpdate) only when it has moved more than 50 m.
	 */
	public static class MyLocation {

		private Location location;
		private Address address;

		public void setMyLocation(Activity activity, Location location, boolean isUpdate) {
			// Computed before the old fix is replaced. The stored location always updates, even
			// when the lookup is skipped. Example: an update 30 m away keeps the old address, 60 m
			// away looks it up again. A call with isUpdate false always looks it up.
			boolean moved = this.location == null || this.location.distanceTo(location) > 50;
			this.location = location;
			if (isUpdate && !moved)
				return;
			try {
				// Geocoder blocks on the caller's thread until it answers or fails.
				List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
			} catch (IOException e) {
				NLog.e(TAG + " setMyLocation", e);
				// On a failed lookup the old address is dropped rather than kept for the new
				// position.
				address = null;
			}
		}

		public Location getLocation() {
			return location;
		}

		public LatLng getLatLng() {
			return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
		}

		public Address getAddress() {
			return address;
		}
	}
}
