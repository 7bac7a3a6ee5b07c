/*
 * Checks how UnreadMsgUtils.show sets a MsgView's text and width for a count. A count of 0 gives
 * an empty 5 dp dot, 5 gives the number at 18 dp wide, 42 gives the number with wrap_content
 * width, and 150 is capped as 99+.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eiga.mimasu.videoplayer.TabLayout.MsgView;
import eiga.mimasu.videoplayer.TabLayout.UnreadMsgUtils;

import org.junit.Test;

public class UnreadMsgUtilsTest extends AppTestCase {

    @Test
    public void badgeIsADotUpToZeroTheNumberUpTo99ThenNinetyNinePlus() {
        RelativeLayout parent = new RelativeLayout(app);
        MsgView badge = new MsgView(app);
        // The badge needs layout params from a parent, since show rewrites their width; expected
        // widths truncate dp times density to int, so 5 dp at density 1.5 is 7 px.
        parent.addView(badge, new RelativeLayout.LayoutParams(0, 0));
        float density = app.getResources().getDisplayMetrics().density;

        UnreadMsgUtils.show(badge, 0);
        assertEquals("", badge.getText().toString());
        assertEquals((int) (5 * density), badge.getLayoutParams().width);

        UnreadMsgUtils.show(badge, 5);
        assertEquals("5", badge.getText().toString());
        assertEquals((int) (18 * density), badge.getLayoutParams().width);

        UnreadMsgUtils.show(badge, 42);
        assertEquals("42", badge.getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, badge.getLayoutParams().width);

        UnreadMsgUtils.show(badge, 150);
        assertEquals("99+", badge.getText().toString());
    }
}
