/*
 * Once registered with a ContentResolver, reacts to each SMS change by reading the newest inbox
 * message and writing its first run of digits into the code field on the UI thread.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信：收到新短信时把最新一条短信里的验证码（数字串）填进输入框
 */
public class SmsContent extends ContentObserver {
    private final Activity activity;
    private final EditText codeText;

    public SmsContent(Activity activity, Handler handler, EditText codeText) {
        super(handler);
        this.activity = activity;
        this.codeText = codeText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Sorted by date descending, so moveToFirst lands on the latest message.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Matcher m = Pattern.compile("\\d+").matcher(cursor.getString(0));
                // Only the first run of digits is taken: in "Code 4821, valid 5 minutes" that is
                // 4821.
                if (m.find()) {
                    final String code = m.group();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            codeText.setText(code);
                        }
                    });
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the body throws.
            cursor.close();
        }
    }
}
