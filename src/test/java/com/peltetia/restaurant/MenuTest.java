/*
 * Drives the admin screen's options menu under Robolectric and checks what each item produces: the
 * finished-report dialog's open, print and share buttons, the table-count update, the month
 * balance report and the three bill reports. Each test opens the admin screen through the base
 * class and clicks a menu item. It then either fills the raised dialog through submit or reads the
 * generated report text through lastReport. billReport checks a bill report's title, total and
 * exact row count, so a missing or extra bill fails. CapturingPrintManager replaces
 * PrintManager.print only in the print test, keeping the job name and adapter in static fields so
 * the test can drive the adapter itself.
 */
package com.peltetia.restaurant;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.peltetia.restaurant.activity.AdminActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdminActivity's options menu: the report dialog, tables, month balance and the three bill reports. */
public class MenuTest extends AppTestBase {
    /**
     * Matches the day-month-year form that report rows print, such as 05-03-2024 for the fifth of
     * March.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /**
     * Registered only by the print test's Config. print records its arguments and returns null
     * instead of a PrintJob, so no real print job starts.
     */
    @Implements(PrintManager.class)
    public static class CapturingPrintManager {
        /**
         * Static because Robolectric creates the shadow instance itself. The values stay from the
         * last print call until the next call overwrites them.
         */
        static String name;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            name = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    private AdminActivity admin;

    /** Opens the menu dialog, fills its fields and presses its submit button. */
    private Dialog submit(int menuItem, int button, int[] fields, String... values) {
        // The menu click must open its dialog synchronously, because the latest shown dialog is
        // taken straight afterwards.
        shadowOf(admin).clickMenuItem(menuItem);
        Dialog d = ShadowDialog.getLatestDialog();
        // fields and values pair by index, so values must have at least as many entries as fields
        // or the loop throws.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) d.findViewById(fields[i])).setText(values[i]);
        }
        d.findViewById(button).performClick();
        return d;
    }

    /**
     * Returns the field's error text, or null when no error is set; the null check avoids calling
     * toString on a missing error.
     */
    private static String error(Dialog d, int field) {
        CharSequence e = ((EditText) d.findViewById(field)).getError();
        return e == null ? null : e.toString();
    }

    /** A row of the bill reports: No., date, name, persons, table, amount. */
    private static String bill(int no, int offset, String name, int persons, int table, String amount) {
        // For example, offset -20 puts the date twenty days before today, formatted with DMY,
        // between the bill number and the name.
        return no + " " + LocalDate.now().plusDays(offset).format(DMY) + " " + name + " " + persons + " " + table + " " + amount;
    }

    private String billReport(String title, String total, String... rows) throws Exception {
        // Waits for the finished-report dialog before reading the text, since the report is
        // written only after the backend answers.
        dialog("Report created");
        String pdf = lastReport();
        assertTrue(pdf, pdf.contains(title));
        assertTrue(pdf, pdf.contains("Total Amount " + total));
        for (String row : rows) assertTrue(row + " in\n" + pdf, pdf.contains(row));
        // Splitting on a newline followed by a number, a space and a date leaves one more piece
        // than there are bill rows, so four rows give five pieces. Rows must start at a line start
        // to be counted.
        assertEquals(pdf, rows.length, pdf.split("\n\\d+ \\d\\d-\\d\\d-\\d{4} ").length - 1);
        return pdf;
    }

    private File reportFile() {
        // pathPDF holds the path of the last written report, so a report must already exist or the
        // File constructor receives null.
        return new File(app.getSharedPreferences("adminPref", 0).getString("pathPDF", null));
    }

    @Test
    @Config(shadows = CapturingPrintManager.class)
    public void reportDialogOpensPrintsAndShares() throws Exception {
        admin = openAdmin();
        // Month balance is used only to reach the finished-report dialog; a fresh dialog is opened
        // before each of the three buttons.
        shadowOf(admin).clickMenuItem(R.id.month_bal);
        // The positive button must open the stored PDF with an ACTION_VIEW intent of type
        // application/pdf.
        dialog("Report created").getActionButton(DialogAction.POSITIVE).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(reportFile()), open.getData());

        shadowOf(admin).clickMenuItem(R.id.month_bal);
        dialog("Report created").getActionButton(DialogAction.NEGATIVE).performClick();
        // The print job is named after the title saved in adminPref.
        assertEquals(app.getSharedPreferences("adminPref", 0).getString("title", null), CapturingPrintManager.name);
        PrintDocumentAdapter adapter = CapturingPrintManager.adapter;
        // Letter size at 300 dpi with no margins gives onLayout a complete set of attributes to
        // lay out against.
        PrintAttributes letter = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // Each callback sets one flag. Both flags being true right after the calls shows that
        // layout and write finish synchronously.
        boolean[] done = new boolean[2];
        adapter.onLayout(null, letter, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                done[0] = true;
            }
        }, null);
        // The adapter writes into this temp file, which must match the stored report byte for
        // byte; this shows the adapter copies the saved PDF.
        File out = File.createTempFile("print", ".pdf");
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            done[1] = true;
                        }
                    });
        }
        assertArrayEquals(new boolean[]{true, true}, done);
        assertArrayEquals(Files.readAllBytes(reportFile().toPath()), Files.readAllBytes(out.toPath()));

        shadowOf(admin).clickMenuItem(R.id.month_bal);
        // The neutral button must start a chooser that wraps an ACTION_SEND intent carrying the
        // report file as its stream.
        dialog("Report created").getActionButton(DialogAction.NEUTRAL).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(reportFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void updateTablesRefusesBlankAndShowsTheBackendMessage() {
        admin = openAdmin();
        int[] field = {R.id.total_table};
        // A single space is refused as blank, so the field is trimmed before the check.
        Dialog d = submit(R.id.action_update, R.id.tbl_submit, field, " ");
        assertEquals("Blank Not Allow", error(d, R.id.total_table));
        assertTrue(d.isShowing());
        // The dialog stays open and no toast appears, showing that the refused input sends no
        // request.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(R.id.action_update, R.id.tbl_submit, field, "12");
        // The toast arrives only after the backend replies, so the test polls for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tables updated to 12", ShadowToast.getTextOfLatestToast());
        // d was still showing after the refused submit and must be closed once the update
        // succeeds.
        assertFalse(d.isShowing());
    }

    @Test
    public void monthBalanceListsThisMonthsDays() throws Exception {
        admin = openAdmin();
        shadowOf(admin).clickMenuItem(R.id.month_bal);
        dialog("Report created");
        String pdf = lastReport();

        LocalDate today = LocalDate.now();
        Map<LocalDate, BigDecimal[]> days = new TreeMap<>();
        // Each entry is a day offset, that day's income and that day's expense, matching the
        // seeded records.
        Object[][] seed = {{0, "1350.00", "1250.00"}, {-1, "480.00", "340.00"}, {-2, "294.50", "0"}, {-3, "0", "1850.00"},
                {-9, "1200.00", "0"}, {-15, "0", "5000.00"}, {-20, "520.00", "0"}, {-40, "1190.00", "0"},
                {-45, "0", "3200.50"}, {-400, "400.00", "0"}};
        BigDecimal in = BigDecimal.ZERO, ex = BigDecimal.ZERO;
        for (Object[] s : seed) {
            LocalDate day = today.plusDays((Integer) s[0]);
            // Only days in the current month are expected. Offsets -40, -45 and -400 are always
            // outside it, and -9 falls outside early in a month.
            if (!YearMonth.from(day).equals(YearMonth.from(today))) continue;
            // setScale(2) makes "0" print as 0.00, the way the report writes amounts.
            BigDecimal i = new BigDecimal((String) s[1]).setScale(2), e = new BigDecimal((String) s[2]).setScale(2);
            days.put(day, new BigDecimal[]{i, e});
            in = in.add(i);
            ex = ex.add(e);
        }
        // The month name is abbreviated in the default locale, so the title follows the device
        // language.
        String title = today.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.getDefault())) + " Balance Report";
        assertTrue(pdf, pdf.contains(title));
        for (Map.Entry<LocalDate, BigDecimal[]> d : days.entrySet()) {
            String row = d.getKey().format(DMY) + " " + d.getValue()[0] + " " + d.getValue()[1];
            // Surrounding newlines force the whole line to match, not just a fragment of a longer
            // row.
            assertTrue(row + " in\n" + pdf, pdf.contains("\n" + row + "\n"));
        }
        assertEquals(pdf, days.size(), pdf.split("\n\\d\\d-\\d\\d-\\d{4} ").length - 1);
        assertTrue(pdf, pdf.contains("Total " + in + " " + ex));
        // For example, if only today and yesterday fall in the month, income is 1830.00, expense
        // is 1590.00 and the balance is 240.00.
        assertTrue(pdf, pdf.contains("Total Balance " + in.subtract(ex)));
    }

    @Test
    public void billAmountWiseReport() throws Exception {
        admin = openAdmin();
        int[] fields = {R.id.first_amt, R.id.second_amt};
        Dialog d = submit(R.id.bill_amt_wise, R.id.baw_submit, fields, "", "");
        assertEquals("Blank Not Allow", error(d, R.id.first_amt));
        submit(R.id.bill_amt_wise, R.id.baw_submit, fields, "900", "450");
        // A first amount above the second is refused on the first field.
        assertEquals("Amount larger then second amount ", error(d, R.id.first_amt));
        // The menu item shows the same dialog instance again, so d stays valid across submits.
        assertSame(d, ShadowDialog.getLatestDialog());

        submit(R.id.bill_amt_wise, R.id.baw_submit, fields, "450", "900");
        // Both bounds are inclusive, so the 450.00 and 900.00 bills appear. Rows are numbered
        // oldest first, and the total is 520 + 480 + 450 + 900 = 2350.00.
        billReport("Report Between Rs.450 and Rs.900", "2350.00", bill(1, -20, "Ravi", 2, 3, "520.00"),
                bill(2, -1, "Meera", 3, 1, "480.00"), bill(3, 0, "Ravi", 2, 2, "450.00"), bill(4, 0, "Anita", 4, 5, "900.00"));
        assertFalse(d.isShowing());
    }

    @Test
    public void nameWiseReportAndNoRecordAnswer() throws Exception {
        admin = openAdmin();
        int[] field = {R.id.custName};
        Dialog d = submit(R.id.name_wise, R.id.nw_submit, field, " ");
        assertEquals("Blank Not Allow", error(d, R.id.custName));

        submit(R.id.name_wise, R.id.nw_submit, field, "Nobody");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown name produces a toast and leaves the dialog open for another try.
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        submit(R.id.name_wise, R.id.nw_submit, field, "Ravi");
        // Only the two bills under that name are listed: 520.00 + 450.00 = 970.00.
        billReport("Report of Ravi", "970.00", bill(1, -20, "Ravi", 2, 3, "520.00"), bill(2, 0, "Ravi", 2, 2, "450.00"));
    }

    @Test
    public void personCountWiseReport() throws Exception {
        admin = openAdmin();
        int[] fields = {R.id.first_tperson, R.id.second_tperson};
        Dialog d = submit(R.id.person_no_wise, R.id.pnw_submit, fields, "4", "");
        // With the first number filled in, the blank second field carries the error.
        assertEquals("Blank Not Allow", error(d, R.id.second_tperson));
        submit(R.id.person_no_wise, R.id.pnw_submit, fields, "6", "4");
        assertEquals("Number larger then second number ", error(d, R.id.first_tperson));

        submit(R.id.person_no_wise, R.id.pnw_submit, fields, "4", "6");
        // Bills for 5, 6 and 4 persons fall within 4 to 6 inclusive: 1190 + 1200 + 900 = 3290.00.
        billReport("Report Between Person 4 and 6", "3290.00", bill(1, -40, "Sara", 5, 6, "1190.00"),
                bill(2, -9, "Priya", 6, 4, "1200.00"), bill(3, 0, "Anita", 4, 5, "900.00"));
    }
}
