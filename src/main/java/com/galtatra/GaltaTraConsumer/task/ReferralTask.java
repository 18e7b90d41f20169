/*
 * Submits a referral code to the server and reports the outcome through a ReferralListener.
 * sendReferral checks connectivity first and fails at once with a no-network error. Otherwise it
 * builds a JSON body from the code, posts it with the application's login model, and receives
 * HttpConnection results as Handler messages. Each message becomes a start, success or typed
 * ErrorModel callback, with error types for no network, server, referral and bad request.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.ReferralListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Constants;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to apply referral code
 */
public class ReferralTask {

    private Context context;
    /**
     * Compared case-insensitively against both the response "message" field and the parsed result,
     * so "Success" also counts.
     */
    private final String SUCCESS = "success";
    private ReferralListener referralListener;
    private String referralCode;

    public ReferralTask(Context context, ReferralListener referralListener, String referralCode) {
        this.context = context;
        this.referralListener = referralListener;
        this.referralCode = referralCode;
    }

    /**
     * When offline, the listener gets onReferralSendFailure synchronously and no request is made,
     * so onReferralSendStart is not called in that case.
     */
    public void sendReferral() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            referralListener.onReferralSendFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {


        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one; the callbacks below then run on that thread.
        Handler networkHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                switch (message.what) {

                    case HttpConnection.START: {
                        referralListener.onReferralSendStart();
                    }
                    break;
                    case HttpConnection.FAILURE: {
                       /* Server error */
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        referralListener.onReferralSendFailure(errorModel);
                    }
                    break;

                    case HttpConnection.SUCCESS: {
                        // Assumes the success payload is the response body as a String.
                        String jsonString = (String) message.obj;
                        // A null result from an unparseable body fails the equality check and is
                        // reported as a referral error with a null message.
                        String referralResponse = getReferralResult(jsonString);
                        if (SUCCESS.equalsIgnoreCase(referralResponse)) {
                            referralListener.onReferralSendSuccess();
                        } else {

                            ErrorModel errorModel = new ErrorModel();
                            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_REFERRAL);
                            errorModel.setErrorMessage(referralResponse);
                            referralListener.onReferralSendFailure(errorModel);
                        }
                    }
                    break;

                    // A bad request is shown to the user with the referral_code_not_applied text.
                    case HttpConnection.ERROR_ANSWER: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_BAD_REQUEST);
                        errorModel.setErrorMessage(context.getString(R.string.referral_code_not_applied));
                        referralListener.onReferralSendFailure(errorModel);
                    }
                    break;
                }
            }
        };
        HttpConnection httpConnect = new HttpConnection(networkHandler);
        String request = getRequest();
        String url = "https://api-dev.example/" + Constants.REFERRAL_URL;
        // The application context must be a GaltaTraApplication, or this cast throws
        // ClassCastException.
        LoginModel loginModel = ((GaltaTraApplication) context.getApplicationContext()).getLoginModel();
        httpConnect.post(url, null, request, 9, loginModel);

    }

    /**
     * Returns "success" when message equals it ignoring case, else the error field's text, e.g.
     * {"message":"fail","error":"Invalid code"} gives "Invalid code". Both keys must be present:
     * getString throws JSONException when either is missing, even on success, and the method then
     * returns null.
     */
    private String getReferralResult(String response) {

        String result = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            String msg = jsonObj.getString("message");
            String error = jsonObj.getString("error");
            if (msg.equalsIgnoreCase(SUCCESS)) {
                result = SUCCESS;
            } else {
                result = error;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Builds a one-field body such as {"referalCode":"ABC123"}, with the key spelled exactly as
     * sent. If referralCode is null, JSONObject.put removes the key, so the body is {}.
     */
    private String getRequest() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("referalCode", referralCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
