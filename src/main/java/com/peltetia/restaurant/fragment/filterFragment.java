/*
 * Lets the user pick a from-date, a to-date and an income-or-expense type, asks a server for
 * per-date totals in that range, and lists them with their sum. Tapping a listed date fetches that
 * date's detail rows from a second endpoint and fills three parallel lists. convertToPdf writes
 * those lists to a PDF with iText, and a dialog then opens, prints or shares the file. The report
 * name and path pass through SharedPreferences: createReport stores "title" and "pathPDF", and
 * createPDF and the dialog buttons read them back. fil_type, set from the segmented group, drives
 * both requests and the income/expense labels.
 */
package com.peltetia.restaurant.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class filterFragment extends Fragment {

    /**
     * fil_type holds the clicked segment position: 0 is treated as income everywhere, and any
     * other value as expense. mYear, mMonth and mDay hold today's date and serve only as the
     * starting date of both date pickers.
     */
    private int mYear, mMonth, mDay, mHour, mMinute,fil_type=0;
    private Button btnSearch,btnEx,btnIn;
    private TextView totalAmaount,totalTitle;
    private EditText fedit,tedit;
    private ListView allList;
    /**
     * Parallel lists filled by fetchRecord. Index i of datelist and of amountlist describe the
     * same row, and both the list adapter and the row-tap handler rely on that pairing.
     */
    private ArrayList<String> datelist,amountlist;
    private SegmentedButtonGroup group;
    private SharedPreferences sPrefs;
    /**
     * title is the report file name without extension, pdftitle is the red heading inside the PDF,
     * and folder is the storage folder read from preferences. Several methods reassign each of
     * these, so the last writer wins.
     */
    private String prefName="adminPref",title,rid,pdftitle,folder;
    private String folder_name="report",folder_filter="filter",app_folder_name="My Restaurant";
    private ProgressDialog progressDialog;
    /**
     * Parallel detail rows for one report. Each successful fetchFromDB reply rebuilds them, and
     * convertToPdf reads them by index. Each loop pass adds to all three, so they keep equal
     * sizes.
     */
    ArrayList<String> pdfDate,pdfDetail,pdfAmount;
    /**
     * The Print button sets margins and scaleType just before createPrintJobData, which reads them
     * while building the print items.
     */
    PrintAttributes.Margins margins;
    /**
     * Path of the last generated PDF. createPDF parses it from the stored pathPDF text, and it is
     * turned back into a File for printing.
     */
    private Uri userPickedUri;
    PrintItem.ScaleType scaleType;
    String contentType;
    PrintJobData printJobData;
    public static String CONTENT_TYPE_PDF = "PDF";


    public filterFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        group = (SegmentedButtonGroup) rootView.findViewById(R.id.segGroup);
        fedit = (EditText) rootView.findViewById(R.id.f_date);
        tedit = (EditText) rootView.findViewById(R.id.t_date);
        // Long-press is turned off on both date fields, so the long-press menu does not open on
        // them.
        fedit.setLongClickable(false);
        tedit.setLongClickable(false);
        SharedPreferences mPrefs = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // rid identifies the restaurant in both server requests. It is null when LoginPrefs has no
        // "rid" entry.
        rid = mPrefs.getString("rid", null);
        totalTitle = (TextView) rootView.findViewById(R.id.title_txt);
        btnSearch = (Button) rootView.findViewById(R.id.buttonSearch);
        allList = (ListView) rootView.findViewById(R.id.list_all);
        totalAmaount = (TextView) rootView.findViewById(R.id.total_amt);

        sPrefs = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // When the folderDef flag is set, the stored folder is reset to a path relative to the
        // external storage root, which createReport later prefixes with the external storage
        // directory.
        if (sPrefs.getBoolean("folderDef",false)) {
            folder = File.separator+app_folder_name + File.separator + folder_name+File.separator;
            sPrefs.edit().putString("folder",folder).apply();
        }
        // Without a stored value, the default here is an absolute path that already includes the
        // external storage directory. The defaults used in createReport and createPDF are relative
        // instead.
        folder = sPrefs.getString("folder", Environment.getExternalStorageDirectory() + File.separator+app_folder_name + File.separator + folder_name+File.separator+folder_filter + File.separator);
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(getActivity());
        // The three nested folders are created parent first, because File.mkdir creates only the
        // last level and fails if its parent is missing.
        if (marshMallowPermission.checkPermissionForWriteExternalStorage()) {
            File folder_app = new File(Environment.getExternalStorageDirectory() + File.separator+app_folder_name);
            File folder_report = new File(Environment.getExternalStorageDirectory() + File.separator+app_folder_name+ File.separator + folder_name);
            File folder_filters = new File(Environment.getExternalStorageDirectory() + File.separator+app_folder_name+ File.separator + folder_name+File.separator +folder_filter);
            if (!folder_app.exists()) {
                folder_app.mkdir();
            }
            if (!folder_report.exists()) {
                folder_report.mkdir();
            }
            if (!folder_filters.exists()) {
                folder_filters.mkdir();
            }
        } else {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }
        // The lists start empty so that the segment listener below can test isEmpty before any
        // search has run.
        datelist=new ArrayList<>();
        amountlist=new ArrayList<>();
        group.setOnClickedButtonPosition(new SegmentedButtonGroup.OnClickedButtonPosition() {
            @Override
            public void onClickedButtonPosition(int position) {
                // Switching the segment records the new type. The list is cleared and the total
                // reset to 0.0 only when a previous search left rows, so old rows never stay under
                // the new income or expense title. A fresh search is needed to fill the list
                // again.
                fil_type=position;
                if(!datelist.isEmpty()){
                    datelist.clear();
                    amountlist.clear();
                    if(fil_type==0){
                        totalTitle.setText("TOTAL INCOME");
                    }
                    else
                    {
                        totalTitle.setText("TOTAL EXPENSE");
                    }
                    totalAmaount.setText(String.valueOf(0.0));
                    InExAdapter inExAdapter = new InExAdapter(getActivity(), datelist,amountlist);
                    allList.setAdapter(inExAdapter);
                }
            }
        });

        // Both pickers open on today's date, because mYear, mMonth and mDay are captured once here
        // and no pick updates them.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Both fields start with today's date in dd-MM-yyyy, the same pattern fetchRecord parses.
        // A field holding any other pattern makes the search return without a request.
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
        tedit.setText(sdf.format(new Date()));
        fedit.setText(sdf.format(new Date()));

        fedit.setOnClickListener(new View.OnClickListener()

        {

            @Override
            public void onClick (View v){
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet (DatePicker view, int year, int monthOfYear,
                                               int dayOfMonth){

                            // Calendar.set takes the picker's zero-based month as given, so no
                            // adjustment is needed. Formatting back through dd-MM-yyyy keeps the
                            // field parseable by fetchRecord.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, monthOfYear, dayOfMonth);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            String dateString = sdf.format(calendar.getTime());
                            fedit.setText(dateString);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        });
        tedit.setOnClickListener(new View.OnClickListener()

        {

            @Override
            public void onClick (View v){
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet (DatePicker view, int year, int monthOfYear,
                                               int dayOfMonth){

                            // Same steps as the from-date picker, but the result is written to the
                            // to-date field.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, monthOfYear, dayOfMonth);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            String dateString = sdf.format(calendar.getTime());
                            tedit.setText(dateString);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        });


        btnSearch.setOnClickListener(new View.OnClickListener()

        {

            @Override
            public void onClick (View view){
            // Both fields and the current type are read at click time, so the values visible when
            // Search is pressed are the ones sent.
            getdata();
        }
        });

        allList.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick (AdapterView < ? > adapterView, View view, int pos, long id){
            // The tapped position indexes datelist, which lines up with the adapter rows because
            // the adapter was built from this same list.
            final String date = datelist.get(pos).toString();
            // autoDismiss is off, so each button callback must dismiss the dialog itself.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .content("Do you want to Generate Report of\n " + date + "?")
                    .autoDismiss(false)
                    .negativeText("No")
                    .positiveText("Yes")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // pdftitle must be set before createReport, because convertToPdf later
                            // uses it as the PDF heading.
                            if (fil_type == 0) {
                                pdftitle = "Income :- " + date;
                            } else {
                                pdftitle = "Expense :- " + date;
                            }
                            createReport(date, fil_type);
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
     * Names the report as the date plus "__" plus the current epoch milliseconds, and stores that
     * name and the full output path before the fetch starts. Repeated reports for one date
     * therefore get distinct names when made in different milliseconds. For example, date D at
     * millis M gives title D__M and the path external storage + folder + D__M.pdf.
     */
    private void createReport(String date, int fil_type) {
        sPrefs = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        title=date+"__"+System.currentTimeMillis();
        folder = sPrefs.getString("folder", File.separator+app_folder_name + File.separator + folder_name + File.separator + folder_filter + File.separator);
        // pathPDF is built by plain concatenation, so folder must start and end with a separator.
        // apply updates the in-memory preferences at once, so createPDF can read the values back
        // straight away.
        sPrefs.edit().putString("title", title).putString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf").apply();
        // The type is sent as its decimal text: "0" for income and any other position for expense.
        String flag=String.valueOf(fil_type);
        fetchFromDB(date,flag);
    }

    /**
     * With no connection, this method does nothing and shows no message. Otherwise it requests the
     * detail rows of one date and shows a progress dialog. On a successful reply it rebuilds the
     * pdf lists and calls createPDF while the dialog is still showing.
     */
    private void fetchFromDB(String date,String fil_type) {
        if (Main2Activity.isInternetConnected(getActivity())) {
            // The base URL comes from the "server" preference, with a built-in default. appendPath
            // and appendQueryParameter encode each part, so characters such as spaces in a date
            // are escaped.
            Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://restaurant-api.example")).buildUpon();
            builder.appendPath("myrest").appendPath("filterpdffetch.php")
                    .appendQueryParameter("date",date)
                    .appendQueryParameter("flag",fil_type)
                    .appendQueryParameter("rid",rid);

            String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(getActivity());
                // The reply is expected as an "error" flag plus a "user" array of objects with
                // date, detail and total, or an "error_msg" when the flag is true. A missing key
                // throws JSONException, and its handler only closes the progress dialog.
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            try {
                                boolean error = json.getBoolean("error");
                                if (!error) {
                                    JSONArray user_array = json.getJSONArray("user");
                                    pdfDate = new ArrayList<>();
                                    pdfDetail = new ArrayList<>();
                                    pdfAmount = new ArrayList<>();
                                    double total_amt = 0;

                                    for (int i = 0; i < user_array.length(); i++) {
                                        JSONObject obj = user_array.getJSONObject(i);
                                        String date_ = obj.getString("date");
                                        String detail_ = obj.getString("detail");
                                        String amount_ = obj.getString("total");
                                        // Each total is parsed as a double and summed. For
                                        // example, totals "10.50" and "4.25" give 14.75, which is
                                        // passed to createPDF.
                                        total_amt = total_amt + Double.parseDouble(amount_);
                                        pdfDate.add(date_);
                                        pdfDetail.add(detail_);
                                        pdfAmount.add(amount_);
                                    }
                                    // createPDF runs inside this callback and dismisses the
                                    // progress dialog itself, so the dismiss at the end of the
                                    // callback has nothing left to close.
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
                        // Runs on every path through the callback, so the progress dialog ends up
                        // closed even when a branch above already closed it.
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
     * Switches the still-open progress dialog to a generating message and rereads the title and
     * pathPDF that createReport wrote. It then writes the file through convertToPdf and shows
     * either an Open/Print/Share dialog or a failure dialog.
     */
    private void createPDF(double total_amt) {
        progressDialog.setMessage("Report generating..");
        sPrefs = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        title = sPrefs.getString("title", null);
        folder = sPrefs.getString("folder", File.separator+app_folder_name + File.separator + folder_name + File.separator + folder_filter + File.separator);
        // The fallback path applies only when pathPDF was never stored. On the normal flow,
        // createReport has just stored it.
        String outputPdfPath = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
        // userPickedUri keeps the plain file path as a Uri, so that createUserSelectedPDFJobData
        // can rebuild a File from its text.
        userPickedUri = Uri.parse(outputPdfPath);
        boolean result = convertToPdf(outputPdfPath, total_amt);
        if (result) {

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
                            // The path is reread from preferences at click time rather than
                            // captured earlier, so Open uses the most recently stored pathPDF.
                            folder = sPrefs.getString("folder", File.separator + app_folder_name + File.separator + folder_name + File.separator + folder_filter + File.separator);
                            title = sPrefs.getString("title", null);
                            String path = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
                            File file = new File(path);
                            Helper.openFile(getActivity(), file, "application/pdf");
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // margins and scaleType must be assigned before createPrintJobData,
                            // because the print items read these fields when they are constructed.
                            // Zero margins are used on every side.
                            scaleType = PrintItem.ScaleType.CENTER_TOP;
                            margins = new PrintAttributes.Margins(0, 0, 0, 0);
                            contentType = CONTENT_TYPE_PDF;
                            PrintUtil.doNotEncryptDeviceId=true;
                            createPrintJobData();
                            PrintUtil.setPrintJobData(printJobData);
                            PrintUtil.print(getActivity());
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            folder = sPrefs.getString("folder", File.separator + app_folder_name + File.separator + folder_name + File.separator + folder_filter + File.separator);
                            title = sPrefs.getString("title", null);
                            String path = sPrefs.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title + ".pdf");
                            File file = new File(path);
                            // If the file is missing, sharing is skipped without a message, and
                            // the dialog still closes.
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
        } else {
            progressDialog.dismiss();
            // Shown when convertToPdf returned false. Its only button, cancel, closes the dialog.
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
     * createUserSelectedPDFJobData must run first, because it creates the printJobData object that
     * the following lines configure. The job is named after the report title, and the print dialog
     * defaults to US Letter.
     */
    private void createPrintJobData() {
        createUserSelectedPDFJobData();
        printJobData.setJobName(title); // Remember to assign a job name.
        PrintAttributes printAttributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .build();
        printJobData.setPrintDialogOptions(printAttributes);
    }
    /**
     * Wraps the report PDF in one asset and offers it at three paper sizes. The 4x6 item becomes
     * the job's initial item through the constructor, and Letter and 5x7 are added after it.
     */
    private void createUserSelectedPDFJobData() {
        // Obtain uri of selected file

        File file = new File(userPickedUri.toString());
        // userPickedUri holds a plain file path, so its text converts straight back to the same
        // path.
        PDFAsset pdfAsset = new PDFAsset(String.valueOf(file), false);
        PrintItem printItem4x6 = new PDFPrintItem(PrintAttributes.MediaSize.NA_INDEX_4X6, margins, scaleType, pdfAsset);
        PrintItem printItem5x7 = new PDFPrintItem(PrintUtil.mediaSize5x7, margins, scaleType, pdfAsset);
        PrintItem printItemLetter = new PDFPrintItem(PrintAttributes.MediaSize.NA_LETTER, margins, scaleType, pdfAsset);

        printJobData = new PrintJobData(getActivity(), printItem4x6);
        printJobData.addPrintItem(printItemLetter);
        printJobData.addPrintItem(printItem5x7);

    }

    /**
     * Writes the report to outputPdfPath and returns true. On any exception it prints the stack
     * trace and returns false, which createPDF turns into the failure dialog. It reads pdfDate,
     * pdfDetail, pdfAmount and pdftitle, so fetchFromDB and the row tap must have set them first.
     */
    private boolean convertToPdf(String outputPdfPath, double total_amt) {
        try {
            File outputFile = new File(outputPdfPath);
            // createNewFile needs the folder to exist already. If the folder is missing, an
            // IOException reaches the catch and no report is made.
            if (!outputFile.exists())
                outputFile.createNewFile();
            // The grand total is summed from the row amounts as each row is written.
            double totalbal=0;
            Document document;
            // The "rotate" preference switches the A4 page to landscape.
            if (sPrefs.getBoolean("rotate", false)) {
                document = new Document(PageSize.A4.rotate());
            } else {
                document = new Document(PageSize.A4);
            }
            Font red=new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD,BaseColor.RED);
            // This local font named title hides the title field inside this method, so every later
            // use of title here means the bold 12-point font.
            Font title=new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,BaseColor.BLACK);
            Font des=new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL,BaseColor.BLACK);




            // The writer must be attached before document.open, and the file is only complete once
            // document.close runs.
            PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            document.open();
            // Relative column widths 4:6:5 give Date 4/15 (about 27%), Description 6/15 (40%) and
            // Amount 5/15 (about 33%) of the full width set below.
            PdfPTable table = new PdfPTable(new float[]{4, 6, 5});
            table.setWidthPercentage(100);

            PdfPCell cell = new PdfPCell(new Phrase("Date",title));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setFixedHeight(20);
            table.addCell(cell);

            PdfPCell cell2 = new PdfPCell(new Phrase("Description", title));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell2.setFixedHeight(20);
            table.addCell(cell2);

            PdfPCell cell4 = new PdfPCell(new Phrase("Amount",title));
            cell4.setFixedHeight(20);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell4);


            // Marks the first row as a header, so iText repeats it at the top of each page when
            // the table breaks across pages.
            table.setHeaderRows(1);


            // Amounts are printed with exactly two decimals. For example, "3" prints as 3.00 and
            // "4.5" as 4.50.
            DecimalFormat df = new DecimalFormat("0.00");
            // All three lists are indexed by the same i, which relies on their equal sizes. With
            // no rows, the table holds only the header and a 0.00 grand total.
            for (int i = 0; i < pdfDate.size(); i++) {
                String sdates = pdfDate.get(i).toString();
                PdfPCell cell5 = new PdfPCell(new Phrase(sdates,des));
                cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5.setFixedHeight(20);
                table.addCell(cell5);
                String qq = pdfDetail.get(i).toString();
                PdfPCell cell7 = new PdfPCell(new Phrase(qq,des));
                cell7.setFixedHeight(20);
                cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell7);
                String an = pdfAmount.get(i).toString();
                double tpp = Double.parseDouble(an);
                totalbal=totalbal+tpp;
                PdfPCell cell9 = new PdfPCell(new Phrase(df.format(tpp),des));
                cell9.setFixedHeight(20);
                cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell9);

            }
            PdfPCell cell11 = new PdfPCell(new Phrase("Grand Total",title));
            // Spanning two columns lets the label plus the total cell fill the three-column row
            // exactly.
            cell11.setColspan(2);
            cell11.setFixedHeight(20);
            cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell11);
            PdfPCell cell12 = new PdfPCell(new Phrase(df.format(totalbal),title));
            cell12.setFixedHeight(20);
            cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell12);

            // The stamped date and time record when the file is generated, not the date the report
            // covers.
            Calendar c =  Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            String strDate="Date :- "+sdf.format(c.getTime());
            String strTime="Time :- "+stf.format(c.getTime());

            Paragraph date_preface=new Paragraph(strDate,title);
            date_preface.setAlignment(Element.ALIGN_RIGHT);
            date_preface.setIndentationRight(5.5f);

            Paragraph time_preface=new Paragraph(strTime,title);
            time_preface.setAlignment(Element.ALIGN_RIGHT);
            time_preface.setIndentationRight(31f);

            // pdftitle was set by the row-tap dialog, for example "Income :- " followed by the
            // tapped date.
            Paragraph preface = new Paragraph(pdftitle,red);
            preface.setAlignment(Element.ALIGN_CENTER);
            preface.setSpacingAfter(10);



            // Added in this order, the date and time stamps sit above the centered heading, which
            // sits above the table.
            document.add(date_preface);
            document.add(time_preface);
            document.add(preface);
            document.add(table);


            document.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }



    /**
     * Collects the two field texts and the current type and passes them on. The conversion to the
     * server's date format happens in fetchRecord.
     */
    private void getdata() {
        String fdate = fedit.getText().toString();
        String tdate = tedit.getText().toString();
        String type = String.valueOf(fil_type);
        fetchRecord(fdate,tdate,type);
    }

    /**
     * Validates and reformats the date range, then queries the filter endpoint and fills the list,
     * the title and the total from the reply.
     */
    private void fetchRecord(String fdate, String tdate, final String type) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Date newfDate = null,newtDate = null;
        try {
            // Both fields must parse as dd-MM-yyyy. On a ParseException the search stops before
            // any request or dialog. SimpleDateFormat is lenient by default, so an out-of-range
            // day such as 32 rolls into the next month instead of failing.
            newfDate = format.parse(fdate);
            newtDate = format.parse(tdate);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // The server receives yyyy-MM-dd, so the dd-MM-yyyy input is reordered here to
        // year-month-day.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String fdateString = format1.format(newfDate);
        String tdateString= format1.format(newtDate);
        Log.e("datessss",fdateString+"  "+tdateString);

        // Without a connection, the method returns with no message and the list keeps its old
        // rows.
        if (Main2Activity.isInternetConnected(getActivity())) {
            Uri.Builder builder = Uri.parse(sPrefs.getString("server", "https://restaurant-api.example")).buildUpon();
            builder.appendPath("myrest").appendPath("filter.php")
                    .appendQueryParameter("fdate",fdateString)
                    .appendQueryParameter("tdate",tdateString)
                    .appendQueryParameter("type",type)
                    .appendQueryParameter("rid",rid);

            String myUrl = builder.build().toString();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Fetching Record..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                AQuery aq = new AQuery(getActivity());
                // The expected reply is an error flag plus a "user" array of objects with date and
                // total. Each total is added as a double, so totals "10.50" and "4.25" show as
                // 14.75.
                aq.ajax(myUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            try {
                                boolean error = json.getBoolean("error");
                                if (!error) {
                                    JSONArray user_array = json.getJSONArray("user");
                                    // Fresh lists replace the fields, so the segment listener and
                                    // later row taps see the new rows.
                                    datelist=new ArrayList<>();
                                    amountlist=new ArrayList<>();
                                    double total_amt=0;

                                    for (int i = 0; i < user_array.length(); i++) {
                                        JSONObject obj = user_array.getJSONObject(i);
                                        String date_ = obj.getString("date");
                                        String amount_ = obj.getString("total");
                                        total_amt=total_amt+Double.parseDouble(amount_);
                                        datelist.add(date_);
                                        amountlist.add(amount_);
                                    }
                                    progressDialog.dismiss();

                                    InExAdapter inExAdapter = new InExAdapter(getActivity(), datelist,amountlist);
                                    allList.setAdapter(inExAdapter);
                                    // type is the decimal text of fil_type, so parsing it back
                                    // gives the position that was sent. 0 is labelled income and
                                    // anything else expense.
                                    if(Integer.parseInt(type)==0){
                                        totalTitle.setText("TOTAL INCOME");
                                    }
                                    else
                                    {
                                        totalTitle.setText("TOTAL EXPENSE");
                                    }
                                    // String.valueOf prints the raw double with no rounding to two
                                    // decimals, so a whole total of 3 shows as 3.0, unlike the
                                    // PDF.
                                    totalAmaount.setText(String.valueOf(total_amt));


                                } else {
                                    // An error reply is treated as no data: the list is emptied,
                                    // the total is reset to 0.0 and the server's error_msg is
                                    // shown.
                                    if(Integer.parseInt(type)==0){
                                        totalTitle.setText("TOTAL INCOME");
                                    }
                                    else
                                    {
                                        totalTitle.setText("TOTAL EXPENSE");
                                    }
                                    progressDialog.dismiss();
                                    datelist.clear();
                                    amountlist.clear();
                                    totalAmaount.setText(String.valueOf(0.0));
                                    InExAdapter inExAdapter = new InExAdapter(getActivity(), datelist,amountlist);
                                    allList.setAdapter(inExAdapter);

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
                        // This final dismiss also covers the success path. Dismissing a dialog
                        // that is already closed does nothing.
                        progressDialog.dismiss();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }



}
