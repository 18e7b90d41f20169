/*
 * Creates an account by posting the name, phone number and password as JSON and reports the
 * outcome to a RegistrationListener. With no connection, register reports a no-network failure at
 * once and sends nothing. Otherwise the handler maps START and SUCCESS to their callbacks and
 * FAILURE to a generic server error. It maps ERROR_ANSWER to a bad-request error carrying the
 * server's "error" text. Success only calls the listener and stores nothing, so the phone number
 * must be passed on to OTPVerificationTask by the caller.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.RegistrationListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user; the server then sends an OTP to verify the phone number.
 */
public class RegistrationTask {

    private final Context context;
    private final RegistrationListener registrationListener;
    private final String name, phone, password;

    public RegistrationTask(Context context, RegistrationListener registrationListener, String name,
                            String phone, String password) {
        this.context = context;
        this.registrationListener = registrationListener;
        this.name = name;
        this.phone = phone;
        this.password = password;
    }

    public void register() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            registrationListener.onRegistrationFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // Bound to the looper of the thread calling register, which must have one; the listener
        // callbacks run on that thread.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START:
                        registrationListener.onRegistrationStart();
                        break;
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        registrationListener.onRegistrationFailure(errorModel);
                        break;
                    }
                    case HttpConnection.SUCCESS:
                        registrationListener.onRegistrationSuccess();
                        break;
                    case HttpConnection.ERROR_ANSWER: {
                        // A refused registration, such as a number the server rejects, keeps the
                        // server's own reason as the message. That message is "" when the answer
                        // lacks an "error" field or is not JSON.
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_BAD_REQUEST);
                        errorModel.setErrorMessage(AuthenticationTask.readField((String) message.obj, "error"));
                        registrationListener.onRegistrationFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        HttpConnection httpConnect = new HttpConnection(networkHandler);
        // A fresh LoginModel goes with this request, not the application's stored session.
        httpConnect.post("https://backend.example//user/register.json", null, getRequestBody(), 7, new LoginModel());
    }

    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The phone number is sent as "username", the same key the sign-in and OTP requests
            // use for it. put removes a key given a null value, so a null field is left out rather
            // than failing.
            jsonObject.put("name", name);
            jsonObject.put("username", phone);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
