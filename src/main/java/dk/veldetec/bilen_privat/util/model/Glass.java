/*
 * Holds five strings that are all set in the constructor. Getters expose only the phone number,
 * title and logo URL; the id and asset file id stay in the object.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

public class Glass implements Serializable {

    private String id, assetFileId, phoneNumber, title, logoUrl;

    public Glass(String id, String assetFileId, String phoneNumber, String title, String logoUrl) {
        this.id = id;
        this.assetFileId = assetFileId;
        this.phoneNumber = phoneNumber;
        this.title = title;
        this.logoUrl = logoUrl;
    }

    public String getPhone_number() {
        return phoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
