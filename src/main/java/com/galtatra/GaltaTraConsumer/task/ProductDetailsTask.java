/*
 * Fetches the details of one product from the backend and reports the outcome to a
 * ProductDetailsListener. The constructor copies the product's id and type name.
 * fetchProductDetails checks connectivity and either fails at once with a no-network error or
 * calls initNetworkTask, which builds a JSON body with getRequestBody and posts it through
 * HttpConnection. HttpConnection reports progress as Handler messages, and the handler turns
 * START, SUCCESS, FAILURE and ERROR_ANSWER into the listener's start, success and failure
 * callbacks. On success the raw response string is handed on without parsing.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.ProductDetailsListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsTask {
    private HttpConnection httpConnect;
    private Context context;
    private ProductDetailsListener productDetailsListener;
    private String productID;
    private final String productCatName;

    /**
     * Requires a non-null product. Its id and type name are read once here, so later edits to the
     * product do not change the request.
     */
    public ProductDetailsTask(Context context, ProductDetailsListener productDetailsListener, ProductModel product) {
        this.context = context;
        this.productDetailsListener = productDetailsListener;
        this.productID = product.getProductId();
        this.productCatName = product.getProductTypeName();
    }

    /**
     * When Utils reports no usable connection, the listener gets onProductDetailsFetchFailure
     * synchronously and no request is made. In that case there is no start callback before the
     * failure.
     */
    public void fetchProductDetails() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            productDetailsListener.onProductDetailsFetchFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // Created without a Looper argument, the Handler binds to the calling thread's Looper.
        // That thread must have one, normally the main thread, and every listener callback is
        // delivered on it.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START: {
                        productDetailsListener.onProductDetailsFetchStart();
                        break;
                    }
                    // A transport failure and an error answer from the server produce the same
                    // server-type error and message, so the listener cannot tell them apart.
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        productDetailsListener.onProductDetailsFetchFailure(errorModel);
                        break;
                    }
                    case HttpConnection.SUCCESS: {
                        // message.obj is cast to the response body as a String and passed on
                        // unchanged for the listener to parse.
                        String jsonResponse = (String) message.obj;
                        productDetailsListener.onProductDetailsFetchSuccess(jsonResponse);
                        break;
                    }
                    case HttpConnection.ERROR_ANSWER: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        productDetailsListener.onProductDetailsFetchFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        httpConnect = new HttpConnection(networkHandler);
        LoginModel loginModel = ((GaltaTraApplication) context.getApplicationContext()).getLoginModel();
        // The login model is read from the application object each time a request is sent. It is
        // passed to post together with the body and the other arguments unchanged.
        httpConnect.post("https://backend.example//product/getProductDetails.json", null, getRequestBody(), 7, loginModel);
    }

    /**
     * Builds the keys productId, productSubCategoryName and locality, with locality taken from the
     * persisted location_preference value. Android's JSONObject.put removes a key when given null,
     * so a null product id, type name or locality leaves that field out of the body instead of
     * sending null.
     */
    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productID);
            jsonObject.put("productSubCategoryName", productCatName);
            jsonObject.put("locality", Utils.getPersistenceData(context, "location_preference"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private List<ProductModel> getProductDetails(String response) {
        List<ProductModel> productModels = new ArrayList<ProductModel>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(ii);
                ProductModel productModel = new ProductModel();
                productModel.setProductId(jsonObject.getString("id"));
                productModel.setProductName(jsonObject.getString("productName"));
                productModels.add(productModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productModels;
    }
}
