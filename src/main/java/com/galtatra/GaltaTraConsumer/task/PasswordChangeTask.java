/*
 * Asks the backend to change a user's password and reports the outcome to a
 * PasswordChangeListener. The caller constructs the task with the username and the old and new
 * passwords, then calls initPasswordChange. That method checks connectivity and either fails at
 * once or posts a JSON body. A Handler turns the connection's start, success and failure messages
 * into listener calls, and a success carries no data.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.PasswordChangeListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeTask {

    private Context context;
    private HttpConnection httpConnect;
    private PasswordChangeListener passwordChangeListener;
    private String username, oldPassword, newPassword;

    public PasswordChangeTask(Context context, PasswordChangeListener
            passwordChangeListener, String username, String oldPassword, String newPassword) {
        this.context = context;
        this.passwordChangeListener = passwordChangeListener;
        // A null old password is stored as an empty string so the body still carries an
        // "oldpassword" key; a null username or new password is not replaced and org.json's put
        // leaves that key out of the body.
        if (oldPassword == null) {
            this.oldPassword = "";
        } else {
            this.oldPassword = oldPassword;
        }

        this.newPassword = newPassword;
        this.username = username;
    }

    /**
     * Entry point; without connectivity the listener gets a no-network ErrorModel at once on the
     * calling thread and nothing is sent.
     */
    public void initPasswordChange() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));

            passwordChangeListener.onPasswordChangeFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }
    private void initNetworkTask() {
        // Built without a Looper, so it binds to the thread that calls initPasswordChange, and
        // every listener callback arrives on that thread.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // FAILURE is reported as a generic server error, unlike ERROR_ANSWER, which is a
                    // bad request with the password-change message.
                    case HttpConnection.FAILURE:
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R
                                .string.error_server));
                        passwordChangeListener.onPasswordChangeFailure(errorModel);
                        break;
                    case HttpConnection.START:
                        passwordChangeListener.onPasswordChangeStart();
                        break;

                    case HttpConnection.SUCCESS:
                        // The response body is not read; reaching SUCCESS is enough to report the
                        // change as done.
                        passwordChangeListener.onPasswordChangeSuccess();
                        break;
                    case HttpConnection.ERROR_ANSWER:
                        ErrorModel errorModel2 = new ErrorModel();
                        errorModel2.setErrorType(ErrorModel.Error.ERROR_TYPE_BAD_REQUEST);
                        errorModel2.setErrorMessage(context.getString(R.string.password_change_error));
                        passwordChangeListener.onPasswordChangeFailure(errorModel2);
                        break;
                }
            }
        };
        httpConnect = new HttpConnection(networkHandler);
        // A newly constructed LoginModel is passed, not the one stored by the application.
        httpConnect.post("https://backend.example//user/changepassword.json",
                null, getRequest(), 7, new LoginModel());
    }

    /**
     * Reads the "error" string from a JSON error body; the result is null when the body is not
     * valid JSON or has no "error" key.
     */
    private String getMessage(String jsonUnsuccessResponse) {

        String response = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonUnsuccessResponse);
            response = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds the body with the lower-case keys "username", "oldpassword" and "newpassword"; on a
     * JSONException the partly filled object is still serialized.
     */
    private String getRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("oldpassword", oldPassword);
            jsonObject.put("newpassword", newPassword);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
