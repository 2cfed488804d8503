/*
 * Shows a web page in a WebView and builds a share popup for that page from server metadata.
 * onCreateView wires the views and loads the page with extra app query parameters and a custom
 * user agent. It also starts threadData, whose worker thread fetches the share info; on success
 * the handler builds a ProductShare chosen by page type, which the title-bar share buttons then
 * show. Link clicks go to the dialer, stay in the WebView or open a detail activity. The title-bar
 * back button opens a single chat with the consultant, logging into the chat server first when no
 * local login exists. onAttach must run first, since every step reads mActivity.
 */
package com.evtatec.lvyouquan.Consultant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.evtatec.lvyouquan.Consultant.Base.Protocol;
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

@SuppressLint({"JavascriptInterface", "NewApi"})
public class FragmentPage2 extends Fragment {
	// Configured and loaded only in initFirstLoadUrl, which must run after initView has found it.
	private WebView consultant_webview;
	// Set true whenever a login dialog is shown and false when the user cancels it; the chat login
	// callbacks return early once it is false.
	private boolean progressShow;
	private String Url;
	private ImageView iv_go_back;
	private RelativeLayout rl_fragmentpage1_title;
	private RelativeLayout rl_title;
	private RelativeLayout rl_hongbao_title;
	private String key = "KEY_PLACEHOLDER";
	// Passed as an extra to ConsultantDeatailActivity; nothing in this class reassigns it, so the
	// extra is always false.
	private boolean isfalg = false;
	private TextView fragmentpage1_title;
	private TextView titlebar_title;
	private ImageView titlebar_back_btn;
	private ImageView titlebar_right_bt;
	private ImageView titlebar_right_bt_title;
	// Null until the handler builds it from the server share info; while null, both share buttons
	// do nothing.
	private ProductShare mProductShare;
	// Minimum time in milliseconds that the login dialog stays up on the already-logged-in path.
	private static final int sleepTime = 2000;
	// Written by the worker thread in threadData and read by the handler only after message 0
	// arrives, so it is parsed before use.
	private PageShareInfo page;
	// Last non-empty run of digits found in the share description of a type "2" page.
	private String price;
	private String ID;
	BindConsultantApp bindConsultantApp;
	ConsultantInfo consultantInfo;
	private String currentUsername;
	private String currentPassword;
	// Raw JSON text returned by PageShareInfo.product for the page URL.
	private String result;
	private String order;
	private String name;
	private String initUrl;
	// Dialog of the already-logged-in path only; the login path uses its own final local dialog.
	ProgressDialog pd;
	// Set in onAttach and used in place of getActivity() throughout, including from worker threads
	// and callbacks.
	private Activity mActivity;
	// Analytics parameters from GsonUtil.BaseCount, sent with each share-button click event.
	HashMap<String, String> map;

	/** 构造函数.
	 * 
	 * @param pUrl
	 */
	public FragmentPage2(String pUrl) {
		// Kept until onCreateView, which both loads it in the WebView and fetches its share info.
		this.initUrl = pUrl;
	}

	/** For the system when it re-creates the fragment; MainTabActivity then shows one with the URL. */
	public FragmentPage2() {
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so the activity is available to every later lifecycle step.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container passed in is not used here.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment2, null);
		map = GsonUtil.BaseCount(mActivity);
		// initView must come before initFirstLoadUrl and initListener, because both use the views
		// it looks up.
		initView(view);
		initFirstLoadUrl(initUrl);
		ShareSDK.initSDK(mActivity);
		initListener();
		// 加载数据
		Util.showProgressDialog(mActivity, "正在加载中", true);
		// Login data is read here, before any click, because both chat paths take the chat user
		// ID, password and chat target from these fields.
		bindConsultantApp =  MySettings.getLoginResult(mActivity);
		currentUsername = bindConsultantApp.getAppSkbUserId();
		currentPassword =bindConsultantApp.getEasemobPwd();
		consultantInfo = MySettings.getConsultantInfo(mActivity);
		// Share info is fetched for the raw initUrl, without the query parameters added for the
		// WebView.
		threadData(initUrl);
		return view;
	}

	/**
	 * [产品详情业务逻辑].
	 * 
	 * @param url
	 *            要请求的url
	 */
	public void threadData(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Toast.makeText on this worker thread needs a Looper. It is quit before
				// Looper.loop(), which then shows what is queued and returns, so the thread ends.
				Looper.prepare();
				// Blocking network call, which is why it runs on this worker thread instead of the
				// main thread.
				result = new PageShareInfo()
						.product(mActivity, url);
				// Gson gives null for null or empty text, which the check below treats as no
				// answer.
				page = GsonUtil.create().fromJson(result, PageShareInfo.class); // 类型是PageShareInfo的页面
				// No answer or a blank IsSuccess sends no message and shows no Toast, so no share
				// popup is built.
				if (page != null && !StringUtil.isBlank(page.getIsSuccess())) {
					// Only "1" counts as success; message 0 makes the handler build the share
					// popup on the main thread.
					if (page.getIsSuccess().equals("1")) {
						handler.sendMessage(handler.obtainMessage(0));
					} else {
						// On failure the share popup is never built, and the loading dialog stays
						// until onPageFinished closes it.
						Toast.makeText(mActivity,
								"服务器访问失败", Toast.LENGTH_LONG).show();
					}
				}
				Looper.myLooper().quitSafely();
				Looper.loop();

			}
		}).start();
	}

	/**
	 * [初始化控件].
	 * 
	 * @param view
	 */
	private void initView(View view) {
		consultant_webview = (WebView) view.findViewById(R.id.consultant_webview);
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		rl_hongbao_title = (RelativeLayout) view
				.findViewById(R.id.rl_hongbao_title);
		rl_fragmentpage1_title = (RelativeLayout) view
				.findViewById(R.id.rl_hongbao_title);
		iv_go_back = (ImageView) view.findViewById(R.id.iv_go_back);
		titlebar_right_bt_title = (ImageView) view
				.findViewById(R.id.titlebar_right_bt_title);
		// The plain title bar is shown and the red-packet title bar is hidden for this page.
		rl_title.setVisibility(View.VISIBLE);
		rl_hongbao_title.setVisibility(View.GONE);
		fragmentpage1_title = (TextView) view
				.findViewById(R.id.fragmentpage1_title);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_right_bt = (ImageView) view
				.findViewById(R.id.titlebar_right_bt);
		titlebar_back_btn = (ImageView) view.findViewById(R.id.titlebar_back_btn);
		titlebar_title.setText("特卖惠");
		titlebar_back_btn.setVisibility(View.VISIBLE);
		// The back button gets the titlebar_im image, and its click opens the consultant chat
		// instead of going back.
		titlebar_back_btn.setImageResource(R.drawable.titlebar_im);
	
	}

	/**
	 * [设置点击监听].
	 */
	private void initListener() {
		// All four views share one listener, which switches on the view id.
		iv_go_back.setOnClickListener(onClickListener);
		titlebar_right_bt.setOnClickListener(onClickListener);
		titlebar_right_bt_title.setOnClickListener(onClickListener);
		titlebar_back_btn.setOnClickListener(onClickListener);
	}

	// Appends app parameters only when an app user ID is stored, using "&" when the URL already
	// holds "?" and "?" otherwise; "page?id=5" becomes "page?id=5&isfromgwapp=...", and "page"
	// becomes "page?isfromgwapp=...". With no user ID, sb stays empty and the URL loads unchanged.
	public void initFirstLoadUrl(String url) {

		if (!StringUtil.isBlank(url)) {
			StringBuffer sb = new StringBuffer();
			if (url.contains("?")) {
				if (MySettings.getAppUserID(mActivity) != null
						&& !MySettings.getAppUserID(mActivity).equals("")) {
					sb.append("&isfromgwapp=" + Protocol.isapp + "&apptype=2" + "&version="
							+ Util.getVersionName(mActivity) + "&gwappuid="
							+ MySettings.getAppUserID(mActivity));
				}
			} else {
				if (MySettings.getAppUserID(mActivity) != null
						&& !MySettings.getAppUserID(mActivity).equals("")) {
					sb.append("?isfromgwapp=" + Protocol.isapp + "&apptype=2" + "&version="
							+ Util.getVersionName(mActivity) + "&gwappuid="
							+ MySettings.getAppUserID(mActivity));
				}
			}
			String loadUrl = url + sb.toString();
			// JavaScript must be on for the controller bridge and for evaluateJavascript in
			// jsAppIsShowShareBtn.
			consultant_webview.getSettings().setJavaScriptEnabled(true);
			consultant_webview.setWebViewClient(new MyWebViewClient());
			consultant_webview.setDownloadListener(new MyWebViewDownLoadListener());
			// Exposes DemoJavaScriptInterface to page scripts as the global object controller.
			consultant_webview.addJavascriptInterface(new DemoJavaScriptInterface(),
					"controller");
			// KitKat and later extend the system default user agent, older versions extend the
			// WebView's current one; for version 2.1 and user ID 7 the tags read
			// "(android_consultantapp_v_2.1_gwappuid=7_)" and
			// "(android_consultantapp_v2.1_gwappuid=7_)".
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				consultant_webview.getSettings().setUserAgentString(
						WebSettings.getDefaultUserAgent(mActivity)
								+ "(android_consultantapp_" + "v" + "_"
								+ Util.getVersionName(mActivity) + "_gwappuid="
								+ MySettings.getAppUserID(mActivity) + "_)");
			} else {
				consultant_webview.getSettings().setUserAgentString(
						consultant_webview.getSettings().getUserAgentString()
								+ "(android_consultantapp_" + "v"
								+ Util.getVersionName(mActivity) + "_gwappuid="
								+ MySettings.getAppUserID(mActivity) + "_)");
			}
			// Triggers onPageStarted, which shows the loading dialog again for this first page.
			consultant_webview.loadUrl(loadUrl);
			Util.print("fragmnet2 url : " + loadUrl);

		}

	}

	/**
	 * [处理点击事件].
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_back_btn:
				
				// 如果本地存在数据可以直接进去，不用从服务器登陆
				if (PPKHXSDKHelper.getInstance().isLogined()) {
					// ** 免登陆情况 加载所有本地群和会话 **
					// The dialog is shown here, while the loading below runs on its own thread, so
					// the click returns at once.
					progressShow = true;
					// Kept in the field so the worker thread below can check and close it.
					pd = new ProgressDialog(mActivity);
					pd.setCanceledOnTouchOutside(false);
					pd.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progressShow = false;
						}
					});
					pd.setMessage(getString(R.string.Is_landing));
					pd.show();

					new Thread(new Runnable() {
						public void run() {
							// The sleep pads the whole step to sleepTime: loading that takes 500 ms
							// sleeps 1500 ms, and 2000 ms or more skips the sleep.
							long start = System.currentTimeMillis(); // 记录Start时间毫秒数
							// 群管理
							EMGroupManager.getInstance().loadAllGroups();
							// 会话管理
							EMChatManager.getInstance().loadAllConversations();
							long costTime = System.currentTimeMillis() - start;

							// waitting for 2s
							if (sleepTime - costTime > 0) {
								try {
									Thread.sleep(sleepTime - costTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// The chat target is the app user ID from the login result, shown
							// under the consultant's name; both objects were read in onCreateView.
							Intent intent = new Intent(mActivity, ChatActivity.class);
							// it is single chat
							intent.putExtra("userId", bindConsultantApp.getAppUserID());
							intent.putExtra("username", consultantInfo.getConsultantName());
							if (pd.isShowing()) {
								pd.dismiss();
							}
							mActivity.startActivity(intent);
							// Also closes the shared dialog that Util manages.
							Util.dismissDialog();
						}
					}).start();
				}else{
					// Without a network, the login path stops before showing any dialog.
					if (!CommonUtils.isNetWorkConnected(mActivity)) {
						Toast.makeText(mActivity, R.string.network_isnot_available,
								Toast.LENGTH_SHORT).show();
						return;
					}

					progressShow = true;

					// This final local dialog hides the field pd, so the login callbacks below
					// close this one.
					final ProgressDialog pd = new ProgressDialog(mActivity);
					pd.setCanceledOnTouchOutside(false);
					pd.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progressShow = false;
						}
					});
					pd.setMessage(getString(R.string.Is_landing));
					pd.show();

					// 调用sdk登陆方法登陆聊天服务器
					EMChatManager.getInstance().login(currentUsername, currentPassword,
							new EMCallBack() {
								@Override
								public void onSuccess() {
									// A cancelled dialog means the user gave up, so a late success
									// is ignored.
									if (!progressShow) {
										return;
									}
									// 登陆成功，保存用户名密码
									ApplicationView.getInstance().setUserName(
											currentUsername);
									ApplicationView.getInstance().setPassword(
											currentPassword);

									// If loading groups or conversations throws, the user is
									// logged out again and the chat is not opened.
									try {
										// ** manually load all local groups and
										// conversations
										EMGroupManager.getInstance().loadAllGroups();// 群
										EMChatManager.getInstance()
												.loadAllConversations();// 单人聊天

									} catch (Exception e) {
										e.printStackTrace();
										// 取好友或者群聊失败，不让进入主页面
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												pd.dismiss();
												PPKHXSDKHelper.getInstance()
														.logout(true, null);
												Toast.makeText(mActivity,
														R.string.login_failure_failed,
														Toast.LENGTH_LONG).show();
											}
										});
										return;
									}
									// 更新当前用户的nickname
									boolean updatenick = EMChatManager
											.getInstance()
											.updateCurrentUserNick(
													ApplicationView.currentUserNick
															.trim());
									// A failed nickname update is only logged; the chat still
									// opens.
									if (!updatenick) {
										Log.e("LoginActivity",
												"update current user nick fail");
									}
									// 登陆成功后跳入到单聊聊天界面
									if (pd.isShowing()) {
										pd.dismiss();
									}
									Intent intent = new Intent(mActivity,
											ChatActivity.class);
									intent.putExtra("userId",
											bindConsultantApp.getAppUserID());
									intent.putExtra("username", consultantInfo.getConsultantName());
									mActivity.startActivity(intent);								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(int code, final String message) {
									// Errors after a cancel are ignored, like late successes.
									if (!progressShow) {
										return;
									}
									// The dialog and toast are handled on the UI thread.
									mActivity.runOnUiThread(new Runnable() {
										public void run() {
											pd.dismiss();

											Toast.makeText(
													mActivity,
													getString(R.string.Login_failed)
															+ message,
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
				
			}

				break;
			case R.id.titlebar_right_bt:
				// The analytics event is sent on every press, even before a share popup exists.
				MobclickAgent.onEvent(mActivity, "FragmentPage2_titlebar_right_bt", map);
				if (mProductShare != null && !mProductShare.equals("")) {
					// Shows the popup at the bottom, with zero offsets, over a newly inflated
					// product_detail view used only as its anchor.
					mProductShare.showAtLocation(
							View.inflate(mActivity, R.layout.product_detail, null),
							Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.titlebar_right_bt_title:
				// Same popup as the other share button, but without the analytics event.
				if (mProductShare != null && !mProductShare.equals("")) {
					mProductShare.showAtLocation(
							View.inflate(mActivity, R.layout.product_detail, null),
							Gravity.BOTTOM, 0, 0);
				}
				break;
			}
		}
	};
	// Created with the fragment on the main thread, so handleMessage runs there; only message 0 is
	// handled.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Util.dismissDialog();

				// The page type picks how the share data is filled; types 0, 1, 3, 4 and 5 use the
				// description as the price text, type 2 takes digits from it, type 9 uses a fixed
				// label, and any other type builds no popup.
				if (!StringUtil.isBlank(page.getPageType())) {
					if (page.getPageType().equals("2")) {
						// Round-trips getShareInfo() through JSON to get a ShareInfo object,
						// whatever type the parsed page holds.
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo,
								ShareInfo.class);
						// The pattern also matches empty strings, so find succeeds at every
						// position; for "A 1280 B" it yields "", "", "1280", "", "", "". Only
						// non-empty matches update price, the popup is rebuilt on each pass, and
						// the last one wins. If there are no digits, price keeps its earlier
						// value.
						Pattern p = Pattern.compile("\\d*");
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
							// The share popup also gets the URL the WebView is showing now, which
							// may differ from initUrl.
							mProductShare = new ProductShare(mActivity,
									productList, consultant_webview.getUrl());
						}

					} else if (page.getPageType().equals("5")) {

						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo,
								ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity, productList,
								consultant_webview.getUrl());

					} else if (page.getPageType().equals("4")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo,
								ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity, productList,
								consultant_webview.getUrl());

					} else if (page.getPageType().equals("3")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo,
								ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity, productList,
								consultant_webview.getUrl());

					} else if (page.getPageType().equals("1")) {

						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo,
								ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity, productList,
								consultant_webview.getUrl());

					} else if (page.getPageType().equals("9")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo,
								ShareInfo.class);
						ProductList productList = new ProductList();
						// Type 9 puts fixed label text in the price slot instead of the
						// description.
						productList.setPersonPrice("出团通知书");
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity, productList,
								consultant_webview.getUrl());

					} else if (page.getPageType().equals("0")) {

						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(shareinfo,
								ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity, productList,
								consultant_webview.getUrl());
					}
				}
				break;
			}
		}
	};

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links go to the dialer, and the app's own URLs containing "extparam=hidebotforappp"
			// stay in this WebView. Every other URL opens ConsultantDeatailActivity and is not
			// loaded here.
			if (url.startsWith("tel:")) {
				// tel: links are handed to the dialer through ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
				return true;
			} else if (url.contains("extparam=hidebotforappp") && Util.isAppPage(mActivity, url)) {
				// Returning false lets this WebView load the app page itself.
				return false;
			}

			// The current page stays loaded here while the link opens in the detail activity.
			Intent intent = new Intent(mActivity, ConsultantDeatailActivity.class);
			intent.putExtra("Url", url);
			intent.putExtra("isfalg", isfalg);
			mActivity.startActivity(intent);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every load, including the first one, so it pairs with the dismiss in
			// onPageFinished.
			Util.showProgressDialog(mActivity, "正在加载中", true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Util.dismissDialog();
			// evaluateJavascript needs KitKat, so older versions never run the share-button check.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				jsAppIsShowShareBtn(consultant_webview);
			}

			super.onPageFinished(view, url);

		}
	}

	// Downloads are handed to an external app through ACTION_VIEW; it uses the fragment's
	// startActivity, so the fragment must still be attached.
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/** Android 和 js 交互. */

	public class DemoJavaScriptInterface {
		/**
		 * Page scripts call this as controller.OpenConsulantEdit() to open the profile data
		 * screen.
		 */
		@JavascriptInterface
		public void OpenConsulantEdit() {
			Intent intent = new Intent(mActivity, DataManagerActivity.class);
			mActivity.startActivity(intent);
		}

		/**
		 * Accepts the scan callback from page scripts and does nothing with it.
		 */
		@JavascriptInterface
		public void LYQSKBAPP_OpenCardScanning_CallBack(int issucceed, String info) {

		}

	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	private void jsAppIsShowShareBtn(WebView webView) {
		// The value arrives JSON-encoded, so only a numeric 1 matches "1"; a JS string "1" arrives
		// as "\"1\"", and a missing function gives "null". The button is only ever made visible
		// here, never hidden again.
		webView.evaluateJavascript("APPLygwIsShowsharebtn()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						if (StringUtil.isBlank(value)) {
							return;
						}
						if (value.equals("1")) {
							titlebar_right_bt.setVisibility(View.VISIBLE);
						}
					}

				});
	}

}
