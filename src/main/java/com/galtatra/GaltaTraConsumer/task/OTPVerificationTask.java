/*
 * Checks the OTP a user typed for a phone number by posting {"username": phone, "otp": otp} and
 * reports the outcome to an OTPVerificationListener. verifyOTP reports a no-network failure
 * straight away when there is no connection, without a start callback and without sending
 * anything. Otherwise the handler maps START and SUCCESS to their callbacks and FAILURE to a
 * generic server error. It maps ERROR_ANSWER to a bad-request error whose message is the server's
 * "error" text, read through AuthenticationTask.readField.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.OTPVerificationListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a phone number with the OTP the server sent to it.
 */
public class OTPVerificationTask {

    private final Context context;
    private final OTPVerificationListener otpVerificationListener;
    private final String phone, otp;

    public OTPVerificationTask(Context context, OTPVerificationListener otpVerificationListener, String phone,
                               String otp) {
        this.context = context;
        this.otpVerificationListener = otpVerificationListener;
        this.phone = phone;
        this.otp = otp;
    }

    public void verifyOTP() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            otpVerificationListener.onOTPVerificationFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // Handler() uses the looper of the thread calling verifyOTP, so that thread must have one,
        // and each listener callback is delivered there.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START:
                        otpVerificationListener.onOTPVerificationStart();
                        break;
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        otpVerificationListener.onOTPVerificationFailure(errorModel);
                        break;
                    }
                    case HttpConnection.SUCCESS:
                        otpVerificationListener.onOTPVerificationSuccess();
                        break;
                    case HttpConnection.ERROR_ANSWER: {
                        // A wrong or expired code arrives here rather than as FAILURE, so the user
                        // sees the server's reason. If that reason is missing or the answer is not
                        // JSON, readField gives "".
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_BAD_REQUEST);
                        errorModel.setErrorMessage(AuthenticationTask.readField((String) message.obj, "error"));
                        otpVerificationListener.onOTPVerificationFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        HttpConnection httpConnect = new HttpConnection(networkHandler);
        // Sent with a new LoginModel instead of the session the application stores after sign-in.
        httpConnect.post("https://backend.example//user/verifyOTP.json", null, getRequestBody(), 7, new LoginModel());
    }

    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Either value being null drops its key from the body, since put removes a key given
            // null; for example, a null otp sends only {"username": phone}.
            jsonObject.put("username", phone);
            jsonObject.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
