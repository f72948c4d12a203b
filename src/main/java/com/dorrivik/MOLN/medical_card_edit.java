/*
 * Edits a medical card kept in the user's cloud profile. onCreate loads the profile through
 * ITAMachine.queryUserInfoByPhone, and MyHandler's REFRESH_UI case fills the form, turning stored
 * placeholders back into empty fields. The finish button replaces empty fields with placeholders,
 * packs phone, blood type, weight and height into a JSON string, fills userConfig and posts
 * UPLOAD_MEDICAL_CARD. That case uploads a cropped head icon first when one is waiting, and
 * otherwise sends userConfig at once. Photo, crop and contact results return through
 * onActivityResult, and the background callbacks reach the views only through myHandler.
 */
package com.dorrivik.MOLN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.imageUtil.uploadFile;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpDateUserInfoResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class medical_card_edit extends Activity {

	private static final String PHOTO_FILE_NAME = "medical_card_head.png";
	/**
	 * Request codes for startActivityForResult, which onActivityResult uses to tell the gallery,
	 * camera and crop results apart; the contact picker uses the literal 1 instead.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 112;
	private static final int PHOTO_REQUEST_GALLERY = 113;
	private static final int PHOTO_REQUEST_CUT = 114;
	LinearLayout birthday;
	LinearLayout phone;
	LinearLayout blood_type;
	CircleImageView head_icon;
	TextView birthdayText, phone_name, success_button;
	/**
	 * Static like blood_typeStr and blood_typeNum, so they can be reached without an instance;
	 * onCreate resets both values each time the screen opens.
	 */
	static TextView blood_typeText;
	EditText userName, allergy, medicine, medical_notes, weight, height;
	ImageView return_button;
	private File tempFile;
	DatePickerDialog dialog;
	Calendar calendar;
	private int nowYear, nowMonth, nowDay;
	public static final int REFRESH_UI = 110;
	/**
	 * Values read from the profile query, null when the profile lacks them; they are written in
	 * the query callback and read by REFRESH_UI.
	 */
	public String userNameStrload, birthdayStrload, allergyStrload,
			medicineStrload, medical_notesStrload, phone_nameStrload,
			phone_numberStrload, blood_typeStrload, weightStrload,
			heightStrload;
	/**
	 * Set in onCreate to the newest instance, for closeThis.
	 */
	public static medical_card_edit instance;
	static int blood_typeNum;
	static String blood_typeStr;
	String contactName, contactNumber;
	Toast toast;
	Context context;
	MyHandler myHandler;
	/**
	 * errorLog holds the toast text and is always set before this message is posted.
	 */
	private final int ERROR_TOAST = 106;
	private String errorLog;
	public static final int UPLOAD_HEADICON_SUCCESS = 116;
	public static final int UPLOAD_HEADICON_FAIL = 117;
	private ProgressDialog progressDialog;
	/**
	 * Profile fields to send. The finish button fills them and both upload paths read them, so
	 * they must be filled before UPLOAD_MEDICAL_CARD is posted.
	 */
	Map<String, String> userConfig = new HashMap<String, String>();
	private final int UPLOAD_MEDICAL_CARD = 115;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_card_edit);
		initFontScale();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		context = this;
		instance = this;
		head_icon = (CircleImageView) findViewById(R.id.headIcon);
		return_button = (ImageView) findViewById(R.id.return_button);
		birthday = (LinearLayout) findViewById(R.id.birthday);
		birthdayText = (TextView) findViewById(R.id.birthdayText);
		phone = (LinearLayout) findViewById(R.id.phone);
		phone_name = (TextView) findViewById(R.id.phone_name);
		blood_typeText = (TextView) findViewById(R.id.blood_typeText);
		blood_type = (LinearLayout) findViewById(R.id.blood_type);
		userName = (EditText) findViewById(R.id.userName);
		allergy = (EditText) findViewById(R.id.allergy);
		medicine = (EditText) findViewById(R.id.medicine);
		medical_notes = (EditText) findViewById(R.id.medical_notes);
		weight = (EditText) findViewById(R.id.weight);
		height = (EditText) findViewById(R.id.height);
		success_button = (TextView) findViewById(R.id.finish_button);
		// Brings up the phone keypad for numeric entry.
		weight.setInputType(InputType.TYPE_CLASS_PHONE);
		height.setInputType(InputType.TYPE_CLASS_PHONE);
		contactName = "";
		contactNumber = "";
		blood_typeStr = "";
		blood_typeNum = 0;
		// Created on the main thread, so handleMessage runs there and may touch views even when
		// messages are posted from network callbacks.
		myHandler = new MyHandler();
		return_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		calendar = Calendar.getInstance();
		nowYear = calendar.get(Calendar.YEAR);
		// Calendar months start at 0; nowMonth is kept 1-based and converted back when the picker
		// is built.
		nowMonth = calendar.get(Calendar.MONTH) + 1;
		nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		success_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local copy shadows the static field, so putting in a placeholder below
				// leaves the static value unchanged.
				String blood_typeStr = medical_card_edit.blood_typeStr;
				String userNameStr = userName.getText().toString();
				String birthdayStr = birthdayText.getText().toString();
				String allergyStr = allergy.getText().toString();
				String medicineStr = medicine.getText().toString();
				String medical_notesStr = medical_notes.getText().toString();
				String phone_nameStr = contactName;
				String phone_numberStr = contactNumber;
				String weightStr = weight.getText().toString();
				String heightStr = height.getText().toString();
				// Empty fields get the placeholders that REFRESH_UI recognises and shows as empty
				// again, so saving and reloading keeps blank fields blank.
				if (userNameStr.equals("")) {
					userNameStr = "宝宝名称";
				}
				if (birthdayStr.equals("")) {
					birthdayStr = "出生日期";
				}
				if (allergyStr.equals("")) {
					allergyStr = "无";
				}
				if (medicineStr.equals("")) {
					medicineStr = "无";
				}
				if (medical_notesStr.equals("")) {
					medical_notesStr = "无";
				}
				// On large screens the contact picker is off, so the number is parsed from
				// phone_name unless it still equals the text the picker would have set. Example:
				// "555(Home)" splits on "(" into "555" and "Home)", giving number 555 and name
				// Home; text without "(" keeps contactName.
				if (isTablet(getBaseContext())
						&& !phone_name.getText().toString().equals(contactNumber + "(" + contactName + ")")
						&& phone_name.getText().toString().length() > 0) {
					// text has the form "number(name)"
					String text = phone_name.getText().toString();
					String[] parts = text.split("\\(");
					phone_numberStr = parts[0];
					if (parts.length > 1) {
						phone_nameStr = parts[1].split("\\)")[0];
					}
				}
				if (phone_nameStr.equals("")) {

				}
				if (phone_numberStr.equals("")) {
					phone_numberStr = "无";
				}
				if (blood_typeStr.equals("")) {
					blood_typeStr = "\u672a\u77e5\u05aa";
				}
				// An empty weight or height is stored as 0.0, which REFRESH_UI shows as an empty
				// field.
				if (weightStr.equals("")) {
					weightStr = "0.0";
				}
				if (heightStr.equals("")) {
					heightStr = "0.0";
				}
				// Phone, blood type, weight and height travel as one JSON string under
				// user_address; the profile query's onSuccess parses it back with the same four
				// keys.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("phone_number", phone_numberStr);
					jsonObject.put("blood_type", blood_typeStr);
					jsonObject.put("weight", weightStr);
					jsonObject.put("height", heightStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String jsonString = jsonObject.toString();
				// The medical fields reuse general profile keys: allergy goes under user_area,
				// medicine under user_sex, notes under user_email, birthday under user_age and the
				// name under user_nickname. The loader reads the same keys.
				userConfig.put("user_address", jsonString);
				userConfig.put("user_age", birthdayStr);
				userConfig.put("user_area", allergyStr);
				userConfig.put("user_sex", medicineStr);
				userConfig.put("user_nickname", userNameStr);
				userConfig.put("user_email", medical_notesStr);
				// The handler decides between the icon-first path and the direct update.
				myHandler.sendEmptyMessage(UPLOAD_MEDICAL_CARD);
			}
		});
		blood_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BloodTypeDialog myDialog = new BloodTypeDialog(medical_card_edit.this);
				myDialog.show();
			}
		});
		birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar = Calendar.getInstance();
				dialog = new DatePickerDialog(medical_card_edit.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The picker's month is 0-based, so adding 1 gives the shown month (index
						// 0 is shown as 1). The text is year-month-day with no zero padding.
						// Storing the choice in the now fields makes the picker reopen at it.
						monthOfYear = monthOfYear + 1;
						System.out.println("年-->" + year + "月-->" + monthOfYear + "日-->" + dayOfMonth);
						birthdayText.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
						nowYear = year;
						nowMonth = monthOfYear;
						nowDay = dayOfMonth;
					}
				}, nowYear, nowMonth - 1, nowDay);
				dialog.show();
			}
		});
		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Contact picking works only on screens smaller than large; the result comes back
				// with request code 1.
				if (!isTablet(getBaseContext())) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 1);
				}
			}
		});
		List<String> list = new ArrayList<String>();
		list.add("all");
		// Queries the account's profile under the +86 country code, with the single field selector
		// all.
		ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, list, new ITASearchUserWithPhoneNumResultCallback() {
			@Override
			public void onSuccess(Bundle bundle) {
				// The JSON is parsed only when user_address is present, and read only when it parses.
				// The plain fields are read either way, and REFRESH_UI shows null as empty.
				if (bundle.getString("user_address") != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(bundle.getString("user_address"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Missing or malformed JSON leaves the four JSON-backed values as they were,
					// which is null on first load.
					if (jsonObject != null) {
						try {
							// The contact name is not stored, so it loads as empty and only the
							// number is restored.
							phone_nameStrload = "";
							phone_numberStrload = jsonObject.getString("phone_number");
							blood_typeStrload = jsonObject.getString("blood_type");
							weightStrload = jsonObject.getString("weight");
							heightStrload = jsonObject.getString("height");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				allergyStrload = bundle.getString("user_area");
				birthdayStrload = bundle.getString("user_age");
				medicineStrload = bundle.getString("user_sex");
				medical_notesStrload = bundle.getString("user_email");
				userNameStrload = bundle.getString("user_nickname");
				myHandler.sendEmptyMessage(REFRESH_UI);
			}

			@Override
			public void onFail(int errCode) {
				// Errors whose text lookup gives null or the string "null" show no toast.
				if (ErrorCodeReturn.ErrorCodeReturn(errCode) != null
						&& !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")) {
					errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
					myHandler.sendEmptyMessage(ERROR_TOAST);
				}
			}
		});
		head_icon.setImageResource(R.drawable.head_icon);
		// A head icon saved by an earlier successful upload replaces the default drawable.
		File file = new File(getFilesDir(), "_head_icon.png");
		if (file.exists()) {
			head_icon.setImageURI(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
		}
		head_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击头像按钮时触发
				changeHeadIcon();
			}
		});
	}

	protected void changeHeadIcon() {
		//弹出对话框选择相册或者拍照

		CharSequence[] items = { "相册", "拍照" };
		// Item 0 opens the gallery; any other item starts the camera.
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				//点击后进入到内部监听事件
				if (item == 0) {
					//从相册获取
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				} else {
					//拍照获取
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes its full-size photo to tempFile on external storage
					// through a FileProvider URI; without mounted storage only a toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						//如果有SD卡就将图片存储在SD卡中
						tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);

						Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

						startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					} else {
						Toast.makeText(medical_card_edit.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).create();
		dlg.show();
	}

	/**
	 * Runs on the main thread and is where the results of the profile query, the save and the icon
	 * upload change views or start the next step.
	 */
	final class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UI:
				// Each loaded field that is null or equal to its save placeholder is shown empty,
				// undoing the substitution done by the finish button.
				if (userNameStrload != null && !userNameStrload.equals("宝宝名称")) {
					userName.setText(userNameStrload);
				} else {
					userName.setText("");
				}
				if (birthdayStrload != null && !birthdayStrload.equals("出生日期")) {
					birthdayText.setText(birthdayStrload);
				} else {
					birthdayText.setText("");
				}
				if (allergyStrload != null && !allergyStrload.equals("无")) {
					allergy.setText(allergyStrload);
				} else {
					allergy.setText("");
				}
				if (medicineStrload != null && !medicineStrload.equals("无")) {
					medicine.setText(medicineStrload);
				} else {
					medicine.setText("");
				}
				if (medical_notesStrload != null && !medical_notesStrload.equals("无")) {
					medical_notes.setText(medical_notesStrload);
				} else {
					medical_notes.setText("");
				}
				// Once the JSON part has loaded, contactName and contactNumber take the loaded
				// values, so saving without changes writes the same number back; the field shows
				// only the number.
				if (phone_nameStrload == null && phone_numberStrload == null) {
					phone_name.setText("");
				} else {
					contactName = phone_nameStrload;
					contactNumber = phone_numberStrload;
					phone_name.setText(phone_numberStrload);
				}
				// A known blood type is also copied into blood_typeStr, so saving without
				// reopening the dialog keeps it.
				if (blood_typeStrload != null && !blood_typeStrload.equals("未知")) {
					blood_typeStr = blood_typeStrload;
					blood_typeText.setText(blood_typeStrload);
				} else {
					blood_typeText.setText("未知");
				}
				if (weightStrload != null && !weightStrload.equals("0.0")) {
					weight.setText(weightStrload);
				} else {
					weight.setText("");
				}
				if (heightStrload != null && !heightStrload.equals("0.0")) {
					height.setText(heightStrload);
				} else {
					height.setText("");
				}
				break;
			case ERROR_TOAST:
				// One Toast is reused, so a new error replaces the text on screen instead of
				// stacking toasts.
				if (toast == null) {
					toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
				} else {
					toast.setText(errorLog);
				}
				toast.show();
				break;
			case UPLOAD_HEADICON_SUCCESS:
				// The bitmap is decoded before the temp file is deleted. It is then written as
				// _head_icon.png, the file onCreate shows on later visits, and only after that is
				// the profile sent.
				File f = new File(context.getFilesDir(), "tempUpload.png");
				Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/tempUpload.png");
				if (f != null && f.exists()) {
					f.delete();
				}
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					baos.flush();
					FileOutputStream outputStream = context.openFileOutput("_head_icon.png", Context.MODE_PRIVATE);
					baos.writeTo(outputStream);
					baos.close();
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("aaaaaa======", e.toString());
				}
				// Same update and callbacks as the direct path in UPLOAD_MEDICAL_CARD.
				ITAMachine.upDateUserInfo(userConfig, new ITAUpDateUserInfoResultCallback() {
					@Override
					public void onSuccess() {
						// UpdateUserInfoFinish tells medical_card_beifen, which opened this screen, to refresh before it closes.
						medical_card_beifen.myHandler.sendEmptyMessage(medical_card_beifen.UpdateUserInfoFinish);
						finish();
					}

					@Override
					public void onFail(int errorcode) {
						// The progress dialog goes, so the card can be saved again.
						progressDialog.dismiss();
						if (ErrorCodeReturn.ErrorCodeReturn(errorcode) != null
								&& !ErrorCodeReturn.ErrorCodeReturn(errorcode).equals("null")) {
							errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorcode);
							myHandler.sendEmptyMessage(ERROR_TOAST);
						}
					}
				});
				break;
			case UPLOAD_MEDICAL_CARD:
				// tempUpload.png is written by a finished crop and deleted after a successful icon
				// upload, so its presence means a new icon is waiting.
				File file = new File(context.getFilesDir(), "tempUpload.png");
				// Dismissed only on failure; on success the activity finishes.
				progressDialog = ProgressDialog.show(context, "上传中...", "正在更新，请稍候...");
				if (file != null && file.exists()) {
					String uploadUrl = ServerAddress.image() + "/upload/";
					String path = context.getFilesDir().toString() + "/tempUpload.png";
					// myHandler is passed so the upload thread can post its result back here.
					uploadFile uploader = new uploadFile("head_icon", MainActivity.account, path,
							uploadUrl, myHandler);
					uploader.start();
				} else {
					ITAMachine.upDateUserInfo(userConfig, new ITAUpDateUserInfoResultCallback() {
						@Override
						public void onSuccess() {
							medical_card_beifen.myHandler.sendEmptyMessage(medical_card_beifen.UpdateUserInfoFinish);
							finish();
						}

						@Override
						public void onFail(int errorcode) {
							progressDialog.dismiss();
							if (ErrorCodeReturn.ErrorCodeReturn(errorcode) != null
									&& !ErrorCodeReturn.ErrorCodeReturn(errorcode).equals("null")) {
								errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorcode);
								myHandler.sendEmptyMessage(ERROR_TOAST);
							}
						}
					});
				}
				break;
			case UPLOAD_HEADICON_FAIL:
				// Ends this save without sending userConfig; tempUpload.png stays, so the next
				// save tries the icon again.
				progressDialog.dismiss();
				errorLog = "错误信息：头像上传失败，请查看网络是否连接正常";
				myHandler.sendEmptyMessage(ERROR_TOAST);
				break;
			}
		}
	}

	/**
	 * Masks out the size bits of screenLayout; large and xlarge count as tablet, small and normal
	 * do not.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results are cropped only when data is present.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				Log.e("图片路径？？", data.getData() + "");
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Uri imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", tempFile);//通过FileProvider创建一个content类型的Uri
				crop(imageUri);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				Bitmap bmp = data.getParcelableExtra("data");
				head_icon.setImageBitmap(bmp);
				try {
					//保存到临时文件中并提交到服务器，成功后再更换你我的头像，同时删除临时文件
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					baos.flush();
					FileOutputStream outputStream = openFileOutput("tempUpload.png", Context.MODE_PRIVATE);
					baos.writeTo(outputStream);
					baos.close();
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			if (data != null) {
				Uri uri = data.getData();
				String[] contacts = getPhoneContacts(uri);
				if (contacts[1] != null) {
					phone_name.setText(contacts[1] + "(" + contacts[0] + ")");
					contactName = contacts[0];
					contactNumber = contacts[1];
				} else {
					phone_name.setText("");
					contactName = "";
					contactNumber = "";
					Toast.makeText(getBaseContext(), "获取联系人信息失败，请重新获取", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Returns {name, numbers}, or null when the query gives no cursor. The contact's numbers are
	 * joined with / in query order, so 111 then 222 give 111/222, and a contact with no number
	 * leaves index 1 null. Without a DISPLAY_NAME column, index 0 holds a failure message and
	 * index 1 stays null.
	 */
	private String[] getPhoneContacts(Uri uri) {
		String[] contact = new String[2];
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
			if (nameFieldColumnIndex >= 0) {
				contact[0] = cursor.getString(nameFieldColumnIndex);
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// Phones are matched by the contact id read from the first row.
				Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
				if (phones != null) {
					while (phones.moveToNext()) {
						if (contact[1] != null) {
							contact[1] += "/" + phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						} else {
							contact[1] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
					}
				}
				phones.close();
			} else {
				contact[0] = "获取失败，请重新获取";
			}
			cursor.close();
		} else {
			return null;
		}
		return contact;
	}

	private void crop(Uri imageUri) {
		//裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri , "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);// 输出图片大小
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);//关闭人脸检测
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key notifies medical_card_beifen and finishes; the
		// default handling still follows.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			medical_card_beifen.myHandler.sendEmptyMessage(medical_card_beifen.UpdateUserInfoFinish);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes the instance created last, since instance is set only in onCreate.
	 */
	public static void closeThis() {
		instance.finish();
	}

	//在Activity中调用该方法完成屏幕适配
	private void initFontScale() {
		Configuration configuration = getResources().getConfiguration();
		float fontScale = 1;
		configuration.fontScale = fontScale;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Fixing fontScale at 1 and scaledDensity at density makes sp sizes match dp, so the
		// system font size setting is ignored.
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration, metrics);
	}
}
