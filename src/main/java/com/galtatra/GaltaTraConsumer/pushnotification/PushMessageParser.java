/*
 * Pulls the "answerText" field out of a JSON push payload. Returns an empty string when the input
 * is null, is not valid JSON, or lacks that field.
 */
package com.galtatra.GaltaTraConsumer.pushnotification;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {

    public static String getMessage(String message){

        String parsedMessage = "";
        if (message != null) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                parsedMessage = jsonObject.getString("answerText");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return parsedMessage;
    }

}
