package eiga.mimasu.videoplayer.Animation;

import android.app.Activity;
import android.content.Context;

import eiga.mimasu.videoplayer.R;

/**
 * The slide transitions between screens; the context is the activity that starts or finishes.
 */
public class Anim {

    /**
     * Forward: the new screen slides in from the right.
     */
    public void setRightToLeft(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Back: the previous screen slides in from the left.
     */
    public void setLeftToRight(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
