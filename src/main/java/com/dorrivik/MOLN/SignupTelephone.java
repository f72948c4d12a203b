/*
 * Runs a phone-number sign-up screen: the user enters an area code and an 11-character number,
 * asks for an SMS code, then submits the code with a password to register. The click listener
 * starts ITAMachine calls whose callbacks report back by posting one of four message codes to
 * myHandler, which shows toasts and starts the resend countdown that runnable drives through the
 * plain handler. Error text travels in the shared errorLog field, which must be set before
 * ERROR_TOAST is posted. A successful registration logs in at once, marks that account as the
 * logged-in row in the local database and opens MainActivity.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAGetVerificationCoadResultCallBack;
import com.elsatix.cloud.framework.callback.ITALoginResultCallback;
import com.elsatix.cloud.framework.callback.ITARegisterResultCallback;
import com.elsatix.cloud.framework.callback.ITAVerifyPhoneIsRegisteredResultCallback;
import com.tencent.android.tpush.XGPushConfig;

import java.util.List;

/**
 * Every way out of the screen (back key, title-bar arrow or successful login) starts the next
 * activity and then finishes this one.
 */
public class SignupTelephone extends AppCompatActivity {
    //Toast
    Toast toast = null;
    //errorCode
    private String errorLog;
    //验证专用
    private final static int GETVERIFICATIONCODE_SUCCESS=103;
    /**
     * Together with 103 on the line above, these are the what values MyHandler dispatches on; they
     * only need to differ from one another.
     */
    private final static int GETVERIFICATIONCODE_FAIL=104;
    private final static int ALREADY_SIGNUP=105;
    private final static int ERROR_TOAST=106;//toast输出错误码
    /**
     * Seconds remaining in the resend countdown; set to 60 on a successful code request and
     * decremented once per run of runnable.
     */
    private int secondsLeft = 0;

    //数据库工具
    private SQLDAOImpl mSQLDAOImpl;
    Context context;//上下文
    Button telephoneSubmit;//输入手机号码页面的获取验证码按钮
    EditText yourTelephone;//输入手机号码页面的电话号码
    Button provingCodeSubmit;//输入验证码页面的提交按钮
    String telephone;//手机号码
    String provingCode;//验证码
    String password;//密码
    String telephoneCode;//区号
    ImageView title_bar_back;//页面顶上回退按钮
    EditText yourProvingCode;//输入验证码页面的验证码编辑条
    EditText yourTelephoneCode;//手机号区号
    LinearLayout user_text;//用户协议
    EditText yourPassword;//输入验证码页面的密码

    /**
     * Plain handler used only to schedule runnable for the countdown, while MyHandler handles the
     * result messages.
     */
    Handler handler = new Handler();
    MyHandler myHandler;
    //倒计时
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Decrements before testing. Starting from 60, the button shows 59 down to 2, one per
            // second. The run that reaches 1, about 58 seconds after the first, restores the label
            // and re-enables the button instead of showing 1.
            secondsLeft--;
            if(secondsLeft > 1){
                telephoneSubmit.setText(secondsLeft + "秒后获取验证码");
                // Reposts itself only while counting; the else branch ends the chain by not
                // posting again.
                handler.postDelayed(this, 1000);
            }
            else{
                telephoneSubmit.setText("获取验证码");
                telephoneSubmit.setEnabled(true);
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_telephone);

        //锁定字体大小
        initFontScale();

        //让Activity背景显示到状态栏下面
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //context
        context = getApplicationContext();
        // Created here, on the thread running onCreate, so its messages are handled on that
        // thread's looper. The toasts and button changes therefore happen there.
        myHandler = new MyHandler();//主线程handler;
        //控件
        title_bar_back=(ImageView) findViewById(R.id.title_bar_back);//页面顶上回退按钮
        telephoneSubmit=(Button) findViewById(R.id.telephoneSubmit);//输入手机号码页面的获取验证码按钮
        yourTelephone=(EditText) findViewById(R.id.yourTelephone);//输入手机号码页面的电话号码
        yourTelephoneCode=(EditText) findViewById(R.id.yourTelephoneCode);//输入手机号码页面的电话号码区号
        yourProvingCode=(EditText) findViewById(R.id.yourProvingCode);//输入验证码页面的验证码编辑条
        user_text=(LinearLayout) findViewById(R.id.user_text);//用户协议
        yourPassword=(EditText) findViewById(R.id.yourPassword);//输入验证码页面的密码
        provingCodeSubmit=(Button) findViewById(R.id.provingCodeSubmit);//输入验证码页面的提交按钮
        //设置点击事件
        title_bar_back.setOnClickListener(new signupTelephoneClick());
        // Each control gets its own listener instance, but they share one onClick that switches on
        // the view id.
        telephoneSubmit.setOnClickListener(new signupTelephoneClick());
        user_text.setOnClickListener(new signupTelephoneClick());
        provingCodeSubmit.setOnClickListener(new signupTelephoneClick());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back-key event (repeat count 0) is handled, so holding the key does not
        // launch LoginPage repeatedly; other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            Intent intent=new Intent();
            intent.setClass(context, LoginPage.class);
            startActivity(intent);
            finish();
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    /**
     *按钮点击事件
     */
    private class signupTelephoneClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()){
                case R.id.user_text:
                    // Shows the agreement in a dialog whose single button has an empty handler, so
                    // pressing it just dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignupTelephone.this);
                    builder.setTitle("用户注册");
                    String agreementText="1、服务条款的确认和接纳\n\nMoln智能温度设备（以下称“Moln设备”）以及Moln APP(以下称“本APP”）的各项内容和服务的所有权归示例企业所有。您在接受本服务之前，请务必仔细阅读本条款。您使用服务，或通过完成注册程序，表示您接受所有服务条款。如果您不同意本《协议》中的条款，请不要注册、登录或使用本《协议》相关服务。\n\n\n\n2、用户同意\n\n(1)提供及时、详尽及准确的个人资料。(2)不断更新注册资料、符合及时、详尽、准确的要求。如果用户提供的资料不准确，本APP有结束服务的权利。本APP将不公开用户的姓名、地址、电子邮箱、账号和电话号码等信息（请阅隐私保护条款）。用户在本APP的任何行为必须遵循：(1)传输资料时必须符合中国有关法规。(2)使用信息服务不作非法用途和不道德行为。(3)不干扰或混乱网络服务。(4)遵守所有使用服务的网络协议、规定、程序和惯例。用户的行为准则是以因特网法规，政策、程序和惯例为根据的。\n\n\n\n3、服务条款的修改\n\n本APP有权在必要时修改条款，将会在页面公布。\n\n如果不接受所改动的内容，用户可以主动取消自己的会员资格。如果您不取消自己的会员资格，则视为接受服务条款的变动。\n\n\n\n4、用户的账号、密码和安全性\n\n一旦成功注册成为会员，您将有一个密码和用户名。用户应采取合理措施维护其密码和账号的安全。用户对利用该密码和账号所进行的一切活动负全部责任；由该等活动所导致的任何损失或损害由用户承担，本公司不承担任何责任。用户若发现任何非法使用用户账号或存在安全漏洞的情况，请立即通告本公司。对于用户长时间未使用的账号，本公司有权予以关闭。\n\n\n\n5、拒绝提供担保\n\n用户明确同意使用本公司服务，由用户个人承担风险。\n\n本APP不担保服务一定满足用户的要求，也不担保服务不会中断，对服务的及时性、安全性、出错发生都不作担保。\n\n用户理解并接受：任何通过服务取得的信息资料的可靠性有用性取决于用户自己的判断，用户自己承担所有风险和责任。\n\n\n\n6、有限责任\n\n本APP对任何由于使用服务引发的直接、间接、偶然及继起的损害不负责任。\n\n这些损害可能来自（包括但不限于）：不正当使用服务，或传送的信息不符合规定等。\n\n\n\n7、对用户信息的存储和限制\n\n本APP不对用户发布信息的删除或存储失败负责，本公司有判定用户的行为是否符合服务条款的要求和精神的保留权利。如果用户违背了服务条款的规定，有中断对其提供服务的权利。\n\n\n\n8、结束服务\n\n本APP可随时根据实际情况中断一项或多项服务，不需对任何个人或第三方负责或知会。\n\n同时用户若反对任何服务条款的建议或对后来的条款修改有异议，或对服务不满，用户可以行使如下权利：\n\n(1)不再使用本公司的服务。\n\n(2)通知本公司停止对该用户的服务。\n\n\n\n9、信息内容的所有权\n\n本公司的信息内容包括：文字、软件、声音、相片、录像、图表；以及其它信息，所有这些内容受版权、商标、标签和其他财产所有权法律的保护。\n\n用户只能在授权下才能使用这些内容，而不能擅自复制、再造这些内容、或创造与内容有关的派生产品。\n\n\n\n10、隐私保护条款\n\n本APP将严格保守用户的个人隐私，承诺未经过您的同意不将您的个人信息任意披露。\n\n但在以下情形下，我们将无法再提供您前述保证而披露您的相关信息。这些情形包括但不限于：\n\n(1)本公司可以将用户信息与第三方数据匹配。\n\n(2)本公司会通过透露合计用户统计数据，向未来的合作伙伴、广告商及其他第三方以及为了其他合法目的而描述本公司的服务。\n\n(3)用户购买在本公司列出的商品或服务时，本公司获得的信息及用户提供的信息（例如用户的信用卡号和联系信息）会提供给商家，这些商家会进行数据收集操作，但本公司对商家的此种操作不负任何责任。\n\n(4)当您在本APP的行为违反的服务条款，或可能损害他人权益或导致他人遭受损害，只要我们相信披露您的个人资料是为了辨识、联络或采取法律行动所必要的行动时。\n\n11、免责声明\n\n(1)本公司对于任何自本APP而获得的他人的信息、内容或者广告宣传等任何资讯（以下统称信息），不保证真实、准确和完整性。如果任何单位或者个人通过上述信息而进行任何行为，须自行甄别真伪和谨慎预防风险，否则，无论何种原因，本APP不对任何非与本APP直接发生的交易和/或行为承担任何直接、间接、附带或衍生的损失和责任。\n\n(2)本公司有权但无义务，改善或更正本网站任何部分之任何疏漏、错误。\n\n(3)本公司不保证（包括但不限于）：\n\na．本APP适合用户的使用要求；\n\nb．本APP不受干扰，及时、安全、可靠或不出现错误；\n\nc．用户经由本APP取得的任何产品、服务或其他材料符合用户的期望。\n\n(4)用户使用经由本APP下载的或取得的任何资料，其风险自行负担；因该等使用导致用户电脑系统损坏或资料流失，用户应负完全责任；\n\na．本APP使用或无法使用；\n\nb．经由本APP购买或取得的任何产品、资料或服务；\n\nc．用户资料遭到未授权的使用或修改；\n\nd．其他与本APP相关的事宜。\n\n\n\n12、通知\n\n本公司向用户发出的通知，采用电子邮件或页面公告的形式。本协议条款的修改或其他事项变更时，本公司将会以上述某一形式进行通知。\n\n\n\n13、法律的适用和管辖\n\n本使用协议的生效、履行、解释及争议的解决均适用中华人民共和国法律，与本协议有关的争议提交由本合同签订地法院管辖。本服务条款因与中华人民共和国现行法律相抵触而导致部分无效，不影响其他部分的效力。本合同签订地：宁波。\n\n本公司在法律上拥有最大的解释权和修改权。\n\n";//详细内容
                    builder.setMessage(agreementText); //内容
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    builder.show();
                    break;
                case R.id.title_bar_back://回到登录页面
                    intent.setClass(context, LoginPage.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.telephoneSubmit://输入手机号码页面的获取验证码按钮
                    telephone=yourTelephone.getText().toString();
                    telephoneCode=yourTelephoneCode.getText().toString();
                    // The number must be exactly 11 characters long; a 10- or 12-character entry
                    // goes to the else branch and only shows a toast. The area code is passed on
                    // as typed.
                    if (telephone!=null && telephone.length()==11){
                        // Two-step request: first ask whether the area code and number are already
                        // registered, and only for an unregistered number request an SMS code.
                        // Each outcome is posted to myHandler rather than touching views here.
                        ITAMachine.verifyPhoneIsRegistered(telephoneCode, telephone, new ITAVerifyPhoneIsRegisteredResultCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                if(result){//已注册过
                                    myHandler.sendEmptyMessage(ALREADY_SIGNUP);
                                }else{//未注册过
                                    //获取验证码
                                    ITAMachine.mobGetVerificationCode(telephone, new ITAGetVerificationCoadResultCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            //成功时
                                            myHandler.sendEmptyMessage(GETVERIFICATIONCODE_SUCCESS);
                                        }

                                        @Override
                                        public void onFail() {
                                            //失败时
                                            myHandler.sendEmptyMessage(GETVERIFICATIONCODE_FAIL);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(int errorCode) {
                                //失败时
                                errorLog = ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                myHandler.sendEmptyMessage(ERROR_TOAST);
                            }
                        });
                    }else{//输入手机号错误
                        if(toast == null){

                            toast= Toast.makeText(context,"请输入正确的手机号码", Toast.LENGTH_SHORT);
                        }else {
                            toast.setText("请输入正确的手机号码");
                        }
                        toast.show();
                    }

                    break;
                case R.id.provingCodeSubmit://输入验证码页面的提交按钮
                    // Re-reads all four fields at submit time rather than reusing values from the
                    // code request, so edits made after requesting the code are what gets
                    // registered. No local checks happen here; the callback result decides what
                    // follows.
                    password=yourPassword.getText().toString();
                    provingCode=yourProvingCode.getText().toString();
                    telephone=yourTelephone.getText().toString();
                    telephoneCode=yourTelephoneCode.getText().toString();
                    ITAMachine.registerBySMS(telephoneCode, telephone, password, provingCode, new ITARegisterResultCallback() {
                        @Override
                        public void onSuccess(String userName) {
                            // 注册成功后自动登录
                            ITAMachine.userLogin(telephoneCode, telephone, password, XGPushConfig.getToken(context), new ITALoginResultCallback() {//登录
                                @Override
                                public void onSuccess(String s) {
                                    mSQLDAOImpl = new SQLDAOImpl(context);
                                    // Clears the logged-in flag on every row findIsLogined
                                    // returns, so the new account ends up the flagged one. The
                                    // loop leaves mUserLogin pointing at the last such row, which
                                    // is then overwritten with the new name and password. With an
                                    // empty list, the fresh object from the next line is used
                                    // instead.
                                    List<userLogin> lists = mSQLDAOImpl.findIsLogined();
                                    userLogin mUserLogin = new userLogin();
                                    for (int i = 0; i < lists.size(); i++) {
                                        mUserLogin = lists.get(i);
                                        mUserLogin.setIsLogined(0);
                                        mSQLDAOImpl.update(mUserLogin);
                                    }
                                    mUserLogin.setUserName(telephone);
                                    mUserLogin.setUserPassword(password);
                                    mUserLogin.setIsLogined(1);
                                    // Looks up by the phone number used as user name: an existing
                                    // row for it is updated, otherwise a new one is saved.
                                    if (mSQLDAOImpl.find(mUserLogin.getUserName()) != null) {
                                        mSQLDAOImpl.update(mUserLogin);
                                    } else {
                                        mSQLDAOImpl.save(mUserLogin);
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(context, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onFail(int errorCode, String s) {
                                    // 登录失败回调
                                    if(ErrorCodeReturn.ErrorCodeReturn(errorCode)!=null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")){
                                        errorLog ="自动登录失败，错误信息："+ ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                        myHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(int errorCode, String s) {
                            // 注册失败回调
                            if(ErrorCodeReturn.ErrorCodeReturn(errorCode)!=null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")){
                                errorLog ="注册失败，错误信息："+ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                myHandler.sendEmptyMessage(ERROR_TOAST);
                            }
                        }
                    });
                    break;
            }
        }
    }
    /**
     *主线程的Handle事件
     */
    private class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GETVERIFICATIONCODE_SUCCESS:
                    // Disables the button before starting the countdown so no second request can
                    // start until runnable re-enables it. Posting with delay 0 runs the first tick
                    // right away.
                    telephoneSubmit.setEnabled(false);
                    secondsLeft = 60;
                    handler.postDelayed(runnable, 0);// 开始倒计时
                    if(toast == null){
                        toast= Toast.makeText(context,"获取验证码成功", Toast.LENGTH_SHORT);
                    }else {
                        toast.setText("获取验证码成功");
                    }
                    toast.show();
                    break;
                case GETVERIFICATIONCODE_FAIL:
                    // Also sets errorLog, although this case shows its own fixed text rather than
                    // reading the field.
                    errorLog="获取验证码失败";
                    if(toast == null){
                        toast= Toast.makeText(context,"获取验证码失败", Toast.LENGTH_SHORT);
                    }else {
                        toast.setText("获取验证码失败");
                    }
                    toast.show();
                    break;
                case ALREADY_SIGNUP:
                    if(toast == null){
                        toast= Toast.makeText(context,"该手机号码已被注册", Toast.LENGTH_SHORT);
                    }else {
                        toast.setText("该手机号码已被注册");
                    }
                    toast.show();
                    break;
                case ERROR_TOAST:
                    if(toast == null){
                        // Shows whatever errorLog holds when this message is handled, not when it
                        // was posted.
                        toast= Toast.makeText(context,errorLog, Toast.LENGTH_SHORT);
                    }else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
            }
        }
    }
    /**
     * Pins the font scale to 1 and sets scaledDensity equal to density, so sp sizes render like dp
     * and ignore the system font-size setting. For example, density 3.0 gives scaledDensity 3.0
     * whatever scale the user chose. The result is applied to the base context's resources.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;  //1 normal size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

}
