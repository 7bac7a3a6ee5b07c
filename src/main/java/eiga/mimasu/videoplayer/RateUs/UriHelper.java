/*
 * Builds a Play Store details link from a package name and tells whether a package name appears
 * among the installed applications.
 */
package eiga.mimasu.videoplayer.RateUs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

final class UriHelper {
    private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

    private UriHelper() {
    }

    static Uri getGooglePlay(String packageName) {
        // A null name gives a null Uri rather than a link ending in "null".
        return packageName == null ? null : Uri.parse(GOOGLE_PLAY + packageName);

    }

    static boolean isPackageExists(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            // An exact, case-sensitive match over the full installed list.
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

}
