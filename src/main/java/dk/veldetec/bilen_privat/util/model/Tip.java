/*
 * A single tip: title, category name and its HTML text as a list of strings, filled by the
 * constructor, which takes title before category.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Tip implements Serializable {

    public String category = "",  title = "";
    public ArrayList<String> htmlList;

    public Tip(String title, String category, ArrayList<String> html){
        this.title = title;
        this.category = category;
        this.htmlList = html;
    }
}
