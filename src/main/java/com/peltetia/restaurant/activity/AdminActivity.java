/*
 * Provides a restaurant admin screen: a four-tab pager plus menu actions that open dialogs, call
 * the configured server with AQuery, and turn the returned JSON rows into iText PDF reports. The
 * three bill reports (amount range, customer name, person-count range) fill six parallel pdf*
 * lists, store "title" and "pathPDF" in the "adminPref" preferences, then call createWisePDF,
 * which reads those keys back, renders with convertWiseToPdf and offers Open, Print or Share. The
 * monthly balance path runs FetchBalance, which fills the date, income and expense lists, then
 * createPDF and convertToPdf do the same. A single progressDialog field is shared between each
 * request and the PDF step that follows it. Printing depends on userPickedUri, which createWisePDF
 * or createPDF sets before the result dialog appears.
 */
package com.peltetia.restaurant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.hp.mss.hpprint.model.PDFPrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.PDFAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.peltetia.restaurant.R;
import com.peltetia.restaurant.adapter.PagersAdapter;
import com.peltetia.restaurant.model.Helper;
import com.peltetia.restaurant.model.MarshMallowPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state passed between the network callbacks and the PDF builders. Each report request
 * replaces the row lists, title and progress dialog, so only the latest report's data is available
 * to render, print or share.
 */
public class AdminActivity extends AppCompatActivity{


    /**
     * Name of the login preferences file. onCreate reads "rid" from it, and logout removes
     * "logged", "uname" and "pwd" from it.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    /**
     * Path appended to the server base URL for the table-count update request. It is joined by
     * plain string concatenation, unlike the report URLs, which use Uri.Builder.
     */
    private final String servertblUrl = "/myrest/tables.php";
    /**
     * Handle to the "adminPref" preferences. It is reassigned several times, but each assignment
     * opens the same file, so keys written through one handle are seen by the others.
     */
    private SharedPreferences sPrefs;
    Context context=this;
    private String prefName = "adminPref";
    /**
     * These three names make up the nested storage layout. For example, the balance folder is
     * external storage + "/My Restaurant/report/balance".
     */
    private String folder_name="report";
    private String folder_incomes="balance";
    private String app_folder_name="My Restaurant";
    /**
     * Restaurant id read from the login preferences, with a null default. It is sent as the "rid"
     * parameter on every server request in this activity.
     */
    private String rid;
    /**
     * Each request assigns a new dialog here and shows it. The PDF methods that run afterwards
     * change its message and dismiss it, so they depend on this field already holding the dialog
     * for the current request.
     */
    private ProgressDialog progressDialog;

    /**
     * Parallel lists for the bill reports. Index i in all six lists describes one bill row. They
     * are filled together in the same loop, so their lengths match, and convertWiseToPdf walks
     * them using the size of pdfsrNo.
     */
    private ArrayList<String> pdfsrNo;
    private ArrayList<String> pdfdate;
    private ArrayList<String> pdfpname;
    private ArrayList<String> pdfptotal;
    private ArrayList<String> pdftblno;
    private ArrayList<String> pdfamount;

    /**
     * Parallel lists for the monthly balance report, filled together in FetchBalance and read by
     * index in convertToPdf.
     */
    private ArrayList<String> incomelist;
    private ArrayList<String> expenselist;
    private ArrayList<String> datelist;
    /**
     * Built once in onCreate with setCancelable(false), so back presses and outside taps do not
     * close them. They close only through their close icon or after a successful request.
     */
    private AlertDialog updatealertDialog;
    private AlertDialog billAmtwiseDialog;
    private AlertDialog billNamewiseDialog;
    private AlertDialog billPersonwiseDialog;
    String contentType;

    /**
     * Holds the output path parsed as a Uri. createUserSelectedPDFJobData turns it back into a
     * File through toString(), so it must stay a plain file path rather than a content Uri.
     */
    private Uri userPickedUri;
    /**
     * Print settings assigned in the Print button callback just before createPrintJobData, which
     * reads scaleType and margins to build the print items.
     */
    PrintJobData printJobData;
    PrintItem.ScaleType scaleType;
    PrintAttributes.Margins margins;
    public static String CONTENT_TYPE_PDF = "PDF";
    /**
     * File-name stem of the latest report, without ".pdf". It also becomes the print job name and
     * the share subject, and is mirrored in the "title" preference.
     */
    private String title;
    /**
     * Storage folder for reports. The fallback in onCreate is an absolute external-storage path.
     * Every later read falls back to a path relative to external storage, and
     * getExternalStorageDirectory() is put in front of it when the path is built.
     */
    private String folder;

    /**
     * Sets up the toolbar, storage folders, tabs and pager, then builds the four input dialogs and
     * wires their buttons. Nothing is requested from the server here; requests start only from
     * menu actions and dialog buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Mode 0 is MODE_PRIVATE. The restaurant id comes from the same file that logout later
        // edits.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        rid=settings.getString("rid",null);
        sPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // When the "folderDef" flag is set, the stored folder is reset on every launch to the
        // relative report folder "/My Restaurant/report/". Later paths put the external-storage
        // root in front of it.
        if (sPrefs.getBoolean("folderDef", false)) {
            sPrefs.edit().putString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator).apply();
        }
        // This value is replaced before any PDF is written, because each report path reads
        // "folder" again from preferences.
        folder = sPrefs.getString("folder", Environment.getExternalStorageDirectory() + File.separator + app_folder_name + File.separator + folder_name+File.separator);

        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);
        // The folders are created only when write permission is already granted. Otherwise the
        // helper's read-permission request is made, and folders are not created during this
        // launch.
        if (marshMallowPermission.checkPermissionForWriteExternalStorage()) {
            File folder_app = new File(Environment.getExternalStorageDirectory()+ File.separator + app_folder_name);
            File folder_report = new File(Environment.getExternalStorageDirectory()+ File.separator + app_folder_name+ File.separator + folder_name);
            File folder_income  = new File(Environment.getExternalStorageDirectory()+ File.separator +app_folder_name+ File.separator + folder_name+File.separator+folder_incomes);
            // mkdir creates a single level, so the parent must be made before its child. The order
            // app, report, balance is required; reversing it would leave the deeper folders
            // missing.
            if(!folder_app.exists())
                folder_app.mkdir();
            if(!folder_report.exists())
                folder_report .mkdir();
            if(!folder_income.exists())
                folder_income.mkdir();
        } else {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }


        // The toolbar's back arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //.....................Tablayout.............
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Four tabs are added, and their count is passed to PagersAdapter below. Adding or
        // removing a tab here changes the page count the adapter is built with, and the tab
        // positions must line up with the adapter's pages.
        tabLayout.addTab(tabLayout.newTab().setText("Income"));
        tabLayout.addTab(tabLayout.newTab().setText("Expense"));
        tabLayout.addTab(tabLayout.newTab().setText("Discount"));
        tabLayout.addTab(tabLayout.newTab().setText("Filter"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        //pager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final PagersAdapter adapter = new PagersAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        //changing tab on swipe
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

       final LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The login user and password arrive as extras on the launching intent. In this activity
        // only the table-update request uses them.
        final Intent i=getIntent();
       final  String user=i.getStringExtra("user");
       final  String password=i.getStringExtra("password");
        View customView=inflater.inflate(R.layout.custom_popup,null);
        // The table-count dialog. The "update" menu item shows it; its close icon or a submit with
        // network access dismisses it.
        updatealertDialog=new AlertDialog.Builder(context).setView(customView).setCancelable(false).create();

        final EditText tbl=(EditText)customView.findViewById(R.id.total_table);
        ImageView imageView=(ImageView)customView.findViewById(R.id.img_tbl_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               updatealertDialog.dismiss();
            }
        });
        Button btn_submit=(Button)customView.findViewById(R.id.tbl_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input, so a value of only spaces counts as blank. A blank value sets a
                // field error and keeps the dialog open.
                String total_tbl=tbl.getText().toString().trim();

                if(total_tbl.equals(""))
                {
                    tbl.setError("Blank Not Allow");

                }else if (Main2Activity.isInternetConnected(context))
                {
                    // The input dialog is closed before the request starts. If the request fails,
                    // the user must open it again from the menu.
                    updatealertDialog.dismiss();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Fetch Tables..");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    try
                    {
                        // Each value is escaped with Uri.encode before concatenation, so
                        // characters such as '@' or '&' in the email or password cannot break the
                        // query. The result has the form base +
                        // "/myrest/tables.php?email=...&password=...&tables=12&rid=...".
                        String url=sPrefs.getString("server", "https://restaurant-api.example")+servertblUrl+"?email="+Uri.encode(user)+"&password="+Uri.encode(password)+"&tables="+Uri.encode(total_tbl)+"&rid="+Uri.encode(rid);

                        AQuery aq=new AQuery(context);
                        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                // AQuery passes a null object when the request fails or the reply
                                // cannot be parsed as JSON. That case ends with the
                                // connection-failed toast.
                                if(json!=null)
                                {
                                    try
                                    {
                                        progressDialog.dismiss();
                                        // Both branches dismiss the progress dialog and toast the
                                        // server's "error_msg", so the server supplies the wording
                                        // for success and for failure alike.
                                        boolean error = json.getBoolean("error");
                                        if(!error)
                                        {
                                            String err_msg = json.getString("error_msg");
                                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();

                                        }
                                        else
                                        {
                                            progressDialog.dismiss();
                                            String err_msg = json.getString("error_msg");
                                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    catch (JSONException e)
                                    {
                                        progressDialog.dismiss();
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }
        });

        //...........Amount wise custome dialog...................

        View customBillAmount=inflater.inflate(R.layout.custom_bill_amountwise,null);
        // Dialog that asks for a bill amount range. Its submit button sends the range to the
        // server and builds the amount-wise PDF.
        billAmtwiseDialog=new AlertDialog.Builder(context).setView(customBillAmount).setCancelable(false).create();

        final EditText famt=(EditText)customBillAmount.findViewById(R.id.first_amt);
        final EditText samt=(EditText)customBillAmount.findViewById(R.id.second_amt);
        ImageView closeBAW=(ImageView)customBillAmount.findViewById(R.id.img_baw_close);
        closeBAW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billAmtwiseDialog.dismiss();
            }
        });
        Button btn_baw=(Button)customBillAmount.findViewById(R.id.baw_submit);
        btn_baw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds are trimmed, checked for blanks, and then compared as ints, so the
                // fields are expected to hold whole numbers. For example, 500 and 200 mark the
                // first field with an error, while 200 and 500, or 300 and 300, go on to the
                // request.
                final String f_amt=famt.getText().toString().trim();
                final String s_amt=samt.getText().toString().trim();

                if(f_amt.equals(""))
                {
                    famt.setError("Blank Not Allow");

                }else if(s_amt.equals(""))
                {
                    samt.setError("Blank Not Allow");
                }
                else if (Integer.parseInt(f_amt) > Integer.parseInt(s_amt))
                {
                    famt.setError("Amount larger then second amount ");
                }
                else if (Main2Activity.isInternetConnected(context))
                {
                    // Uri.Builder escapes each path segment and query value. With bounds 200 and
                    // 500 the URL becomes the server base +
                    // "/myrest/amountpdf.php?famount=200&samount=500&rid=...".
                    Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://restaurant-api.example")).buildUpon();
                    builder.appendPath("myrest").appendPath("amountpdf.php").appendQueryParameter("famount", f_amt).appendQueryParameter("samount",s_amt).appendQueryParameter("rid",rid);
                    final String myUrl = builder.build().toString();

                    // This dialog stays on screen through the whole JSON-to-PDF sequence.
                    // createWisePDF changes its message and dismisses it once the file is written
                    // or has failed.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Generating Report..");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    try
                    {
                        AQuery aq=new AQuery(context);
                        aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>(){
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status){
                                if(json!=null)
                                {


                                    try
                                    {
                                        boolean error = json.getBoolean("error");
                                        // Only a successful reply closes the range dialog. On a
                                        // server error the dialog stays open with its values, so
                                        // the user can adjust them and submit again.
                                        if(!error)

                                        {


                                            billAmtwiseDialog.dismiss();


                                            // Each element of "user" must have the keys date,
                                            // personName, personTotal, tableNo and amount. A
                                            // missing key throws JSONException, which goes to the
                                            // catch below, and no PDF is built.
                                            JSONArray user_array = json.getJSONArray("user");

                                            // New lists are created for each request so that rows
                                            // from an earlier report never appear in this one.
                                            pdfsrNo = new ArrayList<String>();
                                            pdfdate = new ArrayList<String>();
                                            pdfpname = new ArrayList<String>();
                                            pdfptotal = new ArrayList<String>();
                                            pdftblno = new ArrayList<String>();
                                            pdfamount = new ArrayList<String>();

                                            for(int i=0;i<user_array.length();i++)
                                            {
                                                JSONObject obj = user_array.getJSONObject(i);

                                                String date_ = obj.getString("date");
                                                String pname_ = obj.getString("personName");
                                                String ptotal_ = obj.getString("personTotal");
                                                String ptblno_ = obj.getString("tableNo");
                                                String amount_ = obj.getString("amount");

                                                // The serial number is 1-based: the first row gets
                                                // "1" and the tenth gets "10". It is stored as text
                                                // for the "No." column.
                                                int sr=i+1;
                                                pdfsrNo.add(String.valueOf(sr));
                                                pdfdate.add(date_);
                                                pdfpname.add(pname_);
                                                pdfptotal.add(ptotal_);
                                                pdftblno.add(ptblno_);
                                                pdfamount.add(amount_);
                                            }
                                            // titles is the red heading printed inside the PDF.
                                            // title is the file-name stem, for example
                                            // "200_500_<millis>". The millisecond suffix gives
                                            // each run its own file name.
                                            String titles ="Report Between Rs." + f_amt + " and Rs." + s_amt;
                                            title = f_amt + "_" + s_amt + "_" + System.currentTimeMillis();
                                            sPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                            // The fallback here is the relative balance folder.
                                            // pathPDF puts the external-storage root in front of
                                            // it, so the path looks like <external>/My
                                            // Restaurant/report/balance/200_500_<millis>.pdf.
                                            folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
                                            sPrefs.edit().putString("title", title).putString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf").apply();

                                            // Runs synchronously inside the callback.
                                            // createWisePDF reads the "title" and "pathPDF" keys
                                            // stored just above, and apply() has already made them
                                            // visible to reads through this preferences object.
                                            createWisePDF(titles);

                                        }
                                        else {

                                            progressDialog.dismiss();
                                            String err_msg = json.getString("error_msg");
                                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                    catch (JSONException e) {
                                        progressDialog.dismiss();
                                        e.printStackTrace();
                                    }
                                }
                                else {

                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        progressDialog.dismiss();

                    }

                }

            }
        });
        //..................Name wise Report...................
        View customNamewise=inflater.inflate(R.layout.custom_name_wise,null);
        // Dialog that asks for a customer name. Its submit button requests that customer's bills
        // and builds a PDF from them.
        billNamewiseDialog=new AlertDialog.Builder(context).setView(customNamewise).setCancelable(false).create();

        final EditText cname=(EditText)customNamewise.findViewById(R.id.custName);
        ImageView closeNW=(ImageView)customNamewise.findViewById(R.id.img_nw_close);
        closeNW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billNamewiseDialog.dismiss();
            }
        });
        Button btn_nw=(Button)customNamewise.findViewById(R.id.nw_submit);
        btn_nw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only blank input is rejected. Any other text, including spaces inside the name,
                // goes to the server as the personName parameter.
                final String cust_name=cname.getText().toString().trim();


                if(cust_name.equals(""))
                {
                    cname.setError("Blank Not Allow");

                }else if (Main2Activity.isInternetConnected(context))
                {
                    Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://restaurant-api.example")).buildUpon();
                    // appendQueryParameter escapes the name, so "Ann Lee" is sent as "Ann%20Lee"
                    // and '&' inside a name cannot split the query.
                    builder.appendPath("myrest").appendPath("personNamepdf.php").appendQueryParameter("personName", cust_name).appendQueryParameter("rid",rid);
                    final String myUrl = builder.build().toString();

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Generating Report..");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    try
                    {
                        AQuery aq=new AQuery(context);
                        aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>(){
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status){
                                if(json!=null)
                                {


                                    try
                                    {
                                        boolean error = json.getBoolean("error");
                                        if(!error)

                                        {


                                            billNamewiseDialog.dismiss();


                                            // The same five keys per row are required as in the
                                            // amount report. A missing key ends in the
                                            // JSONException handler and no PDF is built.
                                            JSONArray user_array = json.getJSONArray("user");

                                            // The lists are replaced, not cleared, so an earlier
                                            // report's data never mixes with this customer's rows.
                                            pdfsrNo = new ArrayList<String>();
                                            pdfdate = new ArrayList<String>();
                                            pdfpname = new ArrayList<String>();
                                            pdfptotal = new ArrayList<String>();
                                            pdftblno = new ArrayList<String>();
                                            pdfamount = new ArrayList<String>();

                                            for(int i=0;i<user_array.length();i++)
                                            {
                                                JSONObject obj = user_array.getJSONObject(i);

                                                String date_ = obj.getString("date");
                                                String pname_ = obj.getString("personName");
                                                String ptotal_ = obj.getString("personTotal");
                                                String ptblno_ = obj.getString("tableNo");
                                                String amount_ = obj.getString("amount");

                                                int sr=i+1;
                                                pdfsrNo.add(String.valueOf(sr));
                                                pdfdate.add(date_);
                                                pdfpname.add(pname_);
                                                pdfptotal.add(ptotal_);
                                                pdftblno.add(ptblno_);
                                                pdfamount.add(amount_);
                                            }

                                            String titles ="Report of " + cust_name;
                                            // Replacing the path separator keeps a name such as
                                            // "A/B" from pointing into a subfolder; the stem
                                            // becomes "A_B__<millis>". The double underscore
                                            // separates the name from the timestamp.
                                            title = cust_name.replace(File.separatorChar, '_') + "__" + System.currentTimeMillis();
                                            sPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                            folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
                                            sPrefs.edit().putString("title", title).putString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf").apply();
                                            // Hands over to the shared PDF step. The heading reads
                                            // "Report of" followed by the name exactly as typed.
                                            createWisePDF(titles);


                                        }
                                        else {

                                            progressDialog.dismiss();
                                            String err_msg = json.getString("error_msg");
                                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                    catch (JSONException e) {
                                        progressDialog.dismiss();
                                        e.printStackTrace();
                                    }
                                }
                                else {

                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        progressDialog.dismiss();

                    }

                }

            }
        });
        //..................Person no wise Report...................
        View customPersonNowise=inflater.inflate(R.layout.custom_person_no_wise,null);
        // Dialog that asks for a person-count range. It follows the same validate, fetch,
        // fill-lists and render steps as the amount dialog.
        billPersonwiseDialog=new AlertDialog.Builder(context).setView(customPersonNowise).setCancelable(false).create();

        final EditText ftperson=(EditText)customPersonNowise.findViewById(R.id.first_tperson);
        final EditText stperson=(EditText)customPersonNowise.findViewById(R.id.second_tperson);
        ImageView closePNW=(ImageView)customPersonNowise.findViewById(R.id.img_pnw_close);
        closePNW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billPersonwiseDialog.dismiss();
            }
        });
        Button btn_pnw=(Button)customPersonNowise.findViewById(R.id.pnw_submit);
        btn_pnw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both numbers are trimmed and compared as ints. For example, 6 and 2 flag the
                // first field, while 2 and 6 are accepted and sent as fperson=2&sperson=6.
                final String f_tperson=ftperson.getText().toString().trim();
                final String s_tperson=stperson.getText().toString().trim();

                if(f_tperson.equals("")) {
                    ftperson.setError("Blank Not Allow");
                }else if(s_tperson.equals(""))
                {
                    stperson.setError("Blank Not Allow");
                }else if (Integer.parseInt(f_tperson) > Integer.parseInt(s_tperson)) {
                    ftperson.setError("Number larger then second number ");
                }else if (Main2Activity.isInternetConnected(context))
                {
                    Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://restaurant-api.example")).buildUpon();
                    // The URL is built the same way as in the amount report, with personpdf.php
                    // and the fperson/sperson parameters in place of famount/samount.
                    builder.appendPath("myrest").appendPath("personpdf.php").appendQueryParameter("fperson", f_tperson).appendQueryParameter("sperson",s_tperson).appendQueryParameter("rid",rid);
                    final String myUrl = builder.build().toString();

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Generating Report..");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    try
                    {
                        AQuery aq=new AQuery(context);
                        aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>(){
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status){
                                if(json!=null)
                                {


                                    try
                                    {
                                        boolean error = json.getBoolean("error");
                                        if(!error)

                                        {


                                            // Only a successful reply closes the range dialog.
                                            // Failures leave it open for another try.
                                            billPersonwiseDialog.dismiss();


                                            JSONArray user_array = json.getJSONArray("user");

                                            // Fresh lists again, so the row count of this report
                                            // matches exactly the number of objects the server
                                            // returned.
                                            pdfsrNo = new ArrayList<String>();
                                            pdfdate = new ArrayList<String>();
                                            pdfpname = new ArrayList<String>();
                                            pdfptotal = new ArrayList<String>();
                                            pdftblno = new ArrayList<String>();
                                            pdfamount = new ArrayList<String>();

                                            for(int i=0;i<user_array.length();i++)
                                            {
                                                JSONObject obj = user_array.getJSONObject(i);

                                                String date_ = obj.getString("date");
                                                String pname_ = obj.getString("personName");
                                                String ptotal_ = obj.getString("personTotal");
                                                String ptblno_ = obj.getString("tableNo");
                                                String amount_ = obj.getString("amount");

                                                int sr=i+1;
                                                pdfsrNo.add(String.valueOf(sr));
                                                pdfdate.add(date_);
                                                pdfpname.add(pname_);
                                                pdfptotal.add(ptotal_);
                                                pdftblno.add(ptblno_);
                                                pdfamount.add(amount_);
                                            }
                                            String titles = "Report Between Person " + f_tperson + " and " + s_tperson;
                                            // The stem looks like "2_6_<millis>". Digits and
                                            // underscores need no cleaning, unlike the
                                            // customer-name stem.
                                            title = f_tperson + "_" + s_tperson + "_" + System.currentTimeMillis();
                                            sPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                            folder = sPrefs.getString("folder", File.separator + app_folder_name + File.separator + folder_name+File.separator+folder_incomes+File.separator);
                                            sPrefs.edit().putString("title", title).putString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf").apply();
                                            createWisePDF(titles);


                                        }
                                        else {

                                            progressDialog.dismiss();
                                            String err_msg = json.getString("error_msg");
                                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                    catch (JSONException e) {
                                        progressDialog.dismiss();
                                        e.printStackTrace();
                                    }
                                }
                                else {

                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        progressDialog.dismiss();

                    }

                }

            }
        });

    }

    /**
     * Takes over the progress dialog that a report callback already showed. It writes the file
     * through convertWiseToPdf, then shows either an Open/Print/Share dialog or a failure dialog.
     * The caller must have filled the pdf* lists and stored the "title" and "pathPDF" preferences
     * first.
     */
    private void createWisePDF(String titles) {
        // Changes the message on the dialog the caller created. All three callers assign
        // progressDialog before reaching this point, so it is not null here.
        progressDialog.setMessage("Report generating..");

        sPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        title = sPrefs.getString("title", null);
        folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
        // The fallbacks apply only when a key is missing. In the normal flow these reads return
        // exactly the values the caller has just stored.
        String outputPdfPath = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
        // Must be set before the Print button is used, because createUserSelectedPDFJobData builds
        // its PDF asset from this path.
        userPickedUri = Uri.parse(outputPdfPath);


        // The PDF is rendered on the calling thread, inside the network callback, before any
        // dialog appears.
        final boolean result = convertWiseToPdf(outputPdfPath, titles);
        if (result) {

            progressDialog.dismiss();
            // With autoDismiss(false) the buttons do not close the dialog on their own. Each
            // callback below ends with dialog.dismiss() so that every button both acts and closes
            // it.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title("Report created")
                    .autoDismiss(false)
                    .positiveText("Open")
                    .negativeText("Print")
                    .neutralText("Share")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The path is read again from preferences instead of a local variable.
                            // Open therefore shows whatever "pathPDF" holds when the button is
                            // tapped.
                            folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
                            title = sPrefs.getString("title", null);
                            String path = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
                            File file = new File(path);
                            Helper.openFile(AdminActivity.this, file, "application/pdf");
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // The scale type and margins must be set before createPrintJobData,
                            // because the print items built from userPickedUri read these fields.
                            scaleType = PrintItem.ScaleType.CENTER_TOP;
                            margins = new PrintAttributes.Margins(0, 0, 0, 0);
                            contentType = CONTENT_TYPE_PDF;
                            PrintUtil.doNotEncryptDeviceId = true;
                            createPrintJobData();

                            PrintUtil.setPrintJobData(printJobData);
                            PrintUtil.print(AdminActivity.this);
                            dialog.dismiss();

                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            // Share builds an ACTION_SEND intent only if the file exists. The
                            // title is used as both subject and text, and the file is attached as
                            // a file Uri. If the file is missing, the dialog just closes.
                            folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
                            title = sPrefs.getString("title", null);
                            String path = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
                            File file = new File(path);
                            if (file.exists()) {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("application/pdf");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, title);
                                Uri bmpUri = Uri.fromFile(file);
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                startActivity(Intent.createChooser(sharingIntent, "file with"));

                            }
                            dialog.dismiss();
                        }
                    });

            MaterialDialog dialog = builder.build();
            dialog.show();
        }else {
            progressDialog.dismiss();
            // The failure dialog has only a cancel button, so the empty onPositive callback is
            // never reached.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title("Report not created")
                    .autoDismiss(false)
                    .negativeText("cancel")

                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {


                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                            dialog.dismiss();
                        }
                    });

            MaterialDialog dialog = builder.build();
            dialog.show();

        }
    }

    /**
     * Writes the bill table to outputPdfPath and returns true, or returns false on any exception.
     * Any exception, such as a missing parent folder or a non-numeric amount, is caught below and
     * turned into a false result, which shows the "Report not created" dialog.
     */
    private boolean convertWiseToPdf(String outputPdfPath, String titles) {
        try {
            // createNewFile fails with an IOException when the parent folder does not exist. The
            // catch turns that into false.
            File outputFile = new File(outputPdfPath);
            if (!outputFile.exists())
                outputFile.createNewFile();

            Document document = null;

            double totalbalin = 0;

            // The "rotate" preference chooses landscape A4. By default the page is portrait A4.
            if (sPrefs.getBoolean("rotate", false)) {
                document = new Document(PageSize.A4.rotate());

            } else {

                document = new Document(PageSize.A4);

            }

            // All fonts are 12 pt Times Roman. Bold black is used for headers and totals, normal
            // black for data rows, and red for the report heading.
            Font red = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    BaseColor.RED);
            Font green = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    BaseColor.GREEN);
            Font title = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    BaseColor.BLACK);
            Font des = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL,
                    BaseColor.BLACK);


            // The writer must be attached before open(). FileOutputStream truncates any existing
            // file at this path, so a repeated name overwrites the earlier report.
            PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            document.open();

            // Relative widths summing to 21. The "No." column gets 2/21, about 9.5% of the page
            // width, and "Details" gets 5/21, about 23.8%. Each row must add exactly six cells.
            PdfPTable table = new PdfPTable(new float[]{2, 3.5f, 5, 3, 3, 4.5f});

            table.setWidthPercentage(100);

            //Layout
            PdfPCell header = new PdfPCell(new Phrase("No.", title));
            header.setHorizontalAlignment(Element.ALIGN_CENTER);
            header.setFixedHeight(20);
            table.addCell(header);

            PdfPCell header1 = new PdfPCell(new Phrase("Date", title));
            header1.setHorizontalAlignment(Element.ALIGN_CENTER);
            header1.setFixedHeight(20);
            table.addCell(header1);

            PdfPCell header3 = new PdfPCell(new Phrase("Details", title));
            header3.setFixedHeight(20);
            header3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header3);

            PdfPCell header5 = new PdfPCell(new Phrase("Total Person", title));
            header5.setHorizontalAlignment(Element.ALIGN_CENTER);
            header5.setFixedHeight(20);
            table.addCell(header5);

            PdfPCell header7 = new PdfPCell(new Phrase("Table No.", title));
            header7.setHorizontalAlignment(Element.ALIGN_CENTER);
            header7.setFixedHeight(20);
            table.addCell(header7);

            PdfPCell header9 = new PdfPCell(new Phrase("Amount", title));
            header9.setFixedHeight(20);
            header9.setHorizontalAlignment(Element.ALIGN_CENTER);

            table.addCell(header9);
            // Marks the first row, the six labels, as a header that iText repeats at the top of
            // each page the table spills onto.
            table.setHeaderRows(1);
            // Two fixed decimals: 1234.5 prints as "1234.50" and 7 prints as "7.00".
            DecimalFormat df = new DecimalFormat("0.00");
            // Each pass adds six cells, one full row. The loop uses the size of pdfsrNo, so the
            // other five lists must be at least as long, which the shared fill loop ensures.
            for (int i = 0; i < pdfsrNo.size(); i++) {
                String sno = pdfsrNo.get(i).toString();
                PdfPCell cell1 = new PdfPCell(new Phrase(sno, des));
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell1.setFixedHeight(20);
                table.addCell(cell1);

                String sdate = pdfdate.get(i).toString();
                PdfPCell cell2a = new PdfPCell(new Phrase(sdate, des));
                cell2a.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2a.setFixedHeight(20);

                table.addCell(cell2a);
                String sname = pdfpname.get(i).toString();
                PdfPCell cell3a = new PdfPCell(new Phrase(sname, des));
                cell3a.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3a.setFixedHeight(20);
                table.addCell(cell3a);
                String sptotal = pdfptotal.get(i).toString();
                PdfPCell cell4a = new PdfPCell(new Phrase(sptotal, des));
                cell4a.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell4a.setFixedHeight(20);
                table.addCell(cell4a);

                String stblno = pdftblno.get(i).toString();
                PdfPCell cell5a = new PdfPCell(new Phrase(stblno, des));
                cell5a.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5a.setFixedHeight(20);
                table.addCell(cell5a);

                // The amount text must parse as a double. A value such as "12,50" throws
                // NumberFormatException, which ends the whole method with false. Otherwise the
                // running total grows, for example 150 + 249.5 = 399.5, printed as "399.50".
                double income = Double.parseDouble(pdfamount.get(i).toString());
                totalbalin = totalbalin + income;

                PdfPCell cell6a = new PdfPCell(new Phrase(df.format(income), des));
                cell6a.setFixedHeight(20);
                cell6a.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell6a);
            }

            //total line
            PdfPCell total = new PdfPCell(new Phrase("Total Amount", title));
            total.setFixedHeight(20);
            total.setColspan(5);
            total.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(total);

            PdfPCell cea = new PdfPCell(new Phrase(df.format(totalbalin), title));
            cea.setFixedHeight(20);
            cea.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cea);

            // Both stamps come from one Calendar reading, so the printed date and time describe
            // the same moment.
            Calendar c = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            String strDate = "Date :- "+ sdf.format(c.getTime());
            String strTime = "Time :- "+ stf.format(c.getTime());

            Paragraph preface_date = new Paragraph(strDate, title);
            preface_date.setAlignment(Element.ALIGN_RIGHT);
            preface_date.setIndentationRight(5.5f);
            Paragraph preface_time = new Paragraph(strTime, title);
            preface_time.setAlignment(Element.ALIGN_RIGHT);
            preface_time.setIndentationRight(31);

            // Centred red heading with 10 points of space below it, so the table does not touch
            // it.
            Paragraph preface = new Paragraph(titles, red);
            preface.setAlignment(Element.ALIGN_CENTER);
            preface.setSpacingAfter(10);
            // Items appear in the PDF in the order they are added: date, time, heading, then the
            // table.
            document.add(preface_date);
            document.add(preface_time);
            document.add(preface);
            document.add(table);

            // Closing the document finishes the PDF and releases the output file. It is reached
            // only when nothing above has thrown.
            document.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inflates the shared main menu and makes the eight admin actions visible on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem itemupdate = menu.findItem(R.id.action_update);
        MenuItem itembill = menu.findItem(R.id.action_showbill);
        MenuItem itemexpense=menu.findItem(R.id.add_showexpense);
        MenuItem iteupdateMenu = menu.findItem(R.id.update_submenu);
        MenuItem itemmonthBalMenu = menu.findItem(R.id.month_bal);
        MenuItem itembillWiseMenu = menu.findItem(R.id.bill_amt_wise);
        MenuItem itemnameWiseMenu = menu.findItem(R.id.name_wise);
        MenuItem itempersonWiseMenu = menu.findItem(R.id.person_no_wise);

        itemupdate.setVisible(true);
        itembill.setVisible(true);
        itemexpense.setVisible(true);
        iteupdateMenu.setVisible(true);
        itemmonthBalMenu.setVisible(true);
        itembillWiseMenu.setVisible(true);
        itemnameWiseMenu.setVisible(true);
        itempersonWiseMenu.setVisible(true);


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each admin item starts its own action. The default branch passes any other id to the
     * superclass, so only those ids take the superclass's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_update:
                updatealertDialog.show();
                break;
            case R.id.action_showbill:
                Intent intent=new Intent(context,ListBill.class);
                startActivity(intent);

                break;
            case R.id.add_showexpense:
                Intent intents=new Intent(context,AddExpenseActivity.class);
                startActivity(intents);

                break;
            case R.id.update_submenu:
                Intent intentsUpdate=new Intent(context,UpdateSubMenuActivity.class);
                startActivity(intentsUpdate);
                break;
            // The month key has the form yyyy-MM and is sent as the "dates" parameter. The title
            // and path are stored before the fetch because createPDF reads them back later. The
            // stem looks like "<yyyy-MM>__<millis>".
            case R.id.month_bal:
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
                Date date = new Date();
                String mdate = dateFormat.format(date);
                sPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                title = mdate + "__" + System.currentTimeMillis();
                folder = sPrefs.getString("folder", File.separator + app_folder_name + File.separator + folder_name+File.separator+folder_incomes+File.separator);
                sPrefs.edit().putString("title", title).putString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf").apply();
                // Starts the request only; the PDF is built later in the callback. With no
                // connection the call does nothing and no message is shown.
                FetchBalance(mdate);
                break;
            case R.id.bill_amt_wise:
                billAmtwiseDialog.show();
                break;
            case R.id.name_wise:
                billNamewiseDialog.show();
                break;
            case R.id.person_no_wise:
                billPersonwiseDialog.show();
                break;
            case R.id.action_logout:

                // On "Yes", commit() writes the removal of the three login keys synchronously
                // before navigating. Main2Activity is then started with CLEAR_TOP | NEW_TASK and
                // this activity finishes.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                        .content("Are you sure you want to logout?")
                        .autoDismiss(false)
                        .positiveText("Yes")
                        .negativeText("No")

                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                SharedPreferences settings = getSharedPreferences(
                                        PREFS_NAME, 0);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.remove("logged");
                                editor.remove("uname");
                                editor.remove("pwd");
                                editor.commit();
                                Intent il = new Intent(context,
                                        Main2Activity.class);
                                il.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(il);
                                finish();

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                                dialog.dismiss();
                            }
                        });

                MaterialDialog dialog = builder.build();
                dialog.show();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Requests the month's daily income and expense rows. If the reply is valid, it fills the
     * three balance lists and calls createPDF. When there is no connection nothing happens.
     */
    private void FetchBalance(final String mdate) {
        if (Main2Activity.isInternetConnected(context)) {
            Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://restaurant-api.example")).buildUpon();
            builder.appendPath("myrest")
                    .appendPath("balancepdfFetch.php").appendQueryParameter("dates", mdate).appendQueryParameter("rid", rid);
            final String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();


                AQuery aq = new AQuery(context);
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {

                            try {
                                boolean error = json.getBoolean("error");
                                if (!error) {

                                    // The progress dialog closes before the lists are filled and
                                    // the PDF is written. createPDF then changes its message and
                                    // dismisses it again.
                                    progressDialog.dismiss();

                                    JSONArray user_array = json.getJSONArray("user");
                                    // New lists for each month request, so an earlier month's rows
                                    // are not carried into this report.
                                    datelist = new ArrayList<>();
                                    incomelist = new ArrayList<String>();
                                    expenselist = new ArrayList<String>();


                                    for (int i = 0; i < user_array.length(); i++) {
                                        JSONObject obj = user_array.getJSONObject(i);

                                        String date_ = obj.getString("date");
                                        String income_ = obj.getString("income");
                                        // The key is read with exactly this spelling. The server's
                                        // field name must match it, or getString throws and no
                                        // report is built.
                                        String expense_ = obj.getString("exepense");


                                        datelist.add(date_);
                                        incomelist.add(income_);
                                        expenselist.add(expense_);


                                    }

                                    // mdate is passed on so that convertToPdf can turn it into the
                                    // report heading.
                                    createPDF(mdate );

                                } else {

                                    progressDialog.dismiss();
                                    String err_msg = json.getString("error_msg");
                                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Same sequence as createWisePDF, but renders through convertToPdf. It expects datelist,
     * incomelist and expenselist to be filled and the "title" and "pathPDF" preferences to be
     * stored before it is called.
     */
    private void createPDF(String mdate) {
        progressDialog.setMessage("Report generating..");

        sPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        title = sPrefs.getString("title", null);
        folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
        String outputPdfPath = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
        // Sets the path the Print button will use. It must happen before the result dialog is
        // shown.
        userPickedUri = Uri.parse(outputPdfPath);


        // Rendering happens on the calling thread, inside the fetch callback, before any dialog is
        // shown.
        final boolean result = convertToPdf(outputPdfPath,mdate);
        if (result) {

            progressDialog.dismiss();
            // The buttons behave as in the bill-report dialog: Open and Share read the path from
            // preferences when tapped, and Print builds a new job from userPickedUri.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title("Report created")
                    .autoDismiss(false)
                    .positiveText("Open")
                    .negativeText("Print")
                    .neutralText("Share")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
                            title = sPrefs.getString("title", null);
                            String path = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
                            File file = new File(path);
                            Helper.openFile(AdminActivity.this, file, "application/pdf");
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // These fields feed createUserSelectedPDFJobData, so they are assigned
                            // before the job data is built.
                            scaleType = PrintItem.ScaleType.CENTER_TOP;
                            margins = new PrintAttributes.Margins(0, 0, 0, 0);
                            contentType = CONTENT_TYPE_PDF;
                            PrintUtil.doNotEncryptDeviceId = true;
                            createPrintJobData();

                            PrintUtil.setPrintJobData(printJobData);
                            PrintUtil.print(AdminActivity.this);
                            dialog.dismiss();

                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            folder = sPrefs.getString("folder", File.separator + app_folder_name+ File.separator + folder_name+File.separator+folder_incomes+File.separator);
                            title = sPrefs.getString("title", null);
                            String path = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
                            File file = new File(path);
                            // Without the file, Share does nothing except close the dialog.
                            if (file.exists()) {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("application/pdf");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, title);
                                Uri bmpUri = Uri.fromFile(file);
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                startActivity(Intent.createChooser(sharingIntent, "file with"));

                            }
                            dialog.dismiss();
                        }
                    });

            MaterialDialog dialog = builder.build();
            dialog.show();
        }else {
            progressDialog.dismiss();
            // Only a cancel button is offered. The empty positive callback has no button to
            // trigger it.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title("Report not created")
                    .autoDismiss(false)
                    .negativeText("cancel")

                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {


                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                            dialog.dismiss();
                        }
                    });

            MaterialDialog dialog = builder.build();
            dialog.show();

        }
    }

    /**
     * Builds the print job for the latest report. The call order matters: printJobData is created
     * inside createUserSelectedPDFJobData, so the name and options can only be set afterwards.
     */
    private void createPrintJobData() {

        createUserSelectedPDFJobData();

        // The job is named after the report's file-name stem.
        printJobData.setJobName(title);

        // Letter is the media size the print dialog starts with; the print items below cover other
        // sizes as well.
        PrintAttributes printAttributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .build();
        printJobData.setPrintDialogOptions(printAttributes);
    }

    /**
     * Wraps the report file as one PDF asset and offers it at three media sizes: 4x6, 5x7 and
     * Letter. The 4x6 item seeds the job, and the other two are added after it.
     */
    private void createUserSelectedPDFJobData() {

        // Relies on userPickedUri holding a plain file path, so that its string form is a usable
        // File path.
        File file = new File(userPickedUri.toString()); // Here you declare your PDF file
        PDFAsset pdfAsset = new PDFAsset(String.valueOf(file), false);

        PrintItem printItem4x6 = new PDFPrintItem(PrintAttributes.MediaSize.NA_INDEX_4X6, margins, scaleType, pdfAsset);
        PrintItem printItem5x7 = new PDFPrintItem(PrintUtil.mediaSize5x7, margins, scaleType, pdfAsset);
        PrintItem printItemLetter = new PDFPrintItem(PrintAttributes.MediaSize.NA_LETTER, margins, scaleType, pdfAsset);
        printJobData = new PrintJobData(context, printItem4x6);
        printJobData.addPrintItem(printItemLetter);
        printJobData.addPrintItem(printItem5x7);
    }

    /**
     * Writes the monthly table of date, income and expense with a totals row and a balance row. It
     * returns false on any exception, including a non-numeric income or expense value.
     */
    private boolean convertToPdf(String outputPdfPath , String mdate) {
        try {
            File outputFile = new File(outputPdfPath);
            // Fails with an IOException if the balance folder does not exist. The catch turns that
            // into a false result.
            if (!outputFile.exists())
                outputFile.createNewFile();

            Document document = null;

            double totalbalin = 0;
            double totalbalex = 0;

            if (sPrefs.getBoolean("rotate", false)) {
                document = new Document(PageSize.A4.rotate());

            } else {

                document = new Document(PageSize.A4);

            }

            Font red = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    BaseColor.RED);
            Font green = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    BaseColor.GREEN);
            Font title = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    BaseColor.BLACK);
            Font des = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL,
                    BaseColor.BLACK);


            PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            document.open();

            // Three equal-width columns, each a third of the page. Every data row adds three
            // cells.
            PdfPTable table = new PdfPTable(new float[]{4, 4, 4});

            table.setWidthPercentage(100);

            //Layout
            PdfPCell header = new PdfPCell(new Phrase("Date", title));
            header.setHorizontalAlignment(Element.ALIGN_CENTER);
            header.setFixedHeight(20);
            table.addCell(header);

            PdfPCell header1 = new PdfPCell(new Phrase("Income", title));
            header1.setHorizontalAlignment(Element.ALIGN_CENTER);
            header1.setFixedHeight(20);
            table.addCell(header1);

            PdfPCell header3 = new PdfPCell(new Phrase("Expense", title));
            header3.setFixedHeight(20);
            header3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header3);
            // The Date/Income/Expense row repeats at the top of each new page.
            table.setHeaderRows(1);
            DecimalFormat df = new DecimalFormat("0.00");
            // Each row adds a date cell, an income cell and an expense cell, and keeps separate
            // totals. For example, rows (1000, 300) and (250, 100) give an income total of 1250.00
            // and an expense total of 400.00.
            for (int i = 0; i < datelist.size(); i++) {
                String sdates = datelist.get(i).toString();
                PdfPCell cell1 = new PdfPCell(new Phrase(sdates, des));
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell1.setFixedHeight(20);
                table.addCell(cell1);

                double income = Double.parseDouble(incomelist.get(i).toString());
                totalbalin = totalbalin + income;

                PdfPCell cell2a = new PdfPCell(new Phrase(df.format(income), des));
                cell2a.setFixedHeight(20);
                cell2a.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell2a);
                double tpp = Double.parseDouble(expenselist.get(i).toString());
                totalbalex = totalbalex + tpp;
                PdfPCell cell2 = new PdfPCell(new Phrase(df.format(tpp), des));
                cell2.setFixedHeight(20);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell2);
            }

            //total line
            PdfPCell cehead = new PdfPCell(new Phrase("Total",title));
            cehead.setFixedHeight(20);
            cehead.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cehead);
            PdfPCell cehead1 = new PdfPCell(new Phrase(df.format(totalbalin), title));
            cehead1.setFixedHeight(20);
            cehead1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cehead1);

            PdfPCell cehead2 = new PdfPCell(new Phrase(df.format(totalbalex), title));
            cehead2.setFixedHeight(20);
            cehead2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cehead2);
            PdfPCell cehead3 = new PdfPCell(new Phrase("Total Balance", title));
            cehead3.setFixedHeight(20);
            cehead3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cehead3);

            // Income total minus expense total, so 1250 - 400 prints as "850.00", and a loss such
            // as 300 - 350 prints as "-50.00". The value spans two columns next to its label,
            // completing a three-column row.
            double balance = totalbalin - totalbalex;
            PdfPCell bala = new PdfPCell(new Phrase(df.format(balance), title));
            bala.setFixedHeight(20);
            bala.setColspan(2);
            bala.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(bala);

            Calendar c = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            String strDate = "Date :- "+ sdf.format(c.getTime());
            String strTime = "Time :- "+ stf.format(c.getTime());

            Paragraph preface_date = new Paragraph(strDate, title);
            preface_date.setAlignment(Element.ALIGN_RIGHT);
            preface_date.setIndentationRight(5.5f);
            Paragraph preface_time = new Paragraph(strTime, title);
            preface_time.setAlignment(Element.ALIGN_RIGHT);
            preface_time.setIndentationRight(31);


            // Turns the month key into a heading such as "Mar 2024 Balance Report". The month
            // abbreviation follows the device's default locale. If parsing fails, the exception is
            // only logged and pdftitle stays null.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat output = new SimpleDateFormat("MMM yyyy");
            String pdftitle = null;
            try {
                Date ndate = input.parse(mdate);
                pdftitle = output.format(ndate) + " Balance Report";
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Paragraph preface = new Paragraph(pdftitle, red);
            preface.setAlignment(Element.ALIGN_CENTER);
            preface.setSpacingAfter(10);
            // Adds the date, time, heading and table in that order, then close() finishes the
            // file.
            document.add(preface_date);
            document.add(preface_time);
            document.add(preface);
            document.add(table);

            document.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
