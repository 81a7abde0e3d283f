/*
 * Covers MoneyTransferActivity for both apis, with retailer 4 logged in. An unknown sender number
 * reveals the add-sender form. dmt asks for a pin code and checks it, pay2All verifies the sender
 * with an OTP, and a saved sender opens BeneficiryListActivity. Setting the mobile number starts
 * the lookup, so open() fills it right after creating the activity. Server failures must close the
 * progress dialog and show a toast.
 */
package com.alnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnezo.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.PortalServer;

public class MoneyTransferActivityTest extends AppTest {

    @Before
    public void retailerIsLoggedIn() {
        // Saves retailer 4 as the session before each test creates an activity.
        new Pref(RuntimeEnvironment.getApplication()).setUsrId("4");
    }

    private MoneyTransferActivity open(String api, String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyTransferActivity.class).putExtra("api", api);
        MoneyTransferActivity activity = Robolectric.buildActivity(MoneyTransferActivity.class, intent).setup().get();
        text(activity, R.id.mob_no, number);
        return activity;
    }

    private static EditText text(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
        return field;
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still take
     * it. The started intent must carry this number and a numeric sender id, and the opened screen
     * must show the number.
     */
    private static void opensSender(Activity activity, String number) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeneficiryListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(number, next.getStringExtra("mob_no"));
        assertTrue(next.getStringExtra("sender").matches("\\d+"));
        Activity list = Robolectric.buildActivity(BeneficiryListActivity.class, next).setup().get();
        assertTrue(((TextView) list.findViewById(R.id.sender)).getText().toString().contains(number));
    }

    @Test
    public void dmtSenderIsRegisteredWithAValidPinCode() throws Exception {
        MoneyTransferActivity activity = open("dmt", "9811100001");
        // An unregistered number shows the add-sender button, and for dmt the pin row is visible
        // as well.
        waitFor(() -> activity.findViewById(R.id.add_sender).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pin).getVisibility());
        text(activity, R.id.frst_name, "Kiran");
        // A five-digit pin gets a field error. One starting with 0 passes that check but is
        // refused with the dialog "Change Picode". 110001 is accepted.
        EditText pin = text(activity, R.id.pin_cde, "11000");
        activity.findViewById(R.id.add_sender).performClick();
        assertEquals("Enter Valid Pin Code", pin.getError().toString());

        pin.setText("011000");
        activity.findViewById(R.id.add_sender).performClick();
        confirm(dialog("Change Picode"));

        pin.setText("110001");
        activity.findViewById(R.id.add_sender).performClick();
        confirm(dialog("Sender Kiran (9811100001) saved"));
        opensSender(activity, "9811100001");

        // Opening the same number again goes straight to the sender screen, because the sender is
        // now saved.
        opensSender(open("dmt", "9811100001"), "9811100001");
    }

    @Test
    public void pay2AllSenderIsVerifiedByOtp() throws Exception {
        MoneyTransferActivity activity = open("pay2All", "9811100002");
        waitFor(() -> activity.findViewById(R.id.add_sender).getVisibility() == View.VISIBLE);
        // pay2All hides the pin row and uses an OTP dialog instead.
        assertEquals(View.GONE, activity.findViewById(R.id.pin).getVisibility());
        text(activity, R.id.frst_name, "Meena");
        activity.findViewById(R.id.add_sender).performClick();

        AlertDialog otpDialog = dialog("Enter OTP");
        EditText otp = otpDialog.findViewById(R.id.otp);
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty OTP gets the field error, and the code the server last issued is then accepted.
        assertEquals("Enter OTP", otp.getError().toString());
        otp.setText(PortalServer.lastOtp);
        confirm(otpDialog);
        confirm(dialog("Sender Meena (9811100002) saved"));
        opensSender(activity, "9811100002");
    }

    @Test
    public void serverFailuresCloseTheProgressDialog() throws Exception {
        MoneyTransferActivity dmt = open("dmt", "9811100003");
        waitFor(() -> dmt.findViewById(R.id.add_sender).getVisibility() == View.VISIBLE);
        text(dmt, R.id.frst_name, "Arun");
        text(dmt, R.id.pin_cde, "110001");
        // Three request paths fail in turn: adding a dmt sender, looking up a newly typed number,
        // and the lookup made when a pay2All screen opens with a number.
        failsVisibly(() -> dmt.findViewById(R.id.add_sender).performClick());
        failsVisibly(() -> text(dmt, R.id.mob_no, "9811100004"));
        failsVisibly(() -> open("pay2All", "9811100005"));
    }

    @Test
    public void retailerHomeOpensBothApis() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.money_transfer).performClick();
        assertEquals("dmt", shadowOf(home).getNextStartedActivity().getStringExtra("api"));
        home.findViewById(R.id.pay2all).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MoneyTransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pay2All", next.getStringExtra("api"));
    }
}
