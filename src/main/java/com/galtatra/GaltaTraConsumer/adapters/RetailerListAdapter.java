package com.galtatra.GaltaTraConsumer.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.models.RetailerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Retailer rows with a check box each; tapping the row or the box toggles the retailer.
 */
public class RetailerListAdapter extends BaseAdapter {

    private final Context context;
    private final List<RetailerModel> retailerModels;
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public RetailerListAdapter(Context context, List<RetailerModel> retailerModels) {
        this.context = context;
        this.retailerModels = retailerModels;
    }

    @Override
    public int getCount() {
        return retailerModels.size();
    }

    @Override
    public RetailerModel getItem(int position) {
        return retailerModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_row_retailer, parent, false);
        }

        final CheckBox cbRetailer = (CheckBox) view.findViewById(R.id.cb_retailer);
        TextView tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
        TextView tvRetailerAddress = (TextView) view.findViewById(R.id.tv_retailer_address);

        RetailerModel retailerModel = retailerModels.get(position);
        tvShopName.setText(retailerModel.getShopName());
        tvRetailerAddress.setText(retailerModel.getAddress());

        // The box must not take the focus, or the list would stop delivering row clicks.
        cbRetailer.setFocusable(false);
        cbRetailer.setChecked(isSelected(position));
        cbRetailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself; the selection follows it.
                setSelected(position, cbRetailer.isChecked());
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
        return view;
    }

    /**
     * Toggles the retailer at a position and redraws the rows.
     *
     * @param position the position
     */
    public void toggleSelection(int position) {
        setSelected(position, !isSelected(position));
        notifyDataSetChanged();
    }

    /**
     * Returns whether the retailer at a position is checked.
     *
     * @param position the position
     * @return true, if checked
     */
    public boolean isSelected(int position) {
        return selectedPositions.get(position, false);
    }

    private void setSelected(int position, boolean selected) {
        if (selected) {
            selectedPositions.put(position, true);
        } else {
            selectedPositions.delete(position);
        }
    }

    /**
     * Returns the checked retailers in list order.
     *
     * @return the checked retailers
     */
    public List<RetailerModel> getSelectedRetailers() {
        List<RetailerModel> selectedRetailers = new ArrayList<RetailerModel>();
        for (int i = 0; i < retailerModels.size(); i++) {
            if (isSelected(i)) {
                selectedRetailers.add(retailerModels.get(i));
            }
        }
        return selectedRetailers;
    }
}
