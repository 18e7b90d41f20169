/*
 * Requests a fresh OTP for one phone number by posting {"username": phone} and reports the outcome
 * to an OTPReGenerateListener. With no connection, regenerateOTP reports a no-network failure at
 * once and sends nothing. Otherwise the handler maps START and SUCCESS to their callbacks and
 * FAILURE to a generic server error. It maps ERROR_ANSWER to a bad-request error that carries the
 * server's "error" text, read through AuthenticationTask.readField.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.OTPReGenerateListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a new OTP for a phone number; the earlier one stops working.
 */
public class OTPReGenerateTask {

    private final Context context;
    private final OTPReGenerateListener otpReGenerateListener;
    private final String phone;

    public OTPReGenerateTask(Context context, OTPReGenerateListener otpReGenerateListener, String phone) {
        this.context = context;
        this.otpReGenerateListener = otpReGenerateListener;
        this.phone = phone;
    }

    public void regenerateOTP() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            otpReGenerateListener.onOTPGenerateFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // Created on the thread that calls regenerateOTP, which must have a looper; the listener
        // callbacks run on that thread.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START:
                        otpReGenerateListener.onOTPGenerateStart();
                        break;
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        otpReGenerateListener.onOTPGenerateFailure(errorModel);
                        break;
                    }
                    case HttpConnection.SUCCESS:
                        otpReGenerateListener.onOTPGenerateSuccess();
                        break;
                    case HttpConnection.ERROR_ANSWER: {
                        // The message is the server's reason, or empty when the answer has no
                        // "error" field or is not JSON, since readField returns "" in both cases.
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_BAD_REQUEST);
                        errorModel.setErrorMessage(AuthenticationTask.readField((String) message.obj, "error"));
                        otpReGenerateListener.onOTPGenerateFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        HttpConnection httpConnect = new HttpConnection(networkHandler);
        // Passes a new LoginModel rather than the application's stored session, unlike the
        // category and retailer fetches.
        httpConnect.post("https://backend.example//user/regenerateOTP.json", null, getRequestBody(), 7, new LoginModel());
    }

    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null phone leaves the key out, because put removes a key given a null value, and
            // the body is then {}.
            jsonObject.put("username", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
