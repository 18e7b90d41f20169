/*
 * Holds the outcome of a failed request, set through its setters: one of six failure kinds and a
 * message to show. Both stay null until they are set.
 */
package com.galtatra.GaltaTraConsumer.models;

/**
 * Why a request failed: the kind of failure and the message to show.
 */
public class ErrorModel {

    public enum Error {
        ERROR_TYPE_NO_NETWORK, ERROR_TYPE_SERVER, ERROR_TYPE_BAD_REQUEST, ERROR_TYPE_REFERRAL,
        ERROR_TYPE_UNAUTHORIZED, ERROR_TYPE_NO_DATA_FOUND
    }

    private Error errorType;
    private String errorMessage;

    public Error getErrorType() {
        return errorType;
    }

    public void setErrorType(Error errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
