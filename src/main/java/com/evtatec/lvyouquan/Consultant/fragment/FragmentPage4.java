/*
 * Shows a web page in a WebView and builds a share popup for the same URL. Before loading, it adds
 * the app version and stored app user id to the URL and user agent. onCreateView wires the views,
 * loads the page, starts a worker thread that fetches share data, and reads the stored login data.
 * The worker stores the parsed PageShareInfo in the page field and signals the main-thread
 * handler, which turns it into the ProductShare that the title-bar share buttons show. The
 * title-bar back button opens ChatActivity, logging in to the chat SDK first when needed.
 */
package com.evtatec.lvyouquan.Consultant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.evtatec.lvyouquan.Consultant.ApplicationView;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.ChatActivity;
import com.evtatec.lvyouquan.Consultant.ConsultantDeatailActivity;
import com.evtatec.lvyouquan.Consultant.DataManagerActivity;
import com.evtatec.lvyouquan.Consultant.PPKHXSDKHelper;
import com.evtatec.lvyouquan.Consultant.R;
import com.evtatec.lvyouquan.Consultant.Util.CommonUtils;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.javabean.ConsultantInfo;
import com.evtatec.lvyouquan.Consultant.javabean.PageShareInfo;
import com.evtatec.lvyouquan.Consultant.javabean.ProductList;
import com.evtatec.lvyouquan.Consultant.javabean.ShareInfo;
import com.evtatec.share.ProductShare;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "JavascriptInterface", "NewApi" })
public class FragmentPage4 extends Fragment {
	// Set in onAttach and used by listeners, worker threads, the handler and the JS interface.
	private Activity mActivity;
	// Minimum time in milliseconds that the logged-in branch keeps its dialog up; if loading takes
	// 500 ms, the thread sleeps another 1500 ms.
	private static final int sleepTime = 2000;
	// One listener serves all four title-bar views and picks the action by view id.
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_back_btn:
				// Already logged in to the chat SDK, so only local groups and conversations are
				// loaded before ChatActivity opens.
				if (PPKHXSDKHelper.getInstance().isLogined()) {
					// 已登录：显示进度框，加载会话后进入聊天
					// The dialog is shown here, while the loading below runs on its own thread, so
					// the click returns at once.
					progressShow = true;
					pd = new ProgressDialog(mActivity);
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
						@Override
						public void run() {
							long start = System.currentTimeMillis();
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							long costTime = System.currentTimeMillis() - start;
							if (sleepTime - costTime > 0) {
								try {
									Thread.sleep(sleepTime - costTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Both extras come from bindConsultantApp and consultantInfo, which
							// onCreateView fills, so this branch needs onCreateView to have run.
							Intent intent = new Intent(mActivity, ChatActivity.class);
							intent.putExtra("userId", bindConsultantApp.getAppUserID());
							intent.putExtra("username", consultantInfo.getConsultantName());
							// This pd is the field assigned above, not the local dialog used in the
							// login branch below.
							if (pd.isShowing()) {
								pd.dismiss();
							}
							mActivity.startActivity(intent);
							// Closes the shared loading dialog from Util.showProgressDialog, which
							// is separate from pd.
							Util.dismissDialog();
						}
					}).start();
					break;
				}
				// The network check is made only before logging in; the logged-in branch loads
				// local data and needs no connection.
				if (!CommonUtils.isNetWorkConnected(mActivity)) {
					Toast.makeText(mActivity, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
					break;
				}
				// 未登录：先登录环信再进入聊天
				progressShow = true;
				// This local final dialog shadows the pd field, so the login callbacks below close
				// this dialog and not the field's.
				final ProgressDialog pd = new ProgressDialog(mActivity);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				pd.setMessage(getString(R.string.Is_landing));
				pd.show();
				// The credentials are the chat user id and password that onCreateView read from
				// the stored login result.
				EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
					@Override
					public void onSuccess() {
						// progressShow turns false when the user cancels the dialog, and a later
						// success then opens no chat.
						if (progressShow) {
							ApplicationView.getInstance().setUserName(currentUsername);
							ApplicationView.getInstance().setPassword(currentPassword);
							// If loading groups or conversations throws, the session is logged out
							// and a toast is shown on the UI thread before returning.
							try {
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pd.dismiss();
										PPKHXSDKHelper.getInstance().logout(true, null);
										Toast.makeText(mActivity, R.string.login_failure_failed, Toast.LENGTH_LONG).show();
									}
								});
								return;
							}
							// A failed nickname update is only logged and does not stop the chat
							// from opening.
							boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
									ApplicationView.currentUserNick.trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
							if (pd.isShowing()) {
								pd.dismiss();
							}
							Intent intent = new Intent(mActivity, ChatActivity.class);
							intent.putExtra("userId", bindConsultantApp.getAppUserID());
							intent.putExtra("username", consultantInfo.getConsultantName());
							mActivity.startActivity(intent);
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						// As with success, nothing is shown when the user has already cancelled
						// the dialog.
						if (progressShow) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(mActivity, getString(R.string.Login_failed) + message,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				break;
			// Logs an analytics event with the map from onCreateView. The popup shows only after
			// the handler has built mProductShare, so clicks before the share data arrives do
			// nothing.
			case R.id.titlebar_right_bt:
				MobclickAgent.onEvent(mActivity, "FragmentPage4_titlebar_right_bt", map);
				if (mProductShare != null && !mProductShare.equals("")) {
					// The popup is anchored to a newly inflated product_detail view and placed at
					// the bottom of the screen.
					mProductShare.showAtLocation(View.inflate(mActivity, R.layout.product_detail, null), Gravity.BOTTOM, 0, 0);
				}
				break;
			// Same popup as the other share button, but no analytics event is sent.
			case R.id.titlebar_right_bt_title:
				if (mProductShare != null && !mProductShare.equals("")) {
					mProductShare.showAtLocation(View.inflate(mActivity, R.layout.product_detail, null), Gravity.BOTTOM, 0, 0);
				}
				break;
			default:
				break;
			}
		}
	};
	private TextView titlebar_title;
	private ImageView titlebar_right_bt;
	private RelativeLayout rl_title;
	private RelativeLayout rl_hongbao_title;
	private ImageView iv_go_back;
	private TextView fragmentpage1_title;
	private ImageView titlebar_back_btn;
	private WebView consultant_webview;
	private ProductShare mProductShare;
	private String order;
	private String result;
	// True while a login dialog is open and false once it is cancelled; the login callbacks read
	// it.
	private boolean progressShow;
	private String currentPassword;
	private String currentUsername;
	// Written by the worker thread in threadData and read by the handler after message 0.
	private PageShareInfo page;
	// Used only by the logged-in branch of the click listener.
	ProgressDialog pd;
	private String price;
	BindConsultantApp bindConsultantApp;
	// Set only by the one-argument constructor. With the no-argument one it stays null, so
	// initFirstLoadUrl loads nothing.
	private String initUrl;
	private ImageView titlebar_right_bt_title;
	private String ID;
	ConsultantInfo consultantInfo;
	private String key = "KEY_PLACEHOLDER";
	private boolean isfalg = false;
	private String Url;
	private String name;
	private static boolean isExit = false;
	HashMap<String, String> map;

	public FragmentPage4(String pUrl) {
		this.initUrl = pUrl;
	}

	/** For the system when it re-creates the fragment; MainTabActivity then shows one with the URL. */
	public FragmentPage4() {
	}

	@Override
	public void onAttach(Activity activity) {
		// Set before super, so the listeners, handler and JS interface can reach the activity.
		mActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment4, null);
		// 统计事件的 map
		map = GsonUtil.BaseCount(mActivity);
		initView(view);
		// Must follow initView, because it configures consultant_webview.
		initFirstLoadUrl(initUrl);
		ShareSDK.initSDK(mActivity);
		initListener();
		// Dismissed by handler message 0 or by onPageFinished, whichever comes first.
		Util.showProgressDialog(mActivity, "正在加载中", true);
		// Read after the page starts loading. Only the click listener and threadData's callers
		// depend on these values.
		bindConsultantApp = MySettings.getLoginResult(mActivity);
		currentUsername = bindConsultantApp.getAppSkbUserId();
		currentPassword = bindConsultantApp.getEasemobPwd();
		consultantInfo = MySettings.getConsultantInfo(mActivity);
		this.threadData(initUrl);
		return view;
	}
	// Fetches the share info on a worker thread and posts message 0 to the main-thread handler
	// only when IsSuccess is "1". For no answer or a blank IsSuccess nothing happens. Any other
	// value shows a toast, and that toast is why the thread prepares a Looper. It is quit before
	// Looper.loop, which then shows what is queued and returns, so the thread ends.
	public void threadData(final String url){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Prepares a Looper so the thread can show a toast.
				Looper.prepare();
				// Blocking network fetch, which is why it runs off the main thread.
				result = new PageShareInfo().product(mActivity, url);
                // handleMessage reads this field.
                page = GsonUtil.create().fromJson(result, PageShareInfo.class);
				if(page != null && !StringUtil.isBlank(page.getIsSuccess())){
					if(page.getIsSuccess().equals("1")){
						handler.sendMessage(handler.obtainMessage(0));
					}
					else{
						Toast.makeText(mActivity, "服务器访问失败", Toast.LENGTH_LONG).show();
					}
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	private void initView(View view) {
		consultant_webview = (WebView) view.findViewById(R.id.consultant_webview);
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		rl_hongbao_title= (RelativeLayout) view.findViewById(R.id.rl_hongbao_title);
		iv_go_back= (ImageView) view.findViewById(R.id.iv_go_back);
		titlebar_right_bt_title = (ImageView) view.findViewById(R.id.titlebar_right_bt_title);
		// Shows the normal title bar and hides rl_hongbao_title.
		rl_title.setVisibility(View.VISIBLE);
		rl_hongbao_title.setVisibility(View.GONE);
		fragmentpage1_title = (TextView) view.findViewById(R.id.fragmentpage1_title);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_right_bt = (ImageView) view.findViewById(R.id.titlebar_right_bt);
		titlebar_back_btn = (ImageView) view.findViewById(R.id.titlebar_back_btn);
		titlebar_title.setText("发现");
		titlebar_back_btn.setVisibility(View.VISIBLE);
		titlebar_back_btn.setImageResource(R.drawable.titlebar_im);
	}


	private void initListener() {
		// All four views share onClickListener.
		iv_go_back.setOnClickListener(onClickListener);
		titlebar_right_bt.setOnClickListener(onClickListener);
		titlebar_right_bt_title.setOnClickListener(onClickListener);
		titlebar_back_btn.setOnClickListener(onClickListener);
	}

	public  void initFirstLoadUrl(String purl){
		if(!StringUtil.isBlank(purl)){
			StringBuffer sb = new StringBuffer();
	    	String verson = Util.getVersionName(mActivity);
	    	String gwappuid = "&gwappuid="+MySettings.getAppUserID(mActivity);
	    	String url = null;
			if(purl.contains("?")){
				if(MySettings.getAppUserID(mActivity) != null && !MySettings.getAppUserID(mActivity).equals("")){
					url = "&isfromgwapp=1&apptype=2&version="+verson+gwappuid;
					sb.append(url);
				}
			}else {
				if(MySettings.getAppUserID(mActivity) != null && !MySettings.getAppUserID(mActivity).equals("")){
					url = "?isfromgwapp=1&apptype=2&version="+verson+gwappuid;
					sb.append(url);
				}
			}
			String urls = purl+sb.toString();
			consultant_webview.getSettings().setJavaScriptEnabled(true);
	    	consultant_webview.setWebViewClient(new MyWebViewClient());
	    	consultant_webview.setDownloadListener(new MyWebViewDownLoadListener());
	    	// Page scripts reach DemoJavaScriptInterface under the name controller.
	    	consultant_webview.addJavascriptInterface(new DemoJavaScriptInterface(), "controller");

	    	// The two branches build slightly different suffixes. With version 2.1 and id 42, the
	    	// KitKat branch gives "(android_consultantapp_v_2.1_gwappuid=42_)", and the other
	    	// gives "(android_consultantapp_v2.1_gwappuid=42_)".
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        	consultant_webview.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(mActivity) + "(android_consultantapp_v"+"_"+Util.getVersionName(mActivity)+"_gwappuid="+MySettings.getAppUserID(mActivity)+ "_)");
	    	} else {
	        	consultant_webview.getSettings().setUserAgentString(consultant_webview.getSettings().getUserAgentString() + "(android_consultantapp_v"+Util.getVersionName(mActivity)+"_gwappuid="+MySettings.getAppUserID(mActivity)+ "_)");
	        }

        	// Loaded only after the settings, client and interface are in place, so they apply to
        	// the first request.
        	consultant_webview.loadUrl(urls);
			Util.print("fragmnet4 url : " + urls);

		}
	}

	// Routes link clicks and opens or closes the loading dialog around each page load.
	private class MyWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// tel: links go to an external app. The app's own URLs with the extparam marker load in
    		// this WebView (return false). Every other URL opens ConsultantDeatailActivity, and this
    		// WebView stays on its page.
    		if (url.startsWith("tel:")) {
				// Handed to an external app through ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				mActivity.startActivity(intent);
    		}else if(url.contains("extparam=hidebotforappp") && Util.isAppPage(mActivity, url)){
    			return false;
    		}else{
    			Intent intent = new Intent(mActivity, ConsultantDeatailActivity.class);
    			intent.putExtra("Url", url);
    			// isfalg is false, and nothing in this class changes it.
    			intent.putExtra("isfalg", isfalg);
				mActivity.startActivity(intent);
    		}
    		return true;
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		// Shown on every page start, including navigations this client lets through.
    		Util.showProgressDialog(mActivity, "正在加载中", true);
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		Util.dismissDialog();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// evaluateJavascript exists only from KitKat on; on older versions the share
				// button keeps the visibility the layout gave it.
				jsAppIsShowShareBtn(consultant_webview);
			}
    		super.onPageFinished(view, url);
    	}
    }
	
	@JavascriptInterface
	@SuppressLint("NewApi")
	private void jsAppIsShowShareBtn(final WebView webView){		
		// The callback gets the result as JSON text. A numeric 1 arrives as "1", but a JS string
		// "1" arrives with quotes and does not match. A missing function gives "null". This code
		// only ever makes the button visible and never hides it.
		webView.evaluateJavascript("APPLygwIsShowsharebtn()", new ValueCallback<String>() {
    		@Override
    		public void onReceiveValue(String value) {
				if(!StringUtil.isBlank(value)){
					if(value.equals("1")){
						titlebar_right_bt.setVisibility(View.VISIBLE);
					}
				}
    		}
        });
    }
	
	 // Bound to the looper of the thread that constructs the fragment, so handleMessage runs
	 // there.
	 Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Util.dismissDialog();
					// The page type decides the ProductList contents. Types 0, 1, 3, 4, 5 and 17
					// use the description as the price, type 2 extracts digits from it, and type 9
					// uses a fixed label. Any other type leaves mProductShare as it was.
					if(!StringUtil.isBlank(page.getPageType())){
						if(page.getPageType().equals("2")){
							// Converting through JSON turns whatever getShareInfo returns into a
							// ShareInfo.
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							// 从描述中提取数字作为价格
							String regEx="\\d*";
							Pattern p = Pattern.compile(regEx);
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
								// The share gets the WebView's current URL when the message is
								// handled.
								mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
							}
						}else if(page.getPageType().equals("5")){
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							ProductList productList = new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(shareInfo.getDesc());
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
						}else if(page.getPageType().equals("4")){
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							ProductList productList = new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(shareInfo.getDesc());
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
						}else if(page.getPageType().equals("3")){
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							ProductList productList = new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(shareInfo.getDesc());
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
						}else if(page.getPageType().equals("1")){
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							ProductList productList = new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(shareInfo.getDesc());
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
						}else if(page.getPageType().equals("9")){
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							ProductList productList = new ProductList();
							// Type 9 uses this fixed label as the price text and skips the first
							// setLinkUrl call.
							productList.setPersonPrice("出团通知书");
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
						}else if(page.getPageType().equals("0")){
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							ProductList productList = new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(shareInfo.getDesc());
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
						}else if(page.getPageType().equals("17")){
							String shareinfo = GsonUtil.create().toJson(page.getShareInfo());
							ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
							ProductList productList = new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(shareInfo.getDesc());
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare = new ProductShare(mActivity, productList, consultant_webview.getUrl());
						}
					}
					break;
				default:
					break;
				}
			}
		};

	
	/**
	 * 供网页 JS 调用的接口
	 */
	public class DemoJavaScriptInterface{
		@JavascriptInterface
		public void LYQSKBAPP_OpenCardScanning_CallBack(int issucceed,String result){
		}

		/**
		 * 打开个人资料编辑
		 */
		@JavascriptInterface
		public void OpenConsulantEdit(){
			// Opens the profile editor with no extras.
			Intent intent = new Intent(mActivity,DataManagerActivity.class);
			mActivity.startActivity(intent);
		}
	}
	
	//下载监听事件
    private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in this WebView; the URL goes to whatever app handles
			// ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Uses the fragment's startActivity, so this requires the fragment to still be
			// attached.
			startActivity(intent);
		}
    }
}
