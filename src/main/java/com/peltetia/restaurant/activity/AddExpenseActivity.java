/*
 * Records an expense for the logged-in restaurant. The save button checks that both fields are
 * filled, then saveExpense sends today's date, the detail, the amount and the stored restaurant id
 * to the server's addexpense endpoint as query parameters. rid and the server address are read
 * once in onCreate and used by every save; the server comes from adminPref, with a built-in
 * default. The progressDialog field holds the dialog that the response callback dismisses.
 */
package com.peltetia.restaurant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltetia.restaurant.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExpenseActivity extends AppCompatActivity {

    Context context = this;
    /**
     * rid comes from LoginPrefs, which the login screen writes after a successful login; it is
     * null if no login was saved.
     */
    private String rid, server;
    private EditText edtDetail, edtAmount;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);
        edtDetail = (EditText) findViewById(R.id.edt_detail);
        edtAmount = (EditText) findViewById(R.id.edt_amount);
        Button btn_save = (Button) findViewById(R.id.btn_save);

        SharedPreferences settings = getSharedPreferences("LoginPrefs", 0);
        rid = settings.getString("rid", null);
        server = getSharedPreferences("adminPref", Context.MODE_PRIVATE).getString("server", "https://restaurant-api.example");

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detail = edtDetail.getText().toString().trim();
                String amount = edtAmount.getText().toString().trim();
                // Both values are trimmed first, so input made only of spaces counts as blank;
                // detail is checked before amount, so only one error shows per click.
                if (detail.equals("")) {
                    edtDetail.setError("Blank Not Allow");
                } else if (amount.equals("")) {
                    edtAmount.setError("Blank Not Allow");
                } else {
                    saveExpense(detail, amount);
                }
            }
        });
    }

    private void saveExpense(String detail, String amount) {
        // With no active connection, the method returns without a request or a message.
        if (Main2Activity.isInternetConnected(context)) {
            // The date uses the device's default time zone and is formatted as year-month-day
            // separated by dashes.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
            // Uri.Builder encodes each path segment and each parameter value, so a detail such as
            // "Tea & milk" arrives as one parameter instead of splitting at the ampersand.
            Uri.Builder builder = Uri.parse(server).buildUpon();
            builder.appendPath("myrest").appendPath("addexpense.php")
                    .appendQueryParameter("date", date)
                    .appendQueryParameter("detail", detail)
                    .appendQueryParameter("amount", amount)
                    .appendQueryParameter("rid", rid);
            String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Saving Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(context);
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        progressDialog.dismiss();
                        if (json != null) {
                            try {
                                // The fields are cleared only on success, so a rejected entry
                                // stays editable; the server's error_msg is toasted in both cases
                                // and so also serves as the success message.
                                if (!json.getBoolean("error")) {
                                    edtDetail.setText("");
                                    edtAmount.setText("");
                                }
                                String err_msg = json.getString("error_msg");
                                Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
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
