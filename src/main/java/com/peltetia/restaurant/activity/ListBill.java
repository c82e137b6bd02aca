/*
 * Lists the restaurant's bills and shows the order lines of a tapped bill. fetchBills runs once
 * from onCreate and calls billlist with rid. It fills bidlist, datelist and amountlist index by
 * index from the reply's "user" array, then gives dates and amounts to InExAdapter. A row click
 * uses its position to take the bill id and date from the same lists. fetchOrders then loads that
 * bill's lines and shows them in a dialog titled with the date. Both requests use the rid and
 * server read in onCreate and the single progressDialog field.
 */
package com.peltetia.restaurant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltetia.restaurant.R;
import com.peltetia.restaurant.adapter.InExAdapter;
import com.peltetia.restaurant.adapter.OrderListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBill extends AppCompatActivity {

    Context context = this;
    private String rid, server;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * These are parallel lists: index i of each describes the same bill, in the order the server
     * sent them. They are replaced whole on each successful fetch and stay null until the first
     * one.
     */
    private ArrayList<String> bidlist, datelist, amountlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_bill);
        listView = (ListView) findViewById(R.id.list_bill);

        SharedPreferences settings = getSharedPreferences("LoginPrefs", 0);
        rid = settings.getString("rid", null);
        server = getSharedPreferences("adminPref", Context.MODE_PRIVATE).getString("server", "https://restaurant-api.example");

        // The clicked position is used directly as the index into bidlist and datelist, so the
        // adapter's rows must follow list order. Rows only appear after fetchBills has filled the
        // lists and set the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fetchOrders(bidlist.get(position), datelist.get(position));
            }
        });

        // The bill list loads once per activity creation; nothing in this class refreshes it
        // later.
        fetchBills();
    }

    private void fetchBills() {
        if (Main2Activity.isInternetConnected(context)) {
            Uri.Builder builder = Uri.parse(server).buildUpon();
            builder.appendPath("myrest").appendPath("billlist.php").appendQueryParameter("rid", rid);
            String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(context);
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        progressDialog.dismiss();
                        // There are three outcomes. A null result means AQuery got no usable JSON
                        // and gives the connection toast. "error" true shows the server's message.
                        // Otherwise the list is built.
                        if (json != null) {
                            try {
                                if (!json.getBoolean("error")) {
                                    JSONArray user_array = json.getJSONArray("user");
                                    bidlist = new ArrayList<>();
                                    datelist = new ArrayList<>();
                                    amountlist = new ArrayList<>();
                                    // A "user" array of two objects gives lists of two entries
                                    // each. An empty array sets an adapter over empty lists, with
                                    // no message.
                                    for (int i = 0; i < user_array.length(); i++) {
                                        JSONObject obj = user_array.getJSONObject(i);
                                        // getString throws JSONException when a key is missing.
                                        // The catch below only logs it, and the adapter is then
                                        // not replaced.
                                        bidlist.add(obj.getString("bid"));
                                        datelist.add(obj.getString("date"));
                                        amountlist.add(obj.getString("amount"));
                                    }
                                    listView.setAdapter(new InExAdapter(context, datelist, amountlist));
                                } else {
                                    String err_msg = json.getString("error_msg");
                                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * date is final because the callback uses it as the dialog title; bid only goes into the
     * request.
     */
    private void fetchOrders(String bid, final String date) {
        if (Main2Activity.isInternetConnected(context)) {
            Uri.Builder builder = Uri.parse(server).buildUpon();
            builder.appendPath("myrest").appendPath("orderlist.php")
                    .appendQueryParameter("bid", bid).appendQueryParameter("rid", rid);
            String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(context);
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        progressDialog.dismiss();
                        if (json != null) {
                            try {
                                if (!json.getBoolean("error")) {
                                    // There are four parallel lists, one entry per order line in
                                    // reply order, passed together to OrderListAdapter.
                                    JSONArray user_array = json.getJSONArray("user");
                                    ArrayList<String> qlist = new ArrayList<>();
                                    ArrayList<String> nlist = new ArrayList<>();
                                    ArrayList<String> plist = new ArrayList<>();
                                    ArrayList<String> rlist = new ArrayList<>();
                                    for (int i = 0; i < user_array.length(); i++) {
                                        JSONObject obj = user_array.getJSONObject(i);
                                        qlist.add(obj.getString("quantity"));
                                        nlist.add(obj.getString("name"));
                                        plist.add(obj.getString("price"));
                                        rlist.add(obj.getString("remark"));
                                    }
                                    // The view is inflated with a null parent because the
                                    // AlertDialog becomes its parent; each tap builds a new view
                                    // and dialog.
                                    View orderView = LayoutInflater.from(context).inflate(R.layout.dialog_order_list, null);
                                    ListView orderList = (ListView) orderView.findViewById(R.id.list_order);
                                    orderList.setAdapter(new OrderListAdapter(context, qlist, nlist, plist, rlist));
                                    // The Close button has no listener, so pressing it only
                                    // dismisses the dialog.
                                    new AlertDialog.Builder(context)
                                            .setTitle(date)
                                            .setView(orderView)
                                            .setPositiveButton("Close", null)
                                            .show();
                                } else {
                                    String err_msg = json.getString("error_msg");
                                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }
}
