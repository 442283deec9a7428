/*
 * Holds a model's name, id and brand id. All three are set once in the constructor and can only be
 * read afterwards.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

public class Model implements Serializable {

    private String name, id, brandId;

    public Model(String name, String id, String brandId) {
        this.name = name;
        this.id = id;
        this.brandId = brandId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getBrandId() {
        return brandId;
    }
}
