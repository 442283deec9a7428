/*
 * Groups phone numbers under a title and picture URL for one category.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneCategory implements Serializable {

    public  String title = "", pictureURL = "";
    private ArrayList<Phonenumber> phonenumbersList;

    /**
     * Stores the given list reference as is, so unlike Data's getters, getPhonenumbersList returns
     * null if null was passed.
     */
    public  PhoneCategory(String title, String pictureURL, ArrayList<Phonenumber> phonenumbersList) {
        this.title = title;
        this.pictureURL = pictureURL;
        this.phonenumbersList = phonenumbersList;
    }

    public ArrayList<Phonenumber> getPhonenumbersList() {
        return phonenumbersList;
    }

    public void setPhonenumbersList(ArrayList<Phonenumber> phonenumbersList) {
        this.phonenumbersList = phonenumbersList;
    }
}
