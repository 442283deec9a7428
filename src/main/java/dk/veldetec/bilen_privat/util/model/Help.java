/*
 * Holds a title, description and logo URL. All three are set once in the constructor and kept when
 * the object is serialized.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

public class Help implements Serializable {

    private String title, description, logoUrl;

    public Help(String title, String description, String logoUrl) {
        this.title = title;
        this.description = description;
        this.logoUrl = logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
