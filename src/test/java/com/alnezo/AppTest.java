package com.alnezo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

import server.PortalServer;

/** Runs the app under Robolectric against the server stand-in, on the port that alnezo.server names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        // alnezo.server must include an explicit port. URI.getPort gives -1 when there is none.
        PortalServer.start(URI.create(System.getProperty("alnezo.server")).getPort());
    }

    /** Idles the main looper, where Volley and AsyncTask deliver, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of roughly 10 ms each allow about five seconds before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks that the network threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The dialog on screen whose title or text is the given one. */
    static AlertDialog dialog(final String text) throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title or message into "null", so the comparison never
            // throws.
            return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
                    || text.equals(String.valueOf(shadowOf(d).getMessage())));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the action while the server is down: the progress dialog has to close and the error show. */
    static void failsVisibly(Runnable action) throws InterruptedException {
        // The server stays down for the rest of the test. startServer starts it again before the
        // next test.
        PortalServer.stop();
        // Counted before the action, so only a new toast, the error, ends the wait.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The latest dialog here is the progress dialog, which must have closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
