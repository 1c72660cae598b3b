/*
 * Declares the app's custom message permission name as a string constant.
 */
package am.app.busticks;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "am.app.busticks.permission.C2D_MESSAGE";
    }
}
