/*
 * Lets the owner change sub-menu prices. fetchSubMenu loads each item's id, name and price from
 * submenulist into three parallel lists and shows names with prices. Tapping a row opens
 * showPriceDialog with that item's name and current price. Submitting a non-blank price closes the
 * dialog, and updatePrice sends the price with the item id to updatesubmenu. After a successful
 * update, fetchSubMenu runs again so the list shows the new price. All requests use the rid,
 * server and progressDialog fields.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltetia.restaurant.R;
import com.peltetia.restaurant.adapter.SubMenuPriceAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSubMenuActivity extends AppCompatActivity {

    Context context = this;
    private String rid, server;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Holds the latest price dialog; the submit button dismisses it through this field, and each
     * showPriceDialog call replaces it.
     */
    private AlertDialog priceDialog;
    /**
     * These are parallel lists where index i of each is the same item. A successful fetch replaces
     * them, including the one after a price update.
     */
    private ArrayList<String> idlist, namelist, pricelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sub_menu);
        listView = (ListView) findViewById(R.id.list_submenu);

        SharedPreferences settings = getSharedPreferences("LoginPrefs", 0);
        rid = settings.getString("rid", null);
        server = getSharedPreferences("adminPref", Context.MODE_PRIVATE).getString("server", "https://restaurant-api.example");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item for the row is cast to Integer and used as the index into all
                // three lists, so a getItem returning anything other than an Integer throws
                // ClassCastException.
                int pos = (Integer) parent.getAdapter().getItem(position);
                showPriceDialog(idlist.get(pos), namelist.get(pos), pricelist.get(pos));
            }
        });

        fetchSubMenu();
    }

    /**
     * smid is final because the submit listener sends it; name and price only fill the views.
     */
    private void showPriceDialog(final String smid, String name, String price) {
        View customView = LayoutInflater.from(context).inflate(R.layout.custom_price_popup, null);
        priceDialog = new AlertDialog.Builder(context).setView(customView).create();
        TextView txtName = (TextView) customView.findViewById(R.id.txt_price_submenu);
        final EditText edtPrice = (EditText) customView.findViewById(R.id.edt_price);
        Button btn_submit = (Button) customView.findViewById(R.id.btn_price_submit);
        txtName.setText(name);
        // The current price pre-fills the field, so submitting without editing resends the same
        // value.
        edtPrice.setText(price);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String new_price = edtPrice.getText().toString().trim();
                // A value that is blank after trimming keeps the dialog open with an error. With
                // no connection the click does nothing, and the dialog also stays open.
                if (new_price.equals("")) {
                    edtPrice.setError("Blank Not Allow");
                } else if (Main2Activity.isInternetConnected(context)) {
                    // The dialog is dismissed before the request starts, so only the progress
                    // dialog shows while it runs.
                    priceDialog.dismiss();
                    updatePrice(smid, new_price);
                }
            }
        });
        priceDialog.show();
    }

    private void fetchSubMenu() {
        if (Main2Activity.isInternetConnected(context)) {
            Uri.Builder builder = Uri.parse(server).buildUpon();
            builder.appendPath("myrest").appendPath("submenulist.php").appendQueryParameter("rid", rid);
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
                                    JSONArray user_array = json.getJSONArray("user");
                                    idlist = new ArrayList<>();
                                    namelist = new ArrayList<>();
                                    pricelist = new ArrayList<>();
                                    for (int i = 0; i < user_array.length(); i++) {
                                        JSONObject obj = user_array.getJSONObject(i);
                                        idlist.add(obj.getString("id"));
                                        namelist.add(obj.getString("name"));
                                        pricelist.add(obj.getString("price"));
                                    }
                                    // Only names and prices go to the adapter; the ids stay in
                                    // idlist for updatePrice.
                                    listView.setAdapter(new SubMenuPriceAdapter(context, namelist, pricelist));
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
     * There is no connectivity check here; the submit listener checks before calling this method.
     */
    private void updatePrice(String smid, String price) {
        Uri.Builder builder = Uri.parse(server).buildUpon();
        builder.appendPath("myrest").appendPath("updatesubmenu.php")
                .appendQueryParameter("id", smid)
                .appendQueryParameter("price", price)
                .appendQueryParameter("rid", rid);
        String myUrl = builder.build().toString();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Updating Price..");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            AQuery aq = new AQuery(context);
            aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    progressDialog.dismiss();
                    if (json != null) {
                        try {
                            // Both keys are read before the toast, so a reply missing either one
                            // shows nothing and skips the refresh. The server's message is shown
                            // on success and on failure.
                            boolean error = json.getBoolean("error");
                            String err_msg = json.getString("error_msg");
                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                            if (!error) {
                                // The re-fetch replaces the lists and the adapter, so a later tap
                                // reads the updated price.
                                fetchSubMenu();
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
