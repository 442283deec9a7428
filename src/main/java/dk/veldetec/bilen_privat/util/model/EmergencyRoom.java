/*
 * Stores one emergency room's address, contact details, opening hours and coordinates, fixed at
 * construction, plus a mutable distance that Data fills in from the user's location before sorting
 * rooms.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

public class EmergencyRoom implements Serializable {

    private String address, city, name, openingHours, phoneNumber, postCode;
    private long id;
    private double latitude, longitude;
    /**
     * Not set by the constructor, so it reads 0.0 until setDistance is called.
     */
    private double distance;

    /**
     * The argument order puts id between city and latitude and name after the coordinates, so
     * callers must follow this order rather than the field order.
     */
    public EmergencyRoom(String mAddress, String mCity, long mId, double mLatitude, double mLontitude, String mName,
                         String mOpeningHours, String mPhoneNumber, String mPostCode){
        address = mAddress;
        city = mCity;
        id = mId;
        latitude = mLatitude;
        longitude = mLontitude;
        name = mName;
        openingHours = mOpeningHours;
        phoneNumber = mPhoneNumber;
        postCode = mPostCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostcode() {
        return postCode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double value) {
        distance = value;
    }
}
