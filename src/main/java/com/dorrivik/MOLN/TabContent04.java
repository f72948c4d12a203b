/*
 * Profile tab screen. It shows the signed-in user's weight, height, blood type, age, nickname and
 * sex from a cloud query by phone number, plus a head icon read from a cached file in the app's
 * files directory. It also shows a list of up to ten child-name rows stored as JSON in the bound
 * device's "children" argument. Cloud and download callbacks write results into fields and post
 * codes to the static mHandler, which applies them to views. Adding a child uploads the full row
 * list and then reloads it via refresh_names; clearing uploads an empty string.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.dorrivik.imageUtil.downloadFile;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateDeviceResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabContent04 extends AppCompatActivity {
	/**
	 * Message codes that MyHandler switches on. mHandler is handed to the downloadFile started in
	 * onCreate, and other classes can post these public codes to it.
	 */
	public static final int DOWNLOAD_HEADICON_SUCCESS = 136;
	public static final int DOWNLOAD_HEADICON_FAIL = 137;
	public static final int REFRESH_UI = 110;
	/**
	 * Posted by refresh_names once show_map has been rebuilt, so the rows are redrawn on the
	 * handler's thread.
	 */
	private static final int REFRESH_NAMES = 666;
    RelativeLayout setting;
    RelativeLayout feed_back;
    RelativeLayout about_moln;
	RelativeLayout medical_card;
    CircleImageView head_icon;
    TextView birthday;
    TextView blood_type;
    TextView weight;
    TextView height;
    TextView yourName;
    LinearLayout edit_user_info;
    LinearLayout children_names;
    ImageView user_sex;
    Context context;
    RelativeLayout add_child;
    RelativeLayout clear_children;
    /**
     * Holds keys "name0" to "name9" parsed from the device's children JSON. It is replaced on each
     * successful refresh_names, and the REFRESH_NAMES case reads it to build rows.
     */
    Map<String,Object> show_map;
    /**
     * Set from the first logged-in row found in onCreate, and used only to build the head-icon
     * download URL.
     */
    static String account = null;
    List<userLogin> lists;
    private SQLDAOImpl mSQLDAOImpl;
    /**
     * Public code that makes the handler re-query the profile and reload the head icon.
     */
    public static final int UpdateUserInfoFinish = 111;
    private final int ERROR_TOAST = 106;
    /**
     * Failing callbacks write the message here before posting ERROR_TOAST; the handler shows
     * whatever was written last.
     */
    String errorLog = "";
    /**
     * A single Toast is reused, so a new error replaces the text of the shown one instead of
     * queuing another.
     */
    Toast toast = null;
	/**
	 * Defaults shown until the profile query returns. REFRESH_UI falls back to the same literals
	 * when a returned value is null.
	 */
	String userNameStr = "宝宝姓名";
	String userSexStr = "男";
	String birthdayStr = "1";
	String blood_typeStr = "其他";
	String weightStr = "0.0";
	String heightStr = "0.0";

	/**
	 * Static and replaced on each onCreate, so code outside this activity posts to the newest
	 * instance's handler.
	 */
	public static MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_content04);
	    yourName = (TextView) findViewById(R.id.yourName);
	    about_moln = (RelativeLayout) findViewById(R.id.about_moln);
	    // Pins the font scale before the remaining views are looked up; see initFontScale.
	    initFontScale();
        blood_type = (TextView)findViewById(R.id.blood_type);
        weight = (TextView)findViewById(R.id.weight);
        height = (TextView)findViewById(R.id.height);
        birthday = (TextView)findViewById(R.id.baby_old);
        setting = (RelativeLayout)findViewById(R.id.setting);
        feed_back = (RelativeLayout)findViewById(R.id.feed_back);
        edit_user_info = (LinearLayout)findViewById(R.id.edit_user_info);
	    user_sex = (ImageView)findViewById(R.id.user_sex);
	    medical_card = (RelativeLayout) findViewById(R.id.medical_card);
		add_child = (RelativeLayout)findViewById(R.id.add_children);
		clear_children = (RelativeLayout)findViewById(R.id.clear_children);
		children_names = (LinearLayout)findViewById(R.id.children_name);
		context = this;
		// Created in onCreate, so it is bound to the main looper. It must exist before the async
		// calls below, whose callbacks post to it.
		mHandler = new MyHandler();
	    head_icon = (CircleImageView)findViewById(R.id.headIcon);
	    // The default drawable is set first, then replaced by the cached icon file if an earlier
	    // download left one. The FileProvider authority is the package name plus ".provider".
	    head_icon.setImageResource(R.drawable.head_icon);
		File file = new File(getFilesDir(), "_head_icon" + ".png");
		if (file.exists()) {
			head_icon.setImageURI(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",file));
		}
        // Tapping the head icon and tapping the edit area both open UserInfoEdit.
        head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(TabContent04.this, UserInfoEdit.class);
                startActivity(mainIntent);
            }
        });
	    about_moln.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    Intent mainIntent = new Intent(TabContent04.this, AboutMoln.class);
			    startActivity(mainIntent);
		    }
	    });
	    feed_back.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    Intent mainIntent = new Intent(TabContent04.this, ContactUs.class);
			    startActivity(mainIntent);
		    }
	    });
	    edit_user_info.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    Intent mainIntent = new Intent(TabContent04.this, UserInfoEdit.class);
			    startActivity(mainIntent);
		    }
	    });
	    medical_card.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				Intent mainIntent = new Intent(TabContent04.this, medical_card.class);
			    startActivity(mainIntent);
		    }
	    });
	    add_child.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// Starts an asynchronous reload of the rows from the device; the dialog does not
				// wait for it to finish.
				refresh_names();
			    AlertDialog.Builder builder = new AlertDialog.Builder(TabContent04.this);
			    builder.setTitle("请输入宝宝名字");
			    final EditText name_input = new EditText(TabContent04.this);
			    builder.setView(name_input);
			    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    // The new row's id comes from the current row count: 0 rows gives
					    // child_01, 3 rows gives child_04. With ten rows already shown no branch
					    // matches, so the row is never added and the JSON below holds only the
					    // existing ten.
					    final TextView btn = new TextView(TabContent04.this);
					    btn.setText(name_input.getText().toString());
					    btn.setTextSize(14);
					    btn.setTextColor(Color.parseColor("#646464"));
					    btn.setPadding(108,27,0,27);
						if (children_names.getChildCount() == 0) {
							btn.setId(R.id.child_01);
							children_names.addView(btn);
						}
						else if (children_names.getChildCount() == 1) {
						    btn.setId(R.id.child_02);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 2) {
						    btn.setId(R.id.child_03);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 3) {
						    btn.setId(R.id.child_04);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 4) {
						    btn.setId(R.id.child_05);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 5) {
						    btn.setId(R.id.child_06);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 6) {
						    btn.setId(R.id.child_07);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 7) {
						    btn.setId(R.id.child_08);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 8) {
						    btn.setId(R.id.child_09);
						    children_names.addView(btn);
					    }
						else if (children_names.getChildCount() == 9) {
						    btn.setId(R.id.child_10);
						    children_names.addView(btn);
					    }
					    // Maps the row id to a slot key passed as "baby_location": child_01 gives
					    // "childrenThermo00" and child_10 gives "childrenThermo09". The same
					    // mapping is used in the REFRESH_NAMES case.
					    btn.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
							    String clickBabyName = "childrenThermo00";
							    if (btn.getId()==R.id.child_01)
							    	clickBabyName = "childrenThermo00";
								else if (btn.getId()==R.id.child_02)
								    clickBabyName = "childrenThermo01";
								else if (btn.getId()==R.id.child_03)
								    clickBabyName = "childrenThermo02";
								else if (btn.getId()==R.id.child_04)
								    clickBabyName = "childrenThermo03";
								else if (btn.getId()==R.id.child_05)
								    clickBabyName = "childrenThermo04";
								else if (btn.getId()==R.id.child_06)
								    clickBabyName = "childrenThermo05";
								else if (btn.getId()==R.id.child_07)
								    clickBabyName = "childrenThermo06";
								else if (btn.getId()==R.id.child_08)
								    clickBabyName = "childrenThermo07";
								else if (btn.getId()==R.id.child_09)
								    clickBabyName = "childrenThermo08";
								else if (btn.getId()==R.id.child_10)
								    clickBabyName = "childrenThermo09";
							    Intent intent = new Intent(context, BabyTempRecord.class);
							    intent.putExtra("baby_location",clickBabyName);
							    startActivity(intent);
						    }
					    });
					    // Serialises every row currently shown, the new one included, under keys
					    // name0 to nameN-1 in view order. For example two rows A and B give
					    // {"name0":"A","name1":"B"}. This whole object replaces the device's
					    // "children" value.
					    JSONObject jsonObject = new JSONObject();
						for (int i=0;i<children_names.getChildCount();i++){
							try {
								jsonObject.put("name" + i, ((TextView)children_names.getChildAt(i)).getText());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					    String jsonString = jsonObject.toString();
					    // "None_Device" marks that no device is bound. Nothing is uploaded and
					    // only a toast is shown; the added row stays on screen until the next
					    // successful reload.
					    if (!MainActivity.deviceId.equals("None_Device")) {
						    Map<String, Object> map = new HashMap<String, Object>();
						    map.put("children",jsonString);
						    ITAMachine.updateDevice(MainActivity.deviceId, map, new ITAUpdateDeviceResultCallback() {
							    @Override
							    public void onSuccess(String deviceId, String requestNo) {
								    // Both outcomes reload from the device, so the list ends up
								    // matching what the device actually holds.
								    refresh_names();
							    }

							    @Override
							    public void onFail(String deviceId, int errorCode, String requestNo) {
								    refresh_names();
								    // A message is shown only when the lookup returns neither null
								    // nor the text "null". errorLog is set before the post because
								    // the handler reads the field, not the message.
								    if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
									    errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
									    mHandler.sendEmptyMessage(ERROR_TOAST);
								    }
							    }
						    });
					    } else {
						    Toast.makeText(getApplicationContext(), "您未绑定设备", Toast.LENGTH_SHORT).show();
					    }
					    dialog.dismiss();
				    }
			    });
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
				    }
			    });
			    AlertDialog dialog = builder.create();
			    dialog.show();
		    }
	    });
	    // Clearing uploads an empty "children" value. On reload refresh_names turns that into an
	    // empty show_map, and REFRESH_NAMES then removes every row.
	    clear_children.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if (!MainActivity.deviceId.equals("None_Device")) {
				    Map<String, Object> map = new HashMap<String, Object>();
				    map.put("children","");
				    ITAMachine.updateDevice(MainActivity.deviceId, map, new ITAUpdateDeviceResultCallback() {
					    @Override
					    public void onSuccess(String deviceId, String requestNo) {
						    refresh_names();
					    }

					    @Override
					    public void onFail(String deviceId, int errorCode, String requestNo) {
						    refresh_names();
						    if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
							    errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
							    mHandler.sendEmptyMessage(ERROR_TOAST);
						    }
					    }
				    });
			    } else {
				    Toast.makeText(getApplicationContext(), "您未绑定设备", Toast.LENGTH_SHORT).show();
			    }
		    }
	    });
		// Initial load of the child rows. Without a bound device refresh_names does nothing and
		// the list stays empty.
		refresh_names();
		// Only the first logged-in row is used. With no row, neither the icon download nor the
		// profile query runs and the default strings stay on screen.
		mSQLDAOImpl = new SQLDAOImpl(splash.context);
	    lists = mSQLDAOImpl.findIsLogined();
	    if (lists.size() > 0) {
		    account = lists.get(0).getUserName();
		    String path = " " + ServerAddress.image() + "/image?name=head_icon.png&id=" + account;
		    // The downloader gets the base name "_head_icon", the same base the handler reads back
		    // as _head_icon.png in the files directory. It reports through mHandler.
		    downloadFile downloader = new downloadFile("_head_icon", path, mHandler, MainActivity.context);
		    downloader.start();
			List<String> keys = new ArrayList<String>();
			keys.add("all");
		    // The profile query uses MainActivity.account with country code "+86" and asks for all
		    // keys. Success copies each value into the fields, mirrors the nickname into
		    // MainActivity, and posts REFRESH_UI rather than touching views from the callback.
		    ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, keys, new ITASearchUserWithPhoneNumResultCallback() {
			@Override
			public void onSuccess(Bundle bundle) {
				weightStr = bundle.getString("weight");
				heightStr = bundle.getString("height");
				blood_typeStr = bundle.getString("bloodType");
				birthdayStr = bundle.getString("age");
		    	userNameStr = bundle.getString("nickname");
				userSexStr = bundle.getString("sex");
				MainActivity.userNameStr = userNameStr;
				mHandler.sendEmptyMessage(REFRESH_UI);
			}

			@Override
			public void onFail(int errorCode) {
				if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
					errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
					mHandler.sendEmptyMessage(ERROR_TOAST);
				}
			}
		    });
	    }
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(TabContent04.this, SettingPage.class);
                startActivity(mainIntent);
            }
        });
    }
	// Back key sends the app to the home screen instead of leaving this tab.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first key-down counts (repeat count 0). Returning true stops the default back
		// handling from finishing the activity; repeated events fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the device's stored "children" argument. On success it rebuilds show_map from name0 to
	 * name9 and posts REFRESH_NAMES. Without a bound device it does nothing, and failures only
	 * post an error toast.
	 */
	public void refresh_names(){
		List<String> keys = new ArrayList<String>();
		keys.add("children");
		if (!MainActivity.deviceId.equals("None_Device")) {
			ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, keys, "0", "1", "1", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
				@Override
				public void onSuccess(String deviceId, List<Bundle> list) {
					// A new map is created on every success, so names from an earlier load never
					// linger.
					show_map = new HashMap<String, Object>();
						JSONObject jsonObject = null;
						// An empty history list posts nothing and leaves the rows as they are. An
						// empty string posts REFRESH_NAMES with an empty map, which clears the
						// rows. Text that is not JSON leaves jsonObject null and posts nothing.
						if (list.size() > 0) {
							if (list.get(0).getString("children").length() > 0) {
								try {
									jsonObject = new JSONObject(list.get(0).getString("children"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (jsonObject != null) {
									try {
										// Only name0 to name9 are read, matching the ten row ids.
										// Any other key in the JSON is ignored.
										if (jsonObject.has("name0"))
											show_map.put("name0",jsonObject.getString("name0"));
										if (jsonObject.has("name1"))
											show_map.put("name1",jsonObject.getString("name1"));
										if (jsonObject.has("name2"))
											show_map.put("name2",jsonObject.getString("name2"));
										if (jsonObject.has("name3"))
											show_map.put("name3",jsonObject.getString("name3"));
										if (jsonObject.has("name4"))
											show_map.put("name4",jsonObject.getString("name4"));
										if (jsonObject.has("name5"))
											show_map.put("name5",jsonObject.getString("name5"));
										if (jsonObject.has("name6"))
											show_map.put("name6",jsonObject.getString("name6"));
										if (jsonObject.has("name7"))
											show_map.put("name7",jsonObject.getString("name7"));
										if (jsonObject.has("name8"))
											show_map.put("name8",jsonObject.getString("name8"));
										if (jsonObject.has("name9"))
											show_map.put("name9",jsonObject.getString("name9"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Posted even if reading a key threw, so whatever keys were
									// copied before the exception are still shown.
									mHandler.sendEmptyMessage(REFRESH_NAMES);
								}
							} else {
								mHandler.sendEmptyMessage(REFRESH_NAMES);
							}
						}
				}

				@Override
				public void onFail(String s, int errorCode) {
					if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
						errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
						mHandler.sendEmptyMessage(ERROR_TOAST);
					}
				}
			});
		}
	}

	/**
	 * Forces fontScale to 1 and sets scaledDensity to density times 1, so sp sizes render like dp
	 * whatever the system font setting is. For example, density 3.0 gives scaledDensity 3.0.
	 */
	private void initFontScale() {
		Configuration configuration = getResources().getConfiguration();
		configuration.fontScale = (float) 1;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration, metrics);
	}

	/**
	 * Runs on the looper of the thread that created it (the main thread, from onCreate). It
	 * applies the field values that callbacks wrote and builds the child rows.
	 */
	final class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int i;
			switch (msg.what) {
				// Success and failure are handled the same way: reset to the default drawable,
				// then show the cached file if one exists. A failed download therefore still shows
				// any icon saved earlier.
				case DOWNLOAD_HEADICON_SUCCESS:
					head_icon.setImageResource(R.drawable.head_icon);
					File file1 = new File(getFilesDir(), "_head_icon" + ".png");
					if (file1.exists()) {
						head_icon.setImageURI(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",file1));
					}
					break;
				case DOWNLOAD_HEADICON_FAIL:
					head_icon.setImageResource(R.drawable.head_icon);
					File file2 = new File(getFilesDir(), "_head_icon" + ".png");
					if (file2.exists()) {
						head_icon.setImageURI(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",file2));
					}
					break;
				// Each profile field falls back to the same default used to initialise it. A sex
				// value of null or "0" shows the boy icon, and any other value shows the girl
				// icon.
				case REFRESH_UI:
					yourName.setText(userNameStr);
					head_icon.setImageResource(R.drawable.head_icon);
					File file = new File(getFilesDir(), "_head_icon" + ".png");
					if (file.exists()) {
						head_icon.setImageURI(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",file));
					}
					if (userNameStr == null) {
						yourName.setText("宝宝姓名");
					} else {
						yourName.setText(userNameStr);
					}
					if (birthdayStr == null) {
						birthday.setText("1");
					} else {
						birthday.setText(birthdayStr);
					}
					if (blood_typeStr == null) {
						blood_type.setText("其他");
					} else {
						blood_type.setText(blood_typeStr);
					}
					if (weightStr == null) {
						weight.setText("0.0");
					} else {
						weight.setText(weightStr);
					}
					if (heightStr == null) {
						height.setText("0.0");
					} else {
						height.setText(heightStr);
					}
					if (userSexStr == null || userSexStr.equals("0")) {
						user_sex.setImageResource(R.drawable.icon_boy);
					} else {
						user_sex.setImageResource(R.drawable.icon_girl);
					}
					break;
				// Re-runs the same profile query as onCreate and forwards
				// DOWNLOAD_HEADICON_SUCCESS to MainActivity's handler. It then reloads the local
				// cached icon straight away, without waiting for the query.
				case UpdateUserInfoFinish:
					List<String> keys2 = new ArrayList<String>();
					keys2.add("all");
					ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, keys2, new ITASearchUserWithPhoneNumResultCallback() {
						@Override
						public void onSuccess(Bundle bundle) {
							weightStr = bundle.getString("weight");
							heightStr = bundle.getString("height");
							blood_typeStr = bundle.getString("bloodType");
							birthdayStr = bundle.getString("age");
							userNameStr = bundle.getString("nickname");
							userSexStr = bundle.getString("sex");
							MainActivity.userNameStr = userNameStr;
							mHandler.sendEmptyMessage(REFRESH_UI);
						}

						@Override
						public void onFail(int errorCode) {
							if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
								errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
								mHandler.sendEmptyMessage(ERROR_TOAST);
							}
						}
					});
					MainActivity.mHandler.sendEmptyMessage(DOWNLOAD_HEADICON_SUCCESS);
					head_icon.setImageResource(R.drawable.head_icon);
					File file3 = new File(getFilesDir(), "_head_icon" + ".png");
					if (file3.exists()) {
						head_icon.setImageURI(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",file3));
					}
					break;
				// The toast is built on MainActivity.context the first time and only has its text
				// updated after that.
				case ERROR_TOAST:
					if (toast == null) {
						toast = Toast.makeText(MainActivity.context, errorLog, Toast.LENGTH_SHORT);
					} else {
						toast.setText(errorLog);
					}
					toast.show();
					break;
				// All rows are removed and rebuilt from show_map. Index i reads key "name"+i and
				// gets id child_(i+1), so {name0, name1} gives rows child_01 and child_02. Those
				// map to "childrenThermo00" and "childrenThermo01" when clicked.
				case REFRESH_NAMES:
					children_names.removeAllViews();
					for (i=0;i<show_map.size();i++){
						final TextView btn = new TextView(TabContent04.this);
						btn.setText(show_map.get("name"+i).toString());
						btn.setTextSize(14);
						btn.setTextColor(Color.parseColor("#646464"));
						btn.setPadding(108,27,0,27);
						if (i == 0) {
							btn.setId(R.id.child_01);
							children_names.addView(btn);
						}
						else if (i == 1) {
							btn.setId(R.id.child_02);
							children_names.addView(btn);
						}
						else if (i == 2) {
							btn.setId(R.id.child_03);
							children_names.addView(btn);
						}
						else if (i == 3) {
							btn.setId(R.id.child_04);
							children_names.addView(btn);
						}
						else if (i == 4) {
							btn.setId(R.id.child_05);
							children_names.addView(btn);
						}
						else if (i == 5) {
							btn.setId(R.id.child_06);
							children_names.addView(btn);
						}
						else if (i == 6) {
							btn.setId(R.id.child_07);
							children_names.addView(btn);
						}
						else if (i == 7) {
							btn.setId(R.id.child_08);
							children_names.addView(btn);
						}
						else if (i == 8) {
							btn.setId(R.id.child_09);
							children_names.addView(btn);
						}
						else if (i == 9) {
							btn.setId(R.id.child_10);
							children_names.addView(btn);
						}
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String clickBabyName = "childrenThermo00";
								if (btn.getId()==R.id.child_01)
									clickBabyName = "childrenThermo00";
								else if (btn.getId()==R.id.child_02)
									clickBabyName = "childrenThermo01";
								else if (btn.getId()==R.id.child_03)
									clickBabyName = "childrenThermo02";
								else if (btn.getId()==R.id.child_04)
									clickBabyName = "childrenThermo03";
								else if (btn.getId()==R.id.child_05)
									clickBabyName = "childrenThermo04";
								else if (btn.getId()==R.id.child_06)
									clickBabyName = "childrenThermo05";
								else if (btn.getId()==R.id.child_07)
									clickBabyName = "childrenThermo06";
								else if (btn.getId()==R.id.child_08)
									clickBabyName = "childrenThermo07";
								else if (btn.getId()==R.id.child_09)
									clickBabyName = "childrenThermo08";
								else if (btn.getId()==R.id.child_10)
									clickBabyName = "childrenThermo09";
								Intent intent = new Intent(context, BabyTempRecord.class);
								intent.putExtra("baby_location",clickBabyName);
								startActivity(intent);
							}
						});
					}
					break;
				default:
					break;
			}
		}
	}
}
