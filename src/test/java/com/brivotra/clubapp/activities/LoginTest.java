/*
 * Drives login, OTP entry, resend, back and the dashboard's update check under Robolectric,
 * against a ClubServer created and connected with connectApp before each test and stopped after
 * it. The helpers chain: login types a username, clicks and waits, otpScreen opens OtpVerification
 * from the intent that produced, and enter types a pin and waits again. Replies come from other
 * threads, so each step waits with Idle.until for a progress dialog to go. Some tests point the
 * static ApiUtil.BASE_LOGIN at other URLs to get other replies.
 */
package com.brivotra.clubapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.brivotra.clubapp.Idle;
import com.brivotra.clubapp.backend.ClubServer;
import com.brivotra.clubapp.util.ApiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule public TemporaryFolder files = new TemporaryFolder();
    private ClubServer server;

    @Before
    public void startServer() throws Exception {
        server = new ClubServer().connectApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent login(String username) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.etUsername.setText(username);
        login.btnLogin.performClick();
        // The dialog hiding marks that onPostExecute has run; the result is null when no screen
        // was started, as for an unknown username.
        Idle.until(() -> !login.pd.isShowing());
        return shadowOf(login).getNextStartedActivity();
    }

    private OtpVerification otpScreen(String username) throws Exception {
        // Built from the login's own intent, so the OTP screen gets the username extra just as
        // after a real login.
        return Robolectric.buildActivity(OtpVerification.class, login(username)).setup().get();
    }

    private void enter(OtpVerification screen, String otp) throws Exception {
        // No button is pressed: the tests rely on a full pin typed into pinview to start
        // verification.
        screen.pinview.setText(otp);
        Idle.until(() -> !screen.pd.isShowing());
    }

    /**
     * Reads the message view of the newest dialog, which is where Utility.dialog puts its text.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginSendsTheUsernameAndOpensOtpVerification() throws Exception {
        Intent next = login("asha.rao");

        assertEquals(OtpVerification.class.getName(), next.getComponent().getClassName());
        assertEquals("asha.rao", next.getStringExtra("username"));
        // The server keeps the OTP it sent per username; a four-character one shows the type-1
        // request reached it.
        assertEquals(4, server.inbox.get("asha.rao").length());
    }

    @Test
    public void anUnknownUsernameShowsTheServersMessage() throws Exception {
        assertNull(login("nobody"));
        assertEquals("This username is not registered with the club.", dialogText());
    }

    @Test
    public void theRightOtpStoresTheSessionAndClubSettingsAndOpensTheDashboard() throws Exception {
        OtpVerification screen = otpScreen("asha.rao");
        enter(screen, server.inbox.get("asha.rao"));
        SharedPreferences details = screen.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // Waited for on its own after enter, since the club settings are expected to be stored
        // after the OTP screen's dialog has gone.
        Idle.until(() -> details.contains("clubYear"));

        assertEquals(NewDashboard2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("Asha Rao", details.getString("username", null));
        assertEquals(26, details.getString("token", "").length());
        assertEquals("F102", details.getString("familyId", null));
        assertEquals("M1021", details.getString("memberId", null));
        assertTrue(details.getBoolean("isAdmin", false));
        assertTrue(details.getBoolean("flag", false));
        assertEquals("07/01", details.getString("clubYear", null));
        assertEquals("+911234500003", details.getString("anni", null));
        assertEquals("Families", details.getString("memberListGroupTitle", null));
    }

    @Test
    public void otpRepliesThatAreNotALoginAreShown() throws Exception {
        OtpVerification screen = otpScreen("asha.rao");
        // Swapping the first character keeps the length but makes the OTP wrong, so 1234 would
        // become x234.
        enter(screen, "x" + server.inbox.get("asha.rao").substring(1));
        assertEquals("The OTP you entered is incorrect.", dialogText());

        server.folder = files.getRoot();
        // A reply whose code is not a login's; the test expects its message as a toast rather than
        // a dialog.
        Files.writeString(new File(server.folder, "busy.json").toPath(), "{\"code\": 7, \"message\": \"The server is busy.\"}");
        ApiUtil.BASE_LOGIN = server.url("busy.json");
        enter(screen, "1234");
        assertEquals("The server is busy.", ShadowToast.getTextOfLatestToast());

        // No missing.php is written, so the call yields no usable JSON and the screen falls back
        // to its generic message without opening anything.
        ApiUtil.BASE_LOGIN = server.url("missing.php");
        enter(screen, "4321");
        assertEquals("Please try again later!", dialogText());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resendSendsANewOtpAndAFailedResendStillLetsTheRightOtpIn() throws Exception {
        OtpVerification screen = otpScreen("asha.rao");
        screen.resendOtp.performClick();
        Idle.until(() -> !screen.pd.isShowing());
        assertEquals("An OTP has been sent to your mobile and email.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.inbox.get("asha.rao").length());

        // BASE_LOGIN is static and outlives the call, so it is saved and put back to send the
        // later OTP to the working endpoint.
        String login = ApiUtil.BASE_LOGIN;
        ApiUtil.BASE_LOGIN = server.url("missing.php");
        screen.resendOtp.performClick();
        Idle.until(() -> !screen.pd.isShowing());
        ApiUtil.BASE_LOGIN = login;
        // The failed resend leaves the OTP from the first resend valid.
        enter(screen, server.inbox.get("asha.rao"));

        assertEquals(NewDashboard2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensLogin() throws Exception {
        OtpVerification screen = otpScreen("asha.rao");
        screen.onBackPressed();

        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDashboardAsksForAForcedUpdateOnlyWhenTheVersionDiffers() throws Exception {
        // Any version but 5.12.0, which the last part treats as current, should force the update.
        server.version.put("Version", "5.13.0");
        NewDashboard2 dashboard = Robolectric.setupActivity(NewDashboard2.class);
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update your app to continue.", shadowOf(update).getMessage());
        // Not cancelable, so the update can only be taken, not dismissed.
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an intent whose data is the server's PlayStoreLink, once the
        // looper has run the click's posted work.
        assertEquals(server.version.getString("PlayStoreLink"), shadowOf(dashboard).getNextStartedActivity().getDataString());

        // Clears the latest dialog so the check below sees only one shown by the second dashboard.
        ShadowAlertDialog.reset();
        server.version.put("Version", "5.12.0");
        Robolectric.setupActivity(NewDashboard2.class);
        // With no dialog coming, this waits out all 500 rounds, about five seconds, so a late
        // update reply would still be caught.
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
