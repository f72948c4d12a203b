/*
 * Account screen that shows the phone number, nickname and head icon, and handles logout, password
 * change and choosing a new icon. Network and cloud callbacks never touch views directly: they set
 * fields such as userNameStr or errorLog and post a code to the static myHandler, which updates
 * the UI. A new icon goes from the gallery or camera, through a 250x250 crop, into tempUpload.png,
 * and is uploaded. After a successful upload it is rewritten as _head_icon.png, the same file the
 * download path reads. Logout clears the logged-in flag in SQLite, tells MainActivity with the
 * same code 108 and closes.
 */
package com.dorrivik.MOLN;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.dorrivik.imageUtil.downloadFile;
import com.dorrivik.imageUtil.uploadFile;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITALogoutResultCallback;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AccountManage extends AppCompatActivity {
	/**
	 * Set in onCreate so closeThis can finish the screen from a static call. It stays null until
	 * the first onCreate.
	 */
	public static AccountManage instance = null;
	SQLDAOImpl mSQLDAOImpl;
	static Context context;
	ImageView back_button;
	TextView account_phone, userName;
	RelativeLayout change_password, logout_account, change_head_icon, change_userName;
	/**
	 * Also posted to MainActivity.mHandler after logout, so both handlers use 108 for the same
	 * event.
	 */
	private final int LOGOUT_ACTIVITY = 108;
	private final int ERROR_TOAST = 106;
	private final int LOGOUT_ACTIVITY_FAIL = 109;
	String errorLog = "";
	String userNameStr = "用户名";
	Toast toast = null;
	CircleImageView head_icon;
	public static final int DOWNLOAD_HEADICON_SUCCESS = 136;
	public static final int DOWNLOAD_HEADICON_FAIL = 137;
	public static final int UPLOAD_HEADICON_SUCCESS = 116;
	public static final int UPLOAD_HEADICON_FAIL = 117;
	public final static int REFRESH_UI = 110;
	/**
	 * These three request codes are the only way onActivityResult tells the gallery, camera and
	 * crop results apart.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 113;// 相册
	private static final int PHOTO_REQUEST_CAMERA = 112;// 相机
	private static final int PHOTO_REQUEST_CUT = 114;// 裁剪结果
	private static final String PHOTO_FILE_NAME = "medical_card_head.png";
	/**
	 * Assigned only when the camera is launched. It is read again when the camera returns and
	 * deleted after the crop result.
	 */
	File tempFile;
	/**
	 * Static so callbacks and the download and upload threads can post to it. Each onCreate
	 * replaces it.
	 */
	public static MyHandler myHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		context = this;
		myHandler = new MyHandler();
		initFontScale();
		instance = this;

		// 沉淀状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		back_button = (ImageView) findViewById(R.id.back_button);
		account_phone = (TextView) findViewById(R.id.account_phone);
		change_password = (RelativeLayout) findViewById(R.id.change_password);
		logout_account = (RelativeLayout) findViewById(R.id.logout_account);
		userName = (TextView) findViewById(R.id.userName);
		head_icon = (CircleImageView) findViewById(R.id.headIcon);
		change_head_icon = (RelativeLayout) findViewById(R.id.change_head_icon);
		change_userName = (RelativeLayout) findViewById(R.id.change_user_name);

		account_phone.setText(MainActivity.account);
		back_button.setOnClickListener(new AccountManageClick());
		change_password.setOnClickListener(new AccountManageClick());
		logout_account.setOnClickListener(new AccountManageClick());
		
		// Shows the placeholder first, then the cached icon if one exists, so the screen has an
		// image before the download reports back.
		head_icon.setImageResource(R.drawable.head_icon);
		File headIconFile = new File(getFilesDir(), "_head_icon.png");
		if(headIconFile.exists()){
			head_icon.setImageURI(FileProvider.getUriForFile(context,
					context.getApplicationContext().getPackageName()
					+".provider", headIconFile));
		}

		String httpsHeadIconUrl = " " + ServerAddress.image() + "/image?name=head_icon.png&id="
				+ MainActivity.account;
		// Reports DOWNLOAD_HEADICON_SUCCESS or _FAIL to myHandler. Both cases reload
		// _head_icon.png from the files directory.
		downloadFile downloadHeadIcon = new downloadFile("_head_icon",
				httpsHeadIconUrl, myHandler, context);
		downloadHeadIcon.start();
		List<String> mList = new ArrayList<String>();
		mList.add("user_nickname");
		// Requests only user_nickname for the "+86" number. The result reaches userName only
		// through REFRESH_UI on myHandler.
		ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, mList,
				new ITASearchUserWithPhoneNumResultCallback() {
					public void onSuccess(Bundle content) {
						for (String key : content.keySet()) {
							Log.i("aaaaaa======",
									" content=" + content.getString("id"));
						}
						userNameStr = content.getString("user_nickname");
						myHandler.sendEmptyMessage(REFRESH_UI);
					}

					public void onFail(int errCode) {
						// The toast shows only when the mapped text is neither null nor the
						// literal string "null". Otherwise the failure is silent.
						if(ErrorCodeReturn.ErrorCodeReturn(errCode) != null && 
								!ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")){
							errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
							myHandler.sendEmptyMessage(ERROR_TOAST);
						}
					}
				});
		
		head_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeHeadIcon();
			}
		});
	}

	protected void changeHeadIcon() {
		CharSequence[] items = {"相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// 这里item是根据选择的方式，在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
								if (item == 0) {
									Intent picture = new Intent(Intent.ACTION_PICK);
									picture.setType("image/*");
									startActivityForResult(picture,
											PHOTO_REQUEST_GALLERY);
								} else {
									Intent cameraintent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									if (Environment
											.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										// The camera writes to a file at the root of external
										// storage. The file is exposed through a FileProvider with
										// the authority package name + ".provider", the same
										// authority used everywhere in this class.
										tempFile = new File(
												Environment.getExternalStorageDirectory(),
												PHOTO_FILE_NAME);
										Uri uriForFile = FileProvider
												.getUriForFile(context,
														context.getApplicationContext()
																.getPackageName()
																+ ".provider",
														tempFile);
										cameraintent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												uriForFile);
										startActivityForResult(cameraintent,
												PHOTO_REQUEST_CAMERA);
									} else {
										Toast.makeText(
												AccountManage.this,
												"未找到存储卡，无法存储照片！",
												Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
						}).create();
		dlg.show();

	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout. LARGE and any larger size count as a tablet.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The camera branch runs only for RESULT_OK, so a cancelled camera starts no crop. The other
	 * branches key only on requestCode and on whether data is present.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// This branch checks only that data is present, not resultCode, so any result that
			// returns an Intent goes on to the crop.
			if (data != null) {
				Uri uriPic = data.getData();
				Log.e("图片路径？？", "" + data.getData());
				crop(uriPic);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Rebuilds the Uri from the tempFile set when the camera was launched, because the
				// camera returns no data Intent when EXTRA_OUTPUT is given.
				Uri uriForFile = FileProvider.getUriForFile(context,
						context.getApplicationContext().getPackageName()
								+ ".provider", tempFile);
				crop(uriForFile);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				// The crop was asked for return-data, so the bitmap comes back inline in the
				// "data" extra.
				Bitmap bm = (Bitmap) data.getParcelableExtra("data");
				head_icon.setImageBitmap(bm);

				try {
					// Writes the bitmap as a quality-100 PNG to private tempUpload.png. It is then
					// uploaded under the name "head_icon" for the current account, and the result
					// arrives as UPLOAD_HEADICON_SUCCESS or _FAIL.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
					baos.flush();
					FileOutputStream f_headIcon = openFileOutput(
							"tempUpload.png", Context.MODE_PRIVATE);
					baos.writeTo((f_headIcon));
					baos.close();
					f_headIcon.close();
					File uploadHeadIcon = new File(context.getFilesDir(),
							"tempUpload.png");
					if(uploadHeadIcon != null&&uploadHeadIcon.exists()){
						String uploadUrl = ServerAddress.image() + "/upload/";
						String uploadPath = context.getFilesDir().toString()
								+ "/tempUpload.png";
						uploadFile uploadHeadiconFile = new uploadFile(
								"head_icon", MainActivity.account, uploadPath, uploadUrl,
								myHandler);		
						uploadHeadiconFile.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs for every crop result, even when data is null, so the camera's temporary photo
			// is removed either way.
			try {
				if (tempFile != null && tempFile.exists()) {
					// 删除体照照片
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 250x250 PNG and returned inline. The
	 * result comes back as PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为 PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Needs onCreate to have run at least once; otherwise instance is null.
	 */
	public static void closeThis() {
		instance.finish();

	}

	/**
	 * Pins fontScale to 1.0 and sets scaledDensity equal to density, so sp text ignores the system
	 * font size. For example, density 2.0 gives scaledDensity 2.0 at any user font setting.
	 */
	private void initFontScale() {
		Configuration configuration = getResources().getConfiguration();

		configuration.fontScale = 1.0f;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration,
				metrics);
	}

	final class MyHandler extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_UI:
				userName.setText(userNameStr);
				break;
			// Only sets the text and re-posts ERROR_TOAST, so the toast appears on a later handler
			// pass.
			case LOGOUT_ACTIVITY_FAIL:
				errorLog = "用户退出登录失败，请重试";
				myHandler.sendEmptyMessage(ERROR_TOAST);
				break;
			case LOGOUT_ACTIVITY:
				// Marks the first logged-in row as logged out by setting isLogined to 0. If no row
				// is found, it only notifies MainActivity and finishes.
				mSQLDAOImpl = new SQLDAOImpl(context);
				List<userLogin> loggedInUsers = mSQLDAOImpl.findIsLogined();
				userLogin loggedInUser = new userLogin();
				if (loggedInUsers.size() > 0) {
					loggedInUser = loggedInUsers.get(0);
					loggedInUser.setUserName(loggedInUser.getUserName().toString()); // 设置用户名
					loggedInUser.setUserPassword(loggedInUser.getUserPassword().toString()); // 设置用户登录密码
					loggedInUser.setIsLogined(0);
					mSQLDAOImpl.update(loggedInUser);
				}
				MainActivity.mHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
				finish();
				break;
			case DOWNLOAD_HEADICON_SUCCESS:
				// This case and the FAIL case do the same thing, so a failed download still shows
				// the cached copy if one exists.
				head_icon.setImageResource(R.drawable.head_icon);
				File headIconFile = new File(getFilesDir(), "_head_icon.png");
				if(headIconFile.exists()){
					head_icon.setImageURI(FileProvider.getUriForFile(context,
							context.getApplicationContext().getPackageName()+".provider" ,
							headIconFile));
				}
				break;
			case DOWNLOAD_HEADICON_FAIL:
				head_icon.setImageResource(R.drawable.head_icon);
				File savedHeadIcon = new File(getFilesDir(), "_head_icon.png");
				if(savedHeadIcon.exists()){
					head_icon.setImageURI(FileProvider.getUriForFile(context,
							context.getApplicationContext().getPackageName()+".provider" ,
							savedHeadIcon));
				}
				break;
			case ERROR_TOAST:
				// A single Toast is reused, so repeated errors replace its text rather than
				// queueing new toasts.
				if (toast == null) {
					toast = Toast.makeText(context, errorLog,
							Toast.LENGTH_SHORT);
				} else {
					toast.setText(errorLog);
				}
				toast.show();
				break;
			case UPLOAD_HEADICON_SUCCESS:
				File tempUploadFile = new File(context.getFilesDir(), "tempUpload.png");
				// Decodes the bitmap before deleting the temp file. The decoded copy in memory is
				// what gets rewritten as _head_icon.png.
				Bitmap uploadedIcon = BitmapFactory.decodeFile(context
						.getFilesDir() + "/tempUpload.png");
				if (tempUploadFile != null && tempUploadFile.exists()) {
					tempUploadFile.delete();
				}
				try {
					// 上传与下载保持一致 （头像为 _head_icon.png）
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					uploadedIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
					baos.flush();
					FileOutputStream f_headIcon = context.openFileOutput(
							"_head_icon.png", Context.MODE_PRIVATE);
					baos.writeTo((f_headIcon));
					baos.close();
					f_headIcon.close();
					// Tells MainActivity to reload its own copy of the icon from the file just
					// written.
					MainActivity.mHandler
							.sendEmptyMessage(DOWNLOAD_HEADICON_SUCCESS);
					head_icon.setImageResource(R.drawable.head_icon);
					File file = new File(getFilesDir(), "_head_icon.png");
					if(file.exists()){
						head_icon.setImageURI(FileProvider.getUriForFile(context,
								context.getApplicationContext().getPackageName()+".provider" ,
								file));
					}
					// Both the try and the catch end with break, so this case never falls through
					// into UPLOAD_HEADICON_FAIL.
					break;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("aaaaaa======", e.toString());
					break;
				}
			case UPLOAD_HEADICON_FAIL:
				errorLog = "错误信息：头像上传失败，请查看网络是否连接正常";
				myHandler.sendEmptyMessage(ERROR_TOAST);
				break;
			}
		}
	}
	/**
	 * One listener class handles all three rows by switching on the clicked view's id.
	 */
	private class AccountManageClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.change_password:
				Intent intent = new Intent();
				intent.setClass(AccountManage.this, ChangePassword.class);
				AccountManage.this.startActivity(intent);
				break;
			case R.id.logout_account:
				// Logout success and failure are both posted to myHandler and handled there.
				ITAMachine.userLogout(new ITALogoutResultCallback() {
					@Override
					public void onSuccess() {
						myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
					}

					@Override
					public void onFail(int errorCode) {
						myHandler.sendEmptyMessage(LOGOUT_ACTIVITY_FAIL);
					}
				});		
				break;
			}
		}
	}

}
