/*
 * Base activity that installs a crash handler on create, reports each resume and pause to the
 * Umeng MobclickAgent, and adds slide transitions to activity starts and finishes unless the
 * intent turns animation off. It also holds static helpers that every screen shares. myActivity is
 * written only by getRefresh and read by showMsg and by the crash handler built in onCreate, so
 * both use whatever activity getRefresh last stored. menuDialog holds a single loading dialog:
 * each show helper dismisses the previous one before creating and storing a new one.
 */
package com.evtatec.lvyouquan.Consultant.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.R;
import com.evtatec.lvyouquan.Consultant.error.CrashHandler;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity  {
	/**
	 * Spinner animation of the most recently created loading dialog; each createLoadingDialog call
	 * overwrites it.
	 */
	private static AnimationDrawable animationDrawable;
	public static Activity myActivity;
	public static Dialog menuDialog = null;

	/**
	 * Also recomputes Protocol.base_url, so a URL setting changed since the last call takes effect
	 * here.
	 */
	public static void getRefresh(Activity mActivity) {
		myActivity = mActivity;
		Protocol.setUrl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and is process-wide, so each created activity replaces the
		// default handler with a new one built from the current myActivity, which may belong to an
		// earlier screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(myActivity));
		super.onCreate(savedInstanceState);
	}

	public static void showMsg(String msg) {
		Toast.makeText(myActivity, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		Log.d("BaseActivity","startActivity");
		// The transition is requested right after super.startActivity, because Android applies
		// overridePendingTransition to the launch that has just been started.
		if (doAnim(intent)) {
			overridePendingTransition(R.anim.rightin, R.anim.leftout);
		}
	}

	// No transition animation when the intent carries FLAG_ACTIVITY_NO_ANIMATION
	private boolean doAnim(Intent intent) {
		Log.d("BaseActivity","intent Clz="+intent.getComponent());
		Log.d("BaseActivity","flag="+intent.getFlags());
		// True only when the FLAG_ACTIVITY_NO_ANIMATION bit is clear.
		boolean doAnim = !((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) == Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Log.d("BaseActivity","do anim="+doAnim);
		return doAnim;
	}


	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		Log.d("BaseActivity","startActivityForResult");
		if (doAnim(intent)) {
			// Only request code 3930 gets the top push pair; every other code gets the same
			// right-in/left-out slide as startActivity.
			if (requestCode == 3930) {
				overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
			} else {
				overridePendingTransition(R.anim.rightin, R.anim.leftout);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		Log.d("BaseActivity","finish");
		// Reads the flags of the intent that launched this activity, so a screen opened with
		// FLAG_ACTIVITY_NO_ANIMATION also closes without animation.
		if (doAnim(getIntent())) {
			overridePendingTransition(R.anim.leftin, R.anim.rightout);
		}
	}

	/**
	 * Closes the child started with requestCode, but the animation decision still follows this
	 * activity's own launch intent.
	 */
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		Log.d("BaseActivity","finishActivity");
		if (doAnim(getIntent())) {
			overridePendingTransition(R.anim.leftin, R.anim.rightout);
		}
	}


	public static void showProgressDialog(Activity activity, String text,
			boolean flag) {
		// Dismissing first keeps only one loading dialog on screen, since menuDialog is
		// overwritten just below.
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
		// createLoadingDialog has already shown it, unless the activity is finishing.
		menuDialog = createLoadingDialog(activity, text);
		if (!flag) {
			menuDialog.setCancelable(flag);
		}
	}

	/**
	 * Callers get the dialog back even when the activity is finishing; in that case it was built
	 * but never shown.
	 */
	public static Dialog createLoadingDialog(Activity activity, String text) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loading);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		spaceshipImage.setImageResource(R.drawable.progress_round);
		// 加载动画
		animationDrawable = (AnimationDrawable) spaceshipImage.getDrawable();
		animationDrawable.start();
		// 提示文字
		tipTextView.setText(text);
		// 创建自定义样式dialog
		Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCancelable(false);// 不可以用“返回键”取消
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		if (!activity.isFinishing()) {
			dialog.show();
		}

		return dialog;
	}

	/**
	 * Same as the three-argument form without the cancelable step, leaving the non-cancelable
	 * setting from createLoadingDialog.
	 */
	public static void showProgressDialog(Activity activity, String text) {
		if (menuDialog != null) {
			menuDialog.dismiss();
		}

		menuDialog = createLoadingDialog(activity, text);
	}

	/**
	 * With flag true the dialog is closed again; with flag false the calling activity is finished,
	 * and the dialog with it, so that no window is left on the finished activity.
	 */
	public static void showProgressDialogClose(Activity activity, String text,
			boolean flag) {
		if (menuDialog != null) {
			menuDialog.dismiss();
		}

		menuDialog = createLoadingDialog(activity, text);
		if (flag) {
			menuDialog.dismiss();
		} else {
			activity.finish();
		}
		if (activity.isFinishing()) {
			menuDialog.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Paired with MobclickAgent.onPause in onPause so the analytics session covers each
		// visible period of the screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
