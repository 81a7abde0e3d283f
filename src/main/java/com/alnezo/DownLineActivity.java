/*
 * Fetches from the payments server the users created by the user whose id arrives in the extra
 * usr. It turns each JSON entry into a DigitalList row and gives the rows to UserAdapter, whose
 * filter the search box drives. The request is a Volley form POST sent once from onCreate. Its
 * answer arrives on the main thread, where the adapter is built and attached to the list. Until
 * then adapter is null, so typing filters nothing.
 */
package com.alnezo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnezo.adapter.UserAdapter;
import com.alnezo.list.DigitalList;
import com.alnezo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The users that the user in the extra "usr" created, with a search box. */
public class DownLineActivity extends AppCompatActivity {
    /**
     * Holds every row from the answer; it is filled in one pass and then handed whole to the
     * adapter.
     */
    private ArrayList<DigitalList> mList;
    /**
     * Null until the server answers; the search watcher checks for that.
     */
    private UserAdapter adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_line);
        mList = new ArrayList<DigitalList>();
        list = findViewById(R.id.list);
        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the list arrives is not filtered, and it is not applied later
                // when the adapter is created.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });
        getDownLine();
    }

    private void getDownLine() {
        // The endpoint is the payments base address with "user" appended; the form fields come
        // from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, Utils.PAYMENTS + "user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects an object whose users field is an array. optString gives an empty
                    // string for any missing field, so an incomplete entry still makes a row.
                    JSONArray users = new JSONObject(response).getJSONArray("users");
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject u = users.getJSONObject(i);
                        mList.add(new DigitalList(u.optString("usr_name"), u.optString("outlet"), u.optString("mob_no"),
                                u.optString("usr_type"), u.optString("usr_id"), u.optString("rc_bal"), u.optString("ut_bal")));
                    }
                    // mList is not cleared first, so this relies on getDownLine running once, from
                    // onCreate.
                    adapter = new UserAdapter(DownLineActivity.this, mList);
                    list.setAdapter(adapter);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show the error's text as a short toast, and the list
                // stays without an adapter.
                Utils.smallToast(DownLineActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "downline");
                map.put("usr", getIntent().getStringExtra("usr"));
                return map;
            }
        };
        // Creates a new request queue for this single request; Volley delivers both listeners on
        // the main thread.
        Volley.newRequestQueue(DownLineActivity.this).add(request);
    }
}
