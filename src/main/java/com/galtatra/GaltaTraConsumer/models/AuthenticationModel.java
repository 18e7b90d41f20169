package com.galtatra.GaltaTraConsumer.models;

/**
 * The phone number and password typed on the sign-in screen.
 */
public class AuthenticationModel {

    private String userId;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
