/*
 * Holds a brand's name, id and logo URL, which are set in the constructor, and a list of models
 * that is read through getModelsList.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Brand implements Serializable {

    private String name, id, logoURL;
    /**
     * No code in this class assigns this field, so it is still null after construction.
     */
    private ArrayList<Model> modelsList;

    public Brand(String name, String id, String logoURL) {
        this.name = name;
        this.id = id;
        this.logoURL = logoURL;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public ArrayList<Model> getModelsList() {
        return modelsList;
    }
}
