/*
 * Sends a push registration token to the backend and reports progress to a PushTokenRegListener.
 * registerToken checks connectivity and either fails at once with a no-network error or hands the
 * token to initNetworkTask. That method wraps the token in a JSON body and posts it via
 * HttpConnection. Results come back as Handler messages, and START and both kinds of server error
 * are forwarded to the listener.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.PushTokenRegListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTokenRegTask {

    private HttpConnection httpConnect;
    private Context context;
    private PushTokenRegListener pushTokenRegListener;

    public PushTokenRegTask(Context context, PushTokenRegListener pushTokenRegListener) {
        this.context = context;
        this.pushTokenRegListener = pushTokenRegListener;
    }

    /**
     * A failed connectivity check calls onPushTokenRegFailure directly on the calling thread. No
     * start callback comes first and no request is sent.
     */
    public void registerToken(
            String pushRegToken) {

        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(
                    R.string.error_no_network));
            pushTokenRegListener.onPushTokenRegFailure(errorModel);
        } else {
            initNetworkTask(pushRegToken);
        }
    }

    private void initNetworkTask(String pushRegToken) {
        // The no-argument Handler is tied to the Looper of the thread that calls registerToken.
        // That thread therefore needs a Looper, and the listener callbacks run on it.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START: {
                        pushTokenRegListener.onPushTokenRegStart();
                        break;
                    }
                    // FAILURE and ERROR_ANSWER both map to the same server error type and the same
                    // message text.
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(
                                R.string.error_server));
                        pushTokenRegListener.onPushTokenRegFailure(errorModel);
                        break;
                    }
                    case HttpConnection.SUCCESS: {
                        break;
                    }
                    case HttpConnection.ERROR_ANSWER: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(
                                R.string.error_server));
                        pushTokenRegListener.onPushTokenRegFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        httpConnect = new HttpConnection(
                networkHandler);
        // The login model is fetched from the application object at send time and passed to post
        // along with the request body.
        LoginModel loginModel = ((GaltaTraApplication) context
                .getApplicationContext()).getLoginModel();
        httpConnect.post("https://backend.example//useroperation/registerClientToken.json", null,
                getRequestBody(pushRegToken), 7,
                loginModel);
    }

    /**
     * Produces a one-field body, {"clientoken": token}. A null token drops the key, because
     * Android's JSONObject.put removes a mapping when given null.
     */
    private String getRequestBody(String pushRegToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientoken", pushRegToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
