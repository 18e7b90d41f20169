/*
 * Shows the inbox discussion list in a RecyclerView, filled by LandingActivity through the
 * InboxAdapterListener that onCreate registers, so the host must be a LandingActivity. The last
 * full list is cached in discussionModelList. Typing in the search box filters that cache through
 * SearchManager, and an empty or failed search redisplays it. Paging raises limit by 5 on each tap
 * of the load-more row and passes it to PageListener, and a no-data failure tagged "load_more"
 * lowers it again. Tapping a discussion marks it seen, fetches its Q&A and opens QAActivity.
 */
package com.galtatra.GaltaTraConsumer.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.activities.LandingActivity;
import com.galtatra.GaltaTraConsumer.activities.ProductListActivity;
import com.galtatra.GaltaTraConsumer.activities.QAActivity;
import com.galtatra.GaltaTraConsumer.adapters.InboxAdapter;
import com.galtatra.GaltaTraConsumer.listener.QAListener;
import com.galtatra.GaltaTraConsumer.managers.DataBaseManager;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;
import com.galtatra.GaltaTraConsumer.task.InboxTask;
import com.galtatra.GaltaTraConsumer.task.QATask;
import com.galtatra.GaltaTraConsumer.utils.SearchManager;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

import java.util.List;

public class InboxFragment extends Fragment {

    /**
     * Total record count asked of the PageListener: starts at 5, raised by 5 in initLoadMore and
     * lowered by 5 in resetLimit.
     */
    private int limit = 5;

    private RecyclerView recyclerView;

    private RelativeLayout flLoadMore;

    private LinearLayout llContent;

    private ProgressBar loadMoreProgressBar;

    /**
     * Must be set through setPageListener before the load-more row is tapped, because initLoadMore
     * calls it directly.
     */
    private PageListener pageListener;

    /**
     * Raw list holding the last full result from the activity; search results are only displayed
     * and never stored here, so clearing the search restores this list.
     */
    private List discussionModelList;

    private FrameLayout flProgress;

    private TextView tvNoData;

    private CustomProgress progressDialog;

    private DataBaseManager dataBaseManager;

    /** Runs the delayed show of the load-more row; hideLoadMore cancels a show still pending. */
    private final Handler loadMoreHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any host other than LandingActivity.
        LandingActivity landingActivity = (LandingActivity) getActivity();
        landingActivity.setInboxAdapterListener(inboxAdapterListener);
        progressDialog = Utils.getProgressDialog(getActivity());
        dataBaseManager = new DataBaseManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        llContent = (LinearLayout) view.findViewById(R.id.ll_content);
        llContent.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        flProgress = (FrameLayout) view.findViewById(R.id.fl_progress);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
        flLoadMore = (RelativeLayout) view.findViewById(R.id.fl_load_more);
        flLoadMore.setVisibility(View.GONE);
        loadMoreProgressBar = (ProgressBar) view.findViewById(R.id.load_more_progress);
        loadMoreProgressBar.setVisibility(View.GONE);
        // The tap requests the larger page and shows the spinner; the spinner stays until a fetch
        // callback calls hideLoadMore.
        flLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLoadMore();
                loadMoreProgressBar.setVisibility(View.VISIBLE);
            }
        });
        // Adds nothing beyond the superclass behaviour; the load-more row is driven by the
        // adapter's item-visibility callbacks instead.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        EditText searchEditText = (EditText) view.findViewById(R.id.edtText_search);
        searchEditText.addTextChangedListener(textWatcher);
    }


    /**
     * Shows the row if the database holds fewer questions than the online total, or if fewer rows
     * are shown than stored; e.g. db 10 and online 15 shows it, db 15 and online 15 with 10 shown
     * shows it, 15 shown hides it.
     */
    private void checkLoadMoreVisibility(List<Object> chatDisplayModelList) {
        int displayedListCount = chatDisplayModelList.size();
        DataBaseManager dataBaseManager = new DataBaseManager(getActivity());
        int totalChatRecordsCount = dataBaseManager.getQuestionCount();
        int onlineRecords = Utils.getShopChatApplication(getActivity()).getTotalOnlineRecord();
        if (totalChatRecordsCount < onlineRecords) {     // fewer records stored in db than available online
            showLoadMore();
        } else if (displayedListCount < totalChatRecordsCount) { // fewer records shown than stored in db
            showLoadMore();
        } else {
            hideLoadMore();
        }
    }

    private void hideLoadMore() {
        // Clearing the handler queue cancels any show still waiting out its 500 ms, so a hide
        // issued soon after a show wins.
        loadMoreHandler.removeCallbacksAndMessages(null);
        flLoadMore.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
    }

    /**
     * The row appears 500 ms after the call, with its spinner hidden, unless hideLoadMore runs
     * first. The Handler binds to the Looper of the thread that created the fragment, the main
     * thread.
     */
    private void showLoadMore() {
        // Each call posts its own runnable, so repeated calls queue several shows; one
        // hideLoadMore cancels all of them.
        loadMoreHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flLoadMore.setVisibility(View.VISIBLE);
                loadMoreProgressBar.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Receives the new total limit rather than an increment, e.g. 10 after the first tap and 15
     * after the second.
     */
    public interface PageListener {
        public void onLoadMore(int newLimit);
    }

    /**
     * Undoes one initLoadMore step, e.g. 10 back to 5 when the larger page returned no data.
     */
    private void resetLimit() {
        limit -= 5;
    }

    /**
     * A null list leaves the views untouched; an empty list swaps the content for the no-data
     * text; otherwise a fresh adapter is built on each call and wired to both listeners.
     */
    private void displayList(List discussionModelList) {
        if (discussionModelList != null) {
            if (!discussionModelList.isEmpty()) {
                llContent.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                InboxAdapter inboxAdapter = new InboxAdapter(discussionModelList);
                inboxAdapter.setListItemListener(lastItemVisibilityListener);
                inboxAdapter.setProductDetailsListener(viewProductDetails);
                recyclerView.setAdapter(inboxAdapter);
            } else {
                llContent.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered with LandingActivity in onCreate. A successful fetch replaces the cached list,
     * which becomes the base for later searches.
     */
    private LandingActivity.InboxAdapterListener inboxAdapterListener = new LandingActivity.InboxAdapterListener() {
        @Override
        public void onInboxFetchSuccess(List<DiscussionModel> discussionModelListData, boolean isFromPush) {
            InboxFragment.this.discussionModelList = discussionModelListData;
            displayList(discussionModelListData);
            hideLoadMore();
        }

        @Override
        public void onInboxFetchFailure(ErrorModel errorModel) {
            // Server errors show a dialog. No-data errors tagged "load_more" roll back the limit.
            // No-network errors leave the views as they are. Any other type shows the no-data
            // text. Every path then hides the load-more row.
            switch (errorModel.getErrorType()) {
                case ERROR_TYPE_SERVER:
                    Utils.showGenericDialog(getActivity(), errorModel.getErrorMessage(), ((LandingActivity) getActivity()).isActivityDestroyed());
                    break;
                case ERROR_TYPE_NO_DATA_FOUND:
                    if (errorModel.getErrorMessage().equalsIgnoreCase("load_more"))
                        resetLimit();
                    break;
                case ERROR_TYPE_NO_NETWORK:
                    break;
                default:
                    llContent.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    break;
            }
            hideLoadMore();
        }
    };

    /**
     * Seeing the last item schedules the load-more row; seeing any other item cancels it or hides
     * it.
     */
    private InboxAdapter.ListItemListener lastItemVisibilityListener = new InboxAdapter.ListItemListener() {
        @Override
        public void onLastItemVisible() {
            showLoadMore();
        }

        @Override
        public void onOtherItemVisible(int position) {
            hideLoadMore();
        }

        @Override
        public void onItemClick(DiscussionModel discussionModel, CTORModel ctorModel, int position) {
            // Marks this retailer's thread as seen in the local database before the Q&A fetch,
            // whatever that fetch's outcome.
            dataBaseManager.updateCTORSeen(discussionModel.getDiscussionId(),
                    ctorModel.getRetailerId(), InboxTask.SEEN);
            initQATask(discussionModel, ctorModel);
        }

    };

    private InboxAdapter.ViewProductDetailsListener viewProductDetails = new InboxAdapter.ViewProductDetailsListener() {
        @Override
        public void onItemClick(DiscussionModel discussionModel) {
            // Only discussions whose product type equals "product", ignoring case, open the
            // product list; other types do nothing.
            if (discussionModel.getDiscussionProductModel().getDiscussionProductType().equalsIgnoreCase("product")) {
                ProductModel productModel = new ProductModel();
                productModel.setProductId(discussionModel.getDiscussionProductId());
                productModel.setProductType("product");
                productModel.setProductName(discussionModel.getDiscussionProductModel().getProductName());
                productModel.setProductTypeName(discussionModel.getDiscussionProductModel().getCategoryName());
                getActivity().startActivity(ProductListActivity.getIntent(getActivity(), productModel));
            }
        }
    };


    /**
     * Shows the progress dialog when the fetch starts and dismisses it on success or failure. On
     * success the Q&A list is stored on the application object, where QAActivity can read it,
     * before the activity is started.
     */
    private void initQATask(final DiscussionModel discussionModel, final CTORModel ctorModel) {
        QAListener qaListener = new QAListener() {
            @Override
            public void onQAFetchStart() {
                progressDialog.show();
            }

            @Override
            public void onQAFetchSuccess(List<QAModel> qaModels) {
                progressDialog.dismiss();
                Utils.getShopChatApplication(getActivity()).setQaModelList(qaModels);
                getActivity().startActivity(QAActivity.getIntent(getActivity(), discussionModel, ctorModel));
            }

            @Override
            public void onQAFetchFailure(ErrorModel errorModel) {
                progressDialog.dismiss();
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_SERVER:
                        Utils.showGenericDialog(getActivity(), errorModel.getErrorMessage(), ((LandingActivity) getActivity()).isActivityDestroyed());
                        break;
                    case ERROR_TYPE_NO_DATA_FOUND:
                        // A failure tagged "load_more" lowers the inbox limit, not anything on the
                        // Q&A task.
                        if (errorModel.getErrorMessage().equalsIgnoreCase("load_more"))
                            resetLimit();
                        break;
                }
            }
        };

        QATask qaTask = new QATask(getActivity(), qaListener, discussionModel, ctorModel, 5, false);
        qaTask.fetchInboxExpandedData();
    }

    private void initLoadMore() {
        limit += 5;
        pageListener.onLoadMore(limit);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the search box restores the cached full list.
            if (TextUtils.isEmpty(s)) {
                displayList(discussionModelList);
            } else {
                // With nothing cached the search is skipped, and whatever is on screen stays.
                if (discussionModelList != null && discussionModelList.size() > 0) {
                    SearchManager searchManager = new SearchManager(discussionModelList, s.toString(), SearchManager.SearchableEnum.CHAT);
                    searchManager.setSearchListener(searchListener);
                    searchManager.initSearch();
                }
            }
        }
    };

    /**
     * Results are displayed but not stored; a failed or empty search falls back to the cached full
     * list.
     */
    SearchManager.SearchListener searchListener = new SearchManager.SearchListener() {
        @Override
        public void onSearchSuccess(List<Object> searchedList) {
            displayList(searchedList);
        }

        @Override
        public void onSearchFail() {
            displayList(discussionModelList);
        }

        @Override
        public void onSearchStringEmpty() {
            displayList(discussionModelList);
        }
    };


}
