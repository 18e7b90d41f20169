/*
 * Supplies one row per FaqModel to a list, showing each model's content text. The list is kept by
 * reference, so getCount and getView reflect any later change made to it.
 */
package com.galtatra.GaltaTraConsumer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.models.FaqModel;

import java.util.List;

/**
 * Rows of the FAQ dialog: one suggested question each.
 */
public class FaqAdapter extends BaseAdapter {

    private final Context context;
    private final List<FaqModel> faqModels;

    public FaqAdapter(Context context, List<FaqModel> faqModels) {
        this.context = context;
        this.faqModels = faqModels;
    }

    @Override
    public int getCount() {
        return faqModels.size();
    }

    @Override
    public FaqModel getItem(int position) {
        return faqModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // question itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused; a new row is inflated only when none is given, with
        // attachToRoot false because the list adds the row itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_row_faq, parent, false);
        }
        TextView tvFaq = (TextView) view.findViewById(R.id.tv_faq);
        tvFaq.setText(faqModels.get(position).getContent());
        return view;
    }
}
