/*
 * Shows the sender found or saved by MoneyTransferActivity, reading its mobile number and id from
 * the starting intent's extras.
 */
package com.alnezo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The sender's screen that MoneyTransferActivity opens (extras sender, mob_no, api). */
public class BeneficiryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beneficiry_list);
        TextView sender = findViewById(R.id.sender);
        // A missing extra prints as "null", because string concatenation turns a null reference
        // into that word.
        sender.setText("Sender " + getIntent().getStringExtra("mob_no") + " (id " + getIntent().getStringExtra("sender") + ")");
    }
}
