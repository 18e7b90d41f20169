package com.galtatra.GaltaTraConsumer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.adapters.RetailerListAdapter;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the retailers of a product or category; the checked ones are asked in QAActivity.
 */
public class RetailerListActivity extends BaseActivity {

    /** The extra holding the ProductModel. */
    public static final String PRODUCT = "product";

    private ProductModel productModel;
    private RetailerListAdapter retailerListAdapter;

    /**
     * Gets the retailer list activity intent.
     *
     * @param context      the context
     * @param productModel the product or category, holding its retailers
     * @return the intent
     */
    public static Intent getIntent(Context context, ProductModel productModel) {
        Intent intent = new Intent(context, RetailerListActivity.class);
        intent.putExtra(PRODUCT, productModel);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_list);
        setUpSupportActionBar(false, true, getString(R.string.retailers));

        productModel = getIntent().getParcelableExtra(PRODUCT);
        initViews();
    }

    private void initViews() {
        List<RetailerModel> retailerModels = null;
        if (productModel != null) {
            retailerModels = productModel.getRetailerModels();
        }
        if (retailerModels == null) {
            retailerModels = new ArrayList<RetailerModel>();
        }

        ListView lvRetailers = (ListView) findViewById(R.id.lv_retailers);
        retailerListAdapter = new RetailerListAdapter(this, retailerModels);
        lvRetailers.setAdapter(retailerListAdapter);
        // The rows handle their own taps; this covers item clicks that the list itself delivers.
        lvRetailers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                retailerListAdapter.toggleSelection(position);
            }
        });

        Button btnAskRetailers = (Button) findViewById(R.id.btn_ask_retailers);
        btnAskRetailers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askRetailers();
            }
        });
    }

    /**
     * Hands the checked retailers to the application and opens QAActivity.
     */
    private void askRetailers() {
        List<RetailerModel> selectedRetailers = retailerListAdapter.getSelectedRetailers();
        if (selectedRetailers.isEmpty()) {
            Utils.showGenericDialog(this, R.string.select_retailer, isActivityDestroyed());
        } else {
            Utils.getShopChatApplication(this).setRetailerList(selectedRetailers);
            startActivity(QAActivity.getIntent(this, productModel));
        }
    }
}
