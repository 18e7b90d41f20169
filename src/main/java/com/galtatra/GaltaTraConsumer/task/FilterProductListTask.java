/*
 * Sends a filtered, paged product query to the backend and hands the outcome to a
 * FilterProductListener. The caller constructs the task with the page, category, sub-category name
 * and search text, then calls fetchProducts. That method checks connectivity and either fails at
 * once or builds an HttpConnection whose Handler turns its messages into listener calls. The
 * request body combines these inputs with a fixed page size and the stored locality preference. A
 * successful response reaches the listener as the raw response string.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtatra.GaltaTraConsumer.GSON.GSON_AllProducts;
import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.FilterProductListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterProductListTask {

    private Context context;
    private HttpConnection httpConnect;
    private FilterProductListener filterProductListener;
    /**
     * Fixed at 10 and sent as pageSize beside pageNumber, so each call asks for one page of up to
     * ten products, e.g. pageNo 3 requests the third such page.
     */
    private int pageSize = 10;
    private String categoryId, categoryName, searchParam;
    private int pageNo;

    public FilterProductListTask(Context context, FilterProductListener productListener, int pageNo, String
            catId, String catName, String searchParam) {
        this.context = context;
        filterProductListener = productListener;
        categoryId = catId;
        categoryName = catName;
        this.searchParam = searchParam;
        this.pageNo = pageNo;
    }

    /**
     * Entry point; the connectivity check comes first, so an offline device gets a no-network
     * ErrorModel straight away on the calling thread and no HttpConnection is built.
     */
    public void fetchProducts() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            filterProductListener.onProductListFailure(errorModel);
        } else {
            initNetworkTask();
        }

    }

    private void initNetworkTask() {
        // Built with no Looper argument, so it binds to the thread that calls fetchProducts; that
        // thread needs a Looper, and every listener callback below runs on it.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // FAILURE and ERROR_ANSWER both end as a server error for the listener. START
                    // is not handled, so no start callback is sent.
                    case HttpConnection.FAILURE:
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        filterProductListener.onProductListFailure(errorModel);
                        break;
                    case HttpConnection.SUCCESS:
                        // SUCCESS carries the body as a String, which is passed on unparsed.
                        String result = (String) message.obj;
                        filterProductListener.onProductListSuccess(result);

                        break;
                    case HttpConnection.ERROR_ANSWER:
                        ErrorModel errorModel2 = new ErrorModel();
                        errorModel2.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel2.setErrorMessage(context.getResources().getString(R.string.error_server));
                        filterProductListener.onProductListFailure(errorModel2);
                        break;
                }
            }
        };
        httpConnect = new HttpConnection(networkHandler);
        // Reads the LoginModel kept by the application object and passes it to the connection with
        // the request; the context's application must be a GaltaTraApplication or the cast fails.
        LoginModel loginModel = ((GaltaTraApplication) context.getApplicationContext())
                .getLoginModel();
        httpConnect.post("https://backend.example//product/filterProducts.json",
                null, getRequestBody(), 11, loginModel);

    }

    private List<GSON_AllProducts> getAllProductList(String response) {
        List<GSON_AllProducts> allProductArrayList = new ArrayList<>();
        Log.i("ALL PRODUCT", response);
        return allProductArrayList;
    }

    /**
     * Builds the JSON body from the constructor values; org.json's put removes a key when its
     * value is null, so a null category, name or search text is left out of the body rather than
     * sent as null.
     */
    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productCategoryId", categoryId);
            jsonObject.put("pageNumber", pageNo);
            // The locality comes from the persisted "location_preference" value, not from a
            // constructor argument, so changing that preference changes later queries without new
            // task arguments.
            jsonObject.put("locality", Utils.getPersistenceData(context, "location_preference"));
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("productSubCategoryName", categoryName);
            jsonObject.put("searchParam", searchParam);

        } catch (JSONException e) {
            // On a JSONException the partly filled object is still serialized and sent.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
