package com.velraren.utils;

import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Form checks.
 */
public class ZValidation {

    /**
     * True when the view holds no text other than whitespace.
     */
    public static boolean isEmpty(TextView view) {
        return view.getText().toString().trim().isEmpty();
    }

    /**
     * Same as isEmpty, for edit fields.
     */
    public static boolean checkEmpty(EditText editText) {
        // An EditText is a TextView, so the same rule applies.
        return isEmpty(editText);
    }

    /**
     * Whether number is a valid phone number for the country calling code, given as "+974" or
     * "974". Throws NumberParseException when the text is not a phone number at all.
     */
    public static boolean validatePhone(String countryCode, String number) throws NumberParseException {
        String code = countryCode.trim();
        if (!code.startsWith("+")) {
            // parse gets no default region, so the number must start with "+" and the code. For
            // example "974" and "33123456" become "+97433123456".
            code = "+" + code;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = util.parse(code + number.trim(), null);
        return util.isValidNumber(phone);
    }
}
