/*
 * Fetches the product category list for the signed-in session and reports it to a
 * CategoryListener. fetchCategory reports a no-network failure at once when there is no connection
 * and sends nothing. Otherwise it posts an empty JSON object with the application's stored
 * LoginModel, which AuthenticationTask sets on a successful sign-in. The handler turns a SUCCESS
 * answer into CategoryModel objects and treats FAILURE and ERROR_ANSWER alike as one generic
 * server error.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.CategoryListener;
import com.galtatra.GaltaTraConsumer.models.CategoryModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the product categories of the signed-in session.
 */
public class CategoryTask {

    private final Context context;
    private final CategoryListener categoryListener;

    public CategoryTask(Context context, CategoryListener categoryListener) {
        this.context = context;
        this.categoryListener = categoryListener;
    }

    public void fetchCategory() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            categoryListener.onCategoryFetchFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // Bound to the calling thread's looper, so that thread receives the connection's messages
        // and runs every listener callback.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START:
                        categoryListener.onCategoryFetchStart();
                        break;
                    case HttpConnection.SUCCESS:
                        categoryListener.onCategoryFetchSuccess(getCategories((String) message.obj));
                        break;
                    // Unlike sign-in, a refused answer's own text is not read; both cases show the
                    // same server error string.
                    case HttpConnection.FAILURE:
                    case HttpConnection.ERROR_ANSWER: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        categoryListener.onCategoryFetchFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        HttpConnection httpConnect = new HttpConnection(networkHandler);
        httpConnect.post("https://backend.example//product/getCategories.json", null, "{}", 7,
                Utils.getShopChatApplication(context).getLoginModel());
    }

    /**
     * An answer that is not a JSON array of categories reads as no categories.
     */
    private List<CategoryModel> getCategories(String response) {
        List<CategoryModel> categoryModels = new ArrayList<CategoryModel>();
        // The try wraps the whole loop, so an entry missing "id" or "name" stops parsing there,
        // and the categories read before it are kept. For example,
        // [{"id":"1","name":"Tea"},{"id":"2"}] yields only Tea. An object or other non-array
        // answer yields an empty list, still reported through onCategoryFetchSuccess.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                JSONObject jsonObject = jsonArray.getJSONObject(ii);
                // getString turns a number into text, so "id":3 becomes "3".
                categoryModels.add(new CategoryModel(jsonObject.getString("id"), jsonObject.getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryModels;
    }
}
