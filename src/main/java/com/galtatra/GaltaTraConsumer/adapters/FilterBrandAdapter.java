package com.galtatra.GaltaTraConsumer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.GSON.FilterBrand;
import com.galtatra.GaltaTraConsumer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand rows of the product filter. The selection is kept by position; the row click goes to the
 * ClickListener, which toggles it.
 */
public class FilterBrandAdapter extends RecyclerView.Adapter<FilterBrandAdapter.ViewHolder> {

    private final Context context;
    private final List<FilterBrand> filterBrands;
    private final ViewHolder.ClickListener clickListener;
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public FilterBrandAdapter(Context context, List<FilterBrand> filterBrands, ViewHolder.ClickListener clickListener) {
        this.context = context;
        this.filterBrands = filterBrands;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_row_filter_brand, parent, false);
        return new ViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        boolean selected = isSelected(position);
        holder.tvBrandName.setText(filterBrands.get(position).getBrandName());
        holder.cbBrand.setChecked(selected);
        if (selected) {
            holder.llBrandRow.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_brand));
        } else {
            holder.llBrandRow.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return filterBrands.size();
    }

    /**
     * Returns whether the row at a position is selected.
     *
     * @param position the position
     * @return true, if selected
     */
    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    /**
     * Selects the row at a position, or clears it when it was selected.
     *
     * @param position the position
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Clears every selection and redraws the rows.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the number of selected rows.
     *
     * @return the count
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order.
     *
     * @return the positions
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys sorted, so the positions come out ascending.
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                items.add(selectedItems.keyAt(i));
            }
        }
        return items;
    }

    /**
     * One brand row; clicks go to the ClickListener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        final LinearLayout llBrandRow;
        final TextView tvBrandName;
        final CheckBox cbBrand;
        private final ClickListener listener;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.listener = listener;
            llBrandRow = (LinearLayout) itemView.findViewById(R.id.ll_brand_row);
            tvBrandName = (TextView) itemView.findViewById(R.id.tv_brand_name);
            cbBrand = (CheckBox) itemView.findViewById(R.id.cb_brand);
            // The box only shows the state; the row takes the clicks.
            cbBrand.setClickable(false);
            cbBrand.setFocusable(false);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClicked(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                return listener.onItemLongClicked(position);
            }
            return false;
        }

        /**
         * Receives the row clicks.
         */
        public interface ClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }
    }
}
