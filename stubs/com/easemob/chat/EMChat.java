// Stand-in for the Easemob IM SDK (outside code that cannot be had here): a plain in-memory chat service.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    /**
     * Only logs, whereas the real Easemob init starts the SDK.
     */
    public void init(Context context) {
        Log.d("EMChat", "init");
    }

    public void setDebugMode(boolean debugMode) {
        Log.d("EMChat", "debug mode " + debugMode);
    }
}
