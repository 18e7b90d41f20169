/*
 * Shows inbox discussions in a RecyclerView, one row per DiscussionModel with a product header and
 * a collapsible list of child rows, one per CTORModel, each showing a retailer shop name and
 * message count. Binding derives each discussion's seen flag from its children and restores its
 * expanded flag from the model, so both survive holder recycling. Clicks go out through two
 * listeners set by the host: child-row taps to ListItemListener and the product link to
 * ViewProductDetailsListener. Every bind also reports the row's visibility to ListItemListener,
 * signalling the last row when the initial list size allows more pages.
 */
package com.galtatra.GaltaTraConsumer.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.task.InboxTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    private List<DiscussionModel> data;
    private ListItemListener listItemListener;
    private ViewProductDetailsListener productDetailsListener;
    /**
     * Decided once in the constructor from the initial list size and never changed afterwards;
     * bind reads it only for the last position.
     */
    private boolean isLoadMoreEligible;
    /**
     * Captured in onCreateViewHolder and used by bind to inflate child rows, so it is already set
     * before any bind runs.
     */
    private Context context;

    public InboxAdapter(List<DiscussionModel> data) {
        this.data = data;
        // A full page of results means more may be available
        if (data.size() % 5 == 0) {
            // With 10 items, 10 % 5 is 0 and load-more is enabled; with 7 it stays false. An empty
            // list also gives 0 and enables it.
            isLoadMoreEligible = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.inbox_row, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // listItemListener must be set before binding, because bind and the child-row click
        // handler both call it without a null check.
        holder.bind(listItemListener,productDetailsListener, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setListItemListener(ListItemListener listener) {
        this.listItemListener = listener;
    }

    public void setProductDetailsListener(ViewProductDetailsListener productDetailsListener) {
        this.productDetailsListener = productDetailsListener;
    }

    /**
     * onItemClick fires when a child row is tapped; onLastItemVisible fires when the final row
     * binds while load-more is eligible, and onOtherItemVisible fires for every other bound row.
     */
    public interface ListItemListener {

        void onItemClick(DiscussionModel discussionModel,CTORModel ctorModel, int position);

        void onOtherItemVisible(int position);

        void onLastItemVisible();
    }

    public interface ViewProductDetailsListener{
        void onItemClick(DiscussionModel discussionModel);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView btnExpandToggle;
        private  View itemView;
        private final  LinearLayout llChild;
        private  RelativeLayout rlHeader;
        /**
         * Reassigned for each child row built in bind, so after the loop they refer to the last
         * child only; click handlers must not read them.
         */
        private  TextView retailerName,messageCount;
        private  LinearLayout llChildRow;
        private final  TextView dateTime;
        private final  TextView itemDescription;
        private final  TextView itemTitle;
        private final  TextView titleCircle;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleCircle = (TextView) itemView.findViewById(R.id.tv_title_circle);
            itemTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
            dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            itemDescription = (TextView) itemView.findViewById(R.id.tv_item_description);
            itemDescription.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            btnExpandToggle = (ImageView)itemView.findViewById(R.id.btn_expand_toggle);
            rlHeader = (RelativeLayout)itemView.findViewById(R.id.rl_header);
            llChild = (LinearLayout)itemView.findViewById(R.id.ll_child);
            // Children start hidden here; bind then sets visibility from the model's expanded
            // flag.
            llChild.setVisibility(View.GONE);
        }

        public void bind(ListItemListener listItemListener, final ViewProductDetailsListener productDetailsListener,final DiscussionModel discussionModel, final int position) {
            // Removes child rows left from a previous bind, since a recycled holder may have shown
            // another discussion.
            llChild.removeAllViews();
            discussionModel.setSeen(InboxTask.SEEN);
            for(final CTORModel ctorModel:discussionModel.getCtorModelList())
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View childView = inflater.inflate(R.layout.inbox_child,null,false) ;
                retailerName = (TextView)childView.findViewById(R.id.tv_retailer_name);
                messageCount = (TextView)childView.findViewById(R.id.tv_msg_count);
                llChildRow = (LinearLayout)childView.findViewById(R.id.ll_child_row);
                // The tag carries this row's own retailer-name TextView to the click handler,
                // because the retailerName field is overwritten by the next loop iteration.
                llChildRow.setTag(retailerName);


                llChildRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final TextView tv=(TextView)view.getTag();
                        tv.setTypeface(null, Typeface.NORMAL);
                        ctorModel.setSeen(InboxTask.SEEN);

                        // Recomputes the title weight from all children: the first unseen child
                        // makes it bold and stops the scan, and only when every child is seen does
                        // it end normal. For example, children seen, unseen, seen give bold after
                        // two checks.
                        for(CTORModel childCtorModel:discussionModel.getCtorModelList()){
                            if(childCtorModel.isSeen()){
                                itemTitle.setTypeface(null, Typeface.NORMAL);
                            }else {
                                itemTitle.setTypeface(null, Typeface.BOLD);
                                break;
                            }
                        }
                        // The listener runs after the seen flag and fonts are updated, so it
                        // receives this child already marked seen.
                        listItemListener.onItemClick(discussionModel,ctorModel, position);
                    }
                });

                retailerName.setText(ctorModel.getRetailerShopName());

                if(ctorModel.isSeen()){
                    retailerName.setTypeface(null, Typeface.NORMAL);
                }else{
                    retailerName.setTypeface(null, Typeface.BOLD);
                    // One unseen child marks the whole discussion unseen, which makes the title
                    // bold further down. Each bind starts from seen, so this follows the children.
                    discussionModel.setSeen(InboxTask.NOT_SEEN);
                }
                messageCount.setText(String.valueOf(ctorModel.getCount()));
                llChild.addView(childView);
            }

            // Expansion is read from the model rather than the view, so a recycled holder shows
            // this discussion's own state.
            if(discussionModel.isExpanded()){
                llChild.setVisibility(View.VISIBLE);
                btnExpandToggle.setImageResource(R.drawable.circle_minus);
            }else{
                llChild.setVisibility(View.GONE);
                btnExpandToggle.setImageResource(R.drawable.circle_plus);
            }

            titleCircle.setText(Utils.getFirstCharacter(discussionModel.getDiscussionProductModel().getProductName()));

            if(discussionModel.isSeen()){
                itemTitle.setTypeface(null, Typeface.NORMAL);
            }else{
                itemTitle.setTypeface(null, Typeface.BOLD);
            }

            itemTitle.setText(discussionModel.getDiscussionProductModel().getProductName());

            // Only discussions whose product type equals "product", ignoring case, get the
            // underlined details link that reports to the product-details listener; all others
            // hide it.
            if(discussionModel.getDiscussionProductModel().getDiscussionProductType().equalsIgnoreCase("product")){
                itemDescription.setVisibility(View.VISIBLE);
                itemDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        productDetailsListener.onItemClick(discussionModel);
                    }
                });
            }else{
                itemDescription.setVisibility(View.GONE);
            }
            dateTime.setVisibility(View.GONE);

            // With 10 discussions and eligibility on, binding position 9 calls onLastItemVisible;
            // any other position, or any position when ineligible, calls onOtherItemVisible.
            if (position == data.size()-1 && isLoadMoreEligible){
                listItemListener.onLastItemVisible();
            }else {
                listItemListener.onOtherItemVisible(position);
            }

            // Toggles based on the current view visibility and writes the result back to the
            // model, so the next bind of this discussion restores the same state.
            rlHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(llChild.getVisibility() == View.VISIBLE){
                        llChild.setVisibility(View.GONE);
                        btnExpandToggle.setImageResource(R.drawable.circle_plus);
                        discussionModel.setExpanded(false);
                    }else{
                        llChild.setVisibility(View.VISIBLE);
                        discussionModel.setExpanded(true);
                        btnExpandToggle.setImageResource(R.drawable.circle_minus);

                    }
                }
            });

        }

    }

}
