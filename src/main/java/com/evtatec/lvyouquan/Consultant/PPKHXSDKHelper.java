/*
 * Subclass of HXSDKHelper that also keeps a list of activities, newest first; pushActivity adds
 * one at the front only if it isn't already listed.
 */
package com.evtatec.lvyouquan.Consultant;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本应用的环信帮助类，记录显示聊天事件的界面
 */
public class PPKHXSDKHelper extends HXSDKHelper {
    private final List<Activity> activityList = new ArrayList<Activity>();

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }
}
