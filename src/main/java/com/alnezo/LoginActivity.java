/*
 * Checks a mobile number and password, posts them to the portal's mob_login endpoint, and on
 * success saves the returned user fields in Pref and opens the home screen for the user type. Type
 * 1 users get an extra OTP step. sendOtp asks the otp endpoint to issue a code, showAlert collects
 * it, and verifing posts it back. The user fields are filled from the login reply and kept in this
 * activity, so they must be set before verifing runs. Pref is written only when a success dialog
 * is confirmed, and each request builds a new Volley queue.
 */
package com.alnezo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnezo.utils.Pref;
import com.alnezo.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shown only while the login request runs. Both the login success and error callbacks cancel
     * it, so the screen is never left blocked by it.
     */
    private ProgressDialog pDialog;
    private Pref pref;
    /**
     * otp stays null until showAlert inflates the OTP layout. OtpListener and verifing both read
     * it after that point.
     */
    private EditText usrName,passwrd,otp;
    private LinearLayout signIn,signUp;
    private TextView forget;
    /**
     * These hold the login reply until a success dialog copies them into Pref. verifing also sends
     * usr back to the server, so these must come from the same login as the OTP.
     */
    private String usr,name,macAddr,admId,mastId,distId,createId;
    /**
     * Comes from optInt, so it is 0 when the reply has no usr_type. A value of 0 matches no branch
     * in the routing chains.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android throws if a window feature is requested after content is added, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        pref=new Pref(this);

        // Only the user name field, password field and sign-in button are wired up here.
        usrName=findViewById(R.id.usr_name);
        passwrd=findViewById(R.id.passwrd);
        signIn=findViewById(R.id.sign_in);
        signIn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the front, not just on first launch. This way
        // the user is warned about a lost connection on return as well.
        if (!Utils.isNetwork(LoginActivity.this)){
            Utils.netwrk(LoginActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.sign_in){
            // The checks run in order and stop at the first failure, which gets the error and the
            // focus. Only the length is tested: 9 characters gives "Enter valid Mobile No.", and
            // any 10 characters pass.
            if (usrName.getText().toString().length()==0){
                usrName.setError("Enter Mobile No.");
                usrName.requestFocus();
            }else if (usrName.getText().toString().length()!=10){
                usrName.setError("Enter valid Mobile No.");
                usrName.requestFocus();
            }else if (passwrd.getText().toString().length()==0){
                passwrd.setError("Enter Password");
                passwrd.requestFocus();
            }else if (Utils.isNetwork(LoginActivity.this)){
                login();
            }else {
                Utils.netwrk(LoginActivity.this);
                }
            }
    }

    private void login() {
        // A new dialog is made on each attempt. Because it cannot be cancelled, it also blocks
        // further taps on sign-in until the reply or error arrives.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Logging In!...");
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.show();
        StringRequest request=new StringRequest(Request.Method.POST,
                Utils.PORTAL + "mob_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is cancelled before parsing starts, so it closes even when
                        // the body is not valid JSON.
                        pDialog.cancel();
                        try {
                            JSONObject obj=new JSONObject(response);
                            // getInt throws when "success" is missing or not a number. The catch
                            // below turns that into a toast instead of a dialog.
                            if (obj.getInt("success")==0){
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setTitle("User Name or Password wrong")
                                        .setCustomImage(R.drawable.fail)
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(),"custom_image_dialog");
                            }else if (obj.getInt("success")==1){
                                // optString gives "" and optInt gives 0 for missing keys, so a
                                // partial reply still fills every field without throwing.
                                usr=obj.optString("usr_id");
                                name=obj.optString("usr_name");
                                type=obj.optInt("usr_type");
                                admId=obj.optString("adm_id");
                                mastId=obj.optString("mast_id");
                                distId=obj.optString("dist_id");
                                createId=obj.optString("created_by");
                                // Type 1 accounts do not get the welcome dialog here. They must
                                // pass the OTP step first, so nothing is saved to Pref yet.
                                if (obj.optInt("usr_type")==1){
                                    sendOtp(obj.optString("usr_id"));
                                }else {
                                    SweetDialog.build()
                                            .setCancelAble(false)
                                            .autoCancel(true)
                                            .setTitle("Welcome to ALNEZO")
                                            .setCustomImage(R.drawable.succ)
                                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetDialog sweetDialog) {
                                                    // Pref is written only when the dialog is confirmed.
                                                    // After that the stored type decides which screen
                                                    // opens.
                                                    pref.setLogin(true);
                                                    pref.setUsrId(usr);
                                                    pref.setUsrName(name);
                                                    pref.setUsrType(type);
                                                    pref.setAdmId(admId);
                                                    pref.setMastId(mastId);
                                                    pref.setDistId(distId);
                                                    pref.setCreateId(createId);

                                                    // The type is read back from Pref. For example, a
                                                    // stored 3 opens DistributorActivity, while any
                                                    // value outside 1 to 4 opens nothing.
                                                    if (pref.getUsrType()==4){
                                                        startActivity(new Intent(LoginActivity.this,MainActivity.class));
                                                    }else if(pref.getUsrType()==3){
                                                        startActivity(new Intent(LoginActivity.this,DistributorActivity.class));

                                                    }else if(pref.getUsrType()==2){
                                                        startActivity(new Intent(LoginActivity.this,MasterDistributorActivity.class));

                                                    }else if(pref.getUsrType()==1){
                                                        startActivity(new Intent(LoginActivity.this,AdminActivity.class));

                                                    }
                                                    // finish runs even when no branch matched. It
                                                    // removes the login screen, so Back does not return
                                                    // to it.
                                                    finish();
                                                }
                                            }).showDialog(getSupportFragmentManager(),"custom_image_dialog");

                                }

                            }else {
                                // Any other success value, for example 2, is treated the same as 0
                                // and shows the wrong-credentials dialog.
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setTitle("User Name or Password wrong")
                                        .setCustomImage(R.drawable.fail)
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(),"custom_image_dialog");
                            }
                        }catch (Exception e){
                            Utils.smallToast(LoginActivity.this,e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.cancel();
                Utils.smallToast(LoginActivity.this,error.toString());

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so the fields' text is read at
                // send time rather than when the request is created.
                Map<String, String>params=new HashMap<String, String>();
                params.put("usr",usrName.getText().toString());
                params.put("pass",passwrd.getText().toString());
                return params;
            }
        };
        // Each call builds a fresh RequestQueue instead of reusing a shared one.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * This takes the user id as a parameter rather than the usr field, though login passes the
     * same value. No progress dialog is shown during this request.
     */
    private void sendOtp(final String usr_id) {
        StringRequest request=new StringRequest(Request.Method.POST,
                Utils.PORTAL + "otp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj=new JSONObject(response);
                            // Only success 1 opens the OTP prompt. Any other value, or a missing
                            // key (optInt gives 0), ends the flow with no message.
                            if (obj.optInt("success")==1){
                                showAlert();
                            }
                        }catch (Exception e){
                            Utils.smallToast(LoginActivity.this,e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.smallToast(LoginActivity.this,error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>params=new HashMap<String, String>();
                params.put("usr",usr_id);
                // "update" tells the shared otp endpoint to issue a code. verifing uses the same
                // URL with "verify".
                params.put("type","update");
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    private void showAlert() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Enter OTP");
        builder.setCancelable(false);
        // The layout is inflated with no parent, because the AlertDialog supplies the container
        // through setView.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.otp, null);
        // Kept in a field so OtpListener can check it and verifing can send its text.
        otp=dialogLayout.findViewById(R.id.otp);
        otp.setHint("Enter OTP");
        builder.setView(dialogLayout);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton("VERIFY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final AlertDialog alert=builder.create();
        // getButton returns the button only after show has created the dialog's views, so this
        // call has to come before the listener swap.
        alert.show();
        // Replace the default handler so the dialog stays open while the OTP is empty
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OtpListener(alert));
    }

    /**
     * This listener holds the dialog so it can close it itself. That only happens once an OTP has
     * been typed.
     */
    class OtpListener implements View.OnClickListener {
        private final Dialog dialog;
        public OtpListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            // An empty entry keeps the dialog open with an error. There is no check on length or
            // digits.
            if (otp.getText().toString().length() == 0) {
                otp.setError("Enter otp");
                otp.requestFocus();
            } else {
                // The OTP text is read later, in verifing's getParams, from the same EditText. The
                // request is queued before the dialog closes.
                verifing();
                dialog.dismiss();
            }
        }
    }

    /**
     * This posts the user id from the login reply, the typed code, and type "verify" to the same
     * otp endpoint that issued the code.
     */
    private void verifing() {
        StringRequest request=new StringRequest(Request.Method.POST,
                Utils.PORTAL + "otp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj=new JSONObject(response);
                            // On success the same fields are saved as in the non-OTP path, and the
                            // same routing runs.
                            if (obj.optInt("success")==1){
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setTitle("Welcome to ALNEZO")
                                        .setCustomImage(R.drawable.succ)
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {
                                                pref.setLogin(true);
                                                pref.setUsrId(usr);
                                                pref.setUsrName(name);
                                                pref.setUsrType(type);
                                                pref.setAdmId(admId);
                                                pref.setMastId(mastId);
                                                pref.setDistId(distId);
                                                pref.setCreateId(createId);

                                                // Only type 1 logins reach this path, so in practice
                                                // this chain opens AdminActivity.
                                                if (pref.getUsrType()==4){
                                                    startActivity(new Intent(LoginActivity.this,MainActivity.class));
                                                }else if(pref.getUsrType()==3){
                                                    startActivity(new Intent(LoginActivity.this,DistributorActivity.class));

                                                }else if(pref.getUsrType()==2){
                                                    startActivity(new Intent(LoginActivity.this,MasterDistributorActivity.class));

                                                }else if(pref.getUsrType()==1){
                                                    startActivity(new Intent(LoginActivity.this,AdminActivity.class));

                                                }
                                                // As in login, finish runs after routing, so the
                                                // login screen is closed.
                                                finish();
                                            }
                                        }).showDialog(getSupportFragmentManager(),"custom_image_dialog");
                            }else {
                                // Any value other than 1, including a missing key, lands here. The
                                // OTP dialog is already closed, so another try means signing in
                                // again, which requests a new code.
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setTitle("Invalid OTP. Try Again")
                                        .setCustomImage(R.drawable.fail)
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(),"custom_image_dialog");
                            }

                        }catch (Exception e){
                            Utils.smallToast(LoginActivity.this,e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.smallToast(LoginActivity.this,error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>params=new HashMap<String, String>();
                // usr is the field saved from the login reply, so verification always uses the id
                // of the most recent successful login.
                params.put("usr",usr);
                params.put("otp",otp.getText().toString());
                params.put("type","verify");
                return params;
            }
        };
        // As elsewhere in this class, a separate RequestQueue is created for this one request.
        Volley.newRequestQueue(this).add(request);
    }

}
