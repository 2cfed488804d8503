/*
 * Assorted helpers: debug logging, the progress dialog shared through BaseActivity, the app's
 * version name, a host check for app pages and the current network type.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.BuildConfig;
import com.evtatec.lvyouquan.Consultant.javabean.ConsultantInfo;

public class Util {
    public static void print(String msg) {
        // Logs only in debug builds; String.valueOf makes a null message print as "null" instead
        // of failing.
        if (BuildConfig.DEBUG) {
            Log.d("Util", String.valueOf(msg));
        }
    }

    /** 显示BaseActivity共用的加载框 */
    public static void showProgressDialog(Activity activity, String text, boolean flag) {
        BaseActivity.showProgressDialog(activity, text, flag);
    }

    public static void dismissDialog() {
        if (BaseActivity.menuDialog != null) {
            BaseActivity.menuDialog.dismiss();
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package falls back to an empty version name.
            return "";
        }
    }

    /** 应用自己的页面：与服务器或顾问主页同一主机；只有它们可以用页面里的 controller 接口 */
    public static boolean isAppPage(Context context, String url) {
        String host = Uri.parse(url).getHost();
        ConsultantInfo info = MySettings.getConsultantInfo(context);
        // Compares hosts only, not scheme or port: with base_url on a.example, both http and https
        // pages on a.example pass, while b.a.example does not.
        return host != null && (host.equals(Uri.parse(Protocol.base_url).getHost())
                || info != null && info.getConsultantHomeUrl() != null && host.equals(Uri.parse(info.getConsultantHomeUrl()).getHost()));
    }

    /** 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 -1 */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // -1 is no ConnectivityManager type, so callers can tell it apart from TYPE_MOBILE (0) and
        // TYPE_WIFI (1).
        return info == null ? -1 : info.getType();
    }
}
