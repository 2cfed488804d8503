/*
 * Wraps Easemob setup, the saved chat login and new-message notifications. The constructor records
 * itself as the instance getInstance() returns, so an instance must exist before anyone calls
 * getInstance(). onInit must run before any setter or notification, because prefs() and Notifier
 * use appContext. Account and password live both in fields and in the "hx" preferences; setters
 * write both, isLogined reads only the fields.
 */
package com.evtatec.lvyouquan.Consultant;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;

/**
 * 环信聊天的初始化、登录信息（保存在本地）和新消息通知
 */
public class HXSDKHelper {
    private static final String PREF_USERNAME = "hx_username";
    private static final String PREF_PASSWORD = "hx_password";
    /**
     * Set by the constructor, not lazily; getInstance() returns null until an instance has been
     * created.
     */
    private static HXSDKHelper me;

    protected Context appContext;
    private String hxId;
    private String password;
    private final Notifier notifier = new Notifier();

    protected HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /** 初始化SDK，读出保存的环信账号和密码 */
    public synchronized boolean onInit(Context context) {
        appContext = context;
        EMChat.getInstance().init(context);
        // Missing keys come back as null, which isLogined treats as logged out.
        hxId = prefs().getString(PREF_USERNAME, null);
        password = prefs().getString(PREF_PASSWORD, null);
        return true;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("hx", Context.MODE_PRIVATE);
    }

    public String getHXId() {
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
        // commit() writes synchronously, so the value is on disk before the setter returns.
        prefs().edit().putString(PREF_USERNAME, hxId).commit();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        prefs().edit().putString(PREF_PASSWORD, password).commit();
    }

    /** 保存过环信账号和密码即为已登录 */
    public boolean isLogined() {
        return !StringUtil.isBlank(hxId) && !StringUtil.isBlank(password);
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout();
        // Only the password is cleared; hxId stays saved, and with a null password isLogined
        // returns false. The callback's onSuccess runs straight afterwards on the calling thread.
        setPassword(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * 新消息通知：显示发送人和内容，点击打开与发送人的聊天
     */
    public class Notifier {
        private static final String CHANNEL = "chat";
        private static final int NOTIFY_ID = 341;

        public void onNewMsg(EMMessage message) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O on; creating a channel with an
            // existing ID again is allowed, so this runs for every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(appContext, ChatActivity.class);
            intent.putExtra("userId", message.getFrom());
            intent.putExtra("username", MySettings.getConsultantInfo(appContext).getConsultantName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent whose extras
            // are replaced by the latest message's sender; FLAG_IMMUTABLE is required on newer
            // Android versions.
            PendingIntent pending = PendingIntent.getActivity(appContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The fixed NOTIFY_ID makes each new message replace the previous notification instead
            // of adding another.
            manager.notify(NOTIFY_ID, new NotificationCompat.Builder(appContext, CHANNEL)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(message.getFrom())
                    .setContentText(message.getBody().getMessage())
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .build());
        }
    }
}
