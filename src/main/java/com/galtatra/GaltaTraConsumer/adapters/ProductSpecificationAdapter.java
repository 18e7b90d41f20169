/*
 * Builds one row per ProductSpecificationBean for an AdapterView, inflating the given layout for
 * each position. Primary entries act as headings and show only the name in red bold, while other
 * entries show name and details in the primary text color.
 */
package com.galtatra.GaltaTraConsumer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.models.ProductSpecificationBean;

import java.util.ArrayList;

public class ProductSpecificationAdapter extends BaseAdapter {

    private ArrayList<ProductSpecificationBean> mListitem;
    private final Context mContext;
    /**
     * Layout for every row; it must hold the title, name and details TextView ids looked up in
     * getView.
     */
    private final int resourceId;

    public class MyViewHolder
    {
        public TextView name;
        public TextView title;
        public TextView details;
    }

    public ProductSpecificationAdapter(Context context,int psResId,ArrayList<ProductSpecificationBean> specBeans){
        mListitem=specBeans;
        mContext=context;
        resourceId =psResId;
    }

    @Override
    public int getCount() {
        return mListitem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListitem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is overwritten, so each row starts
        // from the layout defaults and no color or bold style from a primary row leaks into
        // another.
        view = inflater.inflate(resourceId, parent, false);

        MyViewHolder viewHolder=new MyViewHolder();
        viewHolder.title= (TextView) view.findViewById(R.id.txt_productSpecificationTitle);
        viewHolder.name = (TextView) view.findViewById(R.id.txt_productSpecificationName);
        viewHolder.details = (TextView) view.findViewById(R.id.txt_productSpecificationDetaisl);


        if(!mListitem.isEmpty()){
            // Primary rows never set the details or title views, so those keep whatever text the
            // layout defines.
            if(mListitem.get(position).isPrimary()){
                viewHolder.name.setText(mListitem.get(position).getName());
                viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.red));
                viewHolder.name.setTypeface(null, Typeface.BOLD);

            }
            else {
                viewHolder.name.setText(mListitem.get(position).getName());
                viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.text_primary));
                viewHolder.details.setText(mListitem.get(position).getDetails());
                viewHolder.details.setTextColor(mContext.getResources().getColor(R.color.text_primary));




            }


        }
        return view;
    }
}
