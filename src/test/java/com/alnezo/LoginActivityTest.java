/*
 * Checks LoginActivity's sign-in. Fields are validated before any request. A retailer reaches
 * MainActivity with the session saved, and a wrong password saves nothing. An admin must enter the
 * OTP the server last issued, and the no-internet dialog appears both on resume and on sign-in.
 * Answers arrive asynchronously, so each step waits for the resulting dialog.
 */
package com.alnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alnezo.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.PortalServer;

public class LoginActivityTest extends AppTest {

    /**
     * Creates and resumes a new LoginActivity before filling it in; the overload below reuses an
     * existing one.
     */
    private LoginActivity signIn(String mobile, String password) {
        return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, password);
    }

    private LoginActivity signIn(LoginActivity activity, String mobile, String password) {
        ((EditText) activity.findViewById(R.id.usr_name)).setText(mobile);
        ((EditText) activity.findViewById(R.id.passwrd)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        return activity;
    }

    @Test
    public void fieldsAreCheckedBeforeSigningIn() {
        // The errors come in this order: an empty mobile, then a nine-digit number rejected as
        // invalid, then, once ten digits pass, an empty password.
        LoginActivity activity = signIn("", "");
        EditText mobile = activity.findViewById(R.id.usr_name);
        assertEquals("Enter Mobile No.", mobile.getError().toString());
        mobile.setText("900000000");
        activity.findViewById(R.id.sign_in).performClick();
        assertEquals("Enter valid Mobile No.", mobile.getError().toString());
        mobile.setText("9000000004");
        activity.findViewById(R.id.sign_in).performClick();
        assertEquals("Enter Password", ((EditText) activity.findViewById(R.id.passwrd)).getError().toString());
    }

    @Test
    public void retailerLogsInToMainActivity() throws Exception {
        // This mobile belongs to user 4, saved with type 4, whose home is MainActivity; the login
        // screen must also be finishing.
        LoginActivity activity = signIn("9000000004", "retail@123");
        confirm(dialog("Welcome to ALNEZO"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", new Pref(activity).getUsrId());
        assertEquals(4, new Pref(activity).getUsrType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordSavesNothing() throws Exception {
        LoginActivity activity = signIn("9000000003", "nope");
        confirm(dialog("User Name or Password wrong"));
        // An empty id is Pref's default, which shows no session was written.
        assertEquals("", new Pref(activity).getUsrId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adminNeedsTheRightOtp() throws Exception {
        LoginActivity activity = signIn("9000000001", "admin@123");
        // The admin account is asked for an OTP. Confirming with the field empty leaves the dialog
        // showing and puts an error on the field.
        AlertDialog otpDialog = dialog("Enter OTP");
        EditText otp = otpDialog.findViewById(R.id.otp);
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter otp", otp.getError().toString());
        assertTrue(otpDialog.isShowing());
        // Picks a six-digit code sure to differ from the one the server just issued, so this
        // attempt fails on every run.
        otp.setText(PortalServer.lastOtp.equals("000000") ? "111111" : "000000");
        confirm(otpDialog);
        confirm(dialog("Invalid OTP. Try Again"));
        assertEquals("", new Pref(activity).getUsrId());

        // A second sign-in opens the OTP dialog again. lastOtp is read after the dialog appears,
        // so it is the code for this attempt.
        activity.findViewById(R.id.sign_in).performClick();
        otpDialog = dialog("Enter OTP");
        ((EditText) otpDialog.findViewById(R.id.otp)).setText(PortalServer.lastOtp);
        confirm(otpDialog);
        confirm(dialog("Welcome to ALNEZO"));
        assertEquals(AdminActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Type 1 is saved for the admin, whose home is AdminActivity.
        assertEquals(1, new Pref(activity).getUsrType());
    }

    @Test
    public void offlineUserIsTold() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network Utils.isNetwork returns false, so the dialog shows on resume and
        // again on sign-in.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog onResume = dialog("No Internet Connection");
        confirm(onResume);
        signIn(activity, "9000000004", "retail@123");
        // assertNotSame proves the sign-in opened a new dialog rather than finding the one already
        // confirmed.
        assertNotSame(onResume, dialog("No Internet Connection"));
    }
}
