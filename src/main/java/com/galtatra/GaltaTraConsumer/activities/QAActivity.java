package com.galtatra.GaltaTraConsumer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.adapters.FaqAdapter;
import com.galtatra.GaltaTraConsumer.adapters.QAAdapter;
import com.galtatra.GaltaTraConsumer.listener.QAListener;
import com.galtatra.GaltaTraConsumer.listener.QAPostListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.FaqModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;
import com.galtatra.GaltaTraConsumer.task.QAPostTask;
import com.galtatra.GaltaTraConsumer.task.QATask;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class QAActivity.
 */
public class QAActivity extends BaseActivity {

	/** The list view chat board. */
	private RecyclerView listViewChatBoard;

	/** The edt chat content. */
	private EditText edtChatContent;

	/** The progress dialog. */
	private CustomProgress progressDialog;

	/** The previous message id. */
	private String previousMessageId;

	/** The discussion model. */
	private DiscussionModel discussionModel;

	/** The ctor model. */
	private CTORModel ctorModel;

	/** The product model. */
	private ProductModel productModel;

	/** The is from inbox. */
	private boolean isFromInbox;

	/** The buy now button. */
	private Button buyNow;

	/** The ll send chat. */
	private LinearLayout llSendChat;

	/** The calling context. */
	private static Context callingActivity;

	/** The load more progress bar. */
	private ProgressBar loadMoreProgressBar;

	/** The fl load more. */
	private RelativeLayout flLoadMore;

	/** The limit. */
	private int limit = 5;

	/** The has activity destroyed. */
	private boolean hasActivityDestroyed;

	/** The linear layout manager. */
	private LinearLayoutManager linearLayoutManager;

	/** The rows shown. */
	private List<QAModel> shownQaModelList = new ArrayList<QAModel>();

	/** The Constant DISCUSSION_ID. */
	public static String DISCUSSION_ID = "discussion_id";

	/** The Constant CTOR. */
	public static String CTOR = "ctor";

	/** The Constant PRODUCT. */
	public static String PRODUCT = "product";

	/**
	 * Gets the qa activity intent for a product.
	 *
	 * @param context the context
	 * @param productModel the product model
	 * @return the intent
	 */
	public static Intent getIntent(Context context, ProductModel productModel) {
		Intent intent = new Intent(context, QAActivity.class);
		intent.putExtra(PRODUCT, productModel);
		// The caller is kept in a static field until this screen is destroyed. Whether the screen
		// was opened from the inbox is told by the discussion extra, not by the caller.
		callingActivity = context;
		return intent;
	}

	/**
	 * Gets the qa activity intent for a discussion.
	 *
	 * @param context         the context
	 * @param discussionModel the discussion model
	 * @param ctorModel       the ctor model
	 * @return the intent
	 */
	public static Intent getIntent(Context context, DiscussionModel discussionModel, CTORModel ctorModel) {
		Intent intent = new Intent(context, QAActivity.class);
		intent.putExtra(DISCUSSION_ID, discussionModel);
		intent.putExtra(CTOR, ctorModel);
		callingActivity = context;
		return intent;
	}

	/**
	 * Gets the qa activity intent.
	 *
	 * @param context         the context
	 * @return the intent
	 */
	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, QAActivity.class);
		callingActivity = context;
		return intent;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_board);

		// The product extra is read as a Parcelable and the discussion and ctor extras as
		// Serializables, matching how getIntent stored them. Any of them is null when the matching
		// overload was not used.
		productModel = getIntent().getParcelableExtra(PRODUCT);
		discussionModel = (DiscussionModel) getIntent().getSerializableExtra(DISCUSSION_ID);
		ctorModel = (CTORModel) getIntent().getSerializableExtra(CTOR);
		progressDialog = Utils.getProgressDialog(this);


		initViews();
	}

	/**
	 * This method initializes the views present on the activity.
	 */
	private void initViews() {

		listViewChatBoard = findViewById(R.id.lv_chat_board);

		linearLayoutManager = new LinearLayoutManager(this);

		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		linearLayoutManager.setReverseLayout(false);

		listViewChatBoard.setLayoutManager(linearLayoutManager);

		Button btnSendChat = findViewById(R.id.btn_send_chat);

		edtChatContent = findViewById(R.id.edt_chat_content);

		llSendChat = findViewById(R.id.ll_send_chat);

		btnSendChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty rejects only null or zero-length text, so whitespace-only
				// input is still sent.
				if (!TextUtils.isEmpty(edtChatContent.getText())) {
					sendChat();
				} else {
					Utils.showGenericDialog(QAActivity.this, R.string.enter_text, isActivityDestroyed());
				}
			}
		});

		//Listener for Buy Now button press
		buyNow = findViewById(R.id.btn_buyNow);

		buyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(QAActivity.this)
						.setMessage(R.string.buyNowMessage)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendBuyNow();
							}
						}).show();
			}
		});

		flLoadMore = findViewById(R.id.fl_load_more);

		flLoadMore.setVisibility(View.GONE);

		loadMoreProgressBar = findViewById(R.id.load_more_progress);

		loadMoreProgressBar.setVisibility(View.GONE);

		flLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				initLoadMore();

				loadMoreProgressBar.setVisibility(View.VISIBLE);
			}
		});

		Button btnFaq = findViewById(R.id.btn_faq);
		btnFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaqDialog();
			}
		});

		// isFromInbox depends only on whether the intent carries a discussion, so it holds when the
		// screen is recreated without its caller.
		if (discussionModel != null) {
			isFromInbox = true;

		} else {
			isFromInbox = false;
		}

		// The inbox title is read from discussionModel, which the discussion overload supplies.
		if (isFromInbox) {
			// From inbox
			setUpSupportActionBar(false, true, discussionModel.getDiscussionProductModel().getProductName());
		} else {
			// From intent to product
			setUpSupportActionBar(false, true, getString(R.string.write_query));

			// Not to display the Buy Now button
			buyNow.setVisibility(View.GONE);
		}

		// Inbox rows come from the list held by the application. That list is empty when the process
		// was recreated, and the thread is then fetched as the inbox fetched it. The last row
		// supplies previousMessageId for the next post.
		if (isFromInbox) {
			List<QAModel> qaModelList = Utils.getShopChatApplication(this).getQaModelList();
			if (qaModelList.isEmpty()) {
				initQATask(limit, false);
			} else {
				previousMessageId = qaModelList.get(qaModelList.size() - 1).getQaId();
				displayList(qaModelList, false);
			}
		}

	}

	/**
	 * This method adds the chatboard rows to listview.
	 *
	 * @param qaModelList the qa model list
	 * @param isLoadMore whether the list comes from a load more request
	 */
	private void displayList(List<QAModel> qaModelList, boolean isLoadMore) {
		// Each call replaces the adapter, so the list passed in must be the whole thread to show,
		// not only the newly loaded rows.
		shownQaModelList = qaModelList;
		QAAdapter qaAdapter = new QAAdapter(qaModelList, isFromInbox, ctorModel);
		qaAdapter.setListItemListener(listItemListener);

		listViewChatBoard.setAdapter(qaAdapter);
		listViewChatBoard.scrollToPosition(qaAdapter.getItemCount() - 1);

		boolean isLoadMoreEligible = false;


		// Load more is offered only while ctorModel's count differs from the number of rows shown.
		// It is never offered without a ctorModel.
		if (ctorModel != null && ctorModel.getCount() != qaModelList.size()) {
			isLoadMoreEligible = true;
		}

		final boolean finalIsLoadMoreEligible = isLoadMoreEligible;
		listViewChatBoard.clearOnScrollListeners();
		listViewChatBoard.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// A negative dy means the user is scrolling up toward older rows. Load more fires
				// only once row 0 is fully visible.
				if (dy < 0) {

					if (finalIsLoadMoreEligible && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
						System.out.println("Visible item 3 " + linearLayoutManager.findFirstCompletelyVisibleItemPosition());
						showLoadMore();
					}

				}
			}
		});

		// After a load more, the view jumps to the top so the older rows are in view. Otherwise it
		// shows the newest row at the bottom.
		if (isLoadMore) {
			listViewChatBoard.scrollToPosition(0);
		} else {
			listViewChatBoard.scrollToPosition(qaAdapter.getItemCount() - 1);
		}

	}

	private void showLoadMore() {
		// The fetch starts 500 ms after the scroll that triggered it and runs on the thread that
		// called this, the main thread for scroll callbacks.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initLoadMore();

				loadMoreProgressBar.setVisibility(View.VISIBLE);
			}
		}, 500);
	}

	/**
	 * Listener which handles the clicks generated on the item present on listview
	 */
	QAAdapter.ListItemListener listItemListener = new QAAdapter.ListItemListener() {


		@Override
		public void onPhoneNumberClick(String contactNumber) {
			Utils.invokeDialIntent(contactNumber, QAActivity.this);
		}

		@Override
		public void onFirstItemVisible() {
		}

		@Override
		public void onOtherItemVisible(int position) {

		}

	};

	/**
	 * This method hide the load more view.
	 */
	private void hideLoadMore() {
		flLoadMore.setVisibility(View.GONE);

		loadMoreProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Init qa task.
	 *
	 * @param limit      the limit
	 * @param isLoadMore whether this is a load more request
	 */
	private void initQATask(int limit, final boolean isLoadMore) {
		QAListener qaListener = new QAListener() {

			@Override
			public void onQAFetchStart() {
				progressDialog.show();
			}

			@Override
			public void onQAFetchSuccess(List<QAModel> qaModels) {
				progressDialog.dismiss();

				if (qaModels != null) {
					if (!qaModels.isEmpty()) {
						previousMessageId = qaModels.get(qaModels.size() - 1).getQaId();
					}
					displayList(qaModels, isLoadMore);
				}

				// The load more view is hidden after every fetch, whether or not rows came back.
				hideLoadMore();

			}

			@Override
			public void onQAFetchFailure(ErrorModel errorModel) {
				progressDialog.dismiss();

				// Only server errors show a dialog. Other error types close the progress dialog
				// silently.
				switch (errorModel.getErrorType()) {
					case ERROR_TYPE_SERVER:
						Utils.showGenericDialog(QAActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
					case ERROR_TYPE_NO_DATA_FOUND:

						// A "load_more" reply with no data undoes the last increase, so the next
						// attempt asks for the same count again. For example, 10 grows to 15, no
						// rows come back, and the limit returns to 10.
						if (errorModel.getErrorMessage().equalsIgnoreCase("load_more")) {
							resetLimit();
						}
						break;
				}

				hideLoadMore();
			}
		};
		QATask qaTask = new QATask(this, qaListener, discussionModel, ctorModel, limit, isLoadMore);
		qaTask.fetchInboxExpandedData();

	}

	/**
	 * This method initializes the load more data of inbox expanded page.
	 */
	private void initLoadMore() {
		// Each load more widens the request by 5. From the starting value of 5, the first request
		// asks for 10 and the next for 15.
		limit += 5;
		initQATask(limit, true);
	}


	/**
	 * This method is used to reset the limit once the value has been exceeded if required
	 */
	private void resetLimit() {
		limit -= 5;
	}


	/**
	 * This method shows the faq dialog.
	 */
	private void showFaqDialog() {
		Dialog faqDialog = new Dialog(this);
		// The title feature must be requested before setContentView, or the window rejects it.
		faqDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		faqDialog.setContentView(R.layout.dialog_faq);
		faqDialog.show();

		ListView lvFaq = faqDialog.findViewById(R.id.lv_faq);
		List<FaqModel> listFaq = new ArrayList<FaqModel>();
		listFaq.add(new FaqModel("Ask your question"));
		listFaq.add(new FaqModel("Check Product Price"));
		listFaq.add(new FaqModel("Check Product Availability"));
		listFaq.add(new FaqModel("Ask exact Shop Location"));
		listFaq.add(new FaqModel("Book Appointment/Service"));
		listFaq.add(new FaqModel("Provide feedback to Shop/Service"));

		FaqAdapter faqAdapter = new FaqAdapter(this, listFaq);
		lvFaq.setAdapter(faqAdapter);

		lvFaq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an entry only fills the input box. The user still has to press send.
				String entry = listFaq.get(position).getContent();
				edtChatContent.setText(entry);
				faqDialog.dismiss();
			}
		});
	}

	/**
	 * This method sends buyNow to the retailers
	 */
	private void sendBuyNow() {

		final List<QAModel> qaModelList = createBuyNowChatBoardRow();
		QAPostListener qaPostListener = new QAPostListener() {
			@Override
			public void onQAPostStart() {
				progressDialog.show();
			}

			@Override
			public void onQAPostSuccess() {
				progressDialog.dismiss();
				// From the inbox the posted row is added below the rows already shown.
				if (isFromInbox) {
					qaModelList.addAll(0, shownQaModelList);
				}
				displayList(qaModelList, false);
				callLandingActivity();
			}

			@Override
			public void onQAPostFailure(ErrorModel errorModel) {
				progressDialog.dismiss();
				// Only network and server failures show a dialog. Any other type just closes the
				// progress dialog.
				switch (errorModel.getErrorType()) {
					case ERROR_TYPE_NO_NETWORK:
						Utils.showNetworkDisableDialog(QAActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
					case ERROR_TYPE_SERVER:
						Utils.showGenericDialog(QAActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
				}
			}
		};
		// Only row 0, the customer's message, is posted. Both builders always add it first, so the
		// list is never empty here. The other rows are used only for display after success.
		QAPostTask qaPostTask = new QAPostTask(this, qaModelList.get(0), isFromInbox, qaPostListener);
		qaPostTask.postChat();
	}

	/**
	 * This method creates the buy now chat rows from customer to send to server.
	 *
	 * @return the list of QAModel objects
	 */
	private List<QAModel> createBuyNowChatBoardRow() {
		List<QAModel> qaModelList = new ArrayList<QAModel>();

		/*
		 * In case if the chat is from inbox, retailer id and discussion id should be
		 * sent from inbox.
		 */
		if (!isFromInbox) {
			//Create the message and pass it onto the server

			QAModel qaModelCustomer = new QAModel("", "",
					"", "", productModel.getProductId(),
					productModel.getProductTypeName(), productModel.getProductType(),
					"", "I want to buy.", QATask.USER,
					0L, "", "true");
			qaModelList.add(qaModelCustomer);

			edtChatContent.setText("");

			List<RetailerModel> selectedRetailerList = new ArrayList<RetailerModel>();
			selectedRetailerList = ((GaltaTraApplication) getApplication()).getRetailerList();

			int retailerCount = 1;
			for (RetailerModel retailerModel : selectedRetailerList) {
				QAModel qaModelRetailer = new QAModel("", retailerModel.getId(),
						"", "", productModel.getProductId(),
						productModel.getProductTypeName(), productModel.getProductType(),
						"", "Reply pending", QATask.RETAILER,
						0L, retailerModel.getShopName(), "true");
				qaModelList.add(qaModelRetailer);
				retailerCount++;
			}
		} else {

			// From the inbox, a single row carries the retailer and discussion from ctorModel and
			// links to previousMessageId. The product fields are left empty.
			QAModel qaModelCustomer = new QAModel("",
					ctorModel.getRetailerId(),
					"",
					ctorModel.getDiscussionId(),
					"",
					"",
					"",
					previousMessageId,
					"I want to buy.",
					QATask.USER,
					0L,
					"",
					"true");

			qaModelList.add(qaModelCustomer);

		}

		return qaModelList;
	}

	/**
	 * This method sends the message to the server.
	 */
	private void sendChat() {

		final List<QAModel> qaModelList = createChatBoardRow();
		QAPostListener qaPostListener = new QAPostListener() {
			@Override
			public void onQAPostStart() {
				progressDialog.show();
			}

			@Override
			public void onQAPostSuccess() {
				progressDialog.dismiss();
				// From the inbox the posted row is added below the rows already shown.
				if (isFromInbox) {
					qaModelList.addAll(0, shownQaModelList);
				}
				displayList(qaModelList, false);
				callLandingActivity();
			}

			@Override
			public void onQAPostFailure(ErrorModel errorModel) {
				progressDialog.dismiss();
				switch (errorModel.getErrorType()) {
					case ERROR_TYPE_NO_NETWORK:
						Utils.showNetworkDisableDialog(QAActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
					case ERROR_TYPE_SERVER:
						Utils.showGenericDialog(QAActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
				}
			}
		};
		QAPostTask qaPostTask = new QAPostTask(this, qaModelList.get(0), isFromInbox, qaPostListener);
		qaPostTask.postChat();
	}

	/**
	 * This method launches the Landing activity after sending the message.
	 */
	private void callLandingActivity() {
		// The landing screen is started on top, and this activity is not finished.
		startActivity(LandingActivity.getIntent(this, QAActivity.class.toString()));

	}

	/**
	 * This method creates the chat rows from customer to send to server.
	 *
	 * @return the list of QAModel objects
	 */
	private List<QAModel> createChatBoardRow() {
		List<QAModel> qaModelList = new ArrayList<QAModel>();

		/*
		 * In case if the chat is from inbox, retailer id and discussion id should be
		 * sent from inbox.
		 */
		if (!isFromInbox) {
			// The typed text is copied into the row here, before the input is cleared below.
			QAModel qaModelCustomer = new QAModel("", "",
					"", "", productModel.getProductId(),
					productModel.getProductTypeName(), productModel.getProductType(),
					"", edtChatContent.getText().toString(), QATask.USER,
					0L, "", "false");
			qaModelList.add(qaModelCustomer);

			// Clearing must come after the text is copied into the row above, or an empty message
			// would be posted.
			edtChatContent.setText("");

			List<RetailerModel> selectedRetailerList = new ArrayList<RetailerModel>();
			selectedRetailerList = ((GaltaTraApplication) getApplication()).getRetailerList();

			int retailerCount = 1;
			for (RetailerModel retailerModel : selectedRetailerList) {
				QAModel qaModelRetailer = new QAModel("", retailerModel.getId(),
						"", "", productModel.getProductId(),
						productModel.getProductTypeName(), productModel.getProductType(),
						"", "Reply pending", QATask.RETAILER,
						0L, retailerModel.getShopName(), "false");
				qaModelList.add(qaModelRetailer);
				retailerCount++;
			}
		} else {

			QAModel qaModelCustomer = new QAModel("",
					ctorModel.getRetailerId(),
					"",
					ctorModel.getDiscussionId(),
					"",
					"",
					"",
					previousMessageId,
					edtChatContent.getText().toString(),
					QATask.USER,
					0L,
					"",
					"false");

			qaModelList.add(qaModelCustomer);

		}

		return qaModelList;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared on each resume and set in onDestroy. Its value is passed to every
		// Utils dialog helper call.
		hasActivityDestroyed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		hasActivityDestroyed = true;
		callingActivity = null;
	}

	/**
	 * Returns if the activity has destroyed.
	 *
	 * @return true, if the activity has destroyed, false otherwise
	 */
	public boolean isActivityDestroyed() {
		return hasActivityDestroyed;
	}
}
