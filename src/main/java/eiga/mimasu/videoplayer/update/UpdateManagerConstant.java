/*
 * Holds integer constants for the two update modes and a package-private request code.
 */
package eiga.mimasu.videoplayer.update;

public class UpdateManagerConstant {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
    static final int REQUEST_CODE = 781;
}
