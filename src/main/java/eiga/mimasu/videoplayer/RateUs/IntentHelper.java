package eiga.mimasu.videoplayer.RateUs;

import android.content.Context;
import android.content.Intent;

final class IntentHelper {

    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    private IntentHelper() {
    }

    /**
     * Views this app's store page, in the store app when it is installed.
     */
    static Intent createIntentForGooglePlay(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, UriHelper.getGooglePlay(context.getPackageName()));
        if (UriHelper.isPackageExists(context, GOOGLE_PLAY_PACKAGE_NAME)) {
            intent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
        }
        return intent;
    }
}
