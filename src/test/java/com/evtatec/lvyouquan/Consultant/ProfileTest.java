/*
 * Drives the customer profile screens under Robolectric against the local AppServer, checking both
 * what the screens show and the user record read back from the server. Each test first binds a
 * consultant, then opens DataManagerActivity and the screens it starts for a result:
 * UpdateUserInfoActivity, BindMobileActivity, and the camera, gallery and crop intents. The open
 * and returnTo helpers keep the platform's order. The child's intent is taken from the profile's
 * started-for-result queue, and the profile is paused while the child runs. The child's result
 * code and intent are delivered before the profile resumes. Requests run on worker threads, so
 * checks poll with TestSupport.waitFor, and the static loading dialog BaseActivity.menuDialog is
 * shared by every screen.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage5;
import com.evtatec.lvyouquan.Consultant.javabean.SkbCustomerUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** The profile: DataManagerActivity with its editors, the mobile change and the head photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The AppServer from TestSupport.server(); its baseUrl(), lastSms and stored user records are
     * what the assertions compare against.
     */
    private AppServer server;
    /**
     * A bare Activity built per test, used as the Context for login, server reads and the dialog
     * checks; one test finishes it.
     */
    private Activity host;

    @Before
    public void bindCustomer() throws Exception {
        server = TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card is in
        // The dialog is static, so a dialog left by an earlier test would otherwise answer the
        // isShowing checks here.
        BaseActivity.menuDialog = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseActivity.getRefresh(host); // what the screen before (the tabs) does
        // Login makes a network call, so it runs through onWorker; it stores the customer's app
        // user id that MySettings.getAppUserID returns afterwards.
        TestSupport.onWorker(() -> new BindConsultantApp().Login(host, AppServer.CONSULTANT_MOBILE));
    }

    @Test
    public void editsNickAndNameFromTheSelfPageWhichReloadsOnReturn() throws Exception {
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        // The first fragment must be attached before the tab click, which replaces it with
        // FragmentPage5.
        TestSupport.waitFor(() -> tabs.get().getSupportFragmentManager().findFragmentById(R.id.tab_content) != null);
        tabs.get().findViewById(R.id.tab_rb_e).performClick();
        TestSupport.waitFor(() -> tabs.get().getSupportFragmentManager().findFragmentById(R.id.tab_content)
                instanceof FragmentPage5);
        // consultant_webview is a static field, so it is read only after FragmentPage5 is in
        // place.
        WebView web = FragmentPage5.consultant_webview;
        String selfUrl = shadowOf(web).getLastLoadedUrl();
        // Only the prefix (base, "Page/", the consultant's SKB id, "/Self?") is fixed; the query
        // after "?" may vary.
        assertTrue(selfUrl, selfUrl.startsWith(server.baseUrl() + "Page/" + AppServer.CONSULTANT_SKB_ID + "/Self?"));
        // The page's script asks for the profile editor through the bridge.
        ((FragmentPage5.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("controller")).OpenConsulantEdit();
        // Kept so the profile's result can be fed back to the tabs with the same intent at the
        // end.
        IntentForResult toProfile = shadowOf(tabs.get()).getNextStartedActivityForResult();
        ImageLoader.getInstance().pause(); // holds the head's load so that the request can be seen
        ActivityController<DataManagerActivity> dm =
                Robolectric.buildActivity(DataManagerActivity.class, toProfile.intent).setup();
        DataManagerActivity screen = dm.get();
        ImageView head = screen.findViewById(R.id.riv_head);
        // The drawable set by the layout; a later wait sees the loaded head replace it.
        Drawable layoutHead = head.getDrawable();
        // The nick name label is expected to read "游客" followed by this stored id, and the nick
        // editor shows the same text as the old value.
        String id = MySettings.getAppUserID(screen);
        try {
            // The wait sits inside try so that resume always runs; ImageLoader is a singleton, and
            // left paused it would hold every later image load.
            TestSupport.waitFor(() -> text(screen, R.id.tv_nick_name).equals("游客" + id));
            // The cache key of the load: uri + "_" + size.
            String loading = String.valueOf(ImageLoader.getInstance().getLoadingUriForView(head));
            // Only the uri part is fixed, because the size suffix depends on the view's measured
            // size.
            assertTrue(loading, loading.startsWith("drawable://2130837644_"));
        } finally {
            ImageLoader.getInstance().resume();
        }
        TestSupport.waitFor(() -> head.getDrawable() != layoutHead);
        assertEquals("", text(screen, R.id.tv_username));
        assertEquals("", text(screen, R.id.tv_customer_mobile));
        // dingtext is visible while no mobile is bound; the mobile test shows it GONE once one is.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dingtext).getVisibility());

        edit(dm, R.id.ll_nick, "昵称修改", "游客" + id, "小王");
        // The name row starts empty for this customer, so its editor's old value is "".
        edit(dm, R.id.ll_username, "姓名修改", "", "王小明");
        assertEquals("小王", text(screen, R.id.tv_nick_name));
        assertEquals("王小明", text(screen, R.id.tv_username));
        // Read from the server, so the check covers the save request and not only the label.
        SkbCustomerUserInfo saved = serverUser();
        assertEquals("小王", saved.getNickName());
        assertEquals("王小明", saved.getUserName());

        // Back finishes with result code EDITACTIVITY and extra result=1, which is what makes the
        // tabs reload the page.
        screen.findViewById(R.id.titlebar_back_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(DataManagerActivity.EDITACTIVITY, shadowOf(screen).getResultCode());
        Intent reply = shadowOf(screen).getResultIntent();
        assertEquals(1, reply.getIntExtra("result", -1));
        // Captured before the result arrives: the tabs answer it by installing a new WebViewClient
        // and loading the self page again.
        Object client = shadowOf(web).getWebViewClient();
        shadowOf(tabs.get()).receiveResult(toProfile.intent, DataManagerActivity.EDITACTIVITY, reply);
        // Runs the work the result posts to the main thread before the WebView is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("page set up and loaded again", client, shadowOf(web).getWebViewClient());
        assertEquals(selfUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void editorRefusesBlankTextAndCountsWhatIsLeft() {
        // The editor takes the field type and current value as extras; with one character, "王", 15
        // - 1 = 14 characters are left.
        Intent intent = new Intent(host, UpdateUserInfoActivity.class).putExtra("updateType", 3)
                .putExtra("updateValue", "王");
        UpdateUserInfoActivity editor = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
        assertEquals("你还可以输入14个字", text(editor, R.id.tv_count));
        EditText content = editor.findViewById(R.id.et_content);
        // Sixteen characters are typed but the field keeps 15, so input is capped at 15 and the
        // count reads 0.
        content.setText("一二三四五六七八九十一二三四五六");
        assertEquals(15, content.length());
        assertEquals("你还可以输入0个字", text(editor, R.id.tv_count));
        // Three spaces count as nothing: 15 - 0 = 15, so the count uses the trimmed text.
        content.setText("   ");
        assertEquals("你还可以输入15个字", text(editor, R.id.tv_count));
        editor.findViewById(R.id.titlebar_right).performClick();
        // Blank text is refused with a toast and the editor stays open.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void changesTheMobileWithTheSmsCaptcha() throws Exception {
        TestSupport.SmsInbox inbox = TestSupport.SmsInbox.install();
        ActivityController<DataManagerActivity> dm = Robolectric.buildActivity(DataManagerActivity.class).setup();
        // Waits until the profile has loaded with no mobile bound.
        TestSupport.waitFor(() -> dm.get().findViewById(R.id.dingtext).getVisibility() == View.VISIBLE);
        dm.get().findViewById(R.id.ll_mobile).performClick();
        ActivityController<BindMobileActivity> bindScreen = open(dm, BindMobileActivity.class);
        BindMobileActivity bind = bindScreen.get();
        String mobile = "13611112222";
        ((EditText) bind.findViewById(R.id.et_Bind_input_phone)).setText(mobile);
        // Asks the server to send a captcha; the button turns into a countdown ending in "秒重新获取".
        bind.findViewById(R.id.find_code).performClick();
        TestSupport.waitFor(() -> text(bind, R.id.find_code).endsWith("秒重新获取"));
        EditText code = bind.findViewById(R.id.et_Bind_code);
        // A wrong code first: the answer comes on a worker, so the test waits for the loading
        // dialog to close before reading the toast.
        code.setText("000000");
        bind.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitFor(() -> !BaseActivity.menuDialog.isShowing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        // The SMS the server sent to this number; once it is received, the screen fills the code
        // field from it by itself, which the next wait checks.
        String sms = server.lastSms(mobile);
        inbox.receive(sms);
        TestSupport.waitFor(() -> sms.contains(code.getText()));
        bind.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitFor(bind::isFinishing);
        // On success the bind screen returns the new mobile as the "value" extra.
        assertEquals(mobile, shadowOf(bind).getResultIntent().getStringExtra("value"));
        returnTo(dm, bind);
        assertEquals(mobile, text(dm.get(), R.id.tv_customer_mobile));
        assertEquals(View.GONE, dm.get().findViewById(R.id.dingtext).getVisibility());
        SkbCustomerUserInfo saved = serverUser();
        assertEquals(mobile, saved.getCustomerMobile());
        // The server record also has IsVaildMobile set to "1" after the captcha matched.
        assertEquals("1", saved.getIsVaildMobile());

        // Gone, the screen leaves no SMS observer behind, nor any worker.
        bindScreen.destroy();
        assertTrue(shadowOf(bind.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
        // Waits for the screen's worker threads, so none outlives the test.
        TestSupport.waitForWorkersToEnd();
    }

    @Test
    public void failedRequestsCloseTheDialogAndTellTheUser() {
        // Port 1 has nothing listening, so every request fails to connect; the property is
        // restored in finally so later tests reach AppServer again.
        System.setProperty("base_url", "http://127.0.0.1:1/"); // no server answers there
        try {
            // A failed save still finishes the editor and reports "修改失败！".
            Intent edit = new Intent(host, UpdateUserInfoActivity.class).putExtra("updateType", 2).putExtra("updateValue", "小王");
            UpdateUserInfoActivity editor = Robolectric.buildActivity(UpdateUserInfoActivity.class, edit).setup().get();
            editor.findViewById(R.id.titlebar_right).performClick();
            TestSupport.waitFor(editor::isFinishing);
            assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());

            BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
            ((EditText) bind.findViewById(R.id.et_Bind_input_phone)).setText("13611112222");
            ((EditText) bind.findViewById(R.id.et_Bind_code)).setText("123456");
            bind.findViewById(R.id.tv_sure).performClick();
            TestSupport.waitFor(() -> !BaseActivity.menuDialog.isShowing());
            // A request that cannot connect reports the same "验证码错误" as a wrong code, and the
            // screen stays open.
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(bind.isFinishing());

            ActivityController<DataManagerActivity> dm = Robolectric.buildActivity(DataManagerActivity.class).setup();
            // The profile's own load fails first, with "服务器访问失败！".
            TestSupport.waitFor(() -> "服务器访问失败！".equals(ShadowToast.getTextOfLatestToast()));
            // Starts the crop for a result directly, without the picker step.
            dm.get().startPhotoZoom(Uri.parse("content://media/external/images/media/7"));
            // Paused while the crop runs and resumed after its result, as the platform would; the
            // upload then fails with "图片url获取失败" and the dialog is closed.
            dm.pause();
            shadowOf(dm.get()).receiveResult(shadowOf(dm.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
            dm.resume();
            TestSupport.waitFor(() -> "图片url获取失败".equals(ShadowToast.getTextOfLatestToast()) && !BaseActivity.menuDialog.isShowing());
        } finally {
            System.setProperty("base_url", server.baseUrl());
        }
        TestSupport.waitForWorkersToEnd();
    }

    @Test
    public void loadingDialogShowsOnceAndNotOnAFinishingScreen() {
        Util.showProgressDialog(host, "正在加载中", true);
        assertTrue(BaseActivity.menuDialog.isShowing());
        // Not dismissed means the dialog was shown once, not closed and shown again.
        assertFalse("not closed and shown again", shadowOf(BaseActivity.menuDialog).hasBeenDismissed());
        // With true the dialog closes and the activity keeps running; with false, as on other, the
        // activity is also finished.
        BaseActivity.showProgressDialogClose(host, "正在加载中", true);
        assertFalse(BaseActivity.menuDialog.isShowing());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        BaseActivity.showProgressDialogClose(other, "正在加载中", false);
        assertTrue(other.isFinishing());
        assertFalse(BaseActivity.menuDialog.isShowing());
        // On a finishing host, showProgressDialog shows nothing.
        host.finish();
        Util.showProgressDialog(host, "正在加载中", true);
        assertFalse(BaseActivity.menuDialog.isShowing());
    }

    @Test
    public void uploadsAPickedAndCroppedPictureAsTheHead() throws Exception {
        ActivityController<DataManagerActivity> dm = Robolectric.buildActivity(DataManagerActivity.class).setup();
        DataManagerActivity screen = dm.get();
        // A non-empty nick name means the profile has loaded.
        TestSupport.waitFor(() -> !text(screen, R.id.tv_nick_name).isEmpty());
        screen.findViewById(R.id.ll_head).performClick();
        // The head row opens a dialog with a camera choice and a gallery choice, reached through
        // the dialog's window.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.camera_camera).performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled camera gives no data, so no crop is started.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled camera starts no crop", shadowOf(screen).getNextStartedActivityForResult());
        screen.findViewById(R.id.ll_head).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.camera_phone).performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The profile stays paused while the picker and the crop run; both results arrive before
        // it resumes.
        dm.pause();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The picked uri goes to the crop intent, started with request code 12.
        assertEquals(12, crop.requestCode);
        assertEquals(picture, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop returns its bitmap in the "data" extra, and that bitmap is uploaded.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        dm.resume();
        TestSupport.waitFor(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        String head = serverUser().getHeadUrl();
        // The upload is stored under File/Picture/ as digits plus ".jpg", and that url becomes the
        // user's head url.
        assertTrue(head, head.matches(Pattern.quote(server.baseUrl()) + "File/Picture/\\d+\\.jpg"));
        // A width of 300 shows that the cropped bitmap itself was uploaded.
        assertEquals("the cropped picture is the head", 300, ImageIO.read(new URL(head)).getWidth());
        // The back key finishes like the title back button, here with photoresult=1 in the result.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(DataManagerActivity.EDITACTIVITY, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("photoresult", -1));
        TestSupport.waitForWorkersToEnd();
    }

    /** Edits one row through UpdateUserInfoActivity, as a user does, and returns to the profile. */
    private void edit(ActivityController<DataManagerActivity> dm, int row, String title, String old, String value) {
        // The row click starts the editor for a result; open takes that intent.
        dm.get().findViewById(row).performClick();
        UpdateUserInfoActivity editor = open(dm, UpdateUserInfoActivity.class).get();
        assertEquals(title, text(editor, R.id.titlebar_title));
        EditText content = editor.findViewById(R.id.et_content);
        assertEquals(old, content.getText().toString());
        content.setText(value);
        // The count is 15 minus the length: "小王" leaves 15 - 2 = 13.
        assertEquals("你还可以输入" + (15 - value.length()) + "个字", text(editor, R.id.tv_count));
        editor.findViewById(R.id.titlebar_right).performClick();
        // The editor finishes only after the server has answered the save.
        TestSupport.waitFor(editor::isFinishing);
        returnTo(dm, editor);
    }

    /** Runs the screen that the profile started for a result; the profile is paused meanwhile. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<DataManagerActivity> dm, Class<T> type) {
        // Peek leaves the intent queued, so returnTo can take it with getNext and deliver the
        // result on it.
        Intent next = shadowOf(dm.get()).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        dm.pause();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The finished screen's result (1111 from the editors) reaches the profile, which resumes. */
    private static void returnTo(ActivityController<DataManagerActivity> dm, Activity child) {
        assertEquals(1111, shadowOf(child).getResultCode());
        // Consumes the intent that open peeked, so the queue is empty for the next screen.
        IntentForResult started = shadowOf(dm.get()).getNextStartedActivityForResult();
        // The child's result intent carries the edited value or mobile back to the profile.
        shadowOf(dm.get()).receiveResult(started.intent, 1111, shadowOf(child).getResultIntent());
        dm.resume();
    }

    private SkbCustomerUserInfo serverUser() throws Exception {
        // A network read, so it runs on a worker; it fetches the record of the customer logged in
        // on host.
        return TestSupport.onWorker(() -> new SkbCustomerUserInfo().getSkbCustomerUserInfo(host));
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
