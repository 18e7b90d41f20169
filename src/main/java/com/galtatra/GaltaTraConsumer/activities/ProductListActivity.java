package com.galtatra.GaltaTraConsumer.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.fragments.ProductDetailsFragment;
import com.galtatra.GaltaTraConsumer.fragments.ProductListFragment;
import com.galtatra.GaltaTraConsumer.models.ProductModel;

/**
 * Hosts the product list of a category, or the details of one product when the model's type is
 * "product".
 */
public class ProductListActivity extends BaseActivity {

    /** The extra holding the ProductModel. */
    public static final String PRODUCT = "product";

    private ProductModel productModel;

    /**
     * Gets the product list activity intent.
     *
     * @param context      the context
     * @param productModel a category (type "sub_category") or a product (type "product")
     * @return the intent
     */
    public static Intent getIntent(Context context, ProductModel productModel) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra(PRODUCT, productModel);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        productModel = getIntent().getParcelableExtra(PRODUCT);
        setUpSupportActionBar(false, true, productModel.getProductName());

        // A restored activity keeps the fragments that the fragment manager restores.
        if (savedInstanceState == null) {
            Fragment fragment;
            if ("product".equalsIgnoreCase(productModel.getProductType())) {
                fragment = ProductDetailsFragment.getInstance(productModel);
            } else {
                fragment = ProductListFragment.getInstance(productModel);
            }
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves a product's details for the list before it leaves the screen.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
