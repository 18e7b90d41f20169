/*
 * Renders a question-and-answer thread as chat bubbles in a RecyclerView, one per QAModel:
 * customer messages sit on the left on an orange shape, and retailer messages sit on the right on
 * a grey one. Retailer names and phone numbers come from the message or from a DataBaseManager
 * lookup by retailer id, and a phone number that is found becomes a link reported through
 * ListItemListener. Each bind also reports visibility, signalling the first row when the
 * CTORModel's count differs from the number of loaded messages.
 */
package com.galtatra.GaltaTraConsumer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.managers.DataBaseManager;
import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionRetailerModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.List;

public class QAAdapter extends RecyclerView.Adapter<QAAdapter.ViewHolder> {

    private final List<QAModel> data;
    /**
     * When false, bind leaves the timestamp view untouched for both kinds of message.
     */
    private final boolean isFromInbox;
    private final CTORModel ctorModel;
    private ListItemListener listItemListener;
    /**
     * Set once in the constructor and read only for position 0 in bind.
     */
    private boolean isLoadMoreEligible;
    /**
     * Captured in onCreateViewHolder and used by bind for preferences, strings and database
     * lookups, all of which run after it is set.
     */
    private Context context;

    public QAAdapter(List<QAModel> data, boolean isFromInbox, CTORModel ctorModel) {
        this.data = data;
        this.isFromInbox = isFromInbox;
        this.ctorModel = ctorModel;
        if(ctorModel!=null){
            if(ctorModel.getCount()!=data.size()){
                // A count of 12 with 10 loaded messages enables it; 10 and 10, or a null
                // ctorModel, leave it false.
                isLoadMoreEligible = true;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.list_row_chat_board, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // listItemListener must be set before binding, since bind calls it for every row.
        holder.bind(listItemListener, data.get(position),position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Prefers the name on the message; only when that is null or empty does it query the database
     * by retailer id, and it falls back to an empty string when neither source yields a name.
     */
    private String getRetailerShopName(QAModel qaModel) {
        String retailerShopName = "";
        if (TextUtils.isEmpty(qaModel.getRetailerName())) {
            DataBaseManager dataBaseManager = new DataBaseManager(context);
            final DiscussionRetailerModel discussionRetailerModel = dataBaseManager.getRetailerDetailByRetailerId(qaModel.getRetailerId());
            if (discussionRetailerModel != null && !TextUtils.isEmpty(discussionRetailerModel.getRetailerName())) {
                retailerShopName = discussionRetailerModel.getRetailerName();
            }
        } else {
            retailerShopName = qaModel.getRetailerName();
        }
        return retailerShopName;
    }

    /**
     * Unlike the name, the phone number always comes from the database; a missing record or empty
     * phone gives an empty string, which hides the link in bind.
     */
    private String getPhoneNumber(QAModel qaModel) {
        String retailerPhoneNumber = "";
        // A new DataBaseManager is created per call, so each retailer message can cost up to two
        // lookups per bind.
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        final DiscussionRetailerModel discussionRetailerModel = dataBaseManager.getRetailerDetailByRetailerId(qaModel.getRetailerId());
        if (discussionRetailerModel != null && !TextUtils.isEmpty(discussionRetailerModel.getRetailerPhone())) {
            retailerPhoneNumber = discussionRetailerModel.getRetailerPhone();
        }
        return retailerPhoneNumber;
    }

    public void setListItemListener(ListItemListener listener) {
        this.listItemListener = listener;
    }

    public interface ListItemListener {

        void onPhoneNumberClick(String phoneNumber);
        void onOtherItemVisible(int position);

        void onFirstItemVisible();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvChatContent;
        private  View itemView;
        private final TextView tvChatTimeStamp;
        private final TextView tvPhoneNumber;
        private final LinearLayout llChatLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvChatContent = (TextView) itemView.findViewById(R.id.tv_chat_content);
            tvChatTimeStamp = (TextView) itemView.findViewById(R.id.tv_chat_time_stamp);
            tvPhoneNumber = (TextView) itemView.findViewById(R.id.tv_phone_number);
            llChatLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat);
        }

        public void bind(ListItemListener listItemListener, final QAModel qaModel, final int position) {
            // Fresh wrap-content params are built on each bind, so gravity from a previous message
            // on a recycled holder never carries over.
            FrameLayout.LayoutParams frmLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if(qaModel.isCustomer()){
                frmLayoutParams.gravity = Gravity.LEFT;
                llChatLayout.setBackgroundResource(R.drawable.shape_rounded_rect_orange);
                if(tvChatContent != null) {
                    // The stored registered name labels customer messages; when it is absent or
                    // empty, the literal "Customer" is used instead, giving text such as
                    // "Customer:Is this in stock?".
                    final String customerName = Utils.getPersistenceData(context, "registered_name_preference");
                    if(TextUtils.isEmpty(customerName)){
                        tvChatContent.setText("Customer" + ":" + qaModel.getQaText());
                    }else {
                        tvChatContent.setText(customerName + ":" + qaModel.getQaText());
                    }
                }
                if(tvChatTimeStamp != null && isFromInbox) {
                    tvChatTimeStamp.setText(String.valueOf(qaModel.getQaUpdateTimeStamp()));
                }
                if(tvPhoneNumber != null){
                    // Customer bubbles never show a phone link, so it is hidden in case a recycled
                    // holder last showed a retailer's number.
                    tvPhoneNumber.setVisibility(View.GONE);
                }
            }else {
                frmLayoutParams.gravity = Gravity.RIGHT;
                llChatLayout.setBackgroundResource(R.drawable.shape_rounded_rect_grey);
                final String retailerName = getRetailerShopName(qaModel);
                if(tvChatContent != null) {
                    // An empty retailer text means no answer yet, so the reply_pending string is
                    // shown after the name; getQaText must return a non-null value here.
                    if(qaModel.getQaText().isEmpty()){
                        tvChatContent.setText(retailerName + ":" + context.getString(R.string.reply_pending));
                    }else {
                        tvChatContent.setText(retailerName + ":" + qaModel.getQaText());
                    }
                }
                if(tvChatTimeStamp != null && isFromInbox) {
                    tvChatTimeStamp.setText(String.valueOf(qaModel.getQaUpdateTimeStamp()));
                }
                final String retailerPhoneNumber = getPhoneNumber(qaModel);
                // The phone link is shown and made clickable only when a number was found, and
                // hidden otherwise, also on a holder that showed another retailer's number.
                if(!TextUtils.isEmpty(retailerPhoneNumber)){
                    if(tvPhoneNumber != null){
                        tvPhoneNumber.setVisibility(View.VISIBLE);
                    }
                    // The number is captured per bind, so a recycled holder reports the number of
                    // the message it now shows.
                    tvPhoneNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listItemListener.onPhoneNumberClick(retailerPhoneNumber);
                        }
                    });
                }else if(tvPhoneNumber != null){
                    tvPhoneNumber.setVisibility(View.GONE);
                }
            }

            llChatLayout.setLayoutParams(frmLayoutParams);

            // Position 0 with eligibility on calls onFirstItemVisible; every other bind, or every
            // bind when ineligible, calls onOtherItemVisible with its position.
            if (position == 0 && isLoadMoreEligible){
                listItemListener.onFirstItemVisible();
            }else {
                listItemListener.onOtherItemVisible(position);
            }
        }
    }
}
