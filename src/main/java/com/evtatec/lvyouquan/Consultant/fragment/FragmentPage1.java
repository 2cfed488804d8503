/*
 * Home tab that shows the consultant's home page in a WebView. onAttach stores the activity, and
 * onCreateView inflates the layout, then calls initFirstLoadUrl with the constructor's URL.
 * initFirstLoadUrl appends app and user parameters and loads the page. Links tapped in the page
 * never load in place: MyWebViewClient hands them to ACTION_VIEW or to ConsultantDeatailActivity.
 * The WebView and activity live in static fields shared by all instances, so the Receiver can
 * reload whichever view was created last.
 */
package com.evtatec.lvyouquan.Consultant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.ConsultantDeatailActivity;
import com.evtatec.lvyouquan.Consultant.R;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Util;

/**
 * 首页：顾问的主页。Receiver 收到推送点击时刷新主页。
 */
@SuppressLint({"JavascriptInterface", "NewApi"})
public class FragmentPage1 extends Fragment {
	// Static, so the push Receiver reaches the home page of the newest instance.
	private static WebView consultant_webview;
	// Set in onAttach and used by every later step, including the WebViewClient, so
	// initFirstLoadUrl works only after the fragment is attached.
	private static Activity mActivity;
	// Null when the system re-creates the fragment through the no-argument constructor; the blank
	// check in initFirstLoadUrl then loads nothing.
	private String initUrl;

	public FragmentPage1(String pUrl) {
		this.initUrl = pUrl;
	}

	/** For the system when it re-creates the fragment; MainTabActivity then shows one with the URL. */
	public FragmentPage1() {
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment1, null);
		consultant_webview = (WebView) view.findViewById(R.id.consultant_webview);
		((TextView) view.findViewById(R.id.titlebar_title)).setText("首页");
		initFirstLoadUrl(initUrl);
		return view;
	}

	public void initFirstLoadUrl(String url) {
		// For a blank URL, the WebView is left with no settings and no content.
		if (!StringUtil.isBlank(url)) {
			String appUserID = MySettings.getAppUserID(mActivity);
			String loadUrl = url;
			// Example: with user id 7, a URL without a query gains
			// ?isfromgwapp=1&apptype=2&version=…&gwappuid=7, and a URL that already has one gains
			// the same after &. Without a stored id, the URL is loaded unchanged.
			if (!StringUtil.isBlank(appUserID)) {
				loadUrl += (url.contains("?") ? "&" : "?") + "isfromgwapp=1&apptype=2&version="
						+ Util.getVersionName(mActivity) + "&gwappuid=" + appUserID;
			}
			consultant_webview.getSettings().setJavaScriptEnabled(true);
			consultant_webview.setWebViewClient(new MyWebViewClient());
			// The user agent carries the version and user id on every load, even when no id is
			// stored and the query string received none.
			consultant_webview.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(mActivity)
					+ "(android_consultantapp_v_" + Util.getVersionName(mActivity) + "_gwappuid=" + appUserID + "_)");
			consultant_webview.loadUrl(loadUrl);
			Util.print("fragmnet1 url : " + loadUrl);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent;
			// tel: links go to whatever handles ACTION_VIEW for that URI; every other URL opens in
			// ConsultantDeatailActivity under the Url extra.
			if (url.startsWith("tel:")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} else {
				intent = new Intent(mActivity, ConsultantDeatailActivity.class);
				intent.putExtra("Url", url);
			}
			mActivity.startActivity(intent);
			// Returning true stops the WebView from loading the URL itself, so the home page stays
			// on screen.
			return true;
		}
	}

	/**
	 * 推送点击后刷新首页
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null until some FragmentPage1 has created its view; after that, the most recently
			// created WebView is the one reloaded.
			if (consultant_webview != null) {
				consultant_webview.reload();
			}
		}
	}
}
