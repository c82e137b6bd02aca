/*
 * Shows order lines as rows built from four index-aligned string lists: quantity, name, price and
 * remark. Each row is freshly inflated, gets a white or light-grey background by position, and has
 * its four text fields filled with the strings unformatted.
 */
package com.peltetia.restaurant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltetia.restaurant.R;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> ItemName;
    ArrayList<String> Itemquntity;
    ArrayList<String> ItemPrice;
    ArrayList<String> ItemRemark;

    /**
     * The parameters come in the order quantity, name, price, remark, which differs from the field
     * order, so callers must pass the quantity list first.
     */
    public OrderListAdapter(Context context, ArrayList<String> listItemQ,ArrayList<String> listItemN,
                            ArrayList<String> listItemP,ArrayList<String> listItemR) {
        this.context = context;
        Itemquntity = listItemQ;
        ItemName = listItemN ;
        ItemPrice = listItemP ;
        ItemRemark = listItemR;
    }

    @Override
    public int getCount() {
        // The name list sets the row count; the quantity, price and remark lists must each be at
        // least that long or getView throws IndexOutOfBoundsException.
        return ItemName.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = LayoutInflater.from(context).inflate(R.layout.custom_order_list,null);
        if (position%2==1)
        {
            view1.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else {
            view1.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        TextView text_q = (TextView) view1.findViewById(R.id.txt_quntity);
        TextView text_n = (TextView) view1.findViewById(R.id.txt_name);
        TextView text_p = (TextView) view1.findViewById(R.id.txt_price);
        TextView text_r = (TextView) view1.findViewById(R.id.txt_remark);

        text_q.setText(Itemquntity.get(position).toString());
        text_n.setText(ItemName.get(position).toString());
        text_p.setText(ItemPrice.get(position).toString());
        text_r.setText(ItemRemark.get(position).toString());


        return view1;
    }
}
