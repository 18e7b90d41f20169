/*
 * Shows a paged, searchable and brand-filterable list of products for one category, taken from the
 * ProductModel passed in the arguments. Each page is appended to mAllProducts, which backs the
 * ListView adapter. The full-list fetch sends pageNo, searchKeyword and filterString, while the
 * search fetch sends the keyword only. onScroll requests the next page when the last row is fully
 * visible, and the visibility of searchFilterLayout decides which of the two fetches it uses. A
 * brand panel loads brands once through an AsyncTask POST, and the chosen brands become the
 * comma-separated filterString. If the category returns no products at all, the retailers for the
 * category are fetched and the retailer list screen opens.
 */
package com.galtatra.GaltaTraConsumer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galtatra.GaltaTraConsumer.GSON.FilterBrand;
import com.galtatra.GaltaTraConsumer.GSON.GSON_AllProducts;
import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.activities.ProductListActivity;
import com.galtatra.GaltaTraConsumer.activities.RetailerListActivity;
import com.galtatra.GaltaTraConsumer.adapters.FilterBrandAdapter;
import com.galtatra.GaltaTraConsumer.adapters.ProductListAdapter;
import com.galtatra.GaltaTraConsumer.listener.AllProductListener;
import com.galtatra.GaltaTraConsumer.listener.FilterProductListener;
import com.galtatra.GaltaTraConsumer.listener.RetailerListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.network.SSLHttpClient;
import com.galtatra.GaltaTraConsumer.task.AllProductListTask;
import com.galtatra.GaltaTraConsumer.task.FilterProductListTask;
import com.galtatra.GaltaTraConsumer.task.RetailerTask;
import com.galtatra.GaltaTraConsumer.utils.Constants;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ListView scroll listener for paging, as the click listener for the all-retailers
 * button, and as the row listener of the brand RecyclerView adapter.
 */
public class ProductListFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener, FilterBrandAdapter.ViewHolder.ClickListener {

    private static final String TAG = "Product Listing";
    private static final String ARG_PARAM1 = "productID";
    private static final String ARG_PARAM2 = "productName";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FilterBrandAdapter mFilterBrandAdapter;
    ViewGroup rootView;
    ListView mProductList;
    ProductListAdapter mAdapter;
    GSON_AllProducts response;
    Gson gson;
    ArrayList<ProductModel> mAllProducts;
    /**
     * Positions in mFilterBrandList as returned by the adapter's getSelectedItems; refreshed each
     * time getFilterBrandString runs.
     */
    private List<Integer> selectedBrands;
    /**
     * Page number passed to both fetch tasks; starting a new query resets it to 0, and onScroll
     * raises it by one before each next-page request.
     */
    private int pageNo = 0;
    /**
     * Created in onCreate and replaced in showAllRetailersList; besides showing progress,
     * isShowing() doubles as the "request in flight" flag that onScroll checks before paging.
     */
    private CustomProgress progressDialog;
    /**
     * Brands loaded once by SendBrandListRequest; the adapter's selected positions index into this
     * list, so it must not be reordered while a selection exists.
     */
    private ArrayList<FilterBrand> mFilterBrandList;
    /**
     * Category id from the product argument, sent with product, search and brand requests.
     */
    private String catId;
    Button btnAllRetailers;
    private ProductModel productModel;
    private String catName;
    /**
     * Overwritten from the page info of every product or search response; onScroll compares pageNo
     * against it.
     */
    private int totalPages;
    private LinearLayout searchFilterBar,searchFilterLayout;
    private EditText editTextSearch;
    private RelativeLayout filterBrandLayout;
    private boolean isFilter = true;
    private String mURL = "https://shop-api.example//product/getAllProductList.json";
    /**
     * filterString holds comma-separated brand ids from getFilterBrandString, or "" for no filter;
     * searchKeyword is "" outside search mode.
     */
    private String searchKeyword = "", filterString = "";
    private Button btnFilterClear,btnDone;
    private TextView selectedBrandCount;
    /**
     * Mirror of the adapter's selected count, shown as "N selected" in selectedBrandCount.
     */
    int selectedFilterBrandItemCount;
    Animation slideDown, slideUp;


    /**
     * Stores the product under "product", the only argument onCreate reads; category id, name and
     * title all come from it.
     */
    public static Fragment getInstance(ProductModel productModel) {
        Fragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", productModel);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Same as the one-argument form, with filterString also stored under the key "filter_string".
     */
    public static Fragment getInstance(ProductModel productModel, String filterString){
        Fragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("product",productModel);
        bundle.putString("filter_string",filterString);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Category id and name are copied out of the product before any fetch, because every task
        // and the title use them.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().getParcelable("product") != null) {
                productModel = getArguments().getParcelable("product");
                catId = productModel.getProductId();
                catName = productModel.getProductName();
            }


               // The dialog is shown before the view exists and stays up until the first fetch
               // callback dismisses it.
               progressDialog = Utils.getProgressDialog(getActivity());
               progressDialog.show();

        }
    }

    @Override
    public void onResume() {
        // Each resume shows searchFilterLayout again, which puts onScroll back into full-list
        // paging.
        super.onResume();
        setUpTitle();
        searchFilterBar.setVisibility(View.VISIBLE);
        searchFilterLayout.setVisibility(View.VISIBLE);
        isFilter = false;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes the action bar title whenever the fragment becomes visible to the user.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setUpTitle();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog here keeps it from outliving the view; late network callbacks then
        // return early through their isAdded checks.
        super.onDestroyView();
        progressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both panel animations are loaded before any click handler can use them.
        slideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slid_down);
        slideUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slid_up);


        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_list, null);
        // A new list and adapter are built on each view creation; the adapter keeps this list
        // reference, and the callbacks append to it and call notifyDataSetChanged, so the field
        // must not be reassigned to another list.
        mAllProducts = new ArrayList<>();
        mFilterBrandList = new ArrayList<>();
        mProductList = (ListView) rootView.findViewById(R.id.list);
        mProductList.setOnScrollListener(this);
        mAdapter = new ProductListAdapter(getActivity(), R.layout.list_row_product_listing, mAllProducts);
        mProductList.setAdapter(mAdapter);
        mProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens that product's details on the back stack, so Back returns to this
                // list.
                if (position != AdapterView.INVALID_POSITION) {
                    // mAllProducts.get(position) relies on the adapter being backed by the same
                    // list, so the list positions match the rows.
                    Fragment newFragment = ProductDetailsFragment.getInstance(mAllProducts.get(position));
                    getFragmentManager().beginTransaction().replace(R.id.container, newFragment).addToBackStack(null).commit();
                }
            }
        });
        btnAllRetailers = (Button) rootView.findViewById(R.id.btn_viewAllrelatilers);
        btnAllRetailers.setOnClickListener(this);
        // Stays hidden until a fetch finds the category empty.
        btnAllRetailers.setVisibility(View.GONE);
        // The application-level header text replaces the button label only when it is non-empty;
        // otherwise the layout's text is kept.
        String chatHeaderText = ((GaltaTraApplication) getActivity().getApplication()).getChatHeaderText();
        if(!TextUtils.isEmpty(chatHeaderText)){
            btnAllRetailers.setText(chatHeaderText);
        }
        // Initialize search keyword and filter functionality
        searchFilterBar = (LinearLayout) rootView.findViewById(R.id.serch_filter_bar);
        // Hidden until onResume or a non-empty product page makes it visible.
        searchFilterBar.setVisibility(View.GONE);
        searchFilterLayout = (LinearLayout) rootView.findViewById(R.id.serch_filter_layout);
        searchFilterLayout.setVisibility(View.GONE);
        editTextSearch = (EditText) rootView.findViewById(R.id.edtText_search);
        RelativeLayout searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding searchFilterLayout marks search mode: onScroll checks its visibility to
                // decide whether the next page comes from the search call or from the full product
                // list.
                searchFilterLayout.setVisibility(View.GONE);
            }
        });
        // Listen to Filter button click.
        RelativeLayout filterLayout = (RelativeLayout) rootView.findViewById(R.id.filter_layout);

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the search bar while the brand panel is open.
                searchFilterBar.setVisibility(View.GONE);
                // Fetch brand names from network and split into arrayList

                initFilterBrandNames();
                // The Filter title stays until Done or Clear calls setUpTitle to restore the
                // product name.
                getActionBar().setTitle(R.string.filter);
            }
        });

        // Back icon leaves search mode and reloads the full list
        ImageView backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing searchFilterLayout again takes onScroll back to paging the full list, so
                // the visibility must be set before the next scroll triggers paging.
                searchFilterLayout.setVisibility(View.VISIBLE);

                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                // Resetting the keyword and page and clearing the list must come before the fetch,
                // because the fetch sends the keyword and the callback appends to the list.
                searchKeyword = "";
                pageNo = 0;
                mAllProducts.clear();
                initAllProductFetch();
            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done IME action starts a search; returning false leaves the action
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchKeyword = editTextSearch.getText().toString();
                    // getText().toString() yields "" for an empty field, so an empty keyword still
                    // passes and runs a search for "".
                    if (searchKeyword != null) {
                        // Search mode, so that onScroll pages the search and not the full list.
                        searchFilterLayout.setVisibility(View.GONE);
                        // Page reset and clearing happen before the call, because the search sends
                        // pageNo and its callback appends to the list.
                        pageNo = 0;
                        mAllProducts.clear();
                        getSearchedProductList(searchKeyword);
                    }
                }
                return false;
            }
        });

        // Set up the filter brand list
        filterBrandLayout = (RelativeLayout) rootView.findViewById(R.id.filterBrandList_layout);
        // The brand panel is hidden until the Filter button opens it.
        filterBrandLayout.setVisibility( View.GONE );
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_filter_brand);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        selectedBrandCount = (TextView) rootView.findViewById(R.id.txt_selectedBrandCount);

        btnFilterClear = (Button) rootView.findViewById( R.id.btn_brandSelectionClear );
        btnFilterClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the selection is cleared, getFilterBrandString returns "", so the reload
                // below fetches the category without a brand filter.
                mFilterBrandAdapter.clearSelection();
                filterString = getFilterBrandString();
                pageNo = 0;
                mAllProducts.clear();
                initAllProductFetch();
                if(slideDown != null){
                    filterBrandLayout.startAnimation( slideDown );
                }

                filterBrandLayout.setVisibility( View.GONE );

                // The count is read back from the adapter after clearing, so the label reflects
                // the adapter's own state.
                selectedFilterBrandItemCount = mFilterBrandAdapter.getSelectedItemCount();
                selectedBrandCount.setText( selectedFilterBrandItemCount + " selected" );
                setUpTitle();
            }
        } );
        
        
        btnDone = (Button) rootView.findViewById( R.id.btn_brandSelectionDone );
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    
                // Done needs at least one brand; with none selected, only a toast shows and the
                // panel stays open.
                if(mFilterBrandAdapter.getSelectedItemCount() > 0) {
                    // The filter string is rebuilt from the current selection, and the list
                    // restarts from page 0 so filtered results are not appended to old ones.
                    filterString = getFilterBrandString();
                    pageNo = 0;
                    mAllProducts.clear();
                    initAllProductFetch();
                    if(slideDown != null){
                        filterBrandLayout.startAnimation( slideDown );
                    }
                    
                    filterBrandLayout.setVisibility( View.GONE );
                    setUpTitle();
                }else{
                    Toast.makeText( getActivity().getApplicationContext(), "Please select a brand", Toast
                            .LENGTH_SHORT ).show();
                }
                
            }
        } );



        // Network request to fetch all products.
        initAllProductFetch();

        return rootView;

    }

    /**
     * Appends page pageNo of the current category to mAllProducts, sending searchKeyword and
     * filterString along; callers starting a new query must set pageNo to 0 and clear the list
     * first. It shows the progress dialog, and both callbacks dismiss it.
     */
    private void initAllProductFetch() {
        // Showing the dialog first also blocks onScroll from requesting another page until a
        // callback dismisses it.
        progressDialog.show();
        AllProductListener productListener = new AllProductListener() {
            @Override
            public void onProductListSuccess(String response) {
                // An answer that arrives after the screen has gone is dropped; onDestroyView has
                // closed the progress dialog.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                // An empty response body shows the no-data dialog and leaves the list as it was.
                if (!response.isEmpty()) {
                    gson = new Gson();
                    GSON_AllProducts productPage = gson.fromJson(response, GSON_AllProducts.class);
                    // totalPages is taken from the latest page, so onScroll always compares
                    // against the server's newest count.
                    totalPages = productPage.getPage().getTotalPages();
                    // Each item is copied field by field into a ProductModel; the type name comes
                    // from this fragment's catName, not from the response.
                    for (int i = 0; i < productPage.getContent().size(); i++) {
                        ProductModel product = new ProductModel();
                        product.setProductId(productPage.getContent().get(i).getId());
                        product.setThumbImage(productPage.getContent().get(i).getThumbnailurl());
                        product.setProductName(productPage.getContent().get(i).getProductName());
                        product.setCategoryId(productPage.getContent().get(i).getCatId());
                        product.setProductPrice(productPage.getContent().get(i).getPrice());
                        product.setProductImageUrl(productPage.getContent().get(i).getProductImageUrls());
                        product.setRetailerCount(productPage.getContent().get(i).getNoOfRetailers());
                        product.setBrandName(productPage.getContent().get(i).getBrandName());
                        product.setProductTypeName(catName);
                        mAllProducts.add(product);
                    }

                    // This tests the whole accumulated list, not the page, so the retailer
                    // fallback runs only when nothing has loaded at all. Example: an empty page 0
                    // leaves size 0, which opens retailers; an empty page 3 after 20 products
                    // leaves size 20, which only refreshes the adapter.
                    if (mAllProducts.size() < 1) {
                        mProductList.setEmptyView(rootView.findViewById(R.id.emptyList));
                        btnAllRetailers.setVisibility(View.VISIBLE);

                        // The dialog was already dismissed above, before showAllRetailersList
                        // replaces the field with a new one.
                        showAllRetailersList();

                    } else {
                        searchFilterBar.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    // The cast requires the host to be ProductListActivity; the flag passed in
                    // lets showGenericDialog know whether the activity is destroyed.
                    Utils.showGenericDialog(getActivity(), R.string.no_data, ((ProductListActivity) getActivity()).isActivityDestroyed());
                }

            }

            @Override
            public void onProductListFailure(ErrorModel errorModel) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                // Error types other than these two only close the dialog, with no message shown.
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(getActivity(), errorModel.getErrorMessage(), ((ProductListActivity) getActivity()).isActivityDestroyed());
                        break;
                    case ERROR_TYPE_SERVER:
                        Utils.showGenericDialog(getActivity(), errorModel.getErrorMessage(), ((ProductListActivity) getActivity()).isActivityDestroyed());
                        break;
                }
            }
        };
        // pageNo is passed by value and the strings are immutable, so later field changes do not
        // alter a request already built.
        AllProductListTask allProductsTask = new AllProductListTask(getActivity(), productListener, pageNo, catId,catName, searchKeyword, filterString);
        allProductsTask.fetchProducts();
    }


    /**
     * Works like initAllProductFetch but goes through FilterProductListTask with a keyword and no
     * brand filter. Its success path always refreshes the adapter and has no empty-list retailer
     * fallback.
     */
    private void getSearchedProductList(String searchString){
        progressDialog.show();
        FilterProductListener filterProductListener = new FilterProductListener() {
            @Override
            public void onProductListSuccess(String response) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                if (!response.isEmpty()) {
                    gson = new Gson();
                    GSON_AllProducts productPage = gson.fromJson(response, GSON_AllProducts.class);
                    totalPages = productPage.getPage().getTotalPages();

                    for (int i = 0; i < productPage.getContent().size(); i++) {
                        ProductModel product = new ProductModel();
                        product.setProductId(productPage.getContent().get(i).getId());
                        product.setThumbImage(productPage.getContent().get(i).getThumbnailurl());
                        product.setProductName(productPage.getContent().get(i).getProductName());
                        product.setCategoryId(productPage.getContent().get(i).getCatId());
                        product.setProductPrice(productPage.getContent().get(i).getPrice());
                        product.setProductImageUrl(productPage.getContent().get(i).getProductImageUrls());
                        product.setRetailerCount(productPage.getContent().get(i).getNoOfRetailers());
                        product.setBrandName(productPage.getContent().get(i).getBrandName());
                        product.setProductTypeName(catName);
                        mAllProducts.add(product);
                    }

                    mAdapter.notifyDataSetChanged();

                } else {
                    Utils.showGenericDialog(getActivity(), R.string.no_data, ((ProductListActivity) getActivity()).isActivityDestroyed());
                }

            }

            @Override
            public void onProductListFailure(ErrorModel errorModel) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(getActivity(), errorModel.getErrorMessage(), ((ProductListActivity) getActivity()).isActivityDestroyed());
                        break;
                    case ERROR_TYPE_SERVER:
                        Utils.showGenericDialog(getActivity(), errorModel.getErrorMessage(), ((ProductListActivity) getActivity()).isActivityDestroyed());
                        break;
                }
            }
        };

        // The keyword comes from the parameter, not the field; onScroll passes searchKeyword so
        // that later pages keep the same search.
        FilterProductListTask filterProductsTask = new FilterProductListTask(getActivity(), filterProductListener, pageNo, catId, catName, searchString);
        filterProductsTask.fetchProducts();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Paging starts only once more than 5 products are loaded, and waits while a page is on
        // its way (its progress dialog is showing).
        if (mAllProducts.size() > 5 && !progressDialog.isShowing()) {
            if (mProductList.getLastVisiblePosition() == mProductList.getAdapter().getCount() - 1 &&
                    mProductList.getChildAt(mProductList.getChildCount() - 1).getBottom() <= mProductList.getHeight()) {
                // Paging functionality
                if (pageNo < totalPages) {
                    pageNo += 1;
                    progressDialog.dismiss();
                    // A hidden searchFilterLayout means search mode is active (set by the search
                    // box or the Done action), so the next page continues the search.
                    if(searchFilterLayout.getVisibility() == View.GONE) {
                        getSearchedProductList(searchKeyword);
                    }else{
                        initAllProductFetch();
                    }
                } else {
                    Toast.makeText(getActivity(), "No more product available", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the all-retailers button is handled; other view ids are ignored.
        switch (view.getId()) {
            case R.id.btn_viewAllrelatilers:
                // View all retailers button click
                showAllRetailersList();
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the retailers for productModel and, when any come back, opens RetailerListActivity
     * with them; an empty result shows the no-data dialog. The dialog is shown by
     * onRetailerFetchStart rather than here.
     */
    private void showAllRetailersList() {
        // Replacing the field means later fetches, onScroll and onDestroyView all use this new
        // dialog.
        progressDialog = Utils.getProgressDialog(getActivity());
        RetailerListener retailerListener = new RetailerListener() {
            @Override
            public void onRetailerFetchStart() {
                progressDialog.show();
            }

            @Override
            public void onRetailerFetchSuccess(List<RetailerModel> retailerModels) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                if (retailerModels.isEmpty()) {
                    Utils.showGenericDialog(getActivity(), R.string.no_data, ((ProductListActivity) getActivity()).isActivityDestroyed());

                } else {
                    // Changes the fragment's own productModel, the same object setUpTitle reads,
                    // before it is passed in the intent.
                    productModel.setRetailerModels(retailerModels);
                    productModel.setProductTypeName(catName);
                    productModel.setProductType("sub_category");
                    getActivity().startActivity(RetailerListActivity.getIntent(getActivity(), productModel));

                }
            }

            @Override
            public void onRetailerFetchFailure(ErrorModel errorModel) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                // As with product fetches, only the no-network and server errors show a dialog.
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(getActivity(), errorModel.getErrorMessage(), ((ProductListActivity) getActivity()).isActivityDestroyed());
                        break;
                    case ERROR_TYPE_SERVER:
                        Utils.showGenericDialog(getActivity(), errorModel.getErrorMessage(), ((ProductListActivity) getActivity()).isActivityDestroyed());
                        break;
                }
            }
        };
        RetailerTask retailerTask = new RetailerTask(getActivity(), retailerListener, productModel);
        retailerTask.fetchRetailer();
    }



    private void initFilterBrandNames() {
        // Shows the brand panel with the slide-up animation whenever Filter is tapped.
        isFilter = false;
        filterBrandLayout.setVisibility( View.VISIBLE );
        if(slideUp != null)
            filterBrandLayout.startAnimation( slideUp );
        // The brand request runs only while no brands are loaded. A response that parsed no brands
        // leaves the list empty, so the next opening of the panel requests them again.
        if(mFilterBrandList.size() < 1 || mFilterBrandList == null){
            mFilterBrandList = new ArrayList<>();
            new SendBrandListRequest().execute();
        }
    }

    /**
     * The cast requires an AppCompatActivity host; any other activity causes a ClassCastException.
     */
    public ActionBar getActionBar(){
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
    private void setUpTitle() {
        // The title is the product argument's name, which is also where catName came from in
        // onCreate.
        getActionBar().setTitle(productModel.getProductName());
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground POSTs a JSON body holding
     * catId with the session cookie, and onPostExecute parses the brand array into
     * mFilterBrandList and builds the adapter on the UI thread. As an inner class, it holds a
     * reference to the fragment.
     */
    public class SendBrandListRequest extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            // The title is set on the shared dialog, so it stays on that instance for later shows.
            progressDialog.setTitle("Loading...");
           progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpResponse response = null;
            try{
                HttpPost httpPost = new HttpPost("https://shop-api.example//brand/getBrandList.json");
                httpPost.setHeader("Accept","application/json");
                httpPost.setHeader("Content-type","application/json");
                LoginModel loginModel = GaltaTraApplication.getInstance().getLoginModel();
                // The Cookie header is built as name=value from the stored login model, so a login
                // model must already be present.
                httpPost.setHeader("Cookie", loginModel.getCookieName()+"="+loginModel.getCookieValue());
                Log.d(Constants.TAG, "Cookie :"+loginModel.getCookieName());
                JSONObject postDataParams = new JSONObject();
                // catId is the only field in the request body.
                postDataParams.put("catId", catId);


                httpPost.setEntity(new StringEntity(postDataParams.toString()));
                DefaultHttpClient httpClient = new SSLHttpClient();
                response = httpClient.execute(httpPost);
            }catch (JSONException e){
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A request that failed gives an empty body, which leaves the brand list empty.
            return response != null ? Utils.readBuffer(response.getEntity()) : "";
        }

        @Override
        protected void onPostExecute(String result) {
            // A result that arrives after the fragment is detached is dropped, and no adapter is
            // built.
            if (!isAdded()) {
                return;
            }

         // The raw brand response is logged before parsing.
         Log.i("brands",result);

            try {
                // A top-level JSON array is expected, and each element needs all seven keys. A
                // missing key or the "" from a failed request throws JSONException, which stops
                // the loop and keeps any brands parsed so far.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each element is re-parsed from its text into a separate JSONObject before
                    // its fields are read.
                    JSONObject filterBrand = new JSONObject(jsonArray.getJSONObject(i).toString());
                    mFilterBrandList.add(new FilterBrand(filterBrand.get("id").toString(),
                            filterBrand.get("lastModifiedDate").toString(),
                            filterBrand.get("brandName").toString(),
                            filterBrand.get("catId").toString(),
                            filterBrand.get("imageUrl").toString(),
                            filterBrand.get("guidedTourUrls").toString(),
                    filterBrand.get("advUrls").toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is built even after a parse failure, so the panel shows whatever was
            // parsed, possibly nothing. The fragment itself receives its row clicks.
            mFilterBrandAdapter = new FilterBrandAdapter(getActivity().getApplicationContext(), mFilterBrandList, ProductListFragment.this);
            mRecyclerView.setAdapter(mFilterBrandAdapter);
            progressDialog.dismiss();
        }
    }
    private String getFilterBrandString() {

        // Fetch filter brand IDs and construct a string with comma separation.
        String searchString = "";
        // Positions map straight into mFilterBrandList because the adapter was built from that
        // list.
        selectedBrands = mFilterBrandAdapter.getSelectedItems();
        if (selectedBrands.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Example: selected positions [0, 2] with brand ids "7" and "9" give "7,9,", which is
            // trimmed below to "7,9".
            for (int i = 0; i < selectedBrands.size(); i++) {
                String s = mFilterBrandList.get(selectedBrands.get(i)).getId();
                sb.append(s).append(',');
            }
            // At least one id and comma have been appended whenever this runs, so the last
            // character is always the trailing comma.
            if (sb.length() != 0){
                sb.deleteCharAt(sb.length() - 1);
            }
            searchString = sb.toString();
            Log.i("Selectd brand id", searchString);
        }
        // With no selection, "" is returned, meaning no brand filter.
        return searchString;
    }
    @Override
    public void onItemClicked(int position) {

        toggleSelection(position);

        selectedFilterBrandItemCount = mFilterBrandAdapter.getSelectedItemCount();
        selectedBrandCount.setText( selectedFilterBrandItemCount + " selected" );
    }
    
    @Override
    public boolean onItemLongClicked(int position) {
        return true;
    }

    private void toggleSelection(final int position) {

            mFilterBrandAdapter.toggleSelection(position);
            // Refreshes every row so that the toggled brand's selected state is redrawn.
            mFilterBrandAdapter.notifyDataSetChanged();
        
    }
}
