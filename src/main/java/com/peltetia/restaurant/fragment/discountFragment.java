/*
 * Shows discount totals grouped by day, week, month or year, fetched from a server, and turns one
 * chosen period into a PDF report. Picking a period in the spinner stores that period's report
 * parameters in the flag and dtype fields and loads the summary list. Tapping a row confirms the
 * period, then createReport stores a file name and path in SharedPreferences and fetchFromDB
 * downloads the detail rows into five parallel lists. createPDF then draws those lists as a table
 * and offers to open, print or share the file. sPrefs and rid are set in onCreateView, and both
 * network calls depend on them, so onCreateView must run first.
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
import java.io.OutputStream;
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

/**
 * Most fields carry state from one callback to the next, such as the spinner choice to the row
 * tap, or the network response to the PDF writer, so their values depend on the order in which the
 * user acted.
 */
public class discountFragment extends Fragment {
    private Spinner spinner;
    private ListView listView;
    private TextView textamount;
    /**
     * Set only for the Week choice and cleared again once fetchDiscount has built its list, so a
     * stale true value cannot reformat labels for the other periods.
     */
    boolean split = false;
    /**
     * rid is the restaurant id read from LoginPrefs. flag is "1" only for Week and "0" otherwise.
     * dtype is the date pattern sent to the report endpoint, and folder is re-read from
     * preferences before each use.
     */
    private String rid, flag, dtype, folder;
    /**
     * The order here must match the position checks in onItemSelected: 0 is Day, 1 is Week, 2 is
     * Month and 3 is Year.
     */
    private String[] search_wise={"Day","Week","Month","Year"};
    private SharedPreferences sPrefs;
    private String prefName="adminPref";
    private ProgressDialog progressDialog;
    /**
     * datelist and amountlist feed the on-screen list and share its positions. The pdf lists are
     * parallel: index i in each of them describes the same row of the report table.
     */
    ArrayList<String> datelist,amountlist,pdfDate,pdfTotal,pdfDetail,pdfPer,pdfAmount;
    private String title;
    /**
     * Holds the label of the tapped row and becomes the red heading of the PDF. It is set just
     * before createReport runs.
     */
    String pdftitle;
    private String folder_name="report";
    private String folder_discount="discount";
    private String app_folder_name="My Restaurant";
    /**
     * Holds the plain output path, with no scheme, parsed into a Uri. createUserSelectedPDFJobData
     * turns it back into a File path with toString.
     */
    private Uri userPickedUri;
    /**
     * scaleType, margins and contentType are filled in by the Print button just before
     * createPrintJobData reads them.
     */
    PrintItem.ScaleType scaleType;
    PrintAttributes.Margins margins;
    public static String CONTENT_TYPE_PDF = "PDF";
    String contentType;
    PrintJobData printJobData;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public discountFragment(){}

    @Override public View onCreateView(final LayoutInflater inflater,
                                                 ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_discount,container,false);
        spinner=(Spinner) rootView.findViewById(R.id.spinner_wise);
        listView=(ListView)rootView.findViewById(R.id.list_discount);
        textamount=(TextView) rootView.findViewById(R.id.total_discount);
        SharedPreferences prefs=getActivity().getSharedPreferences("LoginPrefs",Context.MODE_PRIVATE);
        // Stays null if the login preferences lack "rid", and that null is then what gets sent as
        // the rid query parameter.
        rid =prefs.getString("rid",null);
        ArrayList<String> arrayList=new ArrayList<String>(Arrays.asList(search_wise));
        ArrayAdapter<String> menu_adapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,R.id.spin_item,arrayList){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.spin_item);
                // Shades drop-down rows in alternation: odd positions such as Week (1) are white
                // and even ones such as Day (0) are light grey.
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

        sPrefs=getActivity().getSharedPreferences(prefName,Context.MODE_PRIVATE);
        // When folderDef is true, the stored folder is replaced by a path relative to external
        // storage that ends at the report folder. createReport later prefixes the storage
        // directory to whatever folder holds.
        if (sPrefs.getBoolean("folderDef",false)){
            sPrefs.edit().putString("folder", File.separator+app_folder_name+File.separator+folder_name+File.separator).apply();
        }
        // The fallback is used only when no "folder" preference exists yet. createReport and
        // createPDF re-read folder, with their own fallback, before building a path.
        folder=sPrefs.getString("folder",Environment.getExternalStorageDirectory()+File.separator+app_folder_name+File.separator+folder_name+File.separator+folder_discount+File.separator);
        MarshMallowPermission marshMallowPermission=new MarshMallowPermission(getActivity());
        // Creates the three nested folders parent first, because mkdir makes only the last path
        // segment and fails if its parent is missing.
        if (marshMallowPermission.checkPermissionForWriteExternalStorage()){
            File folder_app=new File(Environment.getExternalStorageDirectory()+File.separator+app_folder_name);
            File folder_report=new File(Environment.getExternalStorageDirectory()+File.separator+app_folder_name+File.separator+folder_name);
            File folder_discounts=new File(Environment.getExternalStorageDirectory()+File.separator+app_folder_name+File.separator+folder_name+File.separator+folder_discount);
            if (!folder_app.exists()) {
                folder_app.mkdir();
            }
            if (!folder_report.exists()) {
                folder_report.mkdir();
            }
            if (!folder_discounts.exists()) {
                folder_discounts.mkdir();
            }
        }else {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }

        // Each choice sets two things: the pattern used to group the list, and the dtype and flag
        // used later for the report. For Week, the list is grouped by "%V-%Y" while the report is
        // sent "%Y-%m-%d" with flag "1".
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type;
                // Cleared before the branch so that only the Week branch below can leave it true
                // for fetchDiscount.
                split=false;
                if (position==0){
                    type="%d %M %Y";
                    flag = String.valueOf(0);
                    dtype=type;
                } else if (position==1){
                    flag = String.valueOf(1);
                    type="%V-%Y";
                    dtype="%Y-%m-%d";
                    split=true;
                }   else if (position==2){
                    flag = String.valueOf(0);
                    type="%M %Y";
                    dtype=type;
                }     else {
                    flag = String.valueOf(0);
                    type="%Y";
                    dtype=type;
                }
               // Reloads the summary list for the new grouping. Every branch assigns type, so it
               // is always set here.
               fetchDiscount(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Row positions match datelist indexes because the adapter is built from datelist. For a
        // week row, the date passed on is the rewritten "dd-MM-yyyy to dd-MM-yyyy" label rather
        // than the server's raw value.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String date=datelist.get(position).toString();
                // autoDismiss is off, so each button callback below has to dismiss the dialog
                // itself.
                MaterialDialog.Builder builder=new MaterialDialog.Builder(getActivity()).content("Do you want to Generate Report of\n "+date+"?")
                        .autoDismiss(false).negativeText("No").positiveText("Yes").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // pdftitle must be set before createReport starts the fetch, because
                        // convertToPdf reads it for the heading once the response arrives.
                        pdftitle=date;
                        createReport(dtype,date,flag);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
                MaterialDialog dialog=builder.build();
                dialog.show();
            }
        });
        return rootView;
    }

    /**
     * Makes the file name unique by adding the current epoch milliseconds, so a label L becomes
     * "L__" followed by the milliseconds. It stores that name and the absolute path (storage
     * directory + folder + name + ".pdf") before fetching, because createPDF and the dialog
     * buttons read both back from preferences.
     */
    private void createReport(String dtype, String date, String flag) {
        sPrefs=getActivity().getSharedPreferences(prefName,Context.MODE_PRIVATE);
        title=date+"__"+System.currentTimeMillis();
        folder=sPrefs.getString("folder",File.separator+app_folder_name+File.separator+folder_name+File.separator+folder_discount+File.separator);
        // apply writes to disk later, but the in-memory preferences change at once, so the reads
        // in createPDF already see the new title and path.
        sPrefs.edit().putString("title",  title).putString("pathPDF", Environment.getExternalStorageDirectory()+folder+title+".pdf").apply();
        fetchFromDB(dtype,date,flag);
    }

    /**
     * Does nothing, and shows nothing, when there is no connection. On an error-free response it
     * fills the five pdf lists in server order, sums the discount field, and hands off to
     * createPDF, which writes the file and opens the result dialog.
     */
    private void fetchFromDB(String dtype,String dates,String flag) {
        if (Main2Activity.isInternetConnected(getActivity())) {
            // The base address comes from the "server" preference in adminPref. The path segments
            // and query parameters are appended and encoded by Uri.Builder.
            Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://backend.example")).buildUpon();
            builder.appendPath("myrest").appendPath("disreportpdffetch.php")
                    .appendQueryParameter("type",dtype)
                    .appendQueryParameter("dates", dates)
                    .appendQueryParameter("flag", flag)
                    .appendQueryParameter("rid", rid);
            String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(getActivity());
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // A null json means the request failed or the body could not be read as a
                        // JSON object.
                        if (json != null) {
                            try {
                                boolean error = json.getBoolean("error");
                                if (!error) {
                                    JSONArray user_array=json.getJSONArray("user");
                                    // The lists are created anew on each response, so rows from an
                                    // earlier report never mix into the next one.
                                    pdfDate = new ArrayList<String>();
                                    pdfTotal = new ArrayList<String>();
                                    pdfDetail = new ArrayList<String>();
                                    pdfPer = new ArrayList<String>();
                                    pdfAmount = new ArrayList<String>();
                                    double total_amt=0;
                                    for (int i=0;i<user_array.length();i++){
                                        JSONObject obj=user_array.getJSONObject(i);
                                        String date=obj.getString("date");
                                        String detail=obj.getString("personName");
                                        String total=obj.getString("total");
                                        String per=obj.getString("per");
                                        String discount=obj.getString("discount");
                                        // The discount field is parsed as a number as well as
                                        // stored as text. For example, discounts "10.5" and "4.5"
                                        // give a total_amt of 15.0.
                                        total_amt+=Double.parseDouble(discount);
                                        pdfDate.add(date);
                                        pdfDetail.add(detail);
                                        pdfTotal.add(total);
                                        pdfPer.add(per);
                                        pdfAmount.add(discount);
                                    }
                                    createPDF(total_amt);
                                } else {
                                    progressDialog.dismiss();
                                    String err_msg = json.getString("error_msg");
                                    Toast.makeText(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Server Connection Failed", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every path, so the dialog closes even where a branch above
                        // already closed it. Dismissing a dialog that is not showing has no
                        // effect.
                        progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Re-reads the name and path that createReport stored, writes the PDF there, and then shows
     * either an Open/Print/Share dialog or a failure dialog. The progress dialog opened by
     * fetchFromDB is still showing when this starts, which is why its message is changed here.
     */
    private void createPDF(double total_amt) {
        progressDialog.setMessage("Report generating..");
        sPrefs=getActivity().getSharedPreferences(prefName,Context.MODE_PRIVATE);
        title=sPrefs.getString("title",null);
        folder=sPrefs.getString("folder",File.separator+app_folder_name+File.separator+folder_name+File.separator+folder_discount+File.separator);
        String outputPdfPath=sPrefs.getString("pathPDF",Environment.getExternalStorageDirectory()+folder+title+".pdf");
        // The Uri wraps a bare file path, so toString later returns the same path for the print
        // job.
        userPickedUri=Uri.parse(outputPdfPath);
        final boolean result = convertToPdf(outputPdfPath,total_amt);
        if (result){
            progressDialog.dismiss();
            MaterialDialog.Builder builder=new MaterialDialog.Builder(getActivity()).title("Report created")
                    .autoDismiss(false).positiveText("Open").negativeText("Print").neutralText("Share").callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Open and Share read the path from preferences again, so they act on
                            // the file from the latest createReport call.
                            folder=sPrefs.getString("folder",File.separator+app_folder_name+File.separator+folder_name+File.separator+folder_discount+File.separator);
                            title=sPrefs.getString("title",null);
                            String path=sPrefs.getString("pathPDF",Environment.getExternalStorageDirectory()+folder+title+".pdf");
                            File file=new File(path);
                            Helper.openFile(getActivity(),file,"application/pdf");
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // These values must be set before createPrintJobData, which builds
                            // every print item from them.
                            scaleType = PrintItem.ScaleType.CENTER_TOP;
                            margins = new PrintAttributes.Margins(0,0,0,0);
                            contentType = CONTENT_TYPE_PDF;
                            PrintUtil.doNotEncryptDeviceId = true;
                            createPrintJobData();
                            PrintUtil.setPrintJobData(printJobData);
                            PrintUtil.print(getActivity());
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            folder=sPrefs.getString("folder",File.separator+app_folder_name+File.separator+folder_name+File.separator+folder_discount+File.separator);
                            title=sPrefs.getString("title",null);
                            String path=sPrefs.getString("pathPDF",Environment.getExternalStorageDirectory()+folder+title+".pdf");
                            File file=new File(path);
                            // Sharing happens only if the file is on disk. Otherwise the dialog
                            // simply closes.
                            if (file.exists()){
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("application/pdf");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,title );
                                // Shares a file-scheme Uri that points directly at the PDF on
                                // external storage.
                                Uri bmpUri = Uri.fromFile(file);
                                sharingIntent.putExtra(Intent.EXTRA_STREAM,bmpUri);
                                startActivity(Intent.createChooser(sharingIntent, "file with"));
                            }
                            dialog.dismiss();
                        }
                    });
            MaterialDialog dialog=builder.build();
            dialog.show();
        }else {
            progressDialog.dismiss();
            // Only a negative button is shown, so the empty onPositive is never reached.
            MaterialDialog.Builder builder=new MaterialDialog.Builder(getActivity()).title("Report not created")
                    .autoDismiss(false).negativeText("cancel").callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            MaterialDialog dialog=builder.build();
            dialog.show();
        }
    }


    /**
     * Builds the job from the user's PDF, names it after the stored title, and sets the print
     * dialog's default media to US Letter. It must run after the Print button sets margins and
     * scaleType.
     */
    private void createPrintJobData() {
        createUserSelectedPDFJobData();
        printJobData.setJobName(title);
        PrintAttributes printAttributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .build();
        printJobData.setPrintDialogOptions(printAttributes);
    }
    /**
     * Offers the same PDF asset at three media sizes: 4x6, 5x7 and Letter. The 4x6 item is passed
     * to the constructor and the other two are added after it.
     */
    private void createUserSelectedPDFJobData() {
        File file=new File(userPickedUri.toString());
        PDFAsset pdfAsset = new PDFAsset(String.valueOf(file), false);
        PrintItem printItem4x6 = new PDFPrintItem(PrintAttributes.MediaSize.NA_INDEX_4X6,margins,scaleType, pdfAsset);
        PrintItem printItem5X7 = new PDFPrintItem(PrintUtil.mediaSize5x7,margins,scaleType,pdfAsset);
        PrintItem printItemLetter = new PDFPrintItem(PrintAttributes.MediaSize.NA_LETTER,margins,scaleType,pdfAsset);
        printJobData = new PrintJobData(getActivity(),printItem4x6);
        printJobData.addPrintItem(printItemLetter);
        printJobData.addPrintItem(printItem5X7);
    }

    /**
     * Returns true only when the whole document has been written and closed. Any exception,
     * including a number that fails to parse, makes it return false, and that shows the "Report
     * not created" dialog.
     */
    private boolean convertToPdf(String outputPdfPath, double total_amt) {
        try{
            File outputFile=new File(outputPdfPath);
            // createNewFile needs the parent folder to exist already; onCreateView creates it only
            // when write permission is granted.
            if (!outputFile.exists()){
                outputFile.createNewFile();
            }
            Document document;
            // The "rotate" preference switches the page to landscape A4.
            if (sPrefs.getBoolean("rotate",false)){
                document=new Document(PageSize.A4.rotate());
            }else {
                document=new Document(PageSize.A4);
            }
            Font red = new Font(Font.FontFamily.TIMES_ROMAN, 15,Font.BOLD, BaseColor.RED);
            // This local font is also named title and hides the title field, so inside this method
            // title always means the bold black font.
            Font title= new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.BOLD, BaseColor.BLACK);
            Font des= new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.NORMAL, BaseColor.BLACK);
            OutputStream outputStream=new FileOutputStream(outputFile);
            PdfWriter.getInstance(document, outputStream);
            document.open();
            // The five relative widths add up to 18, so Detail gets 5/18 of the width (about 28%)
            // and each of the last two columns gets 3/18.
            PdfPTable table = new PdfPTable(new float[] { 3, 5, 4, 3,3});
            table.setWidthPercentage(100);
            ///table header
            PdfPCell cell1 = new PdfPCell(new Phrase("Date",title));
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell1.setFixedHeight(20f);
            table.addCell(cell1);
            PdfPCell cell2 = new PdfPCell(new Phrase("Detail",title));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setFixedHeight(20f);
            table.addCell(cell2);
            PdfPCell cell3 = new PdfPCell(new Phrase("Payable",title));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setFixedHeight(20f);
            table.addCell(cell3);
            PdfPCell cell4 = new PdfPCell(new Phrase("Discount(%)",title));
            cell4.setFixedHeight(20f);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell4);
            PdfPCell cell5 = new PdfPCell(new Phrase("Discount",title));
            cell5.setFixedHeight(20f);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell5);
            // Marks the first row as a header, so it repeats at the top of each page the table
            // spans.
            table.setHeaderRows(1);
            /// table data
            double totalbal=0;
            DecimalFormat df = new DecimalFormat("0.00");
            // All five lists are indexed by the same i, so they must have equal lengths.
            // fetchFromDB keeps them equal by adding to every list once per row.
            for (int i=0;i<pdfDate.size();i++){
                String sdates=pdfDate.get(i).toString();
                PdfPCell cell= new PdfPCell(new Phrase(sdates, des));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setFixedHeight(20f);
                table.addCell(cell);
                String sdetail=pdfDetail.get(i).toString();
                PdfPCell cell6= new PdfPCell(new Phrase(sdetail, des));
                cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell6.setFixedHeight(20f);
                table.addCell(cell6);
                // Numeric columns are reparsed and shown with two decimals, so "12.5" prints as
                // "12.50" and "3" as "3.00".
                double tqq=Double.parseDouble(pdfTotal.get(i).toString());
                PdfPCell cell7= new PdfPCell(new Phrase(df.format(tqq), des));
                cell7.setFixedHeight(20f);
                cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell7);
                double tpp=Double.parseDouble(pdfPer.get(i).toString());
                PdfPCell cell8= new PdfPCell(new Phrase(df.format(tpp), des));
                cell8.setFixedHeight(20f);
                cell8.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell8);
                double tpa=Double.parseDouble(pdfAmount.get(i).toString());
                totalbal+=tpa;
                PdfPCell cell9= new PdfPCell(new Phrase(df.format(tpa), des));
                cell9.setFixedHeight(20f);
                cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell9);
            }
            // grand total of discounts
            PdfPCell cell12 = new PdfPCell(new Phrase("Grand Total",title));
            // The label spans the first four columns, which places the total under the Discount
            // column and fills the row's five slots.
            cell12.setColspan(4);
            cell12.setFixedHeight(20f);
            cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell12);
            PdfPCell cell13 = new PdfPCell(new Phrase(df.format(totalbal),title));
            cell13.setFixedHeight(20f);
            cell13.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell13);

            //date generate
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            String strDate = "Date :- " + sdf.format(c.getTime());
            String strTime = "Time :- " + stf.format(c.getTime());

            Paragraph date_preface = new Paragraph(strDate,title);
            date_preface.setAlignment(Element.ALIGN_RIGHT);
            date_preface.setIndentationRight(5.50f);

            Paragraph time_preface = new Paragraph(strTime,title);
            time_preface.setAlignment(Element.ALIGN_RIGHT);
            time_preface.setIndentationRight(31.0f);

            Paragraph preface = new Paragraph(pdftitle,red);
            preface.setAlignment(Element.ALIGN_CENTER);
            preface.setSpacingAfter(10f);


            // Adds items in page order: generation date, then time (both right-aligned), then the
            // centred red heading, then the table.
            document.add(date_preface);
            document.add(time_preface);
            document.add(preface);
            document.add(table);
            document.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Loads the summary list for the chosen grouping and shows the sum of all totals below it, for
     * example "₹ 15.00". It reads sPrefs, which onCreateView sets, and it does nothing when
     * offline.
     */
    private void fetchDiscount(String type) {
        if (Main2Activity.isInternetConnected(getActivity())) {
            Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://backend.example")).buildUpon();
            builder.appendPath("myrest").appendPath("searchDisrecord.php")
                    .appendQueryParameter("type",type)
                    .appendQueryParameter("rid", rid);
            String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(getActivity());
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            try {
                                boolean error = json.getBoolean("error");
                                if (!error) {
                                    JSONArray user_array=json.getJSONArray("user");
                                    datelist = new ArrayList<String>();
                                    amountlist = new ArrayList<String>();
                                    double total_amt=0;
                                    for (int i=0;i<user_array.length();i++){
                                        JSONObject obj=user_array.getJSONObject(i);
                                        String date=obj.getString("date");
                                        String amount=obj.getString("total");
                                        total_amt+=Double.parseDouble(amount);

                                        // Only the Week choice sets split, and every choice clears
                                        // it first. While set, each "date" is
                                        // expected as "week-year" (from the "%V-%Y" pattern), so
                                        // the first token is the week number and the second is the
                                        // year.
                                        if (split){
                                            // "week-year" is turned into the week's date range
                                            StringTokenizer tokens = new StringTokenizer(date,"-");
                                            // Throws NumberFormatException if either token is not
                                            // an integer, and NoSuchElementException if the label
                                            // has no "-".
                                            int week = Integer.parseInt(tokens.nextToken());
                                            int year = Integer.parseInt(tokens.nextToken());
                                            final Calendar calendar = Calendar.getInstance();
                                            // Clearing all fields first stops the current time of
                                            // day and date fields from leaking into the computed
                                            // week start.
                                            calendar.clear();
                                            calendar.set(Calendar.WEEK_OF_YEAR, week);
                                            calendar.set(Calendar.YEAR, year);
                                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                                            Date startDate = calendar.getTime();
                                            String startDateInStr = formatter.format(startDate);
                                            // Adding six days to the week's first day gives an
                                            // inclusive seven-day range, such as a start on day 1
                                            // and an end on day 7. Which weekday counts as the
                                            // first depends on the Calendar's locale.
                                            calendar.add(Calendar.DATE, 6);
                                            Date enddate = calendar.getTime();
                                            String endDaString = formatter.format(enddate);
                                            date=startDateInStr+" to "+endDaString;
                                        }
                                        datelist.add(date);
                                        amountlist.add(amount);
                                    }
                                    progressDialog.dismiss();
                                    InExAdapter inExAdapter=new InExAdapter(getActivity(),datelist,amountlist);
                                    listView.setAdapter(inExAdapter);
                                    // Cleared once the list is built, so a later response handled
                                    // for another grouping does not rewrite its labels.
                                    split=false;
                                    // The total is formatted with two decimals in the default
                                    // locale, so 15 shows as "₹ 15.00".
                                    textamount.setText("₹ "+String.format("%.2f",total_amt));
                                } else {
                                    progressDialog.dismiss();
                                    String err_msg = json.getString("error_msg");
                                    Toast.makeText(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Server Connection Failed", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Each time the fragment starts, the spinner goes back to Day.
     */
    @Override
    public void onStart() {
        super.onStart();
        spinner.setSelection(0);
    }
}
