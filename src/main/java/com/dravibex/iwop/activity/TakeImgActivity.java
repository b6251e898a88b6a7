/*
 * Shows the layout for taking an image and uses its toolbar as the action bar.
 */
package com.dravibex.iwop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravibex.iwop.R;

public class TakeImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_img);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout must contain a Toolbar with id toolbar to act as the app bar.
        setSupportActionBar(toolbar);
    }
}
