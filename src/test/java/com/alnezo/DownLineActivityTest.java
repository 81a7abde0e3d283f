/*
 * Drives DownLineActivity under Robolectric against the test server. It covers listing and
 * searching a distributor's users, the per-row actions, failures while the server is down, and the
 * tree button that opens a master distributor's own list. Each test opens the activity from
 * DistributorActivity's button or with an explicit usr extra, then waits for the adapter, because
 * the list arrives asynchronously. Rows are found by name through the adapter's getView, so they
 * need not be on screen. Balances are read from PortalServer.users, so the expectations follow the
 * server's data.
 */
package com.alnezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnezo.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import server.PortalServer;

public class DownLineActivityTest extends AppTest {

    /**
     * Returns only once the server's answer has set an adapter; before that, row() would meet a
     * null adapter.
     */
    private DownLineActivity open(Intent intent) throws InterruptedException {
        DownLineActivity activity = Robolectric.buildActivity(DownLineActivity.class, intent).setup().get();
        waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private DownLineActivity openFor(String usr) throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), DownLineActivity.class).putExtra("usr", usr));
    }

    private static ListView list(DownLineActivity activity) {
        return activity.findViewById(R.id.list);
    }

    /**
     * Builds each row view fresh with a null convertView and matches the usr text exactly. It
     * throws with the name when no row matches, so a missing user fails with a readable message.
     */
    private static View row(DownLineActivity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.usr))) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Matches the adapter's balance format: the Rs string resource, a space, then two decimals.
     * Locale.US keeps the decimal mark a dot whatever the device locale, so 102.5 ends in "
     * 102.50".
     */
    private static String rs(double amount) {
        return RuntimeEnvironment.getApplication().getString(R.string.Rs) + " " + String.format(Locale.US, "%.2f", amount);
    }

    @Test
    public void distributorsUsersAreListedAndSearched() throws Exception {
        // DistributorActivity reads this id on click, so it must be saved before the click; it
        // becomes the usr extra.
        new Pref(RuntimeEnvironment.getApplication()).setUsrId("3");
        DistributorActivity home = Robolectric.buildActivity(DistributorActivity.class).setup().get();
        home.findViewById(R.id.users).performClick();
        // Follows the intent the button actually started, so the test also proves the extra
        // carries user 3.
        DownLineActivity activity = open(shadowOf(home).getNextStartedActivity());
        // In the server data, user 3 created exactly two users, ids 4 and 5.
        assertEquals(2, list(activity).getAdapter().getCount());
        View ravi = row(activity, "Ravi Kumar");
        assertEquals("Retailer", text(ravi, R.id.usr_ype));
        assertEquals("RC Bal. : " + rs(PortalServer.users.get("4").rc), text(ravi, R.id.rc_bal));
        assertEquals("UT Bal. : " + rs(PortalServer.users.get("4").ut), text(ravi, R.id.ut_bal));
        // The tree button is hidden on a retailer's row.
        assertEquals(View.GONE, ravi.findViewById(R.id.tree).getVisibility());

        EditText search = activity.findViewById(R.id.search);
        // The search matches the name regardless of case and also matches the mobile number.
        // Clearing the text brings both rows back.
        search.setText("SUNITA");
        assertEquals(1, list(activity).getAdapter().getCount());
        search.setText("9000000004");
        assertEquals("Ravi Kumar", text(row(activity, "Ravi Kumar"), R.id.usr));
        assertEquals(1, list(activity).getAdapter().getCount());
        search.setText("");
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void showPasswordShowsIt() throws Exception {
        // The dialog's text must equal "Password : " followed by the stored password exactly.
        row(openFor("3"), "Sunita Rao").findViewById(R.id.shw_pass).performClick();
        dialog("Password : shop@123");
    }

    @Test
    public void rcCreditMovesMoneyWithTheMargin() throws Exception {
        new Pref(RuntimeEnvironment.getApplication()).setUsrId("3");
        PortalServer.User retailer = PortalServer.users.get("4"), distributor = PortalServer.users.get("3");
        double before = retailer.rc, distributorBefore = distributor.rc;
        // Amount 100 with margin 2 must move 102 from distributor 3 to retailer 4 in the server's
        // data.
        row(openFor("3"), "Ravi Kumar").findViewById(R.id.rc_credit).performClick();
        AlertDialog amount = dialog("Enter Amount & Margin");
        ((EditText) amount.findViewById(R.id.amnt)).setText("100");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the margin empty, the positive button puts the "Enter Amount" error on the margin
        // field.
        assertEquals("Enter Amount", ((EditText) amount.findViewById(R.id.percnt)).getError().toString());
        ((EditText) amount.findViewById(R.id.percnt)).setText("2");
        confirm(amount);
        // The success text prints the new balance with two decimals; for example, a starting
        // balance of 500 gives "RC balance: Rs 602.00".
        confirm(dialog("Rs 102.00 credited to Ravi Kumar. RC balance: Rs " + String.format(Locale.US, "%.2f", before + 102)));
        assertEquals(before + 102, retailer.rc, 0.001);
        // The distributor is charged the same 102 that the retailer received.
        assertEquals(distributorBefore - 102, distributor.rc, 0.001);
    }

    @Test
    public void debitBeyondTheBalanceIsRefused() throws Exception {
        new Pref(RuntimeEnvironment.getApplication()).setUsrId("3");
        PortalServer.User retailer = PortalServer.users.get("5");
        double before = retailer.ut;
        row(openFor("3"), "Sunita Rao").findViewById(R.id.ut_debit).performClick();
        AlertDialog amount = dialog("Enter Amount");
        ((EditText) amount.findViewById(R.id.otp)).setText("1000000");
        // In this dialog the amount goes in the field with id otp. An amount far above the balance
        // is refused, and the UT balance stays unchanged.
        confirm(amount);
        dialog("Insufficient UT balance of Sunita Rao: Rs " + String.format(Locale.US, "%.2f", before));
        assertEquals(before, retailer.ut, 0.001);
    }

    @Test
    public void serverFailuresCloseTheProgressDialog() throws Exception {
        new Pref(RuntimeEnvironment.getApplication()).setUsrId("3");
        View ravi = row(openFor("3"), "Ravi Kumar");
        // The server stays down after this first call. The credit and debit dialogs that follow
        // still open, because opening them needs no request, and only their confirmations fail.
        failsVisibly(() -> ravi.findViewById(R.id.shw_pass).performClick());
        ravi.findViewById(R.id.rc_credit).performClick();
        AlertDialog credit = dialog("Enter Amount & Margin");
        ((EditText) credit.findViewById(R.id.amnt)).setText("100");
        ((EditText) credit.findViewById(R.id.percnt)).setText("2");
        failsVisibly(() -> confirm(credit));
        ravi.findViewById(R.id.ut_debit).performClick();
        AlertDialog debit = dialog("Enter Amount");
        ((EditText) debit.findViewById(R.id.otp)).setText("50");
        failsVisibly(() -> confirm(debit));
    }

    @Test
    public void treeOpensTheMasterDistributorsDownLine() throws Exception {
        // User 1's list includes a Master Distributor row. Its tree button starts another
        // DownLineActivity listing the users that the master distributor created.
        DownLineActivity activity = openFor("1");
        View master = row(activity, "Manoj Master");
        assertEquals("Master Distributor", text(master, R.id.usr_ype));
        master.findViewById(R.id.tree).performClick();
        DownLineActivity down = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Deepa Distributor", text(row(down, "Deepa Distributor"), R.id.usr));
    }
}
