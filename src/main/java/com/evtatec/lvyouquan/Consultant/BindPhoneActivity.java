/*
 * Binds a phone number to the consultant account in two server round trips, then opens the main
 * tab screen. Tapping the code link checks the number and asks the server, on a worker thread, to
 * send a code. Tapping next sends the number and code back, and on success a third request fetches
 * the consultant info. Each worker stores its result in a field and posts message 0, 1 or 2 to the
 * handler, which reads that field on the main thread and picks the next step. The code request and
 * the binding request both write the same bindConsultantPhone field.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.BindConsultantPhone;
import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.Util.RegexPattern;
import com.evtatec.lvyouquan.Consultant.Util.SmsContent;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Toas;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.javabean.GetConsultantInfo;

public class BindPhoneActivity extends BaseActivity{
	private ImageView consultant_id;
	private EditText Bind_input_phone;
	private EditText Bind_code;
	private TextView find_code;
	private Button next_step;
	/**
	 * Passed unchanged with every code request made from this screen.
	 */
	private int Type=5;
	private CountDownTimer timer;
	private SmsContent content;
	/**
	 *请求回调数据返回对象
	 */
	private BindConsultantPhone bindConsultantPhone;
	/**
	 * Filled by the info request and read only by the handler's case 2.
	 */
	private GetConsultantInfo getConsultantInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getRefresh(this);
		// Registers this screen with the application object, whose exit is called after a
		// successful bind.
		MyApplication.getInstance().addActivity(myActivity); 
		setContentView(R.layout.bind_phone);
		init();
	}
	/**
	 * The countdown and the SMS observer would outlive the screen; both end with it.
	 */
	@Override
	protected void onDestroy() {
		if(timer!=null){
			timer.cancel();
		}
		if(content!=null){
			getContentResolver().unregisterContentObserver(content);
		}
		super.onDestroy();
	}
	/**
	 * The back image, the code link and the next button share one listener, which tells them apart
	 * by view id.
	 */
	private void init(){
		consultant_id=(ImageView) findViewById(R.id.consultant_id);
		Bind_input_phone=(EditText) findViewById(R.id.Bind_input_phone);
		Bind_code=(EditText) findViewById(R.id.Bind_code);
		find_code=(TextView) findViewById(R.id.find_code);
		next_step=(Button) findViewById(R.id.next_step);
		
		consultant_id.setOnClickListener(clickListener);
		find_code.setOnClickListener(clickListener);
		next_step.setOnClickListener(clickListener);
	}
	@Override
	protected void onResume() {
		getRefresh(this);
		super.onResume();
	}
	/**
	 * Each request path shows a progress dialog before its thread starts, and the handler
	 * dismisses it when the result message arrives.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.consultant_id:
				myActivity.finish();
				break;
			case R.id.find_code:
				// The number is checked for blank first and then against the phone pattern. Only a
				// number that passes both starts the code request.
				String phone=Bind_input_phone.getText().toString();
				if(StringUtil.isBlank(phone)){
					Toas.show(myActivity,"手机号码不能为空", Toast.LENGTH_LONG);
				}else if(RegexPattern.isPhone(phone)){
					Util.showProgressDialog(myActivity, "加载中........",true);
					BindConsultantApp(Bind_input_phone.getText().toString(),Type);
				}else{
					Toas.show(myActivity,"手机号码输入有误", Toast.LENGTH_LONG);
				}
				break;
			case R.id.next_step:
				// Only blankness is checked here, so the phone pattern is not applied again before
				// binding.
				String mobile=Bind_input_phone.getText().toString();
				String code=Bind_code.getText().toString();
				if(StringUtil.isBlank(mobile)){
					Toas.show(myActivity,"手机号码不能为空", Toast.LENGTH_LONG);
				}else if(StringUtil.isBlank(code)){
					Toas.show(myActivity,"验证码不能为空",Toast.LENGTH_LONG);
				}else{
					Util.showProgressDialog(myActivity, "正在加载中",true);
					BindCustomerMobile(mobile, code);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created without a Looper argument while the activity is built on the main thread, so it
	 * handles the workers' messages there and may touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Util.dismissDialog();
				// No code was sent: the request shows its own error, and no countdown starts.
				if(bindConsultantPhone==null||!"1".equals(bindConsultantPhone.getIsSuccess())){
					break;
				}
				//初始化定时器
			      timer = new CountDownTimer(60000 , 1000) {
			           @Override
			           public void onTick(long millisUntilFinished) {
			                find_code.setText((millisUntilFinished / 1000) + "秒重新获取");
			                find_code.setClickable(false);
			                find_code.setTextColor(Color.rgb(255, 102, 0));
			                next_step.setClickable(true);
			           }

			           @Override
			           public void onFinish() {
			                find_code.setClickable(true);
			                find_code.setText("获取验证码");
			                find_code.setTextColor(Color.rgb(255, 102, 0));
			                find_code.setOnClickListener(clickListener);
			                next_step.setClickable(true);
			            }
			        }.start();
				//注册监听内容观察者
				// One observer at a time: the one from an earlier request is let go first.
				if(content!=null){
					myActivity.getContentResolver().unregisterContentObserver(content);
				}
				content=new SmsContent(myActivity, handler, Bind_code);
				myActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
				// Moves focus to the code field so the code can be typed straight away.
				Bind_code.setFocusable(true);  
				Bind_code.setFocusableInTouchMode(true);  
				Bind_code.requestFocus();
				Bind_code.findFocus();	
				break;
			case 1:
				Util.dismissDialog();
				// No result or a blank one only closes the dialog here (the request shows its own
				// error). Only "1" goes on to fetch the consultant info; any other value shows the
				// server's message.
				if(bindConsultantPhone!=null&&!StringUtil.isBlank(bindConsultantPhone.getIsSuccess())){
					if(bindConsultantPhone.getIsSuccess().equals("1")){
						GetConsultantInfo();
					}else{
						Toast.makeText(myActivity, bindConsultantPhone.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				}
				
				break;
			case 2:
				Util.dismissDialog();
				if(getConsultantInfo!=null&&!StringUtil.isBlank(getConsultantInfo.getIsSuccess())){
					if(getConsultantInfo.getIsSuccess().equals("1")){
						// The consultant URL is passed to the main tab screen under the "Url"
						// extra before exit is called on the application object.
						Intent intent=new Intent(myActivity,MainTabActivity.class);
						intent.putExtra("Url", getConsultantInfo.getConsultantUrl());
						myActivity.startActivity(intent);
						MyApplication.getInstance().exit();
					}else{
						Toast.makeText(myActivity, getConsultantInfo.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 获取验证码
	 */
	public void BindConsultantApp(final String mobile,final int Type) {
		new Thread(new Runnable() {
			public void run() {
				// Gives this worker thread its own Looper, which Android requires before anything
				// on the thread creates a Handler.
				Looper.prepare();
				// Runs synchronously on this worker, and the message is posted only after the
				// assignment, so case 0 sees the new result.
				bindConsultantPhone=new BindConsultantPhone().Bind(myActivity,mobile,Type);
				// Message 0 is sent whatever the request returned; case 0 starts the countdown
				// and waits for the code only when the code was sent.
				handler.sendMessage(handler.obtainMessage(0));
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * 绑定验证手机号
	 */
	public void BindCustomerMobile(final String mobile,final String code) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// Overwrites the field the code request fills. Case 1 reads it and, on "1", chains
				// the info request.
				bindConsultantPhone=new BindConsultantPhone().BindPhone(myActivity,mobile,code);
				handler.sendMessage(handler.obtainMessage(1));
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	/**
	 *  获取顾问信息
	 */
	public void GetConsultantInfo() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// The result goes in its own field, which case 2 reads once message 2 arrives.
				getConsultantInfo=new GetConsultantInfo().Login(myActivity);
				handler.sendMessage(handler.obtainMessage(2));
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
}
