/*
 * Lists submenu entries with their prices from two index-aligned string lists, one row per entry,
 * on white or light-grey backgrounds by position; prices are shown as given, only prefixed with a
 * rupee sign.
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

public class SubMenuPriceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> itemSubMenu;
    private ArrayList<String> itemPrice;

    public SubMenuPriceAdapter(Context context,ArrayList<String> listItemSM,ArrayList<String> listItemPrice) {
        this.context = context;
        itemSubMenu = listItemSM;
        itemPrice = listItemPrice;
    }

    @Override
    public int getCount() {
        // The row count comes from the submenu list, so the price list needs at least as many
        // entries.
        return itemSubMenu.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than a list element.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = LayoutInflater.from(context).inflate(R.layout.customprisemenulist,null);
        if (position%2==1)
        {
            view1.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else {
            view1.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        TextView text_submenu = (TextView) view1.findViewById(R.id.txt_submenu);
        TextView text_price = (TextView) view1.findViewById(R.id.txt_price);
        text_submenu.setText(itemSubMenu.get(position).toString());
        // The price string is not parsed or rounded, so "120" appears as "₹. 120".
        text_price.setText("\u20B9. "+itemPrice.get(position).toString());
        return view1;
    }
}
