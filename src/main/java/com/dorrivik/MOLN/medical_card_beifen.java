/*
 * Shows a profile card for the account in MainActivity.account, filled in by
 * ITAMachine.queryUserInfoByPhone and by a head-icon download. Neither the query callbacks nor the
 * download touch views themselves. They store results in the String fields and post a code to
 * myHandler, whose handleMessage runs on the main thread and copies the values into the TextViews
 * or redraws the icon. onCreate must create myHandler and set instance before starting the query
 * and the download, because both post to it. The static instance and myHandler fields always refer
 * to the most recently created screen.
 */
package com.dorrivik.MOLN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.imageUtil.downloadFile;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card screen showing the profile of the account in MainActivity.account. The profile is loaded
 * from the server in onCreate and loaded again when UpdateUserInfoFinish arrives.
 */
public class medical_card_beifen extends Activity {

	/**
	 * Message codes for MyHandler. DOWNLOAD_HEADICON_SUCCESS and REFRESH_UI are also posted to
	 * MainActivity.mHandler, so their values must match what that handler expects.
	 */
	public static final int REFRESH_UI = 110;
	private final int ERROR_TOAST = 106;
	public static final int UpdateUserInfoFinish = 111;
	public static final int DOWNLOAD_HEADICON_SUCCESS = 136;
	public static final int DOWNLOAD_HEADICON_FAIL = 137;

	ImageView return_button;
	TextView userName;
	TextView birthday;
	TextView allergy;
	TextView medicine;
	TextView blood_type;
	TextView height;
	TextView weight;
	TextView medical_notes;
	TextView phone_number;
	TextView phone_name;
	TextView edit_button;
	RelativeLayout have_phone;
	ImageView head_icon;
	Context context;

	/**
	 * Values that REFRESH_UI copies into the views. A successful query overwrites them; a null
	 * from the query makes the handler show a placeholder instead. No code here reassigns
	 * phone_nameStr, so it always shows its initial text.
	 */
	String userNameStr = "宝宝名称";
	String birthdayStr = "生日";
	String allergyStr = "无";
	String medicineStr = "无";
	String medical_notesStr = "无";
	String phone_nameStr = "紧急联系人";
	String phone_numberStr = "紧急联系人号码";
	String blood_typeStr = "血型";
	String weightStr = "体重";
	String heightStr = "身高";
	/**
	 * Written by onFail just before ERROR_TOAST is posted; the handler reads it when building the
	 * toast.
	 */
	String errorLog;// 错误日志

	/**
	 * Set in onCreate and read by closeThis; it stays null until the first onCreate.
	 */
	public static medical_card_beifen instance;
	static MyHandler myHandler;// 声明Hander类
	/**
	 * One Toast kept for reuse, so repeated errors replace its text instead of queuing more
	 * toasts.
	 */
	Toast toast;
	String tempTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.medical_card);
		// 强制设置字体大小不变 ： setting / font Size
		this.initFontScale();
		// 设置沉浸式效果
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		return_button = (ImageView) findViewById(R.id.return_button);
		userName = (TextView) findViewById(R.id.userName);
		context = this;
		// The no-argument Handler binds to the Looper of the calling thread, which here is the
		// main thread running onCreate.
		myHandler = new MyHandler(); // 创建Hander对象
		instance = this;
		birthday = (TextView) findViewById(R.id.birthday);
		allergy = (TextView) findViewById(R.id.allergy);
		medicine = (TextView) findViewById(R.id.medicine);
		medical_notes = (TextView) findViewById(R.id.medical_notes);
		phone_name = (TextView) findViewById(R.id.phone_name);
		phone_number = (TextView) findViewById(R.id.phone_number);
		blood_type = (TextView) findViewById(R.id.blood_type);
		weight = (TextView) findViewById(R.id.weight);
		height = (TextView) findViewById(R.id.height);
		have_phone = (RelativeLayout) findViewById(R.id.have_phone);
		head_icon = (ImageView) findViewById(R.id.headIcon);
		edit_button = (TextView) findViewById(R.id.edit_button);
		edit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent();
				mainIntent.setClass(medical_card_beifen.this, medical_card_edit.class);
				startActivity(mainIntent);
			}
		});

		return_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These keys must stay in step with the list in UpdateUserInfoFinish. user_address is
		// needed because it carries the JSON fields read below.
		List<String> list = new ArrayList<String>();
		list.add("user_nickname");
		list.add("user_age");
		list.add("user_area");
		list.add("user_email");
		list.add("user_address");
		list.add("user_sex");
		// Looks up the profile by "+86" plus the account number and asks for the keys in list; the
		// result comes back through onSuccess or onFail.
		ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, list,
				new ITASearchUserWithPhoneNumResultCallback() {

					@Override
					public void onFail(int retCode) {
						// The toast appears only when the error code maps to a message that is not
						// null and not the literal text "null". Otherwise the failure is silent
						// and the fields keep their old values.
						if(ErrorCodeReturn.ErrorCodeReturn(retCode) != null
								&& !ErrorCodeReturn.ErrorCodeReturn(retCode).equals("null")){
							errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(retCode);
							myHandler.sendEmptyMessage(ERROR_TOAST);
						}
					}

					@Override
					public void onSuccess(Bundle userInfo) {
						Iterator it1 = userInfo.keySet().iterator();
						while (it1.hasNext()) {
							String key1 = (String) it1.next();
							Log.i("aaaaaa======", " content=" + userInfo.getString("id"));
						}

						JSONObject address = null;
						// user_address holds a JSON object with four extra fields. If parsing
						// fails, address stays null and none of the four is touched. org.json
						// getString throws when a key is missing, which stops the assignments part
						// way. For example, with no "weight" key, phone_number and blood_type are
						// updated but weight and height keep their previous values.
						if (userInfo.getString("user_address") != null) {
							try {
								address = new JSONObject(userInfo.getString("user_address"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (address != null) {
								try {
									phone_numberStr = address.getString("phone_number");// 手机号码
									blood_typeStr = address.getString("blood_type");// 血型
									weightStr = address.getString("weight");// 体重
									heightStr = address.getString("height");// 身高
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// Bundle.getString returns null for an absent key, and the handler then
						// shows a placeholder. The profile keys carry card data: user_area holds
						// allergies, user_age the birthday, user_sex medicine and user_email
						// notes.
						allergyStr = userInfo.getString("user_area");// 过敏源
						birthdayStr = userInfo.getString("user_age");// 生日
						medicineStr = userInfo.getString("user_sex");// 正在用药
						medical_notesStr = userInfo.getString("user_email");// 备注记事
						userNameStr = userInfo.getString("user_nickname");// 姓名

						// The views are changed only through the handler, after all fields above
						// are assigned.
						myHandler.sendEmptyMessage(REFRESH_UI);
					}
				});

		// The icon is fetched from the image server by account id. The local name "_head_icon"
		// matches the file that the handler's icon cases read back.
		final String uri = " " + ServerAddress.image() + "/image?name=head_icon.png&id=" + MainActivity.account;
		downloadFile downloadTask = new downloadFile("_head_icon", uri, myHandler, context);
		downloadTask.start();

		// Shows the default drawable first, then any icon saved by an earlier download, so a
		// picture appears before the new download finishes. The authority package name +
		// ".provider" must match a FileProvider declared in the manifest, or getUriForFile throws.
		head_icon.setImageResource(R.drawable.head_icon);
		File fileImage = new File(getFilesDir(), "_head_icon" + ".png");
		if (fileImage.exists()) {
			head_icon.setImageURI(FileProvider.getUriForFile(context,
					context.getApplicationContext().getPackageName() + ".provider", fileImage));
		}
	}

	// Back键按下时的事件监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check lets a held Back key finish the screen only on its first event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A non-static inner class, so it reads and writes the activity's fields directly.
	 */
	final class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_UI:
				// Each field falls back to a placeholder text when the query returned null for it.
				if (userNameStr == null)
					userName.setText("宝宝姓名");
				else
					userName.setText(userNameStr);
				if (birthdayStr == null)
					birthday.setText("出生日期");
				else
					birthday.setText(birthdayStr);
				if (allergyStr == null)
					allergy.setText("无");
				else
					allergy.setText(allergyStr);
				if (medicineStr == null)
					medicine.setText("无");
				else
					medicine.setText(medicineStr);
				if (medical_notesStr == null)
					medical_notes.setText("无");
				else
					medical_notes.setText(medical_notesStr);
				if (phone_nameStr == null)
					phone_name.setText("紧急联系人");
				else
					phone_name.setText(phone_nameStr);
				if (phone_numberStr == null)
					phone_number.setText("无");
				else
					phone_number.setText(phone_numberStr);
				if (blood_typeStr == null)
					blood_type.setText("未知\u05aa");
				else
					blood_type.setText(blood_typeStr);
				// Weight and height get a unit suffix. For example, "12.5" becomes "12.5 kg",
				// while null becomes "0.0kg".
				if (weightStr == null)
					weight.setText("0.0kg");
				else
					weight.setText(weightStr + " kg");
				if (heightStr == null)
					height.setText("0.0cm");
				else
					height.setText(heightStr + " cm");

				break;
			// Runs the same query as onCreate. On success it also copies the name into
			// MainActivity.userNameStr and asks MainActivity's handler to refresh.
			case UpdateUserInfoFinish:
				List<String> list = new ArrayList<String>();
				list.add("user_nickname");
				list.add("user_age");
				list.add("user_area");
				list.add("user_email");
				list.add("user_address");
				list.add("user_sex");
				ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, list,
						new ITASearchUserWithPhoneNumResultCallback() {

							@Override
							public void onFail(int retCode) {
								if(ErrorCodeReturn.ErrorCodeReturn(retCode) != null
										&& !ErrorCodeReturn.ErrorCodeReturn(retCode).equals("null")){
									errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(retCode);
									myHandler.sendEmptyMessage(ERROR_TOAST);
								}
							}

							@Override
							public void onSuccess(Bundle userInfo) {
								Iterator it1 = userInfo.keySet().iterator();
								while (it1.hasNext()) {
									String key1 = (String) it1.next();
									Log.i("aaaaaa======", " content=" + userInfo.getString("id"));
								}

								JSONObject address = null;
								if (userInfo.getString("user_address") != null) {
									try {
										address = new JSONObject(userInfo.getString("user_address"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (address != null) {
										try {
											phone_numberStr = address.getString("phone_number");// 手机号码
											blood_typeStr = address.getString("blood_type");// 血型
											weightStr = address.getString("weight");// 体重
											heightStr = address.getString("height");// 身高
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								allergyStr = userInfo.getString("user_area");// 过敏源
								birthdayStr = userInfo.getString("user_age");// 生日
								medicineStr = userInfo.getString("user_sex");// 正在用药
								medical_notesStr = userInfo.getString("user_email");// 备注记事
								userNameStr = userInfo.getString("user_nickname");// 姓名
								MainActivity.userNameStr = userNameStr;

								myHandler.sendEmptyMessage(REFRESH_UI);
								MainActivity.mHandler.sendEmptyMessage(REFRESH_UI);
							}
						});

				// 通知主页面刷新头像
				MainActivity.mHandler.sendEmptyMessage(DOWNLOAD_HEADICON_SUCCESS);

				// MainActivity is told to redraw its icon right away, before the query returns.
				// This screen redraws from the existing file without starting a new download.
				head_icon.setImageResource(R.drawable.head_icon);
				File fileImage = new File(getFilesDir(), "_head_icon" + ".png");
				if (fileImage.exists()) {
					head_icon.setImageURI(FileProvider.getUriForFile(context,
							context.getApplicationContext().getPackageName() + ".provider", fileImage));
				}

				break;

			// 下载头像图片成功
			case DOWNLOAD_HEADICON_SUCCESS:
				// Success and failure redraw the same way. After a failed download, an icon saved
				// earlier is still shown if the file exists.
				head_icon.setImageResource(R.drawable.head_icon);
				File fileImage1 = new File(getFilesDir(), "_head_icon" + ".png");
				if (fileImage1.exists()) {
					head_icon.setImageURI(FileProvider.getUriForFile(context,
							context.getApplicationContext().getPackageName() + ".provider", fileImage1));
				}
				break;
			// 下载头像图片失败
			case DOWNLOAD_HEADICON_FAIL:
				head_icon.setImageResource(R.drawable.head_icon);
				File fileImage2 = new File(getFilesDir(), "_head_icon" + ".png");
				if (fileImage2.exists()) {
					head_icon.setImageURI(FileProvider.getUriForFile(context,
							context.getApplicationContext().getPackageName() + ".provider", fileImage2));
				}
				break;
			case ERROR_TOAST:
				if (toast == null)
					toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
				else
					toast.setText(errorLog);
				toast.show();
				break;
			}
		}
	}

	// 关闭此Activity
	public static void closeThis() {
		// Finishes the most recently created screen and throws NullPointerException if none has
		// been created.
		instance.finish();
	}

	/**
	 * Sets fontScale to 1 and scaledDensity to density, so sp sizes render like dp whatever the
	 * system font setting is. For example, with density 2.0, scaledDensity becomes 2.0.
	 */
	private void initFontScale() {
		Configuration configuration = getResources().getConfiguration();
		configuration.fontScale = (float) 1;// 固定为正常字体大小
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration, metrics);
	}

}
