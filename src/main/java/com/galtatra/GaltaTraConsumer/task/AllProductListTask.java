/*
 * Requests one page of products from the server and reports either the raw response or an error to
 * an AllProductListener. A caller builds the task with paging, category, search and brand-filter
 * values, then calls fetchProducts. That call either reports a missing network at once or posts
 * the JSON body from getRequestBody through HttpConnection. Results come back as Handler messages
 * and are turned into listener callbacks.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtatra.GaltaTraConsumer.GSON.GSON_AllProducts;
import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.AllProductListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllProductListTask {
    private Context context;
    private AllProductListener allProductListener;
    private HttpConnection httpConnect;
    private String categoryId;
    private String categoryName;
    private int pageNo;
    private String filter = "null";
    private String searchParam = "null";
    /**
     * Sent as pageSize in every request; no constructor argument changes it.
     */
    private int pageSize = 10;

    public AllProductListTask(Context context, AllProductListener allproductListener, int pageNo, String catId, String catName, String searchParam, String filter) {
        this.context = context;
        this.allProductListener = allproductListener;
        this.categoryId = catId;
        this.categoryName = catName;
        this.pageNo = pageNo;
        this.searchParam = searchParam;
        this.filter = filter;
    }

    /**
     * Without a connection, the failure callback runs synchronously inside this call and no
     * request is made.
     */
    public void fetchProducts() {
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel error = new ErrorModel();
            error.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            error.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            allProductListener.onProductListFailure(error);
        }
        else {
            initNetworkTask();
        }
    }

    @SuppressLint("HandlerLeak")
    private void initNetworkTask() {
        // The Handler is bound to the Looper of the thread that calls fetchProducts, so that
        // thread needs one, such as the main thread. Every listener callback runs on that thread.
        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // onFailure
                    case HttpConnection.FAILURE:
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        allProductListener.onProductListFailure(errorModel);
                        break;
                    // onSuccess
                    case HttpConnection.SUCCESS:
                        String productResponse = (String) msg.obj;
                        allProductListener.onProductListSuccess(productResponse);
                        break;
                    // A server error answer is reported exactly like a transport failure, with the
                    // same generic server error message.
                    case HttpConnection.ERROR_ANSWER:
                        ErrorModel errorModel1 = new ErrorModel();
                        errorModel1.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel1.setErrorMessage(context.getResources().getString(R.string.error_server));
                        allProductListener.onProductListFailure(errorModel1);
                        break;

                    // Other message codes, such as the start notice, are ignored.
                    default:
                        break;
                }
            }
        };
        httpConnect = new HttpConnection(mHandler);
        // The logged-in user's model from the application object is passed to the connection with
        // the request.
        LoginModel loginModel = ((GaltaTraApplication) context.getApplicationContext()).getLoginModel();
        httpConnect.post("https://api.example//product/getAllProductList.json", null, getRequestBody(), 11,loginModel);
    }

    private List<GSON_AllProducts> getAllProductList(String productResponse){
        List<GSON_AllProducts> allProductArrayList = new ArrayList<>();
        Log.i("ALL PRODUCT",productResponse);
        return allProductArrayList;
    }

    /**
     * Example: page 2 of category "5" named "Shoes" gives productCategoryId "5", pageNumber 2,
     * pageSize 10 and productSubCategoryName "Shoes", plus locality, brandId and searchParam.
     * org.json drops a key whose value is null. If put throws, the partly filled object is still
     * returned and sent.
     */
    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productCategoryId", categoryId);
            jsonObject.put("pageNumber", pageNo);
            // Locality comes from the persisted "location_preference" value, so it reflects the
            // last saved location, not a constructor argument.
            jsonObject.put("locality",Utils.getPersistenceData(context,"location_preference"));
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("productSubCategoryName",categoryName);
            jsonObject.put("brandId",filter);
            jsonObject.put("searchParam",searchParam);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
