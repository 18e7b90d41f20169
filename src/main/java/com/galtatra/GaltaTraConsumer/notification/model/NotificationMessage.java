package com.galtatra.GaltaTraConsumer.notification.model;

/**
 * A push message as Gson reads it: the text to show and an optional image url.
 */
public class NotificationMessage {

    private String message;
    private String image;

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }
}
