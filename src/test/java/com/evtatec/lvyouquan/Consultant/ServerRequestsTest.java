/*
 * Calls the app's request classes directly against AppServer, each one on a worker through
 * TestSupport.onWorker, with a MainActivity as the Context. One test walks a customer through
 * consultant binding, phone binding, page and profile reads, a profile update, a picture upload, a
 * product page, an update check and a business login, checking each answer. It relies on Login
 * having stored the customer id in MySettings for the later calls. The other tests check that
 * server error messages reach the caller or a toast, and that an answer which is not JSON yields
 * null.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantPhone;
import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.javabean.ConsultantInfo;
import com.evtatec.lvyouquan.Consultant.javabean.GetConsultantInfo;
import com.evtatec.lvyouquan.Consultant.javabean.LoginResult;
import com.evtatec.lvyouquan.Consultant.javabean.PageShareInfo;
import com.evtatec.lvyouquan.Consultant.javabean.SkbCustomerUserInfo;
import com.evtatec.lvyouquan.Consultant.javabean.UpdataCheck;
import com.evtatec.lvyouquan.Consultant.javabean.UploadPicture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** The app's request classes against the server replacement, called from a screen's worker thread. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
    private AppServer server;
    private Activity act;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // The "login" extra is "1"; the activity only serves as the Context for the requests.
        act = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "1")).setup().get();
    }

    @Test
    public void customersWholeLifeThroughTheRequestClasses() throws Exception {
        String base = server.baseUrl();
        BindConsultantApp bound = TestSupport.onWorker(() -> new BindConsultantApp().Login(act, AppServer.CONSULTANT2_MOBILE));
        // The ids are joined so that one assertion shows all three on failure.
        assertEquals(AppServer.CONSULTANT2_APP_USER_ID + "/" + AppServer.CONSULTANT2_SKB_ID + "/" + AppServer.CONSULTANT2_SKB_TYPE,
                bound.getAppUserID() + "/" + bound.getSkbID() + "/" + bound.getSkbType());
        String customer = bound.getAppSkbUserId();
        // Login stores the customer id, and the later requests use it.
        assertEquals(customer, MySettings.getAppUserID(act));

        String mobile = "13612345678";
        // Bind with 5 has the server send a captcha by SMS to the number.
        assertEquals("1", TestSupport.onWorker(() -> new BindConsultantPhone().Bind(act, mobile, 5)).getIsSuccess());
        // Removing every non-digit from the SMS leaves the captcha.
        String captcha = server.lastSms(mobile).replaceAll("\\D", "");
        assertEquals(customer, TestSupport.onWorker(() -> new BindConsultantPhone().BindPhone(act, mobile, captcha)).getAppSkbUserId());

        GetConsultantInfo info = TestSupport.onWorker(() -> new GetConsultantInfo().Login(act));
        assertEquals(base + "Page/1002/Home " + AppServer.CONSULTANT2_NAME, info.getConsultantUrl() + " " + info.getConsultantName());
        ConsultantInfo pages = TestSupport.onWorker(() -> new ConsultantInfo().getConsultantInfo(act));
        assertEquals(base + "Page/1002/TeJia", pages.getConsultantTeJiaUrl());
        // getConsultantInfo also stores the page urls, which MySettings then returns.
        assertEquals(base + "Page/1002/Self", MySettings.getConsultantInfo(act).getConsultantSelfUrl());

        SkbCustomerUserInfo user = TestSupport.onWorker(() -> new SkbCustomerUserInfo().getSkbCustomerUserInfo(act));
        // The mobile bound above is now on the record with IsVaildMobile "1".
        assertEquals(mobile + " 1", user.getCustomerMobile() + " " + user.getIsVaildMobile());
        assertEquals("小明", TestSupport.onWorker(() -> new SkbCustomerUserInfo().updateSkbCustomerUserInfo(act, 2, "小明")).getNickName());
        // Any bytes will do; the server only needs valid Base64 to store a picture.
        String picture = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3});
        // Stripping the digits and ".jpg" leaves the fixed File/Picture/ prefix.
        assertEquals(base + "File/Picture/", TestSupport.onWorker(() -> new UploadPicture().UploadFilePic(act, picture, "1"))
                .getPicUrl().replaceAll("\\d+\\.jpg$", ""));

        // PageShareInfo returns raw JSON; for the product path it gives PageType 2 and the product
        // id.
        JsonObject page = parse(TestSupport.onWorker(() -> new PageShareInfo().product(act, base + AppServer.PRODUCT_PATH)));
        assertEquals("2 " + AppServer.PRODUCT_ID, page.get("PageType").getAsString() + " " + page.get("ProductID").getAsString());
        JsonObject update = parse(TestSupport.onWorker(() -> new UpdataCheck().Updata(act))).getAsJsonObject("NewVersion");
        assertEquals(AppServer.LATEST_VERSION + " 1", update.get("VersionCode").getAsString() + " " + update.get("IsHaveNewVersion"));

        // The business login has two steps: mobile and password first, then the ids from that
        // answer to bind.
        LoginResult login = TestSupport.onWorker(() -> new LoginResult().Login(act, AppServer.BUSINESS_MOBILE, AppServer.BUSINESS_PASSWORD));
        assertEquals(AppServer.BUSINESS_APP_USER_ID, login.getAppUserID());
        LoginResult binding = TestSupport.onWorker(() -> new LoginResult().Login(act, login.getAppUserID(), login.getBusinessID(),
                login.getDistributionID(), login.getLoginType()));
        assertEquals("1 " + AppServer.BUSINESS_SHOW_NAME, binding.getIsSuccess() + " " + binding.getShowName());
    }

    @Test
    public void errorAnswersReachTheCaller() throws Exception {
        // An unknown mobile shows a toast, leaves IsSuccess as "" and stores no id.
        BindConsultantApp noConsultant = TestSupport.onWorker(() -> new BindConsultantApp().Login(act, "13511112222"));
        assertEquals("未找到该手机号的顾问", ShadowToast.getTextOfLatestToast());
        assertEquals("", noConsultant.getIsSuccess());
        assertNull(MySettings.getAppUserID(act));
        // With no bound user, the request still returns an object, with a null url, and the
        // server's message is toasted.
        assertNull(TestSupport.onWorker(() -> new GetConsultantInfo().Login(act)).getConsultantUrl());
        assertEquals("用户不存在，请先绑定顾问", ShadowToast.getTextOfLatestToast());
        // "@@" is not Base64, so the server refuses the picture.
        assertEquals("图片数据格式错误", TestSupport.onWorker(() -> new UploadPicture().UploadFilePic(act, "@@", "1")).getErrorMsg());
        assertEquals("未知页面", parse(TestSupport.onWorker(() -> new PageShareInfo().product(act, "http://x/nothing"))).get("ErrorMsg").getAsString());
        assertEquals("手机号或密码错误", TestSupport.onWorker(() -> new LoginResult().Login(act, AppServer.BUSINESS_MOBILE, "wrong")).getErrorMsg());
        // A refused business login also shows the generic failure toast.
        assertEquals("服务器访问失败", ShadowToast.getTextOfLatestToast());
        assertEquals("商家账号信息不匹配",
                TestSupport.onWorker(() -> new LoginResult().Login(act, AppServer.BUSINESS_APP_USER_ID, "1", "2", "3")).getErrorMsg());
    }

    @Test
    public void answerThatIsNotJsonGivesNoResult() throws Exception {
        // Port 0 lets the OS pick a free port, read back through getAddress.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            // The request body is drained before the reply is sent.
            ex.getRequestBody().readAllBytes();
            byte[] page = "<html>服务器维护中</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        down.start();
        String downUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        System.setProperty("base_url", downUrl);
        try {
            assertNull(TestSupport.onWorker(() -> new GetConsultantInfo().Login(act)));
            // Protocol.base_url follows the system property.
            assertEquals(downUrl, Protocol.base_url);
            assertEquals("服务器访问失败", ShadowToast.getTextOfLatestToast());
            // A failed login returns null and stores no user id.
            assertNull(TestSupport.onWorker(() -> new BindConsultantApp().Login(act, AppServer.CONSULTANT_MOBILE)));
            assertNull(MySettings.getAppUserID(act));
            assertNull(TestSupport.onWorker(() -> new SkbCustomerUserInfo().getSkbCustomerUserInfo(act)));
        } finally {
            // Restored in finally, so later tests reach AppServer even if an assertion fails.
            System.setProperty("base_url", server.baseUrl());
            down.stop(0);
        }
    }

    private static JsonObject parse(String json) {
        // Throws if the text is not a JSON object.
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
