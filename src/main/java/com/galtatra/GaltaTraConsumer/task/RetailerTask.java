/*
 * Fetches the retailers for a product or category and reports them to a RetailerListener.
 * fetchRetailer reports a no-network failure at once when there is no connection and sends
 * nothing. Otherwise it posts the model's id, type and sub-category name together with the saved
 * locality, using the application's stored LoginModel as the session. The handler turns a SUCCESS
 * answer into RetailerModel objects and treats FAILURE and ERROR_ANSWER alike as a generic server
 * error.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.RetailerListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the retailers of a product, or of a category when the model's type is "sub_category".
 */
public class RetailerTask {

    private final Context context;
    private final RetailerListener retailerListener;
    private final ProductModel productModel;

    public RetailerTask(Context context, RetailerListener retailerListener, ProductModel productModel) {
        this.context = context;
        this.retailerListener = retailerListener;
        this.productModel = productModel;
    }

    public void fetchRetailer() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            retailerListener.onRetailerFetchFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // Created on the thread calling fetchRetailer, so that thread needs a looper and receives
        // every listener callback.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START:
                        retailerListener.onRetailerFetchStart();
                        break;
                    case HttpConnection.SUCCESS:
                        retailerListener.onRetailerFetchSuccess(getRetailers((String) message.obj));
                        break;
                    // A refused answer's own text is ignored here; both cases show the same server
                    // error string.
                    case HttpConnection.FAILURE:
                    case HttpConnection.ERROR_ANSWER: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        retailerListener.onRetailerFetchFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        HttpConnection httpConnect = new HttpConnection(networkHandler);
        httpConnect.post("https://backend.example//retailer/getRetailers.json", null, getRequestBody(), 7,
                Utils.getShopChatApplication(context).getLoginModel());
    }

    private List<RetailerModel> getRetailers(String response) {
        List<RetailerModel> retailerModels = new ArrayList<RetailerModel>();
        try {
            // The try wraps the whole loop, so an entry missing "id" or "shopName" ends parsing
            // there, and the retailers already read are kept. For example,
            // [{"id":"1","shopName":"A"},{"id":"2"}] yields only A. An answer that is not an array
            // yields an empty list, which still goes to onRetailerFetchSuccess.
            JSONArray jsonArray = new JSONArray(response);
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                JSONObject jsonObject = jsonArray.getJSONObject(ii);
                RetailerModel retailerModel = new RetailerModel();
                retailerModel.setId(jsonObject.getString("id"));
                retailerModel.setShopName(jsonObject.getString("shopName"));
                // Address and mobile are optional: a missing field becomes "" instead of stopping
                // the parse.
                retailerModel.setAddress(jsonObject.optString("address"));
                retailerModel.setMobile(jsonObject.optString("mobile"));
                retailerModels.add(retailerModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retailerModels;
    }

    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put drops a key given a null value, so a null product id, type, sub-category name or
            // locality is left out of the body.
            jsonObject.put("productId", productModel.getProductId());
            jsonObject.put("type", productModel.getProductType());
            jsonObject.put("productSubCategoryName", productModel.getProductTypeName());
            // The locality comes from the persisted "location_preference" value, so a location
            // must have been saved before the list reflects it.
            jsonObject.put("locality", Utils.getPersistenceData(context, "location_preference"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
