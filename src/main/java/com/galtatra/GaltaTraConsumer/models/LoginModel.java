package com.galtatra.GaltaTraConsumer.models;

/**
 * The session cookie of the signed-in user, sent with every request that needs a session.
 */
public class LoginModel {

    private String cookieName;
    private String cookieValue;

    public String getCookieName() {
        return cookieName;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    public String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }
}
