/*
 * Each test opens LoginActivity through a guest MainActivity's Me tab, types into fields directly,
 * clicks, and uses Await.until to wait for a notice, a dialog message or a started activity. It
 * then checks both the app's saved login and the server's account JSON. started() only peeks at
 * the next intent, so Await.next can still build that activity from it afterwards. The server and
 * its data are new for each test, and tearDown clears any Facebook account a test set, so no state
 * carries over.
 */
package com.nortafen.login;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.nortafen.Await;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login and account jobs, from the guest's Me tab as MainActivity opens LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestRule serving = Await.serving();

    private final MainApplication app = MainApplication.instance;

    @After
    public void tearDown() {
        FacebookSdk.setAccount(null);
    }

    private LoginActivity openLogin() {
        // No login is saved here, unlike in Await.loggedIn, so selecting the Me tab starts
        // LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_base)).getTabAt(4).select();
        return Await.next(main, LoginActivity.class);
    }

    private static boolean started(Activity from, Class<?> type) {
        // Peeks without removing the intent, so a later Await.next still finds it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(type.getName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        MessageDialog dialog = MessageDialog.getCurrent();
        // When no dialog is showing this returns an empty string, so an until check keeps polling
        // instead of failing.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.text_alertdialog_message)).getText().toString();
    }

    /**
     * Returns the live object from the server's data, or null, so changes made through it alter
     * what the server answers.
     */
    private JSONObject account(String email) throws Exception {
        JSONArray accounts = server().data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++)
            if (email.equals(accounts.getJSONObject(i).optString("email"))) return accounts.getJSONObject(i);
        return null;
    }

    /** An empty form, the server's status_code 0 message, an unknown account, then a login that sticks. */
    @Test
    public void emailLogin() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_signUp).performClick();
        // There is no until here: the notice is already set when the click returns, before the
        // looper delivers any answer.
        assertEquals(login.getString(R.string.notify_edit1), text(login, R.id.txt_login_notify));

        type(login, R.id.edit_email, "member@example.com");
        type(login, R.id.edit_password, "wrong");
        login.findViewById(R.id.btn_login_signUp).performClick();
        // A known e-mail with a wrong password shows the server's message in the notice.
        Await.until(() -> text(login, R.id.txt_login_notify).equals("密碼錯誤"));

        type(login, R.id.edit_email, "nobody@example.com");
        login.findViewById(R.id.btn_login_signUp).performClick();
        // An unknown e-mail moves on to RegisterActivity, carrying the typed e-mail as the "email"
        // extra.
        Await.until(() -> started(login, RegisterActivity.class));
        RegisterActivity register = Await.next(login, RegisterActivity.class);
        assertEquals("nobody@example.com", register.getIntent().getStringExtra("email"));

        // The same login screen stays in use after RegisterActivity has been started.
        type(login, R.id.edit_email, "member@example.com");
        type(login, R.id.edit_password, "secret123");
        login.findViewById(R.id.btn_login_signUp).performClick();
        // A successful login finishes LoginActivity and saves the login: type 1 for e-mail, the
        // e-mail and the hashed password.
        Await.until(login::isFinishing);
        assertEquals(1001, app.getProfile().memberId);
        assertEquals(1, app.getLoginType());
        assertEquals("member@example.com", app.getEmail());
        assertEquals(PasswordEncoder.encode("secret123"), app.getPassword());
        // The login starts UserInfoService, which the last test runs.
        assertEquals(UserInfoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A taken nickname is refused; a free one registers, and the next start can log in with what is saved. */
    @Test
    public void registerWithNickname() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.edit_email, "new@example.com");
        type(login, R.id.edit_password, "newpass1");
        login.findViewById(R.id.btn_login_signUp).performClick();
        Await.until(() -> started(login, RegisterActivity.class));
        RegisterActivity register = Await.next(login, RegisterActivity.class);

        type(register, R.id.edit_nickname, "小華");
        register.findViewById(R.id.btn_send).performClick();
        // That nickname is taken in the server's seed data, so no account is made and the notice
        // says so.
        Await.until(() -> text(register, R.id.txt_nickname_notify).equals(register.getString(R.string.text_notify_nickname2)));

        type(register, R.id.edit_nickname, "新朋友");
        register.findViewById(R.id.btn_send).performClick();
        // A free nickname creates the account and shows the success dialog once the answer
        // arrives.
        Await.until(() -> dialogText().equals(register.getString(R.string.text_dialog_register_success)));
        JSONObject account = account("new@example.com");
        assertEquals("新朋友", account.getString("name"));
        assertEquals(account.getInt("member_id"), app.getProfile().memberId);
        assertEquals("new@example.com", app.getEmail());
        // The saved password is the same string that the server stored for the account.
        assertEquals(account.getString("password"), app.getPassword());

        // The dialog's positive button finishes RegisterActivity and starts an activity with
        // finish set to true.
        MessageDialog.getCurrent().getPositiveButton().performClick();
        assertTrue(register.isFinishing());
        assertTrue(shadowOf(register).getNextStartedActivity().getBooleanExtra("finish", false));
    }

    /** Facebook sign-in (the stand-in) logs in through login/fb as a new member. */
    @Test
    public void facebookLogin() throws Exception {
        // The account that the Facebook sign-in gives in this run; afterwards the server account
        // with its e-mail carries its id.
        FacebookSdk.setAccount(new JSONObject().put("id", "fb-77").put("name", "臉書朋友").put("email", "fb77@example.com"));
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_fb_login).performClick();
        Await.until(login::isFinishing);
        assertEquals("fb-77", account("fb77@example.com").getString("facebook_id"));
        assertEquals(account("fb77@example.com").getInt("member_id"), app.getProfile().memberId);
        // Login type 2 marks a Facebook login, and the saved id is the Facebook id.
        assertEquals(2, app.getLoginType());
        assertEquals("fb-77", app.getId());
    }

    /** A Facebook e-mail that an e-mail account holds opens MergeActivity, which joins them after the password;
     * a login screen skipped before the server's answer opens none. */
    @Test
    public void facebookLoginMergesIntoTheEmailAccount() throws Exception {
        // This e-mail belongs to the seed e-mail account, which leads to the merge.
        FacebookSdk.setAccount(new JSONObject().put("id", "fb-1001").put("name", "小明").put("email", "member@example.com"));
        LoginActivity skipped = openLogin();
        skipped.findViewById(R.id.btn_fb_login).performClick();
        // Skipping leaves the login screen before the login/fb answer arrives; quiet lets the
        // answer arrive, and no merge screen follows.
        skipped.findViewById(R.id.btn_skip_login).performClick();
        Await.quiet();
        assertFalse(started(skipped, MergeActivity.class));

        // A second login screen, left open this time, gets the answer and starts MergeActivity.
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_fb_login).performClick();
        Await.until(() -> started(login, MergeActivity.class));
        MergeActivity merge = Await.next(login, MergeActivity.class);

        type(merge, R.id.edit_merge_pass, "wrong");
        merge.findViewById(R.id.btn_merge).performClick();
        // A wrong password shows the server's message on the merge screen.
        Await.until(() -> text(merge, R.id.txt_merge_account).equals("密碼錯誤"));

        type(merge, R.id.edit_merge_pass, "secret123");
        merge.findViewById(R.id.btn_merge).performClick();
        Await.until(merge::isFinishing);
        // After the right password the e-mail account holds the Facebook id, and the app is logged
        // in to it through Facebook.
        assertEquals("fb-1001", account("member@example.com").getString("facebook_id"));
        assertEquals(1001, app.getProfile().memberId);
        assertEquals(2, app.getLoginType());
        assertEquals("fb-1001", app.getId());

        // Even a cancelled result from MergeActivity finishes the login screen.
        shadowOf(login).receiveResult(new Intent(login, MergeActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
    }

    /** A known e-mail gets the reset mail, an unknown one is told so. */
    @Test
    public void forgotPassword() throws Exception {
        LoginActivity login = openLogin();
        // The forget link starts ForgetPassActivity at once, with no server answer to wait for.
        login.findViewById(R.id.btn_forget_pass).performClick();
        ForgetPassActivity forget = Await.next(login, ForgetPassActivity.class);

        type(forget, R.id.edit_forget_email, "member@example.com");
        forget.findViewById(R.id.btn_send).performClick();
        Await.until(() -> dialogText().equals(forget.getString(R.string.text_dialog_forget_pass_success)));

        type(forget, R.id.edit_forget_email, "nobody@example.com");
        forget.findViewById(R.id.btn_send).performClick();
        Await.until(() -> dialogText().equals(forget.getString(R.string.text_dialog_forget_pass_email_fail)));
    }

    /** The privacy link opens WebViewActivity on the privacy page, where a link to an app not installed does nothing. */
    @Test
    public void privacyLinkOpensTheWebPage() {
        LoginActivity login = openLogin();
        TextView privacy = (TextView) login.findViewById(R.id.txt_privacy);
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        // Clicks the text's first link, as a tap on it would.
        links[0].onClick(privacy);
        WebViewActivity web = Await.next(login, WebViewActivity.class);
        WebView page = (WebView) web.findViewById(R.id.webView);
        assertEquals(login.getString(R.string.url_member_item2), shadowOf(page).getLastLoadedUrl());

        // With checkActivities on, starting an activity that nothing resolves throws, so the next
        // call shows that the page handles the missing app itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://open/#Intent;scheme=absent;package=com.example.absent;end");
        // The link neither throws nor loads anything: the last loaded URL is still the privacy
        // page.
        assertEquals(login.getString(R.string.url_member_item2), shadowOf(page).getLastLoadedUrl());
    }

    /** The service a login starts refreshes the saved profile from user/information. */
    @Test
    public void userInfoServiceRefreshesTheProfile() throws Exception {
        Await.loggedIn();
        // The service that loggedIn's login started, taken together with its intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // Editing the live account gives the refreshed profile a value that the saved one lacks.
        account("member@example.com").getJSONObject("notification").put("messages", "9");
        // Robolectric only records started services, so the test creates this one and delivers a
        // start command by hand.
        Robolectric.buildService(UserInfoService.class, started).create().startCommand(0, 1);
        Await.until(() -> "9".equals(app.getProfile().messages));
    }
}
