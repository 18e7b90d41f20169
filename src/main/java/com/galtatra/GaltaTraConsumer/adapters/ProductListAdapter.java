/*
 * Feeds an AdapterView with product rows built from ProductModel items, each showing a thumbnail
 * loaded through the application's Volley ImageLoader, plus name, price, brand and seller count.
 * Each call to getView inflates a fresh row from the layout resource passed in, fills a new
 * ViewHolder and attaches a click handler that opens ProductDetailsFragment for that product in
 * the activity's container. When the last position is requested, getView first calls loadMoreData.
 */
package com.galtatra.GaltaTraConsumer.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.fragments.ProductDetailsFragment;
import com.galtatra.GaltaTraConsumer.models.ProductModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

    private static final String TAG = "ProductCatListAdapter";
    /**
     * Used both for the layout inflater and for its fragment manager, which is why an Activity
     * rather than any Context is required.
     */
    Activity mContext;
    ArrayList<ProductModel> mProductData;
    /**
     * Layout inflated for every row; it must contain all the view ids looked up in getView.
     */
    private int resourceId;

    public ProductListAdapter(Activity context, int prodListResId, ArrayList<ProductModel> productListData) {
        this.mProductData = productListData;
        this.mContext = context;
        this.resourceId = prodListResId;
    }

    @Override
    public int getCount(){
        return mProductData.size();
    }

    @Override
    public Object getItem(int position){
        return mProductData.get(position);
    }

    @Override
    public long getItemId(int position){
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Checked before the row is built; with 20 products this is true only for position 19.
        if(reachedEndOfList(position)){
            loadMoreData();
        }
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so a new row and holder are built on each call and nothing
        // carries over between positions.
        View rowView=inflater.inflate(resourceId, parent, false);
        final ProductModel product = (ProductModel)getItem(position);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.rootView = (LinearLayout) rowView.findViewById(R.id.productListing_root);
        viewHolder.productImage = (NetworkImageView) rowView.findViewById(R.id.productThumbImage);
        viewHolder.productName = (TextView) rowView.findViewById(R.id.txt_productName);
        viewHolder.productPrice = (TextView) rowView.findViewById(R.id.txt_productPrice);
        viewHolder.productBrand = (TextView) rowView.findViewById(R.id.txt_productBrand);
        viewHolder.sellerCount = (TextView) rowView.findViewById(R.id.txt_sellerCount);

        // Rows without a thumbnail URL skip the image request and keep the layout's default image.
        if(product.getThumbImage()!=null) makeImageRequest(viewHolder.productImage,product.getThumbImage());
        viewHolder.productName.setText(product.getProductName());
        // Suffixes are appended directly, so a price of 499 becomes "499Rs" and 3 retailers become
        // "3Sellers."; getProductPrice must return a non-null value here.
        viewHolder.productPrice.setText((product.getProductPrice().toString())+"Rs");
        viewHolder.sellerCount.setText(String.valueOf(product.getRetailerCount())+"Sellers.");
        viewHolder.productBrand.setText(String.valueOf(product.getBrandName()));
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Fragment newFragment = ProductDetailsFragment.getInstance(product);

                // The details fragment is added over the list rather than replacing it and goes on
                // the back stack, so Back removes it and shows the list again.
                mContext.getFragmentManager().beginTransaction()
                        .add(R.id.container, newFragment).addToBackStack(null).commit();

            }
        });

        return rowView;
    }

    // Called when the user reaches the end of the list
    void loadMoreData(){
    }

    public class ViewHolder {
        LinearLayout rootView;
        NetworkImageView productImage;
        TextView productName;
        TextView productPrice;
        TextView productBrand;
        TextView sellerCount;
    }

    /**
     * Sets the URL on the NetworkImageView and also issues two ImageLoader requests: one copies
     * any returned bitmap into the view and logs load errors, and the other uses ic_cross as both
     * the placeholder and the error image.
     */
    private void makeImageRequest(NetworkImageView networkImageView, String imageUrl) {

        ImageLoader imageLoader=GaltaTraApplication.getInstance().getImageLoader();
        networkImageView.setImageUrl(imageUrl,imageLoader);
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    networkImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
        Log.i("IMG",imageUrl);
        imageLoader.get(imageUrl, ImageLoader.getImageListener(networkImageView, R.drawable.ic_cross, R.drawable.ic_cross));

        Cache cache= GaltaTraApplication.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(imageUrl);
        if(entry!=null){
            try {
                String data= new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean reachedEndOfList(int position) {
        return position == getCount() - 1;
    }
}
