/*
 * Robolectric tests that start an AppHost on a canned server state and log in before each test. In
 * that state one user is bound to device D1 and holds profile info, and D1 has temperature
 * history. The tests click through the profile tab, the user info and medical card editors, the
 * baby card, the feedback form and the developer screen. They check what each screen shows and
 * what the host's server state stores afterwards. Shared helpers read and set view text, walk view
 * trees, answer the avatar pick and crop intents, and choose a blood type from its picker dialog.
 */
package com.dorrivik.MOLN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elsatix.cloud.framework.ITAMachine;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Issue 10: profile tab, user info, medical and baby cards, feedback, developer screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG files for the avatar
public class ProfileJobsTest {
    /**
     * Single-quoted JSON, which org.json accepts. The user_address value is itself a JSON string,
     * and the baby card reads its blood type O型 from it. D1's second history record carries
     * childrenThermo00 with temp 366, the value the child's record screen is expected to show.
     */
    private static final String STATE = "{'users':[{'user_name':'13800000000','password':'123456','devices':['D1'],"
            + "'info':{'nickname':'Mia','sex':'1','age':'2','bloodType':'A型','weight':'12.5','height':'80',"
            + "'allergy':'pollen','medicine':'vitamin D','doctor':'Dr Wu','user_nickname':'Mia','user_age':'2023-1-2',"
            + "'user_area':'dust','user_sex':'drops','user_email':'naps','user_address':"
            + "'{\"phone_number\":\"13900000000\",\"blood_type\":\"O型\",\"weight\":\"10\",\"height\":\"70\"}'}}],"
            + "'devices':[{'device_id':'D1','device_online':'1','history':["
            + "{'history_id':'1489132687971','thermo_temp_01':{'timestamp':1489132687,'temp':'365'}},"
            + "{'history_id':'1700000000000','thermo_temp_01':{'timestamp':1700000000,'temp':'366'},"
            + "'childrenThermo00':{'timestamp':1700000000,'temp':'366'}}]}]}";
    /**
     * Created fresh in loggedIn and closed in stop, so no server state carries over between tests.
     */
    private AppHost host;

    @Before
    public void loggedIn() throws Exception {
        host = new AppHost(STATE);
        host.openMain("13800000000", "123456");
        // MainActivity.deviceId is static; waiting for it means every test starts with D1 already
        // bound.
        host.await("bound device", () -> "D1".equals(MainActivity.deviceId));
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    @Test
    public void profileTabShowsTheUserKeepsChildrenOpensItsRowsAndTakesANewAvatar() throws Exception {
        TabContent04 tab = profile();
        // These are the info fields nickname, age, bloodType, weight and height from STATE, each
        // followed by its label.
        assertTrue(AppHost.text(tab), AppHost.text(tab).contains("Mia | 2 | 年龄 | A型 | 血型 | 12.5 | 体重(kg) | 80 | 身高(cm)"));
        // Sex '1' in STATE gives the girl icon; the edit test taps sex_boy and expects the boy
        // icon.
        assertEquals(R.drawable.icon_girl, shadowOf(((ImageView) tab.findViewById(R.id.user_sex)).getDrawable()).getCreatedFromResId());
        // rows and screens are parallel arrays: a click on rows[i] must start screens[i].
        int[] rows = {R.id.about_moln, R.id.feed_back, R.id.medical_card, R.id.edit_user_info, R.id.setting};
        Class<?>[] screens = {AboutMoln.class, ContactUs.class, medical_card.class, UserInfoEdit.class, SettingPage.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass checks only the intent
            // its own click started.
            assertEquals(screens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
        // a new avatar: picked through the head icon's edit screen, uploaded on save, shown on 111
        tab.findViewById(R.id.headIcon).performClick();
        UserInfoEdit edit = host.awaitScreen(UserInfoEdit.class);
        pickAvatar(edit);
        edit.findViewById(R.id.finish_button).performClick();
        // A width of 250 is the size of the bitmap pickAvatar returns from the crop.
        host.await("new avatar shown", () -> edit.isFinishing() && avatarShown(tab));
        // a child: stored in the device's "children", so a new tab reads it back (and the avatar from the server)
        tab.findViewById(R.id.add_children).performClick();
        // The add-child dialog is the newest one; its first EditText in tree order takes the name.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        find(add.getWindow().getDecorView(), EditText.class).setText("Leo");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await("child added", () -> AppHost.text(tab).contains("Leo"));
        // Deleting the cached head icon makes the next tab fetch it again; assertTrue also shows
        // that saving wrote the file.
        assertTrue(new File(tab.getFilesDir(), "_head_icon.png").delete());
        TabContent04 again = profile();
        LinearLayout children = (LinearLayout) again.findViewById(R.id.children_name);
        host.await("child read back", () -> AppHost.text(again).contains("Leo") && avatarShown(again));
        // The first child row opens that child's temperature record screen, which lists the 366
        // reading from STATE.
        children.getChildAt(0).performClick();
        BabyTempRecord record = host.awaitScreen(BabyTempRecord.class);
        host.await("child's temperatures", () -> AppHost.text(record).contains("366"));
        // Clearing acts on the second tab, and only its children_name container is checked for
        // zero rows.
        again.findViewById(R.id.clear_children).performClick();
        host.await("children cleared", () -> children.getChildCount() == 0);
    }

    @Test
    public void userInfoEditSavesWhatTheProfileTabShows() throws Exception {
        TabContent04 tab = profile();
        tab.findViewById(R.id.edit_user_info).performClick();
        UserInfoEdit edit = host.awaitScreen(UserInfoEdit.class);
        // Edits are made only after the stored nickname has been shown, so they follow the loaded
        // values.
        host.await("user info", () -> text(edit, R.id.userName).equals("Mia"));
        set(edit, R.id.userName, "Noa");
        set(edit, R.id.age, "3");
        set(edit, R.id.weight, "13.5");
        set(edit, R.id.height, "86");
        edit.findViewById(R.id.sex_boy).performClick();
        edit.findViewById(R.id.blood_type).performClick();
        // Picker index 4 gives AB型 here, and index 3 gives B型 in the baby card test.
        pickBloodType(4);
        assertEquals("AB型", text(edit, R.id.blood_typeText));
        edit.findViewById(R.id.finish_button).performClick();
        // The open tab shows the saved values without being rebuilt.
        host.await("profile refreshed", () -> AppHost.text(tab).contains("Noa | 3 | 年龄 | AB型 | 血型 | 13.5 | 体重(kg) | 86 | 身高(cm)"));
        assertTrue(edit.isFinishing());
        assertEquals(R.drawable.icon_boy, shadowOf(((ImageView) tab.findViewById(R.id.user_sex)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void medicalCardLoadsAndSavesAllergyMedicineAndDoctor() throws Exception {
        profile().findViewById(R.id.medical_card).performClick();
        medical_card card = host.awaitScreen(medical_card.class);
        host.await("card", () -> text(card, R.id.doctor).equals("Dr Wu"));
        assertEquals("pollen", text(card, R.id.allergy));
        set(card, R.id.allergy, "milk");
        set(card, R.id.doctor, "");
        card.findViewById(R.id.finish_button).performClick();
        host.await("saved", card::isFinishing);
        // A newly built screen can only read the saved values back from the server state.
        medical_card again = Robolectric.buildActivity(medical_card.class).setup().get();
        host.await("saved card", () -> text(again, R.id.allergy).equals("milk"));
        assertEquals("vitamin D", text(again, R.id.medicine));
        assertEquals("暂无", text(again, R.id.doctor));
    }

    @Test
    public void babyCardEditSavesTheCardItsBloodTypeAndHeadPhoto() throws Exception {
        // The baby card's O型 comes from the blood_type inside the user_address JSON string.
        medical_card_beifen card = Robolectric.buildActivity(medical_card_beifen.class).setup().get();
        host.await("baby card", () -> AppHost.text(card).contains("O型"));
        card.findViewById(R.id.edit_button).performClick();
        medical_card_edit edit = host.awaitScreen(medical_card_edit.class);
        host.await("card to edit", () -> text(edit, R.id.userName).equals("Mia"));
        edit.findViewById(R.id.birthday).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // Only the month is compared, which still matches today even if the day rolls over during
        // the test.
        assertEquals("the birthday picker opens at today", Calendar.getInstance().get(Calendar.MONTH), picker.getMonth());
        // Dismissed without choosing, so the birthday is left as it was.
        ShadowDialog.getLatestDialog().dismiss();
        set(edit, R.id.weight, "11");
        edit.findViewById(R.id.blood_type).performClick();
        pickBloodType(3);
        assertEquals("B型", text(edit, R.id.blood_typeText));
        pickAvatar(edit);
        edit.findViewById(R.id.finish_button).performClick();
        host.await("card refreshed", () -> edit.isFinishing() && AppHost.text(card).contains("B型"));
        // The edited weight of 11 is shown with a kg suffix.
        assertTrue(AppHost.text(card), AppHost.text(card).contains("11 kg"));
        // the head photo is on the server: a new card downloads it again
        File head = new File(card.getFilesDir(), "_head_icon.png");
        assertTrue(head.delete());
        Robolectric.buildActivity(medical_card_beifen.class).setup();
        host.await("head photo", head::exists);
        // an address stored as plain text (not the card's JSON): the rest of the card still loads
        ITAMachine.upDateUserInfo(Collections.singletonMap("user_address", "12 Elm Street"), null);
        host.await("plain address", () -> host.server.state().toString().contains("12 Elm Street"));
        medical_card_edit plain = Robolectric.buildActivity(medical_card_edit.class).setup().get();
        host.await("card with a plain address", () -> text(plain, R.id.userName).equals("Mia"));
        // With no JSON address the blood type shows the placeholder 未知, while the name still
        // loads.
        assertEquals("未知", text(plain, R.id.blood_typeText));
    }

    @Test
    public void feedbackSendsTheTextAndContactToTheCloud() throws Exception {
        profile().findViewById(R.id.feed_back).performClick();
        ContactUs form = host.awaitScreen(ContactUs.class);
        // The first send has an empty text, and the refusal dialog must show 反馈失败.
        form.findViewById(R.id.feed_button).performClick(); // no text: the cloud refuses it
        host.await("refusal", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("反馈失败"));
        // The refused send must leave no feedback key in the server state.
        assertFalse(host.server.state().has("feedback"));
        ShadowDialog.getLatestDialog().dismiss();
        // select_02 becomes type "02" inside the app_advice JSON string.
        form.findViewById(R.id.select_02).performClick();
        set(form, R.id.content_view, "The hub light stays off");
        form.findViewById(R.id.feed_button).performClick();
        host.await("thanks", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的问题我们已收到"));
        JSONObject sent = host.server.state().getJSONArray("feedback").getJSONObject(0);
        assertEquals("02", new JSONObject(sent.getString("app_advice")).getString("type"));
        assertEquals("The hub light stays off", new JSONObject(sent.getString("app_advice")).getString("content"));
        // The qq field carries the logged-in user name.
        assertEquals("13800000000", sent.getString("qq"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(form.isFinishing());
        // back before the answer: no dialog for the closed form (the answers come in order, so a later form's shows after)
        ContactUs closed = Robolectric.buildActivity(ContactUs.class).setup().get();
        set(closed, R.id.content_view, "Again");
        closed.findViewById(R.id.feed_button).performClick();
        closed.finish();
        // Counts the shown dialogs before an empty send from a second form.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ContactUs.class).setup().get().findViewById(R.id.feed_button).performClick();
        host.await("second refusal", () -> ShadowDialog.getShownDialogs().size() > shown);
        host.pump();
        // Exactly one new dialog, the second form's refusal, means the finished form showed none,
        // given that answers come in the order sent.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("反馈失败"));
    }

    @Test
    public void developerScreenLoadsItsPageUploadsAndQueriesAnAttachment() throws Exception {
        MainActivity11 dev = Robolectric.buildActivity(MainActivity11.class).setup().get();
        WebView web = (WebView) dev.findViewById(R.id.id_webview);
        // The page URL is loaded as soon as the screen is set up.
        assertEquals("https://www.baby-app.example/site/article_title.html", shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrlLoading returning false leaves the link to the WebView itself.
        assertFalse("a tapped web link opens in the page",
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.baby-app.example/site/a.html"));
        host.await("device", () -> "D1".equals(dev.deviceId));
        // Querying before any upload produces no expected log line; the await further down looks
        // only for the content logged after the upload.
        dev.findViewById(R.id.query_button).performClick(); // no attachment yet
        dev.findViewById(R.id.bind_button).performClick();
        // The upload and the query report through logs: "success" at DEBUG, then the attachment
        // content at INFO.
        host.await("upload", () -> logged(Log.DEBUG, "success"));
        dev.findViewById(R.id.query_button).performClick();
        host.await("attachment read back", () -> logged(Log.INFO, "content=370sergtwer"));
    }

    private TabContent04 profile() throws Exception {
        // A fresh tab whose age label appears only once the user info has been loaded.
        TabContent04 tab = Robolectric.buildActivity(TabContent04.class).setup().get();
        host.await("profile", () -> AppHost.text(tab).contains("年龄 | "));
        return tab;
    }

    /** Taps the head icon (and "相册" where a choice is offered), picks a picture and returns it cropped. */
    private void pickAvatar(Activity screen) throws Exception {
        screen.findViewById(R.id.headIcon).performClick();
        // The head icon may open a framework AlertDialog offering a choice, and item 0 is taken.
        // The support AlertDialog type does not match this check.
        if (ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog) {
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        }
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The pick request must be ACTION_PICK; it is answered with a file URI under the screen's
        // files directory.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(screen.getFilesDir(), "picked.png"))));
        // The activity started next is the crop, answered with a 250 by 250 bitmap in the "data"
        // extra.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
    }

    private static boolean avatarShown(TabContent04 tab) {
        ImageView icon = (ImageView) tab.findViewById(R.id.headIcon);
        // Any other drawable width, or no drawable, counts as not yet shown.
        return icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() == 250;
    }

    private static void pickBloodType(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.hourpicker)).setValue(index);
        dialog.findViewById(R.id.submit_time).performClick();
    }

    private static boolean logged(int level, String message) {
        // Only entries under this tag count, and both the level and the exact message must match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("aaaaaa======")) {
            if (item.type == level && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void set(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String texts(View view) {
        // Walks depth first, appending every TextView's text, empty ones included, each followed
        // by " | ".
        String out = view instanceof TextView ? ((TextView) view).getText() + " | " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Checks the view itself first, then its children in order, returning the first match in
        // pre-order or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
