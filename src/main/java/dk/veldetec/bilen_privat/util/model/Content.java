/*
 * Holds a header, body text and asset URL. The constructor overwrites the empty-string defaults,
 * so a null argument leaves that field null.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

public class Content implements Serializable {

    public String header = "", content = "", assetUrl = "";

    public Content(String header, String content, String assetUrl) {
        this.header = header;
        this.content = content;
        this.assetUrl = assetUrl;
    }
}
