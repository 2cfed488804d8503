/*
 * Asks for the consultant's mobile number and binds to that consultant. A user with a saved app
 * user ID goes straight to MainTabActivity unless the intent carries login=1. A valid number shows
 * the shared progress dialog, and BindConsultant runs the login on a worker thread and stores the
 * result in bindConsultantApp. The handler then hides the dialog on the main thread and opens
 * BindPhoneActivity only when IsSuccess is "1".
 */
package com.evtatec.lvyouquan.Consultant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.RegexPattern;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Toas;
import com.evtatec.lvyouquan.Consultant.Util.Util;

/**
 * 绑定顾问：输入顾问手机号。已绑定的用户（且没有 login=1）直接进入主界面。
 */
public class MainActivity extends BaseActivity {
    private EditText consultant_phone;
    private BindConsultantApp bindConsultantApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRefresh(this);
        // Registered so MyApplication.exit() can finish it.
        MyApplication.getInstance().addActivity(myActivity);
        // Example: no login extra and a saved user ID "42" redirects; login="1" shows the form
        // even with a saved ID.
        if (!"1".equals(getIntent().getStringExtra("login")) && !StringUtil.isBlank(MySettings.getAppUserID(this))) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        consultant_phone = (EditText) findViewById(R.id.consultant_phone);
        findViewById(R.id.consultant_into).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so " 13800000000 " with spaces still passes RegexPattern.isPhone.
                String mobile = consultant_phone.getText().toString().trim();
                if (StringUtil.isBlank(mobile)) {
                    Toas.showShort(myActivity, "手机号码不能为空");
                } else if (RegexPattern.isPhone(mobile)) {
                    Util.showProgressDialog(myActivity, "正在加载中", true);
                    BindConsultant(mobile);
                } else {
                    Toas.showShort(myActivity, "手机号码输入有误");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        getRefresh(this);
        super.onResume();
    }

    /**
     * 绑定顾问
     */
    public void BindConsultant(final String mobile) {
        new Thread(new Runnable() {
            public void run() {
                // Login shows its error toast from this thread, so it needs a Looper.
                Looper.prepare();
                bindConsultantApp = new BindConsultantApp().Login(myActivity, mobile);
                // bindConsultantApp is written before the message is sent, and the handler
                // delivers it on its own thread, so handleMessage sees the finished result.
                handler.sendMessage(handler.obtainMessage(0));
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * handleMessage may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Util.dismissDialog();
            if (bindConsultantApp != null && "1".equals(bindConsultantApp.getIsSuccess())) {
                startActivity(new Intent(myActivity, BindPhoneActivity.class));
            }
        }
    };
}
