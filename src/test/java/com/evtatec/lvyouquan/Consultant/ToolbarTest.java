/*
 * One test that puts sand_title into a bare activity, drives Toolbar's text, button and show/hide
 * calls, and checks each part's text and visibility by view id.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.Util.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Toolbar labels, shows and hides the parts of a sand_title bar. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @Test
    public void toolbarLabelsAndHidesTheTitleBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout is set before the Toolbar is built, so its views exist however soon Toolbar
        // looks them up.
        activity.setContentView(R.layout.sand_title);
        Toolbar toolbar = new Toolbar(activity);

        toolbar.setToolbarCentreText("我的顾问");
        toolbar.showRightButton();
        toolbar.setToolbarRightButtonText("分享");
        toolbar.hideLeftButton();

        assertEquals("我的顾问", text(activity, R.id.titlebar_title_txt));
        assertEquals("分享", text(activity, R.id.titlebar_right_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_right_btn_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar_back_btn).getVisibility());
        // hideLeftButton must hide the back button's layout as well as the button itself.
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar_back_btn_layout).getVisibility());

        // Sand_Include01 is the bar view whose visibility hide() and show() switch.
        View bar = activity.findViewById(R.id.Sand_Include01);
        toolbar.hide();
        assertEquals(View.GONE, bar.getVisibility());
        toolbar.show();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Showing the bar again keeps what each part had.
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar_back_btn_layout).getVisibility());
    }

    private static String text(Activity activity, int id) {
        // Reads the label of any TextView in the bar by id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
