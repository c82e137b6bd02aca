/*
 * Checks the admin screen's four tabs against the seeded account: the toolbar and the tab-pager
 * wiring, the Income, Expense and Discount lists with their totals and groupings by day, week,
 * month and year, the PDF produced by tapping a row, and the Filter tab's date-range search. BILLS
 * and EXPENSES describe the seeded records as day offsets from TODAY, so expected rows and totals
 * are computed from them rather than fixed dates. page, choose and report step through the screen
 * as a user would. Each waits for the asynchronously loaded list before reading it.
 */
package com.peltetia.restaurant;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltetia.restaurant.activity.AdminActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four tabs of the admin screen: lists per period with totals, their PDF reports, and the filter. */
public class TabsTest extends AppTestBase {
    /**
     * Captured once, so every expected date in a run is relative to the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"),
            DAY = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH);
    /** rid 1 bills from the seed: day offset, detail as the backend words it, payable, discount. */
    private static final Object[][] BILLS = {{0, "Bill 1 - Table 2 - Ravi", 450.00, 0.0}, {0, "Bill 2 - Table 5 - Anita", 900.00, 100.00},
            {-1, "Bill 3 - Table 1 - Meera", 480.00, 0.0}, {-2, "Bill 4 - Table 7 - John", 294.50, 15.50},
            {-9, "Bill 5 - Table 4 - Priya", 1200.00, 300.00}, {-20, "Bill 6 - Table 3 - Ravi", 520.00, 0.0},
            {-40, "Bill 7 - Table 6 - Sara", 1190.00, 210.00}, {-400, "Bill 8 - Table 8 - Kumar", 400.00, 0.0}};
    /**
     * Each entry is a day offset, a detail and an amount; together they sum to 11640.50.
     */
    private static final Object[][] EXPENSES = {{0, "Vegetables", 1250.00}, {-1, "Milk and curd", 340.00},
            {-3, "Gas cylinder", 1850.00}, {-15, "Staff salary advance", 5000.00}, {-45, "Electricity bill", 3200.50}};

    private static LocalDate day(Object[] row) {
        return TODAY.plusDays((Integer) row[0]);
    }

    private static String money(double amount) {
        // The root locale keeps a dot as the decimal separator, so 294.5 becomes "294.50".
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** Moves the pager to the page and waits for its list to be filled. */
    private static ListView page(AdminActivity admin, int page, int listId) {
        ((ViewPager) admin.findViewById(R.id.pager)).setCurrentItem(page);
        // findViewById runs again on each poll because the page's views may not exist yet; a
        // nonzero count shows the data has arrived.
        waitFor(() -> admin.findViewById(listId) != null && ((ListView) admin.findViewById(listId)).getAdapter() != null
                && ((ListView) admin.findViewById(listId)).getAdapter().getCount() > 0);
        return admin.findViewById(listId);
    }

    /** A row as shown: "date | amount". */
    private static String row(ListView list, int i) {
        View view = list.getAdapter().getView(i, null, list);
        return ((TextView) view.findViewById(R.id.txt_date)).getText() + " | " + ((TextView) view.findViewById(R.id.txt_amt)).getText();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(row(list, i));
        return rows;
    }

    /**
     * Picks Day/Week/Month/Year in the list's page and waits until the first row fits. The two-argument
     * setSelection, as the drop-down uses, fires the listener once; Robolectric's one-argument form fires it twice.
     */
    private static void choose(ListView list, int choice, Predicate<String> firstRow) {
        ((Spinner) ((View) list.getParent()).findViewById(R.id.spinner_wise)).setSelection(choice, false);
        // The list refills asynchronously after a selection, so the first row is polled until it
        // has the new form.
        waitFor(() -> firstRow.test(row(list, 0)));
    }

    /** Week picked with no connection loads nothing; the Month list picked next is read as months. */
    private static void weekOfflineThenMonth(ListView list) {
        ConnectivityManager cm = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the Week selection loads nothing. After one second of main-thread
        // time the network is restored before Month is chosen.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((Spinner) ((View) list.getParent()).findViewById(R.id.spinner_wise)).setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Month rows start with the full month name and year, such as "March 2024 |".
        choose(list, 2, r -> r.startsWith(TODAY.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)) + " |"));
    }

    /** Taps a row, answers Yes, waits for "Report created" and returns the PDF's text. */
    private String report(ListView list, int i) throws Exception {
        // The date part of the row, before " | ", is needed to match the confirmation prompt text.
        String date = row(list, i).split(" \\| ")[0];
        shadowOf(list).performItemClick(i);
        dialog("Do you want to Generate Report of\n " + date + "?").getActionButton(DialogAction.POSITIVE).performClick();
        dialog("Report created");
        return lastReport();
    }

    @Test
    public void adminScreenHasToolbarMenuAndFourTabsFollowingThePager() {
        AdminActivity admin = openAdmin();
        Toolbar toolbar = admin.findViewById(R.id.toolbar);
        // The home-as-up bit must be set in the action bar's display options.
        assertTrue((admin.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(toolbar.getNavigationIcon() != null);
        assertTrue(toolbar.getMenu().findItem(R.id.action_logout) != null && toolbar.getMenu().findItem(R.id.month_bal) != null);

        TabLayout tabs = admin.findViewById(R.id.tab_layout);
        ViewPager pager = admin.findViewById(R.id.pager);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(List.of("Income", "Expense", "Discount", "Filter"), names);
        assertEquals(4, pager.getAdapter().getCount());
        // Selecting a tab must move the pager, and moving the pager must select the tab.
        tabs.getTabAt(2).select();
        waitFor(() -> admin.findViewById(R.id.list_discount) != null);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        waitFor(() -> admin.findViewById(R.id.segGroup) != null);
        assertEquals(3, tabs.getSelectedTabPosition());

        // The navigation button is an ImageButton child of the toolbar; clicking it must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue("back arrow leaves the screen", admin.isFinishing());
    }

    @Test
    public void incomeDayListAndTodaysReport() throws Exception {
        ListView list = page(openAdmin(), 0, R.id.list_income);
        // Today's two bills show as 450 + 900 = 1350, without decimals.
        assertEquals(TODAY.format(DAY) + " | ₹ 1350", row(list, 0));
        double all = 0;
        // The total covers every seeded bill, including the one 400 days back: 5434.50.
        for (Object[] bill : BILLS) all += (Double) bill[2];
        assertEquals("₹ " + money(all), ((TextView) ((View) list.getParent()).findViewById(R.id.total_income)).getText().toString());

        String pdf = report(list, 0);
        assertTrue(pdf, pdf.contains("Date Description Amount"));
        assertTrue(pdf, pdf.contains(TODAY.format(DMY) + " Bill 1 - Table 2 - Ravi 450.00"));
        assertTrue(pdf, pdf.contains(TODAY.format(DMY) + " Bill 2 - Table 5 - Anita 900.00"));
        assertTrue(pdf, pdf.contains("Grand Total 1350.00"));
        assertTrue(pdf, !pdf.contains("Meera") && !pdf.contains("Vikram"));
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Open", done.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Print", done.getActionButton(DialogAction.NEGATIVE).getText().toString());
        assertEquals("Share", done.getActionButton(DialogAction.NEUTRAL).getText().toString());
    }

    @Test
    public void incomeWeekRowsAreRangesAndTheirReportHoldsThatWeek() throws Exception {
        ListView list = page(openAdmin(), 0, R.id.list_income);
        // Week rows show their range as "from to to".
        choose(list, 1, r -> r.contains(" to "));
        for (String r : rows(list)) {
            assertTrue(r, r.matches("\\d\\d-\\d\\d-\\d{4} to \\d\\d-\\d\\d-\\d{4} \\| ₹ [\\d.]+"));
        }
        String[] range = row(list, 0).split(" \\| ")[0].split(" to ");
        LocalDate from = LocalDate.parse(range[0], DMY), to = LocalDate.parse(range[1], DMY);
        // Each range spans seven days, inclusive of both ends.
        assertEquals(from.plusDays(6), to);
        assertTrue("the newest row is this week", !TODAY.isBefore(from) && !TODAY.isAfter(to));

        String pdf = report(list, 0);
        double total = 0, sameYear = 0;
        for (Object[] bill : BILLS) {
            // A bill belongs to the week when its day lies between from and to, both inclusive.
            boolean in = !day(bill).isBefore(from) && !day(bill).isAfter(to);
            assertEquals(bill[1] + " in " + pdf, in, pdf.contains(day(bill).format(DMY) + " " + bill[1] + " " + money((Double) bill[2])));
            if (in) total += (Double) bill[2];
            // The row amount counts only that week's bills in the current year. "##.##" drops
            // trailing zeros, so 1350.0 is shown as 1350.
            if (in && day(bill).getYear() == TODAY.getYear()) sameYear += (Double) bill[2];
        }
        assertTrue(pdf, pdf.contains("Grand Total " + money(total)));
        assertTrue(row(list, 0).endsWith("₹ " + new DecimalFormat("##.##").format(sameYear)));
    }

    @Test
    public void expenseListAndYearReportAfterWeek() throws Exception {
        ListView list = page(openAdmin(), 1, R.id.list_expense);
        assertEquals(TODAY.format(DAY) + " | ₹ 1250", row(list, 0));
        assertEquals("₹ 11640.50", ((TextView) ((View) list.getParent()).findViewById(R.id.total_expense)).getText().toString());
        // Week and then Month are chosen first so the Year selection follows other groupings
        // rather than the default Day list.
        weekOfflineThenMonth(list);

        choose(list, 1, r -> r.contains(" to "));
        String year = String.valueOf(TODAY.getYear());
        choose(list, 3, r -> r.startsWith(year + " |"));
        String pdf = report(list, 0);
        double total = 0;
        for (Object[] e : EXPENSES) {
            // The year report holds only expenses dated in the current year; the offset -45 entry
            // drops out early in January and February.
            boolean in = day(e).getYear() == TODAY.getYear();
            assertEquals(e[1] + " in " + pdf, in, pdf.contains(day(e).format(DMY) + " " + e[1] + " " + money((Double) e[2])));
            if (in) total += (Double) e[2];
        }
        assertTrue(pdf, pdf.contains("Grand Total " + money(total)));
        assertTrue(pdf, !pdf.contains("Coffee beans"));
    }

    @Test
    public void discountDayReportAndYearReportAfterWeek() throws Exception {
        ListView list = page(openAdmin(), 2, R.id.list_discount);
        // Today only one bill has a discount, so the day row shows 100.
        assertEquals(TODAY.format(DAY) + " | ₹ 100", row(list, 0));
        String pdf = report(list, 0);
        assertTrue(pdf, pdf.contains("Date Detail Payable Discount(%) Discount"));
        // The percentage is the discount over payable plus discount: 100 of 900 + 100 is 10.00.
        assertTrue(pdf, pdf.contains(TODAY.format(DMY) + " Anita 900.00 10.00 100.00"));
        assertTrue(pdf, pdf.contains("Grand Total 100.00") && !pdf.contains("Ravi") && !pdf.contains("John"));
        ShadowDialog.getLatestDialog().dismiss();
        weekOfflineThenMonth(list);

        choose(list, 1, r -> r.contains(" to "));
        String year = String.valueOf(TODAY.getYear());
        choose(list, 3, r -> r.startsWith(year + " |"));
        pdf = report(list, 0);
        double total = 0;
        for (Object[] bill : BILLS) {
            // Bills without a discount are not part of the discount report.
            if ((Double) bill[3] == 0) continue;
            boolean in = day(bill).getYear() == TODAY.getYear();
            // Everything up to the last " - " is removed, so "Bill 5 - Table 4 - X" leaves just
            // "X".
            String person = ((String) bill[1]).replaceAll(".* - ", "");
            // Rows show the payable amount, while the grand total sums the discounts.
            assertEquals(person + " in " + pdf, in, pdf.contains(day(bill).format(DMY) + " " + person + " " + money((Double) bill[2])));
            if (in) total += (Double) bill[3];
        }
        assertTrue(pdf, pdf.contains("Grand Total " + money(total)));
    }

    /** Clicks a date field, sets the picker to the day and confirms it. */
    private static void pick(AdminActivity admin, int field, LocalDate date) {
        admin.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero, hence one less than getMonthValue.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> date.format(DMY).equals(((TextView) admin.findViewById(field)).getText().toString()));
    }

    @Test
    public void filterSearchesIncomeThenExpenseSegmentClearsAndSearchesExpenses() throws Exception {
        AdminActivity admin = openAdmin();
        ((ViewPager) admin.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> admin.findViewById(R.id.f_date) != null);
        // The range runs from nine days ago to yesterday inclusive, which leaves out today's
        // records and the older ones.
        pick(admin, R.id.f_date, TODAY.minusDays(9));
        pick(admin, R.id.t_date, TODAY.minusDays(1));
        admin.findViewById(R.id.buttonSearch).performClick();
        ListView list = page(admin, 3, R.id.list_all);
        TextView title = admin.findViewById(R.id.title_txt), total = admin.findViewById(R.id.total_amt);
        String d9 = TODAY.minusDays(9).format(DMY), d3 = TODAY.minusDays(3).format(DMY),
                d2 = TODAY.minusDays(2).format(DMY), d1 = TODAY.minusDays(1).format(DMY);
        // Rows are listed oldest first. The income in range is 1200 + 294.5 + 480 = 1974.5, and
        // the total is shown without a currency sign.
        assertEquals(List.of(d9 + " | ₹ 1200", d2 + " | ₹ 294.5", d1 + " | ₹ 480"), rows(list));
        assertEquals("TOTAL INCOME", title.getText().toString());
        assertEquals("1974.5", total.getText().toString());

        // Row 1 is the day two days ago, whose only bill is 294.50.
        String pdf = report(list, 1);
        assertTrue(pdf, pdf.contains("Income :- " + d2));
        assertTrue(pdf, pdf.contains(d2 + " Bill 4 - Table 7 - John 294.50") && pdf.contains("Grand Total 294.50"));
        assertTrue(pdf, !pdf.contains("Meera") && !pdf.contains("Priya"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());

        ((ViewGroup) admin.findViewById(R.id.segGroup)).getChildAt(1).performClick();
        // Switching to the expense segment empties the list and resets the total to 0.0 until the
        // next search.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("TOTAL EXPENSE", title.getText().toString());
        assertEquals("0.0", total.getText().toString());
        admin.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The expenses in the range are 1850 three days ago and 340 yesterday, totalling 2190.0;
        // the 15-day-old one is left out.
        assertEquals(List.of(d3 + " | ₹ 1850", d1 + " | ₹ 340"), rows(list));
        assertEquals("TOTAL EXPENSE", title.getText().toString());
        assertEquals("2190.0", total.getText().toString());
    }

    @Test
    public void withFolderDefReportsGoToTheReportFolder() throws Exception {
        // With folderDef set, reports must be written under the "My Restaurant/report" folder of
        // external storage.
        app.getSharedPreferences("adminPref", 0).edit().putBoolean("folderDef", true).commit();
        AdminActivity admin = openAdmin();
        File folder = new File(Environment.getExternalStorageDirectory(), "My Restaurant/report");
        assertTrue(report(page(admin, 0, R.id.list_income), 0).contains("Grand Total 1350.00"));
        assertEquals(folder, new File(app.getSharedPreferences("adminPref", 0).getString("pathPDF", null)).getParentFile());
        ShadowDialog.getLatestDialog().dismiss();

        ((ViewPager) admin.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> admin.findViewById(R.id.buttonSearch) != null);
        admin.findViewById(R.id.buttonSearch).performClick();
        // A search run without picking dates gives a first row whose report totals 1350.00 and
        // goes to the same folder.
        assertTrue(report(page(admin, 3, R.id.list_all), 0).contains("Grand Total 1350.00"));
        assertEquals(folder, new File(app.getSharedPreferences("adminPref", 0).getString("pathPDF", null)).getParentFile());
    }
}
