package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user as the server sends it. Utils stores it as JSON, with the locally chosen
 * myAddress, which the server never sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String email;

    private String phone;

    private String token;

    private String image;

    /**
     * Wallet balance as text; callers pass it to Double.valueOf.
     */
    private String wallet;

    /**
     * The saved addresses as the server lists them. Null when the key is absent.
     */
    private List<AddressVO> address;

    /**
     * The delivery address chosen in the app; set locally, not by the server.
     */
    private AddressVO myAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public String getImage() {
        return image;
    }

    /**
     * Null when the key is absent. Double.valueOf then throws NullPointerException, and
     * non-numeric text throws NumberFormatException.
     */
    public String getWallet() {
        return wallet;
    }

    public List<AddressVO> getAddress() {
        return address;
    }

    public void setAddress(List<AddressVO> address) {
        this.address = address;
    }

    public AddressVO getMyAddress() {
        return myAddress;
    }

    /**
     * Jackson writes it through the getter when Utils stores the user, so it survives storage. A
     * user parsed straight from the server has it null.
     */
    public void setMyAddress(AddressVO myAddress) {
        this.myAddress = myAddress;
    }
}
