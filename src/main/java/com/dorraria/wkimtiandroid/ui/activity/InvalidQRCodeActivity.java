/*
 * Shows the invalid QR code layout with the action bar hidden; onClick, whatever View it gets,
 * just finishes the activity.
 */
package com.dorraria.wkimtiandroid.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dorraria.wkimtiandroid.R;

public class InvalidQRCodeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_qrcode);
        getSupportActionBar().hide();
    }

    public void onClick(View view){
        finish();
    }
}
