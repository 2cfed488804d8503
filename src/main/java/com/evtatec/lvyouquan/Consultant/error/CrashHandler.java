/*
 * Serves as a thread's uncaught-exception handler and turns any crash into a launch of
 * ExceptionActivity, carrying the full stack-trace text in the msg extra.
 */
package com.evtatec.lvyouquan.Consultant.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtatec.lvyouquan.Consultant.ApplicationView;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：打开 ExceptionActivity，把异常堆栈作为 msg 传过去
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // Falls back to the application context when the handler was built without an activity.
        Context context = activity != null ? activity : ApplicationView.applicationContext;
        Intent intent = new Intent(context, ExceptionActivity.class);
        intent.putExtra("msg", trace.toString());
        // Starting an activity from a non-activity context requires a new task, and the context
        // here may be the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
