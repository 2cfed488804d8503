package com.evtatec.lvyouquan.Consultant.Util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    public static TelephonyManager getDeviceInfo(Activity activity) {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
