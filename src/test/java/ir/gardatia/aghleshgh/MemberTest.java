/*
 * Covers sign-in with the SMS code, the profile names, the navigation drawer for guests and
 * members, and SMS invitations, through the real activities. Tests start as a guest unless they
 * call login or loggedInWithToken. Several also read the stored session back through
 * tool.Assistant to check what login and logout left behind. The input-check test counts server
 * requests to prove that rejected input sent nothing. The error tests assert the exact toast and
 * dialog texts.
 */
package ir.gardatia.aghleshgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.app.ActHome;
import activity.app.ActSplash;
import activity.user.ActLogin;
import activity.user.ActRegister;
import activity.user.ActSendSMS;
import activity.user.ActVerify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tool.Assistant;

public class MemberTest extends AppTest {

    /**
     * The user name lives in the navigation drawer's first header view, not in the activity's own
     * layout, so it is reached through drawer(a).getHeaderView(0).
     */
    private static String userName(Activity a) {
        return ((android.widget.TextView) drawer(a).getHeaderView(0).findViewById(R.id.txt_user_name)).getText().toString();
    }

    /**
     * login(login, phone) completes the SMS code step and returns the ActRegister that follows.
     * The login screen must have finished by then. A first-time member holds a token and counts as
     * logged in, but not as registered, because no name has been saved yet.
     */
    @Test
    public void loginFromTheDrawerWithTheSmsCode() throws Exception {
        ActHome home = home();
        choose(home, R.id.nav_login_register);
        ActLogin login = next(home, ActLogin.class);
        ActRegister register = login(login, "09121000001");
        assertTrue(login.isFinishing());
        Assistant assistant = new Assistant(register);
        assertTrue(assistant.getIsLogedIn());
        assertFalse(assistant.getUserToken().isEmpty());
        assertFalse(assistant.getIsRegistered());
    }

    @Test
    public void profileLoadsAndSavesTheNames() throws Exception {
        // Saved names appear in the home drawer as first and last name joined by a space.
        ActRegister register = login("09121000002");
        type(register, R.id.edt_name, "علی");
        type(register, R.id.edt_last_name, "رضایی");
        register.findViewById(R.id.btn_send_modify).performClick();
        waitFor("saved", register::isFinishing);
        assertEquals("با موفقیت ثبت شد", toast());
        assertEquals("علی رضایی", userName(home()));

        // A second ActRegister must fill the fields with the saved names; this happens
        // asynchronously, hence the wait on edt_name before the last name is read.
        ActRegister again = start(ActRegister.class, new Intent());
        waitFor("names", () -> text(again, R.id.edt_name).equals("علی"));
        assertEquals("رضایی", text(again, R.id.edt_last_name));
    }

    @Test
    public void drawerForAGuest() throws Exception {
        // A guest sees the login item but neither the profile nor the logout item. Each of the
        // four member-only items asks whether to register, and answering yes starts ActLogin.
        ActHome home = home();
        Menu menu = drawer(home).getMenu();
        assertEquals("کاربر وارد نشده", userName(home));
        assertTrue(menu.findItem(R.id.nav_login_register).isVisible());
        assertFalse(menu.findItem(R.id.nav_update_user).isVisible());
        assertFalse(menu.findItem(R.id.nav_exit_account).isVisible());
        for (int item : new int[]{R.id.nav_user_fancies, R.id.nav_boughtItems, R.id.nav_Send_suggest, R.id.nav_Send_invite_sms}) {
            choose(home, item);
            assertEquals("می خواهید ثبت نام کنید؟", dialogText());
            yes();
            assertEquals(ActLogin.class.getName(), started(home));
        }
    }

    @Test
    public void drawerForAMemberLogsOutAndExits() throws Exception {
        login("09121000003");
        ActHome home = home();
        Menu menu = drawer(home).getMenu();
        // A member without a saved name gets the name-not-entered header, which differs from the
        // guest's text.
        assertEquals("نام وارد نشده", userName(home));
        assertFalse(menu.findItem(R.id.nav_login_register).isVisible());
        assertTrue(menu.findItem(R.id.nav_update_user).isVisible());
        choose(home, R.id.nav_update_user);
        ActRegister register = next(home, ActRegister.class);
        // Names are saved first, so the empty names after logout prove that the logout cleared
        // them.
        type(register, R.id.edt_name, "علی");
        type(register, R.id.edt_last_name, "رضایی");
        register.findViewById(R.id.btn_send_modify).performClick();
        waitFor("saved", register::isFinishing);

        // Confirming logout must clear the login flag, the token and both names, then send the
        // user to ActSplash.
        choose(home, R.id.nav_exit_account);
        assertEquals("می خواهید از حساب کاربریتان خارج شوید؟", dialogText());
        yes();
        Assistant assistant = new Assistant(home);
        assertFalse(assistant.getIsLogedIn());
        assertEquals("", assistant.getUserToken());
        assertEquals("", assistant.getUserName() + assistant.getUserLastName());
        assertEquals(ActSplash.class.getName(), started(home));

        // Confirming exit must start the launcher (an intent with CATEGORY_HOME) and finish the
        // home screen.
        choose(home, R.id.nav_exit_app);
        assertEquals("می خواهید از برنامه خارج شوید؟", dialogText());
        yes();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void inviteAFriendBySms() throws Exception {
        login("09121000004");
        ActHome home = home();
        choose(home, R.id.nav_Send_invite_sms);
        ActSendSMS invite = next(home, ActSendSMS.class);
        type(invite, R.id.edt_phone, "09121999999");
        invite.findViewById(R.id.btn_login).performClick();
        waitFor("sent", invite::isFinishing);
        assertEquals("پیامک با موفقیت ارسال شد", toast());
        // The last recorded SMS must go to the invited number and name the inviting member's
        // phone. Only the start of the text is checked.
        assertTrue(server().sms.get(server().sms.size() - 1).startsWith("09121999999: دوست شما 09121000004"));
    }

    @Test
    public void inputChecksSendNothing() throws Exception {
        // Takes the count of login, invite and profile requests before the checks. Each bad input
        // may only raise a toast, so the count must be unchanged after settle() lets any queued
        // request run.
        long sent = sends();
        ActLogin login = start(ActLogin.class, new Intent());
        checkInput(login, R.id.edt_phone, R.id.btn_login, "", " شماره تلفن را وارد کنید ");
        // A four-digit number is rejected as invalid, not as empty.
        checkInput(login, R.id.edt_phone, R.id.btn_login, "0912", "لطفا شماره معتبر وارد کنید");

        ActVerify verify = start(ActVerify.class, new Intent().putExtra("userPhone", "09121000005"));
        checkInput(verify, R.id.edt_code, R.id.btn_verify, "", " کد فعال سازی را وارد کنید ");
        checkInput(verify, R.id.edt_code, R.id.btn_verify, "1234", "لطفا کد معتبر وارد کنید");

        loggedInWithToken("t");
        ActSendSMS invite = start(ActSendSMS.class, new Intent());
        checkInput(invite, R.id.edt_phone, R.id.btn_login, "", " شماره تلفن را وارد کنید ");
        // Twelve digits are rejected too, so the invite screen checks the length from both sides.
        checkInput(invite, R.id.edt_phone, R.id.btn_login, "091212345678", "لطفا شماره معتبر وارد کنید");

        ActRegister register = start(ActRegister.class, new Intent());
        // With a valid last name, the one-letter first name "ع" is rejected with the empty-name
        // toast. With a valid first name, the one-letter last name "ر" is rejected the same way.
        // So each field needs more than one character.
        type(register, R.id.edt_last_name, "رضایی");
        checkInput(register, R.id.edt_name, R.id.btn_send_modify, "ع", " نام را وارد کنید ");
        type(register, R.id.edt_last_name, "ر");
        checkInput(register, R.id.edt_name, R.id.btn_send_modify, "علی", "نام خانوادگی را وارد کنید");
        settle();
        assertEquals(sent, sends());
    }

    /**
     * Counts logged request paths ending in UserLogin, SendInviteSMS or UpdateUser, the calls the
     * checked buttons would make. The leading .* lets any path prefix match.
     */
    private static long sends() {
        return server().requests.stream().filter(p -> p.matches(".*/(UserLogin|SendInviteSMS|UpdateUser)")).count();
    }

    /**
     * Compares the newest toast right after the click, so each message must appear on that click,
     * with its exact spaces.
     */
    private static void checkInput(Activity a, int field, int button, String value, String message) {
        type(a, field, value);
        a.findViewById(button).performClick();
        assertEquals(message, toast());
    }

    @Test
    public void serverErrors() throws Exception {
        // The well-formed code "00000" passes the app's own check, so the rejection comes from the
        // server, and its message reaches the toast with the server-error prefix.
        ActVerify verify = start(ActVerify.class, new Intent().putExtra("userPhone", "09121000006"));
        type(verify, R.id.edt_code, "00000");
        verify.findViewById(R.id.btn_verify).performClick();
        waitFor("toast", () -> "خطای سرور: کد وارد شده صحیح نیست".equals(toast()));

        // With an expired token, the profile screen shows the signed-out dialog, and answering yes
        // leads to ActLogin.
        loggedInWithToken("expired");
        ActRegister register = start(ActRegister.class, new Intent());
        signedOutDialog("ActRegister");
        yes();
        assertEquals(ActLogin.class.getName(), started(register));
    }

    @Test
    public void noConnectionDialogRetriesTheRequest() throws Exception {
        // Robolectric's connectivity shadow reports no active network and the server drops
        // connections, so the login click must end on the retry dialog holding txtRetryNetwork.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server().unreachable = true;
        ActLogin login = start(ActLogin.class, new Intent());
        try {
            type(login, R.id.edt_phone, "09121000007");
            login.findViewById(R.id.btn_login).performClick();
            waitFor("no-connection dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.txtRetryNetwork) != null);
        } finally {
            server().unreachable = false;
        }
        // The server is reachable again before this click, so the retried login request gets its
        // answer and ActVerify opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRetryNetwork).performClick();
        next(login, ActVerify.class);
    }
}
