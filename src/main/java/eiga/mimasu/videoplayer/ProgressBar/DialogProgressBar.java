/*
 * The constructor builds a titleless dialog holding only a spinner on a transparent window and
 * blocks back-press dismissal, so the caller must dismiss it.
 */
package eiga.mimasu.videoplayer.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner on its own, shown while an ad loads.
 */
public class DialogProgressBar extends Dialog {

    public DialogProgressBar(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
