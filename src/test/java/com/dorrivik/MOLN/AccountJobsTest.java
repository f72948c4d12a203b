/*
 * Robolectric tests that drive the app's account flows through its own screens: password login and
 * its error dialogs, SMS-code registration and reset, password change, logout from two screens,
 * the forced logout when the account logs in from another install, the head icon upload and
 * download, and the about screen. Each test gets a fresh AppHost built from STATE in start and
 * closed in stop, so every test begins from the same server data. A test types into EditTexts and
 * clicks, then calls host.await or host.awaitScreen. These pump the main looper until a dialog,
 * toast or started activity appears, and awaitScreen also creates that activity, since Robolectric
 * does not. Outcomes are checked on the screens, in the logged-in rows that SQLDAOImpl reads, and
 * in host.server.state().
 */
package com.dorrivik.MOLN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivik.SQLiteUtil.SQLDAOImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import cn.smssdk.SMSSDK;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the screen it starts at, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG bytes for the head icon
public class AccountJobsTest {
    /**
     * The user name of the only user in STATE; the tests log in with it and its stored password
     * 123456.
     */
    private static final String PHONE = "13800000000";
    /**
     * Initial server data: one user with password 123456, a nickname and one device id, which also
     * appears in the devices list. Every password chain in these tests therefore starts from
     * 123456.
     */
    private static final String STATE = "{\"users\":[{\"user_name\":\"" + PHONE + "\",\"password\":\"123456\","
            + "\"info\":{\"user_nickname\":\"Mia\"},\"devices\":[\"0076000000000006\"]}],"
            + "\"devices\":[{\"device_id\":\"0076000000000006\",\"device_brand\":\"MOLN\"}]}";
    /**
     * Used for the SQLDAOImpl checks and for the files dir where the head icon files are written.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in each start and closed in each stop.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        // a new process: no screen's handler left from an earlier test (with another app's files)
        AccountManage.myHandler = null;
        // The same reset for the settings screen's static handler.
        SettingPage.myHandler = null;
        // Writes STATE to a temp file, starts the server on free ports and sets the system
        // properties that point the app at it.
        host = new AppHost(STATE);
    }

    @After
    public void stop() throws Exception {
        // Cancels the app's timer tasks, stops the machine and the server, and clears the
        // properties, so nothing keeps running into the next test.
        host.close();
    }

    /**
     * A wrong password gives an error dialog with the server's message. After dismissing it, the
     * right password on the same screen opens MainActivity and saves the phone as the logged-in
     * user.
     */
    @Test
    public void logInWithPhoneAndPassword_aWrongPasswordShowsTheCloudsMessage() throws Exception {
        LoginPage login = loginScreen();
        type(login, R.id.Telephone_num, PHONE);
        type(login, R.id.yourPassword, "654321");
        login.findViewById(R.id.loginSubmit).performClick();
        // No dialog has been shown yet in this test, so the first non-null latest dialog is the
        // error.
        host.await("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码错误", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        host.logIn(login, PHONE, "123456");
        // findIsLogined lists the rows flagged as logged in, and the first of them must be this
        // phone.
        assertEquals(PHONE, new SQLDAOImpl(app).findIsLogined().get(0).getUserName());
    }

    /**
     * Four submits with the same wrong password give three plain errors and then an offer to
     * reset. The negative button of that last dialog starts the reset screen and finishes the
     * login screen.
     */
    @Test
    public void theFourthWrongPasswordOffersToResetIt() throws Exception {
        LoginPage login = loginScreen();
        type(login, R.id.Telephone_num, PHONE);
        type(login, R.id.yourPassword, "654321");
        for (String message : new String[]{"密码错误", "密码错误", "密码错误", "密码错误次数过多，是否重置密码？"}) {
            // Taking the previous dialog lets the await wait for a new one by identity; without
            // it, the second round would pass at once on the first dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            login.findViewById(R.id.loginSubmit).performClick();
            host.await("error dialog", () -> ShadowDialog.getLatestDialog() != before);
            assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.awaitScreen(forgetPasswordTelephone.class);
        assertTrue(login.isFinishing());
    }

    /**
     * A 7-digit number is rejected by the screen itself, and the existing phone is rejected as
     * already registered. A new number then gets a code, and that code with a password opens
     * MainActivity as the new user.
     */
    @Test
    public void registerWithAnSmsCodeLogsTheNewUserIn() throws Exception {
        loginScreen().findViewById(R.id.noAccount).performClick();
        SignupTelephone signup = host.awaitScreen(SignupTelephone.class);
        type(signup, R.id.yourTelephone, "1380000");
        signup.findViewById(R.id.telephoneSubmit).performClick();
        // Checked with no await: the format check shows its toast during the click itself, before
        // anything reaches the server.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.yourTelephone, PHONE);
        signup.findViewById(R.id.telephoneSubmit).performClick();
        // This toast needs an await because it depends on the server's answer.
        awaitToast("该手机号码已被注册");
        String phone = "13900000001";
        type(signup, R.id.yourTelephone, phone);
        signup.findViewById(R.id.telephoneSubmit).performClick();
        awaitToast("获取验证码成功");
        // The code comes from SMSSDK.lastCode for this number, so the test needs no real SMS.
        type(signup, R.id.yourProvingCode, SMSSDK.lastCode(phone));
        type(signup, R.id.yourPassword, "abcdef");
        signup.findViewById(R.id.provingCodeSubmit).performClick();
        host.awaitScreen(MainActivity.class);
        assertEquals(phone, new SQLDAOImpl(app).findIsLogined().get(0).getUserName());
        JSONArray users = host.server.state().getJSONArray("users"); // the zone "+86" reaches the cloud as "86"
        // The new user is appended, so it is the last entry in the users array.
        JSONObject user = users.getJSONObject(users.length() - 1);
        // Name and zone are joined so that one assertion shows both when it fails.
        assertEquals(phone + " 86", user.getString("user_name") + " " + user.getString("user_zone"));
    }

    /**
     * The forgot-password link leads to the reset screen. After the reset the app returns to
     * LoginPage, where only the new password is tried.
     */
    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
        loginScreen().findViewById(R.id.forgetPassword).performClick();
        resetBySms(host.awaitScreen(forgetPasswordTelephone.class), "654321");
        host.logIn(host.awaitScreen(LoginPage.class), PHONE, "654321");
    }

    /**
     * The password changes four times, each change using the one before as the old password:
     * 123456, aaaaaa, bbbbbb, cccccc, then dddddd. Every change must end on LoginPage with no
     * logged-in row, and only the new password is used to log in again.
     */
    @Test
    public void changingThePasswordLogsOutToTheLoginScreen() throws Exception {
        profileRow(host.openMain(PHONE, "123456"), R.id.setting);
        host.awaitScreen(SettingPage.class).findViewById(R.id.change_password).performClick();
        changePassword(host.awaitScreen(ChangePassword.class), "123456", "aaaaaa");
        LoginPage login = host.awaitScreen(LoginPage.class);
        // Checked before logging in again, because logIn saves a new logged-in row.
        assertTrue(loggedOut());
        host.logIn(login, PHONE, "aaaaaa");
        // from AccountManage, and the screens nothing opens, each with the AccountManage it hands its logout to
        build(AccountManage.class).findViewById(R.id.change_password).performClick();
        changePassword(host.awaitScreen(ChangePassword.class), "aaaaaa", "bbbbbb");
        host.logIn(host.awaitScreen(LoginPage.class), PHONE, "bbbbbb");
        build(AccountManage.class);
        // ChangePassword11 is built directly, since no screen starts it.
        changePassword(build(ChangePassword11.class), "bbbbbb", "cccccc");
        host.logIn(host.awaitScreen(LoginPage.class), PHONE, "cccccc");
        build(AccountManage.class);
        // ChangePassword111 is filled like the SMS reset screens, with a phone, code and new
        // password, but no old password.
        resetBySms(build(ChangePassword111.class), "dddddd");
        host.logIn(host.awaitScreen(LoginPage.class), PHONE, "dddddd");
    }

    /**
     * Logging out from SettingPage and then from AccountManage must each finish that screen, open
     * LoginPage and leave no logged-in row.
     */
    @Test
    public void logOutFromSettingPageAndFromAccountManage() throws Exception {
        profileRow(host.openMain(PHONE, "123456"), R.id.setting);
        SettingPage setting = host.awaitScreen(SettingPage.class);
        // SettingPage shows the logged-in phone, which is read from the saved login.
        assertEquals(PHONE, text(setting, R.id.user_phone));
        setting.findViewById(R.id.logout_button).performClick();
        LoginPage login = host.awaitScreen(LoginPage.class);
        assertTrue(setting.isFinishing() && loggedOut());
        host.logIn(login, PHONE, "123456");
        AccountManage account = build(AccountManage.class);
        account.findViewById(R.id.logout_account).performClick();
        host.awaitScreen(LoginPage.class);
        assertTrue(account.isFinishing() && loggedOut());
    }

    @Test
    public void loggedInElsewhereClosesTheScreensAndShowsWhyOnTheLoginScreen() throws Exception {
        // This test opens straight from the saved login, without the login screen.
        MainActivity main = host.openMain(PHONE, "123456");
        // GlobalHandler reads the app's own task, which Android gives and Robolectric does not
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        profileRow(main, R.id.about_moln);
        AboutMoln about = host.awaitScreen(AboutMoln.class);
        // A login of the same account from another install must close the open screens, start
        // LoginPage and leave a toast with the reason.
        host.server.loginFromAnotherInstall(PHONE);
        host.awaitScreen(LoginPage.class);
        assertEquals("您的手机在其他地方登陆。", ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing() && main.isFinishing() && loggedOut());
    }

    /**
     * AccountManage shows the nickname and phone from the server. A cropped 8×8 picture from the
     * gallery is uploaded, then downloaded again by a new AccountManage and shown.
     */
    @Test
    public void accountManageShowsTheAccountAndUploadsAndDownloadsTheHeadIcon() throws Exception {
        host.openMain(PHONE, "123456");
        AccountManage account = build(AccountManage.class);
        // The nickname arrives from the server, so it is awaited.
        host.await("nickname", () -> text(account, R.id.userName).equals("Mia"));
        assertEquals(PHONE, text(account, R.id.account_phone));
        File icon = new File(app.getFilesDir(), "_head_icon.png");
        assertFalse(icon.exists()); // none yet, here or on the stand-in
        // The default icon is not 8 pixels wide, so a width of 8 later can only come from the 8×8
        // picture.
        assertNotEquals(8, iconWidth(account));
        // Storage is reported as mounted before the camera item is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        account.findViewById(R.id.headIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照, then cancelled: nothing to crop
        ShadowActivity screen = shadowOf(account);
        // The camera request comes back cancelled.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).peekNextStartedActivity().getAction()); // no crop after it
        account.findViewById(R.id.headIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
        // The gallery request returns a content URI, and the screen then starts a crop request for
        // it.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries an 8×8 bitmap under the "data" extra.
        screen.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Read at once after receiveResult, so the screen must have written tempUpload.png while
        // handling that result.
        byte[] uploaded = Files.readAllBytes(new File(app.getFilesDir(), "tempUpload.png").toPath());
        host.await("upload", icon::exists);
        // Removing the local copy forces the next AccountManage to download the file, and the byte
        // comparison proves the round trip.
        assertTrue(icon.delete());
        AccountManage again = build(AccountManage.class);
        host.await("download of the upload",
                () -> icon.exists() && Arrays.equals(uploaded, Files.readAllBytes(icon.toPath())));
        // Width 8 means the 8×8 downloaded picture is shown rather than the default drawable.
        host.await("head icon shown", () -> iconWidth(again) == 8); // the picture, not the default icon
    }

    /**
     * The profile row opens AboutMoln, whose visible texts include the description and a version
     * label.
     */
    @Test
    public void aboutMolnOpensFromTheProfileTab() throws Exception {
        profileRow(host.openMain(PHONE, "123456"), R.id.about_moln);
        String shown = AppHost.text(host.awaitScreen(AboutMoln.class));
        // The collected screen text is the assertion message, so a failure prints what was shown.
        assertTrue(shown, shown.contains("MOLN是一款宝宝健康看护应用") && shown.contains("版本："));
    }

    /** Splash with no saved login opens the login screen. */
    private LoginPage loginScreen() throws Exception {
        // setup runs the splash screen's create, start and resume; the screen it starts is created
        // by awaitScreen.
        Robolectric.buildActivity(splash.class).setup();
        return host.awaitScreen(LoginPage.class);
    }

    private boolean loggedOut() {
        // True when no saved row is flagged as logged in; logout and password changes must clear
        // that flag.
        return new SQLDAOImpl(app).findIsLogined().isEmpty();
    }

    /** Asks for an SMS code for PHONE on a reset screen and sets the new password with it. */
    private void resetBySms(Activity screen, String password) throws Exception {
        type(screen, R.id.yourTelephone, PHONE);
        screen.findViewById(R.id.telephoneSubmit).performClick();
        awaitToast("获取验证码成功");
        // Typed only after the success toast, when SMSSDK.lastCode has a code for this phone.
        type(screen, R.id.yourProvingCode, SMSSDK.lastCode(PHONE));
        type(screen, R.id.yourPassword, password);
        screen.findViewById(R.id.provingCodeSubmit).performClick();
    }

    /**
     * Fills the old and new password and submits without waiting; each caller then awaits
     * LoginPage.
     */
    private void changePassword(Activity screen, String old, String now) {
        type(screen, R.id.yourOldPassword, old);
        type(screen, R.id.yourNewPassword, now);
        screen.findViewById(R.id.provingCodeSubmit).performClick();
    }

    /** Taps a row of the profile tab (TabContent04). */
    private void profileRow(MainActivity main, int row) throws Exception {
        // Selects the fourth tab first, so host.tab returns that tab's screen and not the previous
        // one.
        main.findViewById(R.id.main_tab_4).performClick();
        host.tab(main).findViewById(row).performClick();
    }

    /**
     * Creates, starts and resumes the screen directly, then pumps once so the services it started
     * and its due looper work are handled.
     */
    private <T extends Activity> T build(Class<T> screen) throws Exception {
        T built = Robolectric.buildActivity(screen).setup().get();
        host.pump();
        return built;
    }

    /**
     * Only the latest toast is compared, so a different toast shown later makes the wait go on
     * until it times out.
     */
    private void awaitToast(String text) throws Exception {
        host.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * setText fills the field with no typing events, which is enough for screens that read the
     * text on submit.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The intrinsic width of the head icon's drawable, 8 for the cropped picture.
     */
    private static int iconWidth(AccountManage screen) {
        return ((ImageView) screen.findViewById(R.id.headIcon)).getDrawable().getIntrinsicWidth();
    }

    /**
     * The current text of one TextView, as a String.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
