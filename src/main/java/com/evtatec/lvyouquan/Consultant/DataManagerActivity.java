/*
 * Shows and edits the signed-in customer's profile: head picture, nickname, name and mobile
 * number. onCreate fetches the profile on a worker thread, and the handler fills the views on the
 * main thread. A new head picture comes from the gallery or the camera and is cropped; the crop
 * result's path is kept in tmpPhotoFilePath. onResume then shows and uploads it, and the PIC_URL
 * and SAVE_HEAD messages chain the upload into a save of the returned URL. Leaving the screen
 * reports the outcome to the caller under EDITACTIVITY.
 */
package com.evtatec.lvyouquan.Consultant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Base.MyApplication;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.PhotoUtil;
import com.evtatec.lvyouquan.Consultant.Util.PictureUtil;
import com.evtatec.lvyouquan.Consultant.Util.RoundImageView;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Toas;
import com.evtatec.lvyouquan.Consultant.Util.UserPhoto;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.Consultant.fragment.FragmentPage5;
import com.evtatec.lvyouquan.Consultant.javabean.SkbCustomerUserInfo;
import com.evtatec.lvyouquan.Consultant.javabean.UploadPicture;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public final class DataManagerActivity extends BaseActivity {
	/**
	 * Message codes for the handler: a PIC_URL message carries an UploadPicture in obj, and a
	 * SAVE_HEAD message carries a Boolean.
	 */
	protected static final int PIC_URL = 1;
	protected static final int SAVE_HEAD = 2;
	private Intent intent;
	protected File mCurrentPhotoFile;
	private String tmpPhotoFilePath;
	private RoundImageView riv_head;
	private LinearLayout ll_head;
	private LinearLayout ll_nick;
	private LinearLayout ll_mobile;
	private LinearLayout ll_username;
	private ImageView titlebar_back_btn;
	private TextView tv_customer_mobile;//手机号
	private TextView tv_nick_name;//昵称
	private TextView tv_username;//姓名
	public static final int EDITACTIVITY=4905;
	/**
	 * Both hold -1 until there is something to report. result takes the "result" extra of the last
	 * edit reply, and photoresult becomes 1 or 0 when saveHead gets a reply from the save.
	 */
	private int result=-1;
	private int photoresult=-1;
	/**
	 * Written by the worker thread in getSelfData and read by the handler only after GET_USER_INFO
	 * has been posted.
	 */
	private SkbCustomerUserInfo skbCustomerUserInfo;

	/**
	 * The gallery path uses REQUESTCODE_PICK and then REQUESTCODE_CUTTING; the camera path uses
	 * the literal codes 101 and then 3.
	 */
	private static final int REQUESTCODE_PICK = 11;
	private static final int REQUESTCODE_CUTTING = 12;
	private static final int GET_USER_INFO = 0;
	ImageLoader imageLoader;
	private TextView dingtext;
	private String mPageName="DataManagerActivity";
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity, the
	 * main thread; the worker threads post here so that views are touched only on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USER_INFO:
				Util.dismissDialog();
				// A null profile means the load failed, and only a toast is shown.
				if (skbCustomerUserInfo != null&& !skbCustomerUserInfo.equals("")) {
					if (!StringUtil.isBlank(skbCustomerUserInfo.getHeadUrl())) {
						imageLoader.displayImage(skbCustomerUserInfo.getHeadUrl(),riv_head);
					} else {
						imageLoader.displayImage("drawable://" + R.drawable.icon, riv_head);
					}
					tv_customer_mobile.setText(skbCustomerUserInfo.getCustomerMobile());
					tv_nick_name.setText(skbCustomerUserInfo.getNickName());
					tv_username.setText(skbCustomerUserInfo.getUserName());
					// "1" hides dingtext and "0" shows it; a blank or any other value leaves its
					// visibility unchanged.
					if(!StringUtil.isBlank(skbCustomerUserInfo.getIsVaildMobile()))
					{
					if(skbCustomerUserInfo.getIsVaildMobile().equals("1"))
					{
					dingtext.setVisibility(View.GONE);
					}
					else if(skbCustomerUserInfo.getIsVaildMobile().equals("0"))
					{
					dingtext.setVisibility(View.VISIBLE);
					}
					}
				} else {
					Toas.showLong(myActivity, "服务器访问失败！");
				}
				break;

			// When the upload succeeds, the progress dialog is left showing on purpose. saveHead
			// runs next, and its SAVE_HEAD message closes the dialog. A failed upload (also one
			// with no result) closes it here.
			case PIC_URL:
				UploadPicture uploadPicture=(UploadPicture) msg.obj;
			   if(uploadPicture!=null&&!uploadPicture.equals(""))
				{
					if(!StringUtil.isBlank(uploadPicture.getIsSuccess())&&uploadPicture.getIsSuccess().equals("1"))
					{
					  //保存
					saveHead(uploadPicture.getPicUrl());
					}
					else
					{
					Util.dismissDialog();
					Toas.showShort(myActivity, "图片url获取失败");
					}
					
				}
				else
				{
				Util.dismissDialog();
				Toas.showShort(myActivity, "图片url获取失败");
				}
				break;
			case SAVE_HEAD:
				Util.dismissDialog();
				// Unboxes the Boolean that saveHead autoboxed into obj.
				boolean isSuccess=(Boolean) msg.obj;
			if(isSuccess)
			{
				Toas.showShort(myActivity, "头像上传成功！");
			}
			else
			{
				Toas.showShort(myActivity, "头像上传失败！");
			}
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_datamanager);
		 // The same parameter map is sent with every MobclickAgent.onEvent call on this screen.
		 map=GsonUtil.BaseCount(myActivity);
		 getRefresh(this); 
		 imageLoader=ImageLoader.getInstance();
		intent=getIntent();
		MyApplication.getInstance().addActivity(myActivity);
		initView();
		// Runs after initView because the GET_USER_INFO handling writes into the views found
		// there.
		getSelfData();
	}

	private void initView() {
		ll_head=(LinearLayout) findViewById(R.id.ll_head);
		riv_head = (RoundImageView) findViewById(R.id.riv_head);
		ll_nick=(LinearLayout) findViewById(R.id.ll_nick);
		ll_username=(LinearLayout) findViewById(R.id.ll_username);
		ll_mobile=(LinearLayout) findViewById(R.id.ll_mobile);
		titlebar_back_btn=(ImageView) findViewById(R.id.titlebar_back_btn);
		tv_customer_mobile=(TextView) findViewById(R.id.tv_customer_mobile);
		tv_nick_name=(TextView) findViewById(R.id.tv_nick_name);
		tv_username=(TextView) findViewById(R.id.tv_username);
		dingtext=(TextView) findViewById(R.id.dingtext);
		ll_head.setOnClickListener(onClickListener);
		ll_nick.setOnClickListener(onClickListener);
		ll_username.setOnClickListener(onClickListener);
		ll_mobile.setOnClickListener(onClickListener);
		titlebar_back_btn.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_back_btn:
     // The same reply is built as in onKeyDown. photoresult takes precedence, so only one extra is
     // sent: with photoresult=1 and result=2 the caller gets only photoresult=1.
     Intent intent =new Intent(myActivity, FragmentPage5.class);
    if(photoresult!=-1)
    {
    intent.putExtra("photoresult", photoresult);
    }
    else if(result!=-1)
    {
    intent.putExtra("result", result);
    }
    myActivity.setResult(EDITACTIVITY, intent);
				finish();
				break;
			case R.id.ll_head:
				MobclickAgent.onEvent(myActivity, "DataManagerActivity_ll_head", map);
				showCustomAlertDialog();
				break;
			case R.id.ll_nick:
				MobclickAgent.onEvent(myActivity, "DataManagerActivity_ll_nick", map);
				    String nickText = tv_nick_name.getText().toString().trim();
					// Type 2 is the nickname and 3 the name; onActivityResult uses the same codes,
					// plus 4 for the mobile number.
					startUpdateActivity(2, nickText);
				break;
			case R.id.ll_username:
				MobclickAgent.onEvent(myActivity, "DataManagerActivity_ll_username", map);
					String usernameText = tv_username.getText().toString().trim();
					startUpdateActivity(3, usernameText);
				break;
			case R.id.ll_mobile:
				
				MobclickAgent.onEvent(myActivity, "DataManagerActivity_ll_mobile", map);
				// Overwrites the activity's intent field, which until now held the launching
				// intent from onCreate.
				DataManagerActivity.this.intent = new Intent(myActivity, BindMobileActivity.class);
				myActivity.startActivityForResult(DataManagerActivity.this.intent, 1111);
				break;
			}
		}
	}; 

	/**
	 * Passes the kind of field and its current text; the edit screen's reply comes back under
	 * request code 1111.
	 */
	private void startUpdateActivity(int type, String value) {
		Intent intent = new Intent(this, UpdateUserInfoActivity.class);
		intent.putExtra("updateType", type);
		intent.putExtra("updateValue", value);
		startActivityForResult(intent, 1111);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result and calls finish, and then still lets the default key handling run
		// through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent intent =new Intent(myActivity, FragmentPage5.class);
			    if(photoresult!=-1)
			    {
			    intent.putExtra("photoresult", photoresult);
			    }
			    else if(result!=-1)
			    {
			    intent.putExtra("result", result);
			    }
			    myActivity.setResult(EDITACTIVITY, intent);
			 finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showCustomAlertDialog() {
		// The dialog is shown before its window is set up, so the full-width, bottom-aligned
		// layout and the custom content take effect on the live window.
		final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
				this).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		win.setGravity(Gravity.BOTTOM);
		win.setAttributes(lp);
		win.setContentView(R.layout.dialog_data_info);
		Button cancelBtn = (Button) win.findViewById(R.id.camera_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		Button camera_phone = (Button) win.findViewById(R.id.camera_phone);
		camera_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without an SD card the dialog only closes and nothing is picked.
				if (PhotoUtil.hasSDCard(DataManagerActivity.this)) {
					// 从相册选取图片
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, REQUESTCODE_PICK);
				}
				alertDialog.dismiss();
			}
		});
		Button camera_camera = (Button) win.findViewById(R.id.camera_camera);
		camera_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PhotoUtil.hasSDCard(DataManagerActivity.this)) {
					PhotoUtil.PHOTO_DIR.mkdirs();// 创建照片的存储目录
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to bodoo/zhaopian.jpg under external
					// storage; case 101 rebuilds the same path to crop that file.
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ File.separator
									+ "bodoo", "zhaopian.jpg")));
					DataManagerActivity.this.startActivityForResult(intent, 101);
				}
				alertDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1111:
			// Edit screens answer with result code 1111; any other code, or no data, changes
			// nothing.
			if (resultCode == 1111 && data!= null) {
				int type = data.getIntExtra("type", 0);
				// Overwritten on every accepted reply; a reply without the extra resets it to -1.
				result=data.getIntExtra("result",-1);
				String value = data.getStringExtra("value");
				if (type == 2) {
					tv_nick_name.setText(value);
				} else if (type == 3) {
					tv_username.setText(value);
				} else if (type == 4) {
					// Type 4 means a mobile number was bound, so the hint shown for an unverified
					// mobile is hidden.
					dingtext.setVisibility(View.GONE);
					tv_customer_mobile.setText(value);
				}
			}
			break;
		case 101:
			// A cancelled camera leaves no new photo to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "bodoo"
					+ File.separator + "zhaopian.jpg");
			// Crops the camera photo to a square of 350 by 350 and asks for the image back in the
			// result; that reply arrives as request code 3.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(mCurrentPhotoFile), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 350);
			intent.putExtra("outputY", 350);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
			break;
		case 3:
			if (data != null) {
				// Cases 3, 4 and REQUESTCODE_CUTTING only record a path. The display and the
				// upload wait for onResume, which runs after onActivityResult when this screen
				// comes back.
				tmpPhotoFilePath = UserPhoto.doPickedPhoto(data);
			}
			break;
		case 4:
			if (data != null) {
				tmpPhotoFilePath = UserPhoto.doPickedPhoto(data);
			}
			break;
		case REQUESTCODE_PICK:// 直接从相册获取
			if (data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			if (data != null) {
				setPicToView(data);
			}
			break;
		}// end switch
	}

	/**
	 * The gallery crop is square, 300 by 300, and comes back under REQUESTCODE_CUTTING.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		// 裁剪完成返回onActivityResult()
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	private void setPicToView(Intent picdata) {
		// The crop was asked to return its image in the result, so a reply without extras is
		// ignored.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			tmpPhotoFilePath = UserPhoto.doPickedPhoto(picdata);
		}
	}

	@SuppressLint("NewApi")
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		 String result;
	        if(contentUri.toString().contains("storage")){
	        	result = contentUri.toString();
	        }else{
	        result = null;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
	String wholeID = DocumentsContract.getDocumentId(contentUri);
	// For a document id such as "image:42" this gives "42", which is then matched against _ID.
	String id = wholeID.split(":")[1];
	String[] column = { MediaStore.Images.Media.DATA };
	String sel = MediaStore.Images.Media._ID + "=?";
	Cursor cursor = context.getContentResolver().
	query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,column, sel, new String[] { id }, null);
	int columnIndex = cursor.getColumnIndex(column[0]);
	if (cursor.moveToFirst()) {
	result = cursor.getString(columnIndex);
	}
	cursor.close();
	}  else {
	          String[] proj ={MediaStore.Images.Media.DATA};
	      Cursor cursor =context.getContentResolver().query(contentUri,proj, null, null, null);
	      int column_index =cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      cursor.moveToFirst();
	       result=cursor.getString(column_index);
	try{
		cursor.close();
	}
	catch (Exception e) {
	}	
	}
	        }

	return result;
	}

	@Override
	protected void onResume() {
		getRefresh(this);  
		// Each picked photo is shown at once and uploaded from here; clearing the path afterwards
		// keeps later resumes from uploading it again.
		if(tmpPhotoFilePath!=null&&!tmpPhotoFilePath.equals(""))
		{
			imageLoader.displayImage("file://"+tmpPhotoFilePath, riv_head);
			// The picture is reloaded as a Bitmap and turned into the string form that
			// UploadFilePic sends.
			Bitmap bitmap=PictureUtil.GetLocalOrNetBitmap("file://"+tmpPhotoFilePath);
			UploadPicture(PictureUtil.getImgData(bitmap));
		}
	
		tmpPhotoFilePath=null;
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(myActivity); // 统计时长
	}
	
	 @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd(mPageName);
	        MobclickAgent.onPause(myActivity);
	    }
	private void getSelfData()
	{
		// This progress dialog is closed by the handler when GET_USER_INFO arrives, on success and
		// on failure alike.
		Util.showProgressDialog(this, "正在加载...", true);
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			// Prepared so that code on this worker thread which needs a Looper can run. The
			// Looper is quit before loop(), so the thread ends once the result is posted.
			Looper.prepare();
			 // Performs the network fetch off the main thread and stores the profile in the shared
			 // field before posting the message.
			 skbCustomerUserInfo =new SkbCustomerUserInfo().getSkbCustomerUserInfo(DataManagerActivity.this);
			handler.sendEmptyMessage(GET_USER_INFO);
			// Quitting first makes loop() return at once, so the thread ends instead of waiting on
			// its queue.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}).start();
	}
	private void UploadPicture(final String imgData)
	{
		// The dialog stays open through a successful upload and the following saveHead; only
		// SAVE_HEAD or a failed upload closes it.
		Util.showProgressDialog(this, "正在加载...", true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				UploadPicture uploadPicture=new UploadPicture().UploadFilePic(myActivity, imgData, "7");
				Message msg=Message.obtain();
				msg.obj=uploadPicture;
				msg.what=PIC_URL;
				handler.sendMessage(msg);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	HashMap<String, String> map;
	private void saveHead(final String picUrl)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				// Updates the profile field coded 1 with the uploaded URL. photoresult is set on
				// this worker thread and read later by the back handlers on the main thread.
				SkbCustomerUserInfo skbCustomerUserHeadInfo=new SkbCustomerUserInfo().updateSkbCustomerUserInfo(myActivity, 1, picUrl);
				boolean isSuccess=false;
				if (skbCustomerUserHeadInfo != null&& !skbCustomerUserHeadInfo.equals("")) {
					if((!StringUtil.isBlank(skbCustomerUserHeadInfo.getIsSuccess()))&&
							skbCustomerUserHeadInfo.getIsSuccess().equals("1"))
					{
						MobclickAgent.onEvent(myActivity, "DataManagerActivity_save_head_success", map);
						photoresult=1;
						isSuccess=true;
						// Stores the new head URL in the app settings only when the server
						// confirms the save.
						MySettings.setUpdateHeadUrl(myActivity, picUrl);
		
					}
					else
					{
						// A rejected save sets photoresult to 0. A null reply leaves photoresult
						// unchanged and still reports failure through SAVE_HEAD.
						photoresult=0;
						isSuccess=false;
					}
					
				}
				
				Message msg=Message.obtain();
				msg.obj=isSuccess;
				msg.what=SAVE_HEAD;
				
				// Always posted, so the progress dialog left open by PIC_URL is closed whatever
				// the save returned.
				handler.sendMessage(msg);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
}
