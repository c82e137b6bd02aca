/*
 * Handles login and provides the connectivity check used by the other activities. onCreate first
 * looks in LoginPrefs: with a saved login it forwards to AdminActivity at once and never sets its
 * layout. Otherwise the login button validates both fields and sends email and password to
 * login.php on the configured server. On success it stores the login and rid, opens AdminActivity
 * and finishes. isInternetConnected is static so other activities can call it before each request.
 */
package com.peltetia.restaurant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher and login screen. A successful login is kept in LoginPrefs, so a later start goes
 * straight to AdminActivity.
 */
public class Main2Activity extends AppCompatActivity {

    /**
     * This preferences file is also read by the other activities for "rid".
     */
    public static final String PREFS_NAME = "LoginPrefs";
    Context context = this;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // Only the presence of "logged" is checked, not its value. The stored uname and pwd, null
        // if never saved, are passed on as extras. The return keeps the login layout from being
        // set on an activity that is already finishing.
        if (settings.getString("logged", null) != null) {
            openAdmin(settings.getString("uname", null), settings.getString("pwd", null));
            return;
        }
        setContentView(R.layout.activity_main2);

        final EditText email = (EditText) findViewById(R.id.edt_email);
        final EditText password = (EditText) findViewById(R.id.edt_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String user = email.getText().toString().trim();
                final String pwd = password.getText().toString().trim();
                if (user.equals("")) {
                    email.setError("Blank Not Allow");
                } else if (pwd.equals("")) {
                    password.setError("Blank Not Allow");
                } else if (isInternetConnected(context)) {
                    // The server address is read on every click, so a change in adminPref applies
                    // without restarting the screen.
                    Uri.Builder builder = Uri.parse(getSharedPreferences("adminPref", Context.MODE_PRIVATE).getString("server", "https://restaurant-api.example")).buildUpon();
                    builder.appendPath("myrest").appendPath("login.php").appendQueryParameter("email", user).appendQueryParameter("password", pwd);
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Login..");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    new AQuery(context).ajax(builder.build().toString(), JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            progressDialog.dismiss();
                            if (json != null) {
                                try {
                                    // json.getString("rid") is evaluated before commit, so a reply
                                    // without rid throws, and then nothing is saved and no
                                    // navigation happens. commit writes synchronously, so the
                                    // login is stored before AdminActivity starts.
                                    if (!json.getBoolean("error")) {
                                        settings.edit().putString("logged", "logged").putString("uname", user)
                                                .putString("pwd", pwd).putString("rid", json.getString("rid")).commit();
                                        openAdmin(user, pwd);
                                    } else {
                                        Toast.makeText(context, json.getString("error_msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * finish removes the login screen, so Back from AdminActivity does not return to it.
     */
    private void openAdmin(String user, String password) {
        Intent i = new Intent(context, AdminActivity.class);
        i.putExtra("user", user);
        i.putExtra("password", password);
        startActivity(i);
        finish();
    }

    /**
     * Returns false when there is no active network, and also when one exists but is not yet
     * connected.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
