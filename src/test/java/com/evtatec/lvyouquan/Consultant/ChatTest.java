/*
 * Robolectric tests for chatting with the bound consultant. The chat buttons on each tab and on
 * detail pages log in to the IM service and open ChatActivity, where messages are sent and
 * received, and a delivered message marks the self tab and posts a notice. bindUser runs the bind
 * and consultant-info calls through TestSupport.onWorker against the local AppServer, so every
 * test starts with a stored login result. The helpers tap buttons and collect the Intent that the
 * tap starts directly or that a worker starts later.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.javabean.ConsultantInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Chat with the consultant (IM login from the tabs and the detail page, chat screen, new-message notice). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * A bare Activity that serves only as the Context for the bind calls and MySettings.
     */
    private Activity plain;
    /**
     * The stored login result; every IM login in these tests must use its customer id and IM
     * password.
     */
    private BindConsultantApp login;

    /** A user bound to the consultant: the stored login result and consultant info. */
    @Before
    public void bindUser() throws Exception {
        TestSupport.server();
        plain = Robolectric.buildActivity(Activity.class).create().get();
        // The login result read below comes from this bind with the consultant's mobile number.
        TestSupport.onWorker(() -> new BindConsultantApp().Login(plain, AppServer.CONSULTANT_MOBILE));
        TestSupport.onWorker(() -> new ConsultantInfo().getConsultantInfo(plain));
        login = MySettings.getLoginResult(plain);
        assertEquals(AppServer.CONSULTANT_APP_USER_ID, login.getAppUserID());
    }

    private static MainTabActivity openTabs() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Polls until the first tab's fragment is in place, because it is not yet present when
        // setup returns.
        TestSupport.waitFor(() -> tabs.getSupportFragmentManager().findFragmentById(R.id.tab_content) != null);
        return tabs;
    }

    /** Switches to the tab, taps the chat button and returns the screen started by the tap itself. */
    private static Intent tapChat(MainTabActivity tabs, int tab, int button) {
        ((RadioGroup) tabs.findViewById(R.id.tabs_rg)).check(tab);
        // Idling after the tab switch and again after the click runs posted main-thread work, so
        // any screen the tap starts is already queued.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing started by the time the looper went idle, as when a worker opens the
        // chat later.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the screen that a worker thread starts. */
    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Same polling as next in BindFlowTest, without the class check.
        TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertOpensChat(Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The chat is addressed by the consultant's app user id and titled with the consultant's
        // name.
        assertEquals(AppServer.CONSULTANT_APP_USER_ID, intent.getStringExtra("userId"));
        assertEquals(AppServer.CONSULTANT_NAME, intent.getStringExtra("username"));
    }

    private static EMMessage fromConsultant(String text) {
        // A received text message whose sender is the consultant's app user id.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(AppServer.CONSULTANT_APP_USER_ID);
        message.addBody(new TextMessageBody(text));
        return message;
    }

    private static String lastRow(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.list);
        // The adapter's last item is the newest row, formatted as sender name, full-width colon,
        // then text.
        return (String) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    @Test
    public void everyTabsChatButtonLogsInOnceThenOpensTheChatWhereMessagesAreSent() {
        MainTabActivity tabs = openTabs();
        // Pairs of tab id and chat-button id; the e tab has two chat buttons, so it appears twice.
        int[][] buttons = {{R.id.tab_rb_b, R.id.titlebar_back_btn}, {R.id.tab_rb_c, R.id.titlebar_back_btn},
                {R.id.tab_rb_d, R.id.titlebar_back_btn}, {R.id.tab_rb_e, R.id.rl_data_manager},
                {R.id.tab_rb_e, R.id.iv_data_manager}};
        Intent intent = null;
        for (int[] b : buttons) {
            // Logging the helper out before each pair forces the first tap into a full IM login.
            PPKHXSDKHelper.getInstance().logout(false, null);
            // First time: IM login with the stored customer id and IM password, which are then saved.
            assertOpensChat(tapChat(tabs, b[0], b[1]));
            assertEquals(login.getAppSkbUserId(), PPKHXSDKHelper.getInstance().getHXId());
            assertEquals(login.getEasemobPwd(), PPKHXSDKHelper.getInstance().getPassword());
            assertEquals(login.getAppSkbUserId(), EMChatManager.getInstance().getCurrentUser());
            // Afterwards: the saved login, without a new IM login. The tap returns at once, with
            // the loading dialog up, and the chat opens once the loading is done.
            EMChatManager.getInstance().logout();
            // Only the chat manager is logged out, so the helper keeps its saved login; the
            // current user stays null afterwards, which shows that no new IM login took place.
            assertNull(tapChat(tabs, b[0], b[1]));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            intent = nextStarted();
            assertOpensChat(intent);
            assertNull(EMChatManager.getInstance().getCurrentUser());
        }

        // The last Intent from the loop opens the chat screen for the send checks.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals(AppServer.CONSULTANT_NAME, ((TextView) chat.findViewById(R.id.title)).getText().toString());
        EMConversation conversation = EMChatManager.getInstance().getConversation(AppServer.CONSULTANT_APP_USER_ID);
        int before = conversation.getAllMessages().size();
        // The blank text is not sent: three sends add two messages, the last of which is 下周出发, and
        // each send clears the input.
        for (String text : new String[]{"你好", "  ", "下周出发"}) {
            ((TextView) chat.findViewById(R.id.et_sendmessage)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, conversation.getAllMessages().size());
        EMMessage last = conversation.getAllMessages().get(before + 1);
        assertEquals("下周出发", last.getBody().getMessage());
        assertEquals("我：下周出发", lastRow(chat));
        assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    @Test
    public void deliveredMessageMarksTheTabPostsANoticeThatOpensTheChatAndShowsThere() {
        MainTabActivity tabs = openTabs();
        RadioGroup group = tabs.findViewById(R.id.tabs_rg);
        group.check(R.id.tab_rb_e);
        shadowOf(Looper.getMainLooper()).idle();
        // A self page left for another tab no longer hears of messages; the one shown again does.
        TextView left = tabs.findViewById(R.id.dingtext);
        // left is the marker from the first self page; after switching away and back, a new marker
        // is looked up, and only that one must light up.
        group.check(R.id.tab_rb_b);
        group.check(R.id.tab_rb_e);
        shadowOf(Looper.getMainLooper()).idle();
        TextView marker = tabs.findViewById(R.id.dingtext);
        assertEquals(View.GONE, marker.getVisibility());

        // One delivered message must show the new marker, keep the old one hidden and post a
        // notice.
        EMChatManager.getInstance().deliverMessage(fromConsultant("明天几点集合？"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        // The notice title is the sender's IM id, not the name, while its tap Intent opens the
        // same chat as the buttons.
        assertEquals(AppServer.CONSULTANT_APP_USER_ID, notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天几点集合？", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertOpensChat(open);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // A message delivered before the chat opened is already its last row, and a later one
        // appears live as the new last row.
        assertEquals(AppServer.CONSULTANT_NAME + "：明天几点集合？", lastRow(chat));
        EMChatManager.getInstance().deliverMessage(fromConsultant("八点"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppServer.CONSULTANT_NAME + "：八点", lastRow(chat));
    }

    @Test
    public void imLoginErrorShowsLoginFailedAndStaysOnTheTab() {
        // An empty IM password in the stored login result makes the IM login fail.
        login.setEasemobPwd("");
        MySettings.saveLoginResult(plain, login);
        MainTabActivity tabs = openTabs();
        // No screen opens; the toast joins the Login_failed string with the SDK's error text, and
        // the helper stays logged out.
        assertNull(tapChat(tabs, R.id.tab_rb_b, R.id.titlebar_back_btn));
        assertEquals(tabs.getString(R.string.Login_failed) + "用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(PPKHXSDKHelper.getInstance().isLogined());
    }

    @Test
    public void detailPagesOpenCustomImBridgeLogsInWithTheStoredLoginAndOpensTheChat() {
        // A detail page on the server's product path whose WebView registers the controller
        // JavaScript bridge.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ConsultantDeatailActivity.class)
                .putExtra("Url", TestSupport.server().baseUrl() + AppServer.PRODUCT_PATH);
        ConsultantDeatailActivity detail = Robolectric.buildActivity(ConsultantDeatailActivity.class, page).setup().get();
        ConsultantDeatailActivity.DemoJavaScriptInterface bridge = (ConsultantDeatailActivity.DemoJavaScriptInterface)
                shadowOf((WebView) detail.findViewById(R.id.consultant_webview)).getJavascriptInterface("controller");
        // ReceiveId names the consultant to chat with.
        String json = "{\"ReceiveId\":\"" + AppServer.CONSULTANT_APP_USER_ID + "\",\"MsgType\":\"1\"}";
        // Called twice, so both the first IM login and the already-logged-in path must open the
        // chat with the stored password.
        for (int i = 0; i < 2; i++) {
            bridge.LYGWAPP_OpenCustomIM(json);
            Intent chat = nextStarted();
            assertEquals(login.getEasemobPwd(), PPKHXSDKHelper.getInstance().getPassword());
            assertOpensChat(chat);
        }
        // Lets the bridge's worker threads finish before the next test runs.
        TestSupport.waitForWorkersToEnd();
    }
}
