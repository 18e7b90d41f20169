/*
 * Posts a chat message to the backend and reports progress to a QAPostListener. The isInbox flag
 * is fixed at construction and decides both the endpoint and the body. When true, it sends a
 * message within the discussion named by discussionid. When false, it opens a new discussion
 * addressed to the retailers held by the application object. postChat checks connectivity, then
 * initNetworkTask picks the path, builds the body with getRequestBody and posts it through
 * HttpConnection, whose Handler messages become start, success and failure callbacks.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.QAPostListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QAPostTask {
    private HttpConnection httpConnect;
    private Context context;
    private final boolean isInbox;
    private QAPostListener qaPostListener;
    private QAModel qaModel;

    public QAPostTask(Context context, QAModel qaModel, boolean isInbox,
                      QAPostListener qaPostListener) {
        this.context = context;
        this.qaModel = qaModel;
        this.isInbox = isInbox;
        this.qaPostListener = qaPostListener;
    }

    /**
     * With no usable connection the listener gets onQAPostFailure immediately and nothing is sent.
     * Otherwise every callback arrives later through the handler.
     */
    public void postChat() {

        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(
                    R.string.error_no_network));
            qaPostListener.onQAPostFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // No Looper is passed, so the Handler is bound to the calling thread's Looper. postChat
        // must therefore be called from a thread that has one.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START: {
                        qaPostListener.onQAPostStart();
                        break;
                    }
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(
                                R.string.error_server));
                        qaPostListener.onQAPostFailure(errorModel);
                        break;
                    }
                    // Success carries no data to the listener, and the response body is not read.
                    case HttpConnection.SUCCESS: {
                        qaPostListener.onQAPostSuccess();
                        break;
                    }
                    case HttpConnection.ERROR_ANSWER: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(
                                R.string.error_server));
                        qaPostListener.onQAPostFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        httpConnect = new HttpConnection(
                networkHandler);
        String path;
        // The same flag is checked again in getRequestBody, so path and body always match.
        // createMessage goes with the message fields, and createDiscussion goes with the
        // discussion fields.
        if (isInbox) {
            path = "/v2/useroperation/createMessage.json";
        } else {
            path = "/v2/useroperation/createDiscussion.json";
        }
        String chatSubmitUrl = "https://backend.example/" + path;
        LoginModel loginModel = ((GaltaTraApplication) context.getApplicationContext()).getLoginModel();
        httpConnect.post(chatSubmitUrl, null, getRequestBody(), 7, loginModel);
    }

    /**
     * Inbox case: a QAModel's discussion id, text, retailer id, previous message id and buy-now
     * flag become discussionid, messageText, touserID, previousMessageId and buyNow. Otherwise the
     * text becomes discussionTopic, and retailerIds comes from getRetailerIds rather than from the
     * model. As with any JSONObject.put, a null value leaves its key out.
     */
    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (isInbox) {
                jsonObject.put("discussionid", qaModel.getDiscussionId());
                jsonObject.put("messageText", qaModel.getQaText());
                jsonObject.put("touserID", qaModel.getRetailerId());
                jsonObject.put("previousMessageId", qaModel.getPrevMessageId());
                jsonObject.put("buyNow", qaModel.getIsBuyNow());
            } else {
                jsonObject.put("discussionTopic", getMessage());
                jsonObject.put("retailerIds", getRetailerIds());
                jsonObject.put("productId", getProductId());
                jsonObject.put("type", qaModel.getQaProductType());
                jsonObject.put("productSubCatName", getProductCategory());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private String getProductId() {
        return qaModel.getProductId();
    }

    private String getProductCategory() {
        return qaModel.getProductCategory();
    }

    /**
     * Joins, with commas, the ids of the application-wide retailer list, not anything stored in
     * qaModel. count advances for every entry, including null ones, which add no id. A comma
     * follows a non-null id unless it sits in the last position. For ids A, B, C the result is
     * "A,B,C", and an empty list gives "".
     */
    private String getRetailerIds() {
        List<RetailerModel> selectedRetailerList = ((GaltaTraApplication) context.getApplicationContext()).getRetailerList();
        StringBuilder retailerBuilder = new StringBuilder();
        int count = 0;
        for (RetailerModel retailerModel : selectedRetailerList) {
            count++;
            if (retailerModel != null) {
                retailerBuilder.append(retailerModel.getId());
                if (count < selectedRetailerList.size()) {
                    retailerBuilder.append(",");
                }
            }
        }
        return retailerBuilder.toString();
    }

    private String getMessage() {
        return qaModel.getQaText();
    }
}
