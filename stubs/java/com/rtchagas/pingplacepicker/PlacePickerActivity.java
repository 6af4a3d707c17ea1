// Stand-in for rtchagas' Ping Place Picker (com.rtchagas.pingplacepicker): the library is not
// served by the registry, and its map and place search need Google Play services and Google's
// servers. The user confirms the place on a plain form instead (PlacePickerActivity).
package com.rtchagas.pingplacepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the starting latitude and longitude, which the user may change, and a name field. "Select
 * this location" returns RESULT_OK with the place; back returns RESULT_CANCELED.
 */
public class PlacePickerActivity extends Activity {

    private EditText etName;
    private EditText etLatitude;
    private EditText etLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select location");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        etName = addField(form, "Name", InputType.TYPE_CLASS_TEXT);
        etLatitude = addField(form, "Latitude", decimal);
        etLongitude = addField(form, "Longitude", decimal);

        Intent intent = getIntent();
        if (intent.hasExtra(PingPlacePicker.EXTRA_LATITUDE) && intent.hasExtra(PingPlacePicker.EXTRA_LONGITUDE)) {
            etLatitude.setText(String.valueOf(intent.getDoubleExtra(PingPlacePicker.EXTRA_LATITUDE, 0)));
            etLongitude.setText(String.valueOf(intent.getDoubleExtra(PingPlacePicker.EXTRA_LONGITUDE, 0)));
        }

        Button select = new Button(this);
        select.setText("Select this location");
        select.setOnClickListener(v -> selectPlace());
        form.addView(select, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText addField(LinearLayout form, String label, int inputType) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        form.addView(labelView);
        EditText field = new EditText(this);
        field.setInputType(inputType);
        field.setSingleLine(true);
        form.addView(field, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * Returns the place when latitude is a number in [-90, 90] and longitude in [-180, 180]; a
     * blank name becomes "latitude, longitude".
     */
    private void selectPlace() {
        double latitude = readCoordinate(etLatitude, 90);
        double longitude = readCoordinate(etLongitude, 180);
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            name = latitude + ", " + longitude;
        }
        Intent result = new Intent();
        result.putExtra(PingPlacePicker.EXTRA_NAME, name);
        result.putExtra(PingPlacePicker.EXTRA_LATITUDE, latitude);
        result.putExtra(PingPlacePicker.EXTRA_LONGITUDE, longitude);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The field's value, or NaN (with an error shown on the field) when it is not in range. */
    private double readCoordinate(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (value >= -limit && value <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // shown below
        }
        field.setError("Enter a number from " + (int) -limit + " to " + (int) limit);
        return Double.NaN;
    }
}
