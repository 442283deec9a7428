package dk.veldetec.bilen_privat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The platform's geocoder, answering every Geocoder the app makes with the address of the position given to
 * {@link #at}. (Robolectric 4.18's ShadowGeocoder keeps its answer per Geocoder object, so the one Host.position
 * sets never reaches the Geocoder the app makes.) Use with @Config(shadows = Geocoding.class), and at() for Host.position.
 */
@Implements(Geocoder.class)
public class Geocoding {

    private static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }

    /** Puts the device at the position, with its address; returns the fix (as Host.position does). */
    public static Location at(double latitude, double longitude, String street, String city) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, street);
        address.setAddressLine(1, city);
        addresses = Collections.singletonList(address);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }
}
