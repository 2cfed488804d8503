/*
 * Thin wrappers over Toast.makeText; like Toast, they need a thread with a Looper, usually the
 * main thread.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.content.Context;
import android.widget.Toast;

public class Toas {
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
