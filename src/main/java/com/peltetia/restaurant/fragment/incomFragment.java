/*
 * Shows income totals grouped by day, week, month or year, and turns one chosen period into a PDF
 * report that can be opened, printed or shared. Picking a grouping in the spinner sets the format
 * strings and flags, and fetchIncome then asks the server for per-period totals to fill the list
 * and the total label. Tapping a row opens a confirm dialog. After that, createReport stores a
 * title and output path in the "adminPref" preferences, fetchFromDB loads that period's detail
 * rows into three parallel lists, and createPDF has convertToPdf write them with iText before
 * offering Open, Print or Share. The steps pass data through fields (dtype, flag, split, pdftitle,
 * the pdf lists, userPickedUri, progressDialog) and through the "title", "pathPDF" and "folder"
 * preference keys, so each step relies on the one before it having run.
 */
package com.peltetia.restaurant.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.peltetia.restaurant.activity.Main2Activity;
import com.peltetia.restaurant.adapter.InExAdapter;
import com.peltetia.restaurant.model.Helper;
import com.peltetia.restaurant.model.MarshMallowPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class incomFragment extends Fragment{
     /**
      * title and folder are reassigned from preferences at each report step; dtype and flag hold
      * the spinner's current choice until a list row is tapped, when they are sent with the report
      * request.
      */
     private String title, folder,folder_name="report",folder_incomes="income",contentType,app_folder_name="My Restaurant",rid,flag,dtype;
    private ListView listView;
    private ProgressDialog progressDialog;
    private SharedPreferences sPrefs;
    private TextView textamount;
    /**
     * True only while the weekly grouping is active, so fetchIncome knows to rewrite each
     * "week-year" key as a readable date range; fetchIncome resets it to false after filling the
     * list.
     */
    boolean split=false;
    /**
     * datelist and amountlist are parallel lists behind the visible rows, and datelist supplies
     * the label sent for a report. The three pdf lists are also parallel, one entry per report
     * row, and convertToPdf reads them by the same index.
     */
    ArrayList<String> datelist,amountlist,pdfDate,pdfDetail,pdfAmount;
    private String[] search_wise;
    private Spinner spinner;

    /**
     * Print settings filled in by the Print button just before createPrintJobData runs; margins
     * and scaleType must be set first because createUserSelectedPDFJobData reads them.
     */
    PrintJobData printJobData;
    PrintAttributes.Margins margins;
    private String prefName = "adminPref";
    PrintItem.ScaleType scaleType;
    String pdftitle;
    /**
     * Holds the generated PDF's path parsed as a Uri; createUserSelectedPDFJobData turns it back
     * into a file path for printing.
     */
    private Uri userPickedUri;
    public static String CONTENT_TYPE_PDF = "PDF";
    /**
     * Public no-argument constructor, which the framework uses to re-create the fragment. It fills
     * the spinner labels, whose positions 0 to 3 match the branches in onItemSelected.
     */
    public incomFragment(){
        search_wise = new String[]{"Day","Week","Month","Year"};
                }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_incom, container, false);
        spinner=(Spinner) rootView.findViewById(R.id.spinner_wise);
        listView=(ListView)rootView.findViewById(R.id.list_income);
        textamount=(TextView)rootView.findViewById(R.id.total_income);

        // The restaurant id is read from the login preferences and sent as "rid" with every server
        // request; it is null if no login stored it.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        rid = sharedPreferences.getString("rid", null);

        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(search_wise));

        ArrayAdapter<String> menu_adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, R.id.spin_item, arrayList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.spin_item);
                // Dropdown rows alternate colours: odd positions are white and even positions are
                // light grey.
                if (position % 2 == 1) {
                    tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
                }
                return view;
            }
        };
        menu_adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(menu_adapter);


        sPrefs = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // When "folderDef" is set, the stored folder is overwritten with a relative path, "/My
        // Restaurant/report/". createReport later prefixes it with the external storage directory.
        if (sPrefs.getBoolean("folderDef", false))
            sPrefs.edit().putString("folder", File.separator + app_folder_name + File.separator + folder_name + File.separator).apply();

        // Falls back to an absolute path under external storage when no folder was stored.
        // createReport and createPDF read the same key again with their own relative defaults, so
        // this value is replaced before any report is written.
        folder = sPrefs.getString("folder", Environment.getExternalStorageDirectory() +
                File.separator + app_folder_name + File.separator + folder_name + File.separator);


        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(incomFragment.this.getActivity() );

        // The three folders are created parent first because File.mkdir only makes one level and
        // fails if the parent is missing. Without write permission, the request goes through
        // requestPermissionForReadExternalStorage instead, and no folder is made on this pass.
        if (marshMallowPermission.checkPermissionForWriteExternalStorage()) {
            File folder_app = new File(Environment.getExternalStorageDirectory() +File.separator + app_folder_name);
            File folder_report = new File(Environment.getExternalStorageDirectory() +File.separator + app_folder_name + File.separator+ folder_name);
            File folder_income = new File(Environment.getExternalStorageDirectory() +File.separator + app_folder_name + File.separator+ folder_name + File.separator+folder_incomes);
            if (!folder_app.exists()) {
                folder_app.mkdir();
            }
            if (!folder_report.exists()) {
                folder_report.mkdir();
            }
            if (!folder_income.exists()) {
                folder_income.mkdir();
            }
        } else {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type;
                split=false;
                // Each grouping sets two patterns: type is sent to the list query, and dtype is
                // kept for the report query. Only the weekly choice gives them different values,
                // with "%V-%Y" for the list and "%Y-%m-%d" for the report, and it also sets flag
                // "1" and split.
                if (position == 0) {
                    type = "%d %M %Y";
                      flag=String.valueOf(0);
                    dtype="%d %M %Y";
                }
                else if (position == 1) {
                    flag=String.valueOf(1);
                    type = "%V-%Y";
                    dtype= "%Y-%m-%d";
                    split=true;
                }
                else if (position == 2) {
                     flag=String.valueOf(0);
                    type = "%M %Y";
                    dtype = "%M %Y";
                }
                else{
                flag=String.valueOf(0);
                    type = "%Y";
                    dtype = "%Y";
                }

                // Every selection reloads the list from the server, so switching grouping replaces
                // datelist and amountlist entirely.
                fetchIncome(type);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label sent for the report is the displayed text, so for weekly rows it is
                // the rewritten "dd-MM-yyyy to dd-MM-yyyy" range, not the raw week key.
                final String date = datelist.get(position).toString();
                // autoDismiss is off, so each button closes the dialog itself.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .content("Do you want to Generate Report of\n " + date + "?")
                        .autoDismiss(false)
                        .negativeText("No")
                        .positiveText("Yes")
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // pdftitle must be set before createReport because convertToPdf
                                // prints it as the red heading of the document.
                                pdftitle=date;
                                createReport(dtype,date,flag);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                MaterialDialog dialog = builder.build();
                dialog.show();

            }
        });

        return rootView;
    }

    /**
     * Builds a unique title from the period label plus the current millisecond time and stores it
     * with the full output path, which createPDF and the dialog buttons read back. For example,
     * with no stored folder, label L at time T gives externalStorage + "/My
     * Restaurant/report/income/L__T.pdf".
     */
    private void createReport(String dtype,String date,String flag) {
        sPrefs = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        title=date+"__"+System.currentTimeMillis();
        folder= sPrefs.getString("folder",  File.separator + app_folder_name + File.separator
                + folder_name + File.separator + folder_incomes + File.separator);
        sPrefs.edit().putString("title",title).putString("pathPDF", Environment.getExternalStorageDirectory() +
                folder+ title + ".pdf").apply();
        fetchFromDB(dtype,date,flag);
    }

    /**
     * Runs only when Main2Activity reports a connection; otherwise the tap does nothing visible.
     * The request carries dtype, the period label, flag and rid to reportpdffetch.php.
     */
    private void fetchFromDB(String dtype,String date,String flag) {

            if(Main2Activity.isInternetConnected(getActivity())){

                Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://reportserver.example")).buildUpon();
                builder
                        .appendPath("myrest")
                        .appendPath("reportpdffetch.php")
                        .appendQueryParameter("type", dtype)
                        .appendQueryParameter("dates",date)
                        .appendQueryParameter("flag", flag)
                        .appendQueryParameter("rid", rid);
                String myUrl = builder.build().toString();

                try{
                    // This progress dialog stays open after a successful fetch so that createPDF
                    // can change its message and dismiss it once the file is written.
                    progressDialog=new ProgressDialog(getActivity());
                    progressDialog.setMessage("Fetching Record..");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    AQuery aq = new AQuery(getActivity());

                    aq.ajax(myUrl,JSONObject.class, new AjaxCallback<JSONObject>(){
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            if(json!=null){
                                try{

                                    if(!json.getBoolean("error")){
                                        JSONArray user_array=json.getJSONArray("user");
                                        // The lists are replaced on every successful response.
                                        // Each row appends to all three lists together, which
                                        // keeps them the same length for convertToPdf's indexed
                                        // loop.
                                        pdfDate=new ArrayList<>();
                                        pdfDetail=new ArrayList<>();
                                        pdfAmount=new ArrayList<>();
                                        // Sums the "total" field of every row, for example 120.5
                                        // and 79.5 give 200.0, and hands that sum to createPDF.
                                        double total_amt=0.0;
                                        for (int i=0;i<user_array.length(); i++) {
                                            JSONObject obj = user_array.getJSONObject(i);
                                            String date_ = obj.getString("date");
                                            String detail_=obj.getString("detail");
                                            String amount_=obj.getString("total");
                                            double t = Double.parseDouble(amount_);
                                            total_amt += t;
                                            pdfDate.add(date_);
                                            pdfDetail.add(detail_);
                                            pdfAmount.add(amount_);
                                        }

                                        createPDF(total_amt);

                                    }
                                    else {
                                        progressDialog.dismiss();
                                        String err_msg=json.getString("error_msg");
                                        Toast.makeText(getActivity(),err_msg,Toast.LENGTH_SHORT).show();
                                    }
                                }catch(JSONException e){
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }

                            }
                            else {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "Server Connection Failed", Toast.LENGTH_SHORT).show();
                            }
                            // Runs after every branch, including the success path where createPDF
                            // has already dismissed the dialog.
                            progressDialog.dismiss();
                        }

                    });

                }catch(Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

    }

    /**
     * Reads back the title and path stored by createReport, writes the PDF, and then shows either
     * the action dialog or a failure dialog. The path is also kept in userPickedUri for printing.
     */
    private void createPDF(double total_amt) {
        progressDialog.setMessage("Report generating..");
        sPrefs = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        title= sPrefs.getString("title",null);
        folder= sPrefs.getString("folder",  File.separator + app_folder_name + File.separator
                + folder_name + File.separator + folder_incomes + File.separator);
        String outputPdfPath = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() +
                folder+ title + ".pdf");
       userPickedUri=Uri.parse(outputPdfPath);

        boolean result = convertToPdf(outputPdfPath,total_amt);

        if(result) {
            progressDialog.dismiss();

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title("Report created")
                        .autoDismiss(false)
                        .positiveText("Open")
                        .negativeText("Print")
                        .neutralText("Share")
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                // The Open button reads the path from preferences again rather
                                // than from a local variable, so it opens whatever "pathPDF" holds
                                // when pressed.
                                folder= sPrefs.getString("folder", File.separator + app_folder_name + File.separator
                                        + folder_name + File.separator + folder_incomes + File.separator);
                                title = sPrefs.getString("title",null);
                                String path = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() +
                                        folder + title + ".pdf");
                                File file = new File(path);
                                Helper.openFile(getActivity(), file, "application/pdf");
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // These fields must be set before createPrintJobData, because the
                                // print items are built from margins and scaleType. Zero margins
                                // with CENTER_TOP place the page content at the top of each sheet.
                                scaleType = PrintItem.ScaleType.CENTER_TOP;
                                margins = new PrintAttributes.Margins(0, 0, 0, 0);
                                contentType = CONTENT_TYPE_PDF;
                                PrintUtil.doNotEncryptDeviceId = true;

                                createPrintJobData();
                                PrintUtil.setPrintJobData(printJobData);
                                PrintUtil.print(getActivity());
                                dialog.dismiss();
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                folder= sPrefs.getString("folder",  File.separator + app_folder_name + File.separator
                                        + folder_name + File.separator + folder_incomes+ File.separator);
                                title = sPrefs.getString("title",null);
                                String path=sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() +
                                        folder + title + ".pdf");
                                File file = new File(path);
                                if (file.exists())
                                {
                                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    sharingIntent.setType("application/pdf");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                                    Uri bmpUri = Uri.fromFile(file);
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                                    startActivity(Intent.createChooser(sharingIntent, "file with"));
                                }
                                dialog.dismiss();
                            }
                        });
                MaterialDialog dialog = builder.build();
                dialog.show();
        }
        else {

            progressDialog.dismiss();
            // The failure dialog has only a cancel button; onPositive is never reached because no
            // positive text is set.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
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
     * Builds the print items, then names the job after the stored title and makes US Letter the
     * print dialog's default media size.
     */
    private void createPrintJobData() {
        createUserSelectedPDFJobData();

        //Name the print job after the report
        printJobData.setJobName(title);

        PrintAttributes printAttributes = new PrintAttributes.Builder().setMediaSize(
                PrintAttributes.MediaSize.NA_LETTER).build();
        printJobData.setPrintDialogOptions(printAttributes);

    }

    //Create a PdfAsset given a file existing on the Android device
    private void createUserSelectedPDFJobData() {

        // userPickedUri came from Uri.parse on a plain file path, so its string form is that same
        // path again.
        File file = new File(userPickedUri.toString());

        PDFAsset pdfAsset = new PDFAsset(String.valueOf(file), false);

        // The same PDF is offered in three media sizes; 4x6 is passed to the constructor and
        // Letter and 5x7 are added afterwards.
        PrintItem printItem4x6 = new PDFPrintItem(PrintAttributes.MediaSize.NA_INDEX_4X6, margins, scaleType, pdfAsset);
        PrintItem printItem5x7 = new PDFPrintItem(PrintUtil.mediaSize5x7, margins, scaleType, pdfAsset);
        PrintItem printItemLetter = new PDFPrintItem(PrintAttributes.MediaSize.NA_LETTER, margins, scaleType, pdfAsset);

        printJobData = new PrintJobData(getActivity(), printItem4x6);
        printJobData.addPrintItem(printItemLetter);
        printJobData.addPrintItem(printItem5x7);

    }

    /**
     * Writes the report table to outputPdfPath and returns true on success. Any exception, from
     * file creation through iText, is printed and turns into false, which createPDF shows as
     * "Report not created". The total_amt argument is not read; the grand total is summed again
     * from pdfAmount.
     */
    private boolean convertToPdf(String outputPdfPath,double total_amt) {
        boolean result;
        try {

            File outputFile = new File(outputPdfPath);

            if (!outputFile.exists())
                outputFile.createNewFile();
            double totalbal = 0.0;
            Document document;
            // The "rotate" preference switches the page to landscape A4; otherwise it is portrait
            // A4.
            if (sPrefs.getBoolean("rotate", false))
                document = new Document(PageSize.A4.rotate());
            else
                document = new Document(PageSize.A4);

            Font red=new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD, BaseColor.RED);
            // This local Font named title hides the field of the same name, so inside this method
            // title means the bold header font, not the report title.
            Font title=new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);
            Font des=new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.BLACK);

            PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            document.open();

            // Relative column widths 4:6:5 out of 15 give Date about 26.7%, Description 40% and
            // Amount about 33.3% of the full page width.
            PdfPTable table = new PdfPTable(new float[] {4,6,5});
            table.setWidthPercentage(100);

            PdfPCell cell=new PdfPCell(new Phrase("Date",title));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setFixedHeight(20);

            table.addCell(cell);

            PdfPCell cell1=new PdfPCell(new Phrase("Description",title));
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell1.setFixedHeight(20);

            table.addCell(cell1);


            PdfPCell cell2=new PdfPCell(new Phrase("Amount",title));
            cell2.setFixedHeight(20);
			cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell(cell2);



            // Marks the first row as a header, so iText repeats the Date, Description and Amount
            // headings at the top of every page the table spans.
            table.setHeaderRows(1);
            // Pattern "0.00" always prints two decimals, for example "1234.5" becomes "1234.50"
            // and "7" becomes "7.00".
            DecimalFormat df = new DecimalFormat("0.00");
            // Rows are read by index from the three parallel lists that fetchFromDB filled, three
            // cells per row in column order.
            for (int i = 0; i < pdfDate.size(); i++) {
                String sdates = pdfDate.get(i).toString();
                PdfPCell cel2=new PdfPCell(new Phrase(sdates,des));
                cel2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cel2.setFixedHeight(20);
                table.addCell(cel2);

                String qq = pdfDetail.get(i).toString();
                PdfPCell cel3=new PdfPCell(new Phrase(qq,des));
                cel3.setFixedHeight(20);
                cel3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cel3);


                double tpp = Double.parseDouble(pdfAmount.get(i).toString());
                totalbal += tpp;
                PdfPCell cel = new PdfPCell(new Phrase(df.format(tpp), des));
                cel.setFixedHeight(20);
				cel.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cel);
            }

            // The label spans two columns so that, with the amount cell, the last row fills
            // exactly the table's three columns.
            PdfPCell ce2l=new PdfPCell(new Phrase("Grand Total",title));
            ce2l.setColspan(2);
            ce2l.setFixedHeight(20);
            ce2l.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(ce2l);
            PdfPCell ce3l=new PdfPCell(new Phrase(df.format(totalbal),title));
			ce3l.setFixedHeight(20);
			ce3l.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(ce3l);

            Calendar c = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            // The date and time of generation come from the device clock at write time and are
            // formatted as "dd-MM-yyyy" and "HH:mm".
            String strDate = "Date :- " + sdf.format(c.getTime());
            String strTime = "Time :- " + stf.format(c.getTime());

            Paragraph date_preface = new Paragraph(strDate, title);

            date_preface.setAlignment(Element.ALIGN_RIGHT);
            date_preface.setIndentationRight(5.5f);
            Paragraph time_preface = new Paragraph(strTime, title);
            time_preface.setAlignment(Element.ALIGN_RIGHT);
            // The time line is indented further from the right margin (31 points against 5.5) than
            // the date line.
            time_preface.setIndentationRight(31f);

            Paragraph preface = new Paragraph(pdftitle, red);

            preface.setAlignment(Element.ALIGN_CENTER);

            preface.setSpacingAfter(10);

            // Content is added in reading order: date, time, red heading from pdftitle, then the
            // table.
            document.add(date_preface);
            document.add(time_preface);
            document.add(preface);
            document.add(table);

            // Closing the document finishes the PDF and closes the writer's output stream; the
            // file is not a complete PDF until this runs.
            document.close();
            result = true;

        }catch(Exception e){

            e.printStackTrace();
            result=false;
        }
        return result;

    }

    /**
     * Asks searchrecord.php for per-period totals using the grouping pattern in text and rid, then
     * fills the list through InExAdapter and shows the sum. Like fetchFromDB, it does nothing when
     * there is no connection.
     */
    private void fetchIncome(String text) {
        if(Main2Activity.isInternetConnected(getActivity())){

            Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://reportserver.example")).buildUpon();
            builder
                    .appendPath("myrest")
                    .appendPath("searchrecord.php")
                    .appendQueryParameter("type", text)
                    .appendQueryParameter("rid", rid);
            String myUrl = builder.build().toString();

            try{
                progressDialog=new ProgressDialog(getActivity());
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(getActivity());

                aq.ajax(myUrl,JSONObject.class, new AjaxCallback<JSONObject>(){
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if(json!=null){
                            try{
                                if(!json.getBoolean("error")){
                                    progressDialog.dismiss();
                                    JSONArray user_array=json.getJSONArray("user");
                                    datelist=new ArrayList<>();

                                    amountlist=new ArrayList<>();

                                    double total_amt=0.0;

                                    // Each row gives one list label and its amount string; the
                                    // amounts are also summed for the label under the list.
                                    for (int i=0;i<user_array.length(); i++) {
                                        JSONObject obj = user_array.getJSONObject(i);
                                        String date_ = obj.getString("date");
                                        String amount_=obj.getString("total");
                                        double t = Double.parseDouble(amount_);
                                        total_amt += t;
                                        String showdate;
                                        if(split){
                                            // date_ is "week-year"; show it as the week's date range
                                            StringTokenizer tokens = new StringTokenizer(date_, "-");
                                            int week = Integer.parseInt(tokens.nextToken());
                                            int year = Integer.parseInt(tokens.nextToken());

                                            Calendar calendar = Calendar.getInstance();
                                            // clear() drops every field, so the calendar resolves
                                            // the date only from WEEK_OF_YEAR and YEAR. It falls
                                            // on the locale's first day of that week, following
                                            // the locale's week-numbering rules.
                                            calendar.clear();
                                            calendar.set(Calendar.WEEK_OF_YEAR, week);
                                            calendar.set(Calendar.YEAR, year);

                                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                                            Date startDate = calendar.getTime();
                                            String startDateInStr = formatter.format(startDate);

                                            // Adding 6 days gives the last day of the same week,
                                            // so a week that starts on the 4th of a month ends on
                                            // its 10th and the label reads "04-... to 10-...".
                                            calendar.add(Calendar.DATE, 6);
                                            Date enddate = calendar.getTime();
                                            String endDaString = formatter.format(enddate);
                                            showdate=startDateInStr+" to "+endDaString;
                                        }
                                        else{
                                            showdate=date_;
                                        }

                                        datelist.add(showdate);

                                        amountlist.add(amount_);
                                    }
                                    InExAdapter inExAdapter = new InExAdapter(getActivity(),datelist, amountlist);
                                    listView.setAdapter(inExAdapter);
                                    // split is turned off once the list is built, so a later
                                    // response does not rewrite dates unless the weekly choice
                                    // sets it again.
                                    split=false;
                                    // Shows the sum with a rupee sign and two decimals using the
                                    // default locale; for example 1500 and 250.5 give "₹ 1750.50".
                                    textamount.setText("\u20B9 "+ String.format("%.2f", total_amt));
                                }
                                else {

                                    progressDialog.dismiss();
                                    String err_msg=json.getString("error_msg");
                                    Toast.makeText(getActivity(),err_msg,Toast.LENGTH_SHORT).show();
                                }
                            }catch(JSONException e){
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }

                        }
                        else {

                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Server Connection Failed", Toast.LENGTH_SHORT).show();
                        }


                    }

                });

            }catch(Exception e){
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the spinner goes back to Day, and the listener reloads
        // the daily list whenever that changes the selection.
        spinner.setSelection(0);
    }
}
