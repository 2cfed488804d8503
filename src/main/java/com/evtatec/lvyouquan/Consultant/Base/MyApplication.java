/*
 * Process-wide singleton list of registered activities; exit() finishes every one of them.
 * getInstance(), addActivity and exit are all synchronized, so lazy creation and list changes
 * never interleave.
 */
package com.evtatec.lvyouquan.Consultant.Base;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理打开的界面：exit() 关闭所有加入的界面。进程不结束，调用者先打开下一个界面再调用它。
 */
public class MyApplication {
    private static MyApplication instance;
    private final List<Activity> activityList = new LinkedList<Activity>();

    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public synchronized void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Clearing drops the finished activities, so a later exit() won't finish them a second
        // time.
        activityList.clear();
    }
}
