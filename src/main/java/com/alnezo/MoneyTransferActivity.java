/*
 * Looks up or registers a money-transfer sender by mobile number, then passes the sender id,
 * number and api to BeneficiryListActivity. Typing a 10-digit number sends a verify lookup. A
 * known sender goes straight on; otherwise the name field, the add button and (outside the pay2All
 * api) the pincode field appear. The add button starts a chain of background tasks, all posting to
 * the same mny_transfer1 endpoint with a different mode. Depending on the server's replies, the
 * chain adds the customer, asks for an OTP, registers it, verifies again and finally saves the
 * sender. The steps share the pDialog, senderid and otp fields, and the "api" extra of the
 * launching intent chooses the branch at each point.
 */
package com.alnezo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnezo.list.DigitalList;
import com.alnezo.utils.HttpConnection;
import com.alnezo.utils.Pref;
import com.alnezo.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks only for the add-sender button; the toolbar and the dialogs use their own
 * anonymous listeners.
 */
public class MoneyTransferActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<DigitalList> mList;
    private Toolbar toolbar;
    /**
     * otp is bound only when showOTP inflates its dialog, so it is null until the first OTP prompt
     * opens.
     */
    private EditText mobNo,frstName,otp;
    private Button addSender;
    /**
     * Holds the progress dialog of the step that started last. Each network step assigns a new one
     * before sending, and the reply handlers and showError dismiss whatever this field holds at
     * that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Filled from the server reply just before showOTP opens; OtpListener hands it to SetSender
     * together with the typed OTP.
     */
    private String senderid;
    private Pref pref;
    /**
     * Both stay in their layout state until a lookup finds no sender; then nme is shown, and pin
     * is shown only outside the pay2All api.
     */
    private LinearLayout pin,nme;
    private EditText pinCde;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request, because every request body reads pref.getUsrId().
        pref = new Pref(MoneyTransferActivity.this);
        setContentView(R.layout.activity_money_transfer);

        mList = new ArrayList<DigitalList>();
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Money Transfer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobNo = findViewById(R.id.mob_no);
        frstName = findViewById(R.id.frst_name);
        addSender = findViewById(R.id.add_sender);
        pin = findViewById(R.id.pin);
        pinCde = findViewById(R.id.pin_cde);
        nme = findViewById(R.id.nme);
        // Each edit that leaves exactly 10 characters sends a new lookup. Deleting one digit and
        // typing it again therefore sends a second request.
        mobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Look up the sender as soon as a full 10-digit number is entered
                if (mobNo.getText().toString().length() == 10) {
                        // The launching intent must carry an "api" extra, since equalsIgnoreCase
                        // is called on it directly. The comparison ignores case, so "PAY2ALL" also
                        // takes the pay2All branch.
                        if(!getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")) {
                            getSender();
                        }else{
                            getpay2All();
                        }

                }
            }
        });


        // Makes the toolbar's up arrow behave like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addSender.setOnClickListener(this);
    }

    /**
     * Runs the verify lookup for the pay2All api. That api reports success with a numeric status
     * and returns the sender id at the top level of the reply.
     */
    private void getpay2All() {
        pDialog = new ProgressDialog(MoneyTransferActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Sender Info");
        pDialog.show();
        // Volley delivers both listeners on the main thread, so they can touch views and dialogs
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, Utils.PAYMENTS + "mny_transfer1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status 0 means the number already belongs to a sender. A reply with no
                    // "status" makes getInt throw, which ends in showError and a toast.
                    if(jsonObject.getInt("status")==0){
                        Intent intent = new Intent(MoneyTransferActivity.this, BeneficiryListActivity.class);
                        intent.putExtra("sender", jsonObject.optString("senderid"));
                        intent.putExtra("mob_no", mobNo.getText().toString());
                        intent.putExtra("api", getIntent().getStringExtra("api"));
                        startActivity(intent);
                    }else {
                        nme.setVisibility(View.VISIBLE);
                        // Pincode stays hidden here because onClick skips the pincode checks for
                        // pay2All.
                        pin.setVisibility(View.GONE);
                        addSender.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    showError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("usr", pref.getUsrId());
                map.put("mode", "verify");
                map.put("number", mobNo.getText().toString());
                map.put("api", getIntent().getStringExtra("api"));
                return map;
            }
        };
        Volley.newRequestQueue(MoneyTransferActivity.this).add(request);
    }

    /**
     * Runs the verify lookup for any api other than pay2All. There, success is the string
     * statuscode "TXN", and the sender id sits under data.remitter.id.
     */
    private void getSender() {
        pDialog = new ProgressDialog(MoneyTransferActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Sender Info");
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Utils.PAYMENTS + "mny_transfer1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives an empty string when "statuscode" is absent, so such a reply
                    // takes the not-found branch instead of throwing.
                    if (jsonObject.optString("statuscode").equalsIgnoreCase("TXN")) {
                        // If a TXN reply lacks data or remitter, getJSONObject throws, and the
                        // user sees the exception text through showError.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject remitter = data.getJSONObject("remitter");
                        Intent intent = new Intent(MoneyTransferActivity.this, BeneficiryListActivity.class);
                        intent.putExtra("sender", remitter.optString("id"));
                        intent.putExtra("mob_no", mobNo.getText().toString());
                        intent.putExtra("api", getIntent().getStringExtra("api"));
                        startActivity(intent);
                    }else{
                        nme.setVisibility(View.VISIBLE);
                        pin.setVisibility(View.VISIBLE);
                        addSender.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    showError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("usr", pref.getUsrId());
                map.put("mode", "verify");
                map.put("number", mobNo.getText().toString());
                map.put("api", getIntent().getStringExtra("api"));
                return map;
            }
        };
        Volley.newRequestQueue(MoneyTransferActivity.this).add(request);
    }


    /**
     * The checks run in order and stop at the first failure. For example, "12345" passes the empty
     * check but fails the length check with "Enter Valid Mobile No.".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_sender) {
            if (mobNo.getText().toString().length() == 0) {
                mobNo.setError("Enter Mobile No.");
                mobNo.requestFocus();
            } else if (mobNo.getText().toString().length() != 10) {
                mobNo.setError("Enter Valid Mobile No.");
                mobNo.requestFocus();
            } else if (frstName.getText().toString().length() == 0) {
                frstName.setError("Enter First Name");
                frstName.requestFocus();
            } else {
                // Only non-pay2All apis need a six-digit pincode, and they add the customer
                // through inVerify. A five-digit value such as "56001" is rejected before any
                // request is sent. pay2All skips straight to VerifySender.
                if(!getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")) {
                    if (pinCde.getText().toString().length() == 0) {
                        pinCde.setError("Enter Pincode");
                        pinCde.requestFocus();
                    } else if (pinCde.getText().toString().length() != 6) {
                        pinCde.setError("Enter Valid Pin Code");
                        pinCde.requestFocus();
                    } else
                        new inVerify().execute();
                }else {
                    new VerifySender().execute();
                }
            }

        }
    }

    /**
     * Shows a non-cancelable dialog that asks for the OTP. Its input field is stored in the otp
     * field so that OtpListener can read it.
     */
    private void showOTP() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MoneyTransferActivity.this);

        alertDialogBuilder.setTitle("Enter OTP");
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.otp, null);
        otp = view.findViewById(R.id.otp);
        alertDialogBuilder.setView(view);

        // Resend runs AddSender again. When the server again answers with otp 1, that opens a
        // fresh OTP dialog.
        alertDialogBuilder.setNegativeButton("RESEND OTP",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new AddSender().execute();
                        dialog.dismiss();
                    }
                }).setPositiveButton("SEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // getButton returns the button only after the dialog is shown, so show() must come before
        // the listener is replaced.
        alertDialog.show();

        // Replace the default handler so the dialog stays open while the OTP is empty
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OtpListener(alertDialog));

    }

    /**
     * Sends the typed OTP with mode reg_cus, then runs VerifySender again so that the next verify
     * reply decides how the chain continues.
     */
    public class SetSender extends AsyncTask<String, String, String>{
        String otp, senderId;

        public SetSender(String otp, String senderId) {
            this.otp = otp;
            this.senderId = senderId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MoneyTransferActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Registering Sender!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mode", "reg_cus");
                map.put("sender", senderId);
                map.put("otp", otp);
                map.put("mob_no", mobNo.getText().toString());
                map.put("usr", pref.getUsrId());
                map.put("api", getIntent().getStringExtra("api"));
                // The reply of this call is not read; only an exception changes the outcome, by
                // going to showError.
                HttpConnection.setConnection(Utils.PAYMENTS + "mny_transfer1", map);
                // On older Android versions an AsyncTask must be executed from the main thread, so
                // the follow-up verify is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pDialog.dismiss();
                            new VerifySender().execute();
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {
                showError(e);
            }
            return null;
        }
    }

    /**
     * Replaces the dialog's default positive-button handling, which would close the dialog even
     * when the OTP is empty.
     */
    class OtpListener implements View.OnClickListener {
        private final Dialog dialog;
        public OtpListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (otp.getText().toString().length() == 0) {
                otp.setError("Enter OTP");
                otp.requestFocus();
            } else {
                // Uses the senderid stored when this dialog was opened, then closes the dialog
                // because SetSender shows its own progress.
                new SetSender(otp.getText().toString(), senderid).execute();
                dialog.dismiss();
            }
        }
    }

    /**
     * Adds the customer with mode add_cus, sending an empty last name and pincode, which is the
     * path pay2All reaches through VerifySender status 274.
     */
    public class AddSender extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MoneyTransferActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Adding Sender!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("mode","add_cus");
                map.put("number",mobNo.getText().toString());
                map.put("name",frstName.getText().toString());
                map.put("lst_name","");
                map.put("pin","");
                map.put("usr",pref.getUsrId());
                map.put("api", getIntent().getStringExtra("api"));
                final JSONObject json= HttpConnection.setConnection(Utils.PAYMENTS + "mny_transfer1",map);
                pDialog.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only status 0 goes on. Any other status, or otp 1 versus any other
                            // value, is decided here, and a non-zero status ends the chain without
                            // a message.
                            if(json.getInt("status")==0){
                                // With otp 1 the server expects an OTP first; any other value lets
                                // the sender be saved at once under the typed first name.
                                if(json.getInt("otp")==1){
                                    pDialog.dismiss();
                                    senderid =json.optString("senderid");
                                    showOTP();
                                }else {
                                    new SaveSender(frstName.getText().toString(),json.optString("senderid")).execute();
                                }
                            }
                        }catch (Exception e){
                            showError(e);
                        }

                    }
                });
            } catch (Exception e) {
                showError(e);
            }
            return null;
        }
    }

    /**
     * Final step: sends mode save with the given name and sender id, then shows the server's
     * message and, on success, opens the beneficiary list.
     */
    public class SaveSender extends AsyncTask<String, String, String>{
        String name,senderId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MoneyTransferActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Registering Sender!...");
            pDialog.show();
        }

        public SaveSender(String name, String senderId) {
            this.name=name;
            this.senderId=senderId;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("mode","save");
                map.put("number",mobNo.getText().toString());
                map.put("usr",pref.getUsrId());
                map.put("name",name);
                map.put("sender",senderId);
                map.put("api", getIntent().getStringExtra("api"));
                final JSONObject json= HttpConnection.setConnection(Utils.PAYMENTS + "mny_transfer1",map);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        // The image follows the reply status: status 0 shows succ and anything
                        // else shows fail. The text is the server's "msg", or empty if it is
                        // missing.
                        SweetDialog.build().setCancelAble(false).autoCancel(true).
                                setCustomImage(json.optInt("status") == 0 ? R.drawable.succ : R.drawable.fail).setContent(json.optString("msg")).setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetDialog sweetDialog) {
                                // On failure, confirming only closes the dialog, so the user stays
                                // on this screen and can try again.
                                if (json.optInt("status") != 0) return;
                                try {
                                    Intent intent=new Intent(MoneyTransferActivity.this,BeneficiryListActivity.class);
                                    intent.putExtra("sender",senderId);
                                    intent.putExtra("mob_no",mobNo.getText().toString());
                                    intent.putExtra("api", getIntent().getStringExtra("api"));
                                    // CLEAR_TOP reuses an existing BeneficiryListActivity in the
                                    // task instead of stacking another one, and finish() then
                                    // removes this form from the back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }catch (Exception e){

                                }
                            }
                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                });
            } catch (Exception e) {
                showError(e);
            }
            return null;
        }
    }

    /**
     * Adds the customer for non-pay2All apis, with the pincode included, and expects the TXN
     * statuscode that getSender also checks.
     */
    public class inVerify extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MoneyTransferActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Registering Sender!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("mode","add_cus");
                map.put("number",mobNo.getText().toString());
                map.put("usr",pref.getUsrId());
                map.put("name",frstName.getText().toString());
                map.put("pin",pinCde.getText().toString());
                map.put("api", getIntent().getStringExtra("api"));
                final JSONObject json= HttpConnection.setConnection(Utils.PAYMENTS + "mny_transfer1",map);
                if(json.optString("statuscode").equalsIgnoreCase("TXN")){
                    JSONObject data = json.getJSONObject("data");
                    // The remitter id becomes the sender id that SaveSender stores and later
                    // passes to the beneficiary list.
                    final JSONObject remit = data.getJSONObject("remitter");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            new SaveSender(frstName.getText().toString(),remit.optString("id")).execute();
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                                // Any reply without TXN is shown as a pincode problem, and
                                // confirming only closes the message so the user can edit the
                                // field.
                                SweetDialog.build().setCancelAble(false).autoCancel(true).setContent("Change Picode").setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                    }
                                }).showDialog(getSupportFragmentManager(),"normal_dialog");

                        }
                    });
                }

            } catch (Exception e) {
                showError(e);
            }
            return null;
        }
    }


    /**
     * Runs the verify lookup for pay2All after the add button or after SetSender, then branches on
     * the numeric status.
     */
    public class VerifySender extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MoneyTransferActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Verify Sender!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mode", "verify");
                map.put("number", mobNo.getText().toString());
                map.put("usr", pref.getUsrId());
                map.put("api", getIntent().getStringExtra("api"));
                final JSONObject json = HttpConnection.setConnection(Utils.PAYMENTS + "mny_transfer1", map);
                Log.e("Response",json.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pDialog.cancel();
                            // Status 0 saves the sender under the name the server returns. Status
                            // 274 adds the customer. Status 3 asks for an OTP when otp is 1 and
                            // otherwise saves under the typed name. Any other status just closes
                            // the progress dialog.
                            if (json.getInt("status")==0) {
                                // Unlike the status 3 branch, this uses the name from the server
                                // instead of the typed first name.
                                new SaveSender(json.optString("name"),json.optString("senderid")).execute();
                            }else if(json.getInt("status") == 274){
                                new AddSender().execute();
                            }else if(json.getInt("status") == 3){
                                if(json.getInt("otp") == 1 ){
                                    pDialog.dismiss();
                                    senderid = json.optString("senderid");
                                    showOTP();
                                }else{
                                    new SaveSender(frstName.getText().toString(),json.optString("senderid")).execute();
                                }
                            }
                        } catch (Exception e) {
                            showError(e);
                        }
                    }
                });
            } catch (Exception e) {
                showError(e);
            }
            return null;
        }
    }

    /**
     * Callable from any thread, because it posts to the main thread. It expects pDialog to be set,
     * which every request path in this class does before sending. The toast shows e.toString(),
     * that is, the exception class name followed by its message.
     */
    private void showError(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
                Utils.smallToast(MoneyTransferActivity.this, e.toString());
            }
        });
    }

}
