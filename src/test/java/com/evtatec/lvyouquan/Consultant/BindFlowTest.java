/*
 * Robolectric tests that drive the launch screen, guide, consultant binding and phone binding
 * against the local AppServer, the way a new or returning user would. Each step takes the next
 * started activity Intent through next, which polls and checks its class, then builds that screen
 * with open. SMS codes arrive through TestSupport.SmsInbox, and the base_url system property
 * points network calls either at the server or at a port with no listener.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Start, guide, binding to a consultant and binding the customer's phone, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class BindFlowTest {
    /**
     * Shared application whose started-activity queue is read by next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newUserPassesGuideBindsConsultantAndPhoneAndReachesTabs() {
        // The server object is used later for its base URL and for the SMS it records per mobile
        // number.
        AppServer server = TestSupport.server();
        TestSupport.SmsInbox inbox = TestSupport.SmsInbox.install();
        Robolectric.setupActivity(StartApp_Activity.class);
        // A new user, with no stored app user id, is sent from the launcher to the Viewpager guide
        // screen.
        Viewpager guide = (Viewpager) open(next(Viewpager.class));

        // Scrolling to the second page swaps the dots and shades the background to its colour.
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        ImageView dot2 = guide.findViewById(R.id.page3);
        assertEquals(R.drawable.page_now, shadowOf(dot2.getDrawable()).getCreatedFromResId());
        assertEquals(guide.getResources().getIntArray(R.array.landing_bg)[1],
                ((ColorDrawable) guide.findViewById(R.id.landing_backgrond).getBackground()).getColor());

        // The immed button ends the guide: the guide finishes and opens MainActivity with login
        // set to "1".
        guide.findViewById(R.id.immed).performClick();
        assertTrue(guide.isFinishing());
        Intent toMain = next(MainActivity.class);
        assertEquals("1", toMain.getStringExtra("login"));
        Activity main = open(toMain);

        EditText consultantPhone = main.findViewById(R.id.consultant_phone);
        // Three attempts exercise the input checks in order: blank input, a ten-digit number, then
        // the server's known consultant number, which opens BindPhoneActivity.
        consultantPhone.setText(" ");
        main.findViewById(R.id.consultant_into).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        consultantPhone.setText("1380013800");
        main.findViewById(R.id.consultant_into).performClick();
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
        consultantPhone.setText(AppServer.CONSULTANT_MOBILE);
        main.findViewById(R.id.consultant_into).performClick();
        ActivityController<BindPhoneActivity> bindPhoneScreen =
                Robolectric.buildActivity(BindPhoneActivity.class, next(BindPhoneActivity.class)).setup();
        Activity bindPhone = bindPhoneScreen.get();
        // Binding stored the customer's own id both as the app user id and as AppSkbUserId in the
        // login result, with the consultant's id as its AppUserID.
        String customerId = MySettings.getAppUserID(app);
        assertNotNull(customerId);
        assertEquals(customerId, MySettings.getLoginResult(app).getAppSkbUserId());
        assertEquals(AppServer.CONSULTANT_APP_USER_ID, MySettings.getLoginResult(app).getAppUserID());

        String mobile = "13512345678";
        ((EditText) bindPhone.findViewById(R.id.Bind_input_phone)).setText(mobile);
        TextView findCode = bindPhone.findViewById(R.id.find_code);
        findCode.performClick();
        // The countdown text shows that the code request went through.
        TestSupport.waitFor(() -> findCode.getText().toString().endsWith("秒重新获取"));

        EditText code = bindPhone.findViewById(R.id.Bind_code);
        // A wrong code must end in the error toast.
        code.setText("000000");
        bindPhone.findViewById(R.id.next_step).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("base_url", "http://127.0.0.1:1/"); // no server answers there
        bindPhone.findViewById(R.id.next_step).performClick();
        // Even when the request fails, the loading dialog must close.
        TestSupport.waitFor(() -> !BaseActivity.menuDialog.isShowing());
        // Restored before the real code is entered, so later requests reach the server.
        System.setProperty("base_url", server.baseUrl());

        String sms = server.lastSms(mobile);
        // The code is the SMS text with every non-digit removed; delivering the SMS to the inbox
        // must fill the code box with exactly that.
        String captcha = sms.replaceAll("\\D", "");
        inbox.receive(sms);
        TestSupport.waitFor(() -> captcha.equals(code.getText().toString()));
        bindPhone.findViewById(R.id.next_step).performClick();
        Intent toTabs = next(MainTabActivity.class);
        // The tabs open on the bound consultant's home page under the server's base URL.
        assertEquals(server.baseUrl() + "Page/" + AppServer.CONSULTANT_SKB_ID + "/Home", toTabs.getStringExtra("Url"));
        assertTrue(main.isFinishing() && bindPhone.isFinishing());
        // Gone, the screen leaves no SMS observer and no countdown behind.
        String left = findCode.getText().toString();
        // left holds the countdown text before destroy; two seconds of main-looper time afterwards
        // must leave it unchanged, which shows the timer stopped.
        bindPhoneScreen.destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, findCode.getText().toString());
        // Lets worker threads started by the screens finish before the next test runs.
        TestSupport.waitForWorkersToEnd();
    }

    @Test
    public void returningUserGoesFromLauncherStraightToTheTabs() {
        TestSupport.server();
        // A stored app user id marks the user as returning, so the launcher finishes and
        // MainActivity moves on to the tabs by itself.
        MySettings.saveAppUserID(app, "c-returning");
        Activity start = Robolectric.setupActivity(StartApp_Activity.class);
        assertTrue(start.isFinishing());
        Activity main = open(next(MainActivity.class));
        next(MainTabActivity.class);
        assertTrue(main.isFinishing());
    }

    /** Waits for the next started screen, which must be of that class. */
    private Intent next(Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        // The lambda stores each polled Intent in the array so it survives the wait; polling is
        // needed because a worker thread may start the screen after a delay.
        TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            // Builds the activity class named in the Intent's component and takes it through setup
            // with that same Intent.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
