package com.galtatra.GaltaTraConsumer.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.fragments.InboxFragment;
import com.galtatra.GaltaTraConsumer.fragments.LoakalChatNavigationFragment;
import com.galtatra.GaltaTraConsumer.listener.InboxListener;
import com.galtatra.GaltaTraConsumer.models.CategoryModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.task.InboxTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after sign in: the categories, the inbox and the navigation drawer.
 */
public class LandingActivity extends BaseActivity implements
        LoakalChatNavigationFragment.NavigationDrawerCallbacks, InboxFragment.PageListener {

    /** The extra that opens the screen on the inbox. */
    public static final String FROM = "from";

    /** The first inbox page size. */
    private static final int INBOX_FIRST_LIMIT = 5;

    private LoakalChatNavigationFragment navigationFragment;
    private ListView lvCategories;
    private View container;
    private InboxFragment inboxFragment;
    private InboxAdapterListener inboxAdapterListener;
    private List<CategoryModel> categoryModelList;
    private CustomProgress progressDialog;

    /**
     * Receives the inbox fetch results (InboxFragment registers one).
     */
    public interface InboxAdapterListener {
        void onInboxFetchSuccess(List<DiscussionModel> discussionModelList, boolean isFromPush);

        void onInboxFetchFailure(ErrorModel errorModel);
    }

    /**
     * Gets the landing activity intent, opening on the categories.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, LandingActivity.class);
        return intent;
    }

    /**
     * Gets the landing activity intent, opening on the inbox.
     *
     * @param context the context
     * @param from    who opens the screen
     * @return the intent
     */
    public static Intent getIntent(Context context, String from) {
        Intent intent = new Intent(context, LandingActivity.class);
        intent.putExtra(FROM, from);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        setUpSupportActionBar(true, false, getString(R.string.categories));

        progressDialog = Utils.getProgressDialog(this);

        navigationFragment = (LoakalChatNavigationFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        container = findViewById(R.id.container);
        initCategories();

        // A restored inbox fragment has no page listener, so the inbox is set up again.
        boolean wasOnInbox = savedInstanceState != null
                && getFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment;
        if (getIntent().hasExtra(FROM) || wasOnInbox) {
            showInbox();
        } else {
            showCategories();
        }
    }

    /**
     * Sets the listener that receives the inbox fetch results.
     *
     * @param inboxAdapterListener the listener
     */
    public void setInboxAdapterListener(InboxAdapterListener inboxAdapterListener) {
        this.inboxAdapterListener = inboxAdapterListener;
    }

    /**
     * Lists the names of the categories that sign in stored in the application.
     */
    private void initCategories() {
        lvCategories = (ListView) findViewById(R.id.lv_categories);

        categoryModelList = Utils.getShopChatApplication(this).getCategoryModelList();
        if (categoryModelList == null) {
            categoryModelList = new ArrayList<CategoryModel>();
        }
        List<String> categoryNames = new ArrayList<String>();
        for (CategoryModel categoryModel : categoryModelList) {
            categoryNames.add(categoryModel.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, categoryNames);
        lvCategories.setAdapter(adapter);
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(categoryModelList.get(position));
            }
        });
    }

    /**
     * Opens the product list of a category.
     *
     * @param categoryModel the category
     */
    private void openCategory(CategoryModel categoryModel) {
        ProductModel productModel = new ProductModel();
        productModel.setProductId(String.valueOf(categoryModel.getId()));
        productModel.setProductName(categoryModel.getName());
        productModel.setProductTypeName(categoryModel.getName());
        productModel.setProductType("sub_category");
        startActivity(ProductListActivity.getIntent(this, productModel));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button opens the drawer here instead of closing the screen.
            navigationFragment.openNavigationDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int viewId) {
        switch (viewId) {
            case R.id.tv_nav_categories:
                showCategories();
                break;

            case R.id.tv_nav_inbox:
                showInbox();
                break;

            case R.id.tv_nav_referral:
                startActivity(ReferralActivity.getIntent(this));
                break;

            default:
                break;
        }
        navigationFragment.closeNavigationDrawer();
    }

    /**
     * Removes the inbox, if shown, and shows the categories.
     */
    private void showCategories() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
            getFragmentManager().executePendingTransactions();
        }
        inboxFragment = null;
        // Results of a fetch still running must not reach the removed fragment.
        inboxAdapterListener = null;

        container.setVisibility(View.GONE);
        lvCategories.setVisibility(View.VISIBLE);
        setUpSupportActionBar(true, false, getString(R.string.categories));
    }

    /**
     * Shows the inbox fragment and fetches its first page.
     */
    private void showInbox() {
        lvCategories.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        setUpSupportActionBar(true, false, getString(R.string.inbox));

        inboxFragment = new InboxFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, inboxFragment).commit();
        getFragmentManager().executePendingTransactions();
        inboxFragment.setPageListener(this);

        if (inboxFragment.getView() != null) {
            fetchInbox(INBOX_FIRST_LIMIT, false);
        } else {
            // From onCreate the fragment has no views yet, and a failure can come back at once
            // (no network), so the first page is fetched once the views exist.
            final InboxFragment shownFragment = inboxFragment;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the inbox was left in the meantime.
                    if (shownFragment == inboxFragment && !isFinishing()) {
                        fetchInbox(INBOX_FIRST_LIMIT, false);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadMore(int newLimit) {
        fetchInbox(newLimit, true);
    }

    /**
     * Runs the inbox task and hands its results to the inbox listener.
     *
     * @param limit      the number of discussions wanted
     * @param isLoadMore whether this is a load more request
     */
    private void fetchInbox(int limit, final boolean isLoadMore) {
        InboxListener inboxListener = new InboxListener() {
            @Override
            public void onInboxFetchStart() {
                // Load more has its own spinner in the fragment.
                if (!isLoadMore) {
                    progressDialog.show();
                }
            }

            @Override
            public void onInboxFetchSuccess(List<DiscussionModel> discussionModelList) {
                progressDialog.dismiss();
                if (inboxAdapterListener != null) {
                    inboxAdapterListener.onInboxFetchSuccess(discussionModelList, false);
                }
            }

            @Override
            public void onInboxFetchFailure(ErrorModel errorModel) {
                progressDialog.dismiss();
                if (errorModel.getErrorType() == ErrorModel.Error.ERROR_TYPE_NO_NETWORK) {
                    Utils.showNetworkDisableDialog(LandingActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                }
                if (inboxAdapterListener != null) {
                    inboxAdapterListener.onInboxFetchFailure(errorModel);
                }
            }
        };

        InboxTask inboxTask = new InboxTask(this, inboxListener, limit, isLoadMore, false, false);
        inboxTask.fetchInbox();
    }

    @Override
    public void onBackPressed() {
        Utils.showExitConfirmationDialog(this);
    }
}
