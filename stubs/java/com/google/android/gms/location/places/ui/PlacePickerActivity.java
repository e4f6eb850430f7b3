// Stand-in for Google Places' place picker screen (not served: a Google service): the user types
// an address (android.R.id.text1) and its latitude (text2) and longitude (edit), and Select
// (button1) returns them; coordinates that are not numbers are marked and nothing is returned.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {
    private EditText address;
    private EditText lat;
    private EditText lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        address = field(layout, android.R.id.text1, "Address", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        lat = field(layout, android.R.id.text2, "Latitude", number);
        lng = field(layout, android.R.id.edit, "Longitude", number);
        Button select = new Button(this);
        select.setId(android.R.id.button1);
        select.setText("Select");
        select.setOnClickListener(v -> select());
        layout.addView(select);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void select() {
        // Coordinates outside these ranges are refused the same way as text that is not a number,
        // and the screen stays open. The Google picker has no typed coordinates at all, since the
        // user picks a place on its map.
        Double latitude = number(lat, -90, 90);
        Double longitude = number(lng, -180, 180);
        if (latitude == null || longitude == null) {
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_ADDRESS, address.getText().toString().trim())
                .putExtra(PlacePicker.EXTRA_LAT, latitude)
                .putExtra(PlacePicker.EXTRA_LNG, longitude));
        finish();
    }

    private static Double number(EditText field, double min, double max) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (value >= min && value <= max) {
                return value;
            }
        } catch (NumberFormatException notANumber) {
            // marked below
        }
        field.setError("Enter a number from " + (int) min + " to " + (int) max);
        return null;
    }
}
