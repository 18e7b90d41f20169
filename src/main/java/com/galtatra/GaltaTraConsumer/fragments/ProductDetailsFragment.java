/*
 * Shows one product's details, fetched through ProductDetailsTask from the ProductModel parcel
 * that getInstance stores in the fragment's arguments. onCreateView shows a progress dialog,
 * starts the fetch, and builds the image pager and specification list with no data yet. The
 * listener's success callback parses the JSON response with Gson into GSON_Product, fills the text
 * views, hands image URLs to the pager and flattens specifications into list rows. It also writes
 * the id and retailer list back into the same ProductModel, which the retailer button then passes
 * to RetailerListActivity. The action bar title is the model's product name, set on resume and
 * whenever the fragment becomes visible to the user.
 */
package com.galtatra.GaltaTraConsumer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.galtatra.GaltaTraConsumer.GSON.GSON_Product;
import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.activities.RetailerListActivity;
import com.galtatra.GaltaTraConsumer.adapters.ProductSpecificationAdapter;
import com.galtatra.GaltaTraConsumer.listener.ProductDetailsListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.ProductSpecificationBean;
import com.galtatra.GaltaTraConsumer.task.ProductDetailsTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailsFragment extends BaseFragment implements View.OnClickListener {


    private static final String ARG_PARAM1 = "productName";
    private static final String ARG_PARAM2 = "productID";
    private static final String ARG_PARAM3 = "productURL";
    private static final String TAG = "ProductDetailsFragment";
    /**
     * Created in onCreateView before the fetch starts, because the success and failure callbacks
     * and onDestroyView all dismiss it.
     */
    private CustomProgress progressDialog;
    private Gson gson;

    /**
     * Retailer count from the response, shown as "N Sellers".
     */
    private int seller;

    private ListView specificationList;
    private TextView productBrand, productSpecification;
    private String productCategoryId;
    /**
     * Flat rows backing the specification adapter: each primary heading row is followed by its
     * secondary rows.
     */
    ArrayList<ProductSpecificationBean> specificationRows;
    ProductSpecificationAdapter adapter;
    TextView productName, sellerCount;
    private String mProductName, price;
    TextView productPrice;
    private String mProductId;
    /**
     * Stays null until a response carries image URLs; the pager reports zero pages while it is
     * null.
     */
    private List<String> urls;
    private ViewPager mViewPager;
    private ViewPagerAdapter mCustomPagerAdapter;
    /**
     * Read from the arguments; the success callback mutates this same object, so the retailer
     * button sends the updated id and retailer list.
     */
    private ProductModel productModel;
    private Button btnRetailers;

    public ProductDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The "product" key must match the one onCreateView reads back.
     */
    public static Fragment getInstance(ProductModel product) {
        Fragment fragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("product",product);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpTitle();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
            setUpTitle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        progressDialog = Utils.getProgressDialog(getActivity());
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_product_details, null);
        // Without arguments no fetch runs and productModel stays null.
        if (getArguments() != null) {
            productModel=getArguments().getParcelable("product");
            // The fetch starts before the pager, adapter and text views below are assigned; the
            // success callback uses all of them, so it relies on being delivered after
            // onCreateView returns.
            initProductDetailsFetch();
            progressDialog.show();
        }
        mCustomPagerAdapter = new ViewPagerAdapter(getActivity().getApplicationContext());
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        specificationRows = new ArrayList<>();
        specificationList = (ListView) rootView.findViewById(R.id.productDetailsSpecification);
        adapter = new ProductSpecificationAdapter(getActivity().getApplicationContext(),R.layout.row_product_specification,specificationRows);
        // The adapter starts empty, so the list normally gets it only in the success callback.
        if (!adapter.isEmpty()) {
            specificationList.setAdapter(adapter);
        }
        productName = (TextView) rootView.findViewById(R.id.txt_productName);
        productBrand = (TextView) rootView.findViewById(R.id.txt_productBrand);
        productPrice = (TextView) rootView.findViewById(R.id.txt_productPrice);
        productSpecification = (TextView) rootView.findViewById(R.id.txt_productDetails);
        sellerCount = (TextView) rootView.findViewById(R.id.txt_sellerCount);
        btnRetailers=(Button)rootView.findViewById(R.id.btn_retailer);
        btnRetailers.setOnClickListener(this);

        // A non-empty chat header text from the application replaces the button label from the
        // layout.
        String chatHeaderText = ((GaltaTraApplication)getActivity().getApplication()).getChatHeaderText() ;
        if (!TextUtils.isEmpty(chatHeaderText))
            btnRetailers.setText(chatHeaderText) ;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog with the view; late callbacks then return early because isAdded is
        // false.
        progressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retailer:
                showAllRetailersList(productModel);
                break;
        }
    }

    /**
     * Reads the outer urls field at call time, so notifyDataSetChanged after urls is replaced
     * changes the page count.
     */
    class ViewPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public ViewPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return urls!=null ? urls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key for each page is the inflated item view that instantiateItem returns; the
            // cast requires view_pager_image's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.view_pager_image,
                    container, false);
            NetworkImageView imageView = (NetworkImageView) itemView
                    .findViewById(R.id.productDetailsImage);


            if (!urls.isEmpty()) {
                // The page position indexes urls directly, so page 0 shows the first URL.
                makeImageRequest(imageView,urls.get(position));
            } else {
                imageView.setImageResource(R.drawable.placeholder_image);
                imageView.setDefaultImageResId(R.drawable.placeholder_image);
            }
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Requests the image through the shared Volley ImageLoader: setImageUrl binds the view, the
     * listener below copies any non-null bitmap, and the second get sets placeholder_image while
     * loading and on error.
     */
    private void makeImageRequest(final NetworkImageView networkImageView,String imageUrl) {
        ImageLoader imageLoader = GaltaTraApplication.getInstance().getImageLoader();
        networkImageView.setImageUrl(imageUrl, imageLoader);
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls onResponse immediately with a null bitmap when the image is not
                // cached, so only a real bitmap is applied.
                if (response.getBitmap() != null) {
                    networkImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
        imageLoader.get(imageUrl, ImageLoader.getImageListener(networkImageView, R.drawable.placeholder_image, R.drawable.placeholder_image));
        Cache cache = GaltaTraApplication.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(imageUrl);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    private void showAllRetailersList(ProductModel product) {
        // Marks the model as a product before it goes out under the same "product" key used for
        // the fragment arguments.
        product.setProductType("product");
        Intent intent = new Intent(getActivity(), RetailerListActivity.class);
        intent.putExtra("product", product) ;
        getActivity().startActivity(intent);
    }

    /**
     * Builds the listener and starts a ProductDetailsTask for the activity, listener and current
     * productModel.
     */
    private void initProductDetailsFetch() {
        ProductDetailsListener productListener = new ProductDetailsListener() {
            @Override
            public void onProductDetailsFetchStart() {

            }

            @Override
            public void onProductDetailsFetchSuccess(String response) {
                // An answer that arrives after the screen has gone is dropped; onDestroyView has
                // closed its progress dialog.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                // Only a non-empty body is parsed; an empty one shows the no-data dialog instead.
                if (!response.isEmpty()) {
                    gson = new Gson();

                    Log.i("ProductDetails",response);
                    GSON_Product productDetails = gson.fromJson(response, GSON_Product.class);
                    mProductName = productDetails.getProductName();
                    mProductId = productDetails.getId();
                    // Writing the id into productModel lets the retailer screen receive the id
                    // from the response rather than the one passed in.
                    productModel.setProductId(mProductId);
                    Log.i("rpoduce id",mProductId);
                    // A response without image URLs leaves urls as it was; notifyDataSetChanged
                    // then recomputes the page count either way.
                    if(productDetails.getProductImageUrls()!=null){
                        urls=productDetails.getProductImageUrls();
                    }
                    mCustomPagerAdapter.notifyDataSetChanged();
                    // Double.toString always shows a decimal part, so a price of 1499 is displayed
                    // as "Price: 1499.0 Rs".
                    price = Double.toString(productDetails.getPrice());
                    seller=productDetails.getNoOfRetailers();
                    productName.setText(mProductName);
                    productBrand.setText(productDetails.getBrandName());
                    productPrice.setText("Price: "+ price+" Rs");
                    // For example, 3 retailers give "3 Sellers".
                    sellerCount.setText(String.valueOf(seller)+" Sellers");
                    productSpecification.setText("Product Details:");
                    productCategoryId = productDetails.getProductCategoryId();
                    productModel.setRetailerModels(productDetails.getRetailerList());
                    // Each primary group adds one heading row, then one row per secondary name and
                    // value; groups with 3 and 2 secondaries give 2 + 3 + 2 = 7 rows in response
                    // order.
                    if(productDetails.getPrimaryProductSpecification()!=null){
                        for(int i=0;i<productDetails.getPrimaryProductSpecification().size();i++){
                        ProductSpecificationBean specificationName=new ProductSpecificationBean();
                        specificationName.setName(productDetails.getPrimaryProductSpecification().get(i).getPrimaryProductSpecificationName());
                        specificationName.setPrimary(true);
                        specificationRows.add(specificationName);
                        for(int j=0;j<productDetails.getPrimaryProductSpecification().get(i).getSecondaryProductSpecifications().size();j++){
                            ProductSpecificationBean specificationDetails=new ProductSpecificationBean();
                            specificationDetails.setName(productDetails.getPrimaryProductSpecification().get(i).getSecondaryProductSpecifications().get(j).getSecondaryProductSpecificationName());
                            specificationDetails.setDetails(productDetails.getPrimaryProductSpecification().get(i).getSecondaryProductSpecifications().get(j).getSecondaryProductSpecificationValue());
                            specificationDetails.setPrimary(false);
                            specificationRows.add(specificationDetails);
                        }
                         }
                        // Attached here because onCreateView skipped it while the row list was
                        // empty.
                        specificationList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    Utils.showGenericDialog(getActivity(), R.string.no_data, true);
                }
            }

            @Override
            public void onProductDetailsFetchFailure(ErrorModel errorModel) {
                // The same late-delivery guard as the success path.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                // Only no-network and server errors show a dialog; any other error type just
                // closes the progress dialog.
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(getActivity(), errorModel.getErrorMessage(), true);
                        break;
                    case ERROR_TYPE_SERVER:
                        Utils.showGenericDialog(getActivity(), errorModel.getErrorMessage(), true);
                        break;
                }
            }
        };
        ProductDetailsTask productDetailsTask = new ProductDetailsTask(getActivity(),productListener,productModel);
        productDetailsTask.fetchProductDetails();
    }
    /**
     * Casts the host, so the fragment must live in an AppCompatActivity.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }
    /**
     * Uses the name from the passed-in model, not the name parsed from the response.
     */
    private void setUpTitle() {
        getActionBar().setTitle(productModel.getProductName());
    }
}
