/*
 * Names a category of tips and holds its Tip list; the list reference is stored as given, so
 * getTipsList can return null or the caller's own list.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TipsCategory implements Serializable {

    public String title = "";
    private ArrayList<Tip> tipsList;

    public TipsCategory(String title, ArrayList<Tip> tipsList){
        this.title = title;
        this.tipsList = tipsList;
    }

    public ArrayList<Tip> getTipsList() {
        return tipsList;
    }

    public void setTipsList(ArrayList<Tip> tipsList) {
        this.tipsList = tipsList;
    }
}
