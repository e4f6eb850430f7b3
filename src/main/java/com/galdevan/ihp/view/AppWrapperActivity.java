package com.galdevan.ihp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.R;
import com.galdevan.ihp.WebViewActivity;

public class AppWrapperActivity extends AppCompatActivity {

    private static String TAG = WebViewActivity.class.getSimpleName();
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String urlString = "url";
    EditText editURL;
    Button btnBack, btnSave, btnView, btnLearnMore;
    TextView tvAppWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_appwrapr);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editURL = findViewById(R.id.editURL);
        btnBack = findViewById(R.id.btnBack);
        tvAppWrapper = findViewById(R.id.tvAppWrapper);
        // Html.fromHtml turns markup in the string resource into styled spans for the text view.
        tvAppWrapper.setText(Html.fromHtml(getString(R.string.appWrapper)), TextView.BufferType.SPANNABLE);
        btnBack.setOnClickListener(v -> onBackPressed());
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            String url = editURL.getText().toString();
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(urlString, url.contains("://") ? url : "https://"+url);
            editor.apply();
            Toast.makeText(AppWrapperActivity.this,"Thanks",Toast.LENGTH_LONG).show();

        });

        btnView = findViewById(R.id.btnView);
        btnView.setOnClickListener(v -> {
            String url = editURL.getText().toString();
            String urlSaved = sharedpreferences.getString(urlString,"");
            Intent intentLogin = new Intent(AppWrapperActivity.this, WebViewActivity.class);
            // An empty saved value means nothing has been saved yet. After any Save, even of empty
            // input, the typed text is not used here.
            if(urlSaved.equals(""))
            intentLogin.putExtra("web_url", url.contains("://") ? url : "https://"+url);
            else
            intentLogin.putExtra("web_url", urlSaved);
            startActivity(intentLogin);

        });

        btnLearnMore = findViewById(R.id.btnLearnMore);
        btnLearnMore.setOnClickListener(v -> {
            String urlSaved = sharedpreferences.getString(urlString,"");
            Intent intentLogin = new Intent(AppWrapperActivity.this, WebViewActivity.class);
            intentLogin.putExtra("web_url", "https://wrapper.example/push/sample/appwrapr.html");
            startActivity(intentLogin);

        });

    }
}
