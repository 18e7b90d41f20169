/*
 * Starts a chat discussion on the server from the chat board entries held by the application
 * object. sendChat checks connectivity, then posts a JSON body. The topic, product id,
 * sub-category and type come from the first entry, and the retailer ids come from every retailer
 * entry. HttpConnection reports back through a Handler, which turns start, success and failure
 * messages into ChatBoardListener calls. The shared entry list must be filled before sendChat is
 * called.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.ChatBoardListener;
import com.galtatra.GaltaTraConsumer.models.ChatBoardModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDiscussionTask {
    private Context context;
    private ChatBoardListener chatBoardListener;
    private HttpConnection httpConnect;
    private String message;
    private RetailerModel retailerModel;
    private ProductModel productModel;

    public CreateDiscussionTask(Context context, ChatBoardListener boardListener) {
        this.context = context;
        this.chatBoardListener = boardListener;
    }

    /**
     * Without a connection, the failure callback runs synchronously and nothing is sent.
     */
    public void sendChat() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel error=new ErrorModel();
            error.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            error.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            chatBoardListener.onSendChatFailure(error);
        } else {
            initNetworkTask();
        }
    }

    @SuppressLint("HandlerLeak")
    private void initNetworkTask() {
        // Bound to the Looper of the thread that calls sendChat; all callbacks below run on that
        // thread.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Forwards the connection's start notice so the caller learns the request has
                    // begun.
                    case HttpConnection.START:
                        chatBoardListener.onSendChatStart();
                        break;
                    // onFailure
                    case HttpConnection.FAILURE:
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        chatBoardListener.onSendChatFailure(errorModel);
                        break;
                    // onSuccess
                    case HttpConnection.SUCCESS:
                        // Success passes no data to the listener; any response body in the message
                        // is not read.
                        chatBoardListener.onSendChatSuccess();
                        break;
                    // An error answer from the server is reported the same way as a transport
                    // failure.
                    case HttpConnection.ERROR_ANSWER:
                        ErrorModel errorModel1 = new ErrorModel();
                        errorModel1.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel1.setErrorMessage(context.getResources().getString(R.string.error_server));
                        chatBoardListener.onSendChatFailure(errorModel1);
                        break;

                    default:
                        break;
                }
            }
        };
        httpConnect = new HttpConnection(mHandler);
        LoginModel loginModel=((GaltaTraApplication)context.getApplicationContext()).getLoginModel();
        httpConnect.post("https://api.example//v2/useroperation/createDiscussion.json", null, getRequestBody(), 7,loginModel);
    }

    /**
     * Each getter reads the shared list again, so every field reflects the list as it is when the
     * body is built. The first entry must exist and, for every field except the topic, carry a
     * product model. Otherwise the runtime exception is not caught by the JSONException handler
     * and escapes sendChat.
     */
    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("discussionTopic", getMessage());
            jsonObject.put("retailerIds", getRetailerIds());
            jsonObject.put("productId",getProductId());
            jsonObject.put("productSubCatName",getProductCategory());
            jsonObject.put("type",getProductType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Joins the ids of entries that are not from the customer and have a retailer model, each
     * followed by a comma. Retailers 4 and 9 give "4,9,", and no retailers give an empty string.
     */
    private String getRetailerIds() {
        List<ChatBoardModel> chatBoardModels = Utils.getShopChatApplication(context).getChatBoardModels();
        StringBuilder retailerIds = new StringBuilder();
        for (ChatBoardModel model: chatBoardModels) {
            if(!model.isCustomer()) {
                RetailerModel retailerModel=model.getRetailerModel();
                if (retailerModel != null) {
                    retailerIds.append(retailerModel.getId());
                    retailerIds.append(",");
                }
            }
        }
        return retailerIds.toString();
    }

    private String getProductId(){
        List<ChatBoardModel> chatBoardModels = Utils.getShopChatApplication(context).getChatBoardModels();
        // The product id is taken from the first entry only.
        ChatBoardModel model=chatBoardModels.get(0);
        ProductModel productModel=model.getProductModel();
        return productModel.getProductId();
    }

    /**
     * The discussion topic is the chat content of the first entry.
     */
    private String getMessage(){
        List<ChatBoardModel> chatBoardModels = Utils.getShopChatApplication(context).getChatBoardModels();
        ChatBoardModel model=chatBoardModels.get(0);
        return model.getChatContent();
    }

    /**
     * Sent as productSubCatName, though it is read from the product's type name.
     */
    private String getProductCategory(){
        List<ChatBoardModel> chatBoardModels = Utils.getShopChatApplication(context).getChatBoardModels();
        ChatBoardModel model=chatBoardModels.get(0);
        ProductModel productModel=model.getProductModel();
        return productModel.getProductTypeName();
    }


    private String getProductType(){
        List<ChatBoardModel> chatBoardModels = Utils.getShopChatApplication(context).getChatBoardModels();
        ChatBoardModel model=chatBoardModels.get(0);
        ProductModel productModel=model.getProductModel();
        return productModel.getProductType();
    }

}
