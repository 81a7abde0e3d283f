/*
 * The retailer's home screen, where both buttons share one click handler. The handler opens
 * MoneyTransferActivity and tells it which api to use through the extra api.
 */
package com.alnezo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The retailer's home: money transfer through either api. */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.money_transfer).setOnClickListener(this);
        findViewById(R.id.pay2all).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(MainActivity.this, MoneyTransferActivity.class);
        // Only the pay2all button gives "pay2All"; any other clicked view, money_transfer
        // included, gives "dmt".
        intent.putExtra("api", view.getId() == R.id.pay2all ? "pay2All" : "dmt");
        startActivity(intent);
    }
}
