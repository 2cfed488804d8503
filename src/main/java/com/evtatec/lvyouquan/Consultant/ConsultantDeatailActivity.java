/*
 * Shows a web page in a WebView, adds app and user tags to its URL and user agent, and builds a
 * share popup from page data fetched off the main thread. onCreate loads the start URL, and
 * MyWebViewClient calls threadData again on each finished page. threadData's worker thread posts a
 * parsed PageShareInfo to handler, which turns its share info into a ProductList and a
 * ProductShare that the right title-bar button shows. On KitKat and later, going back first asks
 * the page script goBackForApp(). DemoJavaScriptInterface is exposed to script as "controller"
 * only when Util.isAppPage accepts the start URL, and it can open the profile editor or start a
 * chat, logging into the chat server first if needed.
 */
package com.evtatec.lvyouquan.Consultant;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.CommonUtils;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Toolbar;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.javabean.ConsultantInfo;
import com.evtatec.lvyouquan.Consultant.javabean.OpenIMType;
import com.evtatec.lvyouquan.Consultant.javabean.PageShareInfo;
import com.evtatec.lvyouquan.Consultant.javabean.ProductList;
import com.evtatec.lvyouquan.Consultant.javabean.ShareInfo;
import com.evtatec.share.ProductShare;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConsultantDeatailActivity extends BaseActivity {
    /**
     * Minimum time in milliseconds the already-logged-in chat path takes before it opens the chat,
     * counting load time. If loading takes 500 ms, the thread sleeps 1500 more; if it takes 2500
     * ms, it does not sleep.
     */
    private static final int sleepTime = 2000;
    public static int count = 0;
    private static Handler mHandler = new Handler();
    private WebView consultant_webview;
    private ImageView titlebar_right_bt, titlebar_back_btn;
    private TextView titlebar_close_btn, titlebar_title;
    private Intent intent;
    private boolean isfalg;
    /**
     * Start URL from the "Url" extra, with the app query suffix added. The handler reads it when
     * it fills ProductList, and shouldOverrideUrlLoading appends to it.
     */
    private String Url;
    private Toolbar toolbar;
    /**
     * Stays null until handler gets a successful page result, and the right title-bar button
     * checks it before showing the popup. Each later result replaces it.
     */
    private ProductShare mProductShare;
    private PageShareInfo page;
    /**
     * Static handle to the most recently created instance. onDestroy clears it only if it still
     * points to the instance being destroyed, so an older screen closing does not wipe a newer
     * one.
     */
    public static  ConsultantDeatailActivity consultantDeatailActivity;
    /**
     * Last non-empty digit run found in a type "2" share description. It is kept across messages,
     * so a description with no digits reuses the previous value, which is null at first.
     */
    private String price;
    /**
     * Set once any finished page URL contains "/LuckMoney/Index" and never reset in this class.
     * While it is set, back steps the page history twice and then finishes.
     */
    private  boolean isbig= false;
    public  LinearLayout  llTips;
    ConsultantInfo consultantInfo;
    ProgressDialog pd;
    /**
     * Becomes false when the user cancels the login dialog. The login callbacks read it to decide
     * whether to carry on or show an error.
     */
    private boolean progressShow;
    /**
     * Chat credentials, read once in onCreate from the saved login result. A later change to the
     * login result is not seen by this screen.
     */
    private String currentUsername;
    private String currentPassword;

    @Override
    @SuppressLint({"JavascriptInterface", "NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultant_detail);
        getRefresh(this);
        consultantDeatailActivity =this;
        consultantInfo = MySettings.getConsultantInfo(myActivity);
        // Username and password come from the same login result. They are used only by
        // LYGWAPP_OpenCustomIM when the chat client is not logged in yet.
        currentUsername = MySettings.getLoginResult(myActivity).getAppSkbUserId();
        currentPassword = MySettings.getLoginResult(myActivity).getEasemobPwd();
        consultant_webview = (WebView) findViewById(R.id.consultant_webview);
        titlebar_right_bt = (ImageView) findViewById(R.id.titlebar_right_bt);

        titlebar_back_btn = (ImageView) findViewById(R.id.titlebar_back_btn);
        titlebar_close_btn = (TextView) findViewById(R.id.titlebar_close_btn);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        intent = getIntent();
        // The extra's only effect on behaviour is at the end of onCreate, where a false value
        // starts an extra share-info fetch.
        isfalg = intent.getBooleanExtra("isfalg", false);
        if (isfalg) {

            titlebar_back_btn.setVisibility(View.VISIBLE);
            titlebar_close_btn.setVisibility(View.VISIBLE);
        } else {
            titlebar_back_btn.setVisibility(View.VISIBLE);
            titlebar_close_btn.setVisibility(View.VISIBLE);
        }
        titlebar_back_btn.setImageResource(R.drawable.goback);
        titlebar_back_btn.setOnClickListener(onClickListener);
        titlebar_right_bt.setOnClickListener(onClickListener);
        titlebar_close_btn.setOnClickListener(onClickListener);
        ShareSDK.initSDK(myActivity);
        Url = intent.getStringExtra("Url");
        // With a blank URL, no WebView settings, client or bridge are set up and nothing is
        // loaded.
        if (!StringUtil.isBlank(Url)) {
            StringBuffer sb = new StringBuffer();
            // The separator depends on whether the URL already has a query. For example, "/p?id=3"
            // gets "&isfromgwapp=..." while "/p" gets "?isfromgwapp=...".
            if (Url.contains("?")) {
                // The suffix is added only when the app user ID is non-null and non-empty;
                // otherwise the URL is loaded unchanged.
                if (MySettings.getAppUserID(myActivity) != null&& !MySettings.getAppUserID(myActivity).equals("")) {
                    sb.append("&isfromgwapp="+ Protocol.isapp+ "&apptype="+ Protocol.MobileType+ "&version="+ Util.getVersionName(myActivity)+ "&gwappuid="+ MySettings.getAppUserID(myActivity));
                }
            } else {
                if (MySettings.getAppUserID(myActivity) != null&& !MySettings.getAppUserID(myActivity).equals("")) {
                    sb.append("?isfromgwapp=" + Protocol.isapp + "&apptype=" + Protocol.MobileType+ "&version="+ Util.getVersionName(myActivity) + "&gwappuid="+ MySettings.getAppUserID(myActivity));
                }
            }
            Url += sb.toString();
            System.out.println("Url========" + Url);
            consultant_webview.getSettings().setJavaScriptEnabled(true);
            consultant_webview.setWebViewClient(new MyWebViewClient());
            consultant_webview.setDownloadListener(new MyWebViewDownLoadListener());
            // 将Java对象映射为JS中的controller对象
            if (Util.isAppPage(myActivity, Url)) {
                consultant_webview.addJavascriptInterface(new DemoJavaScriptInterface(), "controller");
            }
            // KitKat and later build the agent from the platform default, with the version after
            // "_v_", e.g. "(android_consultantapp_v_1.2_gwappuid=7_)". Older versions extend the
            // current agent with the version right after "v", e.g.
            // "(android_consultantapp_v1.2_gwappuid=7_)".
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                consultant_webview.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(myActivity) + "(android_consultantapp_v"+ "_"+ Util.getVersionName(myActivity) + "_gwappuid="+ MySettings.getAppUserID(myActivity)+"_)");
            } else {
                consultant_webview.getSettings().setUserAgentString(consultant_webview.getSettings().getUserAgentString()+"(android_consultantapp_v"+Util.getVersionName(myActivity)+"_gwappuid="+ MySettings.getAppUserID(myActivity)+"_)");
            }
            // Loading fires onPageStarted and onPageFinished, and onPageFinished calls threadData
            // for the page as loaded.
            consultant_webview.loadUrl(Url);
            // When isfalg is false, share info is fetched both here and from onPageFinished. The
            // handler keeps whichever successful reply arrives last.
            if (!isfalg) {
                threadData(Url);
            }
        }
    }

    /**
     * Fetches share data for url on a new thread with PageShareInfo.product and parses the JSON.
     * It posts what 0 to handler only when isSuccess is "1". A null page, a blank isSuccess or any
     * other value sends nothing, and the previous share popup stays.
     */
    public void threadData(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker thread its own looper.
                Looper.prepare();
                String result = new PageShareInfo().product(myActivity, url);
                // 每次加载的结果随自己的消息交给主线程：几次加载可能同时进行
                PageShareInfo page = GsonUtil.create().fromJson(result, PageShareInfo.class);
                if (page != null && !StringUtil.isBlank(page.getIsSuccess())) {
                    if (page.getIsSuccess().equals("1")) {
                        handler.sendMessage(handler.obtainMessage(0, page));
                    }
                }
                // Because quitSafely is requested before loop(), loop() returns once the queue is
                // empty and the thread ends.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Created by the field initializer on the main thread, so handleMessage runs there. That lets
     * it build UI objects such as ProductShare from the worker's result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Closes the loading dialog that Util shows from onPageStarted.
                    Util.dismissDialog();
                    page = (PageShareInfo) msg.obj;
                    // The page type decides how ProductList is filled. A blank or unknown type
                    // leaves the existing mProductShare as it is.
                    if (!StringUtil.isBlank(page.getPageType())) {
                        if (page.getPageType().equals("2")) {
                            // The share info is written to JSON and read back to turn it into a
                            // ShareInfo object.
                            String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
                            ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
                            // "\d*" also matches the empty string between characters, so the loop
                            // runs at every position and rebuilds ProductShare each time. For
                            // "ab12c" it finds "", "", "12", "" and "". Price becomes "12" from
                            // the third match on, and the last ProductShare built carries "12".
                            String regex = "\\d*";
                            Pattern p = Pattern.compile(regex);
                            Matcher m = p.matcher(shareInfo.getDesc());
                            while (m.find()) {
                                if (!"".equals(m.group())) {
                                    price = m.group();
                                }
                                ProductList productList = new ProductList();
                                productList.setLinkUrl(Url);
                                productList.setPersonPrice(price);
                                productList.setName(shareInfo.getTitle());
                                productList.setLinkUrl(shareInfo.getUrl());
                                productList.setPicUrl(shareInfo.getPic());
                                // The third argument is the WebView's current URL at the moment
                                // the message is handled. That may differ from the URL whose share
                                // info was fetched.
                                mProductShare = new ProductShare(myActivity, productList, consultant_webview.getUrl());
                            }
                        } else if (page.getPageType().equals("5")) {
                            String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
                            ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
                            ProductList productList = new ProductList();
                            productList.setLinkUrl(Url);
                            productList.setPersonPrice(shareInfo.getDesc());
                            productList.setName(shareInfo.getTitle());
                            productList.setLinkUrl(shareInfo.getUrl());
                            productList.setPicUrl(shareInfo.getPic());
                            mProductShare = new ProductShare(myActivity, productList, consultant_webview.getUrl());
                        } else if (page.getPageType().equals("4")) {
                            String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
                            ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
                            ProductList productList = new ProductList();
                            productList.setLinkUrl(Url);
                            productList.setPersonPrice(shareInfo.getDesc());
                            productList.setName(shareInfo.getTitle());
                            productList.setLinkUrl(shareInfo.getUrl());
                            productList.setPicUrl(shareInfo.getPic());
                            mProductShare = new ProductShare(myActivity, productList, consultant_webview.getUrl());
                        } else if (page.getPageType().equals("3")) {
                            String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
                            ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
                            ProductList productList = new ProductList();
                            productList.setLinkUrl(Url);
                            productList.setPersonPrice(shareInfo.getDesc());
                            productList.setName(shareInfo.getTitle());
                            productList.setLinkUrl(shareInfo.getUrl());
                            productList.setPicUrl(shareInfo.getPic());
                            mProductShare = new ProductShare(myActivity, productList, consultant_webview.getUrl());
                        } else if (page.getPageType().equals("1")) {
                            String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
                            ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
                            ProductList productList = new ProductList();
                            productList.setLinkUrl(Url);
                            productList.setPersonPrice(shareInfo.getDesc());
                            productList.setName(shareInfo.getTitle());
                            productList.setLinkUrl(shareInfo.getUrl());
                            productList.setPicUrl(shareInfo.getPic());
                            mProductShare = new ProductShare(myActivity, productList, consultant_webview.getUrl());
                        } else if (page.getPageType().equals("9")) {
                            // Type "9" puts fixed text in the price field instead of the
                            // description and never sets the Url link.
                            String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
                            ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
                            ProductList productList = new ProductList();
                            productList.setPersonPrice("出团通知书");
                            productList.setName(shareInfo.getTitle());
                            productList.setLinkUrl(shareInfo.getUrl());
                            productList.setPicUrl(shareInfo.getPic());
                            mProductShare = new ProductShare(myActivity, productList, consultant_webview.getUrl());
                        } else if (page.getPageType().equals("0")) {
                            String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
                            ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
                            ProductList productList = new ProductList();
                            productList.setLinkUrl(Url);
                            productList.setPersonPrice(shareInfo.getDesc());
                            productList.setName(shareInfo.getTitle());
                            productList.setLinkUrl(shareInfo.getUrl());
                            productList.setPicUrl(shareInfo.getPic());
                            mProductShare = new ProductShare(myActivity, productList, consultant_webview.getUrl());
                        }
                    }
                    break;
            }
        }
    };

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This branch runs only when the requested url lacks the isfromgwapp marker. The
            // separator is chosen from the Url field, with the same user-ID rule as in onCreate.
            if (!url.contains("isfromgwapp")) {
                StringBuffer sb = new StringBuffer();
                if (Url.contains("?")) {
                    if (MySettings.getAppUserID(myActivity) != null&& !MySettings.getAppUserID(myActivity).equals("")) {
                        sb.append("&isfromgwapp=" + Protocol.isapp + "&apptype=" + Protocol.MobileType
                                + "&version=" + Util.getVersionName(myActivity)
                                + "&gwappuid=" + MySettings.getAppUserID(myActivity));
                    }
                } else {
                    if (MySettings.getAppUserID(myActivity) != null&& !MySettings.getAppUserID(myActivity).equals("")) {
                        sb.append("?isfromgwapp=" + Protocol.isapp + "&apptype=" + Protocol.MobileType+ "&version=" + Util.getVersionName(myActivity)+ "&gwappuid=" + MySettings.getAppUserID(myActivity));
                    }
                }
                Url += sb.toString();
            }
            System.out.println("Url0000000=====" + Url);
            // Returning true stops the WebView from loading tel: links and hands them to the
            // dialer instead.
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                myActivity.startActivity(intent);
                return true;
            }
            // 其他网站的页面交给浏览器打开，不在带 controller 接口的页面里打开
            if (!Util.isAppPage(myActivity, url)) {
                myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // False lets the WebView load app pages itself, so they keep this client and the
            // JavaScript settings.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A loading dialog appears on every page start. It is closed in onPageFinished, or by
            // the handler when share info arrives.
            Util.showProgressDialog(myActivity,"正在加载中",true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                 // evaluateJavascript needs KitKat, so on older versions the share button keeps
                 // whatever visibility it already has.
                 jsAppIsShowShareBtn(consultant_webview);
            }
            if (!StringUtil.isBlank(url)) {
                if(url.contains("/App/Article")){
                    titlebar_right_bt.setVisibility(View.GONE);
                }
            }

            if (!StringUtil.isBlank(url)) {
                if(url.contains("/LuckMoney/Index")){
                    isbig =true;
                }
            }
            // Reaching a URL containing "source=m_product_detail" closes this screen.
            if(url.contains("source=m_product_detail")){
                myActivity.finish();
            }

            Util.dismissDialog();
            // A fetch runs for every finished page. URLs containing "Product", which includes
            // every "ProductDetail" URL, start a second fetch a few lines below.
            threadData(url);
            // Turns image loading back on if it was off. Network images are unblocked at the end
            // of the method as well.
            if (!consultant_webview.getSettings().getLoadsImagesAutomatically()) {
                consultant_webview.getSettings().setLoadsImagesAutomatically(true);
            }
            if (url.contains("ProductDetail") || url.contains("Product")) {
                titlebar_title.setText("产品详情");
                threadData(url);
            }
            consultant_webview.getSettings().setBlockNetworkImage(false);

            super.onPageFinished(view, url);
        }

    }

    //监听下载

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not saved by the app. The URL goes to any app that handles ACTION_VIEW
            // for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_back_btn:
                    // Two history steps followed by finish, so the screen closes whether or not
                    // there is history to go back through.
                    if(isbig){
                        consultant_webview.goBack();
                        consultant_webview.goBack();
                        myActivity.finish();
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // On KitKat and later the page script decides whether to close. Older
                            // versions close at once.
                            testAppIsShowShareWhenBack(consultant_webview);
                        } else {
                            myActivity.finish();
                        }
                    }

                    break;
                case R.id.titlebar_right_bt:
                    // The popup opens only after handler has built a share object for some page.
                    // Until then the tap does nothing.
                    if (mProductShare != null && !mProductShare.equals("")) {
                        // The inflated layout serves only as the parent view that anchors the
                        // popup to the bottom of the window.
                        View parent = View.inflate(myActivity,R.layout.product_detail, null);
                        mProductShare.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case R.id.titlebar_close_btn:
                    myActivity.finish();
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        getRefresh(this);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Only clears the static handle if it still refers to this instance.
        if (consultantDeatailActivity == this) {
            consultantDeatailActivity = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows the same rules as the title-bar back button. Returning true
        // consumes the key, so the system never finishes the screen on its own.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(isbig){
                consultant_webview.goBack();
                consultant_webview.goBack();
                myActivity.finish();
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    testAppIsShowShareWhenBack(consultant_webview);
                } else {
                    myActivity.finish();
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
     @SuppressLint("NewApi")
     private void testAppIsShowShareWhenBack(final WebView webView) {
         String js = "goBackForApp()";
         webView.evaluateJavascript(js, new android.webkit.ValueCallback<String>() {
             @Override
             public void onReceiveValue(String value) {
                 if (!StringUtil.isBlank(value)) {
                     if (!value.equals("0")) {// 0 不能返回上一步， 1 可以返回到上一步
                         if (value.equals("1")) {
                             myActivity.finish();
                         }
                     }
                 } else {
                     if (webView.canGoBack())
                         webView.goBack();
                     else
                         myActivity.finish();
                 }
             }
         });
     }

    @JavascriptInterface
    @SuppressLint("NewApi")
    private void jsAppIsShowShareBtn(final WebView webView) {
        String js = "APPLygwIsShowsharebtn()";
        webView.evaluateJavascript(js, new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.e("ssss", "sssssssssss : " + value);
                if (!StringUtil.isBlank(value)) {// 0 不显示， 1 显示
                    if (value.equals("1")) {
                        titlebar_right_bt.setVisibility(View.VISIBLE);
                    } else if (value.equals("0")) {
                        titlebar_right_bt.setVisibility(View.GONE);
                    }

                }
            }
        });
    }


    public class DemoJavaScriptInterface {
        @JavascriptInterface
        public void OpenConsulantEdit() {
            Intent intent = new Intent(myActivity, DataManagerActivity.class);
            myActivity.startActivity(intent);
        }

        @JavascriptInterface
        public void LYQSKBAPP_OpenCardScanning_CallBack(int succeed, String strResult) {


        }
        @JavascriptInterface
        public void goBackForLast() {
            consultant_webview.goBack();
        }
        @JavascriptInterface
        public void goBackForApp(){

        }

        @JavascriptInterface
        public void LYGWAPP_OpenCustomIM(String message) {
            OpenIMType op;
            try {
                op = GsonUtil.create().fromJson(message, OpenIMType.class);
                if (PPKHXSDKHelper.getInstance().isLogined()) {
                    progressShow = true;
                    // This path stores the dialog in the pd field, while the login path below uses
                    // a local final dialog of the same name.
                    pd= new  ProgressDialog(myActivity);
                    pd.setCanceledOnTouchOutside(false);
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressShow = false;
                        }
                    });
                    pd.setMessage(getString(R.string.Is_landing));
                    pd.show();
                    new Thread(new Runnable() {
                        public void run() {
                            // Elapsed load time is measured so that the total wait before opening
                            // the chat is at least sleepTime.
                            long start = System.currentTimeMillis();
                            // 加载所有本地群和会话
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();
                            long costTime = System.currentTimeMillis() - start;
                            //等待sleeptime时长
                            if (sleepTime - costTime > 0) {
                                try {
                                    Thread.sleep(sleepTime - costTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Intent intent = new Intent(myActivity, ChatActivity.class);
                            intent.putExtra("userId", op.getReceiveId());
                            // The consultant name from settings is passed as the username extra,
                            // while the receiveId from the page script is passed as userId.
                            intent.putExtra("username", consultantInfo.getConsultantName());
                            if (pd.isShowing())
                                pd.dismiss();
                            myActivity.startActivity(intent);
                            Util.dismissDialog();
                        }
                    }).start();
                } else {
                    // Without a network connection, a toast is shown and no dialog or login is
                    // started.
                    if (!CommonUtils.isNetWorkConnected(myActivity)) {
                        Toast.makeText(myActivity, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    progressShow = true;
                    final ProgressDialog pd = new ProgressDialog(myActivity);
                    pd.setCanceledOnTouchOutside(false);
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressShow = false;
                        }
                    });
                    pd.setMessage(getString(R.string.Is_landing));
                    pd.show();
                    // 调用sdk登陆方法登陆聊天服务器
                    EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            // If the user cancelled the dialog, the login still succeeds but no
                            // chat is opened.
                            if (!progressShow) {
                                return;
                            }
                            // 登陆成功，保存用户名密码
                            ApplicationView.getInstance().setUserName(currentUsername);
                            ApplicationView.getInstance().setPassword(currentPassword);
                            // If loading fails, the user is logged out again on the main thread,
                            // shown a failure toast, and the method returns so no chat opens.
                            try {
                                // 加载所有本地群和会话
                                EMGroupManager.getInstance().loadAllGroups();
                                EMChatManager.getInstance().loadAllConversations();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 加载失败，退出登录并提示
                                myActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.dismiss();
                                        PPKHXSDKHelper.getInstance().logout(true, null);
                                        Toast.makeText(myActivity, R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            // 更新当前用户的nickname
                            boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(ApplicationView.currentUserNick.trim());
                            if (!updatenick) {
                                Log.e("LoginActivity", "update current user nick fail");
                            }
                            if (pd.isShowing())
                                pd.dismiss();
                            Intent intent = new Intent(myActivity, ChatActivity.class);
                            intent.putExtra("userId", op.getReceiveId());
                            intent.putExtra("username", consultantInfo.getConsultantName());
                            myActivity.startActivity(intent);
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, final String message) {
                            // An error toast with the server's message is shown only if the dialog
                            // was not cancelled, and it is posted to the main thread because the
                            // callback runs elsewhere.
                            if (progressShow) {
                                myActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.dismiss();
                                        Toast.makeText(myActivity, getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


}
