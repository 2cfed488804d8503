/*
 * Crash report screen: it reads the error text from the launching intent's "msg" extra and hands
 * it to a single background thread. That thread builds a mail body with app and device details and
 * sends it. Meanwhile the activity restarts MainActivity and shuts the app down. The mail job is
 * queued before the restart, so it runs on the shared static executor while the activity finishes,
 * and it still reads strings through the finished activity. Pressing back repeats the
 * restart-and-exit sequence.
 */
package com.evtatec.lvyouquan.Consultant.error;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.MainActivity;
import com.evtatec.lvyouquan.Consultant.R;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.email.MailSenderInfo;
import com.evtatec.lvyouquan.Consultant.email.SimpleMailSender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExceptionActivity extends Activity {
	private Activity activity;
	/**
	 * Static single-thread pool: reports are sent one at a time in submission order, and the pool
	 * outlives any single activity instance.
	 */
	private static ExecutorService mExecutorService = Executors
			.newFixedThreadPool(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception);
		activity = this;
		// This is null if the launcher put no "msg" extra, and the concatenation below then writes
		// the text null.
		String msg = getIntent().getStringExtra("msg");
		sendProtocol(msg);
		//重新开启应用
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity already exists in the task, CLEAR_TOP closes every activity above it, so
		// the restart lands on the main screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		activity.finish();
		MyApplication.getInstance().exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			activity.finish();
			MyApplication.getInstance().exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void sendProtocol(final String msg) {

		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				// Build.VERSION.SDK is the API level as a string.
				final String sdk = Build.VERSION.SDK;
				final String release = Build.VERSION.RELEASE; // String类型的系统版本  

				String content = "错误信息:" + msg
						+ "\n\n\n\n\n\n------------------------------------------------------" +
						"\nSDK版本:" + sdk + "\n软件:" + activity.getString(R.string.app_name) + "(版本" + Util.getVersionName(activity) + ")" +
						"\n系统版本:" + release +
						"\n手机型号:"+ Build.MODEL+":" + Build.DEVICE+":"+ Build.PRODUCT +
				       "\n网络格式:"+ String.valueOf(Util.getNetworkType(activity));
				MailSenderInfo mailInfo = new MailSenderInfo();
				mailInfo.setMailServerHost("smtp.exmail.qq.com");
				mailInfo.setMailServerPort("25");
				mailInfo.setValidate(true);
				mailInfo.setMailServerHost("smtp.163.com");
				mailInfo.setMailServerPort("25");
				mailInfo.setValidate(true);
				mailInfo.setUserName("mail_sender");
				mailInfo.setPassword("YOUR_MAIL_PASSWORD");//your password
				mailInfo.setFromAddress("mail_sender@mail.example");

				mailInfo.setToAddress("developer@company.example");
				mailInfo.setCcAddress("maintainer@company.example");
				mailInfo.setCcAddress("noreply@company.example");
				mailInfo.setCcAddress("support@mail.example");

				mailInfo.setSubject("应用错误信息");
				mailInfo.setContent(content);
				//这个类主要来发送邮件
				SimpleMailSender sender = new SimpleMailSender();
				sender.sendTextMail(mailInfo);

			}
		});
	}
}
