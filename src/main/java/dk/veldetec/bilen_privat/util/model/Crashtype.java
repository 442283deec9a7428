/*
 * Holds a crash type's name and id. Both are set once in the constructor and can only be read
 * afterwards.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

public class Crashtype implements Serializable {

    private String name, id;

    public Crashtype(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
