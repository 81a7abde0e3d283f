/*
 * Binds a list of downline user records to rows showing name, outlet, mobile number, role and two
 * balances, and lets the logged-in user filter rows, open a user's downline, view a user's
 * password, and credit or debit either balance. Each row button records the action in mode and the
 * target user id in selectedUsr, then opens an amount dialog. That dialog's positive button is
 * rewired after show, so empty input keeps it open. On valid input the dialog's listener starts a
 * Credition or Debition AsyncTask, which posts those shared fields, the typed amount, and the
 * stored payer id and role to the payments user endpoint, then shows the server's msg in a
 * SweetDialog. Volley requests serve the password and balance lookups, and failures routed to
 * showError cancel the shared progress dialog field.
 */
package com.alnezo.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnezo.DownLineActivity;
import com.alnezo.R;
import com.alnezo.list.DigitalList;
import com.alnezo.utils.HttpConnection;
import com.alnezo.utils.Pref;
import com.alnezo.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Needs a Context that is an AppCompatActivity, because the result dialogs and showError cast
 * mContext to one; any other Context throws ClassCastException once a response arrives.
 */
public class UserAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared between a row click and the request it starts. mode holds the request type
     * (rc_credit, ut_credit, rc_debit or ut_debit), selectedUsr holds the target user id from
     * getStr5, and marginVal holds the margin sent as pin, which is "0" for utility credits.
     */
    private String selectedUsr, mode, marginVal;
    /**
     * These point at the EditText views of the most recently opened dialog: amnt is reused by both
     * credit dialogs and debitAmnt by the debit dialog. The tasks read their text only when they
     * run.
     */
    private EditText amnt, debitAmnt, margin;
    private LayoutInflater inflater;
    /**
     * mList is the caller's own list object, so filter changes it in place. temp is a full copy
     * taken at construction, and every filter result is rebuilt from it.
     */
    private ArrayList<DigitalList> mList, temp;
    /**
     * Holds a single progress dialog reference that each request overwrites; response handlers and
     * showError cancel whatever it points to at that moment.
     */
    private ProgressDialog pDialog;
    private Pref pref;

    public UserAdapter(Context c, ArrayList<DigitalList> mList) {
        mContext = c;
        this.mList = mList;
        inflater = LayoutInflater.from(c);
        pref = new Pref(c);
        // Because the copy is taken here, rows the caller adds to its list later are missing from
        // temp and vanish after the next filter call.
        temp = new ArrayList<>();
        temp.addAll(mList);
    }

    @Override
    public int getCount() {
        // Counts only the rows that passed the last filter.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed through the adapter; getView reads mList by position directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // Rows are indexed into the filtered mList, not temp, so position i matches what getCount
        // reported.
        final DigitalList curr = mList.get(i);
        // A new row is inflated on every call rather than reusing the recycled view, so the
        // visibility set on tree_vw below never carries over from another user's row.
        view = inflater.inflate(R.layout.usr_list, viewGroup, false);

        TextView usrName = view.findViewById(R.id.usr);
        TextView outlet = view.findViewById(R.id.outlet);
        TextView mobNo = view.findViewById(R.id.mob_no);
        TextView usrType = view.findViewById(R.id.usr_ype);
        TextView rcBal = view.findViewById(R.id.rc_bal);
        TextView utBal = view.findViewById(R.id.ut_bal);

        Button show_pass = view.findViewById(R.id.shw_pass);

        Button rc_credit = view.findViewById(R.id.rc_credit);
        Button rc_debit = view.findViewById(R.id.rc_debit);
        Button ut_credit = view.findViewById(R.id.ut_credit);
        Button ut_debit = view.findViewById(R.id.ut_debit);

        Button tree_vw = view.findViewById(R.id.tree);

        // getStr1, getStr2 and getStr3 hold name, outlet and mobile number, the same three fields
        // that filter searches.
        usrName.setText(curr.getStr1());
        outlet.setText(curr.getStr2());
        mobNo.setText(curr.getStr3());

        // getStr4 is a role code: "4" is Retailer, "3" Distributor and "2" Master Distributor.
        // Only the last two reveal the downline button, and any other code leaves the role text
        // and the button as the layout sets them.
        if (curr.getStr4().equalsIgnoreCase("4")) {
            usrType.setText("Retailer");
        } else if (curr.getStr4().equalsIgnoreCase("3")) {
            usrType.setText("Distributor");
            tree_vw.setVisibility(View.VISIBLE);
        } else if (curr.getStr4().equalsIgnoreCase("2")) {
            usrType.setText("Master Distributor");
            tree_vw.setVisibility(View.VISIBLE);
        }

        // getStr6 and getStr7 are the recharge and utility balances; for example, a getStr6 of 250
        // shows as "RC Bal. : " followed by the R.string.Rs text, a space and 250.
        rcBal.setText("RC Bal. : " + mContext.getResources().getString(R.string.Rs) + " " + curr.getStr6());
        utBal.setText("UT Bal. : " + mContext.getResources().getString(R.string.Rs) + " " + curr.getStr7());

        tree_vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DownLineActivity receives the user id from getStr5 under the extra key usr.
                Intent intent = new Intent(mContext, DownLineActivity.class);
                intent.putExtra("usr", curr.getStr5());
                mContext.startActivity(intent);
            }
        });

        show_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password lookup is keyed by the same user id that the credit and debit
                // buttons use.
                shwPass(curr.getStr5());
            }
        });



        rc_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mode and selectedUsr are set before the dialog opens because the task reads them
                // later; tapping another row's button before confirming overwrites them.
                mode = "rc_credit";
                selectedUsr = curr.getStr5();
                // Recharge credit asks for a margin as well as an amount, while utility credit
                // sends a margin of 0.
                showCreditWithMargin();
            }
        });

        ut_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = "ut_credit";
                selectedUsr = curr.getStr5();
                showCredit();
            }
        });

        rc_debit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both debit buttons share one dialog and differ only in mode.
                mode = "rc_debit";
                selectedUsr = curr.getStr5();
                showDebit();
            }
        });

        ut_debit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = "ut_debit";
                selectedUsr = curr.getStr5();
                showDebit();
            }
        });


        return view;
    }

    /**
     * Keeps rows whose name, mobile number or outlet contains the query, ignoring case in the
     * default locale. For example, "ra" keeps a row named "Ravi" or one with outlet "Sharma
     * Store", and an empty query restores every row in temp. A null query throws
     * NullPointerException at the first line.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // mList must be cleared first because matches are appended; without this, earlier results
        // would stay and repeat.
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(temp);
        } else {
            for (DigitalList row : temp) {
                if (row.getStr1().toLowerCase(Locale.getDefault()).contains(charText)
                        || row.getStr3().toLowerCase(Locale.getDefault()).contains(charText)
                        || row.getStr2().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(row);
                }
            }
        }
        // Makes the ListView call getCount and getView again against the rebuilt mList.
        notifyDataSetChanged();
    }

    /**
     * Builds a one-field amount dialog from the otp layout and stores its EditText in debitAmnt
     * for Debition to read.
     */
    private void showDebit() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setTitle("Enter Amount");
        // Not cancelable, so only CANCEL or a valid DEBIT tap closes it.
        builder1.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.otp, null);
        debitAmnt = view.findViewById(R.id.otp);
        debitAmnt.setHint("Enter Amount");
        builder1.setView(view);

        builder1.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                ).setPositiveButton("DEBIT",
                        new DialogInterface.OnClickListener() {
                            // This empty listener only makes the DEBIT button exist; its real
                            // handler is attached after show.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );

        final AlertDialog alertDialog = builder1.create();
        alertDialog.show();

        // Replacing the button's click listener after show stops AlertDialog from dismissing on
        // its own, so DebitListener can keep the dialog open on empty input. It must come after
        // show because getButton returns null before the dialog is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DebitListener(alertDialog));


    }

    /**
     * Volley form of the debit request: it posts the same fields as Debition, shows the server
     * msg, and reports errors as a Toast of the VolleyError.
     */
    private void debition() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Amount Debiting!...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.PAYMENTS + "user", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    // The progress dialog is cancelled before parsing, so it is cleared even when
                    // the JSON parse throws.
                    pDialog.cancel();
                    JSONObject object = new JSONObject(response);

                    SweetDialog.build()
                            .setCancelAble(false)
                            .autoCancel(true)
                            .setContent(object.optString("msg"))
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetDialog sweetDialog) {

                                }
                            }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params;

                params = new HashMap<>();
                params.put("type", mode);
                params.put("usr", selectedUsr);
                // Volley calls getParams when it builds the request body, so debitAmnt is read
                // after this method has returned.
                params.put("amnt", debitAmnt.getText().toString());
                params.put("usrType", String.valueOf(pref.getUsrType()));
                params.put("payee", pref.getUsrId());
                return params;

            }

        };
        Volley.newRequestQueue(mContext).add(strReq);
    }

    /**
     * Two-field dialog from the margin layout; amnt and margin point at its fields until another
     * dialog replaces them.
     */
    private void showCreditWithMargin() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setTitle("Enter Amount & Margin");
        builder1.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.margin, null);
        amnt = view.findViewById(R.id.amnt);
        amnt.setHint("Enter Amount");
        margin = view.findViewById(R.id.percnt);
        margin.setHint("Enter Margin Value(%)");
        builder1.setView(view);

        builder1.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                ).setPositiveButton("CREDIT",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );

        final AlertDialog alertDialog = builder1.create();
        alertDialog.show();

        // Rewired after show as in showDebit, so empty fields keep the dialog open.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CreditWithMarginListener(alertDialog));

    }

    /**
     * Validates the margin dialog, records marginVal, then starts Credition. It checks only for
     * empty text, so any non-empty text is sent as typed.
     */
    class CreditWithMarginListener implements View.OnClickListener {
        private final Dialog dialog;

        public CreditWithMarginListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            if (amnt.getText().toString().length() == 0) {
                amnt.setError("Enter Amount");
                amnt.requestFocus();
            } else if (margin.getText().toString().length() == 0) {
                margin.setError("Enter Amount");
                margin.requestFocus();
            } else {
                // marginVal is copied now because Credition sends it as pin, while the task reads
                // amnt itself.
                marginVal = margin.getText().toString();
                new Credition().execute();
                // The dialog closes while the task runs; the task still reads the amount from the
                // EditText held in amnt.
                dialog.dismiss();
            }
        }
    }

    /**
     * Reuses the otp layout for one amount field and points amnt at it, so CreditListener and
     * Credition read the same field.
     */
    private void showCredit() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setTitle("Enter Amount");
        builder1.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.otp, null);
        amnt = view.findViewById(R.id.otp);
        amnt.setHint("Enter Amount");
        builder1.setView(view);

        builder1.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                ).setPositiveButton("CREDIT",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );

        final AlertDialog alertDialog = builder1.create();
        alertDialog.show();

        // Rewired after show as in showDebit.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CreditListener(alertDialog));

    }

    /**
     * Validates the amount only and sets marginVal to "0" before starting Credition. A ut_credit
     * request therefore carries pin 0, not a margin left over from an earlier recharge credit.
     */
    class CreditListener implements View.OnClickListener {
        private final Dialog dialog;

        public CreditListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            if (amnt.getText().toString().length() == 0) {
                amnt.setError("Enter Amount");
                amnt.requestFocus();
            } else {
                marginVal = "0";
                new Credition().execute();
                dialog.dismiss();
            }
        }
    }

    /**
     * Volley form of the credit request, with the same parameters as Credition including marginVal
     * as pin; errors go to showError.
     */
    private void credition() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Amount Crediting!...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.PAYMENTS + "user", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    pDialog.cancel();
                    JSONObject object = new JSONObject(response);

                    SweetDialog.build()
                            .setCancelAble(false)
                            .autoCancel(true)
                            .setContent(object.optString("msg"))
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetDialog sweetDialog) {

                                }
                            }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params;

                params = new HashMap<>();
                params.put("type", mode);
                params.put("usr", selectedUsr);
                params.put("amnt", amnt.getText().toString());
                params.put("pin", marginVal);
                params.put("usrType", String.valueOf(pref.getUsrType()));
                params.put("payee", pref.getUsrId());

                return params;
            }

        };
        Volley.newRequestQueue(mContext).add(strReq);
    }

    /**
     * Runs the credit request off the main thread. onPreExecute shows the progress dialog,
     * doInBackground builds parameters from the shared fields and calls HttpConnection, and
     * results are posted back with runOnUiThread. doInBackground therefore returns null, and
     * onPostExecute is not overridden.
     */
    public class Credition extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Amount Crediting!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // type is mode and usr the target user; amnt is the typed amount and pin the margin;
            // usrType and payee are the logged-in user's role and id from Pref.
            HashMap<String, String> params = new HashMap<>();
            params.put("type", mode);
            params.put("usr", selectedUsr);
            params.put("amnt", amnt.getText().toString());
            params.put("pin", marginVal);
            params.put("usrType", String.valueOf(pref.getUsrType()));
            params.put("payee", pref.getUsrId());
            final JSONObject json;
            try {
                // A blocking network call, which is allowed here because doInBackground runs on a
                // worker thread.
                json = HttpConnection.setConnection(Utils.PAYMENTS + "user", params);

                ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.cancel();
                        // optInt yields 0 when success is missing or not a number, so anything but
                        // 1 gets the alert image; for example, {"success":1,"msg":"Done"} shows
                        // Done with the success image.
                        if (json.optInt("success") == 1) {

                            SweetDialog.build()
                                    .setCancelAble(false)
                                    .autoCancel(true)
                                    .setCustomImage(R.drawable.succ)
                                    .setContent(json.optString("msg"))
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");

                        } else {

                            SweetDialog.build()
                                    .setCancelAble(false)
                                    .autoCancel(true)
                                    .setCustomImage(R.drawable.alert)
                                    .setContent(json.optString("msg"))
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");
                        }
                    }
                });
            } catch (Exception ex) {
                // showError itself switches to the UI thread, so calling it from the worker thread
                // is allowed.
                showError(ex);
            }
            return null;
        }
    }

    /**
     * Same flow as Credition but for debits: it sends no pin and shows the server msg without
     * checking success.
     */
    public class Debition extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Amount Debiting!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", mode);
            params.put("usr", selectedUsr);
            // The amount comes from debitAmnt, the debit dialog's field, not from amnt.
            params.put("amnt", debitAmnt.getText().toString());
            params.put("usrType", String.valueOf(pref.getUsrType()));
            params.put("payee", pref.getUsrId());

            final JSONObject json;
            try {



                json = HttpConnection.setConnection(Utils.PAYMENTS + "user", params);

                ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setContent(json.optString("msg"))
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {

                                    }
                                }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");
                    }
                });

            } catch (Exception ex) {
                showError(ex);
            }
            return null;
        }
    }

    /**
     * Keeps the debit dialog open with an inline error when the amount is empty; otherwise it
     * starts Debition and closes the dialog.
     */
    class DebitListener implements View.OnClickListener {
        private final Dialog dialog;

        public DebitListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            if (debitAmnt.getText().toString().length() == 0) {
                debitAmnt.setError("Enter Amount");
                debitAmnt.requestFocus();
            } else {
                new Debition().execute();
                dialog.dismiss();
            }
        }
    }

    /**
     * Fetches a user's main and utility balances with type get_bal and shows them in one dialog;
     * for example, main 500 and ut 20 become a Main Balance line and a Utility Balance line.
     */
    private void getBal(final String usr) {
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Balance");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.PAYMENTS + "user", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    pDialog.cancel();
                    JSONObject object = new JSONObject(response);

                    SweetDialog.build()
                            .setCancelAble(false)
                            .autoCancel(true)
                            .setContent("Main Balance : " + mContext.getResources().getString(R.string.Rs) + " " + object.optString("main") + "\n" + "Utility Balance : " + mContext.getResources().getString(R.string.Rs) + " " + object.optString("ut"))
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetDialog sweetDialog) {

                                }
                            }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params;

                params = new HashMap<>();
                // Only type and usr are sent; unlike credits and debits, no payee or role is
                // included.
                params.put("type", "get_bal");
                params.put("usr", usr);
                return params;

            }

        };
        Volley.newRequestQueue(mContext).add(strReq);
    }

    /**
     * Requests type get_pass for the given user id and shows the returned pass field in a dialog
     * after the text "Password : ".
     */
    private void shwPass(final String usr) {
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Password");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.PAYMENTS + "user", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    pDialog.cancel();
                    JSONObject object = new JSONObject(response);

                    SweetDialog.build()
                            .setCancelAble(false)
                            .autoCancel(true)
                            .setContent("Password : " + object.optString("pass"))
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetDialog sweetDialog) {

                                }
                            }).showDialog(((AppCompatActivity) mContext).getSupportFragmentManager(), "normal_dialog");

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params;

                params = new HashMap<>();
                params.put("type", "get_pass");
                params.put("usr", usr);
                return params;

            }

        };
        Volley.newRequestQueue(mContext).add(strReq);
    }

    /**
     * Runs on the UI thread, so both AsyncTask workers and Volley listeners can call it; it
     * cancels the current pDialog and toasts the exception's toString. VolleyError is an
     * Exception, so the Volley error listeners pass theirs in directly.
     */
    private void showError(final Exception e) {
        ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pDialog is whichever progress dialog was created last, which is the failing
                // request's own unless another request started in between.
                pDialog.cancel();
                Utils.smallToast(mContext, e.toString());
            }
        });
    }
}
