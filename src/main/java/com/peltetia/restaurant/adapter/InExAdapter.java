/*
 * Binds two index-aligned string lists, dates and amounts, to list rows: row i shows the i-th date
 * and the i-th amount as a rupee value, on a card whose background alternates by position.
 */
package com.peltetia.restaurant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltetia.restaurant.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InExAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> itemDate;
    ArrayList<String> itemAmt;

    public InExAdapter(Context context,ArrayList<String> listItemDate,ArrayList<String> listItemAmt) {
        this.context = context;
        itemDate = listItemDate;
        itemAmt = listItemAmt;
    }
    @Override
    public int getCount() {
        // The row count follows the date list alone, so the amount list must hold at least as many
        // entries.
        return itemDate.size();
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
        View view1 = LayoutInflater.from(context).inflate(R.layout.custominex,null);
        CardView cview = (CardView) view1.findViewById(R.id.cv);
        // Odd positions get white and even ones light grey, so row 0 is grey.
        if (position%2==1)
        {
            cview.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else {
            cview.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        TextView text_date = (TextView) view1.findViewById(R.id.txt_date);
        TextView text_amt = (TextView) view1.findViewById(R.id.txt_amt);
        text_date.setText(itemDate.get(position).toString());
        DecimalFormat df = new DecimalFormat("##.##");
        // The amount must parse as a double or this throws; "##.##" keeps at most two decimals and
        // drops trailing zeros, so "10.50" shows as "₹ 10.5".
        text_amt.setText("\u20B9 "+ df.format(Double.parseDouble(itemAmt.get(position).toString())));
        return view1;
    }
}
