/*
 * Application object that starts the chat SDK helper and the image loader, and installs the push
 * message and notification-click handlers before any screen runs. A private counter of unread
 * pushes rises when a notification arrives and falls when one with extras is clicked. Each change
 * is broadcast under CALLBACK_RECEIVER_MESSAGE_COUNT so that screens can show the number. The
 * static fields hold the context and the chat helper for code that has no Context at hand, and the
 * user name and password calls are passed through to that helper.
 */
package com.evtatec.lvyouquan.Consultant;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.R;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage1;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 应用程序全局对象：初始化环信、图片加载器以及友盟消息处理
 */
@SuppressWarnings("unused")
public class ApplicationView extends Application {

    /**
     * Set in onCreate, so it is null for any code that reads it before the application has been
     * created.
     */
    public static Context applicationContext;
    /**
     * Assigned in onCreate to the instance the system builds; getInstance returns it from then on.
     */
    private static ApplicationView instance;
    public static String currentUserNick = "";
    /**
     * Built when the class loads, but it only works after onCreate has called onInit with the
     * context; the user name, password and logout methods below all pass through it.
     */
    public static PPKHXSDKHelper hxSDKHelper = new PPKHXSDKHelper();
    private static final String TAG = MyApplication.class.getName();

    public static IUmengRegisterCallback mRegisterCallback;
    public static IUmengUnregisterCallback mUnregisterCallback;
    
    // **************************************************************************************************
    public static final String CALLBACK_RECEIVER_MESSAGE_COUNT = "com.evtatec.message.count";
    /**
     * Declared next to the count action but never read by the code below.
     */
    public static final String CALLBACK_RECEIVER_ACTION        = "callback_receiver_action";
    // **************************************************************************************************
    
    private int count=0;
	/**
	 * Sends the current unread count as the int extra "MESSAGE_COUNT" on the
	 * CALLBACK_RECEIVER_MESSAGE_COUNT action; receivers get the new total, not a change.
	 */
	private void sendCountBroadcast(int MESSAGE_COUNT){
		Intent intent = new Intent();
		intent.setAction(CALLBACK_RECEIVER_MESSAGE_COUNT);
		intent.putExtra("MESSAGE_COUNT", MESSAGE_COUNT);
		sendBroadcast(intent);
	}

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;
        // The chat helper is started first, so the chat SDK is ready before the debug-mode call on
        // the next line.
        hxSDKHelper.onInit(applicationContext);
        EMChat.getInstance().setDebugMode(true);
        ImageLoader mImageLoader=ImageLoader.getInstance();
        // The LRU memory cache is sized at a tenth of the heap limit; with a 256 MB heap that is
        // 268435456 / 10 = 26843545 bytes, about 25.6 MB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
        // These defaults apply to every display call that passes no options of its own: cache on
        // disk, subsample to a power-of-two size, and use RGB_565, which takes 2 bytes per pixel
        // instead of 4.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
        // Three loader threads take tasks last-in-first-out, so the images most recently asked
        // for, usually the ones on screen, load first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()//拒绝缓存多个尺寸的图片
                .memoryCacheSize(1024 * 1024 * 40) // 40MB
                .memoryCache(new LruMemoryCache(memoryCacheSize)) // 具体大小
                .diskCacheFileCount(100) // 缓存的文件数量
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 由最后显示的那个图片开始加载
                .build();

        // init must run before any ImageLoader display call elsewhere in the app.
        mImageLoader.init(configuration);
        
        
        // Decides how incoming pushes are shown; notification pushes also raise the unread count.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
        	@Override
        	public void dealWithNotificationMessage(Context context, UMessage msg) {
        		// 调用super，会展示通知，不调用super，则不展示通知。
        		super.dealWithNotificationMessage(context, msg);
        		// Three notification pushes with no clicks in between send the totals 1, 2 and 3
        		// in turn.
        		count++;
        		sendCountBroadcast(count);
        	}

        	@Override
        	public void dealWithCustomMessage(final Context context, final UMessage msg) {
        		// The push SDK may call this off the main thread, and the Toast below needs a
        		// thread with a Looper, so the work is posted to the main looper.
        		new Handler(getMainLooper()).post(new Runnable() {
        			@Override
        			public void run() {
        				boolean isClickOrDismissed = true;
        				if(isClickOrDismissed) {
        					// 自定义消息的点击统计
        					UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
        				} else {
        					// 自定义消息的忽略统计
        					UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
        				}
        				// The custom message's raw payload string is shown as it is, for a long
        				// toast.
        				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
        			}
        		});

        	}

        	@Override
        	public Notification getNotification(Context context, UMessage msg) {
        		// Builder id 1 picks the app's own notification layout, and any other id falls
        		// back to the SDK's standard notification.
        		switch (msg.builder_id) {
        		case 1:
        			// 使用自定义布局的通知
        			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        			RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        			myNotificationView.setTextViewText(R.id.notification_title, msg.title);
        			myNotificationView.setTextViewText(R.id.notification_text, msg.text);
        			// The large and small icons come from the SDK's own helpers for this message,
        			// so they match what the default notification would use.
        			myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
        			myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
        			builder.setContent(myNotificationView);
        			builder.setAutoCancel(true);
        			Notification mNotification = builder.build();
        			// The RemoteViews is also set directly on the built Notification, so this
        			// custom layout is the view that gets shown.
        			mNotification.contentView = myNotificationView;
        			return mNotification;
        		default:
        			return super.getNotification(context, msg);
        		}
        	}
        };
        // Runs when a notification with a custom action is tapped: it always asks FragmentPage1 to
        // reload, then either opens the main tabs with the push extras or restarts the app.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        	@Override
        	public void dealWithCustomAction(Context context, UMessage msg) {

            	// The push extras are turned into one JSON string; whether it is blank picks the
            	// branch below.
            	String jsonObject = GsonUtil.create().toJson(msg.extra);
            	Intent reloadIntent = new Intent(context, FragmentPage1.Receiver.class);
            	// Sent before the branch, so the fragment's receiver reloads on every click, with
            	// or without extras.
            	sendBroadcast(reloadIntent, null);
        		if(!StringUtil.isBlank(jsonObject)){
            		try {
                		// The floor at zero keeps the count from going negative when more clicks
                		// arrive than notifications were counted, for example after the process
                		// has restarted and count is back at 0.
                		if(count>0){
                			count--;
                		}
                		sendCountBroadcast(count);
    					
    					// NEW_TASK is required because this Context may not be an Activity;
    					// MainTabActivity receives the extras as the string extra "jsonObject".
    					Intent intent = new Intent(context, MainTabActivity.class);
    					intent.putExtra("jsonObject", jsonObject);
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					context.startActivity(intent);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
            	}else{
    				// With no extras there is nothing to route, so the app is opened at its start
    				// screen instead.
    				Intent intent = new Intent(context, StartApp_Activity.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(intent);
            	}
        	}
        };
        // Both handlers are attached only here, so pushes that arrive before onCreate use the
        // SDK's default handling.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }


    public static ApplicationView getInstance() {
        if (instance == null)
            instance = new ApplicationView();
        return instance;
    }

    /**
     * 获取当前登陆用户名
     *
     * @return
     */
    public String getUserName() {
        // Values are held by the chat helper; these four accessors keep no state of their own.
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置当前用户
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置(保存)用户密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     */
    public void logout(boolean isGCM, final EMCallBack emCallBack) {
        hxSDKHelper.logout(isGCM, emCallBack);
    }

}
