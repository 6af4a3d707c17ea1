// Stand-in for the mukesh country picker (com.mukesh.countrypicker): the library is not served by
// the registry.
package com.mukesh.countrypicker.interfaces;

/**
 * Told which country the user picked in a CountryPicker.
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
