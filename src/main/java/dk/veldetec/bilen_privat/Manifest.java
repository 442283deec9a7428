/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package dk.veldetec.bilen_privat;

public final class Manifest
{
    public static final class permission {
        public static final String C2D_MESSAGE="dk.veldetec.bilen_privat.permission.C2D_MESSAGE";
    }
}
