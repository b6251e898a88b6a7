/*
 * Shows the general scan layout in a plain AppCompat activity and does nothing beyond setting the
 * content view.
 */
package com.dravibex.iwop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dravibex.iwop.R;

public class ScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_scan);
    }
}
