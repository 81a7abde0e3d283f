/*
 * Holds the server base addresses together with small UI helpers for checking connectivity and
 * telling the user about problems.
 */
package com.alnezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class Utils {
    // The servers' addresses; the system property alnezo.server points both at another server.
    public static final String PORTAL = System.getProperty("alnezo.server", "https://portal.example/");
    /**
     * Both values are used as prefixes (PAYMENTS + "user"), so the property must end with a slash,
     * as the defaults do. AppTest starts its server on this same property's port.
     */
    public static final String PAYMENTS = System.getProperty("alnezo.server", "https://payments.example/");

    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline; LoginActivityTest clears
        // the active network to reach the false case.
        return info != null && info.isConnected();
    }

    public static void netwrk(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection");
        // The OK button has no listener, so clicking it only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public static void smallToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
