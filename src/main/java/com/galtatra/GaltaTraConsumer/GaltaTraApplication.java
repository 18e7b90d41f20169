/*
 * Process-wide store shared by the screens: the sign-in result, the category, retailer and
 * question lists and the chat board list live here for as long as the process runs. The static
 * instance is set in onCreate, so getInstance returns null until the application has been created.
 * The request queue and the image loader are built lazily on first use and then reused, and the
 * loader runs on that same queue.
 */
package com.galtatra.GaltaTraConsumer;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galtatra.GaltaTraConsumer.models.CategoryModel;
import com.galtatra.GaltaTraConsumer.models.ChatBoardModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;
import com.galtatra.GaltaTraConsumer.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the screens share while the app runs: the session, the categories, the chosen
 * retailers, the open thread, and the image loader.
 */
public class GaltaTraApplication extends Application {

    private static GaltaTraApplication instance;

    private LoginModel loginModel = new LoginModel();
    /**
     * Lists start empty rather than null, but the setters store whatever they get, including null,
     * so readers such as the landing screen still check for null.
     */
    private List<RetailerModel> retailerList = new ArrayList<RetailerModel>();
    private List<CategoryModel> categoryModelList = new ArrayList<CategoryModel>();
    private List<QAModel> qaModelList = new ArrayList<QAModel>();
    /**
     * Final with no setter, so callers change this one list in place and the reference itself
     * never changes.
     */
    private final List<ChatBoardModel> chatBoardModels = new ArrayList<ChatBoardModel>();
    private String chatHeaderText;
    private int totalOnlineRecord;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static GaltaTraApplication getInstance() {
        return instance;
    }

    public LoginModel getLoginModel() {
        return loginModel;
    }

    public void setLoginModel(LoginModel loginModel) {
        this.loginModel = loginModel;
    }

    /**
     * Writes the event to the log; no analytics service is connected.
     */
    public void trackEvent(String category, String action, String label) {
        // Only writes one info line with the three values joined by slashes, for example "event a
        // / b / c".
        Log.i(Constants.TAG, "event " + category + " / " + action + " / " + label);
    }

    public List<RetailerModel> getRetailerList() {
        return retailerList;
    }

    public void setRetailerList(List<RetailerModel> retailerList) {
        this.retailerList = retailerList;
    }

    public String getChatHeaderText() {
        return chatHeaderText;
    }

    public RequestQueue getRequestQueue() {
        // Built on the first call and kept, so every later caller shares this one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With the default entry size, 20 means at most twenty bitmaps, whatever their
                // byte size; the least recently used is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public List<CategoryModel> getCategoryModelList() {
        return categoryModelList;
    }

    public void setCategoryModelList(List<CategoryModel> categoryModelList) {
        this.categoryModelList = categoryModelList;
    }

    public List<QAModel> getQaModelList() {
        return qaModelList;
    }

    public void setQaModelList(List<QAModel> qaModelList) {
        this.qaModelList = qaModelList;
    }

    public List<ChatBoardModel> getChatBoardModels() {
        return chatBoardModels;
    }

    public int getTotalOnlineRecord() {
        return totalOnlineRecord;
    }
}
