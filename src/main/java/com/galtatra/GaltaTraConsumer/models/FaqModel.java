package com.galtatra.GaltaTraConsumer.models;

/**
 * One ready-made question of the FAQ dialog.
 */
public class FaqModel {

    private final String content;

    public FaqModel(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
