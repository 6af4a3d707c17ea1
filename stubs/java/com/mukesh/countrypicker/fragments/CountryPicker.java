// Stand-in for the mukesh country picker (com.mukesh.countrypicker): the library is not served by
// the registry. Countries come from java.util.Locale and their dial codes from libphonenumber.
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.R;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Dialog with a search field over the list of countries; a tap on a country is passed to the
 * listener. The dialog stays open until the listener dismisses it.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialog_title";

    private CountryPickerListener listener;
    private EditText searchEditText;
    private final List<Country> allCountries = new ArrayList<>();
    private final List<Country> shownCountries = new ArrayList<>();

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /** The search field; null until the dialog has been shown. */
    public EditText getSearchEditText() {
        return searchEditText;
    }

    /**
     * The user's country: the mobile network's country, else the SIM's, else the default locale's.
     * Null when none of them names a country with a dial code.
     */
    public Country getUserCountryInfo(Context context) {
        String iso = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            iso = telephony.getNetworkCountryIso();
            if (iso == null || iso.isEmpty()) {
                iso = telephony.getSimCountryIso();
            }
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        for (Country country : loadCountries(context)) {
            if (country.getCode().equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, 0);

        String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            root.addView(titleView);
        }

        searchEditText = new EditText(context);
        searchEditText.setHint("Search...");
        searchEditText.setSingleLine(true);
        root.addView(searchEditText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        allCountries.clear();
        allCountries.addAll(loadCountries(context));
        // Each row here is plain text, the name followed by the dial code, with no flag image,
        // unlike the library, whose list shows each country's flag beside its name.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        filter("", adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), adapter);
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                Country country = shownCountries.get(position);
                listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(),
                        country.getFlag());
            }
        });
        return root;
    }

    /** Shows the countries whose name contains the query, ignoring case. */
    private void filter(String query, ArrayAdapter<String> adapter) {
        String needle = query.trim().toLowerCase(Locale.getDefault());
        shownCountries.clear();
        List<String> labels = new ArrayList<>();
        for (Country country : allCountries) {
            if (country.getName().toLowerCase(Locale.getDefault()).contains(needle)) {
                shownCountries.add(country);
                labels.add(country.getName() + " (" + country.getDialCode() + ")");
            }
        }
        adapter.clear();
        adapter.addAll(labels);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every ISO country that has a calling code, sorted by name. Every country shows the same
     * placeholder flag (stubs/res); no flag art ships.
     */
    private static List<Country> loadCountries(Context context) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Set<String> regions = phoneUtil.getSupportedRegions();
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            if (!regions.contains(code)) {
                continue;
            }
            int callingCode = phoneUtil.getCountryCodeForRegion(code);
            String name = new Locale("", code).getDisplayCountry();
            countries.add(new Country(code, name, "+" + callingCode, R.drawable.flag_placeholder));
        }
        Collections.sort(countries, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return countries;
    }
}
