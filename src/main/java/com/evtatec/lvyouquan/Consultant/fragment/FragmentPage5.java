/*
 * Shows a consultant web page in a WebView and ties it to native screens and the chat service.
 * onCreateView loads the URL through initFirstLoadUrl, which adds app query parameters and a
 * user-agent suffix, while threadData fetches share data on a worker thread and hands it to the
 * handler, which builds a ProductShare by page type. Link taps, JavaScript calls through the
 * "controller" object and downloads are sent to other activities, and an edit result reloads the
 * page. The two chat controls log in to the chat server if needed, load groups and conversations,
 * then open ChatActivity. onResume registers for chat events, which reveal the new-message marker,
 * and onPause removes that registration.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.evtatec.lvyouquan.Consultant.ApplicationView;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.ChatActivity;
import com.evtatec.lvyouquan.Consultant.ConsultantDeatailActivity;
import com.evtatec.lvyouquan.Consultant.DataManagerActivity;
import com.evtatec.lvyouquan.Consultant.HXSDKHelper;
import com.evtatec.lvyouquan.Consultant.MipcaActivityCapture;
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

/**
 * Implements EMEventListener so the chat SDK can deliver events to onEvent between onResume and
 * onPause.
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class FragmentPage5 extends Fragment implements EMEventListener{
	// Static, so one reference is shared by all instances; each onCreateView replaces it with the
	// newly inflated view, and the share handler reads its current URL.
	public static WebView consultant_webview;
	private static Activity mActivity; // 本类fragment依附的activity
	private ImageView iv_go_back;
	private ImageView fragment_code;
	private Intent intent;
	private RelativeLayout rl_hongbao_title; // title
	private TextView dingtext;
	// Written by the worker thread in threadData and read by the handler only after that thread
	// posts message 0.
	private PageShareInfo page;
	// Analytics parameters from GsonUtil.BaseCount, sent with the data-manager row's click event.
	HashMap<String, String> map;
	private String result;
	private String url;
	private String key = "YOUR_KEY";
	// Holds the last non-empty run of digits found in a type 2 share description; it keeps its
	// earlier value (null at first) when the description has no digits.
	private String price;
	private String currentUsername;
	private String currentPassword;
	ConsultantInfo consultantInfo;
	// Minimum time in milliseconds the login dialog stays up before ChatActivity opens when the
	// user is already logged in.
	private static final int sleepTime = 2000;
	// Set true when a login dialog is shown and false when the user cancels it; the login
	// callbacks act only while it is true.
	private boolean progressShow;
	BindConsultantApp bindConsultantApp;
	// Dialog of the logged-in chat path; the not-logged-in path uses a local final dialog instead,
	// so its anonymous callbacks can capture it.
	ProgressDialog pd;
	// Request code for DataManagerActivity; onActivityResult checks only the result code, not this
	// value.
	private static final int CUSTOMERACTIVITY = 4976;
	private ImageView iv_data_manager;
	// Created with the fragment, so it posts to the looper of the thread that builds it;
	// onActivityResult uses it to defer the reload.
	private Handler mHandler=new Handler();
	private String name;
	private String ID;
	// Passed to ConsultantDeatailActivity as "isfalg"; no code in this class changes it from
	// false.
	private boolean isfalg=false;
	private RelativeLayout rl_data_manager;
	private ProductShare mProductShare;
	private String Url;
	private String order;
	// The raw URL returned by firstLoadUrl, without the added query parameters, so reloads after
	// an edit append them afresh.
	private String initUrl;
	// Only keeps the page URL; nothing is loaded until onCreateView.
	public FragmentPage5(String pUrl){
		url=pUrl;
	}

	/** For the system when it re-creates the fragment; MainTabActivity then shows one with the URL. */
	public FragmentPage5(){
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach because every later step, worker threads included, reaches
		// the activity through this static field.
		mActivity=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment5, null);
		map = GsonUtil.BaseCount(mActivity);
		// The host activity's intent; the scan control later overwrites this field with its own
		// intent.
		intent=mActivity.getIntent();
		consultant_webview = (WebView) view.findViewById(R.id.consultant_webview);
		dingtext=(TextView)view.findViewById(R.id.dingtext);
		rl_hongbao_title = (RelativeLayout) view.findViewById(R.id.rl_hongbao_title);
		rl_data_manager = (RelativeLayout) view.findViewById(R.id.rl_data_manager);
		iv_go_back = (ImageView) view.findViewById(R.id.iv_go_back);
		rl_hongbao_title.setVisibility(View.GONE);
		iv_go_back.setOnClickListener(onClickListener);
		fragment_code=(ImageView)view.findViewById(R.id.fragment_code);
		fragment_code.setOnClickListener(onClickListener);
		rl_data_manager.setOnClickListener(onClickListener);
		initView(view);
		// Loads the page before the login data below is read, since initFirstLoadUrl needs only
		// the stored app user ID and version.
		initUrl = firstLoadUrl();
		// Chat credentials and the consultant name are read once here and reused by both chat
		// controls.
		bindConsultantApp = MySettings.getLoginResult(mActivity);
		currentUsername=bindConsultantApp.getAppSkbUserId();
		currentPassword=bindConsultantApp.getEasemobPwd();
		consultantInfo = MySettings.getConsultantInfo(mActivity);
		// Closed either by handler message 0 or by MyWebViewClient.onPageFinished.
		Util.showProgressDialog(mActivity, "正在加载中", true);
		// Fetches share data for the same plain URL the WebView loads, without the added query
		// parameters.
		threadData(url);
		return view;
	}
	// Fetches the share info off the UI thread. The thread prepares a Looper so it can create the
	// failure Toast. The looper is quit first, so loop() shows what is queued and returns.
	public void threadData(final String url) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// product runs on this worker thread, so its request stays off the UI thread;
					// result and page are fields the handler reads later.
					result=new PageShareInfo().product(mActivity, url);
					page=GsonUtil.create().fromJson(result, PageShareInfo.class);
					// Only a non-blank IsSuccess equal to "1" posts message 0. No answer or a blank
					// value shows nothing, and the load dialog then closes only when the page
					// finishes.
					if(page!=null&&!StringUtil.isBlank(page.getIsSuccess())){
						if(page.getIsSuccess().equals("1")){
							handler.sendMessage(handler.obtainMessage(0));
						}else{
							Toast.makeText(mActivity, "服务器访问失败", Toast.LENGTH_LONG).show();
						}
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
			
	}
	// Created during field initialisation, so messages run on the looper of the thread that builds
	// the fragment; message 0 comes from threadData after page is set.
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				// Closes the loading dialog as soon as share data arrives, even if the page is
				// still loading.
				Util.dismissDialog();
				// Each branch converts the untyped share info to ShareInfo by a JSON round trip,
				// fills a ProductList whose final link and picture come from the share info, and
				// passes it with the WebView's current URL to a new ProductShare. Page types other
				// than 0, 1, 2, 3, 4, 5 and 9 build nothing, so mProductShare keeps any earlier
				// value.
				if(!StringUtil.isBlank(page.getPageType())){
					if(page.getPageType().equals("2")){
						String shareinfo=GsonUtil.create().toJson(page.getShareInfo());//解析数据成json字符串
						ShareInfo shareInfo=GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
						// The pattern also matches empty strings, so find() stops at every
						// non-digit position as well as at each digit run. For a description
						// "A12B3" the matches are "", "12", "", "3", "": price becomes "12" then
						// "3", and a ProductShare is rebuilt on each of the five matches, the last
						// carrying "3".
						String regex = "\\d*";
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(shareInfo.getDesc());
						while (m.find()) {
							if (!"".equals(m.group()))
								price = m.group();
							ProductList productList=new ProductList();
							productList.setLinkUrl(Url);
							productList.setPersonPrice(price);
							productList.setName(shareInfo.getTitle());
							productList.setLinkUrl(shareInfo.getUrl());
							productList.setPicUrl(shareInfo.getPic());
							mProductShare=new ProductShare(mActivity,productList,consultant_webview.getUrl());
						}
					}else if(page.getPageType().equals("5")){
						String shareinfo=GsonUtil.create().toJson(page.getShareInfo());//解析数据成json字符串
						ShareInfo shareInfo=GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
						ProductList productList=new ProductList();
						productList.setLinkUrl(Url);
						// Types 5, 4, 3, 1 and 0 use the whole description as the price text, with
						// no digit extraction.
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare=new ProductShare(mActivity,productList,consultant_webview.getUrl());
					}else if(page.getPageType().equals("4")){
						String shareinfo=GsonUtil.create().toJson(page.getShareInfo());//解析数据成json字符串
						ShareInfo shareInfo=GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
						ProductList productList=new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare=new ProductShare(mActivity,productList,consultant_webview.getUrl());
					}else if(page.getPageType().equals("3")){
						String shareinfo=GsonUtil.create().toJson(page.getShareInfo());//解析数据成json字符串
						ShareInfo shareInfo=GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
						ProductList productList=new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare=new ProductShare(mActivity,productList,consultant_webview.getUrl());
					}else if(page.getPageType().equals("1")){
						String shareinfo=GsonUtil.create().toJson(page.getShareInfo());//解析数据成json字符串
						ShareInfo shareInfo=GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
						ProductList productList=new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare=new ProductShare(mActivity,productList,consultant_webview.getUrl());
					}else if(page.getPageType().equals("9")){
						String shareinfo=GsonUtil.create().toJson(page.getShareInfo());//解析数据成json字符串
						ShareInfo shareInfo=GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
						ProductList productList=new ProductList();
						// Type 9 shows a fixed label in place of a price and sets no link from
						// Url.
						productList.setPersonPrice("出团通知书");
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
						mProductShare=new ProductShare(mActivity,productList,consultant_webview.getUrl());
					}else if(page.getPageType().equals("0")){
						String shareinfo=GsonUtil.create().toJson(page.getShareInfo());//解析数据成json字符串
						ShareInfo shareInfo=GsonUtil.create().fromJson(shareinfo, ShareInfo.class);
						ProductList productList=new ProductList();
						productList.setLinkUrl(Url);
						productList.setPersonPrice(shareInfo.getDesc());
						productList.setName(shareInfo.getTitle());
						productList.setLinkUrl(shareInfo.getUrl());
						productList.setPicUrl(shareInfo.getPic());
							mProductShare=new ProductShare(mActivity,productList,consultant_webview.getUrl());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public void initFirstLoadUrl(String url) {
		if(!StringUtil.isBlank(url)){
			StringBuffer sb = new StringBuffer();
			// Chooses "&" or "?" so the parameters join any existing query. With url "page?a=1",
			// version "1.2" and user ID "7" the result is
			// "page?a=1&isfromgwapp=1&apptype=2&version=1.2&gwappuid=7"; with no user ID the URL
			// is loaded unchanged.
			if (url.contains("?")) {
				if (MySettings.getAppUserID(mActivity) != null && !MySettings.getAppUserID(mActivity).equals("")) {
					sb.append("&isfromgwapp=1&apptype=2&version="+Util.getVersionName(mActivity)+"&gwappuid=" + MySettings.getAppUserID(mActivity));
				}
			} else {
				if (MySettings.getAppUserID(mActivity) != null && !MySettings.getAppUserID(mActivity).equals("")) {
					sb.append("?isfromgwapp=1&apptype=2&version="+Util.getVersionName(mActivity)+"&gwappuid=" + MySettings.getAppUserID(mActivity));
				}
			}
			String baseUrl = url + sb.toString();
			consultant_webview.getSettings().setJavaScriptEnabled(true);
			// The client and download listener set here replace any earlier ones; the JavaScript
			// object is exposed to the page under the name controller.
			consultant_webview.setWebViewClient(new MyWebViewClient());
			consultant_webview.setDownloadListener(new MyWebViewDownLoadListener());
			consultant_webview.addJavascriptInterface(new DemoJavaScriptInterface(),"controller");
			// The two branches write different suffixes. With version 1.2 and user 7, API 19+
			// gives "(android_consultantapp_v_1.2_gwappuid=7_)", starting from the default agent.
			// Older versions give "(android_consultantapp_v1.2_gwappuid=7_)", appended to the
			// agent string after it is reset to the default (null), so reloads add it only once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			   String	userAgent = WebSettings.getDefaultUserAgent(mActivity);
				consultant_webview.getSettings().setUserAgentString(userAgent+"(android_consultantapp"+"_v" +"_"+ Util.getVersionName(mActivity)+"_gwappuid="+MySettings.getAppUserID(mActivity)+"_)");
			}else{
				consultant_webview.getSettings().setUserAgentString(null);
				consultant_webview.getSettings().setUserAgentString(consultant_webview.getSettings().getUserAgentString() + "(android_consultantapp"+"_v"+Util.getVersionName(mActivity)+"_gwappuid="+MySettings.getAppUserID(mActivity)+"_)");
			}

			// baseUrl is loaded but neither returned nor stored, so the plain url stays the one
			// reused for later loads.
			consultant_webview.loadUrl(baseUrl);
			Util.print("fragmnet5 url : "+baseUrl);
		}
	}

	//刚开始
	public String firstLoadUrl(){
		initFirstLoadUrl(url);

		return url;

	}

	private void initView(View view) {
		iv_data_manager=(ImageView)view.findViewById(R.id.iv_data_manager);
		iv_data_manager.setOnClickListener(onClickListener);
	}
	// Shared by the scan icon, the chat icon and the data-manager row; the last two run the same
	// chat login flow, the row adding an analytics event and hiding the new-message marker.
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_data_manager:{
				// When already logged in, the dialog is shown here while another thread loads
				// groups and conversations. It then sleeps so the total wait is at least
				// sleepTime, and opens the chat.
				if (PPKHXSDKHelper.getInstance().isLogined()) {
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
							// If loading takes 500 ms the thread sleeps 1500 ms; if it takes 2500
							// ms it does not sleep. progressShow is not read on this path, so the
							// chat opens once the wait ends.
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
							intent.putExtra("userId", bindConsultantApp.getAppUserID());
							intent.putExtra("username", consultantInfo.getConsultantName());
							if (pd.isShowing()) {
								pd.dismiss();
							}
							mActivity.startActivity(intent);
							// Also closes the shared loading dialog that the page load may have
							// left open.
							Util.dismissDialog();
						}
					}).start();
				} else {
					// Without a network the user only gets a toast, and no login is tried.
					if (CommonUtils.isNetWorkConnected(mActivity)) {
						progressShow = true;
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
						// 调用sdk登陆方法登陆聊天服务器
						EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

							@Override
							public void onSuccess() {
								// If the user cancelled the dialog, a successful login does
								// nothing further: no credentials are saved and no chat opens.
								if (progressShow) {
									// 登陆成功，保存用户名密码
									ApplicationView.getInstance().setUserName(currentUsername);
									ApplicationView.getInstance().setPassword(currentPassword);
									try {
										// A failure while loading groups or conversations logs out
										// again and returns, so ChatActivity opens only after both
										// loads succeed.
										EMGroupManager.getInstance().loadAllGroups();
										EMChatManager.getInstance().loadAllConversations();
									} catch (Exception e) {
										e.printStackTrace();
										// 取好友或者群聊失败，不让进入主页面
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
									// A failed nickname update is only logged and does not stop
									// the chat from opening.
									boolean updatenick = EMChatManager.getInstance()
											.updateCurrentUserNick(ApplicationView.currentUserNick.trim());
									if (!updatenick) {
										Log.e("LoginActivity","update current user nick fail");
									}

									if (pd.isShowing())
										pd.dismiss();
									// 进入主页面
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
								// The failure toast appends the SDK message to the localised text
								// and is skipped when the dialog was cancelled.
								if (progressShow) {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pd.dismiss();
											Toast.makeText(mActivity, getString(R.string.Login_failed) + message,Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});
					} else {
						Toast.makeText(mActivity,R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
					}
				}
			}break;
			case R.id.rl_data_manager:{
				// Records the analytics event with the base parameters before either chat path
				// runs.
				MobclickAgent.onEvent(mActivity, "FragmentPage5_rl_data_manager", map);
				if (PPKHXSDKHelper.getInstance().isLogined()) {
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
					// Hides the new-message marker that refreshUI shows; only this logged-in path
					// of the row hides it.
					dingtext.setVisibility(View.GONE);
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
							intent.putExtra("userId", bindConsultantApp.getAppUserID());
							intent.putExtra("username", consultantInfo.getConsultantName());
							if (pd.isShowing()) {
								pd.dismiss();
							}
							mActivity.startActivity(intent);
							Util.dismissDialog();
						}
					}).start();
				} else {
					// From here the steps match the chat icon's not-logged-in path, and the marker
					// stays as it is.
					if (CommonUtils.isNetWorkConnected(mActivity)) {
						progressShow = true;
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
						// 调用sdk登陆方法登陆聊天服务器
						EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

							@Override
							public void onSuccess() {
								if (progressShow) {
									// 登陆成功，保存用户名密码
									ApplicationView.getInstance().setUserName(currentUsername);
									ApplicationView.getInstance().setPassword(currentPassword);
									try {
										EMGroupManager.getInstance().loadAllGroups();
										EMChatManager.getInstance().loadAllConversations();
									} catch (Exception e) {
										e.printStackTrace();
										// 取好友或者群聊失败，不让进入主页面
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
									boolean updatenick = EMChatManager.getInstance()
											.updateCurrentUserNick(ApplicationView.currentUserNick.trim());
									if (!updatenick) {
										Log.e("LoginActivity","update current user nick fail");
									}

									if (pd.isShowing())
										pd.dismiss();
									// 进入主页面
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
								if (progressShow) {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pd.dismiss();
											Toast.makeText(mActivity, getString(R.string.Login_failed) + message,Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});
					} else {
						Toast.makeText(mActivity,R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
					}
				}
			}break;
			case R.id.fragment_code:
				// Opens the code scanner, reusing the intent field and so replacing the activity
				// intent stored in onCreateView.
				intent = new Intent(mActivity, MipcaActivityCapture.class);
				startActivity(intent);
				break;
			}
		}
	};

	// Exposed to page JavaScript as "controller"; its methods are called on a WebView thread, not
	// the UI thread.
	public class DemoJavaScriptInterface {
		// 注入过程不能使用混淆，这句代码的前个括号的里的类对象作为Javascript的过程反混淆,便于映射函数名
		DemoJavaScriptInterface() {
		}

		@JavascriptInterface
		public void LYQSKBAPP_OpenCardScanning_CallBack() {
		}

		@JavascriptInterface
		public void OpenConsulantEdit() {
			// Started through the fragment, so the result comes back to this fragment's
			// onActivityResult, which reloads the page.
			intent = new Intent(mActivity, DataManagerActivity.class);
			startActivityForResult(intent, CUSTOMERACTIVITY);
		}

		@JavascriptInterface
		public void LYGWSKBAPP_GetCustomerSelectPicFromApp_CallBack(int issucceed) {
		}
	}

	// Keeps navigation out of this WebView except for marked app pages, and shows the shared
	// loading dialog for each page load.
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link itself; tel: links go to the
			// dialer and all other links except the app pages below open
			// ConsultantDeatailActivity.
			boolean override = true;
			if (url.startsWith("tel:")) { // 跳转到拨号
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
			}else if (url.contains("extparam=hidebotforappp") && Util.isAppPage(mActivity, url)) {
				override = false;
			} else {
				Intent intent = new Intent(mActivity, ConsultantDeatailActivity.class);
				intent.putExtra("Url", url);
				intent.putExtra("isfalg",isfalg);
				mActivity.startActivity(intent);
			}
			return override;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown again for each page start, including the reloads from onResume and
			// onActivityResult.
			Util.showProgressDialog(mActivity, "正在加载中", true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Util.dismissDialog();
			super.onPageFinished(view, url);
		}

	}
	// Hands each download URL to whatever app handles ACTION_VIEW; nothing is downloaded inside
	// this WebView.
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code EDITACTIVITY is handled, whatever the request code. Either extra
		// "photoresult" or "result" being set (not -1) triggers a reload.
		if(resultCode==DataManagerActivity.EDITACTIVITY){
			final int photoresult=  data.getIntExtra("photoresult", -1);
			int result =data.getIntExtra("result", -1);
			if(photoresult!=-1){
				// Posting defers the work until this callback returns. Both branches do the same:
				// reload initUrl with fresh parameters and finish the detail screen held in
				// ConsultantDeatailActivity's static field, if set.
				this.mHandler.post(new Runnable() {
					@Override
					public void run() {
						initFirstLoadUrl(initUrl);
						if(ConsultantDeatailActivity.consultantDeatailActivity!=null&&!ConsultantDeatailActivity.consultantDeatailActivity.equals("")){
							ConsultantDeatailActivity.consultantDeatailActivity.finish();
						}
					}
				});
			}else if(result!=-1){
				this.mHandler.post(new Runnable() {
					@Override
					public void run() {
						initFirstLoadUrl(initUrl);
						if(ConsultantDeatailActivity.consultantDeatailActivity!=null&&!ConsultantDeatailActivity.consultantDeatailActivity.equals("")){
							ConsultantDeatailActivity.consultantDeatailActivity.finish();
						}
					}
				});
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only new messages are handled; the offline-message and conversation-change events
		// registered in onResume fall through to default.
		switch (event.getEvent()) {
		case EventNewMessage:{
			EMMessage message = (EMMessage) event.getData();
			//提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();
		}break;
		default:
			break;
		}
	}
	// Switches to the UI thread so the view change happens there whatever thread delivers the
	// event; it only shows the marker, which the data-manager row hides again.
	private void refreshUI() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dingtext.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onResume() {
		// Each resume, the first one after onCreateView included, reloads url with parameters and
		// user agent rebuilt from current settings.
		initFirstLoadUrl(url);
		// Registers the host activity with the chat helper and this listener for three event
		// kinds; onPause removes the listener.
		PPKHXSDKHelper sdkHelper = (PPKHXSDKHelper) PPKHXSDKHelper.getInstance();
		sdkHelper.pushActivity(mActivity);
		EMChatManager.getInstance().registerEventListener(this,
		new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged });
		super.onResume();
	}
	// Stops the chat events while paused; onResume registers the listener again.
	@Override
	public void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}
}
