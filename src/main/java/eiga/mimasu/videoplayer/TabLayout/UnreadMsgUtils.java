/*
 * Sizes and labels a MsgView badge from a count: zero or less gives a small dot, 1 to 9 a fixed
 * circle, 10 to 99 a padded pill, and anything above shows "99+". setSize forces a square size.
 */
package eiga.mimasu.videoplayer.TabLayout;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class UnreadMsgUtils {

    /**
     * 各种未读的样式设置
     */
    public static void show(@Nullable MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        // The cast needs the badge to sit in a RelativeLayout; other layout params throw
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        if (num <= 0) {//圆点,设置默认宽高
            msgView.setStrokeWidth(0);
            msgView.setText("");
            // Sizes are dp times density: at density 2 the dot is 10 by 10 pixels, and an 18dp
            // badge is 36 pixels high.
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
            msgView.setLayoutParams(lp);
        } else {
            lp.height = (int) (18 * dm.density);
            if (num > 0 && num < 10) {//圆
                lp.width = (int) (18 * dm.density);
                msgView.setText(num + "");
            } else if (num > 9 && num < 100) {//圆角矩形,设置默认padding
                // Width wraps the text, so "42" gets 6dp of padding on each side around the
                // digits.
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(num + "");
            } else {//数字超过两位,显示99+
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(lp);
        }
    }


    /**
     * 设置圆点大小
     */
    public static void setSize(@Nullable MsgView rtv, int size) {
        if (rtv == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rtv.getLayoutParams();
        // Size is used as raw pixels, with none of the density scaling that show applies.
        lp.width = size;
        lp.height = size;
        rtv.setLayoutParams(lp);
    }

}
