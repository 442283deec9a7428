package dk.veldetec.bilen_privat;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * The platform's geocoder: every Geocoder the app makes answers with the address Host.position gives.
 * (Robolectric 4.18's own ShadowGeocoder keeps its answer per Geocoder object.) Set in robolectric.properties.
 */
@Implements(Geocoder.class)
public class Geocoding {

    /**
     * Static, so it is shared by every Geocoder. While it is empty, App.MyLocation ends up with a
     * null address.
     */
    static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates and maxResults are ignored.
        return addresses;
    }
}
