/*
 * Lets the user pick a test type, which each choice view carries as its tag, and opens
 * RegisterTestActivity with that type.
 */
package com.galdevan.ihp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.R;

public class SelectTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_test);

        init();
        initEvents();
    }

    private void initEvents() {
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
    }

    private void init() {
    }

    public void nextActivity(View view) {
        // The tag must be a String or the cast throws. It reaches RegisterTestActivity as the type
        // extra, and a null tag is passed on as a null extra.
        String type = (String) view.getTag();


        Intent registerActivity = new Intent(this, RegisterTestActivity.class);
        registerActivity.putExtra("type", type);
        startActivity(registerActivity);

    }
    public void onBack(View view) {
        onBackPressed();
    }


}
