/*
 * Shows a home screen whose users button opens DownLineActivity for the logged-in user, passing
 * the id saved in Pref as the extra usr.
 */
package com.alnezo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alnezo.utils.Pref;

/** The distributor's home; the master distributor's and the admin's are the same screen. */
public class DistributorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        findViewById(R.id.users).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DistributorActivity.this, DownLineActivity.class);
                // The id is read when the button is clicked, so it follows whatever session login
                // last saved. With no session, Pref gives an empty string, and that is what gets
                // sent.
                intent.putExtra("usr", new Pref(DistributorActivity.this).getUsrId());
                startActivity(intent);
            }
        });
    }
}
