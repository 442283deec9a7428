/*
 * Holds a shop's name, address, city and phone number, its map location, and a list of brand
 * names.
 */
package dk.veldetec.bilen_privat.util.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

public class Repairshop implements Serializable {

    private String name, address, city, phoneNumber;
    /**
     * Keeps the location as two doubles; getLocation builds a new LatLng from them on each call.
     */
    private double latitude, longitude;
    private ArrayList<String> brandsList;

    public Repairshop(String name, String address, String city, String phoneNumber, LatLng location, ArrayList<String> brandsList) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.phoneNumber = phoneNumber;
        // location must not be null; its two coordinates are copied into the doubles above.
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.brandsList = brandsList;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public ArrayList<String> getBrandsList() {
        // Returns the same list object that was passed to the constructor, so any change made
        // through it also changes this shop.
        return brandsList;
    }
}
