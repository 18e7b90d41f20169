/*
 * Loads the user's inbox of discussions, serving it either from the local database or from the
 * backend. fetchInbox picks the source from the limit, the load-more and counter flags, the
 * unsent-pool flag and how many discussions are stored. A network result is parsed in
 * insertDBRecords into discussion, product, retailer and retailer-message-count (CTOR) rows, after
 * which fetchChatOffline reads the rows back. Because of this, the listener always gets database
 * rows, never models built straight from the JSON. Errors reach the listener as ErrorModel
 * objects.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.InboxListener;
import com.galtatra.GaltaTraConsumer.managers.DataBaseManager;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionProductModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionRetailerModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxTask {

    /**
     * Seen flags stored on CTOR rows; NOT_SEEN (1) is written whenever a retailer's message count
     * is new or has changed.
     */
    public static int SEEN = 0;
    public static int NOT_SEEN = 1;
    private final Activity context;
    private final DataBaseManager dataBaseManager;
    private final boolean isLoadMore;
    private final InboxListener inboxListener;
    private final boolean isFromCounter, isUnsentPool;
    private HttpConnection httpConnect;
    /**
     * Number of discussions to show; it also sets the server page number in pageCounter and caps
     * the rows read in fetchChatOffline.
     */
    private int limit;
    /**
     * Kept as a String because it goes into the request body as is, and fetchInbox parses it back
     * to an int.
     */
    private String pageCounter;

    public InboxTask(Activity context, InboxListener listener, int limit, boolean
            isLoadMore, boolean isFromCounter, boolean isUnsentPool) {
        this.context = context;
        this.inboxListener = listener;
        this.limit = limit;
        this.isLoadMore = isLoadMore;
        this.isFromCounter = isFromCounter;
        this.isUnsentPool = isUnsentPool;
        dataBaseManager = new DataBaseManager(context);
        // Pages hold five discussions, so the page index is limit/5 - 1: limit 5 gives "0", limit
        // 15 gives "2", and any limit below 5 gives "-1".
        pageCounter = String.valueOf((limit / 5) -
                1);
    }

    /**
     * Chooses the source: the unsent pool always reads the database after a delay; page "0" always
     * goes online; load-more goes online only when the database holds fewer rows than limit, e.g.
     * limit 15 with 10 stored rows fetches page "2" online; a first, non-counter load with stored
     * rows reads the database; every other case goes online.
     */
    public void fetchInbox() {
        if (isUnsentPool) {
            onChatFragmentVisible();
        }else if (Integer.parseInt(pageCounter) == 0) {
            fetchChatOnline();
        } else if (isLoadMore) {
            int dbRecords = dataBaseManager.getDiscussionCount();
            if (dbRecords < limit) {
                fetchChatOnline();
            } else {
                fetchChatOffline();
            }
        } else if (!isLoadMore && !isFromCounter && dataBaseManager
                .getDiscussionCount() > 0){
            onChatFragmentVisible();
        } else {
            fetchChatOnline();
        }

    }

    /**
     * Reads up to limit discussions ordered by timestamp, then gives each its product row and its
     * CTOR list, copying each CTOR's retailer shop name from the retailer table so the listener
     * gets fully joined models.
     */
    private void fetchChatOffline() {

        List<DiscussionModel> discussionModelList = dataBaseManager
                .getAllDiscussionOrderByTimeStamp(String.valueOf(limit));
        for (DiscussionModel discussionModel : discussionModelList) {
            DiscussionProductModel discussionProductModel = dataBaseManager
                    .getProductDetailByProductId(discussionModel.getDiscussionProductId());
            List<CTORModel> ctorModelList = dataBaseManager
                    .getAllCTORMessageByDiscussionId(discussionModel);

            discussionModel.setDiscussionProductModel(discussionProductModel);

            for (CTORModel ctorModel : ctorModelList) {
                DiscussionRetailerModel discussionRetailerModel = dataBaseManager
                        .getRetailerDetailByRetailerId(ctorModel.getRetailerId());
                ctorModel.setRetailerShopName(discussionRetailerModel.getRetailerName());
            }

            discussionModel.setCtorModelList(ctorModelList);
        }
        inboxListener.onInboxFetchSuccess(discussionModelList);
    }

    private void fetchChatOnline() {

        // Connectivity is checked before any request, so an offline device gets a no-network
        // ErrorModel and no HttpConnection is built.
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));

            inboxListener.onInboxFetchFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // The no-argument Handler binds to the calling thread's Looper. START signals start,
        // SUCCESS carries the body, and FAILURE and ERROR_ANSWER both become a server error.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.FAILURE:
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R
                                .string.error_server));
                        inboxListener.onInboxFetchFailure(errorModel);
                        break;

                    case HttpConnection.START:
                        inboxListener.onInboxFetchStart();
                        break;

                    case HttpConnection.SUCCESS:
                        String result = (String) message.obj;
                        // An empty body counts as an empty inbox and yields an empty success list,
                        // not an error.
                        if (!TextUtils.isEmpty(result)) {
                            insertDBRecords(result);
                        } else {
                            inboxListener.onInboxFetchSuccess(new ArrayList<DiscussionModel>());
                        }
                        break;

                    case HttpConnection.ERROR_ANSWER:
                        ErrorModel errorModel2 = new ErrorModel();
                        errorModel2.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel2.setErrorMessage(context.getResources().getString(R.string.error_server));
                        inboxListener.onInboxFetchFailure(errorModel2);
                        break;
                }
            }
        };
        httpConnect = new HttpConnection(networkHandler);
        // The application's stored LoginModel goes with the request; the activity's application
        // must be a GaltaTraApplication.
        LoginModel loginModel = ((GaltaTraApplication) context.getApplicationContext())
                .getLoginModel();
        httpConnect.post("https://backend.example//v2/useroperation/inbox.json", null,
                getRequestBody(), 7, loginModel);
    }

    /**
     * Parses the JSON array of discussions into database rows, then answers through
     * fetchChatOffline so the listener sees the stored, merged view.
     */
    private void insertDBRecords(String result) {
        try {
            JSONArray nodeArray = new JSONArray(result);
            // An empty page during load-more means no further pages exist; it is reported as
            // ERROR_TYPE_NO_DATA_FOUND with the marker message "load_more", so the caller can tell
            // it apart from a real failure.
            if (isLoadMore && nodeArray.length() == 0) {
                ErrorModel errorModel = new ErrorModel();
                errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_DATA_FOUND);
                errorModel.setErrorMessage("load_more");

                inboxListener.onInboxFetchFailure(errorModel);

            } else if (nodeArray.length() == 0 && !isLoadMore) {
                inboxListener.onInboxFetchSuccess(new ArrayList<DiscussionModel>());
            } else {

                for (int ii = 0; ii < nodeArray.length(); ii++) {

                    JSONObject jsonObjectDiscussion = nodeArray.getJSONObject
                            (ii);
                    String discussionId = jsonObjectDiscussion.getString("id");
                    String discussionLastModified = jsonObjectDiscussion.getString
                            ("lastModifiedDate");
                    String discussionTopic = jsonObjectDiscussion.getString
                            ("discussionTopic");
                    String productSubCat = jsonObjectDiscussion.getString("productSubCatName");
                    // Discussion types other than "product" and "sub_category" leave these three
                    // values as empty strings in the stored models.
                    String productId = "";
                    String productName = "";
                    String productImageUrl = "";
                    // A "product" discussion takes its product fields from the nested "product"
                    // object, and a missing "imageurl" leaves the image URL empty.
                    if (jsonObjectDiscussion.getString("type")
                            .equalsIgnoreCase("product")) {
                        JSONObject jsonProductObject = jsonObjectDiscussion.getJSONObject("product");
                        productId = jsonProductObject.getString("id");
                        // required field; a missing one aborts parsing
                        jsonProductObject.getString("lastModifiedDate");
                        productName = jsonProductObject.getString("productName");
                        if (jsonProductObject.has("imageurl")) {
                            productImageUrl = jsonProductObject.getString("imageurl");
                        }
                    }

                    if (jsonObjectDiscussion.getString("type")
                            .equalsIgnoreCase("sub_category")) {
                        // A "sub_category" discussion reads the same fields from "subCatProduct"
                        // instead, and also requires a "category" field.
                        JSONObject jsonProductObject = jsonObjectDiscussion.getJSONObject("subCatProduct");
                        productId = jsonProductObject.getString("id");
                        // required fields; a missing one aborts parsing
                        jsonProductObject.getString("lastModifiedDate");
                        jsonProductObject.getString("category");
                        productName = jsonProductObject.getString("productName");
                        if (jsonProductObject.has("imageurl")) {
                            productImageUrl = jsonProductObject.getString("imageurl");
                        }


                    }

                    DiscussionModel discussionModel = new DiscussionModel
                            (discussionId, productId, discussionTopic,
                                    Long.parseLong(discussionLastModified));
                    // The discussion is added first and then read back, so a discussion already
                    // stored also has its timestamp updated when it changed.
                    dataBaseManager.addDiscussionRecords(discussionModel);

                    DiscussionModel discussionDBModel = dataBaseManager.getDiscussionByDiscussionId(discussionId);

                    if (null != discussionDBModel) {
                        String storedTimeStamp = String.valueOf(discussionDBModel
                                .getDiscussionUpdateTimeStamp());
                        // Compares the raw server string with the stored long rendered as text,
                        // e.g. "1700" against a stored 1650 differs and triggers an update, while
                        // equal values skip the write.
                        if (!discussionLastModified.equalsIgnoreCase(storedTimeStamp)) {
                            dataBaseManager.updateDiscussionTimeStamp(discussionId,
                                    Long.parseLong(discussionLastModified));
                        }
                    }

                    // Stored with the discussion type, and with empty strings for the two fields
                    // this response does not supply.
                    DiscussionProductModel discussionProductModel = new DiscussionProductModel
                            (productId, productSubCat, "", productName, jsonObjectDiscussion.getString
                                    ("type"), "", productImageUrl);
                    dataBaseManager.addProductRecords(discussionProductModel);

                    // The key "ratilaers" is read exactly as spelled; a discussion without it
                    // throws and ends the whole parse as a server error.
                    JSONArray retailerArray = jsonObjectDiscussion.getJSONArray
                            ("ratilaers");
                    for (int jj = 0; jj < retailerArray.length(); jj++) {

                        JSONObject jsonObjectRetailer = retailerArray.getJSONObject(jj);
                        String ctorMessageCount = jsonObjectRetailer.getString("messageCount");
                        JSONObject jsonObject = jsonObjectRetailer.getJSONObject
                                ("retailer");
                        String retailerName = jsonObject.getString("shopName");
                        JSONObject jsonObjectRetailerUser = jsonObject.getJSONObject("user");
                        String retailerId = jsonObjectRetailerUser.getString
                                ("id");
                        String retailerMailId = jsonObjectRetailerUser.getString
                                ("email");
                        String retailerMobile = jsonObjectRetailerUser.getString
                                ("mobile");

                        DiscussionRetailerModel discussionRetailerModel = new DiscussionRetailerModel(retailerId, retailerName, retailerMailId, retailerMobile);
                        // The retailer row is written for every entry, whether or not its CTOR row
                        // is new.
                        dataBaseManager.addRetailerRecords(discussionRetailerModel);

                        // A new retailer-discussion pair starts as NOT_SEEN with the server count;
                        // an existing pair is reset to NOT_SEEN only when the count has changed,
                        // e.g. a stored 3 against a server "5" updates the count to 5 and marks it
                        // unseen, while an equal count keeps the stored seen flag.
                        if (!dataBaseManager.isCTORExist(retailerId, discussionId)) {
                            CTORModel ctorModel = new CTORModel(retailerId, discussionId, Integer.parseInt
                                    (ctorMessageCount), NOT_SEEN);
                            dataBaseManager.addCTORRecords(ctorModel);
                        } else {
                            CTORModel storedCtorModel = dataBaseManager.getCTORMessageById(discussionId, retailerId);
                            if (null != storedCtorModel) {
                                String count = String.valueOf(storedCtorModel.getCount());
                                if (!ctorMessageCount.equalsIgnoreCase(count)) {
                                    dataBaseManager.updateCTORCount(discussionId, retailerId,
                                            Integer.parseInt(ctorMessageCount));
                                    dataBaseManager.updateCTORSeen(discussionId, retailerId, NOT_SEEN);
                                }
                            }
                        }
                    }
                }

                // Reached only after every element parses, so the listener receives the database
                // view once all rows have been written.
                fetchChatOffline();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key or wrong JSON type in the response becomes a generic server error
            // for the listener.
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
            inboxListener.onInboxFetchFailure(errorModel);
        }
    }

    /**
     * Requests the page held in pageCounter with a fixed page size of "5", the same size used to
     * derive pageCounter; both values are sent as strings.
     */
    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNumber", pageCounter);
            jsonObject.put("pageSize", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Serves the stored inbox after about 500 ms and not at once; the task cancels its own Timer
     * after the first run, so despite the fixed-rate period it runs only once.
     */
    private void onChatFragmentVisible() {
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The Timer fires on a background thread, so the database read and listener call
                // are posted to the activity's UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        fetchChatOffline();
                    }
                });
                timer.cancel();
            }
        }, 500, 500);

    }
}
