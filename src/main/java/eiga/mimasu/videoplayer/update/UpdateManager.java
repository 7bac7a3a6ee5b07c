/*
 * Builder wraps the activity weakly and creates the Play AppUpdateManager; mode sets the update
 * type, and start runs the check. In flexible mode, start first registers a listener that
 * completes the install once the download ends. It then queries update info: an already downloaded
 * flexible update is completed, otherwise an available and allowed update starts the store's flow,
 * and query failures are only logged.
 */
package eiga.mimasu.videoplayer.update;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;

/**
 * Asks the store for a newer version and starts its in-app update flow, in the mode given
 * (UpdateManagerConstant.FLEXIBLE or IMMEDIATE); a flexible update is installed once downloaded.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /**
     * Held weakly so the pending store callback does not keep a finished activity alive;
     * startUpdate then does nothing.
     */
    private final WeakReference<Activity> activityReference;
    private final AppUpdateManager appUpdateManager;
    /**
     * Used when mode is never called; it is passed unchanged as the update type to
     * isUpdateTypeAllowed and startUpdateFlowForResult.
     */
    private int mode = UpdateManagerConstant.FLEXIBLE;

    private final InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
            }
        }
    };

    private UpdateManager(Activity activity) {
        activityReference = new WeakReference<>(activity);
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    /**
     * Each call returns a new manager; nothing is shared between builds.
     */
    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager(activity);
    }

    public UpdateManager mode(int mode) {
        this.mode = mode;
        return this;
    }

    public void start() {
        if (mode == UpdateManagerConstant.FLEXIBLE) {
            // Registered before the query so that a download started by this session's flow is
            // seen through to its end.
            appUpdateManager.registerListener(installStateUpdatedListener);
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Catches an update downloaded in an earlier session but never installed.
                if (mode == UpdateManagerConstant.FLEXIBLE && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    appUpdateManager.completeUpdate();
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(mode)) {
                    startUpdate(appUpdateInfo);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Update check failed: " + e.getMessage());
            }
        });
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo) {
        Activity activity = activityReference.get();
        if (activity == null) {
            return;
        }
        try {
            // The outcome reaches the activity's onActivityResult under REQUEST_CODE.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, mode, activity, UpdateManagerConstant.REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Update flow failed: " + e.getMessage());
        }
    }
}
