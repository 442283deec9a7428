/*
 * Holds a title and a phone number. Both are set once in the constructor and read through getters.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

public class Phonenumber implements Serializable {

    private String title, phoneNumber;

    public Phonenumber(String title, String phoneNumber) {
        this.title = title;
        this.phoneNumber = phoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
