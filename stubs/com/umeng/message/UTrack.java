// Stand-in for the Umeng push SDK (outside code that cannot be had here): message statistics only log.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack instance = new UTrack();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.d("UTrack", "click " + msg.title);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.d("UTrack", "dismissed " + msg.title);
    }
}
