/*
 * Robolectric tests that drive MainTabActivity, ConsultantDeatailActivity and push handling
 * against the local AppServer that TestSupport starts. The @Before step binds a customer to the
 * first consultant and keeps the uid that every URL and user-agent check expects. Each test then
 * clicks views and polls the main looper through TestSupport.waitFor until the WebView shadows
 * report a load. After that it reads started activities, popups and broadcasts from Robolectric's
 * application shadow. Two helpers support this: threads/waitForWorkers take a thread snapshot
 * before an action and wait for the app threads started after it, and drainStarted empties the
 * started-activity queue so the next getNextStartedActivity returns what the following action
 * caused.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.share.ProductShare;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;

/** Tabs, web pages, sharing and push, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private Application app;
    /**
     * Root URL of the local AppServer, ending in a slash; every expected page and product URL in
     * these tests is built from it.
     */
    private String base;
    /**
     * App user id that MySettings stores after binding; it must appear as gwappuid in each tab URL
     * and in the WebView user agent.
     */
    private String uid;

    /** A customer bound to the first consultant, as MainActivity leaves it. */
    @Before
    public void bind() throws Exception {
        // Calling server() first ensures the server runs and base_url points at it before any
        // binding call or screen is made.
        base = TestSupport.server().baseUrl();
        app = RuntimeEnvironment.getApplication();
        // A bare Activity is enough here; it is only handed to Login and then to MySettings to
        // read the stored id.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // onWorker blocks until Login returns on a thread with a prepared Looper, so the uid is
        // already stored when the next line reads it; Login's result itself is ignored.
        TestSupport.onWorker(() -> new BindConsultantApp().Login(activity, AppServer.CONSULTANT_MOBILE));
        uid = MySettings.getAppUserID(activity);
        assertNotNull(uid);
    }

    @Test
    public void tabsShowTheConsultantsPagesShareThemAndOpenLinks() throws Exception {
        // Read from the package manager, so the expected version follows whatever versionName the
        // build sets.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        MainTabActivity tabs = Robolectric.setupActivity(MainTabActivity.class);
        // Parallel to buttons: index i's radio button should show page i, and Home (index 0) is
        // the tab shown at start, so it is never clicked below.
        String[] pages = {"Home", "TeJia", "Navi", "Found", "Self"};
        int[] buttons = {R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d, R.id.tab_rb_e};
        for (int i = 0; i < pages.length; i++) {
            // For i = 1 this gives base + "Page/1001/TeJia", since CONSULTANT_SKB_ID is "1001".
            String url = base + "Page/" + AppServer.CONSULTANT_SKB_ID + "/" + pages[i];
            // Snapshot taken before the click so waitForWorkers can tell the threads this tab
            // starts from older ones.
            Set<Thread> before = threads();
            if (i > 0) {
                tabs.findViewById(buttons[i]).performClick();
            }
            // The check is on a prefix because the loaded URL carries a query; webView can be null
            // until the tab's fragment has made its view, and the lambda re-reads it on each poll.
            TestSupport.waitFor(() -> webView(tabs) != null && shadowOf(webView(tabs)).getLastLoadedUrl() != null
                    && shadowOf(webView(tabs)).getLastLoadedUrl().startsWith(url));
            WebView page = webView(tabs);
            // Compared as a whole string, so the parameter order isfromgwapp, apptype, version,
            // gwappuid is part of what is checked.
            assertEquals(url + "?isfromgwapp=1&apptype=2&version=" + version + "&gwappuid=" + uid,
                    shadowOf(page).getLastLoadedUrl());
            assertTrue(page.getSettings().getUserAgentString()
                    .endsWith("(android_consultantapp_v_" + version + "_gwappuid=" + uid + "_)"));

            // A link tapped in the page opens the detail screen.
            drainStarted();
            // Returning true means the client took the URL itself; the intent it started is read
            // next.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + AppServer.PRODUCT_PATH));
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals(ConsultantDeatailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(base + AppServer.PRODUCT_PATH, detail.getStringExtra("Url"));
            if (i > 0) {
                // A marked link stays in the page (with its bridge) only when it is the app's own.
                String marked = "?extparam=hidebotforappp";
                assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + marked));
                assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/" + marked));
            }

            // Only clicked tabs wait here: Home's work began during setupActivity, before the
            // snapshot, so waitForWorkers could not single it out.
            if (i > 0) {
                waitForWorkers(before);
            }
            // Only indexes 1 to 3 (TeJia, Navi, Found) are checked for a share popup.
            if (i >= 1 && i <= 3) {
                // The page's share info gives the share popup.
                PopupWindow old = shadowOf(app).getLatestPopupWindow();
                tabs.findViewById(R.id.titlebar_right_bt).performClick();
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                assertTrue(popup != old && popup instanceof ProductShare && popup.isShowing());
                String text = share(popup).getStringExtra(Intent.EXTRA_TEXT);
                // The text is passed as the assertion message so a failure shows what was shared.
                assertTrue(text, text.startsWith(AppServer.CONSULTANT_NAME) && text.endsWith(" " + url));
            }
        }
        // The chat entry of the last tab opens the chat with the consultant.
        drainStarted();
        tabs.findViewById(R.id.iv_data_manager).performClick();
        // drainStarted just before the click makes this the chat intent and not an older one.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // CONSULTANT_APP_USER_ID is the AppUserID the server returned when the customer was bound.
        assertEquals(AppServer.CONSULTANT_APP_USER_ID, chat.getStringExtra("userId"));
        // Its scan button opens the QR scanner.
        tabs.findViewById(R.id.fragment_code).performClick();
        // The chat intent was taken off the queue above, so the next started activity is the
        // scanner's.
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabIsShownAgainWhenTheSystemRecreatesTheActivity() {
        // The controller is kept, rather than only the activity, so recreate() can be called;
        // tabs.get() then returns the new instance.
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        String[] pages = {"Home", "TeJia", "Navi", "Found", "Self"};
        int[] buttons = {R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d, R.id.tab_rb_e};
        for (int i = 0; i < pages.length; i++) {
            // The trailing "?" makes startsWith match that page only, so a later page name that
            // merely begins the same way cannot pass.
            String url = base + "Page/" + AppServer.CONSULTANT_SKB_ID + "/" + pages[i] + "?";
            tabs.get().findViewById(buttons[i]).performClick();
            // loadedUrl never returns null, so the poll does not throw while the fragment's view
            // is missing after recreation.
            TestSupport.waitFor(() -> loadedUrl(tabs.get()).startsWith(url));
            // Rotation: the shown tab's fragment is re-created, then replaced by one with the page.
            tabs.recreate();
            TestSupport.waitFor(() -> loadedUrl(tabs.get()).startsWith(url));
        }
    }

    @Test
    public void detailPageSharesTheProductAndItsBridgeOpensTheProfile() throws Exception {
        // The first consultant's product page; its server description ends in the price, which the
        // share text must carry.
        String link = base + AppServer.PRODUCT_PATH;
        Set<Thread> before = threads();
        ConsultantDeatailActivity detail = Robolectric.buildActivity(ConsultantDeatailActivity.class,
                new Intent(app, ConsultantDeatailActivity.class).putExtra("Url", link)).setup().get();
        // Waits until the screen's own server threads have ended and their posts have run, so the
        // share click below sees their result.
        waitForWorkers(before);
        // The button's visibility is the page's JS; its click is what counts here.
        detail.findViewById(R.id.titlebar_right_bt).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof ProductShare && popup.isShowing());
        Intent send = share(popup);
        String name = send.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(name.length() > 0);
        // A product page's price is the last digit run of its description.
        assertEquals(name + " ￥" + AppServer.PRODUCT_PRICE + " " + link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(!popup.isShowing());

        // The bridge is read from the WebView shadow by its JavaScript name "controller".
        Object bridge = shadowOf((WebView) detail.findViewById(R.id.consultant_webview)).getJavascriptInterface("controller");
        Method edit = bridge.getClass().getMethod("OpenConsulantEdit");
        // Without this annotation the method would not be callable from page JavaScript on current
        // Android versions.
        assertNotNull(edit.getAnnotation(JavascriptInterface.class));
        // Invoked by reflection, the way page script would call it.
        edit.invoke(bridge);
        assertEquals(DataManagerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Another site's page opens in the browser; a detail screen opened on one gets no bridge.
        WebView page = detail.findViewById(R.id.consultant_webview);
        String outside = "https://other.example/page";
        // false keeps the app's own product link in this WebView; true for the other host means
        // the client started a view intent, whose data string is checked next.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, outside));
        assertEquals(outside, shadowOf(app).getNextStartedActivity().getDataString());
        ConsultantDeatailActivity other = Robolectric.buildActivity(ConsultantDeatailActivity.class,
                new Intent(app, ConsultantDeatailActivity.class).putExtra("Url", outside)).setup().get();
        // The same screen opened on another host's URL registers no "controller" object.
        assertNull(shadowOf((WebView) other.findViewById(R.id.consultant_webview)).getJavascriptInterface("controller"));
        // Lets the Looper threads started by both detail screens end, so they do not run on into
        // later tests.
        TestSupport.waitForWorkersToEnd();
    }

    @Test
    public void unknownPageGivesNoSharePopup() {
        Set<Thread> before = threads();
        ConsultantDeatailActivity detail = Robolectric.buildActivity(ConsultantDeatailActivity.class,
                new Intent(app, ConsultantDeatailActivity.class).putExtra("Url", base + "Page/404")).setup().get();
        waitForWorkers(before);
        detail.findViewById(R.id.titlebar_right_bt).performClick();
        // Null means no popup was shown at all in this test, because the page is unknown to the
        // server.
        assertNull(shadowOf(app).getLatestPopupWindow());

        // Without an answer from the server there is no share info either, and no crash.
        String server = System.getProperty("base_url");
        // An address where the test expects no server to answer, while the page URL itself still
        // uses the real base.
        System.setProperty("base_url", "http://127.0.0.1:1/");
        try {
            Robolectric.buildActivity(ConsultantDeatailActivity.class,
                    new Intent(app, ConsultantDeatailActivity.class).putExtra("Url", base + AppServer.PRODUCT_PATH)).setup();
            waitForWorkers(before);
        } finally {
            System.setProperty("base_url", server);
        }
        assertNull(shadowOf(app).getLatestPopupWindow());
        // The failed lookup must not start any screen either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushNotificationCountsAndItsClicksOpenTheLinkOrTheApp() {
        MainTabActivity tabs = Robolectric.setupActivity(MainTabActivity.class);
        TestSupport.waitFor(() -> webView(tabs) != null);
        // The home WebView is kept so its reload count can be read after the push click.
        WebView home = webView(tabs);
        PushAgent agent = PushAgent.getInstance(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        UMessage message = new UMessage();
        message.title = "新线路";
        message.text = "三亚五日游特价";
        message.builder_id = 1;
        // A message with builder_id 1 must show one notification built from notification_view.
        agent.deliver(message);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(R.layout.notification_view, shown.get(0).contentView.getLayoutId());
        message.builder_id = 0;
        agent.deliver(message);
        // A second delivery, now with builder_id 0, makes the broadcast count read 2.
        assertEquals(2, lastCount());

        // A click on a message with extras opens the pushed link and reloads the home page.
        String link = base + AppServer.PRODUCT_PATH;
        message.extra = Collections.singletonMap("PushLinkUrl", link);
        drainStarted();
        agent.click(message);
        // Runs what the click posted to the main looper; the reload and the count broadcast are
        // only seen after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(home).getReloadInvocations());
        // The count drops from 2 to 1 after one click.
        assertEquals(1, lastCount());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The link reaches the detail screen only by way of this MainTabActivity intent, so the
        // activity is built from it before the detail intent is read.
        MainTabActivity pushed = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        TestSupport.waitFor(() -> webView(pushed) != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ConsultantDeatailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(link, detail.getStringExtra("Url"));

        // Without extras the click starts the app.
        message.extra = null;
        agent.click(message);
        assertEquals(StartApp_Activity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.consultant_webview);
    }

    /**
     * String.valueOf turns a missing URL into "null", and a missing WebView gives "", so callers'
     * startsWith simply fails and polling goes on.
     */
    private static String loadedUrl(Activity activity) {
        WebView page = webView(activity);
        return page == null ? "" : String.valueOf(shadowOf(page).getLastLoadedUrl());
    }

    /** Taps the popup's share and returns what went to Android's chooser. */
    private Intent share(PopupWindow popup) {
        // The queue is emptied first so the chooser read below is the one this share click
        // started.
        drainStarted();
        popup.getContentView().findViewById(R.id.LinearLayout_allShareButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Scans every broadcast in order and keeps the count of the last count broadcast; -1 if none
     * was sent or it lacks MESSAGE_COUNT.
     */
    private int lastCount() {
        int count = -1;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ApplicationView.CALLBACK_RECEIVER_MESSAGE_COUNT.equals(intent.getAction())) {
                count = intent.getIntExtra("MESSAGE_COUNT", -1);
            }
        }
        return count;
    }

    /**
     * Each call removes one intent from the queue; the empty body repeats until it is empty.
     */
    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /**
     * Baseline for waitForWorkers: the threads alive right now.
     */
    private static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Waits until the app's worker threads started since {@code before} have their server answer
     * and have ended (what they post is then on the main looper).
     */
    private static void waitForWorkers(Set<Thread> before) {
        TestSupport.waitFor(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                String stack = Arrays.toString(e.getValue());
                // The test's own thread has com.evtatec frames but is in before, so it is skipped;
                // the server's HTTP threads have no such frames, so they are not waited for. An
                // empty stack is counted as busy because it shows nothing of what the thread runs.
                if (!before.contains(e.getKey()) && (e.getValue().length == 0 || stack.contains("com.evtatec"))) {
                    return false;
                }
            }
            return true;
        });
        // Runs what the ended workers posted, so their results are in the UI when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
