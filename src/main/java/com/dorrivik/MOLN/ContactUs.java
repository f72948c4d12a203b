/*
 * Collects user feedback. The checked boxes are joined into a type code and combined with the
 * typed text into a JSON string, which is uploaded together with MainActivity.account through the
 * cloud framework. The upload callback posts a success or failure code to MyHandler, which shows a
 * result dialog. The static instance lets other classes close the screen through closeThis.
 */
package com.dorrivik.MOLN;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAUpLoadFeedbackResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {
    /**
     * Set in onCreate and not cleared in this class; closeThis depends on it.
     */
    public static ContactUs instance = null;
    ImageView back_button;
    CheckBox select_01, select_02, select_03;
    Button feed_button;
    EditText content_view;
    MyHandler myHandler;
    /**
     * Codes posted by the upload callback and handled by MyHandler.
     */
    private static final int FEED_BACK_SUCCESS = 0X008f;//反馈成功

    private static final int FEED_BACK_FAIL = 0X0090;//反馈失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Published first so that closeThis can reach the screen as soon as it exists.
        instance = this;
        myHandler = new MyHandler();
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        back_button = (ImageView) findViewById(R.id.back_button);
        select_01 = (CheckBox) findViewById(R.id.select_01);
        select_02 = (CheckBox) findViewById(R.id.select_02);
        select_03 = (CheckBox) findViewById(R.id.select_03);

        feed_button = (Button) findViewById(R.id.feed_button);
        content_view = (EditText) findViewById(R.id.content_view);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feed_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes of the checked boxes are appended in a fixed order without separators:
                // first and third checked gives "0103", and none checked gives an empty type.
                String type = "";
                if (select_01.isChecked()) {
                    type = type + "01";
                }
                if (select_02.isChecked()) {
                    type = type + "02";
                }
                if (select_03.isChecked()) {
                    type = type + "03";
                }
                JSONObject jsonObject = new JSONObject();
                // If put throws, the trace is printed and the object is still serialized and sent
                // with whatever keys were added.
                try {
                    jsonObject.put("type",type);
                    jsonObject.put("content",content_view.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonString = jsonObject.toString();
                // The callback only posts a code, so the dialog is built by myHandler rather than
                // on the thread that delivers the result.
                ITAMachine.upLoadFeedback(jsonString, MainActivity.account, new ITAUpLoadFeedbackResultCallback() {
                    @Override
                    public void onSuccess() {
                        myHandler.sendEmptyMessage(FEED_BACK_SUCCESS);
                    }

                    @Override
                    public void onFail(int errCode) {
                        myHandler.sendEmptyMessage(FEED_BACK_FAIL);
                    }
                });
            }
        });
    }

    /**
     * Callers must check instance first, as GlobalHandler does for other screens, because it is
     * null until a ContactUs has been created.
     */
    public static void closeThis() {
        instance.finish();
    }

    /**
     * Shows message in a dialog. Pressing "关闭" also finishes the activity, so both feedback outcomes
     * leave the screen. A screen already finishing (back pressed before the answer) shows none.
     */
    private void showResultDialog(String message) {
        // Custom title and body views replace the builder's default look: a grey 10sp centred
        // title and a teal 14sp centred message with extra padding.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setText("温馨提示");
        tv.setTextSize(10);
        tv.setPadding(10, 30, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#929292"));
        builder.setCustomTitle(tv);
        TextView msg = new TextView(this);
        msg.setText(message);
        msg.setPadding(40, 30, 30, 40);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(14);
        msg.setTextColor(Color.parseColor("#7DCCBB"));
        builder.setView(msg);
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactUs.this.finish();
                dialog.dismiss();
            }
        });
        if (message.equals("密码错误次数过多，是否重置密码？")) {
            builder.setNegativeButton("重置密码", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Created in onCreate on the main thread, so showResultDialog runs there for both outcomes.
     */
    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEED_BACK_SUCCESS:
                    showResultDialog("您的问题我们已收到 \n我们会尽快与您联系！");
                    break;
                case FEED_BACK_FAIL:
                    showResultDialog("反馈失败\n请检查网络无误后重试");
                    break;
            }
        }
    }

    /***
     *  不随系统字体大小改变而改变
     */
    private void initFontScale() {
        // Same fixed scale as elsewhere: scaledDensity is set equal to density, so sp text ignores
        // the system font size setting.
        android.content.res.Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;  //1 设置正常字体大小的倍数
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
