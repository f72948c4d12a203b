/*
 * Loads the user's cloud profile by phone number into the form, lets the user change fields and
 * pick a cropped avatar, and on Save builds a map of the non-empty fields. If a cropped avatar
 * waits in tempUpload.png it is uploaded first, and the profile is saved only after the upload
 * reports success through the Handler; otherwise it is saved at once. SDK and upload callbacks
 * only set fields and post messages; MyHandler on the UI thread fills views, moves the avatar file
 * into place and, after the cloud save, notifies TabContent04 and closes.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.imageUtil.uploadFile;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpDateUserInfoResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the profile that TabContent04 shows (keys nickname, sex, age, bloodType, weight, height)
 * and its avatar, and tells TabContent04 with 111 once the cloud has saved it.
 */
public class UserInfoEdit extends AppCompatActivity {
    public static UserInfoEdit instance = null;
    /**
     * Written by BloodTypeDialog when a blood type is picked.
     */
    public static String blood_typeStr;
    /**
     * Static, so it refers to the view of the most recently created edit screen.
     */
    public static TextView blood_typeText;
    public static int blood_typeNum;
    ImageView back_button;
    TextView finish_button;
    CircleImageView head_icon;
    EditText userName;
    RadioButton sex_boy;
    RadioButton sex_girl;
    EditText age;
    LinearLayout blood_type;
    EditText weight;
    EditText height;
    Context context;
    MyHandler myHandler;
    Toast toast = null;
    String errorLog = "";
    /**
     * Values loaded from the cloud profile; null means the key was absent, and the matching field
     * then keeps its layout text.
     */
    String userNameStr, userSexStr, ageStr, weightStr, heightStr;
    private static final int REFRESH_UI = 110;
    private static final int UpdateUserInfoFinish = 111;
    private static final int ERROR_TOAST = 106;
    private static final int PHOTO_REQUEST_GALLERY = 113;
    private static final int PHOTO_REQUEST_CUT = 114;
    private static final int UPLOAD_HEADICON_SUCCESS = 116;
    private static final int UPLOAD_HEADICON_FAIL = 117;
    /**
     * Built fresh on each Save press and read by saveUserInfo, which may run later, after the
     * avatar upload finishes.
     */
    Map<String, String> userConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        instance = this;
        context = this;
        myHandler = new MyHandler();
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        back_button = (ImageView) findViewById(R.id.back_button);
        finish_button = (TextView) findViewById(R.id.finish_button);
        head_icon = (CircleImageView) findViewById(R.id.headIcon);
        userName = (EditText) findViewById(R.id.userName);
        sex_boy = (RadioButton) findViewById(R.id.sex_boy);
        sex_girl = (RadioButton) findViewById(R.id.sex_girl);
        age = (EditText) findViewById(R.id.age);
        blood_type = (LinearLayout) findViewById(R.id.blood_type);
        blood_typeText = (TextView) findViewById(R.id.blood_typeText);
        weight = (EditText) findViewById(R.id.weight);
        height = (EditText) findViewById(R.id.height);
        // Clears a selection left by a previous screen, so an old pick is only saved if the
        // profile load or the dialog sets it again.
        blood_typeStr = null;
        blood_typeNum = 0;
        // Boy is the default until the profile says otherwise, matching the handler's "missing or
        // 0 means boy" rule.
        sex_boy.setChecked(true);
        head_icon.setImageResource(R.drawable.head_icon);
        // A saved avatar replaces the default icon; it is shown through this app's FileProvider
        // authority, package name plus ".provider", which has to cover the files directory for
        // getUriForFile to succeed.
        File file = new File(getFilesDir(), "_head_icon.png");
        if (file.exists()) {
            head_icon.setImageURI(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
        }
        // As in medical_card_edit: the picked and cropped avatar waits in tempUpload.png until the
        // save uploads it.
        head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result arrives in onActivityResult under PHOTO_REQUEST_GALLERY,
                // which starts the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        blood_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BloodTypeDialog myDialog = new BloodTypeDialog(UserInfoEdit.this);
                myDialog.show();
            }
        });
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are left out, so the stored value (or TabContent04's default) stays.
                userConfig = new HashMap<String, String>();
                putIfSet(userConfig, "nickname", userName.getText().toString());
                // TabContent04 shows the boy icon for "0" and the girl icon for any other value.
                userConfig.put("sex", sex_girl.isChecked() ? "1" : "0");
                putIfSet(userConfig, "age", age.getText().toString());
                putIfSet(userConfig, "bloodType", blood_typeStr);
                putIfSet(userConfig, "weight", weight.getText().toString());
                putIfSet(userConfig, "height", height.getText().toString());
                // The upload reports 116 or 117; the profile is saved after the avatar.
                File file = new File(getFilesDir(), "tempUpload.png");
                if (file.exists()) {
                    new uploadFile("head_icon", MainActivity.account, file.getPath(),
                            ServerAddress.image() + "/upload/", myHandler).start();
                } else {
                    saveUserInfo();
                }
            }
        });
        List<String> keys = new ArrayList<String>();
        // One key, "all", is sent instead of listing each profile key.
        keys.add("all");
        // Read the same way as TabContent04; missing keys come back as null.
        ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, keys, new ITASearchUserWithPhoneNumResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Only strings are stored here; views are filled when REFRESH_UI is handled.
                // blood_typeStr is overwritten too, so a type picked before the reply arrives is
                // replaced by the stored one, null included.
                weightStr = bundle.getString("weight");
                heightStr = bundle.getString("height");
                blood_typeStr = bundle.getString("bloodType");
                ageStr = bundle.getString("age");
                userNameStr = bundle.getString("nickname");
                userSexStr = bundle.getString("sex");
                myHandler.sendEmptyMessage(REFRESH_UI);
            }

            @Override
            public void onFail(int errorCode) {
                // A code mapped to null or the text "null" shows no toast and leaves the form as
                // it is.
                if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
                    errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                }
            }
        });
    }

    /**
     * Sends userConfig as it stands at call time; on success the handler notifies TabContent04 and
     * closes the screen, on failure the screen stays open with a toast.
     */
    private void saveUserInfo() {
        ITAMachine.upDateUserInfo(userConfig, new ITAUpDateUserInfoResultCallback() {
            @Override
            public void onSuccess() {
                myHandler.sendEmptyMessage(UpdateUserInfoFinish);
            }

            @Override
            public void onFail(int errorCode) {
                if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
                    errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a null data intent ends the pick-and-crop chain, leaving
        // any earlier tempUpload.png in place.
        if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
            // The same 1:1 250x250 crop as medical_card_edit, returned inline in "data".
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data.getData(), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
            intent.putExtra("outputFormat", "PNG");
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } else if (requestCode == PHOTO_REQUEST_CUT && data != null) {
            // The crop returns the bitmap itself in the "data" extra because return-data is true;
            // no file URI is involved.
            Bitmap bmp = data.getParcelableExtra("data");
            head_icon.setImageBitmap(bmp);
            try {
                // Saved privately as tempUpload.png for the next Save; if writing fails, the
                // preview already shows the new picture but no file waits for upload.
                FileOutputStream outputStream = openFileOutput("tempUpload.png", Context.MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only null and "" are skipped; a value of spaces is stored as typed, since nothing trims it.
     * An empty age box therefore sends no "age" key at all.
     */
    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null && !value.equals("")) {
            map.put(key, value);
        }
    }

    /**
     * Needs onCreate to have run first, as instance starts as null.
     */
    public static void closeThis() {
        instance.finish();
    }

    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    if (userNameStr != null) {
                        userName.setText(userNameStr);
                    }
                    // A missing sex or "0" selects boy and any other string, e.g. "1", selects
                    // girl, the same mapping Save writes back.
                    if (userSexStr == null || userSexStr.equals("0")) {
                        sex_boy.setChecked(true);
                    } else {
                        sex_girl.setChecked(true);
                    }
                    if (ageStr != null) {
                        age.setText(ageStr);
                    }
                    if (blood_typeStr != null) {
                        blood_typeText.setText(blood_typeStr);
                    }
                    if (weightStr != null) {
                        weight.setText(weightStr);
                    }
                    if (heightStr != null) {
                        height.setText(heightStr);
                    }
                    break;
                case UpdateUserInfoFinish:
                    // When TabContent04's static handler is null no message is sent, and this
                    // screen still closes.
                    if (TabContent04.mHandler != null) {
                        TabContent04.mHandler.sendEmptyMessage(UpdateUserInfoFinish);
                    }
                    finish();
                    break;
                case UPLOAD_HEADICON_SUCCESS:
                    // The uploaded picture becomes the avatar TabContent04 shows again on 111.
                    new File(getFilesDir(), "tempUpload.png").renameTo(new File(getFilesDir(), "_head_icon.png"));
                    saveUserInfo();
                    break;
                case UPLOAD_HEADICON_FAIL:
                    errorLog = "错误信息：头像上传失败，请查看网络是否连接正常";
                    // Posted to this same handler so the failure uses the shared toast; the
                    // profile is not saved, the screen stays open, and tempUpload.png is kept for
                    // another try.
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                    break;
                case ERROR_TOAST:
                    // One Toast is reused and its text replaced, so repeated errors do not queue
                    // new toasts.
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pins fontScale to 1 and scaledDensity to density, so sp equals dp on this screen.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
