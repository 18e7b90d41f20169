/*
 * Signs a user in by posting the user id and password as JSON and turning the messages
 * HttpConnection posts to a Handler into AuthenticationListener calls. authenticate checks
 * connectivity first. Without a connection it reports a no-network failure at once, sends nothing
 * and never calls the start callback. Otherwise the handler maps START to the start callback and
 * SUCCESS to storing the session, phone number and name before reporting success. It maps FAILURE
 * to a generic server error and ERROR_ANSWER to an unauthorized error. readField is also used by
 * the OTP and registration tasks to read a server's reason.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.AuthenticationListener;
import com.galtatra.GaltaTraConsumer.models.AuthenticationModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in. On success the session goes to the application, and the phone number and the
 * name the server knows are stored for the chat screens.
 */
public class AuthenticationTask {

    private final Context context;
    private final AuthenticationListener authenticationListener;
    private final AuthenticationModel authenticationModel;

    public AuthenticationTask(Context context, AuthenticationListener authenticationListener,
                              AuthenticationModel authenticationModel) {
        this.context = context;
        this.authenticationListener = authenticationListener;
        this.authenticationModel = authenticationModel;
    }

    public void authenticate() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            authenticationListener.onAuthenticationFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // This same instance is handed to post and then stored as the application's session on
        // SUCCESS. So whatever the connection records in it is what CategoryTask and RetailerTask
        // pass to their own requests later.
        final LoginModel loginModel = new LoginModel();
        // Handler() binds to the looper of the thread that calls authenticate, so that thread must
        // have one, and each listener call below runs on it.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START:
                        authenticationListener.onAuthenticationStart();
                        break;
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        authenticationListener.onAuthenticationFailure(errorModel);
                        break;
                    }
                    case HttpConnection.SUCCESS:
                        Utils.getShopChatApplication(context).setLoginModel(loginModel);
                        // The phone number stored is the user id that was sent, not a value from
                        // the answer. The name is the answer's "name" field, or "" when that field
                        // is missing or the answer is not JSON.
                        Utils.setPersistenceData(context, "registered_phone_preference", authenticationModel.getUserId());
                        Utils.setPersistenceData(context, "registered_name_preference", readField((String) message.obj, "name"));
                        authenticationListener.onAuthenticationSuccess();
                        break;
                    case HttpConnection.ERROR_ANSWER: {
                        // A refused sign-in carries the server's reason, which the screen tells apart.
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_UNAUTHORIZED);
                        // An answer without an "error" field gives an empty message here.
                        errorModel.setErrorMessage(readField((String) message.obj, "error"));
                        authenticationListener.onAuthenticationFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        HttpConnection httpConnect = new HttpConnection(networkHandler);
        httpConnect.post("https://backend.example//user/login.json", null, getRequestBody(), 7, loginModel);
    }

    /**
     * The named text field of a JSON answer, or "" when the answer has none.
     */
    static String readField(String json, String key) {
        try {
            // For example, {"error":"Wrong password"} with key "error" gives "Wrong password".
            // optString turns a non-text value into text, so {"name":5} gives "5".
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            // An answer that is not a JSON object, such as an HTML page, reads as "".
            return "";
        }
    }

    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put removes a key when given a null value, so a null user id or password leaves that
            // field out of the body instead of failing.
            jsonObject.put("username", authenticationModel.getUserId());
            jsonObject.put("password", authenticationModel.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
