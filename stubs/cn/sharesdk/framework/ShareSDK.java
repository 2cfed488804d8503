// Stand-in for ShareSDK (outside code that cannot be had here); the app shares through Android's chooser.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    /**
     * Only logs here, whereas the real ShareSDK call sets the SDK up.
     */
    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK");
    }
}
