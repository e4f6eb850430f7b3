/*
 * Shows the positive or negative outcome panel, chosen by the boolean result extra, and every back
 * action returns to the welcome screen as a fresh task. loadPage opens a web page named by the
 * tapped view's tag.
 */
package com.galdevan.ihp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.R;
import com.galdevan.ihp.WebViewActivity;
import com.galdevan.ihp.WelcomeActivity;

public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        init();
        initEvents();
    }

    private void init() {
        // A missing extra reads as false, so the negative panel is the default.
        if (getIntent().getBooleanExtra("result", false)) {
            findViewById(R.id.positiveLL).setVisibility(View.VISIBLE);
            findViewById(R.id.negativeLL).setVisibility(View.GONE);
        } else {
            findViewById(R.id.negativeLL).setVisibility(View.VISIBLE);
            findViewById(R.id.positiveLL).setVisibility(View.GONE);
        }

    }

    private void initEvents() {

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());


        findViewById(R.id.homeTV).setOnClickListener(v -> onBackPressed());

    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After this screen finishes, NEW_TASK with CLEAR_TASK wipes the rest of the task, so back
        // from the welcome screen does not return to the test flow.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void loadPage(View view) {
        // The view's tag must be a String URL, which is passed on to WebViewActivity as web_url.
        String url = (String) view.getTag();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
    }
}
