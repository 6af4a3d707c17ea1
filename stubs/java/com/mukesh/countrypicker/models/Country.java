// Stand-in for the mukesh country picker (com.mukesh.countrypicker): the library is not served by
// the registry.
package com.mukesh.countrypicker.models;

/**
 * One country: ISO 3166 code, display name, dial code ("+974") and flag drawable.
 */
public class Country {

    private final String code;
    private final String name;
    private final String dialCode;
    private final int flag;

    public Country(String code, String name, String dialCode, int flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }
}
