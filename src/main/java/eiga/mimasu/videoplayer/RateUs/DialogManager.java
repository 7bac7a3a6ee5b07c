/*
 * Builds the rate prompt as a full-window dialog on a transparent background that cannot be
 * cancelled. It has three buttons, and each records a choice through PreferenceHelper and then
 * dismisses the dialog. Later calls setRemindInterval. Rate starts the intent from IntentHelper,
 * then passes false to setAgreeShowDialog. Cancel passes false to setAgreeShowDialog without
 * starting anything.
 */
package eiga.mimasu.videoplayer.RateUs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import eiga.mimasu.videoplayer.R;

final class DialogManager {

    private DialogManager() {
    }

    static Dialog create(final Context context) {
        final Dialog rateDialog = new Dialog(context);
        rateDialog.setContentView(R.layout.dialog_rate_us);
        // Back presses and outside taps do not close it, so it ends only through one of the three
        // button listeners.
        rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rateDialog.getWindow().setGravity(Gravity.CENTER);

        Button buttonLater = rateDialog.findViewById(R.id.btnLater);
        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.setRemindInterval(context);
                rateDialog.dismiss();
            }
        });

        Button buttonRate = rateDialog.findViewById(R.id.btnRateUs);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentHelper.createIntentForGooglePlay(context);
                context.startActivity(intent);
                // Runs after startActivity, so if the launch throws, the flag is not written and
                // the dialog stays open.
                PreferenceHelper.setAgreeShowDialog(context, false);
                rateDialog.dismiss();

            }
        });

        Button buttonNo = rateDialog.findViewById(R.id.btnCancel);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.setAgreeShowDialog(context, false);
                rateDialog.dismiss();
            }
        });
        return rateDialog;
    }
}
