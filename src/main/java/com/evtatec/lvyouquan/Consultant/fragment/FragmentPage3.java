/*
 * Shows a WebView tab that loads a start URL tagged with the app user id and version, and lets its
 * pages call the app through a JavaScript bridge named "controller". While the page loads, a
 * worker thread turns a result for the same URL into a PageShareInfo. On success it posts message
 * 0 to the handler, which builds a ProductShare that the title-bar share buttons show. Link taps
 * open ConsultantDeatailActivity instead of navigating in place. The left title-bar button logs in
 * to the chat service if needed, loads groups and conversations, then opens ChatActivity.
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
public class FragmentPage3 extends Fragment {
	// Start URL from the one-argument constructor; threadData gets it unchanged, while the WebView
	// loads it with query parameters appended.
	private String initUrl;
	private TextView titlebar_title, fragmentpage1_title;
	private ImageView titlebar_right_bt, titlebar_back_btn,
			titlebar_right_bt_title, iv_go_back;
	private WebView consultant_webview;
	private RelativeLayout rl_title, rl_hongbao_title;
	private String Url, name, price, order, result;
	private Activity mActivity;
	private static boolean isExit = false;
	private ProductShare mProductShare;
	private PageShareInfo page;

	// onCreateView uses pUrl for both the WebView load and the share-data fetch; a blank value
	// skips the WebView setup but still runs threadData.
	public FragmentPage3(String pUrl) {
		this.initUrl = pUrl;
	}

	/** For the system when it re-creates the fragment; MainTabActivity then shows one with the URL. */
	public FragmentPage3() {
	}

	@Override
	public void onAttach(Activity activity) {
		// All code in this class, including the handler and the JS bridge, uses mActivity.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the fragment manager attaches the returned view
		// to the container.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment3, null);
		// Holds the attributes sent with the analytics event when the share button is clicked.
		map = GsonUtil.BaseCount(mActivity);
		// initView must run first: initFirstLoadUrl and initListener both use the views it looks
		// up.
		initView(view);
		initFirstLoadUrl(initUrl);
		ShareSDK.initSDK(mActivity);
		initListener();
		// The login result supplies the chat credentials the left title-bar button logs in with,
		// and consultantInfo supplies the username extra for ChatActivity.
		bindConsultantApp = MySettings.getLoginResult(mActivity);
		currentUsername = bindConsultantApp.getAppSkbUserId();
		currentPassword = bindConsultantApp.getEasemobPwd();
		consultantInfo = MySettings.getConsultantInfo(mActivity);
		// This dialog is closed by Util.dismissDialog, either in handler case 0 or in
		// onPageFinished, whichever runs first.
		Util.showProgressDialog(mActivity, "正在加载中", true);
		threadData(initUrl);
		return view;
	}

	// Runs the fetch off the main thread; it writes the result and page fields, which the handler
	// later reads on the main thread.
	public void threadData(final String url) {
		new Thread(new Runnable() {
			public void run() {
				// Looper.prepare lets this worker thread show the failure Toast. The looper is quit
				// before Looper.loop, which then shows what is queued and returns, so the thread ends.
				Looper.prepare();
				result = new PageShareInfo().product(mActivity, url);
				page = GsonUtil.create().fromJson(result,
						PageShareInfo.class);
				if (page != null && !StringUtil.isBlank(page.getIsSuccess())) {
					if (page.getIsSuccess().equals("1")) {
						// The handler was created on the main thread as a field, so case 0 runs
						// there. No response or one whose IsSuccess is blank sends nothing and
						// shows no toast.
						handler.sendMessage(handler.obtainMessage(0));
					} else {
						// Reached when IsSuccess is present but not "1", for example "0"; the
						// toast shows through this thread's own looper.
						Toast.makeText(mActivity, "服务器访问失败",
								Toast.LENGTH_LONG).show();
					}
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	// The plain title bar stays visible and the red-packet bar is hidden. The left button gets the
	// titlebar_im icon, and its click opens chat.
	private void initView(View view) {
		consultant_webview = (WebView) view
				.findViewById(R.id.consultant_webview);
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		rl_hongbao_title = (RelativeLayout) view
				.findViewById(R.id.rl_hongbao_title);
		iv_go_back = (ImageView) view
				.findViewById(R.id.iv_go_back);
		titlebar_right_bt_title = (ImageView) view
				.findViewById(R.id.titlebar_right_bt_title);
		rl_title.setVisibility(View.VISIBLE);
		rl_hongbao_title.setVisibility(View.GONE);
		iv_go_back.setImageResource(R.drawable.home_chat);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		fragmentpage1_title = (TextView) view
				.findViewById(R.id.fragmentpage1_title);
		titlebar_right_bt = (ImageView) view
				.findViewById(R.id.titlebar_right_bt);
		titlebar_back_btn = (ImageView) view
				.findViewById(R.id.titlebar_back_btn);
		titlebar_title.setText("分类导航");
		titlebar_back_btn.setImageResource(R.drawable.titlebar_im);
		titlebar_back_btn.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(onClickListener);
		titlebar_right_bt.setOnClickListener(onClickListener);
		titlebar_right_bt_title.setOnClickListener(onClickListener);
		titlebar_back_btn.setOnClickListener(onClickListener);
	}

	public void initFirstLoadUrl(String url) {
		if (!StringUtil.isBlank(url)) {
			StringBuffer sb = new StringBuffer();
			if (url.contains("?")) {
				if (MySettings.getAppUserID(mActivity) != null
						&& !MySettings.getAppUserID(mActivity).equals("")) {
					sb
							.append("&isfromgwapp=1&apptype=2&version="
									+ Util.getVersionName(mActivity)
									+ "&gwappuid="
									+ MySettings.getAppUserID(mActivity));
				}
			} else {
				if (MySettings.getAppUserID(mActivity) != null
						&& !MySettings.getAppUserID(mActivity).equals("")) {
					sb
							.append("?isfromgwapp=1&apptype=2&version="
									+ Util.getVersionName(mActivity)
									+ "&gwappuid="
									+ MySettings.getAppUserID(mActivity));
				}
			}
			String loadUrl = url + sb.toString();

			// JavaScript, the client, the download listener and the bridge are set before loadUrl,
			// so the first page already gets all of them.
			consultant_webview.getSettings().setJavaScriptEnabled(true);
			consultant_webview.setWebViewClient(new MyWebViewClient());
			consultant_webview
					.setDownloadListener(new MyWebViewDownLoadListener());
			DemoJavaScriptInterface demoJavaScriptInterface = new DemoJavaScriptInterface();
			// Pages call the bridge as window.controller.<method>(); from API 17 on, only public
			// methods annotated @JavascriptInterface are reachable.
			consultant_webview.addJavascriptInterface(demoJavaScriptInterface,
					"controller");
			// From API 19 on, the tag is appended to the platform's default user agent and reads
			// "v_" + version. Older versions append it to the current string as "v" + version,
			// giving for example "...(android_consultantapp_v_1.2_gwappuid=42_)" versus
			// "...(android_consultantapp_v1.2_gwappuid=42_)".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				consultant_webview.getSettings().setUserAgentString(
						WebSettings.getDefaultUserAgent(mActivity)
								+ "(android_consultantapp_v"
								+ "_"
								+ Util.getVersionName(mActivity)
								+ "_gwappuid="
								+ MySettings.getAppUserID(mActivity)
								+ "_)");

			} else {
				consultant_webview.getSettings().setUserAgentString(
						consultant_webview.getSettings()
								.getUserAgentString()
								+ "(android_consultantapp_v"
								+ Util.getVersionName(mActivity)
								+ "_gwappuid="
								+ MySettings.getAppUserID(mActivity)
								+ "_)");
			}

			consultant_webview.loadUrl(loadUrl);
			Util.print("fragmnet3 url : " + loadUrl);
		}
	}

	// Asks the loaded page whether to show sharing. evaluateJavascript needs API 19, so
	// onPageFinished calls this only under that check. The callback runs on the main thread with a
	// JSON-encoded result: a page returning the number 1 yields "1" and shows the button, while a
	// string would arrive quoted. Nothing here hides the button again.
	@JavascriptInterface
	@SuppressLint("NewApi")
	private void jsAppIsShowShareBtn(WebView webView) {
		String script = "APPLygwIsShowsharebtn()";
		webView.evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String isshowbtn) {
				if (!StringUtil.isBlank(isshowbtn)) {
					if (isshowbtn.equals("1")) {
						titlebar_right_bt.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	// Bridge object exposed to pages. WebView calls these methods on its own bridge thread, not
	// the main thread. OpenConsulantEdit opens the data-editing screen through mActivity.
	public class DemoJavaScriptInterface {
		/*
		 * 功能：电子名片扫描结果
		 */
		@JavascriptInterface
		public void LYQSKBAPP_OpenCardScanning_CallBack(int issucceed, String result) {
		}

		/*
		 * 功能：开通专栏顾问编辑资料页
		 */
		@JavascriptInterface
		public void OpenConsulantEdit() {
			Intent intent = new Intent(mActivity, DataManagerActivity.class);
			mActivity.startActivity(intent);
		}
	}

	// Keeps the WebView on its current page for most taps. tel: links go to the dialer. A URL
	// containing "extparam=hidebotforappp" loads in place only when Util.isAppPage also accepts
	// it. Every other URL opens in ConsultantDeatailActivity.
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				mActivity.startActivity(intent);
				return true;
			} else if (url
					.contains("extparam=hidebotforappp") && Util.isAppPage(mActivity, url)) {
				return false;
			}else {
				Intent intent = new Intent(mActivity,
						ConsultantDeatailActivity.class);
				intent.putExtra("Url", url);
				// isfalg starts false, and no code in this class changes it.
				intent.putExtra("isfalg", isfalg);
				mActivity.startActivity(intent);
				return true;
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown for every page start, including in-place loads of app pages; onPageFinished
			// dismisses it.
			Util.showProgressDialog(mActivity, "正在加载中", true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Util.dismissDialog();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Below API 19, the share button keeps whatever visibility the layout gives it.
				jsAppIsShowShareBtn(consultant_webview);
			}
			super.onPageFinished(view, url);
		}
	}

	private String currentUsername;
	private String currentPassword;
	// Set true when a login dialog opens and false when the user cancels it. The login callbacks
	// check it so a late result after cancel does nothing.
	private boolean progressShow;
	private String ID;
	private String key = "PLACEHOLDER_KEY";
	private boolean isfalg = false;
	HashMap<String, String> map;
	BindConsultantApp bindConsultantApp;
	ProgressDialog pd;
	ConsultantInfo consultantInfo;
	// Minimum time in milliseconds the already-logged-in path keeps its dialog up before opening
	// chat.
	private static final int sleepTime = 2000;
	// Case 0 reads page, which the worker thread set, and stores the ProductShare used by both
	// share buttons. Types "0", "1", "3", "4", "5" and "16" put the description in the price slot.
	// "2" extracts digits from it, and "9" uses a fixed label. Any other type, or a blank type,
	// leaves mProductShare as it was.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Util.dismissDialog();
				if (!StringUtil.isBlank(page.getPageType())) {
					if (page.getPageType().equals("2")) {
						// Serialising getShareInfo() back to JSON and parsing it again turns
						// whatever type it returns into a ShareInfo.
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						// "\d*" also matches empty strings. price changes only on non-empty
						// matches, but a ProductShare is rebuilt on every match, so the last digit
						// run wins. For desc "A12B34", the loop runs five times and price ends as
						// "34". With no digits, price keeps its previous value.
						Pattern p = Pattern.compile("\\d*");
						Matcher m = p.matcher(shareInfo.getDesc());
						while (m.find()) {
							if (!"".equals(m.group()))
								price = m.group();
							ProductList productList = new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(price);
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							// The share also carries the URL the WebView is showing now, which can
							// differ from the URL threadData fetched for.
							mProductShare = new ProductShare(mActivity,
									productList, consultant_webview.getUrl());
						}
					} else if (page.getPageType().equals("5")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity,
								productList, consultant_webview.getUrl());
					} else if (page.getPageType().equals("4")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity,
								productList, consultant_webview.getUrl());
					} else if (page.getPageType().equals("3")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity,
								productList, consultant_webview.getUrl());
					} else if (page.getPageType().equals("1")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity,
								productList, consultant_webview.getUrl());
					} else if (page.getPageType().equals("9")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						ProductList productList = new ProductList();
						// Type 9 puts a fixed label in the price slot instead of the description.
						productList.setPersonPrice("出团通知书");
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity,
								productList, consultant_webview.getUrl());
					} else if (page.getPageType().equals("0")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity,
								productList, consultant_webview.getUrl());
					} else if (page.getPageType().equals("16")) {
						String shareinfo = GsonUtil.create().toJson(
								page.getShareInfo());
						ShareInfo shareInfo = GsonUtil.create().fromJson(
								shareinfo, ShareInfo.class);
						ProductList productList = new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare = new ProductShare(mActivity,
								productList, consultant_webview.getUrl());
					}
				}
				break;

			default:
				break;
			}
		}
	};

	// One listener serves all four title-bar views and dispatches on the view id.
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_back_btn:
				// If the chat SDK already reports a login, the login step is skipped and only
				// local groups and conversations are loaded.
				if (PPKHXSDKHelper.getInstance().isLogined()) {
					// The dialog is shown here, while the loading and sleep below run on their own
					// thread, so the click returns at once.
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
						public void run() {
							long start = System.currentTimeMillis();
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							long costTime = System.currentTimeMillis() - start;
							// 等待sleeptime时长
							if (sleepTime - costTime > 0) {
								try {
									Thread.sleep(sleepTime - costTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Intent intent = new Intent(mActivity, ChatActivity.class);
							intent.putExtra("userId", bindConsultantApp
									.getAppUserID());
							intent.putExtra("username", consultantInfo
									.getConsultantName());
							if (pd.isShowing()) {
								pd.dismiss();
							}
							mActivity.startActivity(intent);
							Util.dismissDialog();
						}
					}).start();
				} else {
					// Without a network connection, the click ends with a toast and no dialog.
					if (!CommonUtils.isNetWorkConnected(mActivity)) {
						Toast
								.makeText(mActivity,
										R.string.network_isnot_available,
										Toast.LENGTH_SHORT).show();
						return;
					}
					progressShow = true;
					// This local pd shadows the field; the cancel listener and the login callbacks
					// below all use this one.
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
					// Logs in with the credentials read in onCreateView. The result arrives
					// through onSuccess or onError.
					EMChatManager.getInstance().login(currentUsername,
							currentPassword, new EMCallBack() {
								@Override
								public void onSuccess() {
									if (progressShow) {
										ApplicationView.getInstance()
												.setUserName(currentUsername);
										ApplicationView.getInstance()
												.setPassword(currentPassword);
										try {
											// 加载所有本地群和会话
											EMGroupManager.getInstance()
													.loadAllGroups();
											EMChatManager.getInstance()
													.loadAllConversations();
										} catch (Exception e) {
											e.printStackTrace();
											// 取好友或者群聊失败，不让进入主页面
											mActivity
													.runOnUiThread(new Runnable() {
														public void run() {
															pd.dismiss();
															PPKHXSDKHelper
																	.getInstance()
																	.logout(
																			true,
																			null);
															Toast
																	.makeText(
																			mActivity,
																			R.string.login_failure_failed,
																			Toast.LENGTH_LONG)
																	.show();
														}
													});
											return;
										}
										// A failed nickname update is only logged; chat still
										// opens.
										boolean updatenick = EMChatManager
												.getInstance()
												.updateCurrentUserNick(
														ApplicationView.currentUserNick
																.trim());
										if (!updatenick) {
											Log.e("LoginActivity",
													"update current user nick fail");
										}
										if (pd.isShowing()) {
											pd.dismiss();
										}
										Intent intent = new Intent(mActivity,
												ChatActivity.class);
										intent.putExtra("userId",
												bindConsultantApp
														.getAppUserID());
										intent.putExtra("username",
												consultantInfo
														.getConsultantName());
										mActivity.startActivity(intent);
									}
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(int code, final String message) {
									// The server message is appended to the localized failure
									// text; nothing happens if the user cancelled the dialog.
									if (progressShow) {
										mActivity
												.runOnUiThread(new Runnable() {
													public void run() {
														pd.dismiss();
														Toast
																.makeText(
																		mActivity,
																		getString(R.string.Login_failed)
																				+ message,
																		Toast.LENGTH_SHORT)
																.show();
													}
												});
									}
								}
							});
				}
				break;
			// Records an analytics event with map, then shows the share popup only if the handler
			// has built one. titlebar_right_bt_title shows the same popup without the event.
			case R.id.titlebar_right_bt:
				MobclickAgent.onEvent(mActivity,
						"FragmentPage3_titlebar_right_bt", map);
				if (mProductShare != null && !mProductShare.equals("")) {
					// The popup is anchored to a freshly inflated product_detail view at the
					// bottom of the screen.
					mProductShare.showAtLocation(View.inflate(mActivity,
							R.layout.product_detail, null), Gravity.BOTTOM, 0,
							0);
				}
				break;
			case R.id.titlebar_right_bt_title:
				if (mProductShare != null && !mProductShare.equals("")) {
					mProductShare.showAtLocation(View.inflate(mActivity,
							R.layout.product_detail, null), Gravity.BOTTOM, 0,
							0);
				}
				break;
			}
		}
	};

	// Passes each download URL to whatever app handles ACTION_VIEW; the WebView itself downloads
	// nothing.
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
}
