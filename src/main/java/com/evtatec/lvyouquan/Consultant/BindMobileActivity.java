/*
 * Screen that moves the consultant's account to a new mobile number in three chained steps.
 * Tapping verify sends an SMS code to the number typed in; the confirm button checks that code;
 * and an accepted code leads to saving the number on the profile. Each network call runs on its
 * own thread and returns its result to a single handler on the UI thread as message 0, 1 or 2, and
 * only message 2 finishes the screen with a result. A 60-second countdown and an SMS content
 * observer start after a code has been sent, and both are released in onDestroy.
 */
package com.evtatec.lvyouquan.Consultant;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantPhone;
import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.R;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.KeyBoardUtils;
import com.evtatec.lvyouquan.Consultant.Util.RegexPattern;
import com.evtatec.lvyouquan.Consultant.Util.SmsContent;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Toas;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.javabean.SkbCustomerUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 更换手机
 */
public class BindMobileActivity extends BaseActivity {

    /**
     * Field selector passed to updateSkbCustomerUserInfo and handed back to the caller as the
     * "type" extra, so the caller knows which field changed.
     */
    private int updateType=4;
    /**
     * Code type passed with every send-code request; it is static, so all instances share it.
     */
    private static int type=5;//验证码类型
    /**
     * Stays -1 until the profile update succeeds, and is then returned as the "result" extra with
     * the value 1.
     */
    private int result=-1;

    private String mPageName = "BindMobileActivity";
    private EditText et_Bind_code;// 验证码
    private EditText et_Bind_input_phone;// 更换手机
    private TextView find_code;//验证
    private ImageView titlebar_back_btn;
    private TextView tv_sure;
    private CountDownTimer countDownTimer;
    private SmsContent content;

    HashMap<String, String> map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        // Common analytics parameters, attached to the confirm-click event.
        map = GsonUtil.BaseCount(myActivity);
        getRefresh(this);
        // Registered with the app-wide activity list, which can then close this screen together
        // with the others.
        MyApplication.getInstance().addActivity(myActivity);
        initView();
        initListener();
    }

    private void initView() {
        find_code = (TextView) findViewById(R.id.find_code);
        et_Bind_input_phone = (EditText) findViewById(R.id.et_Bind_input_phone);
        et_Bind_code = (EditText) findViewById(R.id.et_Bind_code);
        titlebar_back_btn=(ImageView) findViewById(R.id.titlebar_back_btn);
        tv_sure=(TextView) findViewById(R.id.tv_sure);

    }

    private void initListener() {
        find_code.setOnClickListener(onClickListener);
        titlebar_back_btn.setOnClickListener(onClickListener);
        tv_sure.setOnClickListener(onClickListener);

    }

    /**
     * One listener serves back, verify and confirm, and the countdown's onFinish attaches it to
     * the verify button again.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_back_btn:// 返回
                    KeyBoardUtils.closeKeybord(et_Bind_input_phone,myActivity);
                    KeyBoardUtils.closeKeybord(et_Bind_code,myActivity);
                    finish();
                    break;
                case R.id.find_code:// 获取验证码
                    // A blank number and a number the phone pattern rejects get different toasts;
                    // only a number that passes the pattern shows the progress dialog and sends a
                    // request.
                    String mobile=et_Bind_input_phone.getText().toString().trim();
                    if(StringUtil.isBlank(mobile)){
                        Toas.showShort(myActivity,"手机号码不能为空");
                    }else if(RegexPattern.isPhone(mobile)){
                        Util.showProgressDialog(myActivity, "正在加载中", true);
                        BindConsultantApp(mobile);
                    }else{
                        Toas.show(myActivity,"手机号码输入有误",1);
                    }
                    break;
                case R.id.tv_sure:
                    // Only blankness is checked here; the number is not matched against the
                    // pattern again, and the server decides whether the code fits it.
                    String et_Bind_input_phone_text=et_Bind_input_phone.getText().toString().trim();//手机号码
                    String et_Bind_code_text=et_Bind_code.getText().toString().trim();//验证码
                    if(StringUtil.isBlank(et_Bind_input_phone_text)){
                        Toas.showShort(myActivity,"手机号不能为空");
                    }else if(StringUtil.isBlank(et_Bind_code_text)){
                        Toas.showShort(myActivity,"验证码不能为空");
                    }else{
                    	// The analytics event is logged only once both fields are filled, just
                    	// before the request.
                    	MobclickAgent.onEvent(myActivity, "BindMobileActivity_tv_sure", map);
                        BindCustomerMobile(et_Bind_input_phone_text,et_Bind_code_text);
                     }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * 发送手机验证码
     */

    public void BindConsultantApp(final String mobile) {
        // The request blocks, so it runs on a new thread, and its result reaches the UI only
        // through the handler.
        new Thread(new Runnable() {

            public void run() {
                // Gives this worker thread a Looper for the request's toasts. It is quit before
                // loop(), so the thread ends once the result is posted.
                Looper.prepare();
                // A null result is possible and is handled under message 0.
                BindConsultantPhone sc=new BindConsultantPhone().Bind(myActivity,mobile,type);
                handler.sendMessage(handler.obtainMessage(0, sc));
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 绑定手机号码
     */

    public void BindCustomerMobile(final String mobile,final String code) {
        // This dialog stays up through both requests: message 1 dismisses it on failure, and
        // otherwise message 2 does.
        Util.showProgressDialog(myActivity, "正在加载中", true);
        new Thread(new Runnable() {

            public void run() {
                Looper.prepare();
                // The code is checked against the number typed now, which need not be the number
                // the code was sent to.
                BindConsultantPhone sc=new BindConsultantPhone().BindPhone(myActivity,mobile,code);
                Message msg =Message.obtain();
                msg.what=1;
                msg.obj=sc;
                handler.sendMessage(msg);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 更换手机
     */
    private void updateData(final String udpateData) {
        new Thread(new Runnable() {

            public void run() {
                Looper.prepare();
                // Saves the new number under field type 4; the outcome returns as message 2.
                SkbCustomerUserInfo sc=new SkbCustomerUserInfo().updateSkbCustomerUserInfo(myActivity,updateType,udpateData);
                Message msg =Message.obtain();
                msg.what=2;
                msg.obj=sc;
                handler.sendMessage(msg);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }
    /**
     * Created with no Looper argument while the activity is built on the main thread, so every
     * message, whichever worker sends it, is handled on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 0:
                    Util.dismissDialog();
                    BindConsultantPhone captcha= (BindConsultantPhone) msg.obj;
                    // No code was sent: the request shows its own error, and no countdown starts.
                    if(captcha==null||!"1".equals(captcha.getIsSuccess())){
                        break;
                    }
                    // 定时器 设置按钮不可点击
                    countDownTimer=new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            find_code.setText(millisUntilFinished / 1000 + "秒重新获取");
                            find_code.setClickable(false);//设置不可点击
                            find_code.setTextColor(Color.rgb(255, 102, 0));//设置颜色
                            tv_sure.setClickable(true);//设置可点击
                        }

                        @Override
                        public void onFinish() {
                            find_code.setClickable(true);// 间隔执行完成，变成刚开始的验证码按钮，设置可点击
                            find_code.setText("验证");
                            find_code.setTextColor(Color.rgb(255, 102, 0));
                            find_code.setOnClickListener(onClickListener);
                            tv_sure.setClickable(true);//设置可点击

                        }
                    };
                    countDownTimer.start(); // 启动定时器

                    // One observer at a time: the one from an earlier request is let go first.
                    if(content!=null){
                        myActivity.getContentResolver().unregisterContentObserver(content);
                    }
                    content = new SmsContent(myActivity, handler,et_Bind_code);
                    Uri uri = Uri.parse("content://sms/");
                    myActivity.getContentResolver().registerContentObserver(uri, true, content);
                    // The focus moves to the code field so that the code can be typed at once.
                    et_Bind_code.setFocusable(true);
                    et_Bind_code.setFocusableInTouchMode(true);
                    et_Bind_code.requestFocus();
                    et_Bind_code.findFocus();
                    break;
                	case 1:
                    BindConsultantPhone sc= (BindConsultantPhone) msg.obj;
                    // Only an IsSuccess of "1" counts as accepted. The number is then saved with
                    // updateData, and the dialog stays up until message 2. No result (no answer
                    // or one that is not JSON) is refused like a wrong code.
                    if(sc!=null&&!StringUtil.isBlank(sc.getIsSuccess())&&sc.getIsSuccess().equals("1")){
                        // The number is read from the field again at this point, so this is the
                        // text there when the check returns.
                        String udpateData=et_Bind_input_phone.getText().toString().trim();//手机号码
                        updateData(udpateData);
                    }else{
                        Util.dismissDialog();
                        Toas.showShort(myActivity,"验证码错误");
                    }
                    break;
                	case 2:
                    Util.dismissDialog();
                    SkbCustomerUserInfo skbCustomerUserInfo= (SkbCustomerUserInfo) msg.obj;
                    // A null result only dismisses the dialog; no message is shown and the screen
                    // stays open.
                    if(skbCustomerUserInfo!=null){
                        if(!StringUtil.isBlank(skbCustomerUserInfo.getIsSuccess())&&skbCustomerUserInfo.getIsSuccess().equals("1")){
                            result=1;
                            String udpateData=et_Bind_input_phone.getText().toString().trim();//手机号码
                            Intent intent=new Intent();
                            intent.putExtra("type",updateType);
                            intent.putExtra("value",udpateData);
                            intent.putExtra("result",result);
                            // Result code 1111 with type, value and result extras tells the
                            // calling screen which field changed and its new value.
                            myActivity.setResult(1111,intent);
                            myActivity.finish();

                        }else{
                            Toas.showShort(myActivity,"修改失败");
                        }
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onResume() {
        // Called before super.onResume on each return to this screen, as well as in onCreate.
        getRefresh(this);
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(myActivity);

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(myActivity);
    }

    /**
     * The countdown and the SMS observer would outlive the screen; both end with it.
     */
    @Override
    protected void onDestroy() {
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        if(content!=null){
            getContentResolver().unregisterContentObserver(content);
        }
        super.onDestroy();
    }
}
