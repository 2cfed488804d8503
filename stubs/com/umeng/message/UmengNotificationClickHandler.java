// Stand-in for the Umeng push SDK (outside code that cannot be had here): the handler of a click on a pushed notification.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /**
     * Always takes the custom action, whereas Umeng chooses the action from the message's
     * after_open.
     */
    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
