/*
 * Drives the app's account screens under Robolectric against the test backend: each test opens a
 * screen with start, home or AppRunner.launch, fills fields with type, clicks, and then waits.
 * reach steps AppRunner.run until a new activity of the wanted class is current, following any
 * screens in between, while until and shows poll the main looper for a condition or a snackbar
 * text. Verification codes come from Backend.log, either typed in or handed to the app as an SMS
 * broadcast by sms. Tests share AppRunner.current, the statics in G, G.preferences and the log, so
 * a test notes Backend.log.size() before the click that sends an SMS, and smsSince then looks only
 * at newer lines.
 */
package ir.midanix.app.netcsetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: intro, sign in, sign up, verify code, forgot password, profile, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithBackend {
    /**
     * The tests expect the backend to know this mobile already, with password "123456", and to
     * give it the api "seed-api" once it is verified.
     */
    private static final String SEED = "09120000000";

    @Test
    public void introPagesDotsAndStartOpenGetCard() throws Exception {
        AppRunner.launch();
        Intro intro = reach(Intro.class);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] dots = {R.id.intro_dot_1, R.id.intro_dot_2, R.id.intro_dot_3, R.id.intro_dot_4};
        // Page 0 comes last, so every dot is checked after a move, including the jump back from
        // page 3 to page 0.
        for (int page : new int[] {1, 2, 3, 0}) {
            pager.setCurrentItem(page);
            idle();
            for (int d = 0; d < 4; d++) {
                // Compares the drawable resource each dot's background was created from: only the
                // dot whose index equals the page is the filled one.
                assertEquals("page " + page + " dot " + d, d == page ? R.drawable.round_shape_full_white_dot : R.drawable.round_shape_dot,
                        shadowOf(intro.findViewById(dots[d]).getBackground()).getCreatedFromResId());
            }
        }
        pager.setCurrentItem(3);
        idle();
        intro.findViewById(R.id.start_button).performClick();
        assertTrue(intro.isFinishing());
        reach(GetCard.class);
    }

    @Test
    public void signInVerifiedBySmsOpensMain() throws Exception {
        // Clears any mobile left in G by an earlier test in the same JVM.
        G.mobile = ""; // as in a fresh process (statics outlive a test)
        GetCard card = start(GetCard.class);
        type(card, R.id.signin_mobile, SEED);
        type(card, R.id.signin_password, "123456");
        // Lines logged before this index are ignored, so an older SMS to SEED cannot be taken as
        // this sign-in's code.
        int log = Backend.log.size();
        card.findViewById(R.id.signin_button).performClick();
        VerifyCode verify = reach(VerifyCode.class);
        assertEquals(SEED, G.mobile);
        // Sent from G.smsSender, so the app's receiver fills in the code by itself; the check
        // below waits for all five characters.
        sms(G.smsSender, smsSince(log, SEED));
        EditText code = verify.findViewById(R.id.code_input);
        until(() -> code.length() == 5);
        verify.findViewById(R.id.submit_button).performClick();
        reach(MainActivity.class);
        assertEquals("seed-api", G.preferences.getString("api", ""));
        assertEquals(SEED, G.preferences.getString("mobile", ""));
    }

    @Test
    public void signUpWithTypedCodeOpensMain() throws Exception {
        Signup signup = start(Signup.class);
        type(signup, R.id.first_name, "سارا");
        type(signup, R.id.last_name, "کاظمی");
        type(signup, R.id.mobile, "09134440001");
        type(signup, R.id.password, "secret1");
        int log = Backend.log.size();
        signup.findViewById(R.id.save_lobby).performClick();
        VerifyCode verify = reach(VerifyCode.class);
        // Strips every non-digit from the SMS text, so a text such as "code 12345" is typed as
        // "12345".
        type(verify, R.id.code_input, smsSince(log, "09134440001").replaceAll("\\D", ""));
        verify.findViewById(R.id.submit_button).performClick();
        reach(MainActivity.class);
        String api = G.preferences.getString("api", "");
        assertFalse(api.isEmpty());
        assertEquals("09134440001", G.preferences.getString("mobile", ""));
        // An update posted with only the api key returns the stored user, which should now hold
        // the first name typed above.
        assertTrue(Backend.post("web/app/user/update", "api", api).contains("سارا"));
    }

    @Test
    public void forgotPasswordResetsBySmsAndOpensMain() throws Exception {
        // The user is created first, so the forgot-password screen meets a known mobile.
        String mobile = "09134440002", api = Backend.newUser(mobile);
        start(GetCard.class).findViewById(R.id.signin_forget).performClick();
        GetMobileNumber ask = reach(GetMobileNumber.class);
        type(ask, R.id.username_login, mobile);
        int log = Backend.log.size();
        ask.findViewById(R.id.btn_login).performClick();
        PassForget reset = reach(PassForget.class);
        // The sender carries a "+98" prefix, so this also checks that the app accepts the sender
        // in international form.
        sms("+98" + G.smsSender, smsSince(log, mobile));
        EditText code = reset.findViewById(R.id.codeInput);
        until(() -> code.length() == 5);
        type(reset, R.id.passwordInput, "newpass1");
        reset.findViewById(R.id.nextButton).performClick();
        reach(MainActivity.class);
        assertEquals(api, G.preferences.getString("api", ""));
        // The new password must now sign in on the backend, whose reply then carries
        // "error":false.
        assertTrue(Backend.post("app/user/signin", "mobile", mobile, "password", "newpass1").contains("\"error\":false"));
    }

    @Test
    public void profileFromDrawerStoresNames() throws Exception {
        String api = Backend.newUser("09134440003");
        AppRunner.signIn(api);
        home().findViewById(R.id.profile).performClick();
        GetName name = reach(GetName.class);
        type(name, R.id.first_name_input_get_name, "نیما");
        type(name, R.id.last_name_input_get_name, "یوسفی");
        name.findViewById(R.id.btn_send_get_name).performClick();
        // A click listener on logout shows the drawer of the new MainActivity was set up.
        assertTrue("the drawer works", reach(MainActivity.class).findViewById(R.id.logout).hasOnClickListeners());
        assertEquals("نیما", G.preferences.getString("name", ""));
        assertEquals("یوسفی", G.preferences.getString("family", ""));
        assertTrue(Backend.post("web/app/user/update", "api", api).contains("\"family\":\"یوسفی\""));
    }

    @Test
    public void logoutClearsApiStopsSocketAndOpensGetCard() throws Exception {
        AppRunner.signIn("seed-api");
        home().findViewById(R.id.logout).performClick();
        idle();
        // Logout asks first; only the dialog's confirm button clears the key.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("", G.preferences.getString("api", null));
        // The first service stopped after the confirm must be SocketService.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SocketService.class.getName(), stopped.getComponent().getClassName());
        reach(GetCard.class);
    }

    // ---- rules and error paths ----

    @Test
    public void signInRefusesEmptyFieldsShowsWrongPasswordAndLinks() throws Exception {
        GetCard card = start(GetCard.class);
        type(card, R.id.signin_mobile, SEED);
        // The password is still empty here, so the app refuses before any request.
        shows(card, card.findViewById(R.id.signin_button), "لطفا تمام فیلد ها را پر کنید.");
        type(card, R.id.signin_password, "wrong1");
        card.findViewById(R.id.signin_button).performClick();
        until(() -> dialogText(R.id.content_text).equals("نام کاربری یا رمز عبور اشتباه می باشد."));
        // A wrong password must start no activity.
        assertEquals(null, shadowOf(card).getNextStartedActivity());
        card.findViewById(R.id.signin_signup).performClick();
        assertEquals(Signup.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        card.findViewById(R.id.signin_forget).performClick();
        assertEquals(GetMobileNumber.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpRulesAndRegisteredMobile() throws Exception {
        Signup signup = start(Signup.class);
        // Taken right after setup, while the permission dialog Signup shows at start is still the
        // latest dialog.
        AlertDialog permissions = (AlertDialog) ShadowDialog.getLatestDialog();
        type(signup, R.id.first_name, "علی");
        type(signup, R.id.last_name, "رضایی");
        type(signup, R.id.mobile, SEED);
        View save = signup.findViewById(R.id.save_lobby);
        // The checks come in order: empty password first, then a 5-character password, then the
        // registered SEED mobile.
        shows(signup, save, "لطفا تمام فیلد ها را پر کنید.");
        type(signup, R.id.password, "12345");
        shows(signup, save, "رمز عبور باید حداقل شش رقم باشد.");
        type(signup, R.id.password, "123456");
        shows(signup, save, "شماره موبایل در سیستم موجود است امکان ثبت نام مجدد نیست.");
        // Refusing the permissions asked at start sets "per", which blocks sending.
        permissions.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A mobile the backend doesn't know, so the refused permissions are the only thing left to
        // block sending.
        type(signup, R.id.mobile, "09134440009");
        save.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("همه ی دسترسی ها لازم است"));
        idle();
        assertEquals(null, shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void verifyCodeWrongCodeOtherSenderCountdownAndBack() throws Exception {
        int log = Backend.log.size();
        // Signs in straight on the backend to get the api and trigger the SMS, and sets
        // G.signinApi before VerifyCode starts.
        G.signinApi = new JSONObject(Backend.post("app/user/signin", "mobile", SEED, "password", "123456")).getString("api");
        String text = smsSince(log, SEED);
        VerifyCode verify = start(VerifyCode.class);
        EditText code = verify.findViewById(R.id.code_input);
        // An SMS from a sender other than G.smsSender must leave the code field empty.
        sms("30001234", text);
        idle();
        assertEquals("", code.getText().toString());
        type(verify, R.id.code_input, "00000");
        shows(verify, verify.findViewById(R.id.submit_button), "کد وارد شده صحیح نمی باشد.");
        // A wrong code must not store any api key.
        assertEquals("", G.preferences.getString("api", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds into the four-minute countdown; the pattern allows 3:57 or 3:56, since some
        // time may already have passed before the idle.
        assertTrue(((TextView) verify.findViewById(R.id.verify_timer)).getText().toString().matches("3 : 5[67]"));
        endsAndBackLeadToGetCard(verify);
    }

    @Test
    public void forgotPasswordUnknownMobileWrongCodeCountdownAndBack() throws Exception {
        GetMobileNumber ask = start(GetMobileNumber.class);
        View send = ask.findViewById(R.id.btn_login);
        shows(ask, send, "لطفا همه فیلدها را پر کنید .");
        type(ask, R.id.username_login, "09139999999");
        shows(ask, send, "نام کاربری یا رمز عبور اشتباه می باشد.");
        assertEquals(null, shadowOf(ask).getNextStartedActivity());
        // PassForget is started directly, so the code request and G.mobile are set here as
        // GetMobileNumber would have set them.
        Backend.post("app/user/send/forget/password", "mobile", SEED);
        G.mobile = SEED;
        PassForget reset = start(PassForget.class);
        type(reset, R.id.codeInput, "00000");
        type(reset, R.id.passwordInput, "123456");
        shows(reset, reset.findViewById(R.id.nextButton), "کد وارد شده صحیح نمی باشد.");
        endsAndBackLeadToGetCard(reset);
    }

    @Test
    public void profileRefusesEmptyNamesAndShowsRejection() throws Exception {
        // The backend rejects this key, so the profile update fails and shows the rejection label.
        AppRunner.signIn("not-a-key");
        GetName name = start(GetName.class);
        View send = name.findViewById(R.id.btn_send_get_name);
        type(name, R.id.first_name_input_get_name, "نیما");
        send.performClick();
        // Empty names are reported by a toast here, not by a snackbar.
        assertEquals("لطفا فیلد ها را پر کنید", ShadowToast.getTextOfLatestToast());
        type(name, R.id.last_name_input_get_name, "یوسفی");
        send.performClick();
        TextView label = name.findViewById(R.id.label_message_get_name);
        until(() -> "اطلاعات وارد شده صحیح نمی باشد".equals(label.getText().toString()));
        assertEquals(View.VISIBLE, name.findViewById(R.id.icon_get_name).getVisibility());
        assertEquals(View.GONE, name.findViewById(R.id.progressWheel).getVisibility());
        assertEquals("", G.preferences.getString("name", ""));
        assertEquals(null, shadowOf(name).getNextStartedActivity());
    }

    // ---- helpers ----

    /**
     * The four-minute countdown's end leaves for GetCard; so does Back on a fresh screen, whose
     * countdown and service binding end with it.
     */
    private static void endsAndBackLeadToGetCard(Activity running) {
        // Runs the whole countdown, which ends with this toast and a start of GetCard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals("زمان تایید نرم افزار به اتمام رسید", ShadowToast.getTextOfLatestToast());
        // Rebinds SinchService before the fresh screen binds to it.
        AppRunner.bindServices();
        ActivityController<? extends Activity> fresh = Robolectric.buildActivity(running.getClass()).setup();
        // The running screen has already finished through its countdown; only the fresh one is
        // sent Back, and both must start GetCard.
        for (Activity a : new Activity[] {running, fresh.get()}) {
            if (a != running) {
                a.onBackPressed();
            }
            assertTrue(a.isFinishing());
            assertEquals(GetCard.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        fresh.destroy();
        // Destroying the fresh screen must drop its binding to the service.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(fresh.get()));
        ShadowToast.reset();
        // Another four minutes with toasts reset: a countdown still running would show the toast
        // again or start a screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(null, shadowOf(fresh.get()).getNextStartedActivity());
    }

    /**
     * Services are bound first, because the screens bind SinchService as they start.
     */
    private static <T extends Activity> T start(Class<T> c) {
        AppRunner.bindServices();
        AppRunner.current = Robolectric.buildActivity(c).setup().get();
        return c.cast(AppRunner.current);
    }

    /** The home screen as Splash opens it for a signed-in user without a trip. */
    private static MainActivity home() {
        AppRunner.bindServices();
        // These extras match what the javadoc says Splash passes: empty text, date 0 and "active"
        // set to "0".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("text", "").putExtra("date", 0L).putExtra("active", "0");
        AppRunner.current = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return (MainActivity) AppRunner.current;
    }

    /** Follows the screens the app starts until a new c shows (up to 10 s). */
    private static <T extends Activity> T reach(Class<T> c) throws Exception {
        Activity from = AppRunner.current;
        long end = System.currentTimeMillis() + 10000;
        // Keeps stepping while current is still the starting screen or is not yet a c, so screens
        // in between are passed through; after 10 s the asserts below fail.
        while (System.currentTimeMillis() < end && (AppRunner.current == from || !c.isInstance(AppRunner.current))) {
            AppRunner.run(1); // one step: at most one screen started
        }
        assertEquals(c, AppRunner.current.getClass());
        assertNotEquals(from, AppRunner.current);
        return c.cast(AppRunner.current);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier condition) throws Exception {
        // At most 200 rounds, each running 50 ms of main looper time and sleeping 10 ms of real
        // time, so network threads can finish; the condition is checked once more after the last
        // round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the button and waits for the snackbar message. */
    private static void shows(Activity a, View button, String message) throws Exception {
        button.performClick();
        until(() -> message.equals(snackbar(a)));
    }

    private static String snackbar(Activity a) {
        // Looks up the design library's snackbar text view in the window and gives null when no
        // snackbar is shown.
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static String dialogText(int id) {
        // Gives "" when there is no dialog or the dialog lacks the view, so until can compare
        // without a null check.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    /** The SMS the stand-in sent to this mobile after log line `from`. */
    private static String smsSince(int from, String mobile) throws Exception {
        until(() -> {
            // Backend's reader thread adds lines to the log, so it is read under the same lock.
            synchronized (Backend.log) {
                for (int i = from; i < Backend.log.size(); i++) {
                    if (Backend.log.get(i).startsWith("SMS " + mobile + " ")) {
                        return true;
                    }
                }
            }
            return false;
        });
        // Gives the newest SMS to this mobile, which can be later than the line found above.
        return Backend.lastSms(mobile);
    }

    /** Delivers SMS_RECEIVED with one GSM SMS-DELIVER PDU (UCS-2 text) from this sender. */
    private static void sms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The plus sign only picks the address type byte below; the digits are written without it.
        String digits = sender.replace("+", "");
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes, so it is taken before any "F" padding.
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        // An odd count is padded with F so the digits pair up, e.g. "123" becomes "123F".
        digits = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its digits swapped: "0912" gives bytes 0x90 and 0x21, and
            // "3F" gives 0xF3.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        // 8 marks the body as UCS-2, matching the UTF-16BE bytes written below.
        pdu.write(8);
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is a single byte of octets, so the text must stay within 127 UTF-16 units to
        // fit.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Runs the main looper so the app's receiver handles the broadcast before the caller goes
        // on.
        idle();
    }
}
