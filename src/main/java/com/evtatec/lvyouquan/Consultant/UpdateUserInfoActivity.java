/*
 * Lets the user edit one profile field, chosen by the int extra "updateType" (2, 3 or 4), and
 * sends the new value to the server. onCreate reads the field type and current value from the
 * intent, then initView fills the title and text box, sets the length limit and attaches the
 * listeners. The title bar's right button starts updateData, which runs the request on a new
 * thread and posts UPDATE_SUCCESS or UPDATE_FAIL to handler. handler runs on the main thread,
 * shows a toast and calls update(), which returns the trimmed text and outcome to the caller with
 * result code 1111. The back button and back key close the keyboard and finish without setting a
 * result.
 */
package com.evtatec.lvyouquan.Consultant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.KeyBoardUtils;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Toas;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.javabean.SkbCustomerUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UpdateUserInfoActivity extends BaseActivity {

	/**
	 * Message codes posted from the worker thread; success only when the reply's isSuccess is
	 * exactly "1".
	 */
	protected static final int UPDATE_SUCCESS = 0x00;
	protected static final int UPDATE_FAIL = 0x01;
	private EditText et_content;
	private Intent intent;
	private ImageView titlebar_back_btn;
	private TextView titlebar_title;
	private TextView titlebar_right;
	/** 修改内容长度 */
	private int mCount;
	private TextView tv_count;
	private SkbCustomerUserInfo skbCustomerUserInfo;
	/** 2：昵称 3：姓名 4：手机号 */
	private int updateType;
	/** 修改内容 */
	private String updateValue;
	private ImageView tv_del;
	private String mPageName = "UpdateUserInfoActivity";

	/**
	 * handler sets this just before update(), so the returned intent carries 1 or 2.
	 */
	private int result;// 0为默认值 1为修改成功 2为修改失败
	/**
	 * Built once in onCreate and passed as event attributes when the save button is tapped for
	 * types 2 and 3.
	 */
	HashMap<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_udpate_user);
		map=GsonUtil.BaseCount(myActivity);
		getRefresh(this);
		intent = getIntent();
		MyApplication.getInstance().addActivity(myActivity);
		// Defaults to 0 when the extra is missing, in which case no title is set and the
		// 15-character limit applies.
		updateType = getIntent().getIntExtra("updateType", 0);
		updateValue = getIntent().getStringExtra("updateValue");
		initView();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(myActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(myActivity);
	}
	
	/**
	 * Packs the field type, the trimmed text and result into the reply. It is reached only from
	 * handler, so the caller gets code 1111 after both a success and a failure.
	 */
	private void update(){
		intent = new Intent(this, DataManagerActivity.class);
		intent.putExtra("type", updateType);
		intent.putExtra("value", et_content.getText().toString().trim());
		intent.putExtra("result", result);
		setResult(1111, intent);
		finish();
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		titlebar_back_btn = (ImageView) findViewById(R.id.titlebar_back_btn);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		tv_del = (ImageView) findViewById(R.id.tv_del);
		tv_count = (TextView) findViewById(R.id.tv_count);

		initNullData();

		titlebar_back_btn.setOnClickListener(onClickListener);
		titlebar_right.setOnClickListener(onClickListener);
		tv_del.setOnClickListener(onClickListener);
		// 监听文字框
		initEditText();
		et_content.addTextChangedListener(new EditChangedListener());

	}

	/**
	 * 初始化控件上的数据
	 */
	private void initNullData() {
		// Any other type leaves the title as the layout defines it.
		if (updateType == 2) {
			titlebar_title.setText("昵称修改");
		} else if (updateType == 3) {
			titlebar_title.setText("姓名修改");
		} else if (updateType == 4) {
			titlebar_title.setText("手机号修改");
		}
		// Must run before initEditText, which measures this prefilled text to place the cursor and
		// compute the remaining count.
		et_content.setText(updateValue);

	}

	/**
	 * 更新服务器上的资料
	 */
	private void updateData(final String udpateData) {
		// Closed again by handler, which dismisses it for both message codes.
		Util.showProgressDialog(myActivity, "正在加载...", true);// 加入进度条
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				skbCustomerUserInfo = new SkbCustomerUserInfo()
						.updateSkbCustomerUserInfo(
								UpdateUserInfoActivity.this, updateType,
								udpateData);

				// A null reply (no answer, or one that is not JSON) is a failure too, so the
				// dialog is always closed.
				if (skbCustomerUserInfo != null) {
					if (!StringUtil.isBlank(skbCustomerUserInfo.getIsSuccess())
							&& skbCustomerUserInfo.getIsSuccess().equals("1")) {
						handler.sendEmptyMessage(UPDATE_SUCCESS);
					} else {
						handler.sendEmptyMessage(UPDATE_FAIL);
					}
				} else {
					handler.sendEmptyMessage(UPDATE_FAIL);
				}
				// Quit before loop(), so the thread ends once the result is posted.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and can touch views and finish the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Util.dismissDialog();
			switch (msg.what) {
			case UPDATE_SUCCESS:
				result = 1;
				Toas.showShort(myActivity, "修改成功！");
				update();
				break;
			case UPDATE_FAIL:
				result = 2;
				Toas.showShort(myActivity, "修改失败！");
				update();
				break;
			}
		}

	};

	private void initEditText() {
		// Uses the trimmed length both as the cursor index and for the counter; for the value
		// "Tom" the cursor goes to 3 and, with a limit of 15, the counter reads 12.
		int initCount = et_content.getText().toString().trim().length();
		et_content.setSelection(initCount);
		// Phone numbers get an 11-character limit and a numeric keyboard; names and nicknames get
		// 15.
		if (updateType == 4) {
			mCount = 11;
			et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			mCount = 15;
		}

		// Replaces any existing filters; the filter caps the raw length including spaces, while
		// the counter counts trimmed text.
		et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				mCount) });
		tv_count.setText("你还可以输入" + (mCount - initCount) + "个字");
	}

	/**
	 * 监听文字输入框
	 */
	class EditChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Recomputes the remaining count on every edit, e.g. limit 15 and "hello" shows 10; at
			// or past the limit it is clamped to 0.
			int nowCount = et_content.getText().toString().trim().length();
			if (nowCount >= mCount) {
				tv_count.setText("你还可以输入0个字");
			} else {
				tv_count.setText("你还可以输入" + (mCount - nowCount) + "个字");
			}

		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_back_btn:
				KeyBoardUtils.closeKeybord(et_content, myActivity);
				finish();
				break;
			// Save: records an analytics event for types 2 and 3 only, then sends the trimmed text
			// unless it is blank, in which case a toast is shown and nothing is sent.
			case R.id.titlebar_right:
				if (updateType == 2) {
					MobclickAgent.onEvent(myActivity,"UpdateUserInfoActivity_titlebar_right_2",map);
				}else if (updateType == 3) {
					MobclickAgent.onEvent(myActivity,"UpdateUserInfoActivity_titlebar_right_3",map);
				} 
				String udpateDataValue = et_content.getText().toString().trim();
				if (!StringUtil.isBlank(udpateDataValue)) {
					updateData(udpateDataValue);
				} else {
					Toas.showShort(myActivity, "内容不能为空！");
				}

				break;
			// Clearing the box fires the text watcher, so the counter returns to the full limit.
			case R.id.tv_del:
				et_content.setText("");
				break;

			default:
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 closes the keyboard once per press; super still handles the key, so
		// back still finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			KeyBoardUtils.closeKeybord(et_content, myActivity);

		}

		return super.onKeyDown(keyCode, event);
	}

}
