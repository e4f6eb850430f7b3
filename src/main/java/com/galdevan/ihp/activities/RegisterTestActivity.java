/*
 * Second step of reporting a test: binds the form's eleven text fields once in onCreate. On Next
 * it copies the trimmed text of each field, plus the type extra, into the shared UserTest and
 * starts PublishResultsActivity. Values are read only when Next is pressed, so the text at that
 * moment is what the later request sends.
 */
package com.galdevan.ihp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.R;

/**
 * Takes the test type chosen on SelectTestActivity (the "type" extra) and the person's details
 * from the form into UserTest.shared(), then goes on to PublishResultsActivity.
 */
public class RegisterTestActivity extends AppCompatActivity {

    private EditText etFirstName, etLastName, etEmail, etPhoneNumber, etDateOfBirth, etEventName,
            etAddress1, etAddress2, etCity, etState, etZip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_test);
        // init must run before initEvents, because the Next handler reads the fields that init
        // assigns.
        init();
        initEvents();
    }

    private void init() {
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etDateOfBirth = findViewById(R.id.etDateOfBirth);
        etEventName = findViewById(R.id.etEventName);
        etAddress1 = findViewById(R.id.etAddress1);
        etAddress2 = findViewById(R.id.etAddress2);
        etCity = findViewById(R.id.etCity);
        etState = findViewById(R.id.etState);
        etZip = findViewById(R.id.etZip);
    }

    private void initEvents() {
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.btnNext).setOnClickListener(v -> {
            // Pressing Next overwrites the singleton's values each time, so going back and
            // pressing it again replaces the earlier entry.
            UserTest userTest = UserTest.shared();
            // A missing type (a view without a tag) is kept as "", like the other text fields.
            userTest.testType = getIntent().getExtras().getString("type", "");
            userTest.firstName = text(etFirstName);
            userTest.lastName = text(etLastName);
            userTest.email = text(etEmail);
            userTest.phoneNumber = text(etPhoneNumber);
            userTest.dateOfBirth = text(etDateOfBirth);
            userTest.eventName = text(etEventName);
            userTest.address1 = text(etAddress1);
            userTest.address2 = text(etAddress2);
            userTest.city = text(etCity);
            userTest.state = text(etState);
            userTest.zip = text(etZip);

            startActivity(new Intent(this, PublishResultsActivity.class));
        });
    }

    /**
     * trim drops leading and trailing spaces, so "  Ann " becomes "Ann" and a field holding only
     * spaces is stored as an empty string.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * A back handler that a layout can name through android:onClick; it does the same as btnBack's
     * listener.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
