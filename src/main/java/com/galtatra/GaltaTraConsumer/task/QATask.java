/*
 * Loads the messages of one discussion with one retailer, five at a time, preferring the local
 * database and falling back to the backend. The constructor fixes the discussion, retailer and
 * product ids and turns limit into a zero-based page number. fetchInboxExpandedData compares what
 * the database holds against ctorModel's count and limit, then calls either fetchQAOffline or
 * fetchQAOnline. The online path posts a page request, and insertDBRecords stores each returned
 * message through DataBaseManager and then reads back through fetchQAOffline. Either way the
 * listener receives database rows. Connectivity problems, server problems and empty or unparsable
 * responses reach the listener as failures.
 */
package com.galtatra.GaltaTraConsumer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.QAListener;
import com.galtatra.GaltaTraConsumer.managers.DataBaseManager;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;
import com.galtatra.GaltaTraConsumer.network.HttpConnection;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QATask {
    /**
     * Sender markers stored in each QAModel. RETAILER marks messages from the other party, and
     * USER marks messages the registered user sent.
     */
    public static final String RETAILER = "0";
    public static final String USER = "1";
    private HttpConnection httpConnect;
    private Context context;
    private final QAListener qaListener;
    private final DiscussionModel discussionModel;
    private final CTORModel ctorModel;
    /**
     * Maximum number of rows read from the database for display, and the basis of the page number.
     */
    private int limit;
    private final boolean isLoadMore;
    private DataBaseManager dataBaseManager;
    private String pageCounter;
    private String discussionId;
    private String retailerId;
    private final String productId;
    private final String productCategory;

    /**
     * discussionModel, its product model and ctorModel must all be non-null, because their ids are
     * read here.
     */
    public QATask(Context context, QAListener qaListener,
                  DiscussionModel discussionModel, CTORModel ctorModel, int limit,
                  boolean isLoadMore) {
        this.context = context;
        this.qaListener = qaListener;
        this.discussionModel = discussionModel;
        this.ctorModel = ctorModel;
        this.limit = limit;
        this.isLoadMore = isLoadMore;
        dataBaseManager = new DataBaseManager(context);
        discussionId = discussionModel.getDiscussionId();
        retailerId = ctorModel.getRetailerId();
        productId = discussionModel.getDiscussionProductId();
        productCategory = discussionModel.getDiscussionProductModel().getCategoryName();
        // Pages hold five messages, matching pageSize in getRequestBody. By integer division,
        // limit 5 gives page "0", limit 10 gives "1" and limit 12 also gives "1". A limit below 5
        // gives "-1".
        pageCounter = String.valueOf(limit / 5 - 1);
    }

    /**
     * Page 0 is the first screen. There the database is queried with ctorModel's count as the row
     * limit and is used only when it returns exactly that many rows. For later pages without
     * load-more, any stored row is enough to serve from the database.
     */
    public void fetchInboxExpandedData() {
        if (Integer.parseInt(pageCounter) == 0) {
            //get offline data
            List<QAModel> qaModels = dataBaseManager
                    .getAllQAOrderByTimeStamp(discussionId, retailerId,
                            String.valueOf(ctorModel.getCount()));
            if (isEligibleForOfflineFetch(qaModels)) {
                fetchQAOffline();
            } else {
                fetchQAOnline();
            }

        } else if (!isLoadMore && dataBaseManager
                .getAllQAOrderByTimeStamp(discussionId, retailerId,
                        String.valueOf(limit)).size() > 0) {
            fetchQAOffline();
        } else if (isLoadMore) {
            int dbRecords = dataBaseManager
                    .getAllQAOrderByTimeStamp(discussionId, retailerId,
                            String.valueOf(limit)).size();
            // Load-more example with limit 10 and count 7. If the query returns 7 rows, the
            // database already holds everything counted and is used. If it returns 5 rows, 5 < 10
            // triggers an online fetch of page "1". If it returns 10, the database is used.
            if (ctorModel.getCount() == dbRecords)
                fetchQAOffline();
            else if (dbRecords < limit) {
                //fetch online
                fetchQAOnline();
            } else {
                // fetch offline
                fetchQAOffline();
            }
        } else {
            // Reached when isLoadMore is false, the page is not 0 and the database returned no
            // rows for this limit.
            fetchQAOnline();
        }
    }

    /**
     * An empty result never counts as complete, even when count is 0, so a discussion with no
     * stored messages always goes online on the first page.
     */
    private boolean isEligibleForOfflineFetch(List<QAModel> qaModels) {
        boolean isOffline = false;
        //we already have records
        if (!qaModels.isEmpty() && ctorModel.getCount() == qaModels.size()) {
            isOffline = true;
        }
        return isOffline;
    }

    private void fetchQAOffline() {
        List<QAModel> qaModelList = dataBaseManager.getAllQAOrderByTimeStamp(discussionId,
                retailerId, String.valueOf(limit));
        // Reverses the row order returned by the query before delivery. The listener gets the same
        // rows in the opposite order, synchronously on the calling thread.
        Collections.reverse(qaModelList);
        qaListener.onQAFetchSuccess(qaModelList);

    }


    private void fetchQAOnline() {
        // A missing connection is reported as a no-network failure, without any start callback.
        if (!Utils.isConnectionPossible(context)) {
            ErrorModel errorModel = new ErrorModel();
            errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_NETWORK);
            errorModel.setErrorMessage(context.getResources().getString(R.string.error_no_network));
            qaListener.onQAFetchFailure(errorModel);
        } else {
            initNetworkTask();
        }
    }

    private void initNetworkTask() {
        // The Handler is bound to the calling thread's Looper. The listener callbacks, the
        // database writes in insertDBRecords and the read that follows all run on that thread.
        Handler networkHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.START: {
                        qaListener.onQAFetchStart();
                        break;
                    }
                    case HttpConnection.FAILURE: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        qaListener.onQAFetchFailure(errorModel);
                        break;
                    }
                    case HttpConnection.SUCCESS: {
                        String jsonResponse = (String) message.obj;
                        // A null or empty body is reported as a no-data failure, not as a server
                        // error.
                        if (!TextUtils.isEmpty(jsonResponse))
                            insertDBRecords(jsonResponse);
                        else {
                            dispatchNoDataError();
                        }
                        break;

                    }
                    case HttpConnection.ERROR_ANSWER: {
                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_SERVER);
                        errorModel.setErrorMessage(context.getResources().getString(R.string.error_server));
                        qaListener.onQAFetchFailure(errorModel);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        httpConnect = new HttpConnection(networkHandler);
        LoginModel loginModel = ((GaltaTraApplication) context.getApplicationContext()).getLoginModel();
        httpConnect.post("https://backend.example//v2/useroperation/getMessageBetweenUsers.json", null,
                getRequestBody(), 7, loginModel);

    }

    /**
     * Expects an object with "id" and a "messages" array. If the persisted
     * registered_phone_preference equals a message's "fromuser" ignoring case, the message is
     * stored as USER with toUserId first. Otherwise it is stored as RETAILER with fromUserId
     * first, so the leading id is always the other party. The product id comes from the discussion
     * rather than the message, and type and sub-category default to "".
     */
    private void insertDBRecords(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String discussionId = jsonObject.getString("id");
            JSONArray messageArray = jsonObject.getJSONArray("messages");
            for (int ii = 0; ii < messageArray.length(); ii++) {
                JSONObject messageObject = messageArray.getJSONObject(ii);
                String id = messageObject.getString("id");
                String lastModifiedDate = messageObject.getString("lastModifiedDate");
                String previousMessageId = messageObject.getString("previousMessageId");
                String fromUserId = messageObject.getString("fromuserId");
                String fromUser = messageObject.getString("fromuser");
                String toUserId = messageObject.getString("touserId");
                String productType = "";
                if (messageObject.has("type")) {
                    productType = messageObject.getString("type");
                }
                String subCategoryName = "";
                if (messageObject.has("productSubCategoryName")) {
                    subCategoryName = messageObject.getString("productSubCategoryName");
                }
                String toUser = messageObject.getString("touser");
                String message = messageObject.getString("message");
                String userName = Utils
                        .getPersistenceData(context, "registered_phone_preference");
                QAModel qaModel;
                if (userName.equalsIgnoreCase(fromUser)) {
                    qaModel = new QAModel(id, toUserId, fromUserId, discussionId, productId, subCategoryName, productType,
                            previousMessageId, message, USER, Long.parseLong(lastModifiedDate), "", "false");
                } else {
                    qaModel = new QAModel(id, fromUserId, toUserId, discussionId, productId, subCategoryName, productType,
                            previousMessageId, message, RETAILER, Long.parseLong(lastModifiedDate), "", "false");
                }
                if (qaModel != null)
                    dataBaseManager.addQARecords(qaModel);
            }
            // Rows are re-read with the same limit, so the listener gets the stored conversation
            // up to limit rows rather than just the page that arrived.
            fetchQAOffline();
        } catch (JSONException e) {
            // A missing key or malformed JSON stops the loop and reports no data. Messages written
            // before the bad entry stay in the database.
            dispatchNoDataError();
            e.printStackTrace();
        }
    }

    /**
     * The "load_more" message marks a failure during load-more. On a first load the error carries
     * no message text.
     */
    private void dispatchNoDataError() {
        ErrorModel errorModel = new ErrorModel();
        errorModel.setErrorType(ErrorModel.Error.ERROR_TYPE_NO_DATA_FOUND);
        if (isLoadMore)
            errorModel.setErrorMessage("load_more");
        qaListener.onQAFetchFailure(errorModel);
    }

    /**
     * Example for limit 10: pageNumber "1", pageSize "5", discussionid, touserid set to the
     * retailer id, and backward "true", all sent as strings.
     */
    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNumber", pageCounter);
            jsonObject.put("pageSize", "5");
            jsonObject.put("discussionid", discussionId);
            jsonObject.put("touserid", retailerId);
            jsonObject.put("backward", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
